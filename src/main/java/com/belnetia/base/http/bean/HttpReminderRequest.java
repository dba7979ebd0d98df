/*
 * Posts to "eamsg.msg.memo" with the session id, the group id as zid and the message id as mid,
 * and marks the request as needing login.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.teamin.utils.SPUtility;

import java.util.HashMap;
import java.util.Map;

/** 设置、取消提醒上传请求 */
public class HttpReminderRequest extends HttpPostJsonRequestBase{

	
	private String mMsgId;
	private String mGroupId;
	private boolean mIsAdd;
	
	public HttpReminderRequest(Context context,String groupId,String msgId,boolean isAdd) {
		super(context);
		mMsgId = msgId;
		mGroupId = groupId;
		mIsAdd = isAdd;
	}


	@Override
	public String getKey() {
		return "eamsg.msg.memo";
	}


	@Override
	public Map<String, String> getParams() {
		 Map<String, String> map = new HashMap<String, String>();
		 map.put("sid", SPUtility.getSessionId());
		 map.put("zid", mGroupId);
		 map.put("mid", mMsgId);
		 // "1" when the request was built with isAdd true, "0" when false.
		 map.put("flag", mIsAdd?"1":"0");
		 return map;
	}


	@Override
	public int getHandlerWhatValue() {
		return 3007;
	}


	@Override
	public boolean isNeedLogin() {
		return true;
	}
	
	@Override
	public String getJson() {
		// Only calls super, so the body is whatever HttpPostJsonRequestBase returns.
		return super.getJson();
	}
	
}
