package com.belnetia.teamin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.df.apis.ActivityRefresh;
import com.df.apis.PushMsg;
import com.df.apis.RespMsg;
import com.df.apis.api;
import com.df.apis.apiExt;
import com.df.apis.ti_approve_flow_view;
import com.df.global.Func1;
import com.df.global.ListViewEx;
import com.df.global.RunEx;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.XMLid;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.ChatGroup;
import com.belnetia.model.DB;
import com.belnetia.model.DataPull;
import com.belnetia.model.NewVersion;
import com.belnetia.model.Var;
import com.belnetia.teamin.MqttService;
import com.belnetia.teamin.R;
import com.belnetia.teamin.bean.MainListContentCache;
import com.belnetia.teamin.bean.MemberDataCache;
import com.belnetia.teamin.json.bean.MqttMsgData;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.SPUtility;
import com.belnetia.teamin.view.MainListFooter;
import com.belnetia.teamin.vm.Dialog_Hint;
import com.belnetia.teamin.vm.Main_list_item;
import com.belnetia.teamin.vm.PopListMenu;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Home screen listing chat groups. A pull in either direction reloads the groups from the server,
 * and the footer red dot follows the user's main_task_red count.
 */
public class MainList_Activity extends SysActivity  implements View.OnClickListener{


	/**
	 * instStart lives from resume to sysClose, but inst is cleared on pause. So updateView only
	 * refreshes the screen while it is in the foreground.
	 */
	public static MainList_Activity instStart = null;
	static MainList_Activity inst = null;

	
    private Dialog dialog;
    private ImageButton ib_back, ib_list;

	PopListMenu listMenu;
	private TextView title;

	@XMLid(R.id.main_list)
	PullToRefreshListView main_list = null;

	@XMLid(R.id.include_footer)
	View include_footer = null;

	Context mContext;
	ListViewEx<ChatGroup> lv;
	MainListFooter mFooter;

	MainListContentCache.MsgChangeListener msgChange = new MainListContentCache.MsgChangeListener() {
		@Override
		public void onMsgChange() {
			updateList();
		}
	};
	MemberDataCache.MemberChangeListener memChange = new MemberDataCache.MemberChangeListener() {
		@Override
		public void onMemberChange() {
			updateList();
		}
	};

	RunEx onGroupChange = new RunEx() {
		@Override
		public void runProc() throws Exception {
			updateList();
		}
	};

