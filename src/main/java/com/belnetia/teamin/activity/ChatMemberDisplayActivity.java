/*
 * Shows one discussion-group member, whose "name", "tel", "uid" and "group_id" come from intent
 * extras, and removes that member from the group when the action button is pressed. onClick sends
 * an HttpDelPersonRequest holding only that uid. This activity is the handler's listener, so on
 * success it returns RESULT_OK with the uid to its caller and finishes. Both failure callbacks are
 * empty, which leaves the screen open.
 */
package com.belnetia.teamin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.bean.HttpDelPersonRequest;
import com.belnetia.base.http.handler.DelGroupPersonHandler;
import com.belnetia.base.http.handler.onHttpSuccessListener;
import com.belnetia.teamin.R;
import com.belnetia.teamin.json.bean.DelPersonData;

import java.util.ArrayList;

public class ChatMemberDisplayActivity extends ActionBarActivity implements
		View.OnClickListener, onHttpSuccessListener {

	private TextView mName;
	private String mNameText;

	private TextView mTel;
	private String mTelText;
	private Button mAction;
	private String mUid;
	private String mGroupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_member_display);
		findViews();
		initData();
	}

	private void findViews() {
		mName = (TextView) findViewById(R.id.joiner_name);
		mTel = (TextView) findViewById(R.id.joiner_tel);
		mAction = (Button) findViewById(R.id.joiner_action);
	}

	private void initData() {
		Intent intent = getIntent();
		mNameText = intent.getStringExtra("name");
		mTelText = intent.getStringExtra("tel");
		mUid = intent.getStringExtra("uid");
		mGroupId = intent.getStringExtra("group_id");
		mName.setText(mNameText);
		mTel.setText(mTelText);
		mAction.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A fresh single-uid delete request is built on every click, so repeated taps send
		// repeated requests.
		DelPersonData data = new DelPersonData();
		ArrayList<String> list = new ArrayList<String>();
		list.add(mUid);
		data.setUid(list);
		HttpDelPersonRequest request = new HttpDelPersonRequest(
				getApplicationContext(), mGroupId, data);
		request.setHandler(new DelGroupPersonHandler(getApplicationContext(),
				this));
		HttpRequestFace http = HttpRequestFace
				.getInstence(getApplicationContext());
		http.startRequestHttp(http.getNextToken(), request);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result) {
		// The removed uid is handed back so the caller can tell which member left.
		Intent data = new Intent();
		data.putExtra("uid", mUid);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onHttpFail(HttpRequestResult result) {

	}

	@Override
	public void onRequestFail(HttpRequestResult result) {

	}
}
