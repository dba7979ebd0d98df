package rxaa.db

import java.lang.reflect.Field
import java.lang.reflect.Modifier

/** How a class maps to a table: its name, its columns and their SQLite types. */
object SqlData {
    @JvmStatic
    fun getTableName(clas: Class<*>): String = clas.simpleName

    /** The persisted fields: every non-static, non-final declared field (the Kotlin vars). */
    @JvmStatic
    fun getFields(clas: Class<*>): List<Field> = clas.declaredFields.filter {
        !Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers)
    }.onEach { it.isAccessible = true }

    @JvmStatic
    fun getSqlType(field: Field): String = when (field.type) {
        java.lang.Long.TYPE, java.lang.Long::class.java, Integer.TYPE, Integer::class.java,
        java.lang.Boolean.TYPE, java.lang.Boolean::class.java -> "INTEGER"
        java.lang.Double.TYPE, java.lang.Double::class.java, java.lang.Float.TYPE, java.lang.Float::class.java -> "REAL"
        else -> "TEXT"
    }

    /** The field's value as SQLite binds it (Boolean as 1/0). */
    @JvmStatic
    fun toSqlValue(value: Any?): Any? = if (value is Boolean) (if (value) 1L else 0L) else value
}
