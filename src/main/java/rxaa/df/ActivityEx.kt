package rxaa.df

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import com.df.global.Func1
import com.df.global.Sys
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Activity base with lifecycle hooks, `by bind {}` views and in-memory intent parameters
 * (the successor of com.df.global.SysActivity).
 */
abstract class ActivityEx : Activity() {
    private val binder = Binder()
    private var killed = false

    /** Set by an addIntentPara callback whose parameters live only in memory. */
    var hasObjectIntentPara = false

    abstract fun onCreateEx()
    abstract fun onPreDraw()
    abstract fun onResumeEx()
    abstract fun onPauseEx()
    abstract fun onDestoryEx()

    fun <T> bind(init: () -> T): ReadOnlyProperty<Any?, T> = binder.bind(init)
    fun <T> render(v: T, block: T.() -> Unit): T = binder.render(v, block)
    fun <T : View> T.render(block: T.() -> Unit): T = binder.render(this, block)
    fun renderAll() = binder.renderAll()

    @JvmName("findView")
    fun find(id: Int): View = findViewById<View>(id) as View

    @Suppress("UNCHECKED_CAST")
    fun <T : View> find(id: Int): T = findViewById<T>(id) as T

    fun getContext(): Context = this

    val context: Context
        @JvmName("contextProperty") get() = this

    /** A String property kept in the intent extras under the property name. */
    fun getStringExtra(): ReadWriteProperty<ActivityEx, String?> = object : ReadWriteProperty<ActivityEx, String?> {
        override fun getValue(thisRef: ActivityEx, property: KProperty<*>): String? =
            thisRef.intent.getStringExtra(property.name)

        override fun setValue(thisRef: ActivityEx, property: KProperty<*>, value: String?) {
            thisRef.intent.putExtra(property.name, value)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new process lost the in-memory parameters (Sys.isKilled finishes the screen), unless it
        // was restored and its parameters were all in the intent.
        if ((savedInstanceState == null || savedInstanceState.getBoolean(objectParaKey)) && Sys.isKilled(this)) {
            killed = true
            return
        }
        Sys.procAct(this)
        try {
            onCreateEx()
        } catch (e: Throwable) {
            df.logException(e)
        }
        val observer = window.decorView.viewTreeObserver
        observer.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                window.decorView.viewTreeObserver.removeOnPreDrawListener(this)
                try {
                    this@ActivityEx.onPreDraw()
                } catch (e: Throwable) {
                    df.logException(e)
                }
                return true
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(objectParaKey, hasObjectIntentPara)
    }

    override fun onResume() {
        super.onResume()
        if (killed) return
        try {
            onResumeEx()
        } catch (e: Throwable) {
            df.logException(e)
        }
    }

    override fun onPause() {
        super.onPause()
        if (killed) return
        try {
            onPauseEx()
        } catch (e: Throwable) {
            df.logException(e)
        }
    }

    override fun onDestroy() {
        if (!killed) {
            try {
                onDestoryEx()
            } catch (e: Throwable) {
                df.logException(e)
            }
        }
        Sys.removeAct(this)
        super.onDestroy()
    }

    companion object {
        private const val objectParaKey = "rxaa.df.ActivityEx.hasObjectIntentPara"

        /**
         * Hands func the started activity in onCreate, before onCreateEx (Sys.addIntentPara: the
         * callback stays in memory under a key stored in the intent; a second call chains).
         */
        @JvmStatic
        fun addIntentPara(intent: Intent, func: (act: ActivityEx) -> Unit) {
            Sys.addIntentPara(intent, Func1<ActivityEx> { func(it) })
        }
    }
}
