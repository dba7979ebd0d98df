/*
 * Checks a verification code by posting the phone number as tel and the code under
 * "EgUser.user.checkcode", with URL type 10 and a null JSON body.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HttpVerifyCodeRequest extends HttpPostJsonRequestBase {
	
	private String mCode;
	private String mNum;

	/**
	 * The code comes first and the number second; getParams sends num as tel.
	 */
	public HttpVerifyCodeRequest(Context context, String code, String num) {
		super(context);
		mCode = code;
		mNum = num;
	}

	@Override
	public String getKey() {
		return "EgUser.user.checkcode";
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> map = new HashMap<String, String>();

		map.put("tel", mNum);
		map.put("code", mCode);

		return map;
	}
	
	@Override
	public int getHandlerWhatValue() {
		return 2003;
	}

	@Override
	public String getJson() {
		return null;
	}

    @Override
    public int getUrlType(){
    	return 10;
    }
}
