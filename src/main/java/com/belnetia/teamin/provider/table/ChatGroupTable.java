/*
 * Defines the chatgroup table: its name, its short stored column names, the CREATE statement that
 * onCreate runs, and four int constants numbered 1 to 4.
 */
package com.belnetia.teamin.provider.table;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ChatGroupTable {

    private static final String TAG = "ChatGroupTable";
    private static final boolean DEBUG = true;

    public static final String TABLE_NAME = "chatgroup";

    /**
     * These are plain ints, but the ty column is declared text, so SQLite stores a bound 2 as the
     * text '2'. A query such as ty = 2 still matches, because SQLite applies the column's text
     * affinity to the number before comparing.
     */
    public static final int PERSON = 1;
    public static final int GROUP = 2;
    public static final int SYSTEM = 3;
    public static final int APPROVE = 4;

    public static interface Columns {
        public static final String _ID = "_id";

        public static final String GROUP_ID = "group_id";

        /**
         * Stored names are short strings unrelated to the constant names. For example, SERVER_TIME
         * is the column sct and RECYCLE_BIN is df, so hand-written SQL must use the values.
         */
        public static final String GROUP_NAME = "zm";

        public static final String SERVER_TIME = "sct";

        public static final String MOTIFY_TIME = "smt";

        public static final String LOCAL_TIME = "local_time";

        public static final String COM_ID = "gid";

        public static final String RECYCLE_BIN = "df";

        public static final String ACTOR = "who";

        public static final String OWNER = "owner";

        public static final String TYPE = "ty";

        public static final String STATUS = "st";
        public static final String TEXT = "text";
    }

    /**
     * group_id is UNIQUE ON CONFLICT REPLACE, so writing a row for an existing group_id deletes
     * the old row and inserts the new one. Any column left out of that insert becomes null rather
     * than keeping its old value, and the row gets a new _id.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + Columns._ID + " integer primary key autoincrement, " +
            Columns.GROUP_ID + " text UNIQUE ON CONFLICT REPLACE, " +
            Columns.GROUP_NAME + " text , " +
            Columns.SERVER_TIME + " integer, " +
            Columns.MOTIFY_TIME + " integer, " +
            Columns.LOCAL_TIME + " integer, " +
            Columns.COM_ID + " text, " +
            Columns.RECYCLE_BIN + " text, " +
            Columns.ACTOR + " text, " +
            Columns.OWNER + " text, " +
            Columns.TYPE + " text, " +
            Columns.STATUS + " text, " +
            Columns.TEXT + " text" +
            ");";

    /**
     * execSQL throws if chatgroup already exists, since the statement has no IF NOT EXISTS.
     */
    public synchronized static void onCreate(final SQLiteDatabase db) {
        if(DEBUG) Log.d(TAG, "crate ChatGroupTable table .");
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
    }


}
