/*
 * Opens an Android SQLite database and builds its tables from plain classes by reflection. Each
 * class in the table list becomes a table named after its simple class name. It gets one column
 * per field: the field type picks INTEGER, REAL or TEXT, and the field's annotations add
 * constraints, defaults and indexes. Opening goes through the nested SQLiteOpenHelper, which only
 * flags a version change; reInit then reads that flag and drops and recreates every table, so an
 * upgrade discards stored rows. The remaining methods run raw SQL on the one shared database
 * handle.
 */
package com.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.df.global.Sys;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

public class DbSqlite {
	/**
	 * Table classes to create on each reInit; null when wrapping an existing database, so no
	 * tables are created.
	 */
	Class<?>[] mTables;
	String mName = "";
	int mVersion = 0;
	SQLiteDatabase db = null;
	Helper helper = null;

	public DbSqlite(String name_, int version_, Class<?>[] tables_) {
		mName = name_;
		mVersion = version_;
		mTables = tables_;
		// With a null name nothing is opened, so open must be called before any query.
		if (name_ != null)
			reInit();
	}

	public String getPath() {
		return mName;
	}

	/**
	 * Wraps a database that is already open; nothing is created or upgraded here.
	 */
	public DbSqlite(SQLiteDatabase datab) {
		db = datab;
		mName = datab.getPath();
		mVersion = datab.getVersion();
		mTables = null;
	}

	public synchronized void open(String name_) {

		// Reopens only when the name changes or the handle is missing or closed; repeating the
		// current name does nothing.
		if (!name_.equals(mName) || db == null || !db.isOpen()) {

			mName = name_;
			try {
				if (db != null)
					db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			reInit();
		}
	}

	public synchronized void reInit() {
		helper = new Helper(mName, mVersion, mTables, this);
		// getWritableDatabase runs onCreate or onUpgrade, so needUpgrade is already set when the
		// loop below reads it.
		db = helper.getWritableDatabase();
		db.setLocale(Locale.CHINA);
		if (mTables != null) {
			for (Class<?> table : mTables) {
				try {
					// A failure in one table is logged and the loop goes on with the next class.
					if (helper.needUpgrade)
						createTable(table.getSimpleName(), table, true);
					else
						createTable(table.getSimpleName(), table);
				} catch (Exception e) {
					Sys.logErr(e);
				}
			}

		}
	}

	/**
	 * onCreate stays empty because reInit creates the tables after opening; a fresh Helper per
	 * reInit means needUpgrade starts false each time.
	 */
	static class Helper extends SQLiteOpenHelper
	{
		Class<?>[] tableList;
		DbSqlite sqlite;
		public boolean needUpgrade = false;

		public Helper(String name_, int version_, Class<?>[] tables_,
				DbSqlite db_) {
			super(Sys.appContext, name_, null, version_);
			tableList = tables_;
			sqlite = db_;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			needUpgrade = true;
		}

	}

	static String getFieldInfo(Field fields) {
		String info = "";
		if (fields.getAnnotation(DbPrimary.class) != null) {
			info += "  PRIMARY KEY ";

		}
		if (fields.getAnnotation(DbAutoincrement.class) != null) {
			info += " AUTOINCREMENT ";
		}
		if (fields.getAnnotation(DbNotnull.class) != null) {
			info += " NOT NULL ";
		}
		if (fields.getAnnotation(DbUnique.class) != null) {
			info += "  UNIQUE ON CONFLICT REPLACE ";
		}
		DbDefaultValue def = fields.getAnnotation(DbDefaultValue.class);
		if (def != null) {
			info += " DEFAULT '" + def.value() + "'";
		}
		return info;
	}

	/**
	 * Every type not listed here, including boolean, String and JSON-stored objects, becomes TEXT;
	 * the padding spaces separate the parts of the column definition.
	 */
	static String getFieldType(Field f) {

		return (f.getType() == int.class //
				|| f.getType() == long.class //
				|| f.getType() == Integer.class //
				|| f.getType() == Long.class) ? " INTEGER " :

				(f.getType() == float.class //
						|| f.getType() == double.class //
						|| f.getType() == Float.class //
						|| f.getType() == Double.class ? " REAL " :

						" TEXT ");

	}

	public static String getFieldName(Field fields) {
		DbFieldStr f = fields.getAnnotation(DbFieldStr.class);
		return f != null ? f.value() : fields.getName();
	}

	public void update(String sql, Object... objs) throws Exception {
		db.execSQL(sql, objs);
	}

	public Cursor get(String sql, String... objs) throws Exception {
		return db.rawQuery(sql, objs);
	}

	/**
	 * Returns the first column of the first row as text, or "" when there is no row or the query
	 * throws; the cursor is closed either way.
	 */
	public String getOne(String sql, String... objs) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, objs);
			if (cursor.moveToNext()) {
				if (cursor.getCount() > 0)
					return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return "";
	}

	/**
	 * The table name is bound as a parameter, and a count above zero in sqlite_master means the
	 * table exists.
	 */
	public boolean tableExist(String table) {
		return Sys.toLong(getOne("SELECT COUNT(*) FROM sqlite_master where type='table' and name=?", table)) > 0;
	}

	public void closeDB() {
		db.close();
	}

	public void createTable(String tableName, Class<?> fields) throws Exception {
		createTable(tableName, fields, false);
	}

	public synchronized void createTable(String tableName, Class<?> fields, boolean drop) throws Exception {
		if (drop) {
			db.execSQL("DROP TABLE IF EXISTS " + tableName + ";");
		}
		if (fields != null) {
			StringBuilder sqlStr = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + " (");
			ArrayList<String> indexs = new ArrayList<>();
			for (Field f : Sys.getField(fields)) {
				String fName = getFieldName(f);
				sqlStr.append(fName + getFieldType(f) + getFieldInfo(f) + ",");
				if (f.getAnnotation(DbIndex.class) != null) {
					// Indexes are named tableName_i_column and run only after the table statement
					// has executed.
					indexs.add("CREATE INDEX  IF NOT EXISTS  " + tableName + "_i_" + fName + "  ON " + tableName + " (" + fName + " ASC);");
				}
			}
			// Drops the trailing comma left by the last column.
			sqlStr.setLength(sqlStr.length() - 1);
			sqlStr.append(");");
			db.execSQL(sqlStr.toString());
			for (String index : indexs) {
				try {
					// Index failures are only logged, so the table itself stays created.
					db.execSQL(index);
				} catch (Exception e) {
					Sys.writeLog(e.toString());
				}
			}
		}
	}
}
