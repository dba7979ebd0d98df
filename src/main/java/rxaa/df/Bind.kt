package rxaa.df

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A `by bind {}` property: init runs once, on first read or in renderAll. */
class BindDelegate<T>(private val init: () -> T) : ReadOnlyProperty<Any?, T> {
    private var done = false
    private var value: T? = null

    @Suppress("UNCHECKED_CAST")
    fun ensure(): T {
        if (!done) {
            value = init()
            done = true
        }
        return value as T
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = ensure()
}

/** The binds and render blocks of one ActivityEx or ViewEx. */
class Binder {
    private val binds = ArrayList<BindDelegate<*>>()
    private val renders = ArrayList<() -> Unit>()

    fun <T> bind(init: () -> T): ReadOnlyProperty<Any?, T> = BindDelegate(init).also { binds.add(it) }

    /** Runs block on v now and again on every later renderAll. */
    fun <T> render(v: T, block: T.() -> Unit): T {
        v.block()
        renders.add { v.block() }
        return v
    }

    /** Initialises the binds not yet read, in declaration order, then re-runs the render blocks stored before. */
    fun renderAll() {
        val stored = renders.size
        var i = 0
        while (i < binds.size) binds[i++].ensure()
        for (j in 0 until stored) renders[j]()
    }
}
