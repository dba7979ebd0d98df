/*
 * Builds an Intent for NeedApproveActivity from a nullable Context, passing no extra fields.
 */
@file:JvmName("NeedApproveActivityKt")

package com.belnetia.teamin.activity

import android.content.Context
import android.content.Intent

import rxaa.df.ActivityEx

fun Context?._NeedApproveActivity(
): Intent {
        val intent = Intent(this, NeedApproveActivity::class.java)
        ActivityEx.addIntentPara(intent) {
            // Marks the intent as carrying object parameters.
            it.hasObjectIntentPara=true
            val act=it as NeedApproveActivity

        }
        return intent
}
