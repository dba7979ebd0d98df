/*
 * Records a newly created chat group locally. The zid comes from the server reply, while name,
 * who, type and local time come from the GroupData cookie sent with the request. The current
 * user's team id and uid fill gid and own.
 */
package com.belnetia.base.http.handler;

import android.content.Context;
import android.util.Log;

import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.ChatGroup;
import com.belnetia.model.DB;
import com.belnetia.model.Var;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.CreateGroupResult;
import com.belnetia.teamin.json.bean.GroupData;

public class GroupHandler extends HttpHandler {

	public GroupHandler(Context context) {
		super(context);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result, int what) {
		Log.d(TAG, ">>>>>>> " + result.getResultMsg());
		CreateGroupResult ctr = JsonHelper.convertToObject(result.getResultMsg(), CreateGroupResult.class);
		GroupData cookie = (GroupData) result.getHttpRequest().getCookie();
		ChatGroup cg = new ChatGroup();
		cg.zid = ctr.getZid();
		cg.who = cookie.getWho();
		cg.gid = Var.getUser().peopleId;
		cg.name = cookie.getGroupName();
		cg.localTime = cookie.getLocalTime() + "";
		cg.type = cookie.type;
		cg.own = Var.getUser().uid;
		// An insert failure is logged and not rethrown, so the handler returns normally and no
		// local group row is added.
		try {
			DB.chatGroup().insert(cg);
		} catch (Exception e) {
			Log.e(TAG, "insert chat group failed", e);
		}

	}
}
