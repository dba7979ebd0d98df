/*
 * Uploads the user's profile. It sends the picture at mPath as the file "pic", with name and desc
 * in the JSON body and URL type 10. Its parameters carry the current user's phone and password
 * rather than a session id.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.model.Var;
import com.belnetia.teamin.json.JsonHelper;

import java.util.HashMap;
import java.util.Map;

public class HttpUserInfoUploadRequest extends HttpPutFileRequestBase {

	private String mName;
	private String mDesc;
	private String mPath;

	public HttpUserInfoUploadRequest(Context context, String name, String desc,
			String path) {
		super(context);
		mName = name;
		mDesc = desc;
		mPath = path;
	}

	@Override
	public String getKey() {
		return "EgUser.profile.upinfo";
	}

	@Override
	public Map<String, String> getParams() {

		 Map<String, String> map = new HashMap<String, String>();
		 map.put("user", Var.getUser().telphone);
		 map.put("pwd", Var.getUser().password);
		 return map;
	}

	@Override
	public int getHandlerWhatValue() {
		return 3020;
	}

	@Override
	public boolean isNeedLogin() {
		return true;
	}

	@Override
	public String getJson() {
		Map<String, String> json = new HashMap<String, String>();
		// A null name or desc is left out, so if both are null the body is an empty JSON object.
		if (mName != null)
			json.put("name", mName);
		if (mDesc != null)
			json.put("desc", mDesc);
		return JsonHelper.convertObjToJson(json);
	}

	@Override
	public String getFilePath() {
		return mPath;
	}

	@Override
	public String getFileName() {
		return "pic";
	}

	@Override
	public String getContentType() {
		// Only calls super, which in HttpPutFileRequestBase returns null.
		return super.getContentType();
	}

    @Override
    public int getUrlType(){
    	return 10;
    }
}