	static MainList_Activity instAct;



	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The MQTT service is started on every creation of this screen, before the layout is set.
		MqttService.actionStart(this);
        super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_list);
		instAct = this;

		init();
		initDialog();
		findView();

		NewVersion.update(this);

		// Approval updates are keyed by this activity. Each update is stored through
		// init_chat_approve, then the group list is rebuilt.
		ActivityRefresh.INSTANCE.getApprove().put(this, new Function1<ti_approve_flow_view, Unit>() {
			@Override
			public Unit invoke(ti_approve_flow_view ti) {
				apiExt.INSTANCE.init_chat_approve(ti);
				updateList();
				return null;
			}
		});
	}

	private void initDialog() {
		// The hint is shown only while isFirstMainActivity is true. main_first is then written as
		// false with commit(), which writes synchronously before returning.
		if (SPUtility.getInstence(this).isFirstMainActivity()) {
			Dialog_Hint mDialog_Hint = new Dialog_Hint(MainList_Activity.this);
			mDialog_Hint.showLocation(R.layout.hint,200);
			SharedPreferences.Editor editor = SPUtility.getInstence(this).getSharedPref().edit();
			editor.putBoolean("main_first", false);
			editor.commit();
		}
	}


	private void findView() {

		listMenu = new PopListMenu(this,1);
		listMenu.addItems(new String[] {"新建多人讨论组"});

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.title_todo);


		ib_back = (ImageButton) findViewById(R.id.icon_back);
		ib_list = (ImageButton) findViewById(R.id.ib_listl);
		title = (TextView) findViewById(R.id.title);
		String name = Var.getUser().peopleName;
		title.setText(name);
		ib_back.setImageResource(R.drawable.top_logo03);
		ib_back.setClickable(false);
		ib_list.setImageResource(R.drawable.icon_add);
		ib_list.setOnClickListener(this);

		listMenu.showDot = false;
		// The menu has a single item, so any click opens the member chooser with request code 0.
		// Its result is handled in onActivityResult.
		listMenu.setOnItemClickListener(new Sys.OnItemClickListener() {
			@Override
			public void run(AdapterView<?> parent, View view, int position, long id) throws Exception {
				Intent intent =new Intent();
				intent.setClass(MainList_Activity.this, ChooseMemberActivity.class);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_listl:
			listMenu.showAsDropDown(v);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onStop() {
		// Only the member listener is dropped here.
		MemberDataCache.getInstence(this).unregist(memChange);
		super.onStop();
	}

	@Override
	protected void sysClose() {
		// Clears both static references and the chat group update hook set in initView.
		instStart = null;
		instAct = null;
		DB.chatGroup().onUpdateRemove(onGroupChange);
	}

	@Override
	protected void sysResume() {
		inst = this;
		instStart = this;
		// Each resume replaces the one global MQTT handler. Only the two triggers below are acted
		// on, and a null trigger would throw here.
		MqttService.onRecvMqtt = new Func1<MqttMsgData>() {
			@Override
			public void run(MqttMsgData res) {
				if (res.trigger.equals("eamsg.msg.send")) {
					DataPull.getMsgSend_groupList(res.trigger,res.getMsgGroupId(),null,null);
				} else if (res.trigger.equals("eamsg.msg.todo")) {
					DataPull.todoMemo_List(res.trigger,"grouplist",res.getMsgGroupId(), res.getId(),new IDataRes<DataPull.todoMemoData>(){
						@Override
						public void run(DataPull.todoMemoData data, HttpRequestResult http) throws Exception {
							Var.getUser().main_task_red = data.task_unread;
							Var.saveUser();
							showRed();
						}
					}, null);
				}
			}
		};
		showRed();
		syncGroupsFromServer();
	}

	@Override
	protected void sysPause() {
		inst = null;
	}

	/**
	 * This does nothing when the screen is paused or closed, because inst is null then.
	 */
	public static void updateView() {
		if (inst != null) {
			inst.updateList();
			inst.showRed();
		}
	}

	public void showRed() {

		// Any count above zero shows the dot. INVISIBLE keeps the dot's layout space.
		if (Var.getUser().main_task_red > 0) {
			mFooter.mNewRedDot.setVisibility(View.VISIBLE);

		} else {
			mFooter.mNewRedDot.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// On RESULT_OK, data is expected to carry group_id, and the chosen group opens in
		// CommunicationActivity.
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent();
			intent.setClass(MainList_Activity.this,CommunicationActivity.class);
			intent.putExtra("group_id", data.getStringExtra("group_id"));
			startActivity(intent);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initView() {


		// Fills the @XMLid fields, so it must run before main_list or include_footer are used.
		Sys.initView(this, this);

		mFooter = (MainListFooter) include_footer;
		mFooter.initAction();

		lv = Main_list_item.newListViewEx(this.getAct(), main_list.getRefreshableView());
		MainListContentCache.getInstence(this).regist(msgChange);
		MemberDataCache.getInstence(this).regist(memChange);
		DB.chatGroup().onUpdateSet(onGroupChange);

		// Both pull directions run the same full sync. Only a pull down also stamps the
		// last-updated label.
		main_list.setMode(PullToRefreshBase.Mode.BOTH);
		main_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				syncGroupsFromServer();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				syncGroupsFromServer();
			}
		});

		updateList();
	}




	/**
	 * Full rebuild on every change: the list is cleared, then all stored groups are added, ordered
	 * by f_lmsgst descending.
	 */
	void updateList() {
		lv.clear();
		ArrayList<ChatGroup> li = ((ChatGroup.GroupTable) DB.chatGroup().f_lmsgst().orderDesc()).get();
		apiExt.INSTANCE.initListView(li);
		lv.add(li);
	}

	void syncGroupsFromServer() {
		// An empty uid means no user is logged in, so nothing is requested.
		if (!Var.getUser().uid.equals("")) {
			/*
			* groupList 返回值
			* 1、更新组信息
			* 2、及后台返回的消息任务数task_unread
			* 3、getErrcode()被强制下线报错
			* failList处理 强制下线
			* */
			ChatGroup.getGroupList(lv.getData(), new IDataRes<ChatGroup.GroupList>() {
				@Override
				public void run(ChatGroup.GroupList data, HttpRequestResult http) throws Exception {

					((ChatGroup.GroupTable) DB.chatGroup().delete(false)).insert(data.list, false);
					// The uid is checked again because the user may have logged out while the
					// request was running.
					if (!Var.getUser().uid.equals("")) {
						api.approveMesslast(Var.getUser().peopleId, false, new Function1<RespMsg<PushMsg>, Unit>() {
							@Override
							public Unit invoke(RespMsg<PushMsg> res) {
								// The refresh spinner stops here on success, and the list is
								// rebuilt whether or not the approval fetch succeeded.
								main_list.onRefreshComplete();
								if (res.ok()) {
									ti_approve_flow_view dat =  res.getDat().getDat();
									dat.parseMsg(res.getDat().getMsg());
									// is_look of 1 marks the approval as "read"; any other value
									// gives empty content.
									if (dat.is_look() == 1) {
										dat.setContent("read");
									} else {
										dat.setContent("");
									}
									apiExt.INSTANCE.init_chat_approve(dat);
								}
								updateList();
								return null;
							}
						});

						// The unread task count is saved and the dot is updated at once, without
						// waiting for the approval callback.
						Var.getUser().main_task_red = data.task_unread;
						Var.saveUser();
						showRed();
					}
				}
			}, new IDataRes<ChatGroup.GroupList>() {
				@Override
				public void run(ChatGroup.GroupList data, HttpRequestResult http) throws Exception {
					if (data != null) {
						// Error code 1001001 or the error text "未登录" logs the user out. The
						// spinner is stopped in every failure case.
						if ("1001001".equals(data.getErrcode())||"未登录".equals(data.getError())) {
							MemberListActivity.loginOut(MainList_Activity.this);
						}
					}
					main_list.onRefreshComplete();
				}
			});
		}
	}


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        AppUtils.setMenuTextColor(menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home){
			super.onBackPressed();
		} else if (id == R.id.action_settings) {
			Intent intent =new Intent();
			intent.setClass(this, ChooseMemberActivity.class);
			startActivityForResult(intent, 0);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back must be pressed twice within 2000 ms to exit. For example, a press at t=0 shows
			// the toast, and a press at t=1500 exits. A second press at t=2500 only shows the
			// toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				AppUtils.showToast(this, "再按一次退出团队说", false);
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// Ends the whole process, not just this activity.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds an intent that sets no fields on the new activity.
	 */
	public static Intent createIntent(Context cont) {
		Intent inte = new Intent(cont, MainList_Activity.class);
		Sys.addIntentPara(inte, new Func1<Activity>() {
			@Override
			public void run(Activity res) {
			}
		});
		return inte;
	}

	static public void create(Context cont) {
		Sys.startAct(cont, MainList_Activity.class, new Func1<MainList_Activity>() {
			@Override
			public void run(MainList_Activity res) {
			}
		});
	}
}
