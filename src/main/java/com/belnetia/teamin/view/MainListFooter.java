/*
 * A footer bar with a hold-to-talk voice search button and two buttons that open the task list and
 * the member list screens. Child views are looked up in onFinishInflate, but listeners are wired
 * only in initAction, so that call must come after inflation. Pressing the mic starts the recorder
 * and shows the voice dialog, and releasing stops both. The recorder callbacks then pass the
 * recognised text into a group search whose results fill the embedded AudioSearchView. mHelper and
 * mVoiceDialo are shared between the touch handler and those callbacks.
 */
package com.belnetia.teamin.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.df.global.Sys;
import com.iflytek.cloud.SpeechError;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.iflytek.RecorderHelper;
import com.belnetia.base.iflytek.RecorderTranslation;
import com.belnetia.model.ChatGroup;
import com.belnetia.model.DB;
import com.belnetia.teamin.R;
import com.belnetia.teamin.activity.MemberListActivity;
import com.belnetia.teamin.activity.TaskListActivity;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.vm.Dialog_sound;

import java.io.File;

public class MainListFooter extends RelativeLayout implements
		View.OnClickListener, View.OnTouchListener, RecorderTranslation.RecorderTranslationCallback {

	private static final String TAG = "MainListFooter";

	private ImageButton mSoundSearch;
	/**
	 * Receives the recognised text and search results; it is hidden when recording starts and
	 * reset in onTranslationComplete.
	 */
	private AudioSearchView mSearchView;
	/**
	 * Fetched again on every ACTION_DOWN and kept afterwards, so ACTION_UP can stop the same
	 * recorder; if getInstence returned null, the release does nothing.
	 */
	private RecorderHelper mHelper;

	private ImageButton mMember, mTodo;

	/**
	 * Created on the first successful press and reused for every later press.
	 */
	Dialog_sound mVoiceDialo;// 声音对话框
	public ImageView mNewRedDot;

	public MainListFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainListFooter(Context context) {
		super(context, null);
	}

	@Override
	protected void onFinishInflate() {
		mSoundSearch = (ImageButton) findViewById(R.id.sound_search);// 语音
		mMember = (ImageButton) findViewById(R.id.member_action);// 团队成员
		mTodo = (ImageButton) findViewById(R.id.todo_action);// 待做事务
		mSearchView = (AudioSearchView) findViewById(R.id.search_view_include);
		mNewRedDot = (ImageView) findViewById(R.id.new_red_dot);
		super.onFinishInflate();
	}

	/**
	 * Uses the fields set in onFinishInflate, so calling it before inflation throws a
	 * NullPointerException.
	 */
	public void initAction() {
		mSoundSearch.setOnTouchListener(this);
		mMember.setOnClickListener(this);
		mTodo.setOnClickListener(this);
		mSearchView.initAction();
	}

	@Override
	public void onClick(View view) {
		// One listener serves both buttons, told apart by view id; the mic uses onTouch instead.
		switch (view.getId()) {
		case R.id.todo_action:
			Intent it = new Intent();
			it.setClass(getContext(), TaskListActivity.class);
			getContext().startActivity(it);
			break;
		case R.id.member_action:
			it = new Intent();
			it.setClass(getContext(), MemberListActivity.class);
			getContext().startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true for every action keeps this view receiving the rest of the gesture, so
		// the UP or CANCEL that stops recording arrives here; MOVE and other actions are consumed
		// without effect.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mHelper = RecorderHelper.getInstence(getContext(), this);
			Log.d(TAG, "####### recorder prepare ok.");
			// With no recorder, the press shows no dialog and leaves the icon unchanged.
			if (mHelper != null) {
				mHelper.setHasPunc(false);
				Log.d(TAG, "####### recorder start++++.");
				mHelper.start();

				if (mVoiceDialo == null) {
					mVoiceDialo = new Dialog_sound(getContext());
				}
				mSearchView.hide();//不再显示searchview
				mVoiceDialo.show("我能识别语言中团队成员名字、昵称和时间");
				Log.d(TAG, "####### init search ----.");
				AppUtils.showToast(getContext(), "可以开始说话", false);
				mSoundSearch.setImageResource(R.drawable.mike_click);
				Log.d(TAG, "####### show search ---.");
			}
		}
			break;
		case MotionEvent.ACTION_CANCEL:
		// CANCEL is treated like UP, so recording also stops when the gesture is taken away from
		// the button.
		case MotionEvent.ACTION_UP: {
			if (mHelper != null) {
				if (mVoiceDialo != null)
					mVoiceDialo.close();
				mHelper.stop();
				AppUtils.showToast(getContext(), "说话结束", false);
				mSoundSearch.setImageResource(R.drawable.mike);
			}
		}
			break;
		}
		return true;
	}

	@Override
	public void onTranslationComplete(String tokenId, final String text) {
		// tokenId is used as a file path; the file is deleted before the text is checked, so it is
		// removed even when recognition gave nothing.
		new File(tokenId).delete();//删除录音文件
		Log.d(TAG, "########### " + text);

		// A null or empty result returns without touching the search view.
		if (text == null || text.length() == 0) {
			return;
		}
		mSearchView.initView();
		// Both callbacks end with startSearch(text); the first one also adds each returned group
		// to the view and stores it in the local database before that.
		ChatGroup.searchGroup(text, new IDataRes<ChatGroup.GroupList>() {

			@Override
			public void run(ChatGroup.GroupList data, HttpRequestResult http)
					throws Exception {
				mSearchView.startQuery();
				for (ChatGroup cg : data.list) {
					// A failure on one group is swallowed so the remaining groups are still added.
					try {
						mSearchView.addDataNew(cg.name, cg.zid, true);
						DB.chatGroup().insert(cg);
					} catch (Exception e) {
					}
				}
				mSearchView.startSearch(text);
			}

		}, new IDataRes<ChatGroup.GroupList>() {

			@Override
			public void run(ChatGroup.GroupList data, HttpRequestResult http)
					throws Exception {
				mSearchView.startSearch(text);
			}
		});

	}

	@Override
	public void onError(SpeechError error) {
		int code = error.getErrorCode();
		AppUtils.showToast(getContext(), error.getErrorDescription(), false);
		// These two codes are routed to onNetworkError; any other error closes the search view
		// after the toast.
		if(code == 20001 || code == 20002){
			mSearchView.onNetworkError();
		}else{
			mSearchView.close();
		}
	}

	@Override
	public void onTranslating() {
		mSearchView.onTranslating();
	}

	@Override
	public void onSoundStart() {
	}

	@Override
	public void onSoundChange(final int level) {
		// Integer division scales the level, e.g. 150 gives 2 and 74 gives 0.
		Log.e("wwwwwwwwwwwwwww", "" + level / 75);
		if (mVoiceDialo != null) {
			// Skipped until the first press has created the dialog; the update is handed to
			// Sys.runOnUi instead of being applied directly.
			Sys.runOnUi(new Runnable() {

				@Override
				public void run() {
					mVoiceDialo.setVoice(level / 75);

				}
			});
		}
	}

	public interface SearchStateChange {
		public void onTranslating();

		public void onNetworkError();
	}

}
