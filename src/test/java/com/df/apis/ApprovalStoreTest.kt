package com.df.apis

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rxaa.db.SqlSession
import rxaa.db.SqliteConnect
import rxaa.df.df

/**
 * The local approval store as com.df.apis.sql opens and uses it: rows saved through SqlSession,
 * read back ordered by the order{ getAsc } DSL and changed by update{ set }.
 * (ti_approve_info stands in for ti_approve_flow_view until that class and sql.kt compile.)
 */
@RunWith(RobolectricTestRunner::class)
class ApprovalStoreTest {
    private lateinit var conn: SqliteConnect

    @Before
    fun open() {
        df.init(RuntimeEnvironment.getApplication())
        conn = SqliteConnect(df.getFileDir().absolutePath + "/db/kt" + "u1" + ".db", 36, {
            createTable(ti_approve_info::class.java, true)
            createTable(ti_approve_info::class.java, true, "ti_approve_info_chat")
        }).open()
    }

    @After
    fun close() = conn.close()

    @Test
    fun savedRowsComeBackOrderedAndUpdated() {
        val table = SqlSession(ti_approve_info::class.java, conn)
        table.insert(listOf(ti_approve_info(3, "c", "", 200), ti_approve_info(1, "a", "", 200), ti_approve_info(2, "b", "", 100)))
        // the same key again replaces the row
        table.insert(ti_approve_info(2, "b2", "", 100))

        val rows = table.order { getAsc(getAsc(it.add_time).pid) }.toArray()
        assertEquals(listOf(2L, 1L, 3L), rows.map { it.pid })
        assertEquals("b2", rows[0].titlle)

        table.update { set(it.info, "read") }
        assertEquals(listOf("read", "read", "read"), table.toArray().map { it.info })
        // the "_chat" table of the same class is a separate table
        assertEquals(0, SqlSession(ti_approve_info::class.java, conn, "ti_approve_info_chat").toArray().size)

        table.delete()
        assertEquals(0, table.toArray().size)
    }

    @Test
    fun reopeningWithSameVersionKeepsRows() {
        SqlSession(ti_approve_info::class.java, conn).insert(ti_approve_info(5, "e", "i", 1))
        conn.close()
        open()
        assertEquals("e", SqlSession(ti_approve_info::class.java, conn).toArray().single().titlle)
    }
}
