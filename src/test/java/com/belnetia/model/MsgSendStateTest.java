/*
 * Inserts a message into an in-memory SQLite database built with GroupMsgTable's schema. It sets
 * sendState to 1 with update() and reads the row back by id, so a send state that is not stored
 * fails the assert.
 */
package com.belnetia.model;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.belnetia.teamin.provider.table.GroupMsgTable;
import com.data.db.DbSqlite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A message's send state is stored with it: a failed send read back stays failed. */
@RunWith(RobolectricTestRunner.class)
public class MsgSendStateTest {

    @Test
    public void failedSendStateSurvivesTheTableRoundTrip() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        GroupMsgTable.onCreate(db);
        MsgList.MsgResult.MsgResultTable table = new MsgList.MsgResult.MsgResultTable(new DbSqlite(db));

        MsgList.MsgResult m = new MsgList.MsgResult();
        m.groupId = "g1";
        m.content = "hello";
        table.insert(m, false);
        // The row id comes from the last insert, so update() and getById() both address the row
        // just inserted.
        m.p_mid = Integer.valueOf(table.getLastInsertId());
        m.sendState = 1;
        table.update(m);

        assertEquals(1, table.getById(m.p_mid).sendState);
    }
}
