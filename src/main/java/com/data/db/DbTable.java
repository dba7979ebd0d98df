/*
 * Builds and runs SQL for one table through chained calls, mapping rows to instances of M with the
 * field list held in TableInfo. A caller sets the current column with setFieldCur, then appends
 * conditions into the where buffer, assignments into setSql, and order or limit. A terminal call
 * such as get, getFirst, count, update() or delete folds these into sql through addCondition, runs
 * it on DbSqlite and clears the condition state. Values are inlined as quoted literals, with
 * quotes doubled by sqlFilter. Each write ends in dbChange, which runs the callbacks kept in the
 * shared TableInfo on the main thread; because builder state lives in the instance, one instance
 * builds one statement at a time.
 */
package com.data.db;

import android.database.Cursor;
import android.os.Looper;

import com.df.global.Func1;
import com.df.global.RunEx;
import com.df.global.Sys;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TT is the concrete subclass, so each chained method returns this cast to it and subclass methods
 * stay chainable.
 */
@SuppressWarnings("unchecked")
public class DbTable<M, TT extends DbTable<M, ?>> {

	/**
	 * A single thread serves all tables, so asynchronous inserts and reads run one at a time in
	 * submission order.
	 */
	static ExecutorService threadPoolDb = Executors.newSingleThreadExecutor();
	protected String formName = null;
	protected TableInfo<M> tInfo = null;
	protected DbSqlite db;
	/**
	 * sql holds the statement being built; where keeps chained conditions across calls until
	 * addCondition or initSql clears it.
	 */
	protected StringBuilder sql = new StringBuilder(64);
	protected StringBuilder where = new StringBuilder(32);
	protected String limit = null;
	protected String order = null;
	/**
	 * Comma-separated SET assignments collected by set, inc and dec for update().
	 */
	protected String setSql = "";
	/**
	 * Column that the next condition, assignment or ordering applies to.
	 */
	protected String fieldCur = null;

	public DbTable(String name, TableInfo<M> ti, DbSqlite sqlite) {
		tInfo = ti;
		db = sqlite;
		if (name == null)
			formName = tInfo.mClass.getSimpleName();
		else
			formName = name;
	}

	// ------------数据更新通知----------

	//
	// 设置数据库更新回调，如果多遍被添加多次会被去重
	//
	// @brief onUpdateSet
	//
	// @param run
	//
	public void onUpdateSet(Runnable run) {
		// The list sits in TableInfo, so every DbTable sharing that TableInfo notifies the same
		// callbacks; duplicates are detected by identity.
		if (tInfo.onUpdate == null)
			tInfo.onUpdate = new ArrayList<>();
		for (Runnable rx : tInfo.onUpdate) {
			if (rx == run)
				return;
		}
		tInfo.onUpdate.add(run);
	}

	//
	// 移除数据更新回调
	//
	// @brief onUpdateRemove
	//
	// @param run
	//
	public void onUpdateRemove(Runnable run) {
		if (tInfo.onUpdate != null) {
			for (int i = 0; i < tInfo.onUpdate.size(); i++) {
				if (tInfo.onUpdate.get(i) == run)
					tInfo.onUpdate.remove(i);
			}
		}
	}

	//
	// 异步多个对象插入数据库，插入完成后会回调去更新操作
	//
	// @brief insertAsync
	//
	// @param li
	//
	public void insertAsync(final List<M> li) {
		// A fresh instance keeps the background insert from touching this instance's sql and where
		// buffers.
		threadPoolDb.execute(new RunEx() {

			@Override
			public void runProc() throws Exception {
				new DbTable<M, TT>(formName, tInfo, db).insert(li);
			}
		});
	}

	//
	// 多个对象插入数据库，插入完成后会回调去更新操作
	//
	// @brief insert
	//
	// @param li
	//
	public TT insert(List<M> li) throws Exception {
		return insert(li, true);
	}

	//
	// 多个对象插入数据库，插入完成后会回调去更新操作
	//
	// @brief insert
	//
	// @param li
	//
	// @param onChange
	//
	public TT insert(List<M> li, boolean onChange) throws Exception {
		// A null list only fires the notifications. Items go in without notifying, inside one
		// transaction; if any insert throws, setTransactionSuccessful is skipped so all are rolled
		// back, and the exception is logged and rethrown. On success the notification fires once.
		if (li == null)
			dbChange();
		else {
			try {
				db.db.beginTransaction();
				try {
					for (M m : li)
						insert(m, false);
					db.db.setTransactionSuccessful();
				} finally {
					db.db.endTransaction();
				}
			} catch (Exception e) {
				Sys.logErrNoMsg(e);
				throw e;
			}
			if (onChange)
				dbChange();
		}
		return (TT) this;
	}

