/*
 * Callback that receives each pushed message body as a JSON object.
 */
package com.alvevex.pomelopush

import org.json.JSONObject

interface OnPomeloMsg {
    fun run(msg: JSONObject)
}
