/*
 * Marks a task closed locally once the server accepts the close request. The string form of the
 * request cookie is taken as the task id, and the matching task row's st column is set to 1
 * through an asynchronous update.
 */
package com.belnetia.base.http.handler;

import android.content.ContentValues;
import android.content.Context;

import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;

public class CloseTaskHandler extends HttpHandler {

	public CloseTaskHandler(Context context) {
		super(context);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result, int what) {
		ContentValues cvs = new ContentValues();
		cvs.put("st", 1);

		String sTid = result.getHttpRequest().getCookie().toString();
		AsyncQueryService service = new AsyncQueryService(mContext);
		service.startUpdate(service.getNextToken(), null, AppContentProvider.TASK_URI, cvs, "task_id=?",
				new String[] { sTid }, 0);
	}

}
