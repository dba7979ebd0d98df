package com.belnetia.teamin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.bean.HttpLoginRequest;
import com.belnetia.base.http.handler.UpdateSessionHandler;
import com.belnetia.model.UserInfo;
import com.belnetia.model.Var;
import com.belnetia.teamin.ForgroundService;
import com.belnetia.teamin.json.bean.UserLogin;
import com.belnetia.teamin.utils.SPUtility;

/**
 * Launcher and restart target: opens the login, the no-team screen, the team entry page or the
 * main list for the saved user, then finishes. The extra "donot" (set by LoginActivity right
 * after a login) skips the session refresh.
 */
public class NavigationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UserInfo user = Var.getUser();
		Intent intent = new Intent();
		if (user.isNeedLogin) {
			intent.setClass(this, LoginActivity.class);
		} else {
			if (!getIntent().getBooleanExtra("donot", false)) {
				updateSession();
			}
			ForgroundService.startForgroundService(getApplicationContext());

			if (user.peopleId == null || user.peopleId.length() == 0 || "0".equals(user.peopleId)) {
				intent.setClass(this, NoTeamActivity.class);
			} else if (SPUtility.getInstence(this).isIgnoreEntry()) {
				intent.setClass(this, MainList_Activity.class);
			} else {
				intent.setClass(this, AccessTeamActivity.class);
			}
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Logs in again with the saved number and password: UpdateSessionHandler stores the new sid,
	 * points MQTT at the server's broker, starts it and registers the device.
	 */
	private void updateSession() {
		HttpLoginRequest request = new HttpLoginRequest(this, new UserLogin(this));
		request.setHandler(new UpdateSessionHandler(getApplicationContext()));
		HttpRequestFace http = HttpRequestFace.getInstence(getApplicationContext());
		http.startRequestHttp(http.getNextToken(), request);
	}
}
