/*
 * Exposes a per-user SQLite database through content URIs under one authority, mapping collection
 * paths and their numeric-id forms to tables. Each CRUD entry point first resolves the URI with
 * the shared static UriMatcher and picks a table name. For id forms it folds an _id condition into
 * the caller's selection. It then runs the statement on the database of the shared static helper
 * and notifies observers of the URI when rows change. The helper is set in onCreate from the
 * current user's uid and can be replaced later by switchDatabase, so every call uses whichever
 * database was opened last.
 */
package com.belnetia.teamin.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.df.global.Sys;
import com.belnetia.model.DB;
import com.belnetia.model.Var;

public class AppContentProvider extends ContentProvider {
	private static final String TAG = "TaskContentProvider";
	private static final String VND_ANDROID_TEAM = "vnd.android/teamin";
	private static final String VND_ANDROID_DIR_TEAM = "vnd.android-dir/teamin";
	private static final boolean DEBUG = true;
	public static final String mAuthority = "com.belnetia.teamin.provider";
	/**
	 * Set by onCreate and replaced by switchDatabase. Each CRUD method reads it at call time
	 * rather than keeping its own reference, so a switch takes effect on the next call.
	 */
	private static AppSQLiteOpenHelper mOpenHelper = null;
	private static final UriMatcher mUriMatcher;

	/* UriMatcher Code */
	private static final int ATTACHMENT_ALL = 2;
	private static final int ATTACHMENT_ALL_ID = 3;
	private static final int CHATGROUP_ALL = 4;
	private static final int CHATGROUP_ALL_ID = 5;
	private static final int GROUP_CONCLUSION_ALL = 6;
	private static final int GROUP_CONCLUSION_ALL_ID = 7;
	private static final int GROUP_CONCLUSION_VIEW_ALL = 16;
	private static final int GROUP_MSG_ALL = 8;
	private static final int GROUP_MSG_ALL_ID = 9;
	private static final int GROUP_TASK_ALL = 10;
	private static final int GROUP_TASK_ALL_ID = 11;
	private static final int PEOPLE_ALL = 12;
	private static final int PEOPLE_ALL_ID = 13;
	private static final int MEMBER_ALL = 14;
	private static final int MEMBER_ALL_ID = 15;

	/* Uri Code */
	public static final Uri ATTACHMENT_URI;
	public static final Uri CHAT_URI;
	public static final Uri CONCLUSION_URI;
	public static final Uri MSG_URI;
	public static final Uri TASK_URI;
	public static final Uri PEOPLE_URI;
	public static final Uri MEMBER_URI;

	static {
		// Any URI that fits none of the patterns below matches as NO_MATCH. A '#' segment accepts
		// only digits, so "task/12" gives GROUP_TASK_ALL_ID while "task/abc" gives NO_MATCH.
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(mAuthority, "attachment", ATTACHMENT_ALL);
		mUriMatcher.addURI(mAuthority, "attachment/#", ATTACHMENT_ALL_ID);
		mUriMatcher.addURI(mAuthority, "chat", CHATGROUP_ALL);
		mUriMatcher.addURI(mAuthority, "chat/#", CHATGROUP_ALL_ID);
		mUriMatcher.addURI(mAuthority, "conclusion", GROUP_CONCLUSION_ALL);
		mUriMatcher.addURI(mAuthority, "conclusion/#", GROUP_CONCLUSION_ALL_ID);
		mUriMatcher.addURI(mAuthority, "msg", GROUP_MSG_ALL);
		mUriMatcher.addURI(mAuthority, "msg/#", GROUP_MSG_ALL_ID);
		mUriMatcher.addURI(mAuthority, "task", GROUP_TASK_ALL);
		mUriMatcher.addURI(mAuthority, "task/#", GROUP_TASK_ALL_ID);
		mUriMatcher.addURI(mAuthority, "people", PEOPLE_ALL);
		mUriMatcher.addURI(mAuthority, "people/#", PEOPLE_ALL_ID);
		mUriMatcher.addURI(mAuthority, "member", MEMBER_ALL);
		mUriMatcher.addURI(mAuthority, "member/#", MEMBER_ALL_ID);
		mUriMatcher.addURI(mAuthority, "conclusion_view", GROUP_CONCLUSION_VIEW_ALL);
		
		// Base URIs for clients. Appending a row id, e.g. TASK_URI with 12 giving ".../task/12",
		// produces a URI that matches the corresponding _ID code above.
		ATTACHMENT_URI = Uri.parse("content://" + mAuthority + "/attachment");
		CHAT_URI = Uri.parse("content://" + mAuthority + "/chat");
		CONCLUSION_URI = Uri.parse("content://" + mAuthority + "/conclusion");
		MSG_URI = Uri.parse("content://" + mAuthority + "/msg");
		TASK_URI = Uri.parse("content://" + mAuthority + "/task");
		PEOPLE_URI = Uri.parse("content://" + mAuthority + "/people");
		MEMBER_URI = Uri.parse("content://" + mAuthority + "/member");
	}

