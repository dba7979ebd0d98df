/*
 * Does nothing with a successful reply. The base class still checks the HTTP code and the ok flag
 * before this empty method is reached.
 */
package com.belnetia.base.http.handler;

import android.content.Context;

import com.belnetia.base.http.Iface.HttpRequestResult;

public class CloudDataHandler extends HttpHandler {

	public CloudDataHandler(Context context) {
		super(context);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result, int what) {
	}

}
