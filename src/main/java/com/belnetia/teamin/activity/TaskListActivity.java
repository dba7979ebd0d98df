/*
 * Shows the tasks of one team group, or all tasks of the current user when no group id is passed,
 * and lets the user refresh them from the server. The rows are filled only by startQuery, which
 * reads the local task table on start and again whenever the table reports an update. syncTaskList
 * sends the request through TaskListResult.postTaskListToDB and stops the pull spinner when it
 * answers. Listeners are paired with the lifecycle: onStart/onStop handle the table observer and
 * member cache, and onResume/onPause handle the static MQTT handler. When the screen is opened
 * with a message id, tapping a task files that message under it instead.
 */
package com.belnetia.teamin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.df.global.Func1;
import com.df.global.ListViewEx;
import com.df.global.RunEx;
import com.df.global.Sys;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.handler.onHttpSuccessListener;
import com.belnetia.model.DB;
import com.belnetia.model.DataPull;
import com.belnetia.model.Eamsg;
import com.belnetia.model.MsgList.MsgResult;
import com.belnetia.model.TaskListResult;
import com.belnetia.model.TaskListResult.Task;
import com.belnetia.model.TaskListResult.Task.TaskTable;
import com.belnetia.model.Var;
import com.belnetia.teamin.MqttService;
import com.belnetia.teamin.R;
import com.belnetia.teamin.bean.MemberDataCache;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.json.bean.MqttMsgData;
import com.belnetia.teamin.utils.SPUtility;
import com.belnetia.teamin.utils.ScreenUtil;
import com.belnetia.teamin.vm.Dialog_invite;
import com.belnetia.teamin.vm.PopListMenu;
import com.belnetia.teamin.vm.Task_list_item;

import java.util.ArrayList;

