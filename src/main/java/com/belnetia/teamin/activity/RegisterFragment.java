/*
 * Registration form for a phone number and a 4-character SMS code. The host activity must
 * implement LoginFragment.OnFragmentInteractionListener, and clicks hand the next step, the switch
 * to login and the code request to it. After a successful code request, the button counts down 30
 * seconds and an SMS receiver is registered; its handler fills in the code field. Detaching
 * unregisters the receiver.
 */
package com.belnetia.teamin.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belnetia.teamin.R;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.SmsReceiver;

public class RegisterFragment extends Fragment implements View.OnClickListener, TextWatcher {
    private static final String TAG = RegisterFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach and cleared in onDetach; while it is null, every click is ignored.
     */
    private LoginFragment.OnFragmentInteractionListener mListener;
    private Resources mRes;
    private Button mLogin;
    private TextView mLaunchLogin;
    private Button mVerify;
    private EditText mVerifyCode;
    private EditText mNum;

    /**
     * Countdown shown on the verify button after a code request succeeds.
     */
    private CountDownTimer mTimer = null;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RegisterFragment.
     */
    public static RegisterFragment newInstance(String param1, String param2) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public RegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_register, container, false);
        mLogin = (Button) root.findViewById(R.id.login_next);
        mLogin.setOnClickListener(this);
        mLaunchLogin = (TextView) root.findViewById(R.id.login_access);
        mLaunchLogin.setOnClickListener(this);
        mNum = (EditText) root.findViewById(R.id.number_input);
        mNum.addTextChangedListener(this);
        mVerifyCode = (EditText) root.findViewById(R.id.verify_input);
        mVerify = (Button) root.findViewById(R.id.get_verify_code);
        mVerify.setOnClickListener(this);
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any host that does not implement the listener fails here, with a message naming the
            // activity.
            mListener = (LoginFragment.OnFragmentInteractionListener) activity;
            mRes = activity.getResources();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Unregisters the SMS receiver so it does not outlive the host activity.
        unregisterListenSms();
    }

    @Override
    public void onClick(View v) {
        String number, verifyCode;
        if (mListener != null) {
            // 按下下一步按钮
            if (v.getId() == R.id.login_next) {
                verifyCode = mVerifyCode.getText().toString().trim();
                number = mNum.getText().toString().trim();
                // Both checks show their own toast on failure; checkCode runs only after the
                // number passes.
                if (checkNumber(number) && checkCode(verifyCode)) {
                    mListener.onRegisterNext(verifyCode, number);
                }
            } else if (v.getId() == R.id.login_access) {
                mListener.launchLogin();
            } else if (v.getId() == R.id.get_verify_code) {
                // Disabled before validation to block repeat taps. It is re-enabled if the number
                // is invalid; otherwise it stays disabled until verifyComplete reports the result.
                mVerify.setEnabled(false);
                number = mNum.getText().toString().trim();
                if (checkNumber(number)) {
                    mListener.getVerifyCode(number, new VerifyListenerImpl());
                } else {
                    mVerify.setEnabled(true);
                }
            }
        }
    }

    /**
     * 验证验证码格式是否正确
     * @param verifyCode 要验证的验证码
     * @return true验证通过
     */
    private boolean checkCode(String verifyCode) {
        // Only the length is checked: exactly 4 characters, so "12a4" passes and "123" fails.
        if (verifyCode != null && verifyCode.length() == 4) {
            return true;
        }
        AppUtils.showToast(getActivity(), mRes.getString(R.string.notice_wrong_verify_code), false);
        return false;
    }

    /**
     * 检查电话号码是否符合要求
     * @param number 要检查的电话号码
     * @return true电话号码合法
     */
    private boolean checkNumber(String number) {
        // Length is checked first, so "138" gets the "enter your number" toast and only
        // 11-character strings reach the format check.
        if (number == null || number.length() != 11) {
            AppUtils.showToast(getActivity(), mRes.getString(R.string.notice_input_phone_number), false);
            return false;
        }
        if (!AppUtils.isPhoneNumber(number)) {
            AppUtils.showToast(getActivity(), mRes.getString(R.string.notice_input_num_illegal), false);
            return false;
        }
        return true;
    }

    private class VerifyListenerImpl implements VerifyListener{

        @Override
        public void startVerify() {

        }

        @Override
        public void verifyComplete(boolean success) {
            if (success) {
                timerCountDown(30);
                mVerify.setEnabled(false);
                // Starts listening for the SMS only after the code request succeeds.
                registerListenSms();
                AppUtils.showToast(getActivity(), mRes.getString(R.string.verify_code_sending_notice), false);
            } else {
                mVerify.setEnabled(true);
            }
        }

        @Override
        public void verifyError(String msg) {
            AppUtils.showToast(getActivity(), msg, false);
        }
    }

    private void registerListenSms() {
        // Clears any earlier registration before registering again.
        unregisterListenSms();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        getActivity().registerReceiver(SmsReceiver.getInstence(mCodeHandler), mIntentFilter);
    }

    public void timerCountDown(int sec){
        final int mills = sec*1000;
        // The width is captured before the text changes, so the shorter "(n)" label does not
        // shrink the button.
        final int width = mVerify.getWidth();
        mTimer = new CountDownTimer(mills, 1000){
            @Override
            public void onTick(long millisUntilFinished) {
                mVerify.setWidth(width);
                // Each tick shows the remaining whole seconds in brackets; onFinish restores the
                // original label and re-enables the button.
                mVerify.setText("("+millisUntilFinished / 1000+")");
            }

            @Override
            public void onFinish() {
                resetVerifyButton();
            }
        };
        mTimer.start();
    }

    private void resetVerifyButton() {
        mVerify.setText(R.string.get_check_code);
        mVerify.setEnabled(true);
    }

    private void unregisterListenSms() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is swallowed; the receiver's state is cleared either way.
            getActivity().unregisterReceiver(SmsReceiver.getInstence(null));
        }catch (IllegalArgumentException e) {
            // 接收器未注册
        }finally {
            SmsReceiver.getInstence(null).clear();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The next button is enabled only while the number field has text.
        if (s == null || s.length() == 0) {
            mLogin.setEnabled(false);
        } else {
            mLogin.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 获取验证码结果的回调
     */
    public interface VerifyListener {
        void startVerify();
        void verifyComplete(boolean success);
        void verifyError(String msg);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; the message object is turned
     * into text and written into the code field.
     */
    private Handler mCodeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String code = msg.obj.toString();
            mVerifyCode.setText(code);
        }
    };
}
