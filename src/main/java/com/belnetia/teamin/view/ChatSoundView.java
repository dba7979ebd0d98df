/*
 * Renders a voice-message chat item bound from MsgList.MsgResult: the duration, optional text,
 * sender and time. What a tap does depends on the mode. List mode hands the tap to
 * Chat_item_content.click, and detail mode downloads and plays the sound. The static
 * handleTextSound shows a loading animation on an icon while HttpConnection.downFile fetches the
 * file. On either outcome it puts back the icon's saved drawable, and on success it plays the file
 * through AudioUtil. bindView must run before any tap or action method, because they all read
 * mModel.
 */
package com.belnetia.teamin.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.df.global.Func1;
import com.df.global.Sys;
import com.belnetia.base.http.HttpConnection;
import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.bean.HttpGetMsgSoundRequest;
import com.belnetia.base.http.bean.HttpReminderRequest;
import com.belnetia.base.http.handler.ReminderHandler;
import com.belnetia.model.MsgList;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.activity.TaskEditActivity;
import com.belnetia.teamin.activity.TaskInfoActivity;
import com.belnetia.teamin.bean.SoundDataServer;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.AudioUtil;
import com.belnetia.teamin.utils.SPUtility;
import com.belnetia.teamin.view.model.MsgActionListener;
import com.belnetia.teamin.view.model.MsgExtraActionInterface;
import com.belnetia.teamin.vm.Chat_item_content;