	/**
	 * @ClassName: CommonColumns
	 * @Description: 同步及删除标记
	 */
	public interface CommonColumns {
		// 删除标记
		public static final String D_FLAG = "dflag";
		//数据更新时间
		public static final String UPDATE_TIME = "mt";
		// 同步标记
		public static final String SYNC_FLAG = "syncf";
		// 扩展列1
		public static final String UPDATE1 = "update1";
		// 扩展列2
		public static final String UPDATE2 = "update2";
	}

	/**
	 * @ClassName: Errorflag
	 * @Description: 错误标记
	 */
	public interface Errorflag {
		// 成功
		public static final int SUCCESS = 0;
		// 出错
		public static final int ERROR = 1;
	}

	/**
	 * @ClassName: Newflag
	 * @Description: 新旧标记
	 */
	public interface Newflag {
		// 旧数据
		public static final int OLD = 0;
		// 新数据
		public static final int NEW = 1;
	}

	/**
	 * @ClassName: Dflag
	 * @Description: 删除标记
	 */
	public interface Dflag {
		// 未删除
		public static final int UNDELETE = 0;
		// 删除
		public static final int DELETED = 1;
	}

	/**
	 * @ClassName: SyncStatus
	 * @Description: 同步标记
	 */
	public interface SyncStatus {
		// 参加同步
		public static final int SYNC = 0;
		// 未参加同步
		public static final int UNSYNC = 1;
		// 同步中
		public static final int SYNCING = 2;
		// 同步失败
		public static final int SYNC_FAIL = 3;
	}

	/**
	 * Deletes rows from the table chosen by the URI. For an id URI such as msg/5, a caller
	 * selection "a=1" becomes "(a=1) AND _id=5", and an empty selection becomes just "_id=5".
	 * selectionArgs are passed on unchanged, so placeholders can only sit in the caller's part.
	 * Returns the number of rows removed, and notifies observers only when that number is above
	 * zero.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = mUriMatcher.match(uri);

		if (DEBUG) {
			Log.d(TAG, "Delete uri = " + uri + " , match = " + match);
		}

		String tableName = null;
		String finalSelection = null;

		switch (match) {
		case ATTACHMENT_ALL:
			finalSelection = selection;
			tableName = "attachment";
			break;
		case ATTACHMENT_ALL_ID:
			finalSelection = "_id=" + uri.getLastPathSegment();
			finalSelection = concatseletions(selection, finalSelection);
			tableName = "attachment";
			break;
		case CHATGROUP_ALL:
			finalSelection = selection;
			tableName = "chatgroup";
			break;
		case CHATGROUP_ALL_ID:
			finalSelection = "_id=" + uri.getLastPathSegment();
			finalSelection = concatseletions(selection, finalSelection);
			tableName = "chatgroup";
			break;
		case GROUP_CONCLUSION_ALL:
			finalSelection = selection;
			tableName = "conclusion";
			break;
		case GROUP_CONCLUSION_ALL_ID:
			finalSelection = "_id=" + uri.getLastPathSegment();
			finalSelection = concatseletions(selection, finalSelection);
			tableName = "conclusion";
			break;
		case GROUP_MSG_ALL:
			finalSelection = selection;
			tableName = "groupmsg";
			break;
		case GROUP_MSG_ALL_ID:
			finalSelection = "_id=" + uri.getLastPathSegment();
			finalSelection = concatseletions(selection, finalSelection);
			tableName = "groupmsg";
			break;
		case GROUP_TASK_ALL:
			finalSelection = selection;
			tableName = "grouptask";
			break;
		case GROUP_TASK_ALL_ID:
			finalSelection = "_id=" + uri.getLastPathSegment();
			finalSelection = concatseletions(selection, finalSelection);
			tableName = "grouptask";
			break;
		case PEOPLE_ALL:
			finalSelection = selection;
			tableName = "people";
			break;
		case PEOPLE_ALL_ID:
			finalSelection = "_id=" + uri.getLastPathSegment();
			finalSelection = concatseletions(selection, finalSelection);
			tableName = "people";
			break;
		case MEMBER_ALL:
			finalSelection = selection;
			tableName = "member";
			break;
		case MEMBER_ALL_ID:
			finalSelection = "_id=" + uri.getLastPathSegment();
			finalSelection = concatseletions(selection, finalSelection);
			tableName = "member";
			break;
		default:
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		int count = 0;

		// An unmatched URI leaves tableName null, so no delete runs and 0 is returned without any
		// notification.
		if (tableName != null) {
			count = db.delete(tableName, finalSelection, selectionArgs);
		}

		if (count > 0) {
			notifyChange(uri);
		}

		return count;
	}

	/**
	 * Joins two WHERE fragments with AND, wrapping the first in parentheses so an OR inside it
	 * cannot bind to the second. If the first is empty (null or ""), the second is returned as is;
	 * if only the second is empty, the first is returned. For example, (null, "_id=3") gives
	 * "_id=3", and ("a=1 OR b=2", "_id=3") gives "(a=1 OR b=2) AND _id=3".
	 */
	private String concatseletions(String selection1, String selection2) {
		String resSelection = selection1;
		if (!TextUtils.isEmpty(selection1)) {
			if (TextUtils.isEmpty(selection2)) {
				resSelection = selection1;
			} else {
				resSelection = "(" + selection1 + ") AND " + selection2;
			}
		} else {
			resSelection = selection2;
		}
		return resSelection;
	}

