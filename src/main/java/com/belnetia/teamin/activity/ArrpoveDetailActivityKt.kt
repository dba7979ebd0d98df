/*
 * Builds an Intent for ArrpoveDetailActivity whose addIntentPara lambda casts the received
 * activity and assigns msgId, which refresh later requires to be non-null.
 */
@file:JvmName("ArrpoveDetailActivityKt")

package com.belnetia.teamin.activity

import android.content.Context
import android.content.Intent

import rxaa.df.ActivityEx

fun Context?._ArrpoveDetailActivity(msgId: String): Intent {
	val inte = Intent(this, ArrpoveDetailActivity::class.java)
	ActivityEx.addIntentPara(inte) { act ->
		act.hasObjectIntentPara = true
		val act=act as ArrpoveDetailActivity
		act.msgId=msgId
	}
	return inte
}
