/*
 * After the server accepts a new password, stores its MD5 form in the saved user and opens
 * NavigationActivity. Var.getPasswordMD5 computes it from the plain text kept as the request
 * cookie.
 */
package com.belnetia.base.http.handler;

import android.content.Context;
import android.content.Intent;

import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.Var;
import com.belnetia.teamin.activity.NavigationActivity;

public class NewPasswordHandler extends HttpHandler {

	public NewPasswordHandler(Context context) {
		super(context);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result, int what) {
		String passwd = result.getHttpRequest().getCookie().toString();
		Var.getUser().password = Var.getPasswordMD5(passwd);
		Var.saveUser();
		Intent intent = new Intent();
		intent.setClass(mContext, NavigationActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

}