	@Override
	public String getType(Uri uri) {
		int match = mUriMatcher.match(uri);

		switch (match) {
		case ATTACHMENT_ALL:
		case CHATGROUP_ALL:
		case GROUP_CONCLUSION_ALL:
		case GROUP_MSG_ALL:
		case GROUP_TASK_ALL:
		case PEOPLE_ALL:
		case MEMBER_ALL:
			return VND_ANDROID_DIR_TEAM;
		case ATTACHMENT_ALL_ID:
		case CHATGROUP_ALL_ID:
		case GROUP_CONCLUSION_ALL_ID:
		case GROUP_MSG_ALL_ID:
		case GROUP_TASK_ALL_ID:
		case PEOPLE_ALL_ID:
		case MEMBER_ALL_ID:
			return VND_ANDROID_TEAM;
		default:
			return "*/*";
		}
	}

	/**
	 * Inserts one row into the table of a collection URI and returns that URI with the new row id
	 * appended, e.g. ".../people" and row 8 give ".../people/8". Id URIs have no case here and
	 * reach the default branch with no table name. Returns null when the insert yields a row id of
	 * 0 or less, or throws. Observers are notified only on success.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = mUriMatcher.match(uri);
		if (DEBUG)
			Log.d(TAG, "Insert uri = " + uri + " , match : " + match);

		String tableName = null;
		long row_id = 0;

		switch (match) {
		case ATTACHMENT_ALL:
			tableName = "attachment";
			break;
		case CHATGROUP_ALL:
			tableName = "chatgroup";
			break;
		case GROUP_CONCLUSION_ALL:
			tableName = "conclusion";
			break;
		case GROUP_MSG_ALL:
			tableName = "groupmsg";
			break;
		case GROUP_TASK_ALL:
			tableName = "grouptask";
			break;
		case PEOPLE_ALL:
			tableName = "people";
			break;
		case MEMBER_ALL:
			tableName = "member";
			break;
		default:
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		try {
			// SQLiteDatabase.insert reports a failed row by returning -1 instead of throwing; the
			// check below also treats 0 as failure.
			row_id = db.insert(tableName, null, values);

			if (row_id <= 0) {
				Log.e(TAG, "insert failed");
				return null;
			}
		} catch (Exception e) {
			Sys.logErr(e);
			return null;
		}

		notifyChange(uri);

		return ContentUris.withAppendedId(uri, row_id);
	}

	/**
	 * Inserts all rows inside one transaction and returns values.length on success, e.g. 3 for
	 * three rows, with a single notification. If any insert returns -1, the method returns 0
	 * before setTransactionSuccessful is reached. The rows already written in this call are then
	 * rolled back and no notification is sent.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int match = mUriMatcher.match(uri);
		if (DEBUG)
			Log.d(TAG, "Insert uri = " + uri + " , match : " + match);

		String tableName = null;

		switch (match) {
		case ATTACHMENT_ALL:
			tableName = "attachment";
			break;
		case CHATGROUP_ALL:
			tableName = "chatgroup";
			break;
		case GROUP_CONCLUSION_ALL:
			tableName = "conclusion";
			break;
		case GROUP_MSG_ALL:
			tableName = "groupmsg";
			break;
		case GROUP_TASK_ALL:
			tableName = "grouptask";
			break;
		case PEOPLE_ALL:
			tableName = "people";
			break;
		case MEMBER_ALL:
			tableName = "member";
			break;
		default:
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			int ccInserted = 0;
			int size = values.length;
			for (int i = 0; i < size; i++) {
				boolean hasInserted = true;
				long ret = db.insert(tableName, null, values[i]);
				// A row id of 0 counts as success here, whereas insert requires a value above 0.
				if (ret >= 0) {
					hasInserted = true;
					ccInserted++;
				} else {
					hasInserted = false;
				}
				// any failed row aborts the whole batch
				if (!hasInserted) {
					return 0;
				}
			}
			db.setTransactionSuccessful();
			notifyChange(uri);
			return ccInserted;
		} finally {
			// Runs on every exit, including the early return and any exception. The transaction
			// commits only if setTransactionSuccessful was called before this point.
			db.endTransaction();
		}
	}

	/**
	 * A null observer argument means no registered observer is excluded, so every ContentObserver
	 * watching this URI is told of the change.
	 */
	private void notifyChange(Uri uri) {
		// notify cursor
		getContext().getContentResolver().notifyChange(uri, null);
	}

