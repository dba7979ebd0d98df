package rxaa.df

import android.content.Context
import android.net.ConnectivityManager

object Net {
    /** True when the active network is connected; false on any error. */
    @JvmStatic
    fun isConnected(): Boolean {
        return try {
            val cm = df.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.activeNetworkInfo?.isConnected == true
        } catch (e: Throwable) {
            false
        }
    }
}
