/*
 * Posts a phone number and code to "EgUser.user.newpwd" with no new password and no JSON body. The
 * reply is tagged with what value 2005, the request uses URL type 10 and it needs no login.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HttpNewPWCodeRequest extends HttpPostJsonRequestBase {

    private String mCode;
    private String mNum;

    public HttpNewPWCodeRequest(Context context, String code, String num) {
        super(context);
        this.mCode = code;
        this.mNum = num;
    }

    @Override
    public String getKey() {
        return "EgUser.user.newpwd";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();
        // The constructor takes (code, num). tel is filled from num, so callers must pass the code
        // first and the number second.
        map.put("tel", this.mNum);
        map.put("code", this.mCode);
        return map;
    }

    @Override
    public int getHandlerWhatValue() {
        return 2005;
    }

    @Override
    public String getJson() {
        return null;
    }

    @Override
    public int getUrlType() {
        return 10;
    }

}
