/*
 * Parses a single member's info reply and saves it under the key carried as the request cookie. It
 * also logs that key together with the parsed name at error level.
 */
package com.belnetia.base.http.handler;

import android.content.Context;
import android.util.Log;

import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.MemberInfoResult;

public class MemberSingleHandler extends HttpHandler {

	public MemberSingleHandler(Context context) {
		super(context);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result, int what) {
		String json = result.getResultMsg();
		MemberInfoResult m = (MemberInfoResult) JsonHelper.convertToObject(json, MemberInfoResult.class);
		Log.e("MemberSingleHandler", result.getHttpRequest().getCookie().toString() + " : " + m.getName());
		
		m.save(mContext, result.getHttpRequest().getCookie().toString());
	}

}
