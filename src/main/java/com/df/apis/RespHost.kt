/*
 * Holds a host and port, defaulting to empty and zero.
 */
package com.df.apis

class RespHost(
        var host: String = "",
        var port: Long = 0
)
