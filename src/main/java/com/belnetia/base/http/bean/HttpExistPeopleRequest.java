/*
 * POST request authenticated by the stored user's phone and password. It sends that user's own
 * peopleId as "qu", keeps the inherited isNeedLogin, and uses URL type 10.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.model.Var;

import java.util.HashMap;
import java.util.Map;

public class HttpExistPeopleRequest extends HttpPostJsonRequestBase
{
    public HttpExistPeopleRequest(Context c)
    {
        super(c);
    }

    @Override
    public String getKey()
    {
        return "EgUser.group.exit";
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user", Var.getUser().telphone);
        params.put("pwd", Var.getUser().password);
        // Unlike HttpAddMemberRequest, "qu" comes from the stored user, not from a constructor
        // argument.
        params.put("qu", Var.getUser().peopleId);
        return params;
    }

    @Override
    public int getHandlerWhatValue()
    {
        return 3016;
    }

    @Override
    public String getJson()
    {
        return super.getJson();
    }

    public int getUrlType()
    {
        return 10;
    }
}
