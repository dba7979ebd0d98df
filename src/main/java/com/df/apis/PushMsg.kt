/*
 * Carries a message's type, text, sound and a ti_approve_flow_view payload.
 */
package com.df.apis

class PushMsg(
        var type: Long = 0,
        var msg: String = "",
        var sound: String = "",
        var dat: ti_approve_flow_view = ti_approve_flow_view()
)
