/*
 * Empty interface that only inherits the base request contract.
 */
package com.belnetia.base.http.Iface;

import com.belnetia.base.http.IHttpRequest;

public interface HttpGetFilesRequest extends IHttpRequest
{
}
