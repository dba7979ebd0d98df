/*
 * Runs HTTP requests one at a time on a background HandlerThread owned by a Service. A caller
 * registers a request under an integer token with queueOperation, which stores it in the static
 * mEventMap and starts the service with that token in the Intent. onStartCommand forwards the
 * token as the message's what value. ServiceHandler then takes the request out of the map,
 * dispatches on its request type to an HttpConnection send call wrapped in a retry loop, and posts
 * the HttpRequestResult to the request's callback Handler. The map is shared between callers'
 * threads and the worker thread, so every access holds its lock.
 */
package com.belnetia.base.http;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.belnetia.base.http.Iface.HttpGetFileRequest;
import com.belnetia.base.http.Iface.HttpGetFilesRequest;
import com.belnetia.base.http.Iface.HttpGetJsonRequest;
import com.belnetia.base.http.Iface.HttpPostJsonRequest;
import com.belnetia.base.http.Iface.HttpPutFileRequest;
import com.belnetia.base.http.Iface.HttpPutFilesRequest;
import com.belnetia.base.http.Iface.HttpRequestResult;

import java.util.HashMap;

/**
 * 网络连接服务
 */
public class HttpRequestService extends Service
{
    private static final String TAG                         =   HttpRequestService.class.getSimpleName();
    private static final boolean DEBUG                      =   true;

    public static final String EXTRA_TOKEN                  =   "service_extra_token";
    
    /**
     * Pending requests keyed by token. A second put with the same token before the first is
     * handled replaces the first request, and each token is consumed once.
     */
    private static final HashMap<Integer, IHttpRequest> mEventMap = new HashMap<Integer, IHttpRequest>();
    
    public static final int HTTP_REQUEST_TYPE_POST_JSON     =   1000;
    public static final int HTTP_REQUEST_TYPE_GET_JSON      =   1001;
    public static final int HTTP_REQUEST_TYPE_GET_FILE      =   1002;
    public static final int HTTP_REQUEST_TYPE_GET_FILES     =   1003;
    public static final int HTTP_REQUEST_TYPE_PUT_FILE      =   1004;
    public static final int HTTP_REQUEST_TYPE_PUT_FILES     =   1005;
    
    /**
     * Delay in milliseconds before retries 1, 2 and 3. handleNetworkError indexes it with
     * retryCount - 1, so the cap of 3 retries must not exceed this array's length.
     */
    private static final long[] NETWORD_RETRY_STEP          = {5000, 10000, 15000};

    private  Looper mServiceLooper;
    private  ServiceHandler mServiceHandler;
    
    /* 服务的Handler对象 */
    private final class ServiceHandler extends Handler
    {
        public ServiceHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            IHttpRequest request = null;
            HttpRequestResult result = new HttpRequestResult();
            
            // Fetching and removing under one lock consumes a token exactly once; a later message
            // with the same token finds null.
            synchronized (mEventMap)
            {
                request = mEventMap.get(msg.what);
                mEventMap.remove(msg.what);
            }
            
            // A missing request, or one that needs login but has not logged in, is dropped with no
            // callback; && binds tighter than ||.
            if (request == null || request.isNeedLogin() && !request.isHadLogin())
            {
                if (DEBUG) Log.d(TAG, "request is null or not login. >> request : " + request);
                return;
            }
            
            // 开始处理网络请求
            if (DEBUG) Log.d(TAG, "get request type : " + request.getRequestType());
            
            switch (request.getRequestType())
            {
            case HTTP_REQUEST_TYPE_POST_JSON:
            {
                // The type code and the class must agree; a mismatch throws on the worker thread
                // instead of making a wrong cast.
                if (!(request instanceof HttpPostJsonRequest))
                {
                    throw new IllegalArgumentException("request is not instence of HttpPostJsonRequest");
                }
                
                handleHttpPostJsonRequest((HttpPostJsonRequest)request, result);
                break;
            }
            case HTTP_REQUEST_TYPE_GET_JSON:
            {
                if (!(request instanceof HttpGetJsonRequest))
                {
                    throw new IllegalArgumentException("request is not instence of HttpGetJsonRequest");
                }
                
                handleHttpGetJsonRequest((HttpGetJsonRequest)request, result);
                break;
            }
            case HTTP_REQUEST_TYPE_GET_FILE:
            {
                if (!(request instanceof HttpGetFileRequest))
                {
                    throw new IllegalArgumentException("request is not instence of HttpGetFileRequest");
                }
                
                handleHttpGetFileRequest((HttpGetFileRequest)request, result);
                break;
            }
            case HTTP_REQUEST_TYPE_GET_FILES:
            {
                if (!(request instanceof HttpGetFilesRequest))
                {
                    throw new IllegalArgumentException("request is not instence of HttpGetFilesRequest");
                }
                
                handleHttpGetFilesRequest((HttpGetFilesRequest)request, result);
                break;
            }
            case HTTP_REQUEST_TYPE_PUT_FILE:
            {
                if (!(request instanceof HttpPutFileRequest))
                {
                    throw new IllegalArgumentException("request is not instence of HttpPutFileRequest");
                }
                
                handleHttpPutFileRequest((HttpPutFileRequest)request, result);
                break;
            }
            case HTTP_REQUEST_TYPE_PUT_FILES:
            {
                if (!(request instanceof HttpPutFilesRequest))
                {
                    throw new IllegalArgumentException("request is not instence of HttpPutFilesRequest");
                }
                
                handleHttpPutFilesRequest((HttpPutFilesRequest)request, result);
                break;
            }
            // An unknown type sends nothing, but the result is still delivered below if a callback
            // Handler is set.
            default:
                break;
            }

