/*
 * Sends the login call "login.default.loginok". Both the form params and the JSON body come from
 * the given UserLogin, and the reply is tagged with what value 2000.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.base.http.Iface.HttpPostJsonRequest;
import com.belnetia.teamin.json.bean.UserLogin;

import java.util.Map;

public class HttpLoginRequest extends HttpPostJsonRequestBase
{
    private UserLogin mUser = null;

    public HttpLoginRequest(Context context, UserLogin user)
    {
        super(context);

        mUser = user;
    }

    @Override
    public String getKey()
    {
        return "login.default.loginok";
    }

    @Override
    public Map<String, String> getParams()
    {
        return mUser.getUserLoginMap();
    }

    /**
     * Returns null, so this login request builds no further login request. The base class, by
     * contrast, creates one.
     */
    @Override
    public HttpPostJsonRequest getLoginRequest()
    {
        return null;
    }

    @Override
    public int getHandlerWhatValue()
    {
        return 2000;
    }

    @Override
    public String getJson()
    {
        return mUser.getUserLoginJson();
    }

}
