/*
 * POST request with only a phone number parameter and no session; getJson returns null, and the
 * URL type is 10.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HttpCodeRequest extends HttpPostJsonRequestBase
{
    private String mNum;

    public HttpCodeRequest(Context c, String num)
    {
        super(c);
        this.mNum = num;
    }

    @Override
    public String getKey()
    {
        return "EgUser.user.sendcode";
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tel", mNum);
        return params;
    }

    @Override
    public int getHandlerWhatValue()
    {
        return 2002;
    }

    @Override
    public String getJson()
    {
        // Returns null instead of delegating to the base class, unlike HttpAddMemberRequest, which
        // calls super.getJson().
        return null;
    }

    @Override
    public int getUrlType()
    {
        return 10;
    }
}
