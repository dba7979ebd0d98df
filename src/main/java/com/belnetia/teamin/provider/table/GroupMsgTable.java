/*
 * Declares the groupmsg table name, its column names and two sets of int codes, and builds the
 * table from MsgList.MsgResult through DbSqlite. Both onCreate and onUpgrade catch every exception
 * and log it with Sys.logErr instead of throwing.
 */
package com.belnetia.teamin.provider.table;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.data.db.DbSqlite;
import com.df.global.Sys;
import com.belnetia.model.MsgList;

public class GroupMsgTable {

    private static final String TAG = "GroupMsgTable";
    private static final boolean DEBUG = true;

    public static final String TABLE_NAME = "groupmsg";

    /**
     * Two code sets share values. TEXT, PICTURE, TEXT_SOUND and URL run 0 to 3, while MSG,
     * CONCLUSION and SYS are 0, 1 and 10. That makes TEXT equal to MSG and PICTURE equal to
     * CONCLUSION, and since all are plain ints the compiler cannot catch one set used in place of
     * the other.
     */
    public static final int TEXT = 0;
    public static final int PICTURE = 1;
    public static final int TEXT_SOUND = 2;
    public static final int URL = 3;
    public static final int CONCLUSION = 1;
    public static final int MSG = 0;
    public static final int SYS = 10;

    /**
     * These constants are not passed to createTable, so they name real columns only where they
     * agree with what DbSqlite builds from MsgResult.
     */
    public static interface Columns {
        public static final String _ID = "_id";

        public static final String COM_ID = "gid";

        public static final String MSG_ID = "msg_id";

        public static final String LOCAL_ID = "local_id";

        public static final String SMT = "smt";

        public static final String LOCAL_TIME = "local_time";

        public static final String GROUP_ID = "group_id";

        public static final String SENDER = "sender";

        public static final String TYPE = "type";

        public static final String CONTENT_TYPE = "content_type";

        public static final String CONTENT = "content";

        public static final String TASK = "task";

        public static final String TASK_ID = "tid";

        public static final String CONCLUSION = "conclusion";

        public static final String SOUND_ANALYZE = "sound_analyze";

        public static final String SEND_TIME = "send_time";

        public static final String NEW_F = "new_f";
    }

    /**
     * A failure is logged and swallowed, so onCreate returns normally and the caller cannot tell
     * that the table is absent.
     */
    public synchronized static void onCreate(final SQLiteDatabase db) {
        if(DEBUG) Log.d(TAG, "crate GroupMsgTable table .");

        try {
            DbSqlite sql = new DbSqlite(db);
            sql.createTable(TABLE_NAME, MsgList.MsgResult.class);
        } catch (Exception e) {
            Sys.logErr(e);
        }
    }

    /**
     * Same call with true as the third argument. The version numbers are not read, so every
     * upgrade runs it.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        try {
            DbSqlite sql = new DbSqlite(db);
            sql.createTable(TABLE_NAME, MsgList.MsgResult.class, true);
        } catch (Exception e) {
            Sys.logErr(e);
        }
    }

}