	void dbChange() {
		if (tInfo.onUpdate != null) {
			Looper lo = Looper.myLooper();
			// On the main thread the callbacks run at once; from any other thread they are posted
			// to the UI thread. Each callback's exception is logged so the rest still run.
			if (lo != null && lo == Looper.getMainLooper()) {
				for (Runnable rx : tInfo.onUpdate)
					try {
						rx.run();
					} catch (Exception e) {
						Sys.logErr(e);
					}
			} else {
				Sys.runOnUi(new RunEx() {

					@Override
					public void runProc() throws Exception {
						for (Runnable rx : tInfo.onUpdate)
							try {
								rx.run();
							} catch (Exception e) {
								Sys.logErr(e);
							}
					}
				});
			}
		}
	}

	//
	// 插入单个对象到数据库
	//
	// @brief insert
	//
	// @param obj
	//
	public void insert(M obj) throws Exception {
		insert(obj, true);
	}

	/**
	 * The query yields one row per table row, so on an empty table this returns "".
	 */
	public String getLastInsertId() {
		return db.getOne("select last_insert_rowid() from " + formName);
	}

	//
	// 插入单个对象到数据库
	//
	// @brief insert
	//
	// @param obj
	//
	// @param onChange
	//
	public void insert(M obj, boolean onChange) throws Exception {
		// The column list goes into sql and the values into where, used here as scratch. Example:
		// id=5, name="O'Neil", note=null gives "insert into T(id,name,note)
		// values('5','O''Neil',null)".
		if (obj != null) {
			initSql();
			sql.append("insert into " + formName + "(");
			where.append(") values(");
			for (int i = 0; i < tInfo.allField.length; i++) {
				Field f = tInfo.allField[i];
				sql.append(tInfo.fieldsName[i] + ",");
				Object val = getFieldString(f, obj);
				if (val == null)
					where.append("null,");
				else
					where.append("'" + sqlFilter("" + val) + "',");
			}
			sql.setLength(sql.length() - 1);
			where.setLength(where.length() - 1);
			sql.append(where + ")");
			where.setLength(0);
			db.update(sql.toString());
			if (onChange)
				dbChange();
		}
	}

	Object getFieldString(Field f, M obj) {
		Object o;
		try {
			if (f.getAnnotation(DbJSON.class) != null)
				o = Sys.convertToJSON(f.get(obj));
			else
				o = f.get(obj);
		} catch (Exception e) {
			e.printStackTrace();
			o = "";
		}
		return o;
	}

	/**
	 * Discards any chained conditions, assignments, order and limit.
	 */
	protected void initSql() {
		sql.setLength(0);
		where.setLength(0);
		limit = null;
		order = null;
		setSql = "";
	}

	//
	// 按主键更新单个对象字段到数据库
	//
	// @brief update
	//
	// @param obj
	//
	public TT update(M obj) throws Exception {
		// Null fields are left out, so their columns keep their stored values; the primary key
		// column appears only in the WHERE clause.
		if (obj != null) {
			initSql();
			sql.append("update " + formName + " set ");

			for (int i = 0; i < tInfo.allField.length; i++) {
				Object fival;

				fival = getFieldString(tInfo.allField[i], obj);

				if (fival != null && i != tInfo.primayKey)
					sql.append(tInfo.fieldsName[i] + "='" + sqlFilter(fival.toString()) + "',");
			}
			sql.setLength(sql.length() - 1);
			sql.append(" where " + tInfo.fieldsName[tInfo.primayKey] + "='"
					+ sqlFilter("" + tInfo.allField[tInfo.primayKey].get(obj)) + "'");
			db.update(sql.toString());
			dbChange();
		}
		return (TT) this;
	}

