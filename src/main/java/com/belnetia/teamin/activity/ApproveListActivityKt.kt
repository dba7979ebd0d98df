/*
 * Builds an Intent for ApproveListActivity and attaches a lambda via ActivityEx.addIntentPara that
 * sets hasObjectIntentPara on the activity it receives.
 */
@file:JvmName("ApproveListActivityKt")

package com.belnetia.teamin.activity

import android.content.Context
import android.content.Intent

import rxaa.df.ActivityEx

fun Context?._ApproveListActivity(): Intent {
	val inte = Intent(this, ApproveListActivity::class.java)
	ActivityEx.addIntentPara(inte) { act ->
		act.hasObjectIntentPara = true
		val activity = act as ApproveListActivity
	}
	return inte
}
