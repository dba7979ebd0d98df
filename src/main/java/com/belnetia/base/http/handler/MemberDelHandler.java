/*
 * Once the server confirms removal, deletes the local member row whose uid was carried as the
 * request cookie. The delete runs asynchronously on the member table.
 */
package com.belnetia.base.http.handler;

import android.content.Context;
import android.util.Log;

import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;

public class MemberDelHandler extends HttpHandler {

	public MemberDelHandler(Context context) {
		super(context);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result, int what) {
		Log.d(TAG, "msg >>>> " + result.getResultMsg());
		String sUid = result.getHttpRequest().getCookie().toString();
		AsyncQueryService service = new AsyncQueryService(mContext);
		service.startDelete(service.getNextToken(), null, AppContentProvider.MEMBER_URI, "uid=?", new String[]{sUid}, 0);
	}

}
