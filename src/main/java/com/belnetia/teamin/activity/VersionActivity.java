/*
 * Shows the installed version name and version code on the about screen. Clicking the check button
 * toasts that a check is running and passes the check to NewVersion.update.
 */
package com.belnetia.teamin.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.df.global.Sys;
import com.belnetia.model.NewVersion;
import com.belnetia.teamin.BarActivity;
import com.belnetia.teamin.R;
import com.belnetia.teamin.utils.AppUtils;

/**
 * About screen: the installed version and a check for a newer one (NewVersion offers the
 * download when there is one).
 */
public class VersionActivity extends BarActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		AppUtils.initActionBar2(this, getString(R.string.account_about), null);

		String name = "";
		try {
			// This looks up the app's own package. If the lookup fails, name stays empty and the
			// screen still shows, with only the version code filled in.
			name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Sys.logErrNoMsg(e);
		}
		TextView version = (TextView) findViewById(R.id.version_name);
		// The string resource takes two format arguments: the version name first, then the code
		// from Sys.getVerCode.
		version.setText(getString(R.string.account_version, name, Sys.getVerCode()));
		Button check = (Button) findViewById(R.id.version_check);
		check.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		AppUtils.showToast(this, getString(R.string.account_version_checking), false);
		NewVersion.update(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow that initActionBar2 enables closes the screen. The item is still passed on
		// to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
