/*
 * Holds one callback per Context; refreshApprove passes its argument to each.
 */
package com.df.apis

import android.content.Context

object ActivityRefresh {

    val approve = HashMap<Context, (ti_approve_flow_view?) -> Unit>()


    fun refreshApprove(a: ti_approve_flow_view?) {
        for ((k, v) in approve) {

            v(a)
        }
    }
}
