package rxaa.df

/** Json.jsonToObj leaves a field with this annotation unchanged. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JSONIgnore
