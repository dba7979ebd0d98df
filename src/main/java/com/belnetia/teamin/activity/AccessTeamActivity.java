/*
 * Shows the current user's team entry screen, using the uid, peopleOwer and peopleName from
 * Var.getUser(), and lets the user either open MainList_Activity or leave the team. onCreate
 * inflates the layout, findViews wires the listeners, and initViews rewrites the texts when uid
 * differs from peopleOwer and starts a member-list sync. Leaving runs through the static
 * quiteTeamDialog, which picks one of two paths. When uid equals peopleOwer, the path uses
 * ChatGroup.delete and is allowed only when MemberListResult holds at most one member. Otherwise a
 * confirm dialog leads to quiteFromTeam's HTTP exit request. Both paths finish in quiteFromTeamDB,
 * which wipes local data and restarts at NavigationActivity.
 */
package com.belnetia.teamin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.df.global.RunEx;
import com.df.global.Sys;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.bean.HttpExistPeopleRequest;
import com.belnetia.base.http.handler.ExistPeopleHandler;
import com.belnetia.base.http.handler.onHttpSuccessListener;
import com.belnetia.model.ChatGroup;
import com.belnetia.model.DB;
import com.belnetia.model.MemberListResult;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.WakefullSyncIntentService;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.SPUtility;
import com.belnetia.teamin.vm.Dialog_invite;