	//
	// 根据条件更新数据
	//
	// @brief update
	//
	public TT update() throws Exception {
		// where is not reset here, so conditions chained before this call apply. Example: after
		// inc(1) on column n and eq(3) on id, this runs "update T set n=n+'1'  where  id='3' ".
		// setSql is cleared even if the update throws.
		sql.setLength(0);
		sql.append("update " + formName + " set " + setSql);
		addCondition();
		try {
			db.update(sql.toString());
		} finally {
			setSql = "";
		}
		dbChange();
		return (TT) this;
	}

	//
	// 设置字段内容
	//
	// @brief set
	//
	// @param val
	//
	public TT set(Object val) {
		if (setSql.length() > 0)
			setSql += ",";
		setSql += fieldCur + "='" + sqlFilter("" + val) + "' ";
		return (TT) this;
	}

	//
	// 字段内容累加整数
	//
	// @brief inc
	//
	// @param val
	//
	public TT inc(Object val) {
		if (setSql.length() > 0)
			setSql += ",";
		// The value stays quoted; SQLite converts numeric-looking text to a number in arithmetic.
		setSql += fieldCur + "=" + fieldCur + "+'" + sqlFilter("" + val) + "' ";
		return (TT) this;
	}

	//
	// 字段内容累减整数
	//
	// @brief dec
	//
	// @param val
	//
	public TT dec(Object val) {
		if (setSql.length() > 0)
			setSql += ",";
		setSql += fieldCur + "=" + fieldCur + "-'" + sqlFilter("" + val) + "' ";
		return (TT) this;
	}

	//
	// SQL语句安全过滤
	//
	// @brief sqlFilter
	//
	// @param str
	//
	// @return
	//
	public static String sqlFilter(String str) {
		// Doubling a single quote escapes it inside a quoted SQL literal, e.g. it's becomes it''s.
		// Callers pass ""+val, so a null value becomes the text null, not SQL NULL.
		return str.replace("'", "''");
	}

	protected void setFieldCur(String str) {
		fieldCur = str;
	}

	//
	//
	// 查询条件 当前字段等于某值
	//
	// @brief eq
	//
	// @param str
	//
	public TT eq(Object str) {
		where.append(" " + fieldCur + "='" + sqlFilter("" + str) + "' ");
		// Conditions are appended with no joining word, so two conditions in a row need and() or
		// or() between them.
		return (TT) this;
	}

	//
	// 查询条件 当前字段大于某值
	//
	// @brief gr
	//
	// @param str
	//
	public TT gr(Object str) {
		where.append(" " + fieldCur + ">'" + sqlFilter("" + str) + "' ");
		return (TT) this;
	}

	//
	// 查询条件 当前字段小于某值
	//
	// @brief le
	//
	// @param str
	//
	public TT le(Object str) {
		where.append(" " + fieldCur + "<'" + sqlFilter("" + str) + "' ");
		return (TT) this;
	}

	//
	// 查询条件 当前字段大于等于某值
	//
	// @brief grEq
	//
	// @param str
	//
	public TT grEq(Object str) {
		where.append(" " + fieldCur + ">='" + sqlFilter("" + str) + "' ");
		return (TT) this;
	}

	//
	// 查询条件 当前字段小于等于某值
	//
	// @brief leEq
	//
	// @param str
	//
	public TT leEq(Object str) {
		where.append(" " + fieldCur + "<='" + sqlFilter("" + str) + "' ");
		return (TT) this;
	}

	//
	// 查询条件 当前字段为集合中的值
	//
	// @brief in
	//
	// @param str
	//
	public TT in(String str) {
		where.append(" " + fieldCur + " in (" + str + ") ");
		// The list is inserted as given, so the caller supplies quoted, comma-separated items such
		// as 'a','b'.
		return (TT) this;
	}

	//
	// like 语法
	//
	// @brief like
	//
	// @param str
	//
	public TT like(String str) {
		where.append(" " + fieldCur + " like '" + sqlFilter("" + str) + "' ");
		return (TT) this;
	}

	//
	// 查询条件 当前字段不在集合中
	//
	// @brief notIn
	//
	// @param str
	//
	public TT notIn(String str) {
		where.append(" " + fieldCur + " not in (" + str + ") ");
		return (TT) this;
	}

	//
	// 查询条件 当前字段不等于某值
	//
	// @brief notEq
	//
	// @param str
	//
	public TT notEq(Object str) {
		where.append(" " + fieldCur + "<>'" + sqlFilter("" + str) + "' ");
		return (TT) this;
	}

