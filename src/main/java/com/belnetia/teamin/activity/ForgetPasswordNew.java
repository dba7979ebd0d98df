/*
 * Resets a forgotten password by phone number in two steps. get_code checks the number and
 * requests a verification code; a successful 2004 reply in mHandler disables that button and runs
 * a 30-second countdown on its label. The complete button checks the new password and sends it
 * with the number and code, and mHandler's 2005 case closes the screen on success.
 */
package com.belnetia.teamin.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.bean.HttpForgtPWCodeRequest;
import com.belnetia.base.http.bean.HttpNewPassword;
import com.belnetia.base.http.handler.NewPasswordHandler;
import com.belnetia.teamin.R;
import com.belnetia.teamin.utils.AppUtils;

public class ForgetPasswordNew extends Activity implements View.OnClickListener{

	private EditText number;
	private EditText codeNumber;
	private EditText password;
	private EditText password_check;
	private Button mCodeRequest;// 获取验证码
	private Button newPws_complete;//完成确定更改密码
	private Resources mRes;
	private Button checkCode;
	
	/**
	 * Kept so onDestroy can cancel a running countdown, which would otherwise keep updating the
	 * button after the screen is gone.
	 */
	private CountDownTimer mTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_register_password2);
		mRes = getResources();
		ininView();
	}

	@Override
	protected void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	private void ininView() {
		number = (EditText) findViewById(R.id.number);
		codeNumber = (EditText) findViewById(R.id.code);
		mCodeRequest = (Button) findViewById(R.id.get_code);
		password = (EditText) findViewById(R.id.input_password);
		password_check = (EditText) findViewById(R.id.check_password);
		newPws_complete = (Button) findViewById(R.id.newPassword_complete);
		
		mCodeRequest.setOnClickListener(this);
		newPws_complete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code:
			getVerifyCode();
			break;
		case R.id.newPassword_complete:
			loginNewPsw();
			break;
		default:
			break;
		}
	}
	

	// 重新设置密码
	private void loginNewPsw() {
		String num = number.getText().toString();
		String code = codeNumber.getText().toString();
		String pass = password.getText().toString();
		String pass_check = password_check.getText().toString();

		// The length is checked before the match: 'abc' is rejected, while 'abcd' typed twice is
		// sent.
		if (pass.length() < 4) {
			AppUtils.showToast(this, "设置密码不能小于四位", false);
		} else if (!pass.equals(pass_check)) {
			AppUtils.showToast(this, "两次输入的密码一不致", false);
		} else {
			HttpNewPassword request = new HttpNewPassword(this, num, code, pass);

			// The new password also goes in as the request cookie, and this request gets its own
			// NewPasswordHandler instead of mHandler.
			request.setCookie(pass);
			request.setHandler(new NewPasswordHandler(getApplicationContext()));

			HttpRequestFace http = HttpRequestFace.getInstence(this);
			http.startRequestHttp(http.getNextToken(), request);
		}
	}
	
	

	/**
	 * 获取忘记密码验证码
	 */
	private void getVerifyCode() {
		String num = number.getText().toString().trim();
		// An invalid number sends nothing; checkNumber has already shown its toast.
		if (!checkNumber(num)) {
			newPws_complete.setEnabled(true);
			return;
		}
		HttpForgtPWCodeRequest request = new HttpForgtPWCodeRequest(this, num);
		request.setHandler(mHandler);
		HttpRequestFace http = HttpRequestFace.getInstence(this);
		http.startRequestHttp(http.getNextToken(), request);
	}
	private boolean checkNumber(String number) {
		boolean valid = false;
		// The number must have exactly 11 characters and then pass AppUtils.isPhoneNumber. Each
		// failure shows its own toast and returns false.
		if (number != null && number.length() == 11) {
			if (AppUtils.isPhoneNumber(number)) {
				valid = true;
			} else {
				AppUtils.showToast(this, mRes.getString(R.string.notice_input_num_illegal), false);
			}
		} else {
			AppUtils.showToast(this, mRes.getString(R.string.notice_input_phone_number), false);
		}
		return valid;
	}

	
	public void timerCountDown(int second) {
		// Converts seconds to milliseconds, with one tick a second: 30 gives 30000 ms, and a tick
		// at 29500 ms left shows '(29)'.
		int time = second * 1000;
		// The width from before the countdown is reapplied on every tick, so the shorter count
		// text does not resize the button.
		final int width = mCodeRequest.getWidth();
		mTimer = new CountDownTimer(time, 1000) {
			public void onTick(long millisUntilFinished) {
				mCodeRequest.setWidth(width);
				mCodeRequest.setText("(" + (millisUntilFinished / 1000) + ")");
			}

			public void onFinish() {
				resetVerifyButton();
			}

		};
		mTimer.start();
	}

	private void resetVerifyButton() {
		mCodeRequest.setText(R.string.get_check_code);
		mCodeRequest.setEnabled(true);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message carries an HttpRequestResult in obj and a request code in what.
			HttpRequestResult result = (HttpRequestResult) msg.obj;
			Log.d("ForgetPassword", "result : " + result.getResultMsg());
			switch (msg.what) {
			case 2004:// 发送验证码
				// An error reported by handleErrorMsg re-enables the button for another try.
				// Otherwise the button stays locked until the countdown's onFinish resets it.
				if (AppUtils.handleErrorMsg(result, ForgetPasswordNew.this)) {
					mCodeRequest.setEnabled(true);
					break;
				}
				mCodeRequest.setEnabled(false);
				timerCountDown(30);
				AppUtils.showToast(ForgetPasswordNew.this, mRes.getString(R.string.verify_code_sending_notice), false);
				break;
			case 2005: // 更改密码
				if (AppUtils.handleErrorMsg(result, ForgetPasswordNew.this)) {
					break;
				}
				AppUtils.showToast(ForgetPasswordNew.this, mRes.getString(R.string.forgot_pwd_notice), false);
				finish();
				break;
			}
		}
	};

	
	
}
