/*
 * Shows a member's details and saves edits: the nickname for anyone, the name and memo only for
 * the user's own record. The uid extra drives an asynchronous provider query that fills the form
 * and records the loaded nickname. save sends one HTTP request per changed part, and onHttpSuccess
 * stores the accepted values locally and closes the screen.
 */
package com.belnetia.teamin.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.bean.HttpNickUpdateRequest;
import com.belnetia.base.http.bean.HttpUserInfoUploadRequest;
import com.belnetia.base.http.handler.UserInfoHandler;
import com.belnetia.base.http.handler.onHttpSuccessListener;
import com.belnetia.model.DB;
import com.belnetia.model.MemberListResult;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.SPUtility;
import com.belnetia.teamin.utils.WeiqunProgressDialog;

public class EditMemberActivity extends ActionBarActivity implements View.OnClickListener, onHttpSuccessListener {

	private static final String TAG = EditMemberActivity.class.getSimpleName();

	private EditText mETName;
	private EditText mETNickname;
	private EditText mETMemo;

	private TextView mTVTel;
	private Button mBtnCancel;
	private Button mBtnOk;

	/**
	 * Column order here fixes the cursor positions used by the INDEX_ constants below, so
	 * reordering one requires changing the other.
	 */
	private static final String[] PROJECTION = new String[] {
			"_id",
			"uid",
			"nick_name",
			"name",
			"tel",
			"desc",
	};

	private static final int INDEX_ID = 0;
	private static final int INDEX_UID = 1;
	private static final int INDEX_NICKNAME = 2;
	private static final int INDEX_NAME = 3;
	private static final int INDEX_TEL = 4;
	private static final int INDEX_MEMO = 5;

	private MemberQueryService mService;
	private String mUid;
	private String mNickname;
	private String mMemo;
	private String mName;

