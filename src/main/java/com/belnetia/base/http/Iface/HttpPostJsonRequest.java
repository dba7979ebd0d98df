/*
 * Abstract base for JSON POST requests: it fixes the request type, stores a caller-set cookie, and
 * leaves building the JSON body to subclasses.
 */
package com.belnetia.base.http.Iface;

import com.belnetia.base.http.IHttpRequest;
import com.belnetia.teamin.json.bean.ErrOrOkData;

public abstract class HttpPostJsonRequest implements IHttpRequest
{
    public Object cookie = null;
    /**
     * Restricted to ErrOrOkData subtypes; stays null until a caller assigns it.
     */
    public Class<? extends ErrOrOkData> cla = null;

    public final int getRequestType()
    {
        return 1000;
    }

    public int getUrlType()
    {
        return 0;
    }

    public void setUrlType()
    {

    }

    public void setCookie(Object cookie)
    {
        this.cookie = cookie;
    }

    public Object getCookie()
    {
        return cookie;
    }

    public abstract String getJson();
}
