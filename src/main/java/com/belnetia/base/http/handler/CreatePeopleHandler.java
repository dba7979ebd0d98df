/*
 * Finishes team creation after the server accepts it. It stores a people row holding the new id
 * from the reply, the name carried as the request cookie, and the current user as owner. It then
 * shows a toast and makes the new team the current user's team, persisting that change.
 */
package com.belnetia.base.http.handler;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.Var;
import com.belnetia.teamin.ForgroundService;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.CreatePeopleResult;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;
import com.belnetia.teamin.utils.AppUtils;

public class CreatePeopleHandler extends HttpHandler {

	public CreatePeopleHandler(Context context) {
		super(context);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result, int what) 
	{
		String msg = result.getResultMsg();
		Log.d(TAG, ">>>>>>> " + msg);
		CreatePeopleResult cpr = JsonHelper.convertToObject(msg, CreatePeopleResult.class);
		ContentValues values = new ContentValues();
		// The cookie's toString() gives the team name, and the same value is reused for the toast
		// and for peopleName.
		values.put("people_name", result.getHttpRequest().getCookie().toString());
		values.put("people_id", cpr.getPeopleId());
		values.put("owner", Var.getUser().uid);
		AsyncQueryService service = new AsyncQueryService(mContext);
		service.startInsert(service.getNextToken(), null, AppContentProvider.PEOPLE_URI, values, 0);
		
		AppUtils.showToast(mContext, "团队创建成功 ："+result.getHttpRequest().getCookie().toString(), true);
		
		
		// 把当前团队转换为新创建的团队
		// 更新 Account 信息
		ForgroundService.handleUserLogin(mContext);
		
		// Changing these in-memory user fields makes the new team current: its id, the current uid
		// as owner, and the cookie's name.
		Var.getUser().peopleId = cpr.getPeopleId();
		Var.getUser().peopleOwer = Var.getUser().uid;
		Var.getUser().peopleName = result.getHttpRequest().getCookie().toString();
		Var.getUser().type = 4;
		Var.saveUser();
	}

}
