/*
 * Renders one text-memo row from a reminder cursor and handles its cancel/restore and delete
 * actions. onFinishInflate caches the child views. bindView then calls bindData, which reads the
 * row by column index, sets the label, color, unread flag and time, and installs the click
 * handlers. An asynchronous member lookup, keyed by the memo's cid as its cookie, fills in the
 * owner's avatar and name. A result whose cookie no longer matches the currently bound cid is
 * ignored.
 */
package com.belnetia.teamin.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.MemoList;
import com.belnetia.teamin.R;
import com.belnetia.teamin.adapter.ReminderCursorAdapter;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;
import com.belnetia.teamin.utils.AppUtils;

public class MemoTextView extends RelativeLayout implements View.OnClickListener {

	private ImageView mIVIcon;
	private TextView mTVName;
	private TextView mTVTime;
	private TextView mTVText;
	private TextView mTVDel;
	private LinearLayout ll_text_cancel;
	private LinearLayout ll_text_delete;
	private TextView mTVRecover;
	/**
	 * Overwritten on every bind and used as the query cookie; onQueryComplete compares it to the
	 * cookie to reject results for an earlier binding of this recycled view.
	 */
	private String mCid;
	private String mMsgid;
	private String mGroupId;
	

	private MemberQueryService mService;
	private ImageView mNewRedFlag;

	public MemoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MemoTextView(Context context) {
		super(context, null);
	}

	@Override
	protected void onFinishInflate() {
		initView();
	}

	private void initView() {
		mIVIcon = (ImageView) findViewById(R.id.iv_icon);
		mTVName = (TextView) findViewById(R.id.tv_name);
		mTVTime = (TextView) findViewById(R.id.tv_time);
		mTVText = (TextView) findViewById(R.id.tv_text);
		mTVDel = (TextView) findViewById(R.id.tv_delete);
		mTVRecover = (TextView) findViewById(R.id.tv_recover);
		mNewRedFlag = (ImageView) findViewById(R.id.new_red_flag);
		ll_text_cancel = (LinearLayout)findViewById(R.id.ll_text_cancel);
		ll_text_delete = (LinearLayout)findViewById(R.id.ll_text_delete);
	}

	private void initAction() {
		mTVDel.setOnClickListener(this);
		mTVRecover.setOnClickListener(this);

	}

	public void bindView(Cursor c, ReminderCursorAdapter adap) {
		initAction();
		bindData(c, adap);
	}

	/**
	 * Same column layout as the voice-memo row, except column 2 is shown as text through
	 * Memo.getText rather than parsed as sound data.
	 */
	private void bindData(Cursor c, ReminderCursorAdapter adap) {
		final String id = c.getString(0);
		final String content = c.getString(2);
		final String content_true = MemoList.Memo.getText(content, c.getInt(7));
		String owner = c.getString(6);
		 mCid = c.getString(1);
		 mMsgid = c.getString(3);
		 mGroupId = c.getString(4);
		int down = c.getInt(9);
		int del = c.getInt(8);
		long smt = c.getLong(10);
		
		// A positive deleted flag shows the restore label and light grey text; zero shows the
		// cancel label and black text.
		if (del > 0) {
			mTVRecover.setText("恢复备忘");
			mTVText.setTextColor(Color.parseColor("#e0e0e0"));
		} else {
			mTVRecover.setText("取消备忘");
			mTVText.setTextColor(Color.parseColor("#000000"));
		}
		
		// Only exactly zero hides the unread marker; any other value, including a negative one,
		// shows it.
		if (down == 0){
			mNewRedFlag.setVisibility(INVISIBLE);
		} else {
			mNewRedFlag.setVisibility(VISIBLE);
		}
			
		// Column 10 holds seconds and is converted to milliseconds before formatting, e.g. 5
		// becomes 5000.
		mTVTime.setText(AppUtils.parseDate(AppUtils.LongTimeConvertData(smt*1000), 
				"yyyy-MM-dd HH:mm:ss"));
		
		
		mTVText.setText(content_true);
		mTVRecover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls the static cancel below, which writes the flag and updates the label and
				// text color right away, before the adapter refresh.
				cancel(mTVRecover, mCid, mTVText);
				adap.notifyDataSetChanged();
			}
		});

		mTVDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the local row before sending the server delete. The server reply is not
				// examined by either callback.
				MemoList.dbDel(id, mMsgid);
				MemoList.del(mGroupId, mMsgid, new IDataRes<ErrOrOkData>() {
					@Override
					public void run(ErrOrOkData data, HttpRequestResult http) {

					}
				}, new IDataRes<ErrOrOkData>() {
					@Override
					public void run(ErrOrOkData data, HttpRequestResult http) {

					}
				});
				adap.notifyDataSetChanged();
			}
		});

		startQuery(owner);
	}

	private void startQuery(String owner) {
		// Created lazily on the first bind and reused afterwards; each query gets a fresh token
		// from getNextToken.
		if (mService == null)
			mService = new MemberQueryService(getContext());
		mService.startQuery(mService.getNextToken(), mCid,
				AppContentProvider.MEMBER_URI, new String[] { "photo_path",
						"name", "tel" }, "uid=?", new String[] { owner }, null);

	}

	private class MemberQueryService extends AsyncQueryService {
		public MemberQueryService(Context context) {
			super(context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Needs a non-null cursor with at least one row and a cookie equal to the current cid;
			// otherwise nothing on screen changes.
			if (cursor != null && cursor.moveToFirst()
					&& cookie.equals(mCid)) {
				String path = cursor.getString(0);
				String name = cursor.getString(1);
				String tel = cursor.getString(2);
				Bitmap bm = AppUtils.decodeFile(path);
				if (bm != null)
					mIVIcon.setImageBitmap(bm);

				// Falls back to the phone number when the name is null or empty.
				if (name == null || name.length() == 0) {
					mTVName.setText(tel);
				} else {
					mTVName.setText(name);
				}

			}
			// The cursor is closed on every non-null result, whether or not it was used.
			if (cursor != null)
				cursor.close();
		}

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Toggles the memo's deleted state and updates the label and text color.
	 */
	public static void cancel(TextView tv, String id, TextView tv2) {
		// The current label decides the direction. A label containing "取消" marks the memo
		// cancelled (1) and switches the label to restore, while any other label writes 0 and
		// switches it back.
		if (tv.getText().toString().contains("取消")) {
			MemoList.updateDel(id, 1);
			tv.setText("恢复备忘");
			tv2.setTextColor(Color.parseColor("#e0e0e0"));
		} else {
			MemoList.updateDel(id, 0);
			tv.setText("取消备忘");
			tv2.setTextColor(Color.parseColor("#000000"));
		}
	}
	
	

}
