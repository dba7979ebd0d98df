/*
 * Groups three fixed Long codes, 0, 1 and 2, for approval states.
 */
package com.df.apis

object ApproveState {

    //处理中,已通过,未通过

    val process: Long = 0
    val success: Long = 1
    val fail: Long = 2
}
