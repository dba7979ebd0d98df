/*
 * Stores the member list from a successful reply. The JSON body is captured in a final local, then
 * parsed and saved inside a RunEx handed to Var.runGet, so the work runs where runGet executes it
 * instead of inline here.
 */
package com.belnetia.base.http.handler;

import android.content.Context;
import android.util.Log;

import com.df.global.RunEx;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.MemberListResult;
import com.belnetia.model.Var;
import com.belnetia.teamin.json.JsonHelper;

public class MemberListHandler extends HttpHandler {

	public MemberListHandler(Context context) {
		super(context);
	}

	@Override
	public void onHttpSuccess(final HttpRequestResult result, int what) {
		final String msg = result.getResultMsg();
		Log.d(TAG, "msg >>> " + msg);
		Var.runGet(new RunEx() {
			@Override
			public void runProc() throws Exception {
				MemberListResult data = (MemberListResult) JsonHelper
						.convertToObject(msg, MemberListResult.class);
				data.save(mContext);
			}
		});
	}

}
