/*
 * Names the grouptask table, its columns and three task status codes, and builds the table from
 * TaskListResult.Task through DbSqlite on both create and upgrade. Every exception is caught and
 * logged with Sys.logErr, so neither method throws.
 */
package com.belnetia.teamin.provider.table;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.data.db.DbSqlite;
import com.df.global.Sys;
import com.belnetia.model.TaskListResult;

public class GroupTaskTable {

    private static final String TAG = "GroupTaskTable";
    private static final boolean DEBUG = true;

    public static final String TABLE_NAME = "grouptask";

    /**
     * Status codes run 0, 1, 2. The type of the st column comes from whatever DbSqlite derives
     * from TaskListResult.Task, not from these ints.
     */
    public static final int STATUS_EXE = 0;
    public static final int STATUS_COMPLETE = 1;
    public static final int STATUS_CLOSE = 2;

    /**
     * BTXT and CONTENT are separate columns, bt and content. ACTOR is stored as exer and END_TIME
     * as et, so hand-written SQL must use the stored names.
     */
    public static interface Columns {
        public static final String _ID = "_id";

        public static final String TASK_ID = "task_id";

        public static final String GROUP_ID = "group_id";

        public static final String MSG_ID = "msg_id";

        public static final String BTXT = "bt";

        public static final String LOCAL_TIME = "local_time";

        public static final String SMT = "smt";

        public static final String DOWN = "down";

        public static final String CANCEL = "cancel";

        public static final String UNREAD = "unread";

        public static final String CONTENT = "content";

        public static final String STATUS = "st";

        public static final String ACTOR = "exer";

        public static final String END_TIME = "et";

        public static final String OWNER = "own";
    }

    /**
     * Exceptions are logged and swallowed, so a failed create still returns normally.
     */
    public synchronized static void onCreate(final SQLiteDatabase db) {
        if(DEBUG) Log.d(TAG, "crate GroupTaskTable table .");
        try {
            DbSqlite sql = new DbSqlite(db);
            sql.createTable(TABLE_NAME, TaskListResult.Task.class);
        } catch (Exception e) {
            Sys.logErr(e);
        }
    }

    /**
     * Adds true as a third argument. oldVersion and newVersion are not read, so the same call runs
     * on every upgrade.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        try {
            DbSqlite sql = new DbSqlite(db);
            sql.createTable(TABLE_NAME, TaskListResult.Task.class, true);
        } catch (Exception e) {
            Sys.logErr(e);
        }
    }

}
