/*
 * Collects a phone number and a name and sends an add-member request for the current user's
 * peopleId. onClick checks the phone first and then the name, stopping at the first failure with a
 * toast. When both pass, addMember fires the request and the screen finishes at once without
 * waiting for the reply. AddMemberHandler receives the reply, and the request carries a
 * ContactData with the same name and phone as its cookie.
 */
package com.belnetia.teamin.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.bean.HttpAddMemberRequest;
import com.belnetia.base.http.handler.AddMemberHandler;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.SPUtility;

public class AddMemberFromTelActivity extends ActionBarActivity implements
		View.OnClickListener {

	private static final String TAG = "AddMemberFromTelActivity";
	private EditText mETTel;
	private EditText mETName;
	private Button mBTCancel;
	private Button mBTOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_member_from_tel);
		findViews();
		initActionBar();
	}

	private void initActionBar() {
		SPUtility.getInstence(this.getApplicationContext());
		AppUtils.initActionBar2(this, "手机号码邀请", null);
	}

	private void findViews() {
		mETTel = (EditText) findViewById(R.id.et_tel);
		mETName = (EditText) findViewById(R.id.et_name);
		mBTCancel = (Button) findViewById(R.id.bt_cancel);
		mBTOk = (Button) findViewById(R.id.bt_ok);
		mBTCancel.setOnClickListener(this);
		mBTOk.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up button behaves like Back.
		case android.R.id.home: {
			super.onBackPressed();
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel:
			finish();
			break;
		case R.id.bt_ok:
			String tel = mETTel.getText().toString();
			String name = mETName.getText().toString();
			// Example: an empty phone shows the empty-number toast and the name is never checked;
			// a non-empty value that AppUtils.isPhoneNumber rejects shows the invalid-number
			// toast.
			if(!checkTel(tel)) {
				return;
			}
			
			if(!checkName(name)) {
				return;
			}
			
			addMember(tel, name);
			
			finish();
			
			break;
		}
	}

	private void addMember(String tel, String name) {
		// 添加联系人
		HttpAddMemberRequest request = new HttpAddMemberRequest(
				getApplicationContext(), Var.getUser().peopleId, tel,
				name);
		// The contact is attached as the request's cookie, so it travels with the request to the
		// handler when the reply arrives.
		MemberListActivity.ContactData item = new MemberListActivity.ContactData();
		item.setName(name);
		item.setTel(tel);
		// Request, handler and HttpRequestFace all get the application context; the activity
		// finishes right after addMember returns.
		request.setHandler(new AddMemberHandler(getApplicationContext()));
		request.setCookie(item);
		HttpRequestFace http = HttpRequestFace
				.getInstence(getApplicationContext());
		http.startRequestHttp(http.getNextToken(), request);
	}

	private boolean checkName(String name) {
		if(name == null || name.length() == 0) {
			AppUtils.showToast(this, "姓名不能为空！", false);
			return false;
		}
		return true;
	}

	private boolean checkTel(String tel) {
		// A null or empty value fails before the format check, so isPhoneNumber only ever sees a
		// non-empty string.
		if(tel == null || tel.length() == 0) {
			AppUtils.showToast(this, "号码不能为空！", false);
			return false;
		}
		if(!AppUtils.isPhoneNumber(tel)) {
			AppUtils.showToast(this, "非法的号码！", false);
			return false;
		}
		return true;
	}
}
