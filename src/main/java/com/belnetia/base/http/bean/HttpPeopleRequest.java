/*
 * Lists the current user's groups ("EgUser.group.mylist"). It sends telephone, password and a
 * fixed app name as form params. The request needs no login step, sends no JSON body, reports what
 * value 3011 and uses URL type 10.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.model.Var;

import java.util.HashMap;
import java.util.Map;

public class HttpPeopleRequest extends HttpPostJsonRequestBase {


    public HttpPeopleRequest(Context mContext) {
        super(mContext);
    }

    @Override
    public String getKey() {
        return "EgUser.group.mylist";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user", Var.getUser().telphone);
        map.put("pwd", Var.getUser().password);
        // The app value is a constant, so every call sends the same one whatever the user.
        map.put("app", "Teamin");
        return map;
    }

    @Override
    public int getHandlerWhatValue() {
        return 3011;
    }

    @Override
    public boolean isNeedLogin() {
        return false;
    }

    @Override
    public String getJson() {
        return super.getJson();
    }

    @Override
    public int getUrlType() {
        return 10;
    }
}
