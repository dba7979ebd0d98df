/*
 * Runs the sign-in and sign-up screens by swapping three fragments in one container and turning
 * each fragment callback into an HTTP request whose result returns through LoginHandler. A login
 * goes onLogin, then handleLoginMsg, then saveUserInfo, and ends by opening NavigationActivity.
 * Sign-up goes getVerifyCode, onRegisterNext (server code check), the password fragment,
 * onRegister, then saveRegUserInfo, which sends a login request of its own. mRegisterNum and mCode
 * carry data between sign-up steps, and mUserInfo must be set before any login request because the
 * success handler reads it. Before most requests the progress dialog is started, and the result or
 * failure callbacks dismiss it.
 */
package com.belnetia.teamin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.df.Pack;
import com.df.apis.RespMsg;
import com.df.apis.api;
import com.df.global.Sys;
import com.df.pomelo.PomeloMsg;
import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.bean.HttpCodeRequest;
import com.belnetia.base.http.bean.HttpLoginRequest;
import com.belnetia.base.http.bean.HttpRegistRequest;
import com.belnetia.base.http.bean.HttpVerifyCodeRequest;
import com.belnetia.base.http.handler.HttpHandler;
import com.belnetia.model.Var;
import com.belnetia.teamin.MqttService;
import com.belnetia.teamin.R;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.AccountData;
import com.belnetia.teamin.json.bean.RegAccountData;
import com.belnetia.teamin.json.bean.UserLogin;
import com.belnetia.teamin.json.bean.UserRegister;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.SPUtility;
import com.belnetia.teamin.utils.WeiqunProgressDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Hosts the fragments and receives their callbacks through OnFragmentInteractionListener.
 */
