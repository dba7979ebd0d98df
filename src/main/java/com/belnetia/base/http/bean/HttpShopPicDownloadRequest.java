/*
 * A download request whose key, params, login request, listener and path are all null. It reports
 * that it needs login and that login has already happened, and updateSid returns false without
 * reading the reply. Its handler code is 2006.
 */
package com.belnetia.base.http.bean;

import android.content.Context;

import com.belnetia.base.http.Iface.HttpPostJsonRequest;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.Iface.IDownloadListener;

import java.util.Map;

public class HttpShopPicDownloadRequest extends HttpGetFileRequestBase {

	public HttpShopPicDownloadRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return null;
	}

	@Override
	public Map<String, String> getParams() {
		return null;
	}

	@Override
	public HttpPostJsonRequest getLoginRequest() {
		return null;
	}

	@Override
	public int getHandlerWhatValue() {
		return 2006;
	}

	@Override
	public boolean isNeedLogin() {
		return true;
	}

	@Override
	public boolean isHadLogin() {
		// Returns true whatever the user's state, unlike HttpPutFileRequestBase, which reads the
		// current user.
		return true;
	}

	@Override
	public boolean updateSid(HttpRequestResult result) {

		return false;
	}

	@Override
	public IDownloadListener getListener() {
		return null;
	}

	@Override
	public String getPath() {
		return null;
	}

}