	/**
	 * Holds the nickname as loaded from the provider, which save compares against. It stays empty
	 * until the query returns and may become null if the column is null.
	 */
	String startNickName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_member);
		findViews();
		initData();
		AppUtils.initActionBar2(this, null, "个人信息");
	}

	private void initData() {
		mBtnCancel.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
		mUid = getIntent().getStringExtra("uid");
		startQuery();
	}

	private void startQuery() {
		if (mService == null) {
			mService = new MemberQueryService(this);
		}
		// Selects rows whose uid matches the extra, with no cookie and the default sort; the first
		// row is handled in MemberQueryService.onQueryComplete.
		mService.startQuery(mService.getNextToken(), null, AppContentProvider.MEMBER_URI, PROJECTION, "uid =?", new String[] { mUid }, null);
	}

	private void findViews() {
		mETName = (EditText) findViewById(R.id.et_name);
		mETNickname = (EditText) findViewById(R.id.et_nickname);
		mETMemo = (EditText) findViewById(R.id.et_memo);
		mTVTel = (TextView) findViewById(R.id.tv_tel);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnOk = (Button) findViewById(R.id.btn_ok);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_ok:
			save();
			break;
		default:
			break;
		}
	}

	private void save() {
		String uid = Var.getUser().uid;
		// The nickname is not trimmed while the name and memo are. For a stored nickname Bo,
		// typing ' Bo' counts as a change and is sent.
		mNickname = mETNickname.getText().toString();
		mMemo = mETMemo.getText().toString().trim();
		mName = mETName.getText().toString().trim();

		boolean save = false;
		// A null baseline is compared as empty, so an empty field over a null stored nickname
		// sends nothing.
		if (!mNickname.equals(startNickName == null ? "" : startNickName)) {
		  save = true;
			saveNickName();
		}

		// The name and memo are saved only for the logged-in user's own record; for other members
		// updateUI has disabled those fields.
		if (uid.equals(mUid)) {
			if (!mName.equals(Var.getUser().name) || !mMemo.equals(Var.getUser().desc)) {
        save = true;
				saveUserInfo();
			}
			// The cached user is updated and saved at once, before and regardless of the server's
			// reply. The memo goes into both desc and meon.
			Var.getUser().name = mName;
			Var.getUser().nickName = mNickname;
			Var.getUser().desc = mMemo;
			Var.getUser().meon = mMemo;
			Var.saveUser();
		}
		// With nothing changed, the screen closes here. Otherwise it stays open until
		// onHttpSuccess finishes it, and when both requests are sent the first success closes it.
		if(!save){
			finish();
		}
	}

	private void saveNickName() {
		WeiqunProgressDialog.getProgressDialog(this).startProgressDialog();
		HttpNickUpdateRequest request = new HttpNickUpdateRequest(getApplicationContext(), mUid, mNickname);
		UserInfoHandler handler = new UserInfoHandler(getApplicationContext());
		request.setHandler(handler);
		handler.setListener(this);
		HttpRequestFace http = HttpRequestFace.getInstence(getApplicationContext());
		http.startRequestHttp(http.getNextToken(), request);
	}

	private void saveUserInfo() {
		WeiqunProgressDialog.getProgressDialog(this).startProgressDialog();
		HttpUserInfoUploadRequest request = new HttpUserInfoUploadRequest(this, mName, mMemo, null);
		UserInfoHandler handler = new UserInfoHandler(getApplicationContext());
		request.setHandler(handler);
		handler.setListener(this);
		HttpRequestFace http = HttpRequestFace.getInstence(getApplicationContext());
		http.startRequestHttp(http.getNextToken(), request);
	}

	private void updateUI(String name, String tel, String nickname, String memo) {
		SPUtility.getInstence(getApplicationContext());
		String uid = Var.getUser().uid;
		mETName.setText(name);
		mTVTel.setText(tel);
		// An empty or null nickname or memo leaves the field's current text, while the name and
		// tel are set even when null.
		if (nickname != null && nickname.length() > 0) {
			mETNickname.setText(nickname);
		}
		if (memo != null && memo.length() > 0) {
			mETMemo.setText(memo);
		}
		if (!uid.equals(mUid)) {
			mETName.setEnabled(false);
			mETMemo.setEnabled(false);
		}
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result) {
		WeiqunProgressDialog.getProgressDialog(this).stopProgressDialog();
		// The what value set on the request's handler tells which request answered: 3020 for the
		// user info upload, 3021 for the nickname.
		int what = result.getHttpRequest().getHandlerWhatValue();
		switch (what) {
		case 3020:// 用户信息修改
			handleUserInfoSuccess(result);
			finish();
			break;
		case 3021:// 昵称修改
			handleNickNameSuccess(result);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpFail(HttpRequestResult result) {
		// Failures only close the dialog, so the form stays open for another try.
		WeiqunProgressDialog.getProgressDialog(this).stopProgressDialog();
	}

	@Override
	public void onRequestFail(HttpRequestResult result) {
		WeiqunProgressDialog.getProgressDialog(this).stopProgressDialog();
	}

	private void handleNickNameSuccess(HttpRequestResult result) {
		try {
			// Writes the new nickname to the member table row with this uid. An exception is
			// logged, and the screen still finishes.
			MemberListResult.Member.MembTable table=(MemberListResult.Member.MembTable) DB.member().f_nick_name().set(mNickname).f_uid().eq(mUid);
			table.update();
		}catch (Exception e){
			Var.log(e);
		}
	}
	private void handleUserInfoSuccess(HttpRequestResult result) {
		// Pushes the new name and memo into the provider row for this uid. The update is started
		// without waiting, as finish follows at once.
		AsyncQueryService service = new AsyncQueryService(this);
		ContentValues values = new ContentValues();
		values.put("name", mName);
		values.put("desc", mMemo);
		service.startUpdate(service.getNextToken(),null, AppContentProvider.MEMBER_URI, values, "uid =?", new String[] { mUid }, 0);
	}

	private class MemberQueryService extends AsyncQueryService {

		public MemberQueryService(Context context) {
			super(context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			try {
				// A missing or empty result closes the screen with a not-found toast; the finally
				// block still closes any cursor on this early return.
				if (cursor == null || !cursor.moveToFirst()) {
					EditMemberActivity.this.finish();
					AppUtils.showToast(mContext, "未找到成员信息！", false);
					return;
				}
				String name = cursor.getString(INDEX_NAME);
				String tel = cursor.getString(INDEX_TEL);
				// Read straight into the field so that save compares against the stored nickname,
				// not the form text.
				startNickName = cursor.getString(INDEX_NICKNAME);
				String memo = cursor.getString(INDEX_MEMO);
				updateUI(name, tel, startNickName, memo);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}
	}


}
