/*
 * Downloads and uploads error logs through two system.public endpoints: down requests a range and
 * saves the raw reply to a file, while upload sends one error message with device details.
 */
package com.belnetia.model;

import android.os.Build;
import android.util.Pair;

import com.df.global.Sys;
import com.belnetia.base.http.HttpConnection;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.teamin.json.bean.ErrOrOkData;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 错误日志上传与下载
*
* */
public class Errlog {
    /**
     * Requests logs between s and e, sent as the decimal strings from and to. On success, the raw
     * result message is written to downlog.txt in Sys.getDataDir(); on failure, onFial receives
     * the result.
     */
    public static void down(long s,long e, final IDataRes<ErrOrOkData> onSucc, final IDataRes<ErrOrOkData> onFial) {
        HttpConnection.getPost(ErrOrOkData.class,"system.public.errlogdown","",
                new Pair[]{Sys.pair("from",""+s),
                Sys.pair("to",""+e)},false,new IDataRes<ErrOrOkData>() {
                    @Override
                    public void run(ErrOrOkData data, HttpRequestResult http) throws Exception {
                        Sys.writeLog(http.getResultMsg(),Sys.getDataDir()+"downlog.txt");
                    }
                },new IDataRes<ErrOrOkData>() {
                    @Override
                    public void run(ErrOrOkData data, HttpRequestResult http) throws Exception {
                        onFial.run(data,http);
                    }
                });
    }
    /**
     * Posts {"log":{errmsg, model, system, app}} with the session id. model joins Build.MODEL and
     * Build.VERSION.RELEASE with a comma, as in "X,Y"; app is a fixed prefix followed by version.
     */
    public static void upload(String errMsg,String version,final IDataRes<ErrOrOkData> onComp) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("errmsg", errMsg);
            jo.put("model", Build.MODEL + "," + Build.VERSION.RELEASE);
            jo.put("system", "android");
            jo.put("app", "teamin" + version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject j = new JSONObject();
            j.put("log", jo);
            HttpConnection.getPost(ErrOrOkData.class, "system.public.errlog",
                    j.toString(),
                    new Pair[]{Sys.pair("sid", Var.getSP().getSessionId())},
                    false, new IDataRes<ErrOrOkData>() {
                        // Success and failure both call onComp, so the caller hears back whichever
                        // way the request ends; onComp must be non-null.
                        @Override
                        public void run(ErrOrOkData data, HttpRequestResult http) throws Exception {
                            onComp.run(data,http);
                        }
                    },new IDataRes<ErrOrOkData>() {
                        @Override
                        public void run(ErrOrOkData data, HttpRequestResult http) throws Exception {
                            onComp.run(data,http);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
