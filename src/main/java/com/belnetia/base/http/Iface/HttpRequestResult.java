package com.belnetia.base.http.Iface;

import com.belnetia.base.http.IHttpRequest;

/**
 * Mutable state of one request across attempts: its result code, message and retry bookkeeping.
 */
public final class HttpRequestResult
{
    /**
     * The network is not available
     */
    public final static int NETWORK_NOT_AVAILABLE = -2;
    /**
     * General error
     */
    public final static int GENERAL_ERROR  = -3;


    private IHttpRequest mRequest;/*Reference of original network request*/
    private String mResultMsg = ""; /*If error, save error info*/
    /**
     * -1 means no result yet, and clear() puts it back. The negative constants above mark network
     * and general failures.
     */
    private int mResultCode = -1;/*Result of http request*/
    /**
     * Starts true; callers flip it through setIsFirstTimeRequest.
     */
    private boolean mIsFirstTimeRequest = true;/*Is first time request ?*/
    private int mRetryCount = 0; /*Request retry count*/
    private boolean mIsNeedRetry = false; /*Is need retry ?*/
    public Object resObj = null;

    /*
     *
     * set Request
     * */
    public void setHttpRequest(IHttpRequest request)
    {
        mRequest = request;
    }

    public IHttpRequest getHttpRequest()
    {
        return mRequest;
    }

    /**
     * Return error message
     */
    public String getResultMsg()
    {
        return mResultMsg;
    }

    /**
     * Set error message
     */
    public void setResultMsg(String msg)
    {
        mResultMsg = msg;
    }

    /**
     * Is first time to request http ?
     */
    public boolean getIsFirstTimeRequest()
    {
        return mIsFirstTimeRequest;
    }

    /**
     * Set isFirstTimeRequest flag
     */
    public void setIsFirstTimeRequest(boolean value)
    {
        mIsFirstTimeRequest = value;
    }

    /**
     * Get retry count
     */
    public int getRetryCount()
    {
        return mRetryCount;
    }

    /**
     * Increase retry count
     */
    public void setRetryCountIncrease(int step)
    {
        mRetryCount += step;
    }

    /**
     * Is need retry ?
     */
    public boolean getIsNeedRetry()
    {
        return mIsNeedRetry;
    }

    /**
     * Is need retry ?
     */
    public void setIsNeedRetry(boolean value)
    {
        mIsNeedRetry = value;
    }

    /**
     * Get resultCode
     */
    public int getResultCode()
    {
        return mResultCode;
    }

    /**
     * Set resultCode
     */
    public void setResultCode(int value)
    {
        mResultCode = value;
    }

    /**
     * Resets only the retry flag and result code. The message, retry count, first-time flag and
     * resObj carry over to the next attempt.
     */
    public void clear()
    {
        mIsNeedRetry = false;
        mResultCode = -1;
    }
}
