package com.belnetia.teamin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.df.apis.apiExt;
import com.df.global.Func1;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.DB;
import com.belnetia.model.MemoList;
import com.belnetia.model.MsgList;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.vm.PopListMenu;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Shows a link (a cloud record or an approval's link) in a WebView, titled with its text; the
 * title-bar menu files the message under a task, adds it as a memo or starts its approval.
 * MapBaiduActivity is its sibling for a location.
 */
public class UrlActivity extends SysActivity {
	ImageButton iconBack;
	TextView title;
	ImageButton ibListl;
	WebView webView;
	PopListMenu popMenu;

	String mUrl = "";
	String mTitle = "";
	MsgList.MsgResult mMsg;

	public static Intent getIntent(Context cont, final String url, final String title, final MsgList.MsgResult msg) {
		Intent inte = new Intent(cont, UrlActivity.class);
		Sys.addIntentPara(inte, new Func1<UrlActivity>() {
			@Override
			public void run(UrlActivity act) {
				act.mUrl = url;
				act.mTitle = title;
				act.mMsg = msg;
			}
		});
		return inte;
	}

	/**
	 * Refills the title-bar menu for the message: file under a task while it has none, add a memo
	 * while it is not one, the approval, and with forward set, forwarding. The anchor shows only
	 * with a message.
	 */
	public static void addTaskAndMemo(final MsgList.MsgResult msg, PopListMenu menu, final Activity act, View anchor, boolean forward) {
		menu.clear();
		if (msg == null) {
			anchor.setVisibility(View.GONE);
			return;
		}
		anchor.setVisibility(View.VISIBLE);
		if (!msg.hasTask()) {
			menu.addItem("归入待办", new Func1<Integer>() {
				@Override
				public void run(Integer res) {
					act.startActivity(TaskListActivity.getIntent(act, msg.groupId, msg.msgId));
				}
			});
		}
		if (msg.isMemo == 0) {
			menu.addItem("加备忘", new Func1<Integer>() {
				@Override
				public void run(Integer res) {
					Var.loadStart(act);
					IDataRes<ErrOrOkData> stop = new IDataRes<ErrOrOkData>() {
						@Override
						public void run(ErrOrOkData data, HttpRequestResult http) throws Exception {
							Var.loadStop(act);
						}
					};
					MemoList.addMemo(msg, true, stop, stop);
				}
			});
		}
		menu.addItem(msg.approve == 1 ? "相关审批" : "发起审批", new Func1<Integer>() {
			@Override
			public void run(Integer res) {
				apiExt.INSTANCE.startApprove(act, msg, new Function0<Unit>() {
					@Override
					public Unit invoke() {
						return null;
					}
				});
			}
		});
		if (forward) {
			menu.addItem("转发", new Func1<Integer>() {
				@Override
				public void run(Integer res) {
					act.startActivity(ShareSelectActivity.getIntent(act, msg.content, msg));
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Sys.isKilled(this)) return;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_url);
		iconBack = (ImageButton) findViewById(R.id.icon_back);
		title = (TextView) findViewById(R.id.title);
		ibListl = (ImageButton) findViewById(R.id.ib_listl);
		webView = (WebView) findViewById(R.id.webView);
		init();
	}

	@Override
	protected void initView() {
		title.setText(mTitle);
		iconBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		popMenu = new PopListMenu(this);
		popMenu.showDot = false;
		ibListl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMenu.showAsDropDown(ibListl);
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(mUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMsg != null && popMenu != null) {
			// The stored copy carries task, memo and approval changes made meanwhile.
			MsgList.MsgResult newMsg = DB.msg().f_msgID().eq(mMsg.msgId).getFirst();
			if (newMsg != null) mMsg = newMsg;
		}
		if (popMenu != null)
			addTaskAndMemo(mMsg, popMenu, this, ibListl, true);
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}
}
