/*
 * Base for every reply handler in this package: the request posts an HttpRequestResult as the
 * Message object, and handleMessage sorts it into three outcomes. A non-200 code goes to
 * onHttpFail. A 200 reply whose JSON lacks ok equal to "1", or does not parse, goes to
 * onRequestFail. Otherwise the subclass's onHttpSuccess runs first and the optional listener
 * second.
 */
package com.belnetia.base.http.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.teamin.CommonApplication;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.utils.AppUtils;

public abstract class HttpHandler extends Handler {

	public static final String TAG = "HttpHandler";
	public static final boolean DEBUG = true;

	protected Context mContext;
	private onHttpSuccessListener mListener;

	public HttpHandler(Context context) {
		mContext = context;
	}

	public HttpHandler(Context context, Looper looper) {
		super(looper);
		mContext = context;
	}

	public void setListener(onHttpSuccessListener listener) {
		mListener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be an HttpRequestResult, and the Message's what code is passed through
		// unchanged to onHttpSuccess.
		HttpRequestResult result = (HttpRequestResult) msg.obj;
		Log.d(TAG, ">>> " + result.getResultMsg());
		if (result.getResultCode() != 200) {
			onHttpFail(result);
		} else {
			String resultMsg = result.getResultMsg();
			ErrOrOkData eok = null;
			try {
				eok = JsonHelper.convertToObject(resultMsg, ErrOrOkData.class);
			} catch (Exception e) {

			}

			// Because parse errors are caught above, a body that is not valid JSON leaves eok null
			// and counts as a request failure. An example is a plain-text page returned with code
			// 200.
			if (eok == null || !"1".equals(eok.getOk())) {
				onRequestFail(result);
			} else {
				onHttpSuccess(result, msg.what);
				if (mListener != null) {
					mListener.onHttpSuccess(result);
				}
			}
		}

		super.handleMessage(msg);
	}

	public abstract void onHttpSuccess(HttpRequestResult result, int what);

	public void onHttpFail(HttpRequestResult result) {
		if (DEBUG) {
			AppUtils.handleErrorMsg(result, CommonApplication.getApplication());
		}

		if (mListener != null) {
			mListener.onHttpFail(result);
		}
	}

	public void onRequestFail(HttpRequestResult result) {
		if (DEBUG) {
			AppUtils.handleErrorMsg(result, CommonApplication.getApplication());
		}
		if (mListener != null) {
			mListener.onRequestFail(result);
		}
	}

}
