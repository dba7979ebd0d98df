/*
 * One-argument callback usable as a Kotlin or Java lambda.
 */
package rxaa.df

fun interface Func1<T> {
    fun run(dat: T)
}
