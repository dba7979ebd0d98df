/*
 * Holds one approval info row with a title, text and add time, keyed by pid.
 */
package com.df.apis

import rxaa.db.PrimaryKey

class ti_approve_info(

        @PrimaryKey
        var pid: Long = 0

        , var titlle: String = ""

        , var info: String = ""

        , var add_time: Long = 0

)
