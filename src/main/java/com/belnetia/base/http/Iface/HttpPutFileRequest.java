/*
 * Abstract base for upload requests: it fixes the request type and holds a cookie. Subclasses
 * supply the JSON, the file as a Uri, a path or bytes, its name and content type, and the upload
 * listener.
 */
package com.belnetia.base.http.Iface;

import android.net.Uri;

import com.belnetia.base.http.IHttpRequest;

public abstract class HttpPutFileRequest implements IHttpRequest
{
    public Object cookie = null;

    public final int getRequestType()
    {
        return 1004;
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

    public abstract String getJson();

    public abstract Uri getUri();

    public abstract String getFilePath();

    public abstract byte[] getData();

    public abstract String getFileName();

    public abstract IUploadListener getUploadListener();

    public abstract String getContentType();
}
