package com.df.apis

import com.belnetia.model.Var
import com.belnetia.teamin.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rxaa.df.df

/**
 * The local approval store as com.df.apis.sql opens it for the current user: flow rows saved,
 * ordered as the feed reads them and marked read as the feed does, in the feed's and the chat
 * entry's tables.
 */
@RunWith(RobolectricTestRunner::class)
class ApprovalStoreTest {

    @Before
    fun open() {
        df.init(Host.reset())
        Var.getUser().uid = "u1"
        sql.resetDb()
    }

    @After
    fun close() = sql.resetDb()

    private fun row(lid: Long, handle_time: Long, content: String) =
            ti_approve_flow_view(lid = lid, handle_time = handle_time, content = content)

    @Test
    fun savedRowsComeBackOrderedAndUpdated() {
        val feed = sql.getTi_approve_flow_view()
        feed.insert(listOf(row(3, 200, "c"), row(1, 200, "a"), row(2, 100, "b")))
        // the same key again replaces the row
        feed.insert(row(2, 100, "b2"))

        val rows = sql.getTi_approve_flow_view().order { getAsc(getAsc(it.handle_time).lid) }.toArray()
        assertEquals(listOf(2L, 1L, 3L), rows.map { it.lid })
        assertEquals("b2", rows[0].content)

        // the chat entry's table is a separate one; marking it read leaves the feed's rows alone
        apiExt.init_chat_approve(row(9, 300, ""))
        sql.getChat_approve().update { set(it.content, "read") }
        assertEquals(listOf("read"), sql.getChat_approve().toArray().map { it.content })
        assertEquals(listOf("b2", "a", "c"), sql.getTi_approve_flow_view().order { getAsc(getAsc(it.handle_time).lid) }.toArray().map { it.content })

        sql.getTi_approve_flow_view().delete()
        assertEquals(0, sql.getTi_approve_flow_view().toArray().size)
    }

    @Test
    fun eachUserHasOwnStoreThatSurvivesReopening() {
        sql.getTi_approve_flow_view().insert(row(5, 1, "e"))
        sql.resetDb()
        assertEquals("e", sql.getTi_approve_flow_view().toArray().single().content)
        Var.getUser().uid = "u2"
        sql.resetDb()
        assertEquals(0, sql.getTi_approve_flow_view().toArray().size)
    }
}
