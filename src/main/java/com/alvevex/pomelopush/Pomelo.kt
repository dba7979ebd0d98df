/*
 * Keeps one push connection to a Pomelo server for a given uid and hands each pushed message body
 * to the caller's OnPomeloMsg on the UI thread. init finds the server through a gateway request
 * when host is empty. It then runs pomeConnect on a single-thread executor, which creates the
 * client, sends a handshake with the app credentials and device id, and subscribes to "push_msg".
 * The shared state is host, port, pome and the isConnecting counter, which lets repeated init
 * calls be dropped while an attempt is pending. Losing the link retries after 5 seconds, and
 * having no network or no gateway retries after 60 seconds.
 */
package com.alvevex.pomelopush

import android.util.Log

import com.df.Pack
import com.df.apis.ApiHttp
import com.df.apis.RespHost
import com.df.apis.RespMsg
import com.df.apis.api

import io.socket.DataCallBack
import io.socket.DataEvent
import io.socket.DataListener
import io.socket.PomeloClient
import io.socket.SocketIOException

import java.util.concurrent.Executors

import org.json.JSONObject

import rxaa.df.Func1
import rxaa.df.Net
import rxaa.df.df

object Pomelo {
    val connentRoute = "connector2.entry.connect" //pomelo服务端的收消息路由

    /**
     * An empty host makes init ask the gateway first; once set, later init calls reuse host and
     * port.
     */
    var host = "" // pomelo服务端ip
    var port = 0 //pomelo服务端端口

    /**
     * Having a single thread means pomeConnect calls run one at a time, in order.
     */
    val threadPool = Executors.newSingleThreadExecutor()
    var pome: PomeloClient? = null

    /**
     * Counts init calls while an attempt is pending: values 1 to 9 make init return early. For
     * example, after the first attempt starts, nine more calls raise it to 10, and the eleventh
     * call goes ahead. It is reset to 0 by disconnect, by any handshake response, and by a
     * disconnect or error.
     */
    @Volatile
    private var isConnecting = 0

    /**
     * Delay in milliseconds (60 s) before retrying when there is no network or the gateway fails.
     */
    val reConnectTime = 60000L

    var succCount = 0

    @JvmStatic
    @Synchronized
    fun isConnected(): Boolean {
        return pome != null && pome!!.isConnected
    }

    @JvmStatic
    @Synchronized
    fun disconnect() {
        // Clearing the counter and pome lets the next init start a fresh attempt.
        isConnecting = 0
        pome?.disconnectNotCallBack()
        pome = null
    }

    @JvmStatic
    @Synchronized
    fun reInit(app_id: String, app_key: String , uid: String, onMsg: OnPomeloMsg) {
        // Disconnecting first makes init take the pome == null path instead of returning early for
        // an existing client.
        disconnect()
        init(app_id,app_key,uid, onMsg)
    }
     /**
      * 调用此方法前，需要将host和port赋值，否则将重新请求服务器
      */
    @JvmStatic
    @Synchronized
    fun init(app_id: String, app_key: String, uid: String, onMsg: OnPomeloMsg) {
        // An empty uid connects nothing and schedules no retry.
        if(uid == ""){
            return
        }
        if (pome == null) {
            if (!Net.isConnected()) //无网络
            {
                df.runOnUi(reConnectTime) {
                    init(app_id,app_key,uid, onMsg)
                }
                return
            }
            if (isConnecting > 0 && isConnecting < 10)//正在请求网关
            {
                isConnecting++
                return
            }
            isConnecting++

            if (host == "") {
                api.gateGet2 { res: RespMsg<RespHost> ->
                    if (res.failed() || res.dat == null)//网关请求失败或网关关闭,稍后重连
                    {
                        // This resets the counter so the retry scheduled below is not dropped.
                        disconnect()
                        df.runOnUi(reConnectTime) { init(app_id, app_key, uid, onMsg) }
                        return@gateGet2
                    }
                    host = res.dat!!.host
                    port = res.dat!!.port.toInt()
                    df.runOnPool(threadPool)
                    {
                        pomeConnect(app_id, app_key,uid, host, port, onMsg)
                    }

                }
            } else {
                df.runOnPool(threadPool)
                {
                    pomeConnect(app_id,app_key,uid, host, port, onMsg)
                }
            }

            // isConnecting stays above 0 until the handshake answers or the link fails.
            return
        }
        if (isConnecting > 0 && isConnecting < 10)//正在连接
        {
            isConnecting++
            return
        }
        // The client exists but its link is down: drop it and reconnect at once if the network is
        // up, otherwise after 60 seconds.
        if (!pome!!.isConnected) {
            disconnect()
            if (Net.isConnected()) {
                init(app_id,app_key,uid, onMsg)
                return
            }
            df.runOnUi(reConnectTime) { init(app_id,app_key,uid, onMsg) }

            return
        }

        df.writeLog("pomel已链接", ApiHttp.httpLogFile)
    }

