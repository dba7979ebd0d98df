package com.df.apis

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rxaa.df.jsonToObj
import rxaa.df.objToJson

/**
 * The JSON that ApiHttp.sendJson sends (the parameter map as api.kt builds it) and parses
 * (an object or a list under "dat").
 * (ti_approve_info stands in for ti_approve_flow_view until that class compiles.)
 */
@RunWith(RobolectricTestRunner::class)
class ApiJsonTest {

    @Test
    fun parameterMapBecomesJsonObject() {
        val paras = HashMap<String, Any>()
        paras["tid"] = "t\"1"
        paras["state"] = arrayListOf(1L, 2L)
        paras["lid"] = 7L
        val json = JSONObject(paras.objToJson(false))
        assertEquals("t\"1", json.getString("tid"))
        assertEquals(2L, json.getJSONArray("state").getLong(1))
        assertEquals(7L, json.getLong("lid"))
    }

    @Test
    fun datParsesIntoObjectAndList() {
        val msg = JSONObject("""{"status":1,"msg":"","dat":{"pid":"12","titlle":"leave","add_time":5},
            "list":[{"pid":1,"titlle":"a"},{"pid":2,"titlle":"b"}]}""")
        val one = msg.optJSONObject("dat").jsonToObj(ti_approve_info())
        assertEquals(12L, one.pid)
        assertEquals("leave", one.titlle)
        assertEquals(5L, one.add_time)

        val list = msg.optJSONArray("list").jsonToObj(ArrayList<Any>(), ti_approve_info::class.java)
        assertEquals(listOf("a", "b"), list.map { (it as ti_approve_info).titlle })
        // no "dat" list: the list stays empty
        assertEquals(0, msg.optJSONArray("missing").jsonToObj(ArrayList<Any>(), ti_approve_info::class.java).size)
    }
}
