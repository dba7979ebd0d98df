/*
 * Creates and upgrades the app's SQLite schema, delegating each table's DDL to its own table class
 * in a fixed order, and keeps one helper instance per process. getInstence builds the helper on
 * its first call, using the given name or the default name when that name is null or empty. After
 * that it returns the same instance whatever name is passed. clear closes the helper and drops the
 * instance, so the next getInstence can open a different file. SQLiteOpenHelper compares the
 * version constant with the one stored in the file to decide whether onCreate or onUpgrade runs.
 */
package com.belnetia.teamin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.df.global.Sys;
import com.belnetia.teamin.provider.table.AttachmentTable;
import com.belnetia.teamin.provider.table.ChatGroupTable;
import com.belnetia.teamin.provider.table.GroupConclusionTable;
import com.belnetia.teamin.provider.table.GroupMsgTable;
import com.belnetia.teamin.provider.table.GroupTaskTable;
import com.belnetia.teamin.provider.table.MemberTable;
import com.belnetia.teamin.provider.table.PeopleTable;

public class AppSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String TAG = "TaskCustomerSQLiteOpenHelper";
	private static final boolean DEBUG = true;
	/**
	 * Each table class's onUpgrade receives the stored version and this one, e.g. a file at
	 * version 36 opened here gets (36, 37).
	 */
	private static final int DATABASE_VERSION = 37;
	private static String DATABASE_NAME = "teamin.db";
	private static AppSQLiteOpenHelper mInstence = null;

	private AppSQLiteOpenHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	/**
	 * The name argument is read only when no instance exists yet. Later calls return the cached
	 * helper even if they pass another name.
	 */
	public static synchronized AppSQLiteOpenHelper getInstence(Context context, String name) {
		if (mInstence == null) {
			if (name == null || name.length() == 0) {
				name = DATABASE_NAME;
			}
			if (DEBUG) {
				Log.d(TAG, name);
			}
			mInstence = new AppSQLiteOpenHelper(context, name);
		}
		return mInstence;
	}

	/**
	 * close() shuts any database this helper has open. Nulling mInstence makes the next
	 * getInstence build a new helper, possibly for another file.
	 */
	public void clear() {
		close();
		mInstence = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	private void createTables(SQLiteDatabase db) {
		// An exception stops the remaining tables from being created; it is logged and rethrown,
		// so onCreate fails and the database is not marked as created.
		try {
			// 创建表
			AttachmentTable.onCreate(db);
			ChatGroupTable.onCreate(db);
			GroupConclusionTable.onCreate(db);
			GroupMsgTable.onCreate(db);
			GroupTaskTable.onCreate(db);
			PeopleTable.onCreate(db);
			MemberTable.onCreate(db);
		} catch (Exception e) {
			Sys.logErr(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgradeTables(db, oldVersion, newVersion);
	}

	/**
	 * Every table class gets the same version pair and decides for itself what to change. They run
	 * in the same order as in createTables.
	 */
	private void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrade
		AttachmentTable.onUpgrade(db, oldVersion, newVersion);
		ChatGroupTable.onUpgrade(db, oldVersion, newVersion);
		GroupConclusionTable.onUpgrade(db, oldVersion, newVersion);
		GroupMsgTable.onUpgrade(db, oldVersion, newVersion);
		GroupTaskTable.onUpgrade(db, oldVersion, newVersion);
		PeopleTable.onUpgrade(db, oldVersion, newVersion);
		MemberTable.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * @ClassName: SyncFlag
	 * @Description: 用于指定当前状态是否需要与服务端同步<br>
	 *               CLEAN:不需要同步<br>
	 *               DERTY:需要同步
	 */
	public static class SyncFlag {
		public static final int CLEAN = 0;
		public static final int DERTY = 1;
	}

}
