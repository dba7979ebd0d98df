/*
 * Builds one HTTP request on a connection opened in the constructor. The setters add headers or
 * TLS settings and return the same object for chaining. post() or get() then sends it, and
 * respCode() and respContent() read the reply from that same connection. Headers and SSL settings
 * must be applied before sending, because a connected HttpURLConnection refuses further changes.
 * The companion adds parameter URL-encoding and a TLS context built from a certificate asset.
 */
package rxaa.df

import android.content.Context
import com.df.global.Http
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.zip.GZIPInputStream
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

/** One HTTP request over HttpURLConnection: set headers, then get() or post(), then read the reply. */
class HttpEx(url: String) {
    /**
     * openConnection only creates the connection object; nothing goes over the network until
     * connect, the output stream or the response is first used.
     */
    val conn = URL(url).openConnection() as HttpURLConnection

    init {
        // Both timeouts are in milliseconds: 15 s to connect and 30 s between reads.
        conn.connectTimeout = 15000
        conn.readTimeout = 30000
    }

    fun setAcceptGZIP(): HttpEx {
        conn.setRequestProperty("Accept-Encoding", "gzip")
        return this
    }

    fun setKeepAlive(): HttpEx {
        conn.setRequestProperty("Connection", "Keep-Alive")
        return this
    }

    /** Applies to https URLs only. */
    fun setSSL(factory: SSLSocketFactory?, verifier: HostnameVerifier?): HttpEx {
        // For a plain http URL both arguments are ignored, and a null argument keeps the
        // connection's default.
        if (conn is HttpsURLConnection) {
            if (factory != null) conn.sslSocketFactory = factory
            if (verifier != null) conn.hostnameVerifier = verifier
        }
        return this
    }

    fun setContentTypeJSON(): HttpEx {
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        return this
    }

    fun post(content: String) {
        conn.requestMethod = "POST"
        conn.doOutput = true
        // Opening the output stream sends the headers. The UTF-8 body is written and the stream
        // closed, and the reply is only read later by respCode or respContent.
        conn.outputStream.use { it.write(content.toByteArray(Charsets.UTF_8)) }
    }

    fun get() {
        conn.requestMethod = "GET"
        conn.connect()
    }

    fun respCode(): Int = conn.responseCode

    /** The body as UTF-8, unzipped when the server sent it gzip-encoded. */
    fun respContent(): String {
        var input = conn.inputStream
        // A null or other Content-Encoding compares unequal, so the raw stream is read as it is.
        if ("gzip".equals(conn.contentEncoding, ignoreCase = true)) input = GZIPInputStream(input)
        return input.use { Http.inputStream2String(it) }
    }

    companion object {
        val hostnameVerifierDisable = HostnameVerifier { _, _ -> true }

        /** k=v&... with URL-encoded values. */
        fun urlEncode(paras: Map<String, Any?>, charset: String): String =
            paras.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value.toString(), charset) }

        /** An SSL context trusting the X.509 certificate in the asset; null (logged) on failure. */
        fun loadX509(cont: Context, assetName: String): SSLContext? {
            return try {
                val cert = cont.assets.open(assetName).use { CertificateFactory.getInstance("X.509").generateCertificate(it) }
                val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
                // Loading with null input creates an empty store. The store then holds only this
                // certificate, under the alias ca, so the trust managers accept only chains ending
                // at it.
                keyStore.load(null, null)
                keyStore.setCertificateEntry("ca", cert)
                val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                tmf.init(keyStore)
                SSLContext.getInstance("TLS").apply { init(null, tmf.trustManagers, null) }
            } catch (e: Throwable) {
                // false keeps the failure out of a toast; the caller sees only the null result.
                df.logException(e, false)
                null
            }
        }
    }
}
