package com.belnetia.base.http;

/**
 * 请求服务接口
 */
public interface IHttpRequestFace
{
    /**
     * 开始网络请求
     */
    void startRequestHttp(int token, IHttpRequest request);
    
    /**
     * 获取下一个网络请求Token编号
     */
    int getNextToken();
}