	//
	// 查询条件 当前字段不为空
	//
	// @brief notNull
	//
	public TT notNull() {
		where.append(" " + fieldCur + " not null ");
		return (TT) this;
	}

	//
	// 查询条件 加 与
	//
	// @brief and
	//
	public TT and() {
		where.append(" and ");
		return (TT) this;
	}

	//
	// 查询条件 加 左括号
	//
	// @brief brL
	//
	public TT brL() {
		where.append(" ( ");
		return (TT) this;
	}

	//
	// 查询条件 加 右括号
	//
	// @brief brR
	//
	public TT brR() {
		where.append(" ) ");
		return (TT) this;
	}

	//
	// 查询条件 加 或
	//
	// @brief or
	//
	public TT or() {
		where.append(" or ");
		return (TT) this;
	}

	//
	// 查询条件 结果限制 范围
	//
	// @brief limit
	//
	// @param start
	//
	// @param count
	//
	public TT limit(int start, int count) {
		// SQLite reads "limit start,count" with the offset first: limit(20, 10) skips 20 rows and
		// returns the next 10.
		limit = " limit " + start + "," + count;
		return (TT) this;
	}

	//
	// 查询条件 结果限制 从0开始
	//
	// @brief limit
	//
	// @param count
	//
	public TT limit(int count) {
		limit = " limit " + count;
		return (TT) this;
	}

	//
	// 查询条件 当前查询字段顺序
	//
	// @brief order
	//
	public TT order() {
		// Only the last order or orderDesc call is kept.
		order = " order by " + fieldCur + " ";
		return (TT) this;
	}

	//
	// 查询条件 当前查询字段逆向顺序
	//
	// @brief orderDesc
	//
	public TT orderDesc() {
		order = " order by " + fieldCur + " desc ";
		return (TT) this;
	}

