/*
 * Builds the Intent that opens InfoActivity and hands over the info text by assigning infoStr to
 * the new activity inside addIntentPara.
 */
@file:JvmName("InfoActivityKt")

package com.belnetia.teamin.activity

import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

/**
 * 审批说明
 */
fun Context?._InfoActivity(info:String): Intent {
    val intent = Intent(this, InfoActivity::class.java)
    ActivityEx.addIntentPara(intent) { act ->
        act.hasObjectIntentPara = true
        (act as InfoActivity).infoStr=info
    }
    return intent
}
