package com.belnetia.teamin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belnetia.teamin.R;

/**
 * Last register step, after the SMS code was accepted: the password twice. The host activity
 * (LoginFragment.OnFragmentInteractionListener) checks and registers.
 */
public class RegisterPasswdFragment extends Fragment implements View.OnClickListener {

    private LoginFragment.OnFragmentInteractionListener mListener;
    private EditText mPasswd;
    private EditText mRepeat;
    private Button mComplete;
    private TextView mLaunchLogin;

    public RegisterPasswdFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register_passwd, container, false);
        mPasswd = (EditText) root.findViewById(R.id.passwd_input);
        mRepeat = (EditText) root.findViewById(R.id.passwd_confirm);
        mComplete = (Button) root.findViewById(R.id.register_complete);
        mComplete.setOnClickListener(this);
        mLaunchLogin = (TextView) root.findViewById(R.id.login_access);
        mLaunchLogin.setOnClickListener(this);
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (LoginFragment.OnFragmentInteractionListener) activity;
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
        if (v.getId() == R.id.register_complete) {
            mListener.onRegister(mPasswd.getText().toString().trim(),
                    mRepeat.getText().toString().trim());
        } else if (v.getId() == R.id.login_access) {
            mListener.launchLogin();
        }
    }
}