	//
	// where替换'?'为参数, '??'表示'?'本身
	//
	// @brief where
	//
	// @param str
	//
	// @param objs
	//
	public TT where(String str, Object... objs) {
		// Each lone ? takes the next argument, quoted and escaped, so objs must hold one value per
		// lone ?. Example: where("a=? and b like '??'", 5) appends "a='5' and b like '?'".
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '?') {
				if (i + 1 < str.length() && str.charAt(i + 1) == '?') {
					where.append('?');
					i++;
				} else
					where.append("'" + sqlFilter(objs[count++].toString()) + "'");

			} else
				where.append(c);
		}
		return (TT) this;
	}

	//
	// 删除当前条件记录
	//
	// @brief delete
	//
	public TT delete() throws Exception {
		delete(true);
		return (TT) this;
	}

	//
	// 删除当前条件记录
	//
	// @brief delete
	//
	// @param onChange
	//
	public TT delete(boolean onChange) throws Exception {
		// Keeps chained conditions; with none, every row of the table is deleted.
		sql.setLength(0);
		sql.append("delete from " + formName + " ");
		addCondition();
		db.update(sql.toString());
		if (onChange)
			dbChange();
		return (TT) this;
	}

	//
	// 根据主键ID删除记录
	//
	// @brief deleteById
	//
	// @param id
	//
	public TT deleteById(Object id) throws Exception {
		return deleteById(id, true);
	}

	//
	// 根据主键ID删除记录
	//
	// @brief deleteById
	//
	// @param id
	//
	// @param onChange
	//
	public TT deleteById(Object id, boolean onChange) throws Exception {
		// initSql drops chained conditions, so only the primary key selects the row.
		initSql();
		sql.append("delete from " + formName + " where ");
		sql.append(tInfo.fieldsName[tInfo.primayKey] + "='" + sqlFilter("" + id) + "' ");
		db.update(sql.toString());
		if (onChange)
			dbChange();
		return (TT) this;
	}

	//
	// 获取指定ID对象
	//
	// @brief getById
	//
	// @param id
	//
	// @return
	//
	public M getById(long id) {
		// Any chained condition is discarded; the id needs no escaping since it is a long.
		initSql();
		where.append(tInfo.fieldsName[tInfo.primayKey] + "='" + id + "' ");
		return getFirst();
	}

	//
	// 获取当前条件第一个对象
	//
	// @brief getFirst
	//
	// @return
	//
	public M getFirst() {
		// Returns null when no row matches or the query throws.
		initSelect();
		Cursor cursor = null;
		try {
			cursor = db.get(sql.toString());
			if (cursor.moveToNext()) {
				M obj = getObj(cursor);
				cursor.close();
				return obj;
			}
		} catch (Exception e) {
			Sys.logErr(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	//
	// 获得单个数据
	//
	// @brief getOne
	//
	// @param field
	//
	// @return
	//
	public long getOne(String field) {
		// field is inserted raw, so it can be an expression such as max(id); returns 0 when there
		// is no row or on error.
		sql.setLength(0);
		sql.append("select " + field + " from " + formName);
		addCondition();
		Cursor cursor = null;
		try {
			cursor = db.get(sql.toString());
			if (cursor.moveToNext()) {
				long i = cursor.getLong(0);
				return i;
			}
		} catch (Exception e) {
			Sys.logErr(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}

	//
	// 计算数量
	//
	// @brief count
	//
	// @return
	//
	public long count() {
		sql.setLength(0);
		sql.append("select count(*) from " + formName);
		addCondition();
		Cursor cursor = null;
		try {
			cursor = db.get(sql.toString());
			if (cursor.moveToNext()) {
				long i = cursor.getLong(0);
				return i;
			}
		} catch (Exception e) {
			Sys.logErr(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}

	//
	// 异步获取列表
	//
	// @brief getAsync
	//
	public void getAsync(final Func1<ArrayList<M>> res) {
		// The SQL is built and the conditions consumed on the calling thread; the query runs on
		// the database thread and the result is delivered on the UI thread.
		initSelect();
		final String q = sql.toString();
		threadPoolDb.execute(new RunEx() {

			@Override
			public void runProc() throws Exception {
				final ArrayList<M> li = getList(q);
				Sys.runOnUi(new RunEx() {

					@Override
					public void runProc() throws Exception {
						res.run(li);
					}
				});
			}
		});
	}

	//
	// 获取列表
	//
	// @brief get
	//
	// @return
	//
	public ArrayList<M> get() {
		initSelect();
		return getList(sql.toString());
	}

	private ArrayList<M> getList(String q) {
		ArrayList<M> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = db.get(q);
			while (cursor.moveToNext()) {
				// A row that fails to map is skipped, and the other rows are still returned.
				try {
					M obj = getObj(cursor);
					list.add(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		} catch (Exception e) {
			Sys.logErrNoMsg(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	void initSelect() {
		sql.setLength(0);
		// fieldsString must list columns in allField order, since getObj maps columns by position.
		sql.append("select " + tInfo.fieldsString + " from " + formName);
		addCondition();
	}

	/**
	 * where, order and limit are consumed here; setSql is not.
	 */
	void addCondition() {
		if (where.length() > 0) {
			sql.append(" where " + where);
			where.setLength(0);
		}
		if (order != null)
			sql.append(order);
		if (limit != null)
			sql.append(limit);
		order = null;
		limit = null;
	}

	/**
	 * Creates M through its no-argument constructor and fills allField[i] from column i. A null
	 * String column becomes "". Types not listed, such as float or boolean, stay at their
	 * defaults. Any per-field exception is swallowed, so that field also keeps its default.
	 */
	protected M getObj(Cursor cursor) throws Exception {
		M obj = tInfo.mClass.newInstance();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			try {
				Field fi = tInfo.allField[i];
				if (fi.getType() == String.class) {
					String curRes = cursor.getString(i);
					if (curRes == null)
						curRes = "";
					fi.set(obj, curRes);
				} else if (fi.getType() == Integer.class) {
					fi.set(obj, cursor.getInt(i));
				} else if (fi.getType() == int.class) {
					fi.set(obj, cursor.getInt(i));
				} else if (fi.getType() == long.class) {
					fi.set(obj, cursor.getLong(i));
				} else if (fi.getType() == Long.class) {
					fi.set(obj, cursor.getLong(i));
				} else if (fi.getType() == double.class) {
					fi.set(obj, cursor.getDouble(i));
				} else if (fi.getType() == Double.class) {
					fi.set(obj, cursor.getDouble(i));
				} else if (fi.getAnnotation(DbJSON.class) != null) {
					Sys.json2objField(obj, fi, cursor.getString(i));
				}

			} catch (Exception e) {
			}
		}
		return obj;
	}
}
