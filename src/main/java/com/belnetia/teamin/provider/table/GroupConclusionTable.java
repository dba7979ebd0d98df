/*
 * Names the conclusion table and its columns, but builds the table by passing MemoList.Memo.class
 * to DbSqlite.createTable instead of running its own SQL. The Columns names therefore play no part
 * in creating it. Both create and upgrade catch every exception and hand it to Var.log.
 */
package com.belnetia.teamin.provider.table;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.data.db.DbSqlite;
import com.belnetia.model.MemoList;
import com.belnetia.model.Var;

public class GroupConclusionTable {

    private static final String TAG = "GroupConclusionTable";
    private static final boolean DEBUG = true;

    public static final String TABLE_NAME = "conclusion";

    public static interface Columns {
        public static final String _ID = "_id";

        public static final String GROUP_ID = "group_id";

        public static final String CONTENT = "bt";

        public static final String comId = "comId";

        public static final String CLS_ID = "cls_id";

        public static final String LOCAL_TIME = "local_time";

        public static final String SMT = "smt";

        public static final String DOWN = "down";

        public static final String CANCEL = "cancel";

        public static final String UNREAD = "unread";

        public static final String OWNER = "own";

        public static final String MSG_ID = "msg_id";

        public static final String LOCAL_MSG_ID = "local_msg_id";

        public static final String TYPE = "type";
    }

    /**
     * Because the catch swallows any failure, onCreate returns normally even when the table was
     * not made, and the caller cannot tell.
     */
    public synchronized static void onCreate(final SQLiteDatabase db) {
        if(DEBUG) Log.d(TAG, "crate GroupConclusionTable table .");
        try {
            DbSqlite sql = new DbSqlite(db);
            sql.createTable(TABLE_NAME, MemoList.Memo.class);
        } catch (Exception e) {
            Var.log(e);
        }
    }

    /**
     * Repeats the create with a third argument of true and logs failures the same way. oldVersion
     * and newVersion are not read, so the same call runs on every upgrade.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        try {
            DbSqlite sql = new DbSqlite(db);
            sql.createTable(TABLE_NAME, MemoList.Memo.class, true);
        } catch (Exception e) {
            Var.log(e);
        }
    }
}
