/*
 * Lets the user pick members for a discussion group and then either returns the choice to the
 * caller or creates the group on the server. The intent's "uid" list of existing members plus the
 * current user is excluded from the local member table query, and its names are prefilled in the
 * member field. Row clicks toggle entries in mDataCollector, and each change rebuilds the member
 * and title text through updateInfo. The OK button validates and then branches on the intent
 * "type". Either it finishes with the title and uids, or it sends a create request whose success
 * callback finishes with the new group id. The activity listens to MemberDataCache only between
 * onStart and onStop.
 */
package com.belnetia.teamin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.df.global.ListViewEx;
import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.bean.HttpCreateGroupRequest;
import com.belnetia.base.http.handler.GroupHandler;
import com.belnetia.base.http.handler.onHttpSuccessListener;
import com.belnetia.model.DB;
import com.belnetia.model.MemberListResult;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.bean.MemberDataCache;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.CreateGroupResult;
import com.belnetia.teamin.json.bean.GroupData;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.SPUtility;
import com.belnetia.teamin.utils.WeiqunProgressDialog;
import com.belnetia.teamin.vm.Choose_member_item;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseMemberActivity extends ActionBarActivity implements
        View.OnClickListener, onHttpSuccessListener,
        MemberDataCache.MemberChangeListener {

    /**
     * When the intent "type" equals this value, OK returns the title and chosen uids to the caller
     * instead of creating a group.
     */
    public static final int ADD_MEMBER = 1000;
    private static final String TAG = "ChooseMemberActivity";
    ListViewEx<MemberListResult.Member> lv;
    private Button mBTCancel;
    private Button mBTStart;
    private EditText mETMember;
    private EditText mETTitle;
    private String mLastContent;
    private ListView mList;
    private int mType;
    private TextView textview;
    /**
     * Latches to true once a user edit is detected, after which updateInfo never rewrites the
     * title field again.
     */
    private boolean mIsEdited = false;
    /**
     * Uids of members already present, from the intent's "uid" extra, plus the current user; they
     * are left out of the pick list and named in mExistTitle.
     */
    private ArrayList<String> mExistMember = null;
    private String mExistTitle = "";

    /**
     * Currently picked members keyed by their row index in lv, so a second click on the same row
     * removes the entry.
     */
    private HashMap<Integer, Member> mDataCollector = new HashMap<Integer, Member>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_member);
        findViews();
        startQuery();
        mType = getIntent().getIntExtra("type", 0);

        AppUtils.initActionBar2(this, "创建讨论组", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // Unregisters in onStop what onStart registered, so cache change callbacks only arrive
        // while the activity is visible.
        MemberDataCache.getInstence(this).unregist(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        MemberDataCache.getInstence(this).regist(this);
        super.onStart();
    }

    /**
     * Builds the pick list: reads the existing uids, adds the current user if missing, loads every
     * member whose uid is not in that list, then refreshes the header texts.
     */
    private void startQuery() {
        mExistMember = getIntent().getStringArrayListExtra("uid");
        if (mExistMember == null || mExistMember.size() == 0) {
            mExistMember = new ArrayList<String>();
        }

        SPUtility.getInstence(this);
        if (!mExistMember.contains(Var.getUser().uid)) {
            mExistMember.add(Var.getUser().uid);
        }
        String args = AppUtils.getQueryArgsString(mExistMember);
        // Any parentheses in the argument string are stripped before notIn receives it; rows come
        // ordered by roleDesc descending before the name sort below.
        ArrayList<MemberListResult.Member> al = ((MemberListResult.Member.MembTable) DB.member().f_uid()
                .notIn(args.replace("(", "").replace(")", "")) //
                .f_roleDesc().orderDesc()).get();

        MemberListResult.Member.sortName(al);
        lv.clear();

        lv.add(al);// 数据加载完毕

        getExistTitle();
        updateInfo();
    }

    /**
     * Joins the cached names of the existing members with commas, e.g. uids for "X" and "Y" give
     * "X,Y," which is trimmed to "X,Y".
     */
    private void getExistTitle() {
        MemberDataCache cache = MemberDataCache.getInstence(this);
        mExistTitle = "";
        for (String id : mExistMember) {
            mExistTitle += cache.getMemberById(id).getName() + ",";
        }
        Log.d(TAG, "exist #### " + mExistTitle);
        // The list is never empty here because startQuery always adds the current user, so there
        // is always a trailing comma to cut.
        mExistTitle = mExistTitle.substring(0, mExistTitle.length() - 1);
    }

    private void findViews() {
        mList = (ListView) this.findViewById(R.id.member_listview);
        mETMember = (EditText) findViewById(R.id.et_member);
        mETTitle = (EditText) findViewById(R.id.et_title);
        mBTCancel = (Button) findViewById(R.id.bt_cancel);
        mBTStart = (Button) findViewById(R.id.bt_ok);
        mBTCancel.setOnClickListener(this);
        mBTStart.setOnClickListener(this);

        lv = Choose_member_item.newListViewEx(textview, this, mList, //
                true, false, false, null, false, true);
        lv.onItemClick = new ListViewEx.IListItem() {
            @Override
            public void run(int index, View vi) throws Exception {
                MemberListResult.Member dat = lv.get(index);
                // Toggles the row: a present index is removed, otherwise the row's uid, name and
                // tel are copied into a new Member.
                if (mDataCollector.containsKey(index)) {
                    mDataCollector.remove(index);
                } else {
                    Member m = new Member();
                    m.id = dat.getUid();
                    m.name = dat.getName();
                    m.tel = dat.getTel();
                    mDataCollector.put(index, m);
                }
                updateInfo();
            }
        };
    }

    /**
     * Writes picked names followed by existing names into the member field. With picks "A" and "B"
     * and mExistTitle "X,Y" it gives "A,B,X,Y", in HashMap order for the picks, and the title
     * becomes the title resource, that text and the partner resource.
     */
    private void updateInfo() {
        StringBuffer sb = new StringBuffer();
        for (Member item : mDataCollector.values()) {
            sb.append(item.getname() + ",");
        }
        if (mExistTitle != null) {
            sb.append(mExistTitle);
        }
        mETMember.setText(sb.toString());

        String prefix = this.getResources().getString(R.string.title);
        String partner = this.getResources().getString(R.string.title_partner);
        String newcontent = prefix + sb.toString() + partner;
        String currentContent = mETTitle.getText().toString().trim();
        // The title is only regenerated while it still equals the last generated text; a differing
        // value, or an earlier edit, sets mIsEdited and leaves the user's title alone.
        if ((mLastContent != null && !mLastContent.equals(currentContent))
                || mIsEdited) {
            mIsEdited = true;
        } else {
            mETTitle.setText(newcontent);
            mLastContent = newcontent;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                this.setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.bt_ok:
                // Both checks show a toast and stop; at least one newly picked member and a
                // non-blank title are required on either path.
                if (!checkMember()) {
                    return;
                }
                if (!checkTitle()) {
                    return;
                }
                if (mType == ChooseMemberActivity.ADD_MEMBER) {
                    String title = mETTitle.getText().toString().trim();
                    ArrayList<String> who = getMembers();
                    Intent result = new Intent();
                    result.putExtra("title", title);
                    result.putStringArrayListExtra("who", who);
                    this.setResult(RESULT_OK, result);
                    finish();
                } else {
                    createGroup();
                }

                break;
        }

    }

    private boolean checkTitle() {
        String title = mETTitle.getText().toString().trim();
        if (title == null || title.length() <= 0) {
            AppUtils.showToast(this, "标题不能为空！", false);
            return false;
        }
        return true;
    }

    private boolean checkMember() {
        if (mDataCollector.isEmpty()) {
            AppUtils.showToast(this, "请选择对话人！", false);
            return false;
        }
        return true;
    }

    /**
     * Shows the progress dialog, then sends a type 2 group with the trimmed title and picked uids;
     * the reply arrives through this activity's onHttpSuccess, onHttpFail or onRequestFail.
     */
    private void createGroup() {
        WeiqunProgressDialog.getProgressDialog(this).startProgressDialog();
        String title = mETTitle.getText().toString().trim();
        GroupData data = new GroupData();
        data.type = 2;
        ArrayList<String> who = getMembers();

        data.setWho(who);
        data.setGroupName(title);
        // Local time is sent in whole seconds, e.g. 1500 ms becomes 1.
        data.setLocalTime(System.currentTimeMillis() / 1000);

        HttpCreateGroupRequest request = new HttpCreateGroupRequest(this, data);
        request.setCookie(data);
        GroupHandler handler = new GroupHandler(this);

        handler.setListener(this);
        request.setHandler(handler);
        HttpRequestFace http = HttpRequestFace.getInstence(this);
        http.startRequestHttp(http.getNextToken(), request);
    }

    /**
     * Returns the picked uids plus the current user's uid, added once; uids from mExistMember are
     * not included unless picked.
     */
    private ArrayList<String> getMembers() {
        String uid = Var.getUser().uid;
        ArrayList<String> list = new ArrayList<String>();
        for (Member m : mDataCollector.values()) {
            list.add(m.id);
        }
        if (!list.contains(uid)) {
            list.add(uid);
        }
        return list;
    }

    @Override
    public void onHttpSuccess(HttpRequestResult result) {
        WeiqunProgressDialog.getProgressDialog(this).stopProgressDialog();

        CreateGroupResult data = JsonHelper.convertToObject(
                result.getResultMsg(), CreateGroupResult.class);

        Intent intent = new Intent();
        intent.putExtra("group_id", data.getZid());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onHttpFail(HttpRequestResult result) {
        WeiqunProgressDialog.getProgressDialog(this).stopProgressDialog();
    }

    @Override
    public void onRequestFail(HttpRequestResult result) {
        WeiqunProgressDialog.getProgressDialog(this).stopProgressDialog();
    }

    /**
     * Copy of a picked row's uid, name and tel, kept in mDataCollector.
     */
    private class Member {
        public String id;
        public String name;
        public String tel;

        /**
         * Falls back to the phone number when the name is null or empty, so unnamed members still
         * show in the member field.
         */
        public String getname() {
            if (name == null || name.length() == 0) {
                return tel;
            } else {
                return name;
            }
        }
    }

    @Override
    public void onMemberChange() {
        getExistTitle();

        updateInfo();
    }
}
