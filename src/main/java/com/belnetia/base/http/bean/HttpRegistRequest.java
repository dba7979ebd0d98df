/*
 * Registers a user: the UserRegister supplies both the parameter map and the JSON body under key
 * "EgUser.user.reg", with URL type 10.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.teamin.json.bean.UserRegister;

import java.util.Map;

public class HttpRegistRequest extends HttpPostJsonRequestBase {
	
	private  UserRegister mUser;
	public HttpRegistRequest(Context context, UserRegister user){
		super(context);
		mUser = user;
	}

	@Override
	public String getKey() {
		return "EgUser.user.reg";
	}

	@Override
	public Map<String, String> getParams() {
		// mUser must not be null, because both getParams and getJson call it.
		return mUser.getUserRegisterMap();
	}
	
	@Override
	public int getHandlerWhatValue() {
		return 2001;
	}

	@Override
	public String getJson() {
		return mUser.getUserRegisterJson();
	}
	
    @Override
    public int getUrlType(){
    	return 10;
    }
}
