/*
 * Holds the schema for the attachment table: its name, its column names and the CREATE statement
 * that onCreate runs on the database it is handed. Other code can use the Columns constants to
 * build queries against the same names the schema uses.
 */
package com.belnetia.teamin.provider.table;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AttachmentTable {

    private static final String TAG = "AttachmentTable";
    private static final boolean DEBUG = true;

    public static final String TABLE_NAME = "attachment";

    public static interface Columns {
        public static final String _ID = "_id";

        public static final String ATTACH_ID = "attach_id";
        public static final String GROUP_ID = "group_id";
        public static final String LOCAL_ID = "local_id";
        public static final String MSG_ID = "msg_id";
        public static final String ERROR_F = "error_f";
        public static final String TYPE = "type";
        public static final String PATH = "path";
    }

    /**
     * attach_id is UNIQUE ON CONFLICT REPLACE, so inserting a row with an attach_id that already
     * exists deletes the old row and inserts the new one under a fresh _id. A null attach_id never
     * clashes, because SQLite allows repeated NULLs in a UNIQUE column.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + Columns._ID + " integer primary key autoincrement, " +
            Columns.ATTACH_ID + " text UNIQUE ON CONFLICT REPLACE, " +
            Columns.GROUP_ID + " text , " +
            Columns.LOCAL_ID + " text , " +
            Columns.MSG_ID + " text , " +
            Columns.ERROR_F + " integer, " +
            Columns.TYPE + " integer, " +
            Columns.PATH + " text" +
            ");";

    /**
     * The statement has no IF NOT EXISTS, so execSQL throws if the table is already there.
     */
    public synchronized static void onCreate(final SQLiteDatabase db) {
        if(DEBUG) Log.d(TAG, "crate AttachmentTable table .");
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
    }

}
