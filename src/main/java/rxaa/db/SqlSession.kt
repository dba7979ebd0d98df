package rxaa.db

import android.database.Cursor
import java.lang.reflect.Field

/**
 * Reads and writes the rows of one table as objects of clas.
 *
 * In `order { getAsc(it.x) }` and `update { set(it.x, v) }`, `it` is a template object whose
 * fields hold distinct marker values, so getAsc/set can tell which field was read.
 */
class SqlSession<T : Any>(val clas: Class<T>, val connect: SqliteConnect, val tableName: String = SqlData.getTableName(clas)) {
    var sqlStr = ""
    private val fields = SqlData.getFields(clas)
    private val orderBy = ArrayList<String>()
    private val sets = ArrayList<Pair<String, Any?>>()

    private val template: T by lazy {
        val obj = clas.newInstance()
        fields.forEachIndexed { i, f ->
            when (f.type) {
                java.lang.Long.TYPE, java.lang.Long::class.java -> f.set(obj, Long.MIN_VALUE + 7717 + i)
                Integer.TYPE, Integer::class.java -> f.set(obj, Int.MIN_VALUE + 7717 + i)
                java.lang.Double.TYPE, java.lang.Double::class.java -> f.set(obj, -7.717e300 - i * 1e290)
                java.lang.Float.TYPE, java.lang.Float::class.java -> f.set(obj, -7.717e30f - i * 1e28f)
                String::class.java -> f.set(obj, "\u0001rxaa.db#$i")
            }
        }
        obj
    }

    private val db get() = connect.db!!

    /**
     * The column whose template marker equals value. A value that more than one field holds (a
     * Boolean has no marker of its own) names no column.
     */
    private fun column(value: Any?): String {
        val match = fields.filter { value != null && it.get(template) == value }
        if (match.size == 1) return match[0].name
        throw IllegalArgumentException("not one field of the template: $value")
    }

    fun _initSelect() {
        sqlStr = "SELECT * FROM $tableName"
    }

    /** Appends the accumulated ORDER BY to sqlStr and resets it. */
    fun addCondition() {
        if (orderBy.isNotEmpty()) sqlStr += " ORDER BY " + orderBy.joinToString(", ")
        orderBy.clear()
    }

    fun order(func: SqlSession<T>.(T) -> Unit): SqlSession<T> {
        func(template)
        return this
    }

    fun getAsc(field: Any?): T {
        orderBy.add(column(field) + " ASC")
        return template
    }

    /** UPDATE with the columns given by set{} (every row: no condition). */
    fun update(func: SqlSession<T>.(T) -> Unit) {
        sets.clear()
        func(template)
        if (sets.isEmpty()) return
        val sql = "UPDATE $tableName SET " + sets.joinToString(", ") { it.first + "=?" }
        val args = sets.map { SqlData.toSqlValue(it.second) }.toTypedArray()
        sets.clear()
        db.execSQL(sql, args)
    }

    fun set(field: Any?, value: Any?): T {
        sets.add(column(field) to value)
        return template
    }

    fun delete() {
        db.execSQL("DELETE FROM $tableName")
    }

    /** Inserts obj, replacing a row with the same primary key. */
    fun insert(obj: T) {
        val sql = "INSERT OR REPLACE INTO $tableName(" + fields.joinToString(", ") { it.name } +
                ") VALUES(" + fields.joinToString(", ") { "?" } + ")"
        db.execSQL(sql, fields.map { SqlData.toSqlValue(it.get(obj)) }.toTypedArray())
    }

    /** Inserts every row in one transaction; null or empty inserts nothing. */
    fun insert(list: List<T>?) {
        if (list == null || list.isEmpty()) return
        db.beginTransaction()
        try {
            for (obj in list) insert(obj)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun toArray(): ArrayList<T> {
        _initSelect()
        addCondition()
        val list = ArrayList<T>()
        db.rawQuery(sqlStr, arrayOf<String>()).use { cur ->
            while (cur.moveToNext()) list.add(cursorToObj(cur))
        }
        return list
    }

    /** A new object filled from the same-named columns of the cursor's current row. */
    fun cursorToObj(cur: Cursor): T {
        val obj = clas.newInstance()
        for (f in fields) {
            val i = cur.getColumnIndex(f.name)
            if (i < 0 || cur.isNull(i)) continue
            setField(f, obj, cur, i)
        }
        return obj
    }

    private fun setField(f: Field, obj: T, cur: Cursor, i: Int) {
        when (f.type) {
            java.lang.Long.TYPE, java.lang.Long::class.java -> f.set(obj, cur.getLong(i))
            Integer.TYPE, Integer::class.java -> f.set(obj, cur.getInt(i))
            java.lang.Double.TYPE, java.lang.Double::class.java -> f.set(obj, cur.getDouble(i))
            java.lang.Float.TYPE, java.lang.Float::class.java -> f.set(obj, cur.getFloat(i))
            java.lang.Boolean.TYPE, java.lang.Boolean::class.java -> f.set(obj, cur.getInt(i) != 0)
            String::class.java -> f.set(obj, cur.getString(i))
        }
    }
}
