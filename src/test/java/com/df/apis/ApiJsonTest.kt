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
 * (a ti_approve_flow_view or a list of them under "dat").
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
    fun datParsesIntoFlowRowsSkippingIgnoredFields() {
        val msg = JSONObject("""{"status":1,"msg":"","dat":{"lid":"12","uid":"u1","state":2,"content":"leave",
            "handle_time":5,"msgShow":"from server"},
            "list":[{"lid":1,"receive_uid":"a"},{"lid":2,"receive_uid":"b"}]}""")
        val one = msg.optJSONObject("dat").jsonToObj(ti_approve_flow_view(msgShow = "local"))
        assertEquals(12L, one.lid)
        assertEquals(ApproveState.fail, one.state)
        assertEquals("leave", one.content)
        assertEquals(5L, one.handle_time)
        // @JSONIgnore: the shown text is the app's own, never the server's
        assertEquals("local", one.msgShow)

        val list = msg.optJSONArray("list").jsonToObj(ArrayList<Any>(), ti_approve_flow_view::class.java)
        assertEquals(listOf("a", "b"), list.map { (it as ti_approve_flow_view).receive_uid })
        // no "dat" list: the list stays empty
        assertEquals(0, msg.optJSONArray("missing").jsonToObj(ArrayList<Any>(), ti_approve_flow_view::class.java).size)
    }
}
