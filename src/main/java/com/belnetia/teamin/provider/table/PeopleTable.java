/*
 * Defines the people table: its name, its column names and the CREATE statement that onCreate runs
 * on the database it is handed.
 */
package com.belnetia.teamin.provider.table;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PeopleTable {

    private static final String TAG = "PeopleTable";
    private static final boolean DEBUG = true;

    public static final String TABLE_NAME = "people";

    public static interface Columns {
        public static final String _ID = "_id";

        public static final String PEOPLE_ID = "people_id";

        public static final String PEOPLE_NAME = "people_name";

        public static final String OWNER = "owner";

        public static final String MEMO = "memo";

        public static final String SMT = "smt";

        public static final String CREATE_TIME = "create_time";
    }

    /**
     * people_id is UNIQUE ON CONFLICT REPLACE, so saving a person whose people_id already exists
     * deletes the old row and inserts a new one under a fresh _id. Any column the insert omits
     * becomes null. smt and create_time are integer columns.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + Columns._ID + " integer primary key autoincrement, " +
            Columns.PEOPLE_ID + " text UNIQUE ON CONFLICT REPLACE, " +
            Columns.PEOPLE_NAME + " text , " +
            Columns.OWNER + " text , " +
            Columns.MEMO + " text , " +
            Columns.SMT + " integer , " +
            Columns.CREATE_TIME + " integer" +
            ");";

    /**
     * execSQL throws if people already exists, since the statement has no IF NOT EXISTS.
     */
    public synchronized static void onCreate(final SQLiteDatabase db) {
        if(DEBUG) Log.d(TAG, "crate PeopleTable table .");
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
    }
}
