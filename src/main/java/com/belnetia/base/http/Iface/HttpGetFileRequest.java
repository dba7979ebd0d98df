/*
 * Abstract base for download requests: it fixes the request type, keeps a caller-set cookie
 * object, and leaves the target path and progress listener to subclasses.
 */
package com.belnetia.base.http.Iface;

import com.belnetia.base.http.IHttpRequest;

public abstract class HttpGetFileRequest implements IHttpRequest
{
    public Object cookie = null;

    public final int getRequestType()
    {
        // Final, so every subclass reports this same type code.
        return 1002;
    }

    public void setCookie(Object cookie)
    {
        this.cookie = cookie;
    }

    public Object getCookie()
    {
        return cookie;
    }

    public int getUrlType()
    {
        return 0;
    }

    public void setUrlType()
    {

    }

    public abstract String getPath();
    public abstract IDownloadListener getListener();

}
