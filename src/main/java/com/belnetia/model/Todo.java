package com.belnetia.model;

import android.util.Pair;

import com.df.global.Sys;
import com.belnetia.base.http.HttpConnection;
import com.belnetia.base.http.IDataRes;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.utils.SPUtility;

/**
 * 任务操作
 */
public class Todo {
    public static void closeTask(String zid, String tid, IDataRes<ErrOrOkData> onSuccess, IDataRes<ErrOrOkData> onFail) {
        Var.getSP();
        // The session id is read at call time, so each request carries the current stored session.
        Pair[] pairs = new Pair[] {
          Sys.pair("sid", SPUtility.getSessionId()),
          Sys.pair("tid", tid),
          Sys.pair("zid", "" + zid) };
        HttpConnection.getPost(ErrOrOkData.class, "team.todo.finish", "",
          pairs,
          true, onSuccess,
          onFail);
    }
}
