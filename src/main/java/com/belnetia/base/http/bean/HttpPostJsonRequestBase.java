/*
 * Provides the defaults every JSON POST request here builds on. It holds the Context, the
 * SPUtility session store and the callback Handler. Subclasses override key, params, body, what
 * value and login need, whose defaults are null, null, null, 0 and false. When re-login is needed,
 * getLoginRequest builds an HttpLoginRequest from the app's UserLogin that reports to the same
 * Handler. updateSid then stores the sid from the login reply into Var's user.
 */
package com.belnetia.base.http.bean;

import android.content.Context;
import android.os.Handler;

import com.belnetia.base.http.Iface.HttpPostJsonRequest;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.Var;
import com.belnetia.teamin.CommonApplication;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.AccountData;
import com.belnetia.teamin.json.bean.UserLogin;
import com.belnetia.teamin.utils.SPUtility;

import java.util.Map;

public class HttpPostJsonRequestBase extends HttpPostJsonRequest
{
    protected Context mContext;

    protected SPUtility mSp;
    private Handler mHandler = null;

    public HttpPostJsonRequestBase(Context context)
    {
        mContext = context;
        mSp = SPUtility.getInstence(context);
    }

    @Override
    public String getKey()
    {
        return null;
    }

    @Override
    public Map<String, String> getParams()
    {
        return null;
    }

    @Override
    public HttpPostJsonRequest getLoginRequest()
    {
        // UserLogin is built from the application context, while the login request itself gets
        // this request's context.
        UserLogin userInfo = new UserLogin(CommonApplication.getApplication());
        HttpLoginRequest req = new HttpLoginRequest(mContext, userInfo);
        // Passing mHandler on sends the login reply to the handler of the request that needed
        // login. setHandler must run first, or null is copied.
        req.setHandler(mHandler);
        return req;
    }

    @Override
    public Handler getCallbackHandler()
    {
        return mHandler;
    }

    @Override
    public void setHandler(Handler handler)
    {
        mHandler = handler;
    }

    @Override
    public int getHandlerWhatValue()
    {
        return 0;
    }

    @Override
    public boolean isNeedLogin()
    {
        return false;
    }

    @Override
    public boolean isHadLogin()
    {
        // Login counts as done when the user's isNeedLogin flag is false.
        return !Var.getUser().isNeedLogin;
    }

    @Override
    public boolean updateSid(HttpRequestResult result)
    {
        String msg = result.getResultMsg();
        AccountData user = JsonHelper.convertToObject(msg, AccountData.class);
        // Returns false when the reply does not parse into AccountData, leaving the stored sid
        // unchanged.
        if (user == null)
            return false;
        Var.getUser().sid = user.getSid();
        // Saving after setting sid persists the new session id.
        Var.saveUser();
        return true;
    }

    @Override
    public String getJson()
    {
        return null;
    }

}
