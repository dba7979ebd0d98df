package com.belnetia.teamin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.df.global.Func1;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.belnetia.model.ChatGroup;
import com.belnetia.model.DB;
import com.belnetia.model.MemberListResult;
import com.belnetia.teamin.R;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.vm.Choose_member_item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Picks members of a group (or of the whole team when the group id is null or uids are excluded), leaving out the
 * excluded uids. OK closes the screen, then hands the picks, keyed by uid, to the callback given in
 * getIntent.
 */
public class MemberSelectedActivity extends ActionBarActivity {
	ListViewEx<MemberListResult.Member> lv;
	LinkedHashMap<String, MemberListResult.Member> mSelected = new LinkedHashMap<String, MemberListResult.Member>();
	String mGroupId;
	List<String> mExclude;
	List<String> mPreselected;
	boolean mMultiSelect = true;
	Func1<HashMap<String, MemberListResult.Member>> mSelectRes;

	/**
	 * Several picks; preselected uids start picked.
	 */
	public static Intent getIntent(Context cont, final String groupId, final List<String> exclude,
			final List<String> preselected, final Func1<HashMap<String, MemberListResult.Member>> selectRes) {
		Intent inte = new Intent(cont, MemberSelectedActivity.class);
		Sys.addIntentPara(inte, new Func1<MemberSelectedActivity>() {
			@Override
			public void run(MemberSelectedActivity act) {
				act.mGroupId = groupId;
				act.mExclude = exclude;
				act.mPreselected = preselected;
				act.mSelectRes = selectRes;
			}
		});
		return inte;
	}

	public static Intent getIntent(Context cont, final String groupId, final List<String> exclude,
			final boolean multiSelect, final Func1<HashMap<String, MemberListResult.Member>> selectRes) {
		Intent inte = getIntent(cont, groupId, exclude, null, selectRes);
		Sys.addIntentPara(inte, new Func1<MemberSelectedActivity>() {
			@Override
			public void run(MemberSelectedActivity act) {
				act.mMultiSelect = multiSelect;
			}
		});
		return inte;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Sys.isKilled(this))
			return;
		Sys.procAct(this);
		setContentView(R.layout.activity_member_selected);
		AppUtils.initActionBar2(this, "选择成员", null);
		TextView textView = (TextView) findViewById(R.id.textViewSelect);
		ListView listView = (ListView) findViewById(R.id.listViewMember);
		Button buttonOK = (Button) findViewById(R.id.buttonOK);
		lv = Choose_member_item.newListViewEx(textView, this, listView, true, false, false, mSelected, true, mMultiSelect);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOK();
			}
		});

		// With an exclusion list (members being added to the group) the picks come from the whole team.
		ChatGroup group = mGroupId == null || mExclude != null ? null : DB.chatGroup().f_zid().eq(mGroupId).getFirst();
		ArrayList<MemberListResult.Member> al = new ArrayList<MemberListResult.Member>();
		for (MemberListResult.Member m : DB.member().get()) {
			if (mExclude != null && mExclude.contains(m.getUid()))
				continue;
			if (group != null && !group.uidInWho(m.getUid()))
				continue;
			al.add(m);
			if (mPreselected != null && mPreselected.contains(m.getUid()))
				mSelected.put(m.getUid(), m);
		}
		MemberListResult.Member.sortName(al);
		lv.add(al);
		Choose_member_item.showSelectText(mSelected, textView);
	}

	private void onOK() {
		if (mSelected.size() < 1) {
			Sys.msg("请选择成员");
			return;
		}
		finish();
		if (mSelectRes != null) {
			try {
				mSelectRes.run(new HashMap<String, MemberListResult.Member>(mSelected));
			} catch (Exception e) {
				Sys.logErr(e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Sys.removeAct(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
