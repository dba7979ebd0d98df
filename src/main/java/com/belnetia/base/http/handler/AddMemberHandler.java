/*
 * Turns a successful add-member reply into a local member row. The JSON reply supplies the uid,
 * st, status, type and name fields. The contact name and phone come from the ContactData object
 * that the request carried as its cookie. The row is then inserted asynchronously through
 * AsyncQueryService.
 */
package com.belnetia.base.http.handler;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.teamin.activity.MemberListActivity;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.AddMemberResult;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;
import com.belnetia.teamin.utils.AppUtils;

public class AddMemberHandler extends HttpHandler {

	public AddMemberHandler(Context context) {
		super(context);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result, int what) {
		String msg = result.getResultMsg();
		Log.d(TAG, "msg >>>> " + msg);
		AddMemberResult data = JsonHelper.convertToObject(msg, AddMemberResult.class);
		// The request must have been built with a MemberListActivity.ContactData cookie, because
		// any other cookie type throws ClassCastException here.
		MemberListActivity.ContactData cd = (MemberListActivity.ContactData) result.getHttpRequest().getCookie();
		String sUid = data.getUid();
		String sTel = AppUtils.formateTel(cd.getTel());
		String sName = cd.getName();
		ContentValues values = new ContentValues();
		values.put("contact_name", sName);
		values.put("tel", sTel);
		values.put("uid", sUid);
		values.put("st", data.getSmt());
		values.put("status_desc", data.getStatusDesc());
		values.put("type", data.getType());
		values.put("name", data.getName());

		AsyncQueryService service = new AsyncQueryService(mContext);
		service.startInsert(service.getNextToken(), null, AppContentProvider.MEMBER_URI, values, 0);

	}
}