	/**
	 * 切换数据库，会先将原先的数据库关闭，然后打开指定的数据库
	 * 
	 * @param context
	 * @param dbname
	 */
	public static void switchDatabase(Context context, String dbname) {
		// Closes the current helper and clears the helper's singleton before asking for a new one.
		// Without clear(), getInstence would return the old instance and ignore dbname. The name
		// is used as given, with no ".db" suffix added, and an empty name falls back to the
		// helper's default name. DB.switchDbOld runs only after the new helper is in place.
		if (mOpenHelper != null) {
			mOpenHelper.clear();
			mOpenHelper = null;
		}
		mOpenHelper = AppSQLiteOpenHelper.getInstence(context, dbname);
		DB.switchDbOld();
	}

	@Override
	public boolean onCreate() {
		// Calls Sys.initAppContext before any database work. The database name is the current
		// user's uid plus ".db", e.g. uid "1001" gives "1001.db". An empty uid stays empty, and
		// the helper then substitutes its default name. If a helper already exists, getInstence
		// returns it and this name is not used.
		Sys.initAppContext(getContext());
		String dbName = Var.getUser().uid;
		if (dbName.length() != 0) {
			dbName += ".db";
		}
		mOpenHelper = AppSQLiteOpenHelper.getInstence(getContext(), dbName);
		return true;
	}

	/**
	 * Builds the same name as onCreate but asks the helper singleton directly. While a helper
	 * exists, it therefore returns that helper's database whatever the current uid is. A new
	 * helper is created from Sys.appContext only when none exists.
	 */
	public static SQLiteDatabase getDb() {
		String dbName = Var.getUser().uid;
		if (dbName.length() != 0) {
			dbName += ".db";
		}
		return AppSQLiteOpenHelper.getInstence(Sys.appContext, dbName).getWritableDatabase();
	}

