/*
 * Removes member mu from a group via "EgUser.group.memberdel". Credentials and the group id qu are
 * all read from Var.getUser() at the moment the params are built. The request uses URL type 10,
 * sends no JSON body and reports what value 3014.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.model.Var;

import java.util.HashMap;
import java.util.Map;

public class HttpMemberDelRequest extends HttpPostJsonRequestBase {
    private String mUid;

    public HttpMemberDelRequest(Context context, String uid) {
        super(context);
        this.mUid = uid;
    }

    @Override
    public String getKey() {
        return "EgUser.group.memberdel";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user", Var.getUser().telphone);
        map.put("pwd", Var.getUser().password);
        // Unlike the confirm request, qu comes from the signed-in user's peopleId rather than from
        // a constructor argument.
        map.put("qu", Var.getUser().peopleId);
        map.put("mu", this.mUid);
        return map;
    }

    @Override
    public int getHandlerWhatValue() {
        return 3014;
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