    /**
     * Installs the new client as pome under the class lock and closes any older one. It sets every
     * callback before pome.init() starts the connection.
     */
    private fun pomeConnect(app_id: String, app_key: String,  uid: String, host: String, port: Int, onMsg: OnPomeloMsg) {

        val pome = PomeloClient(host, port)
        synchronized(Pomelo::class.java) {
            val old = this.pome
            if (old != null && old !== pome) {
                old.disconnectNotCallBack()
            }
            this.pome = pome
        }
        // After closing this client and clearing the counter, init runs 5 s later. It then sees
        // pome not connected, disconnects and starts over through the gateway or the cached host.
        pome.onDisConnect = Runnable {
            try {
                pome.disconnectNotCallBack()
                isConnecting = 0
                df.runOnUi(5000) { init(app_id,app_key,uid, onMsg) }
            } catch (e: Throwable) {
                df.logException(e)
            }
        }
        pome.onError = Func1<SocketIOException> { err ->
            try {
                pome.disconnectNotCallBack()
                isConnecting = 0
                df.runOnUi(5000) { init(app_id,app_key,uid, onMsg) }
            } catch (e: Throwable) {
                df.logException(e)
            }
        }

        pome.onConnect = Runnable {
            try {
                // pomelo握手协议
                val conMsg = JSONObject()
                conMsg.put("app_key", app_key)
                conMsg.put("app_id", app_id)
                conMsg.put("uid", uid)
                conMsg.put("did", Pack.getDeviceID())
                conMsg.put("os", 1)
                pome.request(connentRoute, conMsg, object : DataCallBack {
                    override fun responseData(res: JSONObject?) {//握手协议收到响应
                        // Any answer, good or bad, ends the pending state.
                        isConnecting = 0
                        if (res == null) {
                            // A null answer closes the client, and this callback schedules no
                            // retry itself.
                            pome.disconnectNotCallBack()
                            return
                        }
                        val status = res.optInt("status")
                        // optInt returns 0 when "status" is missing, so a missing status is also
                        // treated as a rejection.
                        if (status == 0) {
                            df.writeLog(connentRoute + " failed:\r\n" + res.toString())
                            df.msg(res.optString("msg"))
                            pome.disconnectNotCallBack()
                            return
                        }
                        // succCount counts successful handshakes since the process started and is
                        // only logged.
                        succCount++
                        Log.e("wwwwwwwwwwwwwwwwwwww","链接成功$succCount")
                        df.writeLog(connentRoute + " uid:" + uid + "\r\n" + res.toString(), ApiHttp.httpLogFile)
                    }
                })
                //  -------------------订阅pomelo的push_msg消息（推送消息路由回调）-----------------------------------------------------
                pome.on("push_msg", object : DataListener {
                    override fun receiveData(dat: DataEvent?) {
                        try {
                            if (dat == null) {
                                df.writeLog("push_msg recv null")
                                return
                            }
                            val mesg = dat.message
                            if (mesg == null) {
                                df.writeLog("push_msg recv msg null")
                                return
                            }
                            val body = mesg.optJSONObject("body")
                            if (body == null) {
                                df.writeLog("push_msg body null")
                                return
                            }
                            // Messages without an event, a message or a "body" object are logged
                            // and dropped; only the body reaches onMsg.
                            df.runOnUi { onMsg.run(body) }
                        } catch (e: Throwable) {
                            df.logException(e)
                        }
                    }
                })

            } catch (e: Throwable) {
                df.logException(e)
            }
        }
        pome.init()
    }
}
