/*
 * Dispatches Pomelo push messages to handlers chosen by their numeric type. init waits until a
 * user is logged in, then registers a callback with Pomelo for that uid. The callback drops
 * invalid or unknown types after logging them, runs the matching handler, and then shows a
 * notification for the message text unless not_noti is 1. reInit disconnects and runs init again,
 * and both are synchronized on this object.
 */
package com.df.pomelo

import com.df.apis.ActivityRefresh
import com.df.apis.ApiHttp
import com.df.apis.ParseMsg
import com.df.apis.ti_approve_flow_view
import com.alvevex.pomelopush.OnPomeloMsg
import com.alvevex.pomelopush.Pomelo
import com.belnetia.model.Var
import com.belnetia.teamin.notification.NotificationHelper
import org.json.JSONObject
import rxaa.df.Json
import rxaa.df.MsgException
import rxaa.df.df

object PomeloMsg {

  /**
   * Keys are PushMsgType ordinals, so a body with type 2 selects the newApprove handler directly.
   */
  val typeFunc = HashMap<Int, (JSONObject) -> Unit>()

  init {
    typeFunc[PushMsgType.popMsg.ordinal] = { msg: JSONObject ->
      df.msg(msg.optString("msg"))
    }

    typeFunc[PushMsgType.newApprove.ordinal] = { msg: JSONObject ->

      val not_noti = msg.optInt("not_noti")

      //审批流程
      val ti = ti_approve_flow_view()

      Json.jsonToObj(msg.optJSONObject("dat"), ti)

      ti.parseMsg(msg.optString("msg") ?: "")

      //not_noti 为 1 时标记为已读
      if (not_noti == 1) {
        ti.content = "read"
      }

      //通知界面刷新
      ActivityRefresh.refreshApprove(ti)

    }
  }


  @Synchronized
  @JvmStatic
  fun reInit() {
    // Drops the existing connection so the following init registers with the current user's uid.
    Pomelo.disconnect()
    init()
  }

  @Synchronized
  @JvmStatic
  fun init() {

    // Without a uid, init reschedules itself on the UI thread after Pomelo.reConnectTime and keeps
    // polling until one appears.
    if (Var.getUser().uid == "") {
      //没有登录，稍后重试。
      df.runOnUi(Pomelo.reConnectTime) {
        init()
      }
    } else {

      val uid = Var.getUser().uid

      Pomelo.init("YOUR_APP_ID", "YOUR_APP_SECRET", uid, object : OnPomeloMsg {

        override fun run(body: JSONObject) {

          val type = body.optInt("type")
          val msgPop = body.optString("msg")
          val sound = body.optString("sound")
          val not_noti = body.optInt("not_noti")

          // A missing type becomes 0 through optInt, so it is logged and dropped here like
          // invalid.
          if (type <= PushMsgType.invalid.ordinal) {
            df.writeLog("push_msg 无效 msg :\r\n${body.toString()}", ApiHttp.httpLogFile)
            return
          }

          // A type with no registered handler, such as 3, is only logged.
          val func = typeFunc[type]
          if (func == null) {
            df.writeLog("push_msg 未处理:\r\n${body.toString()}", ApiHttp.httpLogFile)
            return
          }

          df.writeLog("push_msg :\r\n${body.toString()}", ApiHttp.httpLogFile)

          try {
            func(body)
            // A MsgException thrown by the handler or by parsing is swallowed, so no notification
            // is shown.
            if (msgPop != null && msgPop.length > 0 && not_noti != 1) {
              ParseMsg.parseMsg(msgPop) { resMsg: String ->
                NotificationHelper.showNotification(df.appContext, resMsg, "", sound)
              }
            }
          } catch (e: MsgException) {
          }


        }

      })

    }


  }

}
