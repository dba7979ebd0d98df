/*
 * Supplies the default answers for a file-upload request: most getters return null or false, and
 * subclasses override the key, parameters, file and body they need. The handler given to
 * setHandler is kept in mHandler, returned as the callback handler and passed on to the login
 * request built by getLoginRequest. Login state is read from the current user in Var, and
 * updateSid writes the sid from a login reply back to that user.
 */
package com.belnetia.base.http.bean;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.belnetia.base.http.Iface.HttpPostJsonRequest;
import com.belnetia.base.http.Iface.HttpPutFileRequest;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.Iface.IUploadListener;
import com.belnetia.model.Var;
import com.belnetia.teamin.CommonApplication;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.AccountData;
import com.belnetia.teamin.json.bean.UserLogin;
import com.belnetia.teamin.utils.SPUtility;

import java.util.Map;

public class HttpPutFileRequestBase extends HttpPutFileRequest {

	protected Context mContext;
	protected SPUtility mSp;

	public HttpPutFileRequestBase(Context context) {
		mContext = context;
		mSp = SPUtility.getInstence(context);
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
		// The UserLogin is built from the application object, while the login request itself gets
		// this request's context.
		UserLogin userLogin = new UserLogin(CommonApplication.getApplication());

		HttpLoginRequest request=new HttpLoginRequest(mContext, userLogin);
		// mHandler is read when this runs, so setHandler must come first or the login request is
		// given a null handler.
		request.setHandler(mHandler);

		return request;
	}

	/**
	 * Null until setHandler is called; both getCallbackHandler and getLoginRequest read it.
	 */
	private Handler mHandler=null;
	
	@Override
	public Handler getCallbackHandler() {
		return mHandler;
	}
	@Override
	public void setHandler(Handler handler){
		mHandler=handler;
	}
	
	@Override
	public int getHandlerWhatValue() {
		return 0;
	}

	@Override
	public boolean isNeedLogin() {
		return false;
	}

	@Override
	public boolean isHadLogin() {
		// Counts as logged in when the current user's isNeedLogin flag is false; this is separate
		// from this class's own isNeedLogin answer.
		return !Var.getUser().isNeedLogin;
	}

	@Override
	public boolean updateSid(HttpRequestResult result) {
		String jsonresult = result.getResultMsg();
		// Takes the sid from the login response, stores it on the current user and saves the user.
		// It reports failure only when the response does not parse into an account.
		AccountData downloadbean = JsonHelper.convertToObject(
				jsonresult, AccountData.class);
		if (downloadbean == null) {
			return false;
		}
		Var.getUser().sid = downloadbean.getSid();
		Var.saveUser();
		return true;
	}

	@Override
	public String getJson() {
		return null;
	}

	@Override
	public String getFilePath() {
		return null;
	}

	@Override
	public String getFileName() {
		return null;
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public IUploadListener getUploadListener() {
		return null;
	}

	@Override
	public Uri getUri() {
		return null;
	}

	@Override
	public byte[] getData() {
		return null;
	}

}
