/*
 * A footer bar for the member list with a hold-to-talk mic and two buttons, each routed to a
 * MemberFooterActionListener. initAction must run after inflation, since it uses the views found
 * in onFinishInflate and stores the listener. Pressing the mic starts the recorder and releasing
 * stops it; non-empty recognised text is then passed to the listener unchanged.
 */
package com.belnetia.teamin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.iflytek.cloud.SpeechError;
import com.belnetia.base.iflytek.RecorderHelper;
import com.belnetia.base.iflytek.RecorderTranslation;
import com.belnetia.teamin.R;
import com.belnetia.teamin.utils.AppUtils;

public class MemberListFooter extends RelativeLayout implements
		View.OnClickListener, View.OnTouchListener, RecorderTranslation.RecorderTranslationCallback {

	private static final String TAG = "MemberListFooter";

	private ImageButton mSoundSearch;
	private ImageButton mContact, mNumber;

	private RecorderHelper mHelper;

	/**
	 * May stay null; every call through it is guarded, so with no listener clicks and results are
	 * dropped.
	 */
	private MemberFooterActionListener mListener;

	public MemberListFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MemberListFooter(Context context) {
		super(context, null);
	}

	@Override
	protected void onFinishInflate() {
		mSoundSearch = (ImageButton) findViewById(R.id.sound_search);// 语音选择好友邀请加入团队
		mContact = (ImageButton) findViewById(R.id.contact_action);// 选择通讯录中的好友
		mNumber = (ImageButton) findViewById(R.id.number_action);// 输入手机号码邀请加入团队
		super.onFinishInflate();
	}

	/**
	 * Registers the mic for touch rather than click, so hold and release can be tracked
	 * separately.
	 */
	public void initAction(MemberFooterActionListener listener) {
		mSoundSearch.setOnTouchListener(this);
		mContact.setOnClickListener(this);
		mNumber.setOnClickListener(this);
		mListener = listener;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.contact_action:
			if (mListener != null) {
				mListener.pickContactMember();
			}
			break;
		case R.id.number_action:
			if (mListener != null) {
				mListener.addSingleMember();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Lets outside code trigger the same action as the number button.
	 */
	public void addMember() {
		if (mListener != null) {
			mListener.addSingleMember();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// The toast and the icon change happen even if no recorder is obtained below.
			AppUtils.showToast(getContext(), "请说出手机通讯录中名字，邀请加入", false);
			mSoundSearch.setImageResource(R.drawable.team_mike_click);
			mHelper = RecorderHelper.getInstence(getContext(), this);
			if (mHelper != null) {
				mHelper.setHasPunc(false);
				mHelper.start();
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		// The icon and toast are always reset on release or cancel; stop is called only when a
		// recorder exists.
		case MotionEvent.ACTION_UP: {
			AppUtils.showToast(getContext(), "说话结束", false);
			mSoundSearch.setImageResource(R.drawable.team_mike);
			if (mHelper != null) {
				mHelper.stop();
			}
			break;
		}
		}
		// Consuming every event keeps the rest of the gesture, including the release, coming to
		// this view.
		return true;
	}

	@Override
	public void onTranslationComplete(String tokenId, final String text) {
		Log.d(TAG, "########### " + text);

		if (text == null) {
			return;
		}
		if (text.length() == 0) {
			return;
		}
		if (mListener != null) {
			mListener.onTranslationComplete(tokenId, text);
		}
	}

	@Override
	public void onError(SpeechError error) {
		// Errors only show their description; the recording state is left to the touch handler.
		AppUtils.showToast(getContext(), error.getErrorDescription(), false);
	}

	@Override
	public void onTranslating() {
	}

	@Override
	public void onSoundStart() {
	}

	@Override
	public void onSoundChange(final int level) {
	}

	public interface MemberFooterActionListener {
		public void onTranslationComplete(String tokenId, String text);

		public void addSingleMember();

		public void pickContactMember();
	}

}
