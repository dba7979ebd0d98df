/*
 * Builds the member table in an in-memory SQLite database and inserts uid u1 twice with different
 * data. Afterwards a single u1 row holds the second insert's name and number, and the table holds
 * two rows in all, not three.
 */
package com.belnetia.teamin.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnetia.teamin.provider.table.MemberTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local store's member table: a member stored again under the same uid replaces the old row. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @Test
    public void memberWithSameUidReplacesTheOldRow() {
        // create(null) gives an in-memory database, so each run starts empty.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        MemberTable.onCreate(db);
        db.insert(MemberTable.TABLE_NAME, null, member("u1", "13800000001", "Ann"));
        db.insert(MemberTable.TABLE_NAME, null, member("u2", "13800000002", "Bob"));
        // Same uid as the first insert, with a new number and name.
        db.insert(MemberTable.TABLE_NAME, null, member("u1", "13800000003", "Ann B"));

        Cursor c = db.query(MemberTable.TABLE_NAME, new String[]{MemberTable.Columns.USER_NAME, MemberTable.Columns.TEL_NUM},
                MemberTable.Columns.USER_ID + "=?", new String[]{"u1"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Ann B", c.getString(0));
        assertEquals("13800000003", c.getString(1));
        c.close();
        // Bob's row is untouched, and Ann's replaced row is not counted twice.
        assertEquals(2, db.query(MemberTable.TABLE_NAME, null, null, null, null, null, null).getCount());
    }

    private static ContentValues member(String uid, String tel, String name) {
        ContentValues v = new ContentValues();
        v.put(MemberTable.Columns.USER_ID, uid);
        v.put(MemberTable.Columns.TEL_NUM, tel);
        v.put(MemberTable.Columns.USER_NAME, name);
        return v;
    }
}
