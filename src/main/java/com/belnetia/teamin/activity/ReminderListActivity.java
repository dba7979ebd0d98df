/*
 * Shows the memo list of one group. Rows come from the content provider at CONCLUSION_URI,
 * filtered by the "group_id" intent extra and sorted by descending cls_id, and
 * ReminderQueryService loads them off the UI thread and hands them to ReminderCursorAdapter.
 * Server syncs run through MemoList.postTaskListToDB at creation, from the sync menu item, and
 * from pull-down (argument 0) or pull-up (argument 1); their callbacks end the refresh animation.
 * The list is re-queried whenever the provider URI changes or the DB memo update hook fires, and
 * both are attached in onStart and detached in onStop. Tapping a row clears its unread state and
 * toggles its action rows.
 */
package com.belnetia.teamin.activity;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.df.global.Func1;
import com.df.global.RunEx;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.handler.onHttpSuccessListener;
import com.belnetia.model.DB;
import com.belnetia.model.DataPull;
import com.belnetia.model.MemoList;
import com.belnetia.model.UpRed;
import com.belnetia.model.Var;
import com.belnetia.teamin.MqttService;
import com.belnetia.teamin.R;
import com.belnetia.teamin.adapter.ReminderCursorAdapter;
import com.belnetia.teamin.json.bean.MqttMsgData;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.AudioUtil;
import com.belnetia.teamin.utils.ScreenUtil;

