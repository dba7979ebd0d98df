/*
 * Sends an accept-or-reject decision on a group member ("EgUser.group.confirm"). It authenticates
 * with the current user's telephone and password read from Var, not a session id. The request uses
 * URL type 10 and sends no JSON body, because the base getJson returns null.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.model.Var;

import java.util.HashMap;
import java.util.Map;

public class HttpMemberConfirmRequest extends HttpPostJsonRequestBase {
    private String mPeopleId;
    private String mUid;
    private String mType;

    public HttpMemberConfirmRequest(Context context, String peopleId, String uid, boolean isPass) {
        super(context);
        this.mPeopleId = peopleId;
        this.mUid = uid;
        // ty is "1" when isPass is true and "0" otherwise.
        this.mType = isPass ? "1" : "0";
    }

    @Override
    public String getKey() {
        return "EgUser.group.confirm";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user", Var.getUser().telphone);
        map.put("pwd", Var.getUser().password);
        // qu carries the peopleId given to the constructor, and mu carries the member uid.
        map.put("qu", this.mPeopleId);
        map.put("mu", this.mUid);
        map.put("ty", this.mType);
        return map;
    }

    @Override
    public int getHandlerWhatValue() {
        return 3015;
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
