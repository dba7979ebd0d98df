/*
 * Lists the members of one discussion group, chosen by the "group_id" extra, and lets the user add
 * or remove members. The group's row in DB.chatGroup() holds the member uids in its who field.
 * startQuery reads that row, and startQueryMember loads the matching Member rows into the
 * ListViewEx. A change listener registered between onStart and onStop reruns the query. Adding
 * goes through MemberSelectedActivity, writes the merged list locally and posts the new uids to
 * the server. Removing posts a delete request, and onHttpSuccess takes those uids out of the local
 * list.
 */
package com.belnetia.teamin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.df.global.Func1;
import com.df.global.ListViewEx;
import com.df.global.RunEx;
import com.df.global.Sys;
import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.bean.HttpAddPersonRequest;
import com.belnetia.base.http.bean.HttpDelPersonRequest;
import com.belnetia.base.http.handler.DelGroupPersonHandler;
import com.belnetia.base.http.handler.GroupAddMemberHandler;
import com.belnetia.base.http.handler.onHttpSuccessListener;
import com.belnetia.model.ChatGroup;
import com.belnetia.model.DB;
import com.belnetia.model.MemberListResult.Member;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.AddPersonData;
import com.belnetia.teamin.json.bean.DelPersonData;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.vm.Choose_member_item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatMembersActivity extends ActionBarActivity implements
		onHttpSuccessListener {
	/**
	 * Set at the end of onCreate and cleared in onDestroy, so close() finishes whichever instance
	 * is currently alive.
	 */
	public static ChatMembersActivity inst = null;

	public static void close() {
		if (inst != null)
			inst.finish();
	}

	private static final String TAG = "ChatMembersActivity";

	private ListView mListView;
	private String mOwner;
	private String mGroupId;
	private TextView textview;

	ListViewEx<Member> lv;

	/**
	 * Starts empty in initData and is then replaced by the group's who list in startQueryMember;
	 * later adds and removes edit that same list and write it back with updateActors.
	 */
	private ArrayList<String> mMemList;

	// 监听讨论组数据变化处理
	RunEx onGroupChange = new RunEx() {
		@Override
		public void runProc() throws Exception {
			startQuery();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_members);
		findViews();
		initData();
		startQuery();
		this.updateActionBar(null);

		inst = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		inst = null;
	}

	public void updateActionBar(String title) {
		AppUtils.initActionBar(this, null, "讨论组成员");
	}

	@Override
	protected void onStop() {
		// Paired with onStart, so group changes made while stopped do not rerun the query and are
		// not replayed on return.
		DB.chatGroup().onUpdateRemove(onGroupChange);
		super.onStop();
	}

	@Override
	protected void onStart() {
		DB.chatGroup().onUpdateSet(onGroupChange);
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case android.R.id.home: {
				super.onBackPressed();
				break;
			}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {// 创建OptionMenu菜单
		// 通过从XML文件充气来填充菜单对象
		getMenuInflater().inflate(R.menu.chat_members_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		AppUtils.setMenuTextColor(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();// 找出用户点击的OptionMenu中的菜单项
		if (id == R.id.members_add) {
			addMembers();
		} else if (id == android.R.id.home) {
			super.onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	// 新增组成员处理
	private void handleAddPerson(HashMap<String, Member> data) {
		List<String> uids = new ArrayList<String>();
		for (Map.Entry<String, Member> m : data.entrySet()) {
			uids.add(m.getValue().getUid());
			mMemList.add(m.getValue().getUid());
		}

		// 在系统表讨论组中增加对应的成员
		updateActors(mMemList);
		// 向服务端同步数据
		syncWithServer(uids);

		// 同步UI显示
		startQuery();
	}

	private void addMembers() {
		// Passes the current uid list and a callback; the callback hands the selected members,
		// keyed by string, to handleAddPerson.
		startActivity(MemberSelectedActivity.getIntent(this, mGroupId,
				mMemList, null, new Func1<HashMap<String, Member>>() {
					@Override
					public void run(HashMap<String, Member> res) {
						handleAddPerson(res);
					}
				}));
	}

	/**
	 * Writes the list as JSON into the who field of the row whose zid is mGroupId; a failure is
	 * only logged, and the local row then keeps its old list.
	 */
	private void updateActors(List<String> list) {
		try {
			((ChatGroup.GroupTable) DB.chatGroup().f_who()
					.set(JsonHelper.convertObjToJson(list)).f_zid().eq(mGroupId))
					.update();
		} catch (Exception e) {
			Sys.logErr(e);
		}
	}

	/**
	 * updateActionBar ignores its argument and always sets the fixed title, so the group name read
	 * here is not shown.
	 */
	private void startQuery() {
		ChatGroup cg = DB.chatGroup().f_zid().eq(mGroupId).getFirst();
		updateActionBar(cg.name);
		startQueryMember(cg.who);
	}

	private void findViews() {
		mListView = (ListView) findViewById(R.id.group_members);
	}

	private void initData() {
		mMemList = new ArrayList<String>();
		mGroupId = getIntent().getStringExtra("group_id");

		lv = Choose_member_item.newListViewEx(textview, this, mListView, false,
				false, true, null, false, true);

		lv.onItemClick = new ListViewEx.IListItem() {

			@Override
			public void run(int index, View vi) throws Exception {
				Choose_member_item tag = (Choose_member_item) vi.getTag();
				Member dat = lv.get(index);
				final String uid = dat.getUid();
				final String name = dat.getName();
				String tel = dat.getTel();

				// Item 0 opens details and item 1 removes the member; the title falls back to the
				// phone when the name is null or empty.
				String[] items = new String[] { "详细信息", "移出讨论组" };

				AlertDialog.Builder b = new AlertDialog.Builder(
						ChatMembersActivity.this);
				if (name == null || name.length() == 0) {
					b.setTitle(tel);
				} else {
					b.setTitle(name);
				}
				b.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							handleMemberDetail(uid);
							break;
						case 1:
							handleMemberDelete(uid);
							break;
						}
					}
				});
				// 显示列表对话框
				b.create().show();
			}
		};
	}

	private void handleMemberDetail(String uid) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), EditMemberActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("type", 1000);
		startActivity(intent);
	}

	private void handleMemberDelete(String uid) {
		DelPersonData data = new DelPersonData();
		ArrayList<String> list = new ArrayList<String>();
		list.add(uid);
		data.setUid(list);
		HttpDelPersonRequest request = new HttpDelPersonRequest(
				getApplicationContext(), mGroupId, data);
		request.setHandler(new DelGroupPersonHandler(getApplicationContext(),
				this));
		// The cookie carries the removed uids so onHttpSuccess can read which members were
		// removed.
		request.setCookie(list);
		HttpRequestFace http = HttpRequestFace
				.getInstence(getApplicationContext());
		http.startRequestHttp(http.getNextToken(), request);
	}

	/**
	 * Builds an SQL IN list that always starts with '0', so it is never empty; single quotes
	 * inside each uid are doubled. Example: who ["u1","o'k"] gives "'0','u1','o''k'". Rows come
	 * ordered by roleDesc descending and are then re-sorted by Member.sortName.
	 */
	public void startQueryMember(ArrayList<String> who) {
		String args = "'0'";
		mMemList = who;
		for (String item : mMemList) {
			args += ",'" + String.valueOf(item).replace("'", "''") + "'";
		}
		ArrayList<Member> al = ((Member.MembTable) DB.member().f_uid().in(args)
				.f_roleDesc().orderDesc()).get();
		Member.sortName(al);
		lv.clear();
		lv.add(al);
	}

	/**
	 * Sends only the newly added uids; this activity is not given to GroupAddMemberHandler as a
	 * listener, so its reply does not reach onHttpSuccess here.
	 */
	public void syncWithServer(List<String> uids) {
		AddPersonData data = new AddPersonData();
		data.setUid(uids);
		HttpAddPersonRequest request = new HttpAddPersonRequest(
				getApplicationContext(), mGroupId, data);
		request.setHandler(new GroupAddMemberHandler(getApplicationContext()));
		HttpRequestFace http = HttpRequestFace
				.getInstence(getApplicationContext());
		http.startRequestHttp(http.getNextToken(), request);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result) {
		// Reached through DelGroupPersonHandler, whose cookie is the uid list built in
		// handleMemberDelete; if the current user removed themselves, this screen and the chat
		// screen both close before the list is updated.
		@SuppressWarnings("unchecked")
		ArrayList<String> del = (ArrayList<String>) result.getHttpRequest()
				.getCookie();
		for (String s : del) {
			if (s.equals(Var.getUser().uid)) {
				// 关闭交谈界面
				finish();
				CommunicationActivity.close();
			}
		}
		mMemList.removeAll(del);
		// 在系统表讨论组中删除对应的成员
		updateActors(mMemList);
	}

	@Override
	public void onHttpFail(HttpRequestResult result) {
	}

	@Override
	public void onRequestFail(HttpRequestResult result) {
	}
}
