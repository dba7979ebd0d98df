package rxaa.db

/** Marks the primary-key column of a table class. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
