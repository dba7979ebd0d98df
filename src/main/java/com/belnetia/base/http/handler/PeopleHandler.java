/*
 * Sets up the team the server reports for the user. An empty or missing qid ends with a toast and
 * no change. Otherwise the provider switches to that team's database and a people row is inserted.
 * The user's team fields are then updated and saved, login handling is rerun, and the Intent
 * carried as the request cookie is broadcast.
 */
package com.belnetia.base.http.handler;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.Var;
import com.belnetia.teamin.ForgroundService;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.PeopleResult;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;
import com.belnetia.teamin.utils.AppUtils;

public class PeopleHandler extends HttpHandler {

	public PeopleHandler(Context context) {
		super(context);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result, int what) {
		String msg = result.getResultMsg();
		Log.d(TAG, ">>>>> " + msg);
		PeopleResult pr = JsonHelper.convertToObject(msg, PeopleResult.class);
		if (pr.getQid() == null || pr.getQid().length() == 0) {
			AppUtils.showToast(mContext, "没有发现您的团队！", false);
			return;
		}
		// 切换到该团队的数据库
		AppContentProvider.switchDatabase(mContext, pr.getQid());

		ContentValues values = new ContentValues();
		values.put("people_id", pr.getQid());
		values.put("people_name", pr.getName());
		values.put("owner", pr.getOwnerId());
		AsyncQueryService service = new AsyncQueryService(mContext);
		service.startInsert(service.getNextToken(), null, AppContentProvider.PEOPLE_URI, values, 0);
		
		// 更新 Account 信息
		Var.getUser().peopleId = pr.getQid();
		Var.getUser().peopleName = pr.getName();
		Var.getUser().peopleOwer = pr.getOwnerId();
		Var.getUser().type = pr.getType();
		Var.getUser().peopleId = pr.getQid();
		Var.saveUser();
		ForgroundService.handleUserLogin(mContext);
		
		// The cookie must be an Intent. It is broadcast only on this path, so receivers hear
		// nothing when no team is found.
		Intent broadcast = (Intent) result.getHttpRequest().getCookie();
		mContext.sendBroadcast(broadcast);
		return;
	}

}
