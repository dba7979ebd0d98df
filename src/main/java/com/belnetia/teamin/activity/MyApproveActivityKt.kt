/*
 * Builds the Intent that opens MyApproveActivity; its addIntentPara block only sets
 * hasObjectIntentPara and passes no data.
 */
@file:JvmName("MyApproveActivityKt")

package com.belnetia.teamin.activity

import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

/**
 * 我申请的
 */
fun Context?._MyApproveActivity(): Intent {
    val intent = Intent(this, MyApproveActivity::class.java)
    ActivityEx.addIntentPara(intent) { act ->
        act.hasObjectIntentPara = true
        act as MyApproveActivity
    }
    return intent
}
