/*
 * Shows the welcome layout until the start button or the back key is pressed. Both run done, which
 * stores the flag and closes the screen.
 */
package com.belnetia.teamin.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.belnetia.teamin.R;
import com.belnetia.teamin.utils.SPUtility;

/**
 * First-run introduction shown over the login screen. Leaving it stores welcome=false so it is
 * shown only once.
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		Button start = (Button) findViewById(R.id.welcome_start);
		start.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		done();
	}

	@Override
	public void onBackPressed() {
		// Back also clears the flag, so leaving either way counts as having seen the screen.
		done();
	}

	private void done() {
		SharedPreferences.Editor ed = SPUtility.getInstence(getApplicationContext()).getSharedPref().edit();
		ed.putBoolean(SPUtility.WELCOME, false);
		// commit writes synchronously, so the stored value is already false when finish runs.
		ed.commit();
		finish();
	}
}