public class AccessTeamActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "AccessTeamActivity";
	private LinearLayout mTeamEntry;
	private CheckBox mCheck;
	private TextView mTeamName;
	private ImageView mOwnerFlag;
	private TextView mText1;
	private TextView mText2;
	private TextView mText3;

	/**
	 * Static so the anonymous button listeners inside the static quiteTeamDialog can dismiss it;
	 * each non-owner call replaces the previous dialog.
	 */
	private static AlertDialog exitDialog;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a Back event with action ACTION_DOWN is consumed here; it finishes this screen and
		// then ends the whole process.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 除掉标题栏
		setContentView(R.layout.activity_access_team);
		findViews();
		initViews();
	}

	private void initViews() {
		String owner = Var.getUser().peopleOwer;
		String uid = Var.getUser().uid;
		String name = Var.getUser().peopleName;
		mTeamName.setText(name);

		// When uid equals peopleOwer the layout's default texts and flag stay; otherwise mText2
		// becomes the leave link and mText3 is hidden.
		if (!uid.equals(owner)) {// 不是队长
			mOwnerFlag.setVisibility(View.INVISIBLE);
			mText2.setOnClickListener(this);
			mText1.setText("我是团队成员，可以");
			mText2.setText("退出团队");
			mText3.setVisibility(View.INVISIBLE);
		}
		
		// start sync memeber list
		WakefullSyncIntentService.handleMemberList(null);
	}

	private void findViews() {
		mTeamEntry = (LinearLayout) findViewById(R.id.team_entry);
		mCheck = (CheckBox) findViewById(R.id.entry_check);
		mTeamName = (TextView) findViewById(R.id.team_name);
		mOwnerFlag = (ImageView) findViewById(R.id.owner_flag);
		mText1 = (TextView) findViewById(R.id.text1);
		mText2 = (TextView) findViewById(R.id.text2);
		mText3 = (TextView) findViewById(R.id.text3);

		mTeamEntry.setOnClickListener(this);
		mCheck.setOnCheckedChangeListener(this);
		mText2.setOnClickListener(this);
	}

	/**
	 * Persists the checkbox state under the "ignore_entry" preference; commit writes
	 * synchronously, so the value is stored before this returns.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.d(TAG, ">>>>>>>> check >> " + isChecked);
		SPUtility sp = SPUtility.getInstence(getApplicationContext());
		SharedPreferences.Editor ed = sp.getSharedPref().edit();
		ed.putBoolean("ignore_entry", isChecked);
		ed.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishing after startActivity removes this screen from the back stack, so Back from the
		// list does not return here.
		case R.id.team_entry:
			Intent intent = new Intent();
			intent.setClass(AccessTeamActivity.this, MainList_Activity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.text2:
			// From this screen only a user whose uid differs from peopleOwer reaches
			// quiteTeamDialog; when they match a toast is shown, so the owner branch inside
			// quiteTeamDialog is not reached from here.
			String owner = Var.getUser().peopleOwer;
			String uid = Var.getUser().uid;
			String name = Var.getUser().peopleName;
			mTeamName.setText(name);

			if (!uid.equals(owner)) {// 不是队长
				quiteTeamDialog(AccessTeamActivity.this);
			} else {
				AppUtils.showToast(AccessTeamActivity.this, "下个版本正在开发中",
						false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Static and driven only by the host Activity passed in, which is used to build the dialogs
	 * and is finished by quiteFromTeamDB when leaving succeeds.
	 */
	public static void quiteTeamDialog(final Activity act) {
		if (Var.getUser().uid.equals(Var.getUser().peopleOwer)) { // 是团队长
			// Example: getMemberNum() of 2 refuses with a message; 0 or 1 shows a confirm dialog
			// whose action calls ChatGroup.delete on peopleId. Only the first callback given to
			// ChatGroup.delete runs quiteFromTeamDB; the second is empty, so the user then stays
			// where they are.
			if (MemberListResult.getMemberNum() > 1) { // 当前团队人员大于1人,不能直接退出
				Sys.msg("当前团队中有其他成员，不允许负责人退出团队。");
			} else { // 只剩下团队长一个人了。
				Dialog_invite di = new Dialog_invite(act);
				di.show("确定要退出团队？", new RunEx() {
					@Override
					public void runProc() throws Exception {
						// 调接口退出团队
						ChatGroup.delete(Var.getUser().peopleId,
								new IDataRes<ErrOrOkData>() {
									@Override
									public void run(ErrOrOkData data,
											HttpRequestResult http)
											throws Exception {
										quiteFromTeamDB(act);
									}
								}, new IDataRes<ErrOrOkData>() {
									@Override
									public void run(ErrOrOkData data,
											HttpRequestResult http)
											throws Exception {
									}
								});
					}
				});
			}
		} else {
			// The OK button only starts the exit request and dismisses at once; local data is
			// cleared later, and only if the server reports success.
			AlertDialog.Builder adb = new AlertDialog.Builder(act);
			exitDialog = adb.create();
			View view = act.getLayoutInflater().inflate(R.layout.dialog_invite,
					null);
			((TextView) view.findViewById(R.id.textview_dialog))
					.setText("确定要退出团队吗？");

			Button btnOk = (Button) view.findViewById(R.id.btn_ok);
			Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					quiteFromTeam(act);
					exitDialog.dismiss();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
				}
			});
			// Zero spacing lets the inflated dialog_invite layout fill the dialog.
			exitDialog.setView(view, 0, 0, 0, 0);
			exitDialog.show();
		}
	}

	/**
	 * Shared final step of both leave paths. It clears the local tables, the user, the people
	 * provider data and the provider database, then closes MainList_Activity if it is open and
	 * starts NavigationActivity before finishing act.
	 */
	public static void quiteFromTeamDB(Activity act) {
		try {
			DB.chatGroup().delete();
			DB.task().delete();
			DB.memo().delete();
			DB.member().delete();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Var.clearUser();
		act.getContentResolver().delete(AppContentProvider.PEOPLE_URI, null, null);
		AppContentProvider.switchDatabase(act, null);

		if (MainList_Activity.instAct != null) {
			MainList_Activity.instAct.finish();
		}

		Intent intent = new Intent();
		intent.setClass(act.getApplicationContext(), NavigationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.startActivity(intent);
		act.finish();
	}

	/**
	 * Sends the exit request with a fresh token; only onHttpSuccess leads to quiteFromTeamDB, and
	 * both failure callbacks leave all local data as it is.
	 */
	public static void quiteFromTeam(final Activity act) {
		// 调接口退出团队
		HttpExistPeopleRequest request = new HttpExistPeopleRequest(act);
		ExistPeopleHandler handler = new ExistPeopleHandler(act);
		handler.setListener(new onHttpSuccessListener() {

			@Override
			public void onHttpSuccess(HttpRequestResult result) {
				quiteFromTeamDB(act);
			}

			@Override
			public void onHttpFail(HttpRequestResult result) {
			}

			@Override
			public void onRequestFail(HttpRequestResult result) {
			}
		});
		request.setHandler(handler);
		HttpRequestFace http = HttpRequestFace.getInstence(act);
		http.startRequestHttp(http.getNextToken(), request);
	}
}
