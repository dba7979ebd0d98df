/*
 * Sends a new message to a group: the message data is wrapped in MsgDataFile and serialized to a
 * JSON body, then posted to "eamsg.msg.send" with the session id and group id as parameters. The
 * response is delivered to the success or failure callback.
 */
package com.belnetia.model;

import android.util.Pair;

import com.df.global.Sys;
import com.belnetia.base.http.HttpConnection;
import com.belnetia.base.http.IDataRes;
import com.belnetia.teamin.json.bean.MsgDataFile;
import com.belnetia.teamin.json.bean.SendMsgResult;
import com.belnetia.teamin.utils.SPUtility;

/**
 * 发送消息类，封装发送消息功能接口
 */
public class SendMsg {
    /**
     * 发送新消息
     * 
     * @param zid
     *            群ID
     * @param data
     *            消息数据
     * @param onSuccess
     *            成功回调
     * @param onFail
     *            失败回调
     */
    public static void sendNew(String zid, MsgDataFile.MsgData data, IDataRes<SendMsgResult> onSuccess, IDataRes<SendMsgResult> onFail) {
        String s = Sys.convertToJSON(new MsgDataFile(data));
        Var.getSP();
        Pair[] pairs = new Pair[] { Sys.pair("sid", SPUtility.getSessionId()), Sys.pair("zid", zid) };
        HttpConnection.getPost(SendMsgResult.class, "eamsg.msg.send", s, pairs, true, onSuccess, onFail);
    }

}
