/*
 * Logs the body of a successful user-info reply and stores nothing. Failures still go through the
 * base class.
 */
package com.belnetia.base.http.handler;

import android.content.Context;
import android.util.Log;

import com.belnetia.base.http.Iface.HttpRequestResult;

public class UserInfoHandler extends HttpHandler {

	public UserInfoHandler(Context context) {
		super(context);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result, int what) {
		String msg = result.getResultMsg();
		Log.d(TAG, ">>>> " + msg);
	}

}
