/*
 * Binds a text message to a chat row: the text with web addresses and phone numbers linked, plus
 * sender and time labels that hide for system messages or empty values. In list mode a click
 * passes the message to Chat_item_content.click. As a MsgExtraActionInterface, it can send the
 * message as a memo through an HTTP request carrying a local memo record. It can also open task
 * editing or an existing task. play and stop do nothing, since text has nothing to play.
 */
package com.belnetia.teamin.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.df.global.Sys;
import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.bean.HttpReminderRequest;
import com.belnetia.base.http.handler.ReminderHandler;
import com.belnetia.model.MsgList;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.activity.TaskEditActivity;
import com.belnetia.teamin.activity.TaskInfoActivity;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.view.model.MsgActionListener;
import com.belnetia.teamin.view.model.MsgExtraActionInterface;
import com.belnetia.teamin.vm.Chat_item_content;

/**
 * Text message row, the text twin of ChatSoundView. A click opens the message in list mode; in
 * detail mode there is nothing to play.
 */
public class ChatTextView extends LinearLayout implements View.OnClickListener,
		MsgExtraActionInterface {
	public static final int MODE_LIST_ITEM = ChatSoundView.MODE_LIST_ITEM;
	public static final int MODE_DETAIL = ChatSoundView.MODE_DETAIL;

	/**
	 * Defaults to list mode; only the two-argument bindView changes it.
	 */
	private int mMode = MODE_LIST_ITEM;
	public TextView mChatPerson;
	public TextView mChatTime;
	public TextView mTextContent;
	public LinearLayout mChatTimeContainer;

	private MsgList.MsgResult mModel;

	public ChatTextView(Context context) {
		super(context, null);
	}

	public ChatTextView(Context context, AttributeSet attrs) {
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
		mChatTimeContainer = (LinearLayout) findViewById(R.id.chat_time_container);
		// The whole row takes clicks, but onClick ignores them outside list mode.
		this.setOnClickListener(this);
	}

	/**
	 * 绑定视图数据
	 */
	public void bindView(MsgList.MsgResult model) {
		this.mModel = model;
		AppUtils.setTextSpan(getContext(), mTextContent, model.getContentText());
		String anaName = model.getAnaName();
		if (anaName != null && anaName.length() > 0 && !model.isSys()) {
			mChatPerson.setVisibility(View.VISIBLE);
			mChatPerson.setText(anaName);
		} else {
			// INVISIBLE keeps the name's space in the layout, while a missing time below uses
			// GONE.
			mChatPerson.setVisibility(View.INVISIBLE);
		}
		String anaTime = model.getAnaTime();
		if (anaTime != null && anaTime.length() > 0 && !model.isSys()) {
			mChatTime.setVisibility(View.VISIBLE);
			mChatTime.setText(anaTime);
		} else {
			mChatTime.setVisibility(View.GONE);
		}
		// The container hides only when both values are empty. For example, a system message with
		// a non-empty anaName keeps the container visible even though both labels inside are
		// hidden.
		if (Sys.isEmpty(anaName) && Sys.isEmpty(anaTime)) {
			mChatTimeContainer.setVisibility(View.GONE);
		} else {
			mChatTimeContainer.setVisibility(View.VISIBLE);
		}
	}

	public void bindView(MsgList.MsgResult model, int mode) {
		// The mode is set first, and bindView(model) leaves it untouched, so later calls without a
		// mode reuse the last one.
		this.mMode = mode;
		this.bindView(model);
	}

	@Override
	public void onClick(View v) {
		if (mMode == MODE_LIST_ITEM)
			Chat_item_content.click(0, null, getContext(), mModel);
	}

	/**
	 * Memo record for this message: its type, unread 0, the text in "bt".
	 */
	private ContentValues getReminder() {
		ContentValues values = new ContentValues();
		values.put("group_id", mModel.getGroupId());
		values.put("msg_id", mModel.getMsgId());
		values.put("own", Var.getUser().uid);
		// local_time is the moment of this call in milliseconds, not the message's own time.
		values.put("local_time", System.currentTimeMillis());
		values.put("unread", 0);
		values.put("type", mModel.getType());
		values.put("bt", mModel.getContent());
		return values;
	}

	@Override
	public void addMemo(MsgActionListener listener) {
		ContentValues values = getReminder();
		HttpReminderRequest request = new HttpReminderRequest(getContext(),
				mModel.getGroupId(), mModel.getMsgId(), true);
		request.setHandler(new ReminderHandler(getContext()));
		// The local memo record travels with the request as its cookie and is not stored here.
		request.setCookie(values);
		HttpRequestFace http = HttpRequestFace.getInstence(getContext());
		http.startRequestHttp(http.getNextToken(), request);
		// The toast shows as soon as the request is started, before any reply arrives, and
		// listener is never called.
		AppUtils.showToast(getContext(), "已加备忘", true);
	}

	@Override
	public void addTask(Activity activity, int requestCode) {
		Intent intent = new Intent();
		// Only the message id goes to TaskEditActivity. The result is requested under requestCode
		// from the given activity.
		intent.putExtra("msg_id", mModel.getMsgId());
		intent.setClass(getContext(), TaskEditActivity.class);
		activity.startActivityForResult(intent, requestCode);
		// The calling activity is finished right after the editor is started.
		activity.finish();
	}

	@Override
	public void gotoTask(String taskId) {
		Intent intent = new Intent();
		intent.setClass(getContext(), TaskInfoActivity.class);
		intent.putExtra("task_id", taskId);
		getContext().startActivity(intent);
	}

	@Override
	public void play(ImageView imageView) {
	}

	@Override
	public void stop() {
	}

	@Override
	public boolean isTaskable() {
		// True when either anaName or anaTime is non-null, even if it is empty; the text itself is
		// not checked.
		return (mModel.getAnaName() != null || mModel.getAnaTime() != null);
	}
}
