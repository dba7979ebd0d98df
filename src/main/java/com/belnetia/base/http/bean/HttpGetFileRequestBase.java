/*
 * Default download request in which every hook returns null, 0 or false, so subclasses override
 * only what they need. It keeps the Context, an SPUtility instance and a settable callback
 * Handler. Login state is read live from the stored user.
 */
package com.belnetia.base.http.bean;

import android.content.Context;
import android.os.Handler;

import com.belnetia.base.http.Iface.HttpGetFileRequest;
import com.belnetia.base.http.Iface.HttpPostJsonRequest;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.Iface.IDownloadListener;
import com.belnetia.model.Var;
import com.belnetia.teamin.utils.SPUtility;

import java.util.Map;

public class HttpGetFileRequestBase extends HttpGetFileRequest
{
    private Handler mHanlder = null;
    protected Context mContext;
    protected SPUtility mSp;

    public HttpGetFileRequestBase(Context c)
    {
        mContext = c;
        // The SPUtility instance is fetched once here and kept for subclasses.
        mSp = SPUtility.getInstence(c);
    }

    public String getPath()
    {
        return null;
    }

    public IDownloadListener getListener()
    {

        return null;
    }

    public String getKey()
    {
        return null;
    }

    public Map<String, String> getParams()
    {

        return null;
    }

    public HttpPostJsonRequest getLoginRequest()
    {

        return null;
    }

    public Handler getCallbackHandler()
    {
        return mHanlder;
    }


    /**
     * Whatever is set here is what getCallbackHandler returns; until this is called, that is null.
     */
    public void setHandler(Handler handler)
    {
        mHanlder = handler;
    }

    public int getHandlerWhatValue()
    {
        return 0;
    }

    public boolean isNeedLogin()
    {
        return false;
    }

    public boolean isHadLogin()
    {
        // Inverts the stored user's isNeedLogin flag: true when that flag is false. It is read on
        // each call, not cached.
        return !Var.getUser().isNeedLogin;
    }

    public boolean updateSid(HttpRequestResult request)
    {
        // Returns false without reading or changing the result.
        return false;
    }

}
