package rxaa.db

import android.database.sqlite.SQLiteDatabase
import java.io.File

/**
 * One SQLite database file. open() runs onCreate (in a transaction) when the file is new or its
 * version differs from `version`.
 */
class SqliteConnect(val path: String, val version: Int, val onCreate: SqliteConnect.() -> Unit) {
    var db: SQLiteDatabase? = null

    fun open(): SqliteConnect {
        File(path).parentFile?.mkdirs()
        val database = SQLiteDatabase.openOrCreateDatabase(path, null)
        db = database
        if (database.version != version) {
            database.beginTransaction()
            try {
                onCreate()
                database.version = version
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }
        return this
    }

    fun close() {
        db?.close()
        db = null
    }

    /** Creates the table for clas's fields; with dropOld an existing table is dropped first. */
    fun createTable(clas: Class<*>, dropOld: Boolean = false, tableName: String = SqlData.getTableName(clas)) {
        val database = db!!
        if (dropOld) database.execSQL("DROP TABLE IF EXISTS $tableName")
        val cols = SqlData.getFields(clas).joinToString(", ") {
            it.name + " " + SqlData.getSqlType(it) + if (it.getAnnotation(PrimaryKey::class.java) != null) " PRIMARY KEY" else ""
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS $tableName($cols)")
    }
}
