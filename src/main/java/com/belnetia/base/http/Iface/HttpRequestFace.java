/*
 * Single shared entry point for starting requests. One lazily created instance keeps a Context,
 * hands out tokens from a static counter, and passes each token with its request to
 * HttpRequestService's queue.
 */
package com.belnetia.base.http.Iface;

import android.content.Context;

import com.belnetia.base.http.HttpRequestService;
import com.belnetia.base.http.IHttpRequest;
import com.belnetia.base.http.IHttpRequestFace;

import java.util.concurrent.atomic.AtomicInteger;

public class HttpRequestFace implements IHttpRequestFace 
{
    private static final String TAG = "HttpRequestFace";
    private static final boolean DEBUG = true;
    private Context mContext;

    private static AtomicInteger mUniqueToken = new AtomicInteger(0);
    private static HttpRequestFace mInstence = null;
    private HttpRequestFace(Context cx)
    {
        mContext = cx;
    }

    public synchronized static HttpRequestFace getInstence(Context cx)
    {
        // Synchronized, so racing threads still get one instance; a Context passed after the first
        // call is ignored.
        if(mInstence == null)
            mInstence = new HttpRequestFace(cx);

        return mInstence;
    }

    public final int getNextToken()
    {
        // Yields 0, 1, 2 and so on across all callers; the atomic counter keeps tokens distinct
        // between threads.
        return mUniqueToken.getAndIncrement();
    }

    public void startRequestHttp(int token, IHttpRequest request)
    {
        HttpRequestService.queueOperation(token, request, mContext);
    }
}
