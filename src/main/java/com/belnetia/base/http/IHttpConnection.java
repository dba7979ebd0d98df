package com.belnetia.base.http;

import com.belnetia.base.http.Iface.HttpGetFileRequest;
import com.belnetia.base.http.Iface.HttpGetFilesRequest;
import com.belnetia.base.http.Iface.HttpGetJsonRequest;
import com.belnetia.base.http.Iface.HttpPostJsonRequest;
import com.belnetia.base.http.Iface.HttpPutFileRequest;
import com.belnetia.base.http.Iface.HttpPutFilesRequest;
import com.belnetia.base.http.Iface.HttpRequestResult;

/**
 * 连接服务接口
 */
public interface IHttpConnection
{
    /**
     * 发送post请求
     */
    void sendPostMessage(HttpPostJsonRequest request, HttpRequestResult result);
    
    /**
     * 发送get请求
     */
    void sendGetMessage(HttpGetJsonRequest request, HttpRequestResult result);
    
    /**
     * 获取文件
     */
    void sendGetFile(HttpGetFileRequest request, HttpRequestResult result);
    
    /**
     * 获取多个文件
     */
    void sendGetFiles(HttpGetFilesRequest request, HttpRequestResult result);
    
    /**
     * 上传文件
     */
    void sendPutFile(HttpPutFileRequest request, HttpRequestResult result);
    
    /**
     * 上传多个文件
     */
    void sendPutFiles(HttpPutFilesRequest request, HttpRequestResult result);
}
