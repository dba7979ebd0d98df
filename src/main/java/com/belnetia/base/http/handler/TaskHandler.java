/*
 * Logs each successful task reply. The listener supplied at construction gets the success, fail
 * and request-fail callbacks from the base class.
 */
package com.belnetia.base.http.handler;

import android.content.Context;
import android.util.Log;

import com.belnetia.base.http.Iface.HttpRequestResult;

/**
 * 任务处理
 * 
 * @func 此类目前只用来跟踪输出结果
 *
 */
public class TaskHandler extends HttpHandler {

	public TaskHandler(Context context, onHttpSuccessListener listener) {
		super(context);
		setListener(listener);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result, int what) {
		String msg = result.getResultMsg();
		Log.d(TAG, "msg >>> " + msg);

	}

}
