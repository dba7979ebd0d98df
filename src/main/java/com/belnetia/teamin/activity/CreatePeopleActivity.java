package com.belnetia.teamin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.bean.HttpCreatePeopleRequest;
import com.belnetia.base.http.handler.CreatePeopleHandler;
import com.belnetia.base.http.handler.onHttpSuccessListener;
import com.belnetia.teamin.BarActivity;
import com.belnetia.teamin.R;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.WeiqunProgressDialog;

/**
 * Creates a team by name. CreatePeopleHandler stores it and makes it the user's team; then the
 * router opens the team entry page.
 */
public class CreatePeopleActivity extends BarActivity implements View.OnClickListener {

	private EditText mName;
	private Button mCreate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_people);
		AppUtils.initActionBar2(this, getString(R.string.account_create_people), null);
		mName = (EditText) findViewById(R.id.people_name);
		mCreate = (Button) findViewById(R.id.create_people);
		mCreate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String name = mName.getText().toString().trim();
		if (name.length() == 0) {
			AppUtils.showToast(this, getString(R.string.account_input_people_name), false);
			return;
		}
		WeiqunProgressDialog.getProgressDialog(this).startProgressDialog();

		HttpCreatePeopleRequest request = new HttpCreatePeopleRequest(this, name);
		// CreatePeopleHandler reads the team name back from the cookie.
		request.setCookie(name);
		CreatePeopleHandler handler = new CreatePeopleHandler(getApplicationContext());
		handler.setListener(new onHttpSuccessListener() {
			@Override
			public void onHttpSuccess(HttpRequestResult result) {
				WeiqunProgressDialog.getProgressDialog(CreatePeopleActivity.this).stopProgressDialog();
				Intent intent = new Intent();
				intent.setClass(CreatePeopleActivity.this, NavigationActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onHttpFail(HttpRequestResult result) {
				WeiqunProgressDialog.getProgressDialog(CreatePeopleActivity.this).stopProgressDialog();
			}

			@Override
			public void onRequestFail(HttpRequestResult result) {
				WeiqunProgressDialog.getProgressDialog(CreatePeopleActivity.this).stopProgressDialog();
			}
		});
		request.setHandler(handler);
		HttpRequestFace http = HttpRequestFace.getInstence(this);
		http.startRequestHttp(http.getNextToken(), request);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
