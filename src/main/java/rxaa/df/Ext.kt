/*
 * Extension helpers for views, text fields, animation, calendars, files and JSON. The
 * listener-installing ones wrap the callback so a thrown error goes to df.logException instead of
 * escaping into the framework, and they return their receiver so calls can be chained. The
 * calendar and JSON helpers only forward to Sys and Json.
 */
package rxaa.df

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Calendar

/**
 * Reading this property sets the visibility as a side effect; its Unit value carries nothing, so a
 * bare `view.gone` statement is the call. show and hide below work the same way.
 */
val View.gone: Unit
    get() {
        visibility = View.GONE
    }

val View.show: Unit
    get() {
        visibility = View.VISIBLE
    }

val View.hide: Unit
    get() {
        visibility = View.INVISIBLE
    }

/** Click listener whose errors are logged and shown; returns the view. */
fun <T : View> T.onClick(func: (v: T) -> Unit): T {
    setOnClickListener {
        try {
            // The typed receiver `this` is passed rather than the listener's View argument, so
            // func gets T without a cast.
            func(this)
        } catch (e: Throwable) {
            df.logException(e)
        }
    }
    return this
}

/**
 * Shared by both onTextChange overloads; only afterTextChanged does anything, and the other two
 * callbacks are left empty.
 */
private fun <T : TextView> T.afterTextChanged(func: (s: Editable) -> Unit): T {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            try {
                func(s)
            } catch (e: Throwable) {
                df.logException(e)
            }
        }
    })
    return this
}

fun <T : TextView> T.onTextChange(func: (view: T, s: Editable) -> Unit): T = afterTextChanged { func(this, it) }

fun <T : TextView> T.onTextChange(func: () -> Unit): T = afterTextChanged { func() }

/** Runs func once per IME action (search, done, Enter key down). */
fun <T : TextView> T.onEditor(func: (actionId: Int) -> Unit): T {
    setOnEditorActionListener { _, actionId, event ->
        if (event == null || event.action == KeyEvent.ACTION_DOWN) {
            try {
                func(actionId)
            } catch (e: Throwable) {
                df.logException(e)
            }
        }
        // Every action is reported as handled, including the skipped key-up, so the TextView does
        // no default handling of its own.
        true
    }
    return this
}

class ViewAnimator(val view: View) {
    /** Animates the absolute y to `to` over durationMs, then runs onEnd (replaces a running y animation). */
    fun y(to: Float, durationMs: Long, onEnd: () -> Unit = {}) {
        // animate() returns the view's shared animator, so a new call retargets a running y
        // animation and replaces its listener.
        val anim = view.animate()
        anim.y(to).setDuration(durationMs).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The shared animator would keep this listener and call onEnd again at the end of
                // a later animation on the same view, so it is cleared first.
                anim.setListener(null)
                try {
                    onEnd()
                } catch (e: Throwable) {
                    df.logException(e)
                }
            }
        })
    }
}

fun <T : View> T.animator(block: ViewAnimator.() -> Unit): T {
    ViewAnimator(this).block()
    return this
}

/** 1-based month. */
val Calendar.month: Int
    get() = get(Calendar.MONTH) + 1

/** yyyy-MM-dd HH:mm[:ss] (Sys.calendarToString). */
fun Calendar.getString(dateSep: String = "-", showSecond: Boolean = true): String =
    com.df.global.Sys.calendarToString(this, dateSep, showSecond)

/** Appends child to the path as text: dir + "/name". */
operator fun File.plus(child: String): File = File(this.path + child)

/**
 * Forwards to Json.objToJson; encodeHZ is passed through unchanged.
 */
fun Any.objToJson(encodeHZ: Boolean = false): String = Json.objToJson(this, encodeHZ)

fun <T : Any> JSONObject?.jsonToObj(obj: T): T = Json.jsonToObj(this, obj)

fun <T> JSONArray?.jsonToObj(list: MutableList<T>, clas: Class<*>?): MutableList<T> = Json.jsonToObj(this, list, clas)
