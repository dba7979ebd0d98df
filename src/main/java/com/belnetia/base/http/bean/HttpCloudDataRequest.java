/*
 * Session-authenticated POST request whose parameters are the session id and a fixed "v" of "1";
 * the body is left to the base class.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.teamin.utils.SPUtility;

import java.util.HashMap;
import java.util.Map;

public class HttpCloudDataRequest extends HttpPostJsonRequestBase
{

    public HttpCloudDataRequest(Context c)
    {
        super(c);
    }

    @Override
    public String getKey()
    {

        return "team.cloudhelper.down";
    }

    @Override
    public Map<String, String> getParams()
    {

        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SPUtility.getSessionId());
        // A constant sent on every call; no field or argument changes it.
        params.put("v", "1");
        return params;
    }

    @Override
    public int getHandlerWhatValue()
    {
        return 3026;
    }

    @Override
    public boolean isNeedLogin()
    {
        return true;
    }

    @Override
    public String getJson()
    {
        return super.getJson();
    }
}
