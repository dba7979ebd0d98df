/*
 * Sends requests to the API host and turns JSON replies of the form status, msg, dat into RespMsg
 * objects. Callers go through sendJson or the reified helpers send and sendArray. sendJson either
 * runs the request on the calling thread or queues it on a single-thread pool and delivers the
 * result to the UI thread. Connection, HTTP and parse failures all come back as a RespMsg with
 * status 0 rather than as exceptions.
 */
package com.df.apis

import java.io.File
import java.util.concurrent.Executors

import org.json.JSONObject

import rxaa.df.plus
import rxaa.df.HttpEx
import rxaa.df.objToJson
import rxaa.df.jsonToObj
import rxaa.df.df

object ApiHttp {

    val host = "https://api.example:3001"

    val URL = "http://app.example/htdocs/app4/htdocs/api.xt"
    val PERMIT_URL = "http://auth.example/api.xt"

    val Charset = "UTF-8"
    /**
     * One thread, so queued requests and run() jobs execute one at a time in submission order.
     */
    val getPool = Executors.newFixedThreadPool(1)


    /**
     * Loaded on first use. If loadX509 returns null, the !! throws inside request() and is
     * reported as a connection failure.
     */
    val ssl by lazy {
        HttpEx.loadX509(df.appContext, "server.crt")!!.socketFactory
    }

    val httpLogFile: File get() = df.fileDir + "/http.txt"

    /**
     * The reified T supplies the class that sendJson uses to decode "dat".
     */
    private inline fun <reified T : Any> send(
        paras: Map<String, Any>, url: String, noinline res: ((RespMsg<T>) -> Unit)?,
        isPost: Boolean = true,
        faildMsg: Boolean = true
    ) =
        sendJson(T::class.java, paras, url, res, isPost, faildMsg)

    /**
     * Passes ArrayList as the response class and T as arrayType, so "dat" is decoded as a list of
     * T.
     */
    private inline fun <reified T : Any> sendArray(
        paras: Map<String, Any>,
        url: String,
        noinline res: ((RespMsg<ArrayList<T>>) -> Unit)?,
        isPost: Boolean = true,
        faildMsg: Boolean = true
    ) =
        sendJson(ArrayList::class.java as Class<ArrayList<T>>,
            paras, url, res, isPost, faildMsg, T::class.java)

    /**
     * Shares getPool with queued requests, so func runs in order with them.
     */
    fun run(func: () -> Unit) {
        df.runOnPool(getPool, func)
    }

    fun <Resp : Any> sendJson(
        respClass: Class<in Resp>, paras: Map<String, Any>, url: String,
        res: ((RespMsg<Resp>) -> Unit)?, isPost: Boolean = true,
        faildMsg: Boolean = true,
        arrayType: Class<*>? = null
    ): RespMsg<Resp> {

        // Performs the whole exchange and returns a RespMsg. It never throws, because every
        // failure becomes status 0.
        fun request(): RespMsg<Resp> {
            var url = url


            var respCont: String
            try {
                url = host + url

                // A GET with parameters gets an encoded query string. An empty map adds no "?",
                // and a POST sends the map as a JSON body instead.
                if (!isPost && paras.size > 0) {
                    url += "?" + HttpEx.urlEncode(paras, Charset)
                }

                val http = HttpEx(url).setAcceptGZIP().setKeepAlive().setSSL(ssl, HttpEx.hostnameVerifierDisable)
                if (isPost) {
                    val content = paras.objToJson(false)
                    df.writeLog("post:\r\n" + url + "\r\n" + content, httpLogFile)
                    http.setContentTypeJSON()
                    http.post(content)
                } else {
                    df.writeLog("get:\r\n" + url, httpLogFile)
                    http.get()
                }

                val code = http.respCode()

                // Any code other than 200 returns status 0 with the code in the message, and the
                // body is not read.
                if (code != 200) {
                    df.writeLog("resp code: " + code, httpLogFile)
                    return RespMsg<Resp>(0, "网络异常," + code)
                }
                respCont = http.respContent()

                df.writeLog("resp code: " + code + "\r\n" + respCont, httpLogFile)
            } catch (e: Throwable) {

                df.logException(e, false)
                return RespMsg<Resp>(0, "链接失败,请检查网络!")
            }

            try {
                val msg = JSONObject(respCont)
                // The response class picks how "dat" is read: string, primitive long, list of
                // arrayType, or otherwise a JSON object filled into a new instance, which needs a
                // no-argument constructor.
                when (respClass) {
                    String::class.java -> {
                        return RespMsg(msg.optInt("status"), msg.optString("msg"), msg.optString("dat")) as RespMsg<Resp>
                    }
                    java.lang.Long.TYPE -> {
                        return RespMsg(msg.optInt("status"), msg.optString("msg"), msg.optLong("dat")) as RespMsg<Resp>
                    }
                    ArrayList::class.java -> {
                        return RespMsg(msg.optInt("status"), msg.optString("msg"),
                            msg.optJSONArray("dat").jsonToObj(ArrayList<Object>(), arrayType)) as RespMsg<Resp>
                    }
                    else -> {
                        return RespMsg<Resp>(
                            msg.optInt("status"), msg.optString("msg"),
                            msg.optJSONObject("dat").jsonToObj(respClass.newInstance() as Resp)
                        )
                    }
                }
            } catch (e: Throwable) {
                df.logException(e, false)
                return RespMsg<Resp>(0, "网络异常:" + e.message)
            }

        }
        // With no callback, the request blocks the caller and its real result is returned.
        if (res == null) {


            return request()
        }
        df.runOnPool(getPool) {


            val resp = request()
            // When faildMsg is set, a failed response only shows a message, empty text falling
            // back to "网络异常", and res is never called. With faildMsg false, res also receives
            // failures.
            if (faildMsg && resp.failed()) {
                if (resp.msg.isEmpty())
                    resp.msg = "网络异常"
                df.msg(resp.msg)
            } else {
                df.runOnUi {
                    res(resp)
                }

            }
        }
        // In callback mode the caller gets an empty RespMsg at once, and the real result arrives
        // only through res.
        return RespMsg<Resp>()
    }

}
