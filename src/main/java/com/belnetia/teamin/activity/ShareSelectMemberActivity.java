/*
 * Lets the user choose one other member to share a text with or to forward a message to. getIntent
 * passes the text and message as a callback that sets fields on the new activity. initView lists
 * members from the local database. Confirming a member first creates a chat group with
 * ChatGroup.create. Only its success callback sends, because the send needs the new group's zid.
 * Every outcome ends in sendRes, which stops loading and, on success, opens the conversation for
 * that member and finishes.
 */
package com.belnetia.teamin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.df.global.Func1;
import com.df.global.Func2;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.ChatGroup;
import com.belnetia.model.DB;
import com.belnetia.model.MemberListResult;
import com.belnetia.model.MsgList;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.event.FooterActionListenerImp;
import com.belnetia.teamin.json.bean.CreateGroupResult;
import com.belnetia.teamin.json.bean.SendMsgResult;
import com.belnetia.teamin.vm.Choose_member_item;
import com.belnetia.teamin.vm.Dialog_invite;

import java.util.ArrayList;

public class ShareSelectMemberActivity extends SysActivity {
	@Bind(R.id.icon_back)
	ImageButton iconBack;
	@Bind(R.id.title)
	TextView title;
	@Bind(R.id.ib_listl)
	ImageButton ibListl;
	@Bind(R.id.textRight)
	TextView textRight;
	@Bind(R.id.listViewMember)
	ListView listViewMember;

	String mText = "";
	TextView textview;

	ListViewEx<MemberListResult.Member> lv;
	/**
	 * When mMsg is null, mText is sent as a new message. When it is non-null, mMsg is forwarded
	 * and mText is only shown in the dialog.
	 */
	MsgList.MsgResult mMsg;

	@Override
	protected void initView() {
		lv = Choose_member_item.newListViewEx(textview, getAct(),
				listViewMember, false, true, true, null, false, true);
		lv.onItemClick = new ListViewEx.IListItem() {

			@Override
			public void run(int index, View vi) throws Exception {
				Choose_member_item tag = (Choose_member_item) vi.getTag();
				final MemberListResult.Member dat = lv.get(index);

				Dialog_invite di = new Dialog_invite(
						ShareSelectMemberActivity.this);
				di.setBtnText("发送", "取消");
				final Func2<Boolean, SendMsgResult> sendRes = new Func2<Boolean, SendMsgResult>() {

					@Override
					public void run(Boolean res, SendMsgResult res2) {
						Var.loadStop(ShareSelectMemberActivity.this);
						if (res) {
							Sys.msg("发送成功");
							CommunicationActivity.close();
							ShareSelectMemberActivity
									.this
									.startActivity(CommunicationActivity
											.getIntent(
													ShareSelectMemberActivity.this,
													null, dat.getUid()));
							ShareSelectMemberActivity.this.finish();
						} else
							Sys.msg("发送失败!");
					}
				};
				di.show(mText, new Runnable() {

					@Override
					public void run() {
						Var.loadStart(ShareSelectMemberActivity.this);
						// The group is built from the chosen member's uid, and the message can
						// only be sent after the server returns the group's zid.
						ChatGroup.create(
								ChatGroup.getMemmberGroupData(dat.getUid()),
								new IDataRes<CreateGroupResult>() {

									@Override
									public void run(
											CreateGroupResult data1,
											HttpRequestResult http)
											throws Exception {
										// A non-null mMsg forwards the existing message to the new
										// group. Otherwise mText is sent as a new message.
										if (mMsg != null) {
											FooterActionListenerImp.transMsg(
													ShareSelectMemberActivity.this,
													data1.getZid(), null, mMsg,
													sendRes);
										} else {
											FooterActionListenerImp
													.sendNewMsg(
															ShareSelectMemberActivity.this,
															mText,
															0,
															data1.getZid(),
															null, null,
															sendRes);
										}
									}
								},
								new IDataRes<CreateGroupResult>() {

									@Override
									public void run(
											CreateGroupResult data2,
											HttpRequestResult http1)
											throws Exception {
										// A failed group creation is reported as a failed send, so
										// loading stops and "发送失败!" is shown.
										sendRes.run(false, null);
									}
								});
					}
				});

			}
		};

		title.setText("选择成员");
		ibListl.setVisibility(View.INVISIBLE);
		iconBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShareSelectMemberActivity.this.finish();
			}
		});
		lv.clear();
		// The current user's own uid is excluded, so nobody can pick themselves. The rows are read
		// in descending f_roleDesc order.
		ArrayList<MemberListResult.Member> al = DB.member().f_uid()
				.notEq(Var.getUser().uid).f_roleDesc().orderDesc().get();
		// sortName works on the list in place, since its return value is not used and al is what
		// gets displayed.
		MemberListResult.Member.sortName(al);
		lv.add(al);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When Sys.isKilled reports true, onCreate returns before any layout or binding is done.
		if (Sys.isKilled(this))
			return;
		// Android requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_select_member);
		// Binding comes before init so the @Bind fields are set when initView uses them.
		ButterKnife.bind(this);
		init();
	}

	public static Intent getIntent(Context cont, final String text,
			final MsgList.MsgResult msg) {
		Intent inte = new Intent(cont, ShareSelectMemberActivity.class);
		// The values are applied later by a Func1 on the created activity instead of travelling as
		// extras.
		Sys.addIntentPara(inte, new Func1<ShareSelectMemberActivity>() {
			public void run(ShareSelectMemberActivity act) {
				act.mText = text;
				act.mMsg = msg;
			}
		});
		return inte;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_share_select_member, menu);
		return true;
	}
}