///团队任务列表
public class TaskListActivity extends Activity implements onHttpSuccessListener,
		MemberDataCache.MemberChangeListener {

	public static String INTENT_msgID = "INTENT_msgID";

	private Context context;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mTaskList;
	private ImageButton ib_back;
	private ImageButton ib_list;
	private ImageButton imagebutton_today;
	private String mGroupId;
	private boolean scrollFlag = false;
	private int lastVisibleItemPosition = 0;// 标记上次滑动位置

	/**
	 * group_id is always put, and null means all of the user's tasks. The message id is added only
	 * when non-empty, so getIntentMsgId yields null otherwise.
	 */
	public static Intent getIntent(Context cont, String groupId, String msgId) {
		Intent inte = new Intent(cont, TaskListActivity.class);
		inte.putExtra("group_id", groupId);
		if (Sys.isEmpty(msgId) == false)
			inte.putExtra(INTENT_msgID, msgId);
		return inte;
	}

	public String getIntentMsgId() {
		return getIntent().getStringExtra(INTENT_msgID);
	}

	@Override
	protected void onResume() {
		super.onResume();
		syncTaskList(0);
		// Puts this screen's handler into MqttService's single static slot on every resume;
		// onPause removes it only if no other screen has replaced it since.
		MqttService.onRecvMqtt = mqttHandler = new Func1<MqttMsgData>() {
			@Override
			public void run(MqttMsgData res) {
				if (res.trigger.equals("eamsg.msg.todo")) {
					// 待办
					String page = "tasklist";
					if (mGroupId == null)
						page = "alltasklist";
					DataPull.todoMemo_List(res.trigger, page,
							res.getMsgGroupId(), res.getId(), null, null);
				} else if (res.trigger.equals("team.group.addperson")
						|| res.trigger.equals("team.group.delperson")) {
					// 群成员变化
					DataPull.groupChange(res.trigger, "tasklist",
							res.getMsgGroupId(),
							new IDataRes<DataPull.oneGroupData>() {
								@Override
								public void run(DataPull.oneGroupData data,
										HttpRequestResult http) throws Exception {
									// A null group after a membership change for the group shown
									// here is handled by closing both this list and the
									// conversation screen.
									if (data.group == null
											&& res.getMsgGroupId().equals(
													mGroupId)) {
										finish();
										CommunicationActivity.close();
									}
								}
							}, null);
				}
			}
		};
	}

	private Func1<MqttMsgData> mqttHandler;

	@Override
	protected void onPause() {
		// Clears the static slot only while it still holds this screen's handler.
		if (MqttService.onRecvMqtt == mqttHandler)
			MqttService.onRecvMqtt = null;
		super.onPause();
	}

	@Bind(R.id.icon_back)
	ImageButton iconBack;
	@Bind(R.id.title)
	TextView title;
	@Bind(R.id.ib_listl)
	ImageButton ibListl;
	@Bind(R.id.textRight)
	TextView textRight;
	@Bind(R.id.task_list)
	PullToRefreshListView taskList;
	@Bind(R.id.imagebutton_today)
	ImageButton imagebuttonToday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_list);
		// Binding must come before findViews, which writes to title through the bound field.
		ButterKnife.bind(this);

		findViews();
		initData();
		syncTaskList(0);

	}

	public void initActionBar() {
		SPUtility.getInstence(getApplicationContext());
	}

	// init database task observer
	RunEx onTaskChange = new RunEx() {
		@Override
		public void runProc() throws Exception {
			startQuery();
		}
	};

	@Override
	protected void onStop() {
		DB.task().onUpdateRemove(onTaskChange);
		MemberDataCache.getInstence(this).unregist(this);
		super.onStop();
	}

	/**
	 * startQuery fills the list from local data at once, before any server answer; it relies on
	 * lve, which onCreate creates.
	 */
	@Override
	protected void onStart() {
		DB.task().onUpdateSet(onTaskChange);
		MemberDataCache.getInstence(this).regist(this);
		startQuery();
		super.onStart();
	}

	ListViewEx<Task> lve;

	/**
	 * The filter takes the given group; otherwise it takes tasks the user owns or whose actor text
	 * contains the user's uid. Cancelled tasks (cancel != 0) are dropped and the rest are sorted
	 * by end time, latest first. The list is cleared and refilled, so repeated calls do not
	 * duplicate rows.
	 */
	private void startQuery() {
		TaskTable tabl = DB.task();
		if (mGroupId != null) {
			tabl.f_groupId().eq(mGroupId);
		} else {
			tabl.brL().f_own().eq(Var.getUser().uid).or().f_actor()
					.like("%" + Var.getUser().uid + "%").brR();
		}
		tabl.and().f_cancel().eq(0);
		ArrayList<Task> resList = tabl.f_endTime().orderDesc().get();
		lve.clear();
		lve.add(resList);
	}

	PopListMenu listMenu;

	private void findViews() {
		mGroupId = getIntent().getStringExtra("group_id");
		// The menu's first list holds the status filter; its second list is filled only inside a
		// group. Both selections start at index 0, and syncTaskList sends these indexes to the
		// server.
		listMenu = new PopListMenu(this, 2);
		listMenu.addItems(new String[] { "全部", "已结束", "未结束", "红点" });
		if (mGroupId != null)
			listMenu.addItems(new String[] { "全部", "我的" }, 1);
		listMenu.setSelIndex(0);
		listMenu.setSelIndex(1, 0);
		listMenu.setWidth(120);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.title_todo);
		ib_back = (ImageButton) findViewById(R.id.icon_back);
		ib_list = (ImageButton) findViewById(R.id.ib_listl);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.task_list);
		mTaskList = mPullRefreshListView.getRefreshableView();
		lve = Task_list_item.newListViewEx(this, mTaskList);

		imagebutton_today = (ImageButton) findViewById(R.id.imagebutton_today);
		ib_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TaskListActivity.this.onBackPressed();
			}
		});
		imagebutton_today.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onToday();
			}
		});
		listMenu
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						syncTaskList(0);
					}
				});
		// Without a message id, the list button opens the filter menu. With one, the button is
		// hidden and a tap on a task asks to file the message under that task.
		if (Sys.isEmpty(getIntentMsgId())) {
			ib_list.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					listMenu.showAsDropDown(v);
				}
			});
		} else {
			ib_list.setVisibility(View.INVISIBLE);
			title.setText("相关待办");
			lve.onItemClick = new ListViewEx.IListItem() {
				@Override
				public void run(int index, View vi) throws Exception {
					Task_list_item tag = (Task_list_item) vi.getTag();
					final Task dat = lve.get(index);
					final Dialog_invite di = new Dialog_invite(TaskListActivity.this);
					String taskTxt = dat.getText();
					// Long task text is shortened for the prompt: a 20-character text shows its
					// first 16 characters plus "...".
					if (taskTxt.length() > 16)
						taskTxt = taskTxt.substring(0, 16) + "...";
					di.show("<div>是否确定归入待办?</div>" + "<b style='font-size=10px;'>"
							+ taskTxt + "</b>", new Runnable() {
						@Override
						public void run() {
							// The screen closes before the request returns; a failure is shown
							// as a message.
							di.close();
							TaskListActivity.this.onBackPressed();
							// Only the failure callback reacts, because the screen has already
							// been left by the time the request succeeds.
							Eamsg.bindtodo(dat.groupId, getIntentMsgId(), 1,
									dat.taskId,
									new IDataRes<ErrOrOkData>() {
										@Override
										public void run(ErrOrOkData data,
												HttpRequestResult http)
												throws Exception {

										}
									}, new IDataRes<ErrOrOkData>() {
										@Override
										public void run(ErrOrOkData data,
												HttpRequestResult http)
												throws Exception {
											Sys.msg("归入待办失败!");
										}
									});
						};
					});
				}
			};
		}
	}

	void onToday() {
		if (lve != null) {
			// Scrolls to the index that findTodayIndex reports; a negative result means there is
			// no task today, and only a message is shown.
			int res = Task_list_item.findTodayIndex(lve.getData());
			if (res >= 0) {
				mTaskList.setSelection(res);
			} else {
				Sys.msg("没有今日任务!");
			}
		}
	}

	private void initData() {
		mGroupId = getIntent().getStringExtra("group_id");
		initPullRefresh();
		mTaskList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The today button appears while the user drags and stays visible when scrolling
				// stops at the bottom row. It hides when the list rests at its top; if both ends
				// are visible, the hide runs last and wins.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					scrollFlag = false;
					if (mTaskList.getLastVisiblePosition() == (mTaskList
							.getCount() - 1)) {
						imagebutton_today.setVisibility(View.VISIBLE);
					}
					if (mTaskList.getFirstVisiblePosition() == 0) {
						imagebutton_today.setVisibility(View.GONE);
					}

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					imagebutton_today.setVisibility(View.VISIBLE);
					scrollFlag = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					scrollFlag = false;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only during a finger drag, and only once the list reaches the screen bottom,
				// does a change of the first visible row show the button and record the new
				// position; an unchanged row returns early.
				if (scrollFlag
						&& ScreenUtil.getScreenViewBottomHeight(mTaskList) >= ScreenUtil
								.getScreenHeight(TaskListActivity.this)) {
					if (firstVisibleItem > lastVisibleItemPosition) {
						imagebutton_today.setVisibility(View.VISIBLE);
					} else if (firstVisibleItem < lastVisibleItemPosition) {
						imagebutton_today.setVisibility(View.VISIBLE);
					} else {
						return;
					}
					lastVisibleItemPosition = firstVisibleItem;
				}
			}

		});
	}

	private void initPullRefresh() {
		SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(
				this);
		soundListener.addSoundEvent(PullToRefreshBase.State.PULL_TO_REFRESH,
				R.raw.pull_event);
		soundListener.addSoundEvent(PullToRefreshBase.State.RESET,
				R.raw.reset_sound);
		soundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING,
				R.raw.refreshing_sound);
		mPullRefreshListView.setOnPullEventListener(soundListener);
		// BOTH enables pull-down, which calls syncTaskList with up = 0, and pull-up, which passes
		// up = 1.
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						syncTaskList(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						syncTaskList(1);
					}
				});
	}

	private void syncTaskList(int up) {
		// uid stays empty unless a message id was given and that message is found locally; in that
		// case its sender is sent as the filter user. The second menu's selection is also forced
		// to index 1 on every call.
		String uid = "";
		if (Sys.isEmpty(getIntentMsgId()) == false) {
			MsgResult msgInfo = DB.msg().f_msgID().eq(getIntentMsgId())
					.getFirst();
			if (msgInfo != null)
				uid = msgInfo.getSender();
			listMenu.setSelIndex(1, 1);
		}

		// Both callbacks only end the refresh animation; the rows are not touched here.
		TaskListResult.postTaskListToDB(mGroupId, up, listMenu.getSelIndex(),
				listMenu.getSelIndex(1), uid,
				new IDataRes<TaskListResult>() {
					@Override
					public void run(TaskListResult data, HttpRequestResult http)
							throws Exception {
						mPullRefreshListView.onRefreshComplete();
					}
				}, new IDataRes<TaskListResult>() {
					@Override
					public void run(TaskListResult data, HttpRequestResult http)
							throws Exception {
						mPullRefreshListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Like the callbacks above, these listener methods only end the pull animation, whatever the
	 * outcome.
	 */
	@Override
	public void onHttpSuccess(HttpRequestResult result) {
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onHttpFail(HttpRequestResult result) {
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onRequestFail(HttpRequestResult result) {
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * Member data changed in the cache, so the rows are redrawn without querying the table again.
	 */
	@Override
	public void onMemberChange() {
		lve.update();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("----------------------onkey down");
		return super.onKeyDown(keyCode, event);
	}

}