public class LoginActivity extends ActionBarActivity implements
		LoginFragment.OnFragmentInteractionListener {

	private static final String TAG = "LoginActivity";

	/**
	 * Position codes understood by displayView; mPosition keeps the one shown.
	 */
	private static final int LOGIN_FRAGMENT_CODE = 1000;
	private static final int REGISTER_FRAGMENT_CODE = 1001;
	private static final int REGISTER_PASSWORD_FRAGMENT_CODE = 1002;

	/**
	 * Set by the first back press and cleared 2000 ms later; being static, it is shared by every
	 * instance of this activity.
	 */
	private static boolean mDoubleBackToExitPressedOnce = false;

	private int mPosition = LOGIN_FRAGMENT_CODE;
	private Resources mRes;
	private WeiqunProgressDialog mProgressDialog = null;

	/**
	 * Created in onCreate and set on every request, so all HTTP results reach LoginHandler.
	 */
	private Handler mHandler;
	/**
	 * Typed credentials of the latest login request; saveUserInfo copies the number and password
	 * from here.
	 */
	private UserLogin mUserInfo;
	/**
	 * Stored by getVerifyCode and told the outcome when the code-request result (case 2002)
	 * arrives.
	 */
	private RegisterFragment.VerifyListener mVerifyListener;
	/**
	 * Number and code saved by onRegisterNext so that the later onRegister can build the
	 * registration from them.
	 */
	private String mRegisterNum;
	private String mCode;

	/**
	 * Read back by saveRegUserInfo for the phone number and password.
	 */
	private UserRegister mUserRegInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		AppUtils.initActionBar3(this, "团队说", "");
		// The handler must exist before the first fragment can fire a request.
		mHandler = new LoginHandler(getApplicationContext());
		displayView(mPosition);
		mRes = getResources();

		// The welcome page opens on top of this activity, which stays underneath.
		if (SPUtility.getInstence(this).isNeedWelcomePage()) {
			launchWelcomePage();
		}
	}

	private void launchWelcomePage() {
		Intent intent = new Intent();
		intent.setClass(this, WelcomeActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Only a second press within 2 seconds does the default back action: a press at 0 s arms
		// the flag, one at 1.5 s exits, one at 2.5 s just arms it again.
		if (mDoubleBackToExitPressedOnce) {
			super.onBackPressed();
		} else {
			this.mDoubleBackToExitPressedOnce = true;
			AppUtils.showToast(
					LoginActivity.this,
					getResources().getString(
							R.string.onbackpress_double_click), false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mDoubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}

	private class LoginHandler extends HttpHandler {

		public LoginHandler(Context context) {
			super(context);
		}

		@Override
		public void onHttpSuccess(HttpRequestResult result, int what) {
			// what identifies the finished request: login, register, code request, code check
			switch (what) {
			case 2000:
				handleLoginMsg(result);
				break;
			case 2001:
				handleRegisterCompleteMsg(result);
				break;
			case 2002:
				// As in the other handlers, a true result from handleErrorMsg means failure, so
				// the listener then gets false.
				if (AppUtils.handleErrorMsg(result, LoginActivity.this)) {
					mVerifyListener.verifyComplete(false);
				} else {
					mVerifyListener.verifyComplete(true);
				}
				break;
			case 2003:
				handleVerifyCodeCompleteMsg(result);
				break;
			}
		}

		@Override
		public void onHttpFail(HttpRequestResult result) {
			// The dialog is dismissed before the base class handles the failure, so the spinner
			// does not stay up.
			dismissProgressDialog();
			super.onHttpFail(result);
		}

		@Override
		public void onRequestFail(HttpRequestResult result) {
			dismissProgressDialog();
			super.onRequestFail(result);
		}
	};

	protected void handleVerifyCodeCompleteMsg(HttpRequestResult result) {
		dismissProgressDialog();
		// The password step is shown only once the server accepts the code.
		if (!AppUtils.handleErrorMsg(result, LoginActivity.this)) {
			displayView(REGISTER_PASSWORD_FRAGMENT_CODE);
			mPosition = REGISTER_PASSWORD_FRAGMENT_CODE;
		}
	}

	protected void handleRegisterCompleteMsg(HttpRequestResult result) {
		dismissProgressDialog();
		if (!AppUtils.handleErrorMsg(result, LoginActivity.this)) {
			saveRegUserInfo(result);
		}
	}

	protected void handleLoginMsg(HttpRequestResult result) {
		dismissProgressDialog();
		// On success the account is stored, RESULT_OK is reported, this screen is finished and
		// NavigationActivity is opened with the extra "donot" set to true.
		if (!AppUtils.handleErrorMsg(result, LoginActivity.this)) {
			saveUserInfo(result);
			setResult(RESULT_OK);
			finish();
            android.content.Intent intent = new android.content.Intent();
            intent.setClass(LoginActivity.this, NavigationActivity.class);
            intent.putExtra("donot", true);
            startActivity(intent);
		}
		
	}

	/**
	 * Parses the response JSON into AccountData, then fills Var's user from it and from mUserInfo,
	 * persists it, switches the provider database and re-registers with the api and PomeloMsg.
	 */
	private void saveUserInfo(HttpRequestResult result) {
		String msg = result.getResultMsg();
		AccountData user = JsonHelper.convertToObject(msg, AccountData.class);
		MqttService.actionStart(Sys.appContext);

		Var.getUser().telphone = mUserInfo.getUserNum();
		Var.getUser().password = mUserInfo.getUserPasswd();
		Var.getUser().uid = user.getUid();
		Var.getUser().name = user.getName();
		Var.getUser().sid = user.getSid();
		Var.getUser().type = user.getType();
		Var.getUser().contactName = user.getContact();
		Var.getUser().nickName = user.getNickName();
		Var.getUser().desc = user.getDesc();
		// A non-empty gid overwrites peopleId; an empty one keeps whatever value was there.
		if (user.getGid().length() > 0) {

			Var.getUser().peopleId = user.getGid();
		}
		
		Var.getUser().peopleOwer = user.getOwnerId();
		Var.getUser().peopleName = user.getGname();

		// Cleared before saveUser so that the saved record carries it.
		Var.getUser().isNeedLogin = false;
		Var.saveUser();

		// The database file is named after the uid, e.g. uid 42 gives "42.db".
		AppContentProvider.switchDatabase(this, user.getUid() + ".db");

		// The reply is only surfaced, through Sys.msg, when it failed; null serves as the Unit
		// result.
		api.userLogin(Pack.getDeviceID(), 1L, false, new Function1<RespMsg<String>, Unit>() {
			
			@Override
			public Unit invoke(RespMsg<String> res) {
				if (res.failed()) {
					Sys.msg(res.getMsg());
				}
				return null;
			}
		});
		PomeloMsg.reInit();
	}

	/**
	 * Stores the fewer fields that a registration reply carries, then logs in at once so the usual
	 * login path completes the account.
	 */
	private void saveRegUserInfo(HttpRequestResult result) {
		final String msg = result.getResultMsg();
		RegAccountData user = JsonHelper.convertToObject(msg,
				RegAccountData.class);
		Var.getUser().telphone = mUserRegInfo.getUserNum();
		Var.getUser().password = mUserRegInfo.getUserPasswd();
		Var.getUser().uid = user.getUid();
		Var.getUser().name = user.getName();
		Var.getUser().sid = user.getSid();

		Var.getUser().isNeedLogin = false;
		Var.saveUser();

		AppContentProvider.switchDatabase(this, Var.getUser().uid + ".db");

		// Replaced before the request because handleLoginMsg, reached as case 2000, hands on to
		// saveUserInfo, which reads this object.
		mUserInfo = new UserLogin(LoginActivity.this);
		HttpLoginRequest request = new HttpLoginRequest(
				LoginActivity.this, mUserInfo);
		request.setHandler(mHandler);
		HttpRequestFace http = HttpRequestFace
				.getInstence(LoginActivity.this);
		http.startRequestHttp(http.getNextToken(), request);
		
		api.userLogin(Pack.getDeviceID(), 1L, false, new Function1<RespMsg<String>, Unit>() {

					@Override
					public Unit invoke(RespMsg<String> res) {
						if (res.failed()) {
							Sys.msg(res.getMsg());
						}
						return null;
					}
				});
		PomeloMsg.reInit();
	}

	@Override
	public void onRegisterNext(String code, String number) {

		// The dialog is shown first; an empty code dismisses it again right away with an error
		// toast.
		startProgressDialog(mRes.getString(R.string.notice_checking_code));
		if (!checkCodeLocal(code)) {
			AppUtils.showToast(this, getResources()
					.getString(R.string.verify_code_error), false);
			dismissProgressDialog();
		} else {
			// Stored only after the local check passes; the server check result comes back as case
			// 2003.
			mCode = code;
			mRegisterNum = number;
			HttpVerifyCodeRequest request = new HttpVerifyCodeRequest(
					LoginActivity.this, code, number);
			request.setHandler(mHandler);
			HttpRequestFace http = HttpRequestFace
					.getInstence(LoginActivity.this);
			http.startRequestHttp(http.getNextToken(), request);
		}
	}

	@Override
	public void forgetPassword() {
	}

	@Override
	public void onRegister(String passwd, String repeat) {
		// checkPasswd shows its own toast when it rejects the input, so only the dialog needs
		// closing here.
		startProgressDialog(mRes.getString(R.string.notice_register));
		if (!checkPasswd(passwd, repeat)) {
			dismissProgressDialog();
		} else {
			Log.d(TAG, "code : " + mCode);
			Log.d(TAG, "num : " + mRegisterNum);
			// The registered number is passed twice, in the second and fourth arguments.
			mUserRegInfo = new UserRegister(this, mRegisterNum, passwd,
					mRegisterNum, mCode);
			HttpRegistRequest request = new HttpRegistRequest(
					LoginActivity.this, mUserRegInfo);
			request.setHandler(mHandler);
			HttpRequestFace http = HttpRequestFace
					.getInstence(LoginActivity.this);
			http.startRequestHttp(http.getNextToken(), request);
		}
	}

	@Override
	public void onLogin(String num, String passwd) {
		startProgressDialog(mRes.getString(R.string.notice_logining));

		// Saved in the field before sending so the success path can read the typed credentials.
		mUserInfo = new UserLogin(this, num, passwd);
		HttpLoginRequest request = new HttpLoginRequest(LoginActivity.this,
				mUserInfo);
		request.setHandler(mHandler);
		HttpRequestFace http = HttpRequestFace.getInstence(LoginActivity.this);
		http.startRequestHttp(http.getNextToken(), request);
		Log.d(TAG, "$$$$$$$$ " + request);
	}

	@Override
	public void launchRegister() {
		displayView(REGISTER_FRAGMENT_CODE);
		mPosition = REGISTER_FRAGMENT_CODE;
	}

	@Override
	public void launchLogin() {
		displayView(LOGIN_FRAGMENT_CODE);
		mPosition = LOGIN_FRAGMENT_CODE;
	}

	@Override
	public void getVerifyCode(String num, RegisterFragment.VerifyListener verifyListener) {
		mRegisterNum = num;
		mVerifyListener = verifyListener;
		mVerifyListener.startVerify();
		HttpCodeRequest request = new HttpCodeRequest(LoginActivity.this, num);
		request.setHandler(mHandler);
		HttpRequestFace http = HttpRequestFace.getInstence(LoginActivity.this);
		http.startRequestHttp(http.getNextToken(), request);
	}

	private boolean checkPasswd(String passwd, String repeat) {
		boolean pass = false;
		// Passwords of three characters or fewer are rejected, e.g. "abc" fails and "abcd" passes;
		// the repeat must then be non-empty and equal.
		if (passwd == null || passwd.length() <= 3) {
			AppUtils.showToast(this,
					mRes.getString(R.string.reset_passwd_empty_error), false);
		} else if (repeat == null || repeat.length() <= 0
				|| !passwd.equals(repeat)) {
			AppUtils.showToast(this,
					mRes.getString(R.string.reset_passwd_notsame_error), false);
		} else {
			pass = true;
		}

		return pass;
	}

	private boolean checkCodeLocal(String code) {
		boolean localpass = false;
		// Only presence is checked: any non-empty code passes, and the server judges its validity.
		if (code != null && code.length() > 0) {
			localpass = true;
		}

		return localpass;
	}

	private void startProgressDialog(String msg) {
		// Created lazily on first use and reused for every later request.
		if (mProgressDialog == null) {
			mProgressDialog = WeiqunProgressDialog.getProgressDialog(this);
		}
		mProgressDialog.startProgressDialog();
		mProgressDialog.setMessage(msg);
	}

	private void dismissProgressDialog() {
		// Cancels only a dialog that is showing, so repeated dismiss calls do nothing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}

	private void displayView(int position) {

		Fragment fragment = null;
		// An unknown position makes no fragment, logs an error and leaves both the view and
		// mPosition unchanged.
		switch (position) {
		case LOGIN_FRAGMENT_CODE:
			fragment = new LoginFragment();
			break;
		case REGISTER_FRAGMENT_CODE:
			fragment = new RegisterFragment();
			break;
		case REGISTER_PASSWORD_FRAGMENT_CODE:
			fragment = new RegisterPasswdFragment();
			break;
		default:
			break;
		}

		if (fragment != null) {
			mPosition = position;
			FragmentManager fragmentManager = getSupportFragmentManager();
			// commitAllowingStateLoss lets HTTP results that arrive after the activity's state is
			// saved still swap fragments without throwing.
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment)
					.commitAllowingStateLoss();

		} else {
			Log.e(TAG, "Error in creating fragment");
		}
	}

}
