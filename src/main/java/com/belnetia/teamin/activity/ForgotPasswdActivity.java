/*
 * Runs the forgot-password phone check: the user enters a phone number, requests an SMS code, then
 * submits the number together with the code. Both requests go through HttpRequestFace with
 * mHandler as the reply target, and mHandler drives the rest of the flow. A successful code
 * request starts a 30-second countdown on the request button and registers an SMS receiver whose
 * mCodeHandler fills in the code field. A successful check opens ForgetPasswordNew and closes this
 * screen. The SMS receiver is unregistered when a code arrives, before each new registration and
 * in onStop.
 */
package com.belnetia.teamin.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.bean.HttpForgtPWCodeRequest;
import com.belnetia.base.http.bean.HttpNewPWCodeRequest;
import com.belnetia.teamin.R;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.SmsReceiver;

public class ForgotPasswdActivity extends SwipeRightCloseActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = "ForgotPasswdActivity";
    private Button mCodeRequest, mCodeCheck;
    private TextView mUnUseText;
    private EditText mNum, mCode;
    private Resources mRes;
    /**
     * Holds the countdown started by timerCountDown; it stays null until the first successful code
     * request.
     */
    private CountDownTimer mTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the registration layout; initUI hides its login_access text and relabels the next
        // button for this flow.
        setContentView(R.layout.fragment_register);
        mRes = getResources();
        initUI();
    }

    private void initUI() {
        mNum = (EditText) findViewById(R.id.number_input);
        mCode = (EditText) findViewById(R.id.verify_input);
        mCodeRequest = (Button) findViewById(R.id.get_verify_code);
        mCodeCheck = (Button) findViewById(R.id.login_next);
        mUnUseText = (TextView) findViewById(R.id.login_access);
        mUnUseText.setVisibility(View.GONE);
        mCodeRequest.setOnClickListener(this);
        mCodeCheck.setOnClickListener(this);
        mCodeCheck.setText(R.string.forgot_pwd_check);
        // Only the number field is watched, so the check button's enabled state follows the number
        // field alone, never the code field.
        mNum.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.get_verify_code) {
            // Disabled before the request so repeated taps cannot send several code requests; it
            // is enabled again by getVerifyCode on an invalid number, by mHandler on an error
            // reply, or when the countdown ends.
            mCodeRequest.setEnabled(false);
            getVerifyCode();
        } else if (v.getId() == R.id.login_next) {
            checkVerifyCode();
        }
    }

    private void checkVerifyCode() {
        String num = mNum.getText().toString().trim();
        String code = mCode.getText().toString().trim();
        // The && stops early, so an invalid number shows only its own toast and the code is not
        // checked.
        if (checkNumber(num) && checkCode(code)) {
            HttpNewPWCodeRequest request = new HttpNewPWCodeRequest(ForgotPasswdActivity.this, code, num);
            request.setHandler(mHandler);
            HttpRequestFace http = HttpRequestFace.getInstence(ForgotPasswdActivity.this);
            http.startRequestHttp(http.getNextToken(), request);
        }
    }

    private void getVerifyCode() {

        String num = mNum.getText().toString().trim();
        // No request is sent here, so the button disabled in onClick is enabled again.
        if (!checkNumber(num)) {
            mCodeRequest.setEnabled(true);
        } else {
            HttpForgtPWCodeRequest request = new HttpForgtPWCodeRequest(ForgotPasswdActivity.this, num);
            request.setHandler(mHandler);
            HttpRequestFace http = HttpRequestFace.getInstence(ForgotPasswdActivity.this);
            http.startRequestHttp(http.getNextToken(), request);
        }
    }

    public void timerCountDown(int second) {
        int time = second * 1000;
        // The width is captured before the text changes so that each tick can pin it, which keeps
        // the button from shrinking to fit short text such as (29).
        final int width = mCodeRequest.getWidth();
        mTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCodeRequest.setWidth(width);
                // Integer division of the remaining milliseconds, so 29,400 ms left shows (29).
                mCodeRequest.setText("(" + millisUntilFinished/1000 + ")");
            }

            @Override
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

    private boolean checkCode(String code) {
        boolean valid = false;
        // The code must be exactly four characters after trimming; its content is not checked, so
        // any four characters pass.
        if (null != code && code.length() == 4) {
            valid = true;
        } else {
            AppUtils.showToast(this, mRes.getString(R.string.notice_wrong_verify_code), false);
        }
        return valid;
    }

    private boolean checkNumber(String number) {
        boolean valid = false;
        // Length is checked first, so only an 11-character string reaches AppUtils.isPhoneNumber.
        // A wrong length, including null, gets the input-phone-number toast, while a failed
        // isPhoneNumber gets the illegal-number toast.
        if (null != number && number.length() == 11) {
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

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message is cast to HttpRequestResult before the switch, so each reply posted
            // here must carry one in obj.
            HttpRequestResult result = (HttpRequestResult) msg.obj;
            Log.d(TAG, "result : " + result.getResultMsg());
            switch (msg.what) {
                case 2004:
                    // A true return from handleErrorMsg is treated as failure: the button comes
                    // back at once, and no countdown or SMS listening starts.
                    if (AppUtils.handleErrorMsg(result, ForgotPasswdActivity.this)) {
                        mCodeRequest.setEnabled(true);
                    } else {
                        timerCountDown(30);
                        registerListenSms();
                        AppUtils.showToast(ForgotPasswdActivity.this, mRes.getString(R.string.verify_code_sending_notice), false);
                    }
                    break;
                case 2005:
                    // Only a false return from handleErrorMsg moves on; finish() takes this screen
                    // off the back stack, so Back from the new-password screen does not return
                    // here.
                    if (!AppUtils.handleErrorMsg(result, ForgotPasswdActivity.this)) {
                        AppUtils.showToast(ForgotPasswdActivity.this, mRes.getString(R.string.forgot_pwd_notice), false);
                        Intent intent = new Intent();
                        intent.setClass(ForgotPasswdActivity.this, ForgetPasswordNew.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        }
    };

    private Handler mCodeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Listening stops after the first delivered code, so later SMS messages do not
            // overwrite the field.
            unregisterListenSms();
            String code = msg.obj.toString();
            mCode.setText(code);
        }
    };

    private void registerListenSms() {
        // Unregistering first keeps the receiver from being registered twice when a second code is
        // requested.
        unregisterListenSms();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(SmsReceiver.getInstence(mCodeHandler) , filter);
    }
    private void unregisterListenSms() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, as in onStop without a prior code request. That case is ignored, and the
            // finally block still clears the receiver even though the catch returns.
            unregisterReceiver(SmsReceiver.getInstence(null));
        } catch (IllegalArgumentException ex) {
            return;
        }finally {
            SmsReceiver.getInstence(null).clear();
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The check button is enabled exactly when the number field holds at least one character.
        if (s == null || 0 == s.length()) {
            mCodeCheck.setEnabled(false);
        } else {
            mCodeCheck.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // SMS listening stops whenever the screen leaves view, so a code that arrives after that
        // is not filled in.
        unregisterListenSms();
    }
}
