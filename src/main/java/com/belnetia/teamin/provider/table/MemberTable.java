/*
 * Defines the member table: its name, its column names, three type codes starting at 4, and the
 * CREATE statement that onCreate runs. The schema has two unique columns, uid and tel, and both
 * replace on conflict.
 */
package com.belnetia.teamin.provider.table;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MemberTable {

    private static final String TAG = "MemberTable";
    private static final boolean DEBUG = true;

    public static final String TABLE_NAME = "member";

    /**
     * The type column is declared integer, so these codes compare as numbers with no text
     * conversion.
     */
    public static final int TYPE_FRIEND = 4;
    public static final int TYPE_APPLY = 5;
    public static final int TYPE_RECEIVE = 6;

    public static interface Columns {
        public static final String _ID = "_id";

        public static final String USER_ID = "uid";

        public static final String USER_NAME = "name";

        public static final String CONTACT_NAME = "contact_name";

        public static final String TEL_NUM = "tel";

        public static final String TYPE = "type";

        public static final String STATUS_DESC = "status_desc";

        public static final String NICK_NAME = "nick_name";

        public static final String ROLE_DESC = "role_desc";

        public static final String SORT_KEY = "s_key";

        public static final String DESC = "desc";

        /**
         * This constant is stored under the name st, not the smt name that other tables use for
         * their SMT column.
         */
        public static final String SMT = "st";

        public static final String PHOTO = "photo";

        public static final String PHOTO_PATH = "photo_path";
    }

    /**
     * uid and tel are both UNIQUE ON CONFLICT REPLACE, so one insert can delete two rows. For
     * example, a new row carrying the uid of row A and the tel of row B removes both A and B and
     * then inserts itself. NULL tel values never clash with each other.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + Columns._ID + " integer primary key autoincrement, " +
            Columns.USER_ID + " text UNIQUE ON CONFLICT REPLACE, " +
            Columns.USER_NAME + " text , " +
            Columns.CONTACT_NAME + " text , " +
            Columns.TEL_NUM + " text UNIQUE ON CONFLICT REPLACE, " +
            Columns.TYPE + " integer, " +
            Columns.STATUS_DESC + " text, " +
            Columns.NICK_NAME + " text , " +
            Columns.ROLE_DESC + " text, " +
            Columns.SORT_KEY + " text , " +
            Columns.DESC + " text , " +
            Columns.SMT + " integer, " +
            Columns.PHOTO + " text, " +
            Columns.PHOTO_PATH + " text" +
            ");";

    /**
     * The statement has no IF NOT EXISTS, so execSQL throws if member is already there.
     */
    public synchronized static void onCreate(final SQLiteDatabase db) {
        if(DEBUG) Log.d(TAG, "crate MemberTable table .");
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
    }
}
