/*
 * Declares a callback that takes data of type T with the request result and may throw any
 * exception.
 */
package com.belnetia.base.http;

import com.belnetia.base.http.Iface.HttpRequestResult;

/**
 * 通用的数据解析接口
 */
public interface IDataRes<T>
{
    public void run(T data, HttpRequestResult result) throws Exception;
}
