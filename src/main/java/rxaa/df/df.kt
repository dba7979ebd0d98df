package rxaa.df

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import java.io.File
import java.io.FileWriter
import java.util.Calendar
import java.util.concurrent.Executor

/**
 * Global helpers of the rxaa framework (the Kotlin successor of com.df.global.Sys).
 */
object df {
    private var context: Context? = null
    private var density = 1f
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /** Stores the application context and the display density; called from Application.onCreate. */
    @JvmStatic
    fun init(cont: Context) {
        context = cont.applicationContext ?: cont
        density = cont.resources.displayMetrics.density
    }

    @JvmStatic
    val appContext: Context
        get() = context ?: throw IllegalStateException("df.init not called")

    /** App-private files dir. */
    @JvmStatic
    fun getFileDir(): File = appContext.filesDir

    val fileDir: File
        @JvmName("fileDir") get() = getFileDir()

    @JvmStatic
    fun getCacheDir(): File = appContext.cacheDir

    /** Short toast from any thread; does nothing before init. */
    @JvmStatic
    fun msg(str: String?) {
        val cont = context ?: return
        if (Looper.myLooper() == Looper.getMainLooper())
            Toast.makeText(cont, str, Toast.LENGTH_SHORT).show()
        else
            handler.post { Toast.makeText(cont, str, Toast.LENGTH_SHORT).show() }
    }

    /** Posts func to the main looper (after delayMs) and returns the posted Runnable for removeOnUi. */
    @JvmStatic
    @JvmOverloads
    fun runOnUi(delayMs: Long = 0, func: () -> Unit): Runnable {
        val run = Runnable {
            try {
                func()
            } catch (e: Throwable) {
                logException(e)
            }
        }
        if (delayMs > 0) handler.postDelayed(run, delayMs) else handler.post(run)
        return run
    }

    @JvmStatic
    fun removeOnUi(run: Runnable?) {
        if (run != null) handler.removeCallbacks(run)
    }

    @JvmStatic
    fun runOnPool(pool: Executor, func: () -> Unit) {
        pool.execute {
            try {
                func()
            } catch (e: Throwable) {
                logException(e)
            }
        }
    }

    /** Appends a dated entry; a log over 1 MiB is started again. False on an I/O error. */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun writeLog(content: String, file: File = File(getFileDir(), "errlog.txt")): Boolean {
        try {
            if (file.length() > 1048576) file.delete()
            FileWriter(file, true).use {
                it.write("------" + Calendar.getInstance().getString() + "------\r\n" + content + "\r\n\r\n")
            }
        } catch (e: Exception) {
            return false
        }
        return true
    }

    /** Stack frames of the app's classes, then the cause chain (format of Sys.getErrorInfo). */
    private fun errorInfo(e: Throwable?): String {
        if (e == null) return ""
        var res = "\r\n#####$e#####:"
        for (ele in e.stackTrace)
            if (ele.className.contains("com.") || ele.className.startsWith("rxaa."))
                res += "\r\n" + ele
        val sub = e.cause
        if (sub != null && sub != e) res += errorInfo(sub)
        return res
    }

    /** Logcat, log file, and the message as a toast when showMsg. */
    @JvmStatic
    @JvmOverloads
    fun logException(e: Throwable, showMsg: Boolean = true) {
        Log.e("rxaa", "error", e)
        if (context != null) writeLog(errorInfo(e))
        if (showMsg) msg(e.message)
    }

    @JvmStatic
    fun calendar(timeMs: Long): Calendar = Calendar.getInstance().apply { timeInMillis = timeMs }

    @JvmStatic
    fun px2dp(px: Int): Float = px / density
}
