/*
 * Sends operations on one message mid in group zid, authenticated with the user's sid: cancel only
 * forwards the result, while bindtodo also updates the stored message.
 */
package com.belnetia.model;

import android.util.Pair;

import com.df.global.Sys;
import com.belnetia.base.http.HttpConnection;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.teamin.activity.CommunicationActivity;
import com.belnetia.teamin.json.bean.ErrOrOkData;

/*
* 消息操作
*
* */
public class Eamsg {

    /*
    * 取消
    *
    * */
    public static void cancel(String zid,String mid,IDataRes<ErrOrOkData> onSucc, IDataRes<ErrOrOkData> onFial){
        // The request carries zid, mid and sid as pairs and an empty body.
        HttpConnection.getPost(ErrOrOkData.class, "eamsg.msg.cancel","",
                new Pair[]{Sys.pair("zid",zid),
                Sys.pair("mid",mid),
                Sys.pair("sid", Var.getUser().sid)},
                true,onSucc,onFial);
    }
    /*
    * 绑定待办或者取消绑定
    *
    * */
    public static void bindtodo(final String zid, final String mid, int flag, final String taskid, final IDataRes<ErrOrOkData> onSucc, IDataRes<ErrOrOkData> onFial){
        // flag is sent as its decimal string, along with taskid. On success, the stored message's
        // tid is set to taskid, then the row is read back and passed to
        // CommunicationActivity.updateMsg; onSucc may be null.
        HttpConnection.getPost(ErrOrOkData.class, "eamsg.msg.bindtodo", "",
                new Pair[]{Sys.pair("zid", zid),
                Sys.pair("mid", mid),
                Sys.pair("flag", "" + flag),
                Sys.pair("taskid", taskid),
                Sys.pair("sid", Var.getUser().sid)},
                true, new IDataRes<ErrOrOkData>() {
                    @Override
                    public void run(ErrOrOkData data, HttpRequestResult http) throws Exception {
                        // The update comes before the re-read so that updateMsg receives the row
                        // with the new tid.
                        DB.msg().f_msgID().eq(mid).f_tid().set(taskid).update();
                        CommunicationActivity.updateMsg(DB.msg().f_msgID().eq(mid).getFirst());

                        if (onSucc != null) onSucc.run(data, http);
                    }
                }, onFial);

    }

}
