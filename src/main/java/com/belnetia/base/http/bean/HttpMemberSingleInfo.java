/*
 * Requests one user's profile ("EgUser.profile.getinfo") by uid, authenticating with the current
 * user's telephone and password from Var. It keeps the base's null JSON body and uses URL type 10.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.model.Var;

import java.util.HashMap;
import java.util.Map;

public class HttpMemberSingleInfo extends HttpPostJsonRequestBase {
    private String mUid;

    public HttpMemberSingleInfo(Context context, String uid) {
        super(context);
        this.mUid = uid;
    }

    @Override
    public String getKey() {
        return "EgUser.profile.getinfo";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user", Var.getUser().telphone);
        map.put("pwd", Var.getUser().password);
        map.put("uid", this.mUid);
        return map;
    }

    @Override
    public int getHandlerWhatValue() {
        // Delegates to the base class, which returns 0, so this request reports what value 0.
        return super.getHandlerWhatValue();
    }

    @Override
    public boolean isNeedLogin() {
        return true;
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
