/*
 * Declares lookups for connection settings; the int overloads choose a key or URL by request type.
 */
package com.belnetia.base.http;

/**
 * 连接配置接口
 */
public interface IHttpConnectionConfig
{
    String getAction();
    
    String getKey();
    
    String getEncode();
    
    String getUrl();

    String getKey(int type);

    String getUrl(int type);
}
