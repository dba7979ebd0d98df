package com.belnetia.teamin.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belnetia.teamin.R;
import com.belnetia.teamin.utils.AppUtils;

/**
 * Login by phone number and password, with links to registration and to the forgotten-password
 * screen. The host activity must implement OnFragmentInteractionListener.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    private OnFragmentInteractionListener mListener;
    private Resources mRes;
    private EditText mNum;
    private EditText mPasswd;
    private Button mLogin;
    private TextView mRegister;
    private TextView mForgot;

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        mNum = (EditText) root.findViewById(R.id.number_input);
        mPasswd = (EditText) root.findViewById(R.id.passwd_input);
        mLogin = (Button) root.findViewById(R.id.login_btn);
        mLogin.setOnClickListener(this);
        mRegister = (TextView) root.findViewById(R.id.register_access);
        mRegister.setOnClickListener(this);
        mForgot = (TextView) root.findViewById(R.id.forgot_passwd);
        mForgot.setOnClickListener(this);
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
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
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.login_btn) {
            String number = mNum.getText().toString().trim();
            String passwd = mPasswd.getText().toString().trim();
            if (number.length() == 0) {
                AppUtils.showToast(getActivity(), mRes.getString(R.string.notice_input_phone_number), false);
            } else if (passwd.length() == 0) {
                AppUtils.showToast(getActivity(), mRes.getString(R.string.account_input_passwd), false);
            } else {
                mListener.onLogin(number, passwd);
            }
        } else if (v.getId() == R.id.register_access) {
            mListener.launchRegister();
        } else if (v.getId() == R.id.forgot_passwd) {
            mListener.forgetPassword();
            Intent intent = new Intent();
            intent.setClass(getActivity(), ForgotPasswdActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Implemented by the activity that hosts the login, register and register-password fragments.
     */
    public interface OnFragmentInteractionListener {
        void onLogin(String num, String passwd);

        void launchRegister();

        void launchLogin();

        void forgetPassword();

        void onRegisterNext(String code, String number);

        void onRegister(String passwd, String repeat);

        void getVerifyCode(String num, RegisterFragment.VerifyListener verifyListener);
    }
}