public class ReminderListActivity extends ActionBarActivity implements
		AdapterView.OnItemClickListener,onHttpSuccessListener {
	private ReminderQueryService mService;
	private ReminderCursorAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mList;
	private String mGroupId;
	private LinearLayout buttonTop;
	private boolean scrollFlag = false;// 标记是否滑动
	private int lastVisibleItemPosition = 0;// 标记上次滑动位置

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any playback the sound memo rows may have started, so audio does not outlive the
		// screen.
		AudioUtil.getInstence(this).stopPlaying();
		// Swapping in a null cursor closes the current one, since CursorAdapter.changeCursor
		// closes the cursor it replaces.
		mAdapter.changeCursor(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Replaces the static MQTT handler on every resume, so messages reach whichever activity
		// resumed last. It is cleared in onPause, so it does not run after this activity pauses.
		MqttService.onRecvMqtt = new Func1<MqttMsgData>() {

			@Override
			public void run(MqttMsgData res) {
				// A memo message re-pulls the memo list for the message's group. Adding or
				// removing a group member refreshes that group, and if the group comes back null
				// and is the one shown here, both this screen and CommunicationActivity are
				// closed.
				if(res.trigger.equals("eamsg.msg.memo")){
					DataPull.todoMemo_List("eamsg.msg.memo", "memolist", res.getMsgGroupId(), res.getId(),null,null);
				}
				if (res.trigger.equals("team.group.addperson")||res.trigger.equals("team.group.delperson")) {
					DataPull.groupChange(res.trigger, "memolist", res.getMsgGroupId(), new IDataRes<DataPull.oneGroupData>() {

							@Override
							public void run(DataPull.oneGroupData data,
									HttpRequestResult http) throws Exception {
								if (data.group == null
										&& res.getMsgGroupId().equals(mGroupId)) {
									ReminderListActivity.this.finish();
									CommunicationActivity.close();
								}
							}
						}, null);
				}

			}
		};

	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause so no MQTT message is handled by a paused screen.
		MqttService.onRecvMqtt = null;
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder_list);
		// Order matters: initData needs mList from findViews, and startQuery needs mService and
		// mGroupId from initData. The local query shows stored rows first, then syncReminders(0)
		// fetches from the server.
		findViews();
		initData();
		startQuery();
		syncReminders(0);
		AppUtils.initActionBar2(this, "备忘列表", null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		AppUtils.setMenuTextColor(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean ret = false;
		// Only the sync item is reported as handled; the home button calls onBackPressed and still
		// falls through to super.onOptionsItemSelected because ret stays false.
		if (id == R.id.reminder_sync) {
			syncReminders(0);
			ret = true;
		} else if (id == android.R.id.home) {
			super.onBackPressed();
		}
		return ret ? true : super.onOptionsItemSelected(item);
	}

	/**
	 * Passes up straight to MemoList.postTaskListToDB. Both callbacks end the pull-to-refresh
	 * animation, so it stops whichever of them runs.
	 */
	private void syncReminders(int up) {
		MemoList.postTaskListToDB(mGroupId, up,new IDataRes<MemoList>() {
					@Override
					public void run(MemoList data, HttpRequestResult http)	throws Exception {
						mPullRefreshListView.onRefreshComplete();
					}
				}, new IDataRes<MemoList>() {
					@Override
					public void run(MemoList data, HttpRequestResult http)	throws Exception {
						mPullRefreshListView.onRefreshComplete();
					}
				});
	}

	@Override
	protected void onStop() {
		MemoList.updateDown(mGroupId, 1);
		// Undoes the registrations made in onStart, so no query runs while the activity is
		// stopped.
		getContentResolver().unregisterContentObserver(mObserver);
		DB.memo().onUpdateRemove(onUpdateMemo);
		super.onStop();
	}

	@Override
	protected void onStart() {
		DB.memo().onUpdateSet(onUpdateMemo);
		// Passing true also reports changes to URIs below CONCLUSION_URI.
		getContentResolver().registerContentObserver(
				AppContentProvider.CONCLUSION_URI, true, mObserver);
		super.onStart();
	}
	
	/**
	 * The Handler is built when the activity is constructed, on the main thread, so onChange runs
	 * there and can touch the adapter.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// Provider changes and the DB hook share one path: both just re-run startQuery.
			onUpdateMemo.run();
			super.onChange(selfChange);
		}

	};
	
	RunEx onUpdateMemo = new RunEx() {
		@Override
		public void runProc() throws Exception {
			startQuery();
		}
	};


	private void findViews() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.reminder_list);
		// The adapter, the scroll listener and scroll-to-top act on this inner ListView, not on
		// the pull-to-refresh wrapper.
		mList = mPullRefreshListView.getRefreshableView();

		buttonTop = (LinearLayout) findViewById(R.id.top_btn);
		buttonTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setListViewPos(0);
			}
		});

	}

	/**
	 * listView定位某行
	 * 
	 * @param position
	 *            到某行的位置
	 */
	private void setListViewPos(int position) {
		// smoothScrollToPosition exists from API level 8; older devices jump with setSelection.
		if (Build.VERSION.SDK_INT >= 8) {
			mList.smoothScrollToPosition(position);
		} else {
			mList.setSelection(position);
		}
	}

	private void initData() {
		// Without the extra, mGroupId is null and startQuery applies no filter, listing every
		// memo.
		mGroupId = getIntent().getStringExtra("group_id");
		mService = new ReminderQueryService(this);
		// Starts without a cursor; onQueryComplete supplies one.
		mAdapter = new ReminderCursorAdapter(getApplicationContext(), null);
		mList.setAdapter(mAdapter);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// States are the AbsListView constants: 0 idle, 1 touch scroll, 2 fling. On idle,
				// reaching the last row shows the top button and being at the first row hides it.
				// When the whole list fits on screen both conditions hold, and the hide, checked
				// second, wins.
				switch (scrollState) {
				case 0:
					scrollFlag = false;
					if (mList.getLastVisiblePosition() == mList.getCount() - 1) {
						buttonTop.setVisibility(View.VISIBLE);
					}
					if (mList.getFirstVisiblePosition() == 0) {
						buttonTop.setVisibility(View.GONE);
					}
					break;
				case 1:
					buttonTop.setVisibility(View.VISIBLE);
					scrollFlag = true;
					break;
				case 2:
					scrollFlag = false;
					break;
				default:
					break;

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Only a finger-driven scroll on a list taller than one screen counts. A move in
				// either direction shows the top button, and lastVisibleItemPosition is updated
				// only when the first visible row actually changed.
				if (scrollFlag // 是否手动导致滑动
						&& ScreenUtil.getScreenViewBottomHeight(mList) >= ScreenUtil
								.getScreenHeight(ReminderListActivity.this)) {// 当视图显示一页以上

					if (firstVisibleItem > lastVisibleItemPosition) {// 上滑

						buttonTop.setVisibility(View.VISIBLE);
					} else if (firstVisibleItem < lastVisibleItemPosition) {// 下滑

						buttonTop.setVisibility(View.VISIBLE);
					} else {// 未移动

						return;
					}

					lastVisibleItemPosition = firstVisibleItem;
				}

			}
		});
		initPullRefresh();
	}

	private void initPullRefresh() {

		SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(
				this);

		soundListener.addSoundEvent(PullToRefreshBase.State.PULL_TO_REFRESH, R.raw.pull_event);
		soundListener.addSoundEvent(PullToRefreshBase.State.RESET, R.raw.reset_sound);
		soundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refreshing_sound);
		mPullRefreshListView.setOnPullEventListener(soundListener);
		// BOTH enables pull-down and pull-up, which map to syncReminders(0) and syncReminders(1).
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnItemClickListener(this);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Stamps the header with the current date and time as the last-update
						// label before syncing.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						syncReminders(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						syncReminders(1);
					}

				});
	}

	private void startQuery() {
		String selection = null;
		String[] selectionArgs = null;
		if (mGroupId != null) {
			selection = "group_id=?";
			selectionArgs = new String[] { mGroupId };
		}
		// Each query takes a fresh token from getNextToken, and its cursor arrives in
		// onQueryComplete.
		mService.startQuery(mService.getNextToken(), null,
				AppContentProvider.CONCLUSION_URI,
				ReminderCursorAdapter.PROJECTION, selection, selectionArgs,
				"cls_id desc"
		);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The inner ListView counts the pull-to-refresh header as row 0, so position minus one is
		// the adapter row.
		Cursor c = (Cursor) mAdapter.getItem(position - 1);
		int type = c.getInt(ReminderCursorAdapter.INDEX_CONTENT_TYPE);
		int unRead = c.getInt(ReminderCursorAdapter.INDEX_UNREAD);
		String cid = c.getString(ReminderCursorAdapter.INDEX_CLS_ID);
		
		// An unread memo is queued for the read-state upload, marked read in the local memo table
		// by cls_id, and the list is re-queried. If the update throws, the error is logged and no
		// re-query happens.
		if(unRead > 0){
			UpRed.addUploadRed("memo", cid);
			try {
				((MemoList.Memo.MemoTable) DB.memo().f_unread().set(0).f_cid().eq(cid)).update();
				startQuery();
			} catch (Exception e) {
				Var.log(e);
			}
		}
		// type 2 is a sound memo
		if (type == 2) {
			mAdapter.clickSound(view);
		} else {
			mAdapter.clickText(view);
		}
	}

	private class ReminderQueryService extends AsyncQueryService {

		public ReminderQueryService(Context context) {
			super(context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// changeCursor closes the previous result cursor.
			mAdapter.changeCursor(cursor);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * These three HTTP outcomes all just end the refresh animation, as the syncReminders callbacks
	 * do.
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
}
