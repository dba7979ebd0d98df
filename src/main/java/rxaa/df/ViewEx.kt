package rxaa.df

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlin.properties.ReadOnlyProperty

/** A view model around one root view, with `by bind {}` views; can show itself as a dialog. */
open class ViewEx(val context: Context) {
    private val binder = Binder()
    private var root: View? = null
    private var dialog: Dialog? = null

    val view: View
        get() = root ?: throw IllegalStateException("setContentView not called")

    fun setContentView(v: View) {
        root = v
    }

    fun setContentView(layoutId: Int) {
        root = LayoutInflater.from(context).inflate(layoutId, null)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> find(id: Int): T = view.findViewById<T>(id) as T

    fun <T> bind(init: () -> T): ReadOnlyProperty<Any?, T> = binder.bind(init)
    fun <T : View> bind(id: Int): ReadOnlyProperty<Any?, T> = binder.bind { find<T>(id) }
    fun <T> render(v: T, block: T.() -> Unit): T = binder.render(v, block)
    fun <T : View> T.render(block: T.() -> Unit): T = binder.render(this, block)
    fun renderAll() = binder.renderAll()

    val show: Unit
        get() = view.show
    val hide: Unit
        get() = view.hide
    val gone: Unit
        get() = view.gone

    /** Keeps this view model in the root view's tag (list rows) and returns the view. */
    fun setViewToTag(): View {
        view.tag = this
        return view
    }

    /** Shows the root view in a dialog of the default style; onClose runs when it is dismissed. */
    fun showAsDialog(onClose: (() -> Unit)? = null): Dialog {
        (view.parent as? ViewGroup)?.removeView(view)
        val dlg = Dialog(context, defaultDialogStyle)
        dlg.setContentView(view)
        dlg.setOnDismissListener {
            dialog = null
            try {
                onClose?.invoke()
            } catch (e: Throwable) {
                df.logException(e)
            }
        }
        dialog = dlg
        dlg.show()
        return dlg
    }

    fun closeDialog() {
        dialog?.dismiss()
    }

    companion object {
        private var defaultDialogStyle = 0

        @JvmStatic
        fun setDefaultDialogStyle(style: Int) {
            defaultDialogStyle = style
        }
    }
}