            // 自动回调处理结果
            if (request.getCallbackHandler() != null)
            {
                // The reply uses the request's own what value and carries the result with the
                // request attached; if there is no Handler, the result is discarded.
                Message reply = request.getCallbackHandler().obtainMessage(request.getHandlerWhatValue());
                result.setHttpRequest(request);
                reply.obj = result;
                reply.sendToTarget();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        // Background-priority thread whose looper serves the service for its whole lifetime.
        HandlerThread thread = new HandlerThread("RemoteConnectionService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A missing extra yields token 0, which is then looked up like any other token.
        int token = intent.getIntExtra(EXTRA_TOKEN, 0);
        
        if (DEBUG) Log.d(TAG, "token ### " + token);
        
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.what = token;
        mServiceHandler.sendMessage(msg);

        // Asks the system to redeliver the intent if the process dies; mEventMap lives only in
        // memory, so a redelivered token may find no request and be dropped.
        return Service.START_REDELIVER_INTENT;
    }
    
    /**
     * 申请网络请求
     * @param token 网络连接唯一编号
     * @param request 网络连接请求
     * @param context 上下文对象
     */
    public static void queueOperation(int token, IHttpRequest request, Context context)
    {
        if (DEBUG) Log.d(TAG, "queue operation +++++");

        // The request is stored before startService, so it is already in the map when the worker
        // reads the token.
        synchronized (mEventMap)
        {
            mEventMap.put(token, request);
            mEventMap.notify();
        }
        
        Intent i = new Intent(context, HttpRequestService.class);
        i.putExtra(EXTRA_TOKEN, token);
        context.startService(i);
        
        if (DEBUG) Log.d(TAG, "queue operation -----");
    }
    
    /**
     * 处理Post请求
     * @param request
     */
    public void handleHttpPostJsonRequest(HttpPostJsonRequest request, HttpRequestResult result)
    {
        // If the result's first-time flag is set, the first check clears it and the request is
        // sent once without delay. After that, the loop repeats only while the connection has
        // marked the result for retry and fewer than 3 retries were made. Example: each send fails
        // and asks for a retry, so the waits are 5000, 10000 and 15000 ms, and the loop ends after
        // the third retry. When offline, the result code is set to -2 and nothing is sent.
        HttpConnection conn = HttpConnection.getInstence();
        while (handleNetworkError(result))
        {
            result.clear();
            conn.sendPostMessage(request, result);
        }
    }
    
    /**
     * 处理Get请求
     * @param request
     */
    public void handleHttpGetJsonRequest(HttpGetJsonRequest request, HttpRequestResult result)
    {
        HttpConnection conn = HttpConnection.getInstence();
        while (handleNetworkError(result))
        {
            result.clear();
            conn.sendGetMessage(request, result);
        }
    }
    
    /**
     * 处理Get请求
     * @param request
     */
    public void handleHttpGetFileRequest(HttpGetFileRequest request, HttpRequestResult result)
    {
        HttpConnection conn = HttpConnection.getInstence();
        while (handleNetworkError(result))
        {
            result.clear();
            conn.sendGetFile(request, result);
        }
    }
    
    /**
     * 处理Get请求
     * @param request
     */
    public void handleHttpGetFilesRequest(HttpGetFilesRequest request, HttpRequestResult result)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    
    /**
     * 处理Put请求
     * @param request
     */
    public void handleHttpPutFileRequest(HttpPutFileRequest request, HttpRequestResult result)
    {
        HttpConnection conn = HttpConnection.getInstence();
        while (handleNetworkError(result))
        {
            result.clear();
            conn.sendPutFile(request, result);
        }
    }
    
    /**
     * 处理Put请求
     * @param request
     */
    public void handleHttpPutFilesRequest(HttpPutFilesRequest request, HttpRequestResult result)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    
    /**
     * Returns whether to send again. Going offline wins over every other case, even before the
     * first send. An interrupted sleep returns false, although the retry count has already been
     * increased.
     */
    private boolean handleNetworkError(HttpRequestResult result)
    {
        boolean isRetry = false;
        
        if (!NetworkUtils.isNetworkAvailable(this))
        {
            if (DEBUG) Log.d(TAG, "network is not available.");
            result.setResultCode(-2);
        }
        else if (result.getIsFirstTimeRequest())
        {
            if (DEBUG) Log.d(TAG, "first time network request.");
            isRetry = true;
            result.setIsFirstTimeRequest(false);
        }
        else if (result.getIsNeedRetry() && result.getRetryCount() < 3)
        {
            try
            {
                // The count is raised before indexing, so the index runs 0 to 2. Example: count 0
                // becomes 1, the thread sleeps NETWORD_RETRY_STEP[0] = 5000 ms, and the method
                // returns true.
                result.setRetryCountIncrease(1);
                result.setIsNeedRetry(false);
                Thread.sleep(NETWORD_RETRY_STEP[result.getRetryCount() - 1]);
                isRetry = true;
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        
        return isRetry;
    }
}
