package rxaa.df

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.df.global.Sys
import java.io.File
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

    /** Short toast from any thread (Sys.msg); does nothing before init. */
    @JvmStatic
    fun msg(str: String?) = Sys.msg(str)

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

    /** Appends a dated entry to the app's log (Sys.writeLog). */
    @JvmStatic
    @JvmOverloads
    fun writeLog(content: String, file: File = File(Sys.getLogMenu())): Boolean = Sys.writeLog(content, file.path)

    /** Logcat and the log file, and the message as a toast when showMsg (Sys.logErr). */
    @JvmStatic
    @JvmOverloads
    fun logException(e: Throwable, showMsg: Boolean = true) =
        if (showMsg) Sys.logErr(e) else Sys.logErrNoMsg(e)

    @JvmStatic
    fun calendar(timeMs: Long): Calendar = Calendar.getInstance().apply { timeInMillis = timeMs }

    @JvmStatic
    fun px2dp(px: Int): Float = px / density
}