	/**
	 * For id URIs the _id condition is added with appendWhere, which SQLiteQueryBuilder combines
	 * with the caller's selection using AND, e.g. "_id=4" and "a=1" query rows matching both.
	 * Strict mode makes the builder check that the caller's selection cannot reach beyond the
	 * WHERE clause. The read uses the helper's readable database.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setStrict(true);
		int match = mUriMatcher.match(uri);
		if (DEBUG)
			Log.d(TAG, "Query uri = " + uri + " , match = " + match);
		switch (match) {
		case ATTACHMENT_ALL:
			qb.setTables("attachment");
			break;
		case ATTACHMENT_ALL_ID:
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			qb.setTables("attachment");
			break;
		case CHATGROUP_ALL:
			qb.setTables("chatgroup");
			break;
		case CHATGROUP_ALL_ID:
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			qb.setTables("chatgroup");
			break;
		case GROUP_CONCLUSION_ALL:
			qb.setTables("conclusion");
			break;
		case GROUP_CONCLUSION_ALL_ID:
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			qb.setTables("conclusion");
			break;
		case GROUP_MSG_ALL:
			qb.setTables("groupmsg");
			break;
		case GROUP_MSG_ALL_ID:
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			qb.setTables("groupmsg");
			break;
		case GROUP_TASK_ALL:
			qb.setTables("grouptask");
			break;
		case GROUP_TASK_ALL_ID:
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			qb.setTables("grouptask");
			break;
		case PEOPLE_ALL:
			qb.setTables("people");
			break;
		case PEOPLE_ALL_ID:
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			qb.setTables("people");
			break;
		case MEMBER_ALL:
			qb.setTables("member");
			break;
		case MEMBER_ALL_ID:
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			qb.setTables("member");
			break;
		default:
			if (DEBUG) {
				Log.d(TAG, "No match for uri : " + uri);
			}
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		Cursor ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		return ret;
	}

	/**
	 * Rejects an unmatched URI up front with a log entry and a result of 0, unlike delete and
	 * query. For id URIs the _id condition is joined to the caller's selection through
	 * concatseletions, as in delete. SQLite exceptions are logged and rethrown to the caller.
	 * Observers are notified only when at least one row changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = mUriMatcher.match(uri);

		if (DEBUG) {
			Log.d(TAG, "Update uri = " + uri + " , match = " + match);
		}

		String id = null;
		String tableName = null;

		switch (match) {
		case ATTACHMENT_ALL:
			tableName = "attachment";
			break;
		case ATTACHMENT_ALL_ID:
			tableName = "attachment";
			id = uri.getLastPathSegment();
			break;
		case CHATGROUP_ALL:
			tableName = "chatgroup";
			break;
		case CHATGROUP_ALL_ID:
			tableName = "chatgroup";
			id = uri.getLastPathSegment();
			break;
		case GROUP_CONCLUSION_ALL:
			tableName = "conclusion";
			break;
		case GROUP_CONCLUSION_ALL_ID:
			tableName = "conclusion";
			id = uri.getLastPathSegment();
			break;
		case GROUP_MSG_ALL:
			tableName = "groupmsg";
			break;
		case GROUP_MSG_ALL_ID:
			tableName = "groupmsg";
			id = uri.getLastPathSegment();
			break;
		case GROUP_TASK_ALL:
			tableName = "grouptask";
			break;
		case GROUP_TASK_ALL_ID:
			tableName = "grouptask";
			id = uri.getLastPathSegment();
			break;
		case PEOPLE_ALL:
			tableName = "people";
			break;
		case PEOPLE_ALL_ID:
			tableName = "people";
			id = uri.getLastPathSegment();
			break;
		case MEMBER_ALL:
			tableName = "member";
			break;
		case MEMBER_ALL_ID:
			tableName = "member";
			id = uri.getLastPathSegment();
			break;
		default:
			Log.e(TAG, "Update: invalid request: " + uri);
			return 0;
		}

		String finalSelection = null;
		if (id != null) {
			finalSelection = "_id=" + id;
		}
		finalSelection = concatseletions(selection, finalSelection);

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		int count = 0;
		try {
			count = db.update(tableName, values, finalSelection, selectionArgs);
		} catch (Exception e) {
			Sys.logErr(e);
			throw e;
		}

		if (count > 0) {
			notifyChange(uri);
		}

		return count;
	}

	/**
	 * Puts the given value under the "syncf" column in values, replacing any value already stored
	 * there under that key.
	 */
	private void updateSyncFlag(ContentValues values, int syncFlag) {
		values.put(CommonColumns.SYNC_FLAG, syncFlag);
	}

}
