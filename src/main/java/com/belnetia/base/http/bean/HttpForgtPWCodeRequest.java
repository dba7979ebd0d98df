/*
 * POST request sending only a phone number parameter with no session; getJson returns null and the
 * URL type is 10.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HttpForgtPWCodeRequest extends HttpPostJsonRequestBase
{
    private String mNum;

    public HttpForgtPWCodeRequest(Context c, String num)
    {
        super(c);
        this.mNum = num;
    }

    @Override
    public String getKey()
    {
        return "EgUser.user.lostpwd";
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
        return 2004;
    }

    @Override
    public String getJson()
    {
        // Returns null rather than delegating to the base class.
        return null;
    }

    @Override
    public int getUrlType()
    {
        return 10;
    }
}
