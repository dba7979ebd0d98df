/*
 * Member-add POST request authenticated by the stored user's phone and password rather than a
 * session id, so it reports no login need. It sends the target id, phone and contact name as
 * parameters.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.model.Var;

import java.util.HashMap;
import java.util.Map;

public class HttpAddMemberRequest extends HttpPostJsonRequestBase
{

    private String mId;
    private String mTel;
    private String mName;

    public HttpAddMemberRequest(Context c, String id, String tel, String name)
    {
        super(c);

        this.mTel = tel;
        this.mId = id;
        this.mName = name;
    }

    @Override
    public String getKey()
    {
        return "EgUser.group.memberadd";
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> params = new HashMap<String, String>();
        // Var.getUser() is read each time the parameters are built, so the credentials are those
        // current at send time, not at construction.
        params.put("user", Var.getUser().telphone);
        params.put("pwd", Var.getUser().password);
        params.put("qu", mId);
        params.put("tel", mTel);
        params.put("contact", mName);
        return params;
    }

    @Override
    public int getHandlerWhatValue()
    {
        return 3012;
    }

    @Override
    public boolean isNeedLogin()
    {
        return false;
    }

    @Override
    public String getJson()
    {
        return super.getJson();
    }

    public int getUrlType()
    {
        // Returns 10 in place of the inherited URL type, as the other credential-based requests
        // here do.
        return 10;
    }
}
