/*
 * Callbacks an HttpHandler forwards to its caller, one for each outcome: success, a non-200 HTTP
 * failure, and a 200 reply that is not marked ok.
 */
package com.belnetia.base.http.handler;

import com.belnetia.base.http.Iface.HttpRequestResult;

public interface onHttpSuccessListener {

	public void onHttpSuccess(HttpRequestResult result);
	public void onHttpFail(HttpRequestResult result);
	public void onRequestFail(HttpRequestResult result);
	
}
