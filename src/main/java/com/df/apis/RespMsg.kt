/*
 * Wraps a status, message and nullable payload; a status other than 0 or 1 makes both ok() and
 * failed() false.
 */
package com.df.apis

class RespMsg<T>(
        var status: Int = 1,
        var msg: String = "",
        val dat: T? = null) {
    fun failed() = status == 0
    fun ok() = status == 1

}
