/*
 * Stores a conclusion once the server returns its id. The caller's ContentValues row travels as
 * the request cookie, receives cls_id from the reply and is inserted. Then the message named by
 * its msg_id is updated with conclusion set to 1.
 */
package com.belnetia.base.http.handler;

import android.content.ContentValues;
import android.content.Context;

import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.ConclusionResultData;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;

public class ReminderHandler extends HttpHandler {

	public ReminderHandler(Context context) {
		super(context);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result, int what) {
		ConclusionResultData crd = JsonHelper.convertToObject(result.getResultMsg(), ConclusionResultData.class);
		String sCid = crd.getCid();
		ContentValues cvs = (ContentValues) result.getHttpRequest().getCookie();

		cvs.put("cls_id", sCid);
		AsyncQueryService service = new AsyncQueryService(mContext);
		service.startInsert(service.getNextToken(), null, AppContentProvider.CONCLUSION_URI, cvs, 0);

		ContentValues cvsMsg = new ContentValues();
		cvsMsg.put("conclusion", 1);

		// The cookie values must contain msg_id. If they do not, ContentValues.get returns null
		// and toString throws NullPointerException.
		service.startUpdate(service.getNextToken(), null, AppContentProvider.MSG_URI, cvsMsg, "msg_id=?",
				new String[] { cvs.get("msg_id").toString() }, 0);
	}

}