public class ChatSoundView extends LinearLayout implements View.OnClickListener,
		MsgExtraActionInterface {
	public static final int MODE_LIST_ITEM = 1000;
	public static final int MODE_DETAIL = 1001;
	private static final String TAG = "chat:TextView";

	/**
	 * Only the two-argument bindView changes the mode. Any value other than the two constants
	 * makes onClick do nothing.
	 */
	private int mMode = MODE_LIST_ITEM;
	public TextView mChatPerson;
	public TextView mChatTime;
	public TextView mTextContent;
	public TextView mDuration;
	public ImageView mChatSound;
	public LinearLayout mChatTimeContainer;
	/**
	 * Used as the icon in detail mode. handleTextSound accepts null here and then shows no loading
	 * animation.
	 */
	public ImageView playButton = null;

	private MsgList.MsgResult mModel;

	public ChatSoundView(Context context) {
		super(context,null);
	}

	public ChatSoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	public void initView() {
		mTextContent = (TextView) findViewById(R.id.chat_content);
		mChatPerson = (TextView) findViewById(R.id.chat_person);
		mChatTime = (TextView) findViewById(R.id.chat_time);
		mDuration = (TextView) findViewById(R.id.duration);
		mChatSound = (ImageView) findViewById(R.id.chat_sound);
		mChatTimeContainer = (LinearLayout) findViewById(R.id.chat_time_container);
		this.setOnClickListener(this);
	}

	/**
	 * 绑定视图数据
	 */
	public void bindView(MsgList.MsgResult model) {
		this.mModel = model;
		mDuration.setText(model.getSoundLength());
		String msg_text = model.getContentText();
		if (msg_text != null && msg_text.length() > 0) {
			mTextContent.setVisibility(View.VISIBLE);
			// 按时长文字的位数留出前导空白
			if (model.getSoundLength().length() == 1) {
				msg_text = "        " + msg_text;
			}else if(model.getSoundLength().length() == 2){
				msg_text = "           " + msg_text;
			}else{
				msg_text = "             " + msg_text;
			}
			AppUtils.setTextSpan(getContext(), mTextContent, msg_text);
		}
		 else {
			mTextContent.setVisibility(View.GONE);
		}
		String anaName = model.getAnaName();
		// System messages never show a sender. INVISIBLE keeps the sender's space in the layout,
		// while the time below uses GONE and takes no space.
		if (anaName != null && anaName.length() > 0 && !model.isSys()) {
			mChatPerson.setVisibility(View.VISIBLE);
			mChatPerson.setText(anaName);
		} else {
			mChatPerson.setVisibility(View.INVISIBLE);
		}
		String anaTime = model.getAnaTime();
		if (anaTime != null && anaTime.length() > 0 && !model.isSys()) {
			mChatTime.setVisibility(View.VISIBLE);
			mChatTime.setText(anaTime);
		} else {
			mChatTime.setVisibility(View.GONE);
		}

		// The container is hidden only when both name and time are empty. A system message that
		// has a name keeps the container visible, with its sender view INVISIBLE.
		if (Sys.isEmpty(anaName) && (anaTime == null || anaTime.isEmpty())) {
			mChatTimeContainer.setVisibility(View.GONE);
		} else {
			mChatTimeContainer.setVisibility(View.VISIBLE);
		}
	}

	public void bindView(MsgList.MsgResult model, int mode) {
		this.mMode = mode;
		this.bindView(model);
	}

	@Override
	public void onClick(View v) {
		switch (mMode) {
		case MODE_LIST_ITEM:
			Chat_item_content.click(0, null, getContext(), mModel);
			break;
		case MODE_DETAIL:
			handleTextSound(playButton, getContext(), mModel.soundData,
					mModel.getMsgId(), mModel.getGroupId());
			break;
		}
	}

	/**
	 * Builds the memo record: group and message ids, the current user, the local sound id, the
	 * current time in milliseconds, unread 0, type 2, and the sound data serialized to JSON in
	 * "bt".
	 */
	private ContentValues getReminder() {
		SPUtility.getInstence(getContext());
		ContentValues values = new ContentValues();
		values.put("group_id", mModel.getGroupId());
		values.put("msg_id", mModel.getMsgId());
		values.put("own", Var.getUser().uid);
		values.put("local_msg_id", mModel.soundLocalId);

		values.put("local_time", System.currentTimeMillis());
		values.put("unread", 0);
		String bt = Sys.convertToJSON(mModel.soundData);
		values.put("type", 2);
		values.put("bt", bt);
		return values;
	}

	/**
	 * Sends a reminder request for this message's group and id. The values are attached with
	 * setCookie, ReminderHandler handles the reply, and the request goes out with the next token
	 * from the shared HttpRequestFace.
	 */
	private void syncReminderToServer(final ContentValues values) {

		String group_id = mModel.getGroupId();
		String mid = mModel.getMsgId();
		HttpReminderRequest request = new HttpReminderRequest(getContext(),
				group_id, mid, true);
		request.setHandler(new ReminderHandler(getContext()));
		request.setCookie(values);
		HttpRequestFace http = HttpRequestFace.getInstence(getContext());
		http.startRequestHttp(http.getNextToken(), request);
	}

	public static void handleTextSound(final ImageView icon, final Context cont,
			SoundDataServer data, String msgId, String groupId) {
		Log.d(TAG, ">>>>>>> handle sound");
		 // Missing sound data, or a sound id shorter than one character, shows an error message
		 // and downloads nothing.
		 if (data == null || data.getSoundId().length() < 1) {
			 Sys.msg("获取声音失败!");
			 return;
		 }
		String aidPath = data.getAidPath();

		HttpGetMsgSoundRequest request = new HttpGetMsgSoundRequest(cont,groupId, data.getSoundId(), aidPath);
		if (icon != null) {
			// The original drawable is saved in the tag only once. A second tap during loading
			// would otherwise save the loading animation as the image to restore.
			Drawable drawStc = (Drawable) icon.getTag();
			if (drawStc == null) {
				icon.setTag(icon.getDrawable());
			}
			icon.setImageResource(R.drawable.load_proc);
			// If the loading drawable is not an AnimationDrawable, the cast fails and the error is
			// logged. The icon keeps the static loading image until the download callback restores
			// it.
			try {
				AnimationDrawable ad = (AnimationDrawable) icon.getDrawable();
				ad.start();
			} catch (Exception e) {
				Sys.logErr(e);
			}
		}
		HttpConnection.downFile(request, null, new Func1<String>() {
			@Override
			public void run(String res) {
				// When the context is a finishing Activity, the callback returns before restoring
				// the icon and before playing.
				if (cont instanceof Activity) {
					Activity act = (Activity) cont;
					if (act.isFinishing())
						return;
				}
				if (icon != null)
					icon.setImageDrawable((Drawable) icon.getTag());
				AudioUtil.getInstence(cont).startPlaying(icon, res,null);
			}
		}, new Func1<String>() {
			@Override
			public void run(String res) {
				// On failure the saved drawable is put back and nothing is played.
				if (icon != null) {
					icon.setImageDrawable((Drawable) icon.getTag());
				}
			}
		});
	}

	@Override
	public void play(ImageView imageview) {
		handleTextSound(imageview, getContext(), mModel.soundData,
				mModel.getMsgId(), mModel.getGroupId());
	}

	@Override
	public void stop() {
		if (AudioUtil.getInstence(getContext()) != null) {
			AudioUtil.getInstence(getContext()).stopPlaying();
		}
	}

	/**
	 * Opens the task editor for this message's id and waits for a result, then finishes the
	 * calling activity right away.
	 */
	@Override
	public void addTask(Activity activity, int requestCode) {
		// 获取msgid
		String mid = mModel.getMsgId();

		Intent intent = new Intent();
		intent.putExtra("msg_id", mid);
		intent.setClass(getContext(), TaskEditActivity.class);
		activity.startActivityForResult(intent, requestCode);
		activity.finish();
	}

	@Override
	public void addMemo(MsgActionListener listener) {
		// Builds the reminder values, sends them to the server, then shows a toast.
		ContentValues values = getReminder();
		syncReminderToServer(values);
		AppUtils.showToast(getContext(), "已加备忘", true);
	}

	@Override
	public void gotoTask(String taskId) {
		Intent intent = new Intent();
		intent.setClass(getContext(), TaskInfoActivity.class);
		intent.putExtra("task_id", taskId);
		getContext().startActivity(intent);
	}

	@Override
	public boolean isTaskable() {
		// True when either the name or the time is non-null, even if that value is empty.
		return (mModel.getAnaName() != null || mModel.getAnaTime() != null);
	}
}
