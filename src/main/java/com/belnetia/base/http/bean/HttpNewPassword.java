/*
 * Posts a phone number, a code and a hashed new password to "EgUser.user.newpwd" without logging
 * in. It keeps the base's what value 0 and null JSON body, and uses URL type 10.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.teamin.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpNewPassword extends HttpPostJsonRequestBase {
    private String tel;
    private String code;
    private String new_pwd;

    @Override
    public int getUrlType() {
        return 10;
    }

    public HttpNewPassword(Context context, String tel, String code, String newPW) {
        super(context);
        this.tel = tel;
        this.code = code;
        // The password is trimmed, lowercased and suffixed with "xpwd" before MD5, so " Abc " and
        // "abc" produce the same hash. A null newPW throws here.
        this.new_pwd = AppUtils.MD5(newPW.trim().toLowerCase() + "xpwd");
    }


    @Override
    public String getKey() {
        return "EgUser.user.newpwd";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tel", this.tel);
        map.put("code", this.code);
        map.put("new_pwd", this.new_pwd);
        return map;
    }

    @Override
    public boolean isNeedLogin() {
        return false;
    }
}
