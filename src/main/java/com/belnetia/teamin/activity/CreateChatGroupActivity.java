/*
 * Lets the user name a chat group, choose contacts and create the group on the server. Tapping the
 * persons field opens ContactSelectedActivity, whose returned phone numbers are listed in that
 * field. Tapping the create button maps those numbers to member uids through the app's content
 * provider and sends a create-group request. A successful reply opens CommunicationActivity for
 * the new group and closes this screen.
 */
package com.belnetia.teamin.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.bean.HttpCreateGroupRequest;
import com.belnetia.base.http.handler.GroupHandler;
import com.belnetia.base.http.handler.onHttpSuccessListener;
import com.belnetia.teamin.R;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.CreateGroupResult;
import com.belnetia.teamin.json.bean.GroupData;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateChatGroupActivity extends Activity implements
        View.OnClickListener, onHttpSuccessListener {

    private static final String TAG = "CreateChatGroupActivity";
    /**
     * Request code for the contact picker; the result handler does not check it.
     */
    private static final int RESULT_CODE_SELECT_CONTACT = 1000;
    private Button mCreateBt;
    private EditText mGroupName;
    private EditText mGroupPersons;
    /**
     * Phone numbers from the last accepted contact pick; null until a pick has returned.
     */
    private List<String> mNumList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_chat_group);
        initView();
        initData();
    }

    private void initData() {
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only an OK result with data replaces the number list and refreshes the field.
        if(resultCode == RESULT_OK && data != null){
            mNumList = data.getStringArrayListExtra("selected_contact");
            updateNumList();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initView() {
        mGroupName = (EditText) findViewById(R.id.chat_title);
        mCreateBt = (Button) findViewById(R.id.button1);
        mGroupPersons = (EditText) findViewById(R.id.chat_persons);
        mCreateBt.setOnClickListener(this);
        mGroupPersons.setOnClickListener(this);
    }
    
    /**
     * Rewrites the field with each number followed by ";", e.g. two numbers "a" and "b" give
     * "a;b;".
     */
    private void updateNumList() {
        mGroupPersons.setText("");
        for(String tel : mNumList){
            mGroupPersons.append(tel + ";");
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                String name = mGroupName.getText().toString();
                // An empty name is replaced by "test-" plus the current millisecond time, so a
                // group always has a name.
                if(name == null || name.length() == 0){
                    name = "test-" + System.currentTimeMillis();
                }
                createChatGroup(name);
                break;
            case R.id.chat_persons:
                Intent intent = new Intent();
                intent.setClass(this, ContactSelectedActivity.class);
                // Type 1001 chooses which contact data ContactSelectedActivity queries.
                intent.putExtra("type", 1001);
                startActivityForResult(intent, RESULT_CODE_SELECT_CONTACT);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the group with the resolved uids and the given name; the reply comes back through this
     * activity's HTTP callbacks.
     */
    private void createChatGroup(String name) {
        Log.d(TAG,">>>>>>>>>createChatGroup : " + name);

        GroupData data = new GroupData();
        ArrayList<String> who = getJoiners();
        data.setWho(who);
        data.setGroupName(name);
        HttpCreateGroupRequest request = new HttpCreateGroupRequest(this, data);
        request.setCookie(data);
        GroupHandler handler = new GroupHandler(this);

        handler.setListener(this);
        request.setHandler(handler);
        HttpRequestFace http = HttpRequestFace.getInstence(this);
        http.startRequestHttp(http.getNextToken(), request);
    }

    /**
     * Looks up the uid of every member row whose tel appears in mNumList; numbers without a
     * matching row are dropped.
     */
    private ArrayList<String> getJoiners() {
        ArrayList<String> list = new ArrayList<String>();
        String args = AppUtils.getQueryArgs(mNumList);
        Cursor c = getContentResolver().query(AppContentProvider.MEMBER_URI,
                new String[] {
                    "uid"
                }, "tel in " + args, null, null);
        // Reads each row's single uid column until the cursor passes the last row, then closes the
        // cursor.
        if(c != null && c.moveToFirst()){
            while(!c.isAfterLast()){
                list.add(c.getString(0));
                c.moveToNext();
            }
        }
        if (c != null) {
            c.close();
        }
        return list;
    }
    
    /**
     * Opens the chat screen for the new group id and finishes, so going back does not return here.
     */
    protected void startActivity(String zid) {
        Intent intent = new Intent();
        intent.setClass(this, CommunicationActivity.class);
        intent.putExtra("group_id", zid);
        startActivity(intent);
        finish();
    }
    
    @Override
    public void onHttpSuccess(HttpRequestResult result) {
        CreateGroupResult data = JsonHelper.convertToObject(
                result.getResultMsg(), CreateGroupResult.class);
        startActivity(data.getZid());
    }

    @Override
    public void onHttpFail(HttpRequestResult result) {
    }

    @Override
    public void onRequestFail(HttpRequestResult result) {
    }

}
