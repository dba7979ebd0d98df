/*
 * Lets a user create a to-do task from a chat message, or edit an existing task. When a task id is
 * set, the task is read from the local task table and shown. Otherwise the message is queried
 * asynchronously by msg_id, and its text or voice transcript, the parsed assignees and times, and
 * its group are shown instead. A single shared Time object holds the deadline, and the date and
 * time pickers change it in place. Saving either updates the task on the server, or creates it
 * there and then inserts a local task row and marks the message.
 */
package com.belnetia.teamin.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.df.global.Func1;
import com.df.global.Sys;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.bean.HttpCreateTaskRequest;
import com.belnetia.base.http.handler.TaskHandler;
import com.belnetia.base.http.handler.onHttpSuccessListener;
import com.belnetia.model.ChatGroup;
import com.belnetia.model.DB;
import com.belnetia.model.MemberListResult;
import com.belnetia.model.TaskListResult;
import com.belnetia.model.Var;
import com.belnetia.teamin.BarActivity;
import com.belnetia.teamin.R;
import com.belnetia.teamin.bean.MemberDataCache;
import com.belnetia.teamin.bean.SoundDataServer;
import com.belnetia.teamin.bean.TextAnalyzeData;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.CreateTaskResult;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.json.bean.TaskData;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.WeiqunProgressDialog;
import com.belnetia.teamin.view.ChatSoundView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class TaskEditActivity extends BarActivity implements View.OnClickListener,
		onHttpSuccessListener, MemberDataCache.MemberChangeListener {
	@Override
	public View onCreatePanelView(int featureId) {
		return super.onCreatePanelView(featureId);
	}

	/**
	 * Starts this activity, and the start callback stores the task id on the new instance;
	 * onCreate reads mTid to choose between edit and create mode.
	 */
	public static void create(Context cont, final String tid) {
		Sys.<TaskEditActivity> startAct(cont, TaskEditActivity.class,
				new Func1<TaskEditActivity>() {
					public void run(TaskEditActivity res) {
						res.mTid = tid;
					}
				});
	}

	private static final String TAG = "TaskEditActivity";

	/**
	 * Column order here must match the INDEX_ constants below, e.g. INDEX_SOUND_ANA 7 reads
	 * "sound_analyze" and INDEX_GROUP_ID 8 reads "group_id".
	 */
	private static final String[] PROJECTION = new String[] { "_id",
			"content", "content_type", "local_time",
			"send_time", "sender", "smt",
			"sound_analyze", "group_id" };

	private static final int INDEX_ID = 0;

	private static final int INDEX_CONTENT = 1;

	private static final int INDEX_CONTENT_TYPE = 2;

	private static final int INDEX_LOCAL_TIME = 3;

	private static final int INDEX_SEND_TIME = 4;

	private static final int INDEX_SENDER = 5;

	private static final int INDEX_SMT = 6;

	private static final int INDEX_SOUND_ANA = 7;

	private static final int INDEX_GROUP_ID = 8;

	// 处理联系人返回
	private static final int REQUEST_CODE_ADD = 1001;

	private EditText mTaskExer;
	private Button mStartDateButton;
	private Button mStartTimeButton;
	private EditText mTaskContent;
	private TextView mTaskCreater;
	private TextView mCreateTime;

	private TextView mSoundDuration;
	private ImageView mSoundIcon;

	private String mContent;
	private String mCreater;
	private String mCreaterId;
	/**
	 * User ids of the assignees; replaced wholesale by the task, the text analysis, the default
	 * single-chat partner or the member picker.
	 */
	private List<String> mExerList = new ArrayList<String>();
	private long mCTime;
	private String mSoundParams;
	private String mDuration;
	private String mGroupId;

	private String mMid;

	private Button mSave;

	/**
	 * Group type copied from the chat group when the message query completes; stays -1 until then.
	 */
	private int mType = -1;

	private String mOrgContent;

	private String mUid;

	private MsgQueryService mService;

	private HashMap<String, String> mTimeMap;

	public boolean mTimeSelectedWasStartTime;

	public boolean mDateSelectedWasStartDate;

	/**
	 * Deadline shared by populateWhen and the date and time listeners, which write picked values
	 * straight into it; it stays null until initTaskUI or updateUIElements runs.
	 */
	private Time mStartTime;

	private DatePickerDialog mDatePickerDialog;

	private TimePickerDialog mStartTimePickerDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_edit);
		findViews();
		initData();
		startQuery();
		if (!Sys.isEmpty(mTid)) {
			AppUtils.initActionBar2(this, "编辑待办", null);
		} else {
			AppUtils.initActionBar2(this, "新建待办", null);
		}

	}

	/**
	 * 返回时销毁activity
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home icon behaves like the back key and closes the screen.
		case android.R.id.home: // 点击返回图标事件
			super.onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		// Member cache listening is limited to the started period, matching the registration in
		// onStart.
		MemberDataCache.getInstence(this).unregist(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		MemberDataCache.getInstence(this).regist(this);
		super.onStart();
	}

	/**
	 * Opens the member picker with the current assignees preselected; its callback rebuilds
	 * mExerList from the chosen members' uids, in the map's iteration order, and then refreshes
	 * the assignee text.
	 */
	private void handleAddExer() {
		startActivity(MemberSelectedActivity.getIntent(this, mGroupId, null,
				mExerList,
				new Func1<HashMap<String, MemberListResult.Member>>() {

					@Override
					public void run(
							HashMap<String, MemberListResult.Member> res) {
						if (mExerList == null) {
							mExerList = new ArrayList<String>();
						}
						mExerList.clear();
						for (Map.Entry<String, MemberListResult.Member> r : res
								.entrySet()) {
							mExerList.add(r.getValue().getUid());
						}
						updateExer();
					}
				}));

	}

	/**
	 * In edit mode the task comes synchronously from the local DB and an unknown id closes the
	 * screen; in create mode the message row is loaded asynchronously and handled in
	 * MsgQueryService.onQueryComplete.
	 */
	private void startQuery() {
		if (!Sys.isEmpty(mTid)) {
			mTask = DB.task().f_tid().eq(mTid).getFirst();
			if (mTask == null) {
				Sys.msg("没有此任务!");
				finish();
			} else {
				mGroupId = mTask.groupId;
				mExerList = mTask.who;
				initTaskUI(mTask);
			}
		} else {
			mService.startQuery(mService.getNextToken(), null,
					AppContentProvider.MSG_URI, PROJECTION, "msg_id"
							+ "=?", new String[] { mMid }, null);
		}

	}

	private void initData() {
		mMid = getIntent().getStringExtra("msg_id");
		// Creation time of a new task, in milliseconds; save stores it in seconds.
		mCTime = System.currentTimeMillis();
		mService = new MsgQueryService(this);
		mTaskExer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleAddExer();
			}
		});
		mSave.setOnClickListener(this);
		mSoundIcon.setOnClickListener(this);
	}

	private void findViews() {
		mTaskExer = (EditText) findViewById(R.id.task_exer);
		mStartDateButton = (Button) findViewById(R.id.start_date);
		mStartTimeButton = (Button) findViewById(R.id.start_time);
		mTaskContent = (EditText) findViewById(R.id.task_content);
		mTaskCreater = (TextView) findViewById(R.id.task_creater);
		mCreateTime = (TextView) findViewById(R.id.task_create_time);
		mSoundDuration = (TextView) findViewById(R.id.sound_duration);
		mSave = (Button) findViewById(R.id.task_save);
		mSoundIcon = (ImageView) findViewById(R.id.sound_icon);
	}

	TaskListResult.Task mTask;

	String mTid = "";

	/**
	 * Fills the form from a stored task, whose times are in seconds and are multiplied by 1000 for
	 * display and for Time.
	 */
	void initTaskUI(TaskListResult.Task t) {
		updateExer();
		mTaskContent.setText(t.getText());
		MemberDataCache.MemberItem mi = MemberDataCache.getInstence(this)
				.getMemberById(t.own);
		mTaskCreater.setText(mi.getName());
		mCreateTime.setText(AppUtils.formatTimeStampString(this,
				Sys.toLong(t.scTime) * 1000, true));
		mStartTime = new Time();
		// A missing deadline of 0 is replaced by the current time in seconds, and that value is
		// written back into the task object itself.
		if (t.endTime == 0) {
			t.endTime = System.currentTimeMillis() / 1000;
		}
		mStartTime.set(t.endTime * 1000);

		populateWhen();
	}

	private void updateUIElements() {
		updateExer();
		mTaskContent.setText(mContent);
		MemberDataCache.MemberItem mi = MemberDataCache.getInstence(this)
				.getMemberById(mCreaterId);
		mTaskCreater.setText(mi.getName());
		mCreateTime.setText(AppUtils.formatTimeStampString(this, mCTime, true));

		mStartTime = new Time();
		// With no analyzed times the deadline is now; otherwise each map value, in seconds,
		// overwrites mStartTime in turn, so the last value iterated wins.
		if (mTimeMap == null || mTimeMap.size() == 0) {
			mStartTime.set(System.currentTimeMillis());
		} else {
			for (String time : mTimeMap.values()) {
				long t = Sys.toLong(time) * 1000;
				// A value that parses to 0 falls back to the current time for that entry.
				if (t == 0) {
					mStartTime.set(System.currentTimeMillis());
					continue;
				}
				Calendar calendar = Calendar.getInstance();
				Date dt = new Date(t);
				Date now = new Date();
				Calendar c = Calendar.getInstance();
				c.setTime(dt);// 设置参数时间
				// a weekday earlier in the week than today means next week
				if (dt.getDay() > 0 && dt.getDay() < now.getDay()) {
					c.add(Calendar.DAY_OF_MONTH, 7);
				}
				mStartTime.set(c.getTimeInMillis());
			}
		}

		populateWhen();
		// A plain text message has no duration, so the voice length label and the play icon are
		// hidden.
		if (mDuration == null || mDuration.length() == 0) {
			mSoundDuration.setVisibility(View.GONE);
			mSoundIcon.setVisibility(View.GONE);
		}
	}

	private void updateExer() {
		if (mExerList != null) {
			mTaskExer.setText("");
			MemberDataCache cache = MemberDataCache.getInstence(this);
			for (String id : mExerList) {
				mTaskExer.append("@" + cache.getMemberById(id).getName() + ";");
			}

		}
	}

	/**
	 * Formats only the time of day, in 24-hour form when the device is set that way.
	 */
	protected void setTime(TextView view, long millis) {
		int flags = DateUtils.FORMAT_SHOW_TIME;
		flags |= DateUtils.FORMAT_CAP_NOON_MIDNIGHT;
		if (DateFormat.is24HourFormat(this)) {
			flags |= DateUtils.FORMAT_24HOUR;
		}

		String timeString;
		synchronized (TimeZone.class) {
			timeString = DateUtils.formatDateTime(this, millis, flags);
			// Passing null resets the JVM default time zone, so the next lookup reads it again
			// from the system.
			TimeZone.setDefault(null);
		}
		view.setText(timeString);
	}

	protected void setDate(TextView view, long millis) {
		int flags = DateUtils.FORMAT_SHOW_WEEKDAY
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
				| DateUtils.FORMAT_ABBREV_WEEKDAY
				| DateUtils.FORMAT_ABBREV_MONTH;
		String dateString;
		synchronized (TimeZone.class) {
			dateString = DateUtils.formatDateTime(this, millis, flags);
			TimeZone.setDefault(null);
		}
		view.setText(dateString);
	}

	/**
	 * Shows mStartTime on both buttons and gives each one a listener that wraps that same Time
	 * object.
	 */
	protected void populateWhen() {
		long startMillis = mStartTime.toMillis(false);

		setDate(mStartDateButton, startMillis);

		setTime(mStartTimeButton, startMillis);

		mStartDateButton.setOnClickListener(new DateClickListener(mStartTime));

		mStartTimeButton.setOnClickListener(new TimeClickListener(mStartTime));
	}

	/**
	 * Receives the async message query started in create mode and turns the row into form state.
	 */
	private class MsgQueryService extends AsyncQueryService {

		public MsgQueryService(Context context) {
			super(context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			try {
				// No matching row means the message cannot become a task, so the screen closes;
				// the finally block still closes the cursor.
				if (cursor != null && cursor.moveToFirst()) {

				} else {
					AppUtils.showToast(getApplicationContext(), "无效的操作！", false);
					finish();
					return;
				}

				String content = cursor.getString(INDEX_CONTENT);
				int type = cursor.getInt(INDEX_CONTENT_TYPE);
				String sender = cursor.getString(INDEX_SENDER);
				mOrgContent = content;

				switch (type) {
				// Types 0 and 10 carry plain text; type 2 carries voice JSON whose transcript
				// becomes the content and whose raw JSON is kept in mSoundParams for playback.
				case 0:
				case 10: {

					mContent = content;

					break;
				}
				case 2: {

					SoundDataServer data = JsonHelper.convertToObject(content,
							SoundDataServer.class);
					mContent = data.getText();
					mDuration = data.getLength();
					mSoundParams = content;
					break;
				}
				}

				// The creator of a new task is always the current user.
				mCreater = Var.getUser().telphone;
				mCreaterId = Var.getUser().uid;
				// 解析语音出来的json到对象
				TextAnalyzeData ana = JsonHelper.convertToObject(
						cursor.getString(INDEX_SOUND_ANA),
						TextAnalyzeData.class);
				// Assignees and times come from the analysis JSON stored with the message; a null
				// result leaves the earlier values in place.
				if (ana != null) {
					mExerList = ana.getUid();
					mTimeMap = ana.getTime();
				}
				mGroupId = cursor.getString(INDEX_GROUP_ID);

				ChatGroup cg = DB.chatGroup().f_zid().eq(mGroupId).getFirst();

				String name = cg.name;
				String owner = cg.own;
				int type1 = cg.type;
				String uid = Var.getUser().uid;
				mType = type1;
				switch (mType) {
				case 0:
					break;
				// In a type 1 group the default assignee is the other party, which is the first
				// listed member when the current user owns the group and the owner otherwise.
				case 1:
					if (uid.equals(owner)) {
						ArrayList<String> actors = cg.who;
						mUid = actors.get(0);
					} else {
						mUid = owner;
					}
					setDefaultName();
					break;
				}

				// Runs after all fields above are set, because it reads mContent, mCreaterId,
				// mTimeMap and mDuration.
				updateUIElements();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	private void setDefaultName() {
		// The callback replaces any assignees from the text analysis with just mUid once the
		// member lookup returns.
		MemberDataCache.getMemberById(mUid, new Func1<MemberDataCache.MemberItem>() {

			@Override
			public void run(MemberDataCache.MemberItem res) {
				mExerList = new ArrayList<String>();
				mExerList.add(mUid);
			}
		});
	}

	private class DateClickListener implements View.OnClickListener {
		private Time mTime;

		public DateClickListener(Time time) {
			mTime = time;
		}

		@Override
		public void onClick(View v) {
			// Ignores clicks while the window lacks focus.
			if (!hasWindowFocus()) {
				return;
			}

			if (v == mStartDateButton) {
				mDateSelectedWasStartDate = true;
			} else {
				mDateSelectedWasStartDate = false;
			}

			DateListener listener = new DateListener(mStartDateButton);

			// Closes any open date dialog first so only one is shown, then opens a new one on the
			// current values of the shared Time.
			if (mDatePickerDialog != null) {
				mDatePickerDialog.dismiss();
			}

			mDatePickerDialog = new DatePickerDialog(TaskEditActivity.this,
					listener, mTime.year, mTime.month, mTime.monthDay);

			mDatePickerDialog.show();
		}
	}

	private class DateListener implements DatePickerDialog.OnDateSetListener {
		TextView mView;

		public DateListener(TextView view) {
			mView = view;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int monthDay) {
			Log.d(TAG, "onDateSet: " + year + " " + month + " " + monthDay);

			// Writes into the shared mStartTime, so the next dialog opens on this date and saving
			// uses it; normalize(true) ignores daylight saving and returns the millis.
			Time time = mStartTime;
			time.year = year;
			time.month = month;
			time.monthDay = monthDay;
			long millis = time.normalize(true);

			setDate(mView, millis);
		}
	}

	private class TimeListener implements TimePickerDialog.OnTimeSetListener {
		private View mView;

		public TimeListener(View view) {
			mView = view;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Changes only hour and minute of the shared deadline and keeps the chosen date.
			Time time = mStartTime;
			time.hour = hourOfDay;
			time.minute = minute;

			long millis = time.normalize(true);
			setTime(mStartTimeButton, millis);
		}
	}

	private class TimeClickListener implements View.OnClickListener {
		private Time mTime;

		public TimeClickListener(Time time) {
			mTime = time;
		}

		@Override
		public void onClick(View v) {
			Time tempTime = mTime;

			mTimeSelectedWasStartTime = true;
			// The time dialog is built once and reused; later clicks reset it to the deadline's
			// current hour and minute before showing it.
			if (null == mStartTimePickerDialog) {
				mStartTimePickerDialog = new TimePickerDialog(
						TaskEditActivity.this, new TimeListener(v),
						tempTime.hour, tempTime.minute,
						DateFormat.is24HourFormat(TaskEditActivity.this));
			} else {
				mStartTimePickerDialog.updateTime(mTime.hour, mTime.minute);
			}

			FragmentManager fm = getSupportFragmentManager();
			fm.executePendingTransactions();
			mStartTimePickerDialog.show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_exer:
			Intent intent = new Intent();
			intent.setClass(TaskEditActivity.this,
					ContactSelectedActivity.class);
			intent.putExtra("type", REQUEST_CODE_ADD);
			intent.putExtra("action", "action");
			startActivityForResult(intent, REQUEST_CODE_ADD);
			break;

		case R.id.sound_icon:
			ChatSoundView.handleTextSound(
					null,
					TaskEditActivity.this,
					Sys.convertToObject(mSoundParams, SoundDataServer.class),
					mMid, mGroupId);
			break;
		case R.id.task_save:
			// Saving requires at least one assignee and content that is not blank after trimming.
			if (mExerList == null || mExerList.size() == 0) {
				AppUtils.showToast(this, "请选择执行人", false);
				return;
			}
			if ("".equals(mTaskContent.getText())
					|| mTaskContent.getText().toString().trim().length() == 0) {
				AppUtils.showToast(this, "待办不能为空", false);
				return;
			} else {
				syncToServer();
			}
			break;
		}
	}

	private void syncToServer() {
		WeiqunProgressDialog.getProgressDialog(this).startProgressDialog();
		// Edit mode sends an update for the existing task; on success the local row is updated and
		// the screen closes, while on failure only the progress dialog stops.
		if (!Sys.isEmpty(mTid)) {
			mTask.content = mTaskContent.getText().toString().trim();
			mTask.who = mExerList;
			// Deadlines are sent and stored in seconds.
			mTask.endTime = mStartTime.toMillis(false) / 1000;

			TaskListResult.updateTask(mTask.groupId, mTask.taskId,
					mTask.content, mTask.who, mTask.endTime, 0,
					new IDataRes<ErrOrOkData>() {

						@Override
						public void run(ErrOrOkData data, HttpRequestResult http)
								throws Exception {
							DB.task().update(mTask);
							WeiqunProgressDialog.getProgressDialog(
									TaskEditActivity.this)
									.stopProgressDialog();
							finish();
						}
					}, new IDataRes<ErrOrOkData>() {

						@Override
						public void run(ErrOrOkData data, HttpRequestResult http)
								throws Exception {
							WeiqunProgressDialog.getProgressDialog(
									TaskEditActivity.this)
									.stopProgressDialog();
						}
					});

		} else {
			// Create mode sends a create request whose handler calls back into onHttpSuccess,
			// onHttpFail or onRequestFail on this activity.
			TaskData data = this.getTaskData();
			HttpCreateTaskRequest request = new HttpCreateTaskRequest(
					getApplicationContext(), data, mGroupId, mMid, true);
			request.setHandler(new TaskHandler(getApplicationContext(), this));
			HttpRequestFace http = HttpRequestFace
					.getInstence(getApplicationContext());
			http.startRequestHttp(http.getNextToken(), request);
		}
	}

	private TaskData getTaskData() {
		TaskData data = new TaskData();
		data.setContent(mTaskContent.getText().toString().trim());
		data.setEndTime(mStartTime.toMillis(false) / 1000);
		data.setGroupId(mGroupId);
		data.setMid(mMid);
		data.setOwn(mCreaterId);
		data.setWho(mExerList);
		// The trimmed content doubles as the title.
		data.setTitle(mTaskContent.getText().toString().trim());
		return data;
	}

	/**
	 * Inserts the task locally under the id returned by the server, then sets task=1 on the source
	 * message row, both through async provider calls.
	 */
	private void save(String tid) {
		ContentValues values = new ContentValues();
		values.put("content", mTaskContent.getText().toString());
		values.put("exer", JsonHelper.convertObjToJson(mExerList));
		values.put("group_id", mGroupId);
		values.put("local_time", mCTime / 1000);
		values.put("et", mStartTime.toMillis(false) / 1000);
		values.put("msg_id", mMid);
		values.put("own", Var.getUser().uid);
		values.put("task_id", tid);
		values.put("st", 0);
		values.put("unread", 0);
		values.put("bt", mTaskContent.getText().toString());
		mService.startInsert(mService.getNextToken(), null,
				AppContentProvider.TASK_URI, values, 0L);
		ContentValues msg = new ContentValues();
		msg.put("task", 1);
		mService.startUpdate(mService.getNextToken(), null,
				AppContentProvider.MSG_URI, msg, "msg_id" + "=?",
				new String[] { mMid }, 0L);

	}

	@Override
	public void onHttpSuccess(HttpRequestResult result) {
		WeiqunProgressDialog.getProgressDialog(this).stopProgressDialog();
		// Reads the new task id from the response JSON; it must be saved before the screen closes,
		// because save reads the form views.
		String msg = result.getResultMsg();
		CreateTaskResult data = JsonHelper.convertToObject(msg,
				CreateTaskResult.class);
		String id = data.getTid();
		save(id);
		finish();
		// Also closes the message detail screen when an instance of it is still held.
		if (MsgDetailActivity.mInst != null) {
			MsgDetailActivity.mInst.finish();
		}

	}

	@Override
	public void onHttpFail(HttpRequestResult result) {
		WeiqunProgressDialog.getProgressDialog(this).stopProgressDialog();
	}

	@Override
	public void onRequestFail(HttpRequestResult result) {
		WeiqunProgressDialog.getProgressDialog(this).stopProgressDialog();
	}

	@Override
	public void onMemberChange() {
	}
}
