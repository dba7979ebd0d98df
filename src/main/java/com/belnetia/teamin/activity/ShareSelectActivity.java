/*
 * Lets the user choose a chat group to share a text with or to forward an existing message to.
 * getIntent attaches the text and message as a callback that sets the new activity's fields.
 * onCreate binds the views and calls init, and initView lists the local chat groups. Tapping a
 * group opens a confirmation dialog, and confirming starts a loading indicator and sends to that
 * group's zid. The shared callback stops loading and, on success, opens the conversation for that
 * group and finishes. The member button hands the same text and message to
 * ShareSelectMemberActivity.
 */
package com.belnetia.teamin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.df.global.Func1;
import com.df.global.Func2;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.belnetia.model.ChatGroup;
import com.belnetia.model.DB;
import com.belnetia.model.MsgList;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.event.FooterActionListenerImp;
import com.belnetia.teamin.json.bean.SendMsgResult;
import com.belnetia.teamin.vm.Dialog_invite;
import com.belnetia.teamin.vm.Main_list_item;

import java.util.ArrayList;

public class ShareSelectActivity extends SysActivity {
	@Bind(R.id.icon_back)
	ImageButton iconBack;
	@Bind(R.id.title)
	TextView title;
	@Bind(R.id.ib_listl)
	ImageButton ibListl;

	/**
	 * mText stays empty and mMsg stays null unless they are set through getIntent. A non-null mMsg
	 * switches every send from sharing to forwarding.
	 */
	String mText = "";
	MsgList.MsgResult mMsg;
	String mPath = "";

	@Bind(R.id.buttonMember)
	LinearLayout buttonMember = null;
	@Bind(R.id.textViewRecently)
	TextView textViewRecently = null;
	@Bind(R.id.listViewGroup)
	ListView listViewGroup = null;

	ListViewEx<ChatGroup> lv;

	@Override
	protected void initView() {
		lv = Main_list_item.newListViewEx(getAct(), listViewGroup);
		lv.onItemClick = new ListViewEx.IListItem() {

			@Override
			public void run(int index, View vi) throws Exception {
				Main_list_item tag = (Main_list_item) vi.getTag();
				final ChatGroup dat = lv.get(index);

				Dialog_invite di = new Dialog_invite(ShareSelectActivity.this);
				di.setBtnText("发送", "取消");
				// Both send paths report through this one callback, which always stops the loading
				// indicator before checking the outcome.
				final Func2<Boolean, SendMsgResult> sendRes = new Func2<Boolean, SendMsgResult>() {

					@Override
					public void run(Boolean res, SendMsgResult res2) {
						Var.loadStop(ShareSelectActivity.this);
						if (res) {
							Sys.msg("发送成功");
							CommunicationActivity.close();
							ShareSelectActivity.this
									.startActivity(CommunicationActivity
											.getIntent(ShareSelectActivity.this,
													dat.zid, null));
							ShareSelectActivity.this.finish();
						} else
							Sys.msg("发送失败!");
					}
				};
				// The Runnable passed here does the actual sending, and the dialog shows mText.
				di.show(mText, new Runnable() {

					@Override
					public void run() {
						Var.loadStart(ShareSelectActivity.this);
						// A non-null mMsg forwards that existing message to the group. Otherwise
						// mText is sent as a new message to dat.zid.
						if (mMsg != null) {
							FooterActionListenerImp.transMsg(
									ShareSelectActivity.this, dat.zid, null,
									mMsg, sendRes);
						} else {
							FooterActionListenerImp.sendNewMsg(
									ShareSelectActivity.this, mText, 0, dat.zid,
									null, null, sendRes);
						}
					}
				});

			}
		};
		// A forward gets the title "转发" and a share gets "分享".
		if (mMsg != null) {
			title.setText("转发");
		}else{
			title.setText("分享");
		}
		// INVISIBLE hides the right-hand button but keeps its space in the layout.
		ibListl.setVisibility(View.INVISIBLE);
		iconBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShareSelectActivity.this.finish();
			}
		});
		buttonMember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onMemberClick();
			}
		});

		// Clearing first keeps the rows from doubling if initView runs again.
		lv.clear();
		// Groups come from the local database, sorted descending by the f_lmsgst field, without
		// any server request.
		ArrayList<ChatGroup> li = DB.chatGroup().f_lmsgst().orderDesc()
				.get();
		lv.add(li);
	}

	private void onMemberClick() {
		startActivity(ShareSelectMemberActivity
				.getIntent(this, mText, mMsg));
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When Sys.isKilled reports true, onCreate returns before any layout or binding is done.
		if (Sys.isKilled(this))
			return;
		// Android requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_select);
		// Binding happens before init so the @Bind fields are set before initView uses them.
		ButterKnife.bind(this);
		init();
	}

	public static Intent getIntent(Context cont, final String text,
			final MsgList.MsgResult msg) {
		Intent inte = new Intent(cont, ShareSelectActivity.class);
		// The text and message do not travel as extras. The Func1 runs later on the created
		// activity and writes mText and mMsg directly.
		Sys.addIntentPara(inte, new Func1<ShareSelectActivity>() {
			public void run(ShareSelectActivity act) {
				act.mText = text;
				act.mMsg = msg;
			}
		});
		return inte;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_share_select, menu);
		return true;
	}
}
