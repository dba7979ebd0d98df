/*
 * Shows the team's member list and lets the user invite people from the phone's contacts. The list
 * comes from the local member table, with pending approvals placed on top. The member table is
 * watched through a content observer only while the screen is started, and every change, every
 * start and every callback from apiExt services reloads the list through startQueryMember. A
 * pull-to-refresh fetches the member list and extra member info from the server, and the observer
 * is switched off for that sync. Contacts load asynchronously into mContactList and a regex of
 * their names, which checkExistName and the contact picker result use to send add-member requests.
 */
package com.belnetia.teamin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.df.apis.apiExt;
import com.df.global.ListViewEx;
import com.df.global.RunEx;
import com.df.global.Sys;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.bean.HttpAddMemberRequest;
import com.belnetia.base.http.bean.HttpGetMemberExtraInfo;
import com.belnetia.base.http.bean.HttpMemberListRequest;
import com.belnetia.base.http.handler.AddMemberHandler;
import com.belnetia.base.http.handler.HttpHandler;
import com.belnetia.base.http.handler.MemberListHandler;
import com.belnetia.base.http.handler.onHttpSuccessListener;
import com.belnetia.model.DB;
import com.belnetia.model.MemberListResult;
import com.belnetia.model.UserInfo;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.json.bean.MemberInfoListResult;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.SPUtility;
import com.belnetia.teamin.view.MemberListFooter;
import com.belnetia.teamin.vm.Choose_member_item;
import com.belnetia.teamin.vm.Dialog_Hint;
import com.belnetia.teamin.vm.Dialog_invite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class MemberListActivity extends ActionBarActivity implements MemberListFooter.MemberFooterActionListener, onHttpSuccessListener
{
	protected static final String TAG = "MemberListActivity";
	/**
	 * Query token for the contacts lookup. It shares the value 1000 with
	 * RESULT_CODE_SELECT_CONTACT without conflict, because one goes to the async query service and
	 * the other to startActivityForResult.
	 */
	private static final int TOKEN_CONTACT = 1000;
	private static final int RESULT_CODE_SELECT_CONTACT = 1000;
	private static final int TOKEN_MEMBER = 1001;
	/**
	 * Points at the live instance from onCreate until onDestroy, and is null otherwise.
	 */
	static MemberListActivity inviteActivity;
	private ListView mList;

	ListViewEx<MemberListResult.Member> lv;
	private MemberListFooter mFooter;
	private TextView number;
	private Dialog_invite dialog;
	private PullToRefreshListView mPullRefreshListView;
	
	
	private TextView textview;

	/**
	 * Alternation of the quoted names of all contacts, rebuilt by initContactInfo. It stays empty
	 * until a contact query returns at least one row.
	 */
	private String mContactPattern = "";
	private ArrayList<ContactData> mContactList = new ArrayList<ContactData>();
	private ContactQueryService mService;
	// between onStart and onStop: only then is the member table watched
	private boolean mStarted;
	
	@Override
	public void openOptionsMenu()
	{
		super.openOptionsMenu();
	}

	@Override
	public void onOptionsMenuClosed(Menu menu)
	{
		super.onOptionsMenuClosed(menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_list);
		
		initUI();
		inviteActivity = this;
		initActionBar();
		
		// The callback ignores the list it is handed and rereads the local tables through
		// startQueryMember.
		apiExt.INSTANCE.services(new Function1<List<? extends MemberListResult.Member>, Unit>()
		{

			@Override
			public Unit invoke(List<? extends MemberListResult.Member> members)
			{
				startQueryMember();
				return null;
			}
		});
		
		
		startQuery();
		initDialogHint();
	}
	

	private void initDialogHint()
	{
		// Shows the invite hint, then stores invite_first as false with a synchronous commit.
		if(SPUtility.getInstence(this).isFirstInviteActivity())
		{
			Dialog_Hint d=new Dialog_Hint(this);
			d.showLocation(R.layout.hint_invite,120);
			SharedPreferences.Editor e=SPUtility.getInstence(this).getSharedPref().edit();
			e.putBoolean("invite_first", false);
			e.commit();
		}
		
	}


	private void initActionBar()
	{
		String teamName = Var.getUser().peopleName;
		AppUtils.getOverflowMenu(this);
		AppUtils.initActionBar2(this, "团队成员", null);
	}
	
	
	@Override
	protected void onDestroy()
	{
		inviteActivity = null;
		super.onDestroy();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		getMenuInflater().inflate(R.menu.main_list, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{

		// The menu is cleared and reinflated every time it is about to show, so the name item
		// added below appears once and reflects the current user.
		menu.clear();
		getMenuInflater().inflate(R.menu.main_list, menu);

		String name = Var.getUser().getAllName();
		if (name != null && name.length() > 0)
		{
			// The name is added as a padded item with no id, so onOptionsItemSelected matches none
			// of its cases for it.
			menu.add("          " + name);
		}
		AppUtils.setMenuTextColor(menu);
		return true;
	}

	/**
	 * Built with a Handler on the thread constructing the activity, so onChange runs on the main
	 * thread, where the list views can be touched.
	 */
	private ContentObserver mMemberobserver = new ContentObserver(new Handler())
	{

		@Override
		public void onChange(boolean selfChange)
		{
			Log.e("wwwwwwwwwwwwww", ">>>>>>> member change");
			startQueryMember();

			super.onChange(selfChange);
		}

	};

	

	/**
	 * Finishes the main list screen if it is alive, clears the stored user, then opens
	 * LoginActivity and finishes the activity it was given.
	 */
	public static void loginOut(Activity act)
	{
		if (MainList_Activity.instAct != null) MainList_Activity.instAct.finish();
		Intent intent = new Intent();
		intent.setClass(act, LoginActivity.class);
		Var.clearUser();
		act.startActivity(intent);
		act.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		int id = item.getItemId();

		if (id == R.id.reset_password)
		{
			Intent intent = new Intent();
			intent.setClass(this, ResetPassword.class);
			startActivity(intent);
			return true;
		}

		if (id == R.id.exit)
		{
			dialog = new Dialog_invite(this);
			// On confirm, the server logout is sent with two empty callbacks and the local logout
			// follows at once, without waiting for the server reply.
			dialog.show("确定要退出吗？", new RunEx() {

				@Override
				public void runProc() throws Exception
				{
					UserInfo.loginOut(new IDataRes<ErrOrOkData>() {

						@Override
						public void run(ErrOrOkData data, HttpRequestResult http) throws Exception
						{
						}
					}, new IDataRes<ErrOrOkData>() {

						@Override
						public void run(ErrOrOkData data, HttpRequestResult http) throws Exception
						{
						}
					});
					MemberListActivity.loginOut(MemberListActivity.this);

				}
			});

		}

		if (id == R.id.exitTeam)
		{
			AccessTeamActivity.quiteTeamDialog(this);
		}

		if (id == R.id.about_teamin)
		{
			Intent intent = new Intent();
			intent.setClass(this, VersionActivity.class);
			startActivity(intent);
		}
		// Every branch except reset_password also falls through to the superclass result.
		if (id == android.R.id.home)
		{
			super.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any result returned with RESULT_OK is treated as a
		// contact pick.
		if (resultCode == RESULT_OK)
		{
			handleSelectContactResult(data);
		}
	}

	void regObserver()
	{
		// at most one registration, whichever of onStart and the sync comes last
		unregObserver();
		// Passing true also delivers changes to URIs below MEMBER_URI.
		getContentResolver().registerContentObserver(AppContentProvider.MEMBER_URI, true,
				mMemberobserver);
	}

	void unregObserver()
	{
		getContentResolver().unregisterContentObserver(mMemberobserver);
	}

	@Override
	protected void onStop()
	{
		mStarted = false;
		unregObserver();
		super.onStop();
	}

	@Override
	protected void onStart()
	{
		mStarted = true;
		regObserver();
		// The list is reloaded on every start, which picks up changes made while the observer was
		// off.
		startQueryMember();
		startQuery();
		super.onStart();
	}

	private void syncMembersFromServer()
	{
		// Stops watching the member table while the sync writes rows, so each saved row does not
		// trigger another requery. It is registered again on the UI thread, while the screen is
		// started, only after the extra-info result has been saved, followed by one requery.
		unregObserver();

		// The list request's handler reports back to this activity, whose three result callbacks
		// end the refresh animation however the request finishes.
		HttpMemberListRequest request = new HttpMemberListRequest(getApplicationContext(), Var
				.getUser().peopleId);
		MemberListHandler handler = new MemberListHandler(getApplicationContext());
		handler.setListener(this);
		handler.setListener(this);
		request.setHandler(handler);
		HttpRequestFace http = HttpRequestFace.getInstence(getApplicationContext());
		http.startRequestHttp(http.getNextToken(), request);

		HttpGetMemberExtraInfo info = new HttpGetMemberExtraInfo(this);

		info.setHandler(new HttpHandler(this)
		{

			@Override
			public void onHttpSuccess(HttpRequestResult result, int what)
			{
				// Parsing and saving run inside Var.runGet. If this request does not succeed,
				// nothing here registers the observer again, so the table goes unwatched until the
				// next onStart.
				final String json = result.getResultMsg();
				Var.runGet(new RunEx()
				{

					@Override
					public void runProc() throws Exception
					{
						MemberInfoListResult res = JsonHelper.convertToObject(json,
								MemberInfoListResult.class);
						res.save(mContext);
						Sys.runOnUi(new RunEx()
						{

							@Override
							public void runProc() throws Exception
							{
								// Skipped after onStop, because onStart registers the observer
								// again anyway.
								if (mStarted)
									regObserver();
								startQueryMember();
							}
						});

					}
				});

			}
		});

		http.startRequestHttp(http.getNextToken(), info);

	}

	/**
	 * Always returns a new empty list, so the contact picker starts with nothing preselected.
	 */
	private ArrayList<String> getExistNums()
	{
		ArrayList<String> nums = new ArrayList<String>();
		return nums;
	}

	private void handleSelectContactResult(Intent data)
	{
		String groupId = data.getStringExtra("group_id");
		// Without a group id the result is a list of chosen phone numbers. With one, the group is
		// opened in CommunicationActivity instead.
		if (groupId == null || groupId.length() <= 0)
		{
			ArrayList<String> nums = data.getStringArrayListExtra("selected_contact");
			Log.d(TAG, ">>> " + nums);
			// Contacts are scanned in query order, and only the first whose number is among the
			// chosen ones is added, because the loop returns after one request. Example: if Ann
			// and Bob were both picked and Ann comes first in mContactList, only Ann is sent.
			for (ContactData item : mContactList)
			{
				if (nums.contains(item.getTel()))
				{
					syncWithServer(item);
					return;
				}
			}
		} else
		{
			Intent intent = new Intent();
			intent.setClass(this, CommunicationActivity.class);
			intent.putExtra("group_id", groupId);
			startActivity(intent);
		}
		
	}

	private void syncWithServer(ContactData item)
	{
		// A null contact, as getContactData returns for an unknown name, sends nothing.
		if (item != null)
		{
			HttpAddMemberRequest request = new HttpAddMemberRequest(getApplicationContext(), Var
					.getUser().peopleId, AppUtils.formateTel(item.getTel()), item.getName());
			request.setHandler(new AddMemberHandler(getApplicationContext()));
			request.setCookie(item);
			HttpRequestFace http = HttpRequestFace.getInstence(getApplicationContext());
			http.startRequestHttp(http.getNextToken(), request);
			Log.d(TAG, "-------- add ");
		}
	}

	private void startQuery()
	{
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
		if (mService == null)
		{
			mService = new ContactQueryService(this);
		}
		// Rows are phone entries sorted by primary sort key in descending order. A contact with
		// two numbers therefore yields two ContactData entries with the same name. Results arrive
		// in ContactQueryService.onQueryComplete.
		mService.startQuery(TOKEN_CONTACT, null, uri, projection, null, null,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " desc");
	}

	@Override
	protected boolean onPrepareOptionsPanel(View view, Menu menu)
	{
		return super.onPrepareOptionsPanel(view, menu);
	}

	private void startQueryMember()
	{
		// The list is cleared and refilled in full on each call.
		lv.clear();
		ArrayList<MemberListResult.Member> al=((MemberListResult.Member.MembTable)DB.member().f_roleDesc().orderDesc()).get();
		// The count is taken before approvals are prepended, so it covers only rows from the
		// member table. Example: 5 members plus 2 pending approvals shows 5, while the list holds
		// 7 items.
		number.setText(al.size()+"位成员");
		MemberListResult.Member.sortName(al);
		al.addAll(0, apiExt.INSTANCE.getApproveFromDb());
		lv.add(al);
	}

	private void initUI()
	{
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.invite_list);
		mList = mPullRefreshListView.getRefreshableView();
		lv=Choose_member_item.newListViewEx(textview, this, mList,false,true,true,null,false,true);
		mFooter = (MemberListFooter) findViewById(R.id.member_include_footer);
		number=(TextView)findViewById(R.id.number_contact);
		number.setVisibility(View.VISIBLE);
		// Interim count from the list view, replaced with the member total by the first
		// startQueryMember.
		number.setText(mList.getCount()+"位成员");
		mFooter.initAction(this);
		initPullRefresh();
	}

	private void initPullRefresh()
	{
		SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(this);
		soundListener.addSoundEvent(PullToRefreshBase.State.PULL_TO_REFRESH, R.raw.pull_event);
		soundListener.addSoundEvent(PullToRefreshBase.State.RESET, R.raw.reset_sound);
		soundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refreshing_sound);
		mPullRefreshListView.setOnPullEventListener(soundListener);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// The label shows the current date and time. The refresh state only ends when the
				// member list request reports success or failure.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				syncMembersFromServer();
			}
		});
	}

	protected void checkExistName(String text)
	{
		// Blank or whitespace-only text returns before any toast.
		if (text.trim().length() == 0) return;
		Log.d(TAG, ">>>>>>>" + mContactPattern);
		// Example: with contacts Ann and Bob the pattern is \QAnn\E|\QBob\E, so "invite Bob and
		// Ann" yields two matches, two add requests, two toasts, a count of 2 and a list reload.
		// At any one position the earlier alternative wins, so contact order decides which of two
		// overlapping names is taken.
		Pattern p = Pattern.compile(mContactPattern);
		Matcher m = p.matcher(text);
		int count = 0;
		while (m.find())
		{
			String name = m.group();
			// an empty pattern matches the empty string at every position
			if (name.length() == 0) continue;
			// The first contact with exactly that name is used. A name that appears twice in the
			// text sends two requests.
			ContactData data = getContactData(name);
			syncWithServer(data);
			AppUtils.showToast(this, "找到:" + name + ",发出邀请短信", false);
			count++;
		}
		// The list is only reloaded when at least one name matched.
		if (count == 0)
		{
			AppUtils.showToast(this, "没找到:" + text, false);
		} else
		{
			startQueryMember();
		}
	}

	/**
	 * Compares names exactly and case-sensitively. Returns null when no contact has that name.
	 */
	private ContactData getContactData(String name)
	{
		for (ContactData item : mContactList)
		{
			if (item.getName().equals(name))
			{
				return item;
			}
		}
		return null;
	}

	@Override
	public void pickContactMember()
	{
		Intent intent = new Intent();
		intent.setClass(this, ContactSelectedActivity.class);
		ArrayList<String> nums = getExistNums();
		intent.putStringArrayListExtra("selected_contact", nums);
		// RESULT_CODE_SELECT_CONTACT is both passed as the type extra and used as the request
		// code.
		intent.putExtra("type", RESULT_CODE_SELECT_CONTACT);
		startActivityForResult(intent, RESULT_CODE_SELECT_CONTACT);
	}

	@Override
	public void addSingleMember()
	{
		Intent intent = new Intent();
		intent.setClass(this, AddMemberFromTelActivity.class);
		startActivity(intent);
	}

	/**
	 * Holds one phone row from the contacts query: display name and number. The query code here
	 * never fills group.
	 */
	public static class ContactData
	{

		private String name;
		private String tel;
		private String group;

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getTel()
		{
			return tel;
		}

		public void setTel(String tel)
		{
			this.tel = tel;
		}

		public String getGroup()
		{
			return group;
		}

		public void setGroup(String group)
		{
			this.group = group;
		}

	}

	private class ContactQueryService extends AsyncQueryService
	{

		public ContactQueryService(Context context)
		{
			super(context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor)
		{
			switch (token)
			{
			case TOKEN_CONTACT:
				initContactInfo(cursor);
				break;
			default:
				break;
			}
		}

		private void initContactInfo(Cursor cursor)
		{
			try
			{
				// each query reads the whole address book again
				mContactList.clear();
				// With no rows the list stays empty, but mContactPattern keeps its previous value,
				// since it is only rewritten when rows were read.
				if (cursor != null && cursor.moveToFirst())
				{
					StringBuffer sb = new StringBuffer();
					while (!cursor.isAfterLast())
					{
						ContactData data = new ContactData();
						String name = cursor.getString(0);
						data.setName(name);
						data.setTel(cursor.getString(1));
						// names are matched literally, so regex characters in them are quoted
						sb.append(Pattern.quote(String.valueOf(name)) + "|");
						mContactList.add(data);
						cursor.moveToNext();
					}
					if (sb.length() > 0) mContactPattern = sb.substring(0, sb.length() - 1);
					Log.d(TAG, ">> contact : " + mContactPattern);
				} else
				{
					Log.d(TAG, "don't find any contact");
				}
			} finally
			{
				// The cursor is closed even if reading a row throws.
				if (cursor != null && !cursor.isClosed())
				{
					cursor.close();
				}
			}
		}

	}

	@Override
	public void onTranslationComplete(final String token, final String msg)
	{
		// token is treated as a file path, and that file is deleted before msg is searched for
		// contact names.
		new File(token).delete();

		checkExistName(msg);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result)
	{
		// Called for the member list request set up in syncMembersFromServer. This and the two
		// failure callbacks below each end the pull-to-refresh state.
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onHttpFail(HttpRequestResult result)
	{
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onRequestFail(HttpRequestResult result)
	{
		mPullRefreshListView.onRefreshComplete();
	}

}
