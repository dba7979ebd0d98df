/*
 * Renders one voice-memo row from a reminder cursor and wires its replay, cancel/restore and
 * delete actions. After inflation, onFinishInflate caches the child views. bindView then registers
 * the play-button click and calls bindData, which reads the row by column index into fields shared
 * with the click handlers and the member lookup. A background member query, keyed by the memo's
 * cid as its cookie, later fills in the owner's avatar and name. A recycled row can therefore
 * receive an older query's result, which is dropped when its cookie no longer matches mCid.
 */
package com.belnetia.teamin.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.df.global.Sys;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.MemoList;
import com.belnetia.teamin.R;
import com.belnetia.teamin.adapter.ReminderCursorAdapter;
import com.belnetia.teamin.bean.SoundDataServer;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;
import com.belnetia.teamin.utils.AppUtils;

public class MemoSoundView extends RelativeLayout implements View.OnClickListener {

	private ImageView mIVIcon;
	private TextView mTVName;
	private TextView mTVTime;
	private TextView mTVText;
	private TextView mTVDel;
	public LinearLayout ll_sound_cancel;
	public LinearLayout ll_sound_delete;
	private Boolean TAG_TOUCH = false;

	private TextView mTVRecover;
	private TextView mTVDuration;
	private ImageView mIBSound;

	/**
	 * Raw JSON from column 2, parsed once in bindData to show the length and again on each play
	 * click.
	 */
	private String mData;
	/**
	 * Overwritten on every bind and passed as the query cookie, so onQueryComplete can tell
	 * whether its result still belongs to the row this view now shows.
	 */
	private String mCid;
	private String mMsgid;
	private String mGroupId;
	private MemberQueryService mService;
	private int mDel;
	private ImageView mNewRedFlag;
	private static final String TAG = "MemoSoundView";

	public MemoSoundView(Context context) {
		super(context, null);
	}

	public MemoSoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Child views exist only after inflation, so the lookups run here; bindView depends on them
	 * being set.
	 */
	@Override
	protected void onFinishInflate() {
		initView();
	}

	private void initView() {
		mIVIcon = (ImageView) findViewById(R.id.iv_icon);
		mNewRedFlag = (ImageView) findViewById(R.id.new_red_flag);
		mTVName = (TextView) findViewById(R.id.tv_name);
		mTVTime = (TextView) findViewById(R.id.tv_time);
		mTVText = (TextView) findViewById(R.id.tv_text);
		mTVDel = (TextView) findViewById(R.id.tv_delete);
		mTVRecover = (TextView) findViewById(R.id.tv_recover);
		mIBSound = (ImageView) findViewById(R.id.ib_sound);
		mTVDuration = (TextView) findViewById(R.id.tv_duration);
		ll_sound_cancel = (LinearLayout) findViewById(R.id.ll_sound_cancel);
		ll_sound_delete = (LinearLayout) findViewById(R.id.ll_sound_delete);
		

	}

	private void initAction() {
		mIBSound.setOnClickListener(this);

	}

	public void bindView(Cursor c, ReminderCursorAdapter adap) {
		
		initAction();
		bindData(c, adap);
	}

	/**
	 * Column order assumed: 0 local id, 1 cid, 2 content, 3 msgid, 4 group id, 6 owner uid, 7 a
	 * value handed to Memo.getText, 8 deleted flag, 9 unread flag, 10 time in seconds.
	 */
	private void bindData(Cursor c, ReminderCursorAdapter adap) {
		final String id = c.getString(0);
		mDel = c.getInt(8);
		String content = c.getString(2);
		final String content_true = MemoList.Memo.getText(content, c.getInt(7));
		String owner = c.getString(6);
		mCid = c.getString(1);
		mData = c.getString(2);
		mMsgid = c.getString(3);
		mGroupId = c.getString(4);
		int down = c.getInt(9);
		long smt = c.getLong(10);

		if (down > 0) {
			mNewRedFlag.setVisibility(VISIBLE);
		} else {
			mNewRedFlag.setVisibility(INVISIBLE);
		}

		// Any positive deleted flag counts as cancelled: the label offers restore and the text
		// turns light grey.
		if (mDel > 0) {
			mTVRecover.setText("恢复备忘");
			mTVText.setTextColor(Color.parseColor("#e0e0e0"));
		} else {
			mTVRecover.setText("取消备忘");
			mTVText.setTextColor(Color.parseColor("#000000"));
		}
		 SoundDataServer data = JsonHelper.convertToObject(mData,
				 SoundDataServer.class);
		 mTVDuration.setText("" + data.getLength());

		// The stored time is in seconds and is multiplied by 1000 before formatting, e.g. 90
		// becomes 90000.
		mTVTime.setText(AppUtils.parseDate(AppUtils.LongTimeConvertData(smt*1000), 
				"yyyy-MM-dd HH:mm:ss"));
		
		mTVText.setText(content_true);
		Sys.setOnTouchClick(mTVRecover, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This resolves to this class's private cancel, which only writes the flag; the
				// label and color are set from the cursor in bindData.
				cancel(mTVRecover, mCid, mTVText);
				adap.notifyDataSetChanged();
			}
		});

		Sys.setOnTouchClick(mTVDel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The local row is removed first, then the server delete is sent. Both callbacks
				// are empty, so the refresh below does not wait for the reply.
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

		if (mDel == 1) {

		}

		startQuery(owner);
	}

	private void cancel(TextView mTVRecover, String cid, TextView mTVText) {
		// The label decides the direction: a label containing "取消" writes 1 (cancel), and any
		// other label writes 0 (restore).
		if (mTVRecover.getText().toString().contains("取消")) {
			MemoList.updateDel(cid, 1);
		} else {
			MemoList.updateDel(cid, 0);
		}
	}

	private void startQuery(String owner) {
		// The service is created on the first bind and reused, so later binds of a recycled row go
		// through the same instance.
		if (mService == null)
			mService = new MemberQueryService(getContext());
		Log.d(TAG, ">>>> " + owner + " >>>> " + mCid);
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
			Log.d(TAG, ">>>> " + cookie + " == " + mCid);
			// The result is applied only when the cookie equals the cid currently bound. A reply
			// for a row this view has since left is ignored, but its cursor is still closed.
			if (cursor != null && cursor.moveToFirst()
					&& cookie.equals(mCid)) {
				String path = cursor.getString(0);
				String name = cursor.getString(1);
				String tel = cursor.getString(2);
				Bitmap bm = AppUtils.decodeFile(path);
				Log.d(TAG, ">>>>> name " + name + " >>> tel : " + tel);
				if (bm != null)
					mIVIcon.setImageBitmap(bm);

				// If the member has no name, or an empty one, the phone number is shown instead.
				if (name == null || name.length() == 0) {
					mTVName.setText(tel);
				} else {
					mTVName.setText(name);
				}

			}
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The memo JSON is parsed fresh for each play, and handling is handed to ChatSoundView
		// together with the message and group ids.
		case R.id.ib_sound:
			ChatSoundView.handleTextSound(mIBSound, getContext(),
					Sys.convertToObject(mData, SoundDataServer.class), mMsgid,mGroupId);

			break;

		default:
			break;
		}
	}

}
