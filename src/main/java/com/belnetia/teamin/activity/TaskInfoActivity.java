package com.belnetia.teamin.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.df.global.Func;
import com.df.global.Func1;
import com.df.global.ListViewEx;
import com.df.global.PullRefresh;
import com.df.global.RunEx;
import com.df.global.Sys;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.handler.onHttpSuccessListener;
import com.belnetia.model.DB;
import com.belnetia.model.DataPull;
import com.belnetia.model.MsgList;
import com.belnetia.model.TaskListResult;
import com.belnetia.model.Todo;
import com.belnetia.model.Var;
import com.belnetia.teamin.BarActivity;
import com.belnetia.teamin.MqttService;
import com.belnetia.teamin.R;
import com.belnetia.teamin.bean.MemberDataCache;
import com.belnetia.teamin.bean.SoundDataServer;
import com.belnetia.teamin.event.FooterActionListenerImp;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.json.bean.MqttMsgData;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.AudioUtil;
import com.belnetia.teamin.utils.WeiqunProgressDialog;
import com.belnetia.teamin.view.ChatSoundView;
import com.belnetia.teamin.view.CommunicationFooterExtra;
import com.belnetia.teamin.view.CommunicationFooterView;
import com.belnetia.teamin.vm.Dialog_invite;
import com.belnetia.teamin.vm.Dialog_todo;
import com.belnetia.teamin.vm.Item_todo_chat;
import com.belnetia.teamin.vm.Quik_footer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Serves three callback roles: view clicks on the complete button, HTTP success from the footer
 * listener (go back to the group chat), and member-cache changes (redraw the names).
 */
public class TaskInfoActivity extends BarActivity implements View.OnClickListener, onHttpSuccessListener,
        MemberDataCache.MemberChangeListener {
    private static final String TAG = "TaskInfoActivity";
    private Context context;
    /**
     * Task id from the "task_id" extra; it keys the DB lookups, the MQTT filter, the message
     * paging and the status update.
     */
    private String mTid;
    /**
     * Copied from the loaded task's groupId; used by the footer listener, the close call, voice
     * playback and the intent back to the group chat.
     */
    private String mGid;
    private TextView mExerTV;
    private TextView mContentTV;
    private TextView mCreateDateTV;
    private TextView mCreaterTV;
    private TextView mDateTV;
    private TextView mSoundDurTV;
    private ImageView mSoundIV;

    /**
     * Ids of the people the task is assigned to; after startQuery loads a task this is never null,
     * because a null list is replaced with an empty one.
     */
    private List<String> mExerList;
    private String mContent;
    /**
     * Creation time in milliseconds, converted from the task's seconds value.
     */
    private long mCreateDate;
    private String mCreater;
    private String mSoundDur;
    private long mDate;
    private CommunicationFooterView mFooterView;
    private ImageButton mQuikBT,mChatBT;
    private View mLine4;
    private Button button_cancle,button_ok;
    private PopupWindow pop2;

    /**
     * Latest copy of the task; startQuery replaces it on every load, so handlers that read it see
     * the most recent data.
     */
    TaskListResult.Task mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_info);
        // Order matters: findViews must bind the views before initData sets listeners on them, and
        // initData must read mTid before startQuery uses it.
        findViews();
        initData();
        startQuery();
        initActionBar();
        // Shows messages already stored for this task (those with a non-empty msgId) right away;
        // handleMsg(0) below replaces them with the server's list once that arrives.
        ArrayList<MsgList.MsgResult> al = DB.msg().f_tid().eq(mTid).f_msgID().and().f_msgID().notEq("").orderDesc().get();
        lv.clear();
        lv.add(al);
        handleMsg(0);
        // Runs after startQuery because the footer listener needs mGid. If startQuery called
        // finish(), these lines still run, since finish only schedules the close.
        initVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //收取 团队待办 修改信息
        MqttService.onRecvMqtt = new Func1<MqttMsgData>() {
            @Override
            public void run(MqttMsgData res) {
                if (res.trigger.equals("team.todo.update") || res.trigger.equals("team.todo.delete")) {
                    String page = "taskdetail";
                    // Pushes about other to-dos are ignored; only an update or delete whose id
                    // matches this task triggers a pull.
                    if (mTid.equals(res.getId())){
                        DataPull.todoMemo_List(res.trigger, page, res.getMsgGroupId(), res.getId(), new IDataRes<DataPull.todoMemoData>() {
                            @Override
                            public void run(DataPull.todoMemoData data, HttpRequestResult http) throws Exception {
                                // Rereads the task after the pull; if the stored task now has
                                // cancel 1, startQuery shows the deleted toast and closes the
                                // screen.
                                startQuery();
                            }
                        }, null);
                    }
                }
            }
        };
        // Reloads on every resume so that changes made in TaskEditActivity show up on return.
        startQuery();
    }

    @Override
    protected void onPause() {
        MqttService.onRecvMqtt = null;
        super.onPause();
    }

    private void initActionBar() {
        AppUtils.initActionBar2(this,"待办",null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_task, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        AppUtils.setMenuTextColor(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.task_edit:
                TaskEditActivity.create(this, mTask.taskId);
                break;
            case R.id.task_delete:
                String peopleOwer = Var.getUser().peopleOwer;
                String uid = Var.getUser().uid;
                Dialog_invite d = new Dialog_invite(this);
                // The delete request is sent only if the user confirms in the dialog.
                d.show( "确定要删除待办吗？", new RunEx(){
                    @Override
                    public void runProc() throws Exception {
                        postToServerDelete();
                    }
                } );
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletion resends the task's current group, id, content, assignees and end time through
     * updateTask with 1 as the extra argument. On success the local row gets cancel 1 and the
     * screen closes. On failure only the progress dialog is dismissed and the task stays as it
     * was.
     */
    private void postToServerDelete() {
        WeiqunProgressDialog.getProgressDialog(this).startProgressDialog();
        TaskListResult.updateTask(mTask.groupId, mTask.taskId, mTask.content, mTask.who, mTask.endTime, 1, new IDataRes<ErrOrOkData>() {
            @Override
            public void run(ErrOrOkData data, HttpRequestResult http1) throws Exception {
                WeiqunProgressDialog.getProgressDialog(TaskInfoActivity.this).stopProgressDialog();

                mTask.cancel = 1;
                DB.task().update(mTask);
                finish();
            }
        }, new IDataRes<ErrOrOkData>() {
            @Override
            public void run(ErrOrOkData data, HttpRequestResult http) throws Exception {
                WeiqunProgressDialog.getProgressDialog(TaskInfoActivity.this).stopProgressDialog();
            }
        });
    }

    @Override
    protected void onStop() {
        // Paired with the registration in onStart, so onMemberChange fires only while the screen
        // is visible.
        MemberDataCache.getInstence(this).unregist(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any voice note started from this screen so it does not keep playing after the
        // screen is gone.
        AudioUtil.getInstence(this).stopPlaying();
    }

    @Override
    protected void onStart() {
        MemberDataCache.getInstence(this).regist(this);
        super.onStart();
    }

    private void startQuery() {
        // The local DB is checked first; the in-memory map in CommunicationActivity covers tasks
        // not yet stored. If neither has the task, the screen closes.
        mTask = DB.task().f_tid().eq(mTid).getFirst();
        if (mTask == null) {
            mTask = CommunicationActivity.mapTask.get(mTid);
            if (mTask == null) {
                Sys.msg("没有此任务!");
                finish();
                return;
            }
        }

        // Deleted tasks are never shown; a toast explains why the screen closes.
        if (mTask.cancel == 1) {
            Sys.msg("该待办已删除");
            finish();
        } else {
            mContent = mTask.getText();
            // scTime goes through Sys.toLong, while endTime is already numeric. For example,
            // 1,700,000,000 seconds times 1000 gives 1,700,000,000,000 ms for the Calendar.
            mCreateDate = Sys.toLong(mTask.scTime) * 1000L; //seconds to milliseconds
            mCreater = mTask.own;
            mDate = mTask.endTime * 1000L; //seconds to milliseconds
            mExerList = mTask.who;
            if (mExerList == null) {
                mExerList = new ArrayList<String>();
            }
            mGid = mTask.groupId;

            // Kept in a field because the voice-playback click handler reads it later.
            mMsgId = mTask.msgId;
            startQueryMsgSound(mMsgId);
            updateUI();
        }
    }

    private void updateUI() {
        // Cleared first because updateUI runs on every startQuery, and appending alone would
        // repeat the names. Ids not in the member cache are skipped until onMemberChange fills
        // them in.
        mExerTV.setText("");
        for (String id : mExerList) {
            MemberDataCache.MemberItem m = MemberDataCache.getInstence(this).getMemberById(id);
            if (m != null) {
                mExerTV.append("@" + m.getName() + ";");
            }
        }

        AppUtils.setTextSpan(this, mContentTV, mContent);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mCreateDate);
        mCreateDateTV.setText(Sys.calendarToString(c, ".", false));
        MemberDataCache.MemberItem owner = MemberDataCache.getInstence(this).getMemberById(mCreater);
        if (owner != null) {
            mCreaterTV.setText(owner.getName());
        }
        c.setTimeInMillis(mDate);
        String dateEnd = Sys.calendarToString(c, ".", false);
        if (mTask != null && mTask.cancel == 1) {
            mDateTV.setText(Html.fromHtml(dateEnd + "<font color='#ff4e00'> 已删除</font>"));
        } else {
            mDateTV.setText(dateEnd);
        }

        // The creator gets a different background on the complete button; onClick uses the same
        // creator check to choose which action it runs.
        String  uid = Var.getUser().uid;
        if(uid.equals(mCreater)){
            mQuikBT.setBackgroundResource(R.drawable.selector_todo_js);
        }
    }

    //聊天信息显示
    LinearLayout list_chat;
    ListViewEx<MsgList.MsgResult> lv;
    PullRefresh pullToRefreshView1;
    private void findViews() {

        mExerTV = (TextView) findViewById(R.id.task_exer);
        mContentTV = (TextView) findViewById(R.id.task_content);
        mCreateDateTV = (TextView) findViewById(R.id.task_create_date);
        mCreaterTV = (TextView) findViewById(R.id.task_creater);
        mDateTV = (TextView) findViewById(R.id.task_date);
        mSoundDurTV = (TextView) findViewById(R.id.task_sound_duration);
        mSoundIV = (ImageView) findViewById(R.id.task_sound_icon);
        mFooterView = (CommunicationFooterView) findViewById(R.id.communication_footer);
        CommunicationFooterExtra extra = (CommunicationFooterExtra) findViewById(R.id.communication_footer_extra);
        mFooterView.initAction(extra, this);

        mQuikBT = (ImageButton) findViewById(R.id.task_quik);
        mLine4 = findViewById(R.id.line4);
        list_chat = (LinearLayout) findViewById(R.id.list_chat);
        // lv holds the message items and renders them into list_chat; handleMsg reads and refills
        // it.
        lv = Item_todo_chat.newListViewEx(this, list_chat);
        pullToRefreshView1 = (PullRefresh) findViewById(R.id.pullToRefreshView1);

        // Pulling down reloads from the start (mode 0); pulling up fetches the next page (mode 1).
        pullToRefreshView1.setOnHeaderRefreshListener(new Function1<PullRefresh,  Unit>() {
            @Override
            public Unit invoke(PullRefresh pullToRefreshView) {
                handleMsg(0);
                return null;
            }
        });

        pullToRefreshView1.setOnFooterRefreshListener(new Function1<PullRefresh,  Unit>() {
            @Override
            public Unit invoke(PullRefresh pullToRefreshView) {
                handleMsg(1);
                return null;
            }
        });

    }

    private void initData() {

        mSoundIV.setOnClickListener(this);
        mTid = getIntent().getStringExtra("task_id");

        mQuikBT.setOnClickListener(this);
    }

    String mMsgId = "";

    private void initVideos() {
        // Built with mGid and mTid, so it needs startQuery to have run. The same instance is
        // reused by handleQuikAction to send quick replies.
        listener = new FooterActionListenerImp(this, mGid, mTid);

        // Passes this activity to the listener as its HTTP success callback, so a successful
        // footer action ends in onHttpSuccess.
        listener.setListener(this);
        mFooterView.setActionListener(listener);
        mFooterView.setVisibility(View.VISIBLE);
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.task_quik://完成 任务按钮
                String uid = Var.getUser().uid;

                // The creator gets a confirm popup that closes the task; anyone else gets
                // quick-reply choices that are sent as a chat message.
                if(uid.equals(mCreater)){
                    final  Dialog_todo dt = new Dialog_todo(this);
                    dt.showLocation(mQuikBT, new Func() {
                        @Override
                        public void run() {
                            Ok();
                            dt.close();
                        }
                    });


                }else {
                    handleQuikAction(listener);
                }
                break;
        }
    }

    private void Ok() {
            handleCloseAction();//修改本地数据状态
    }

    /**
     * The chosen text is sent through the footer listener exactly as if it had been typed and
     * sent.
     */
    private void handleQuikAction(final FooterActionListenerImp listener) {
      final   Quik_footer  qf = new Quik_footer(this);
        qf.showLocation(mQuikBT, new Func1<String>() {
            @Override
            public void run(String res) {
                qf.close();
                listener.onSendMsg( res );
            }
        });
    }
    FooterActionListenerImp listener;
    /**
     * On success this sets st to 1 for the row in the task table through the provider,
     * asynchronously, then closes the screen. The failure callback is empty, so on failure the
     * screen stays open with no message.
     */
    private void handleCloseAction() {
        Todo.closeTask(mGid, mTid, new IDataRes<ErrOrOkData>() {
            @Override
            public void run(ErrOrOkData data, HttpRequestResult http1) throws Exception {
                ContentValues values = new ContentValues();
                values.put("st", 1);//修改本地数据状态
                AsyncQueryService service = new AsyncQueryService(TaskInfoActivity.this);
                service.startUpdate(service.getNextToken(), null, AppContentProvider.TASK_URI, values, "task_id=?",
                        new String[]{mTid}, 0);

                finish();
            }
        }, new IDataRes<ErrOrOkData>() {
            @Override
            public void run(ErrOrOkData data, HttpRequestResult http2) throws Exception {
            }
        });
    }

    private void startQueryMsgSound(String mid) {
        MsgList.MsgResult first = DB.msg().f_msgID().eq(mid).getFirst();
        // The voice-note row starts hidden; it is shown only when the task's mty is 2 and its mtxt
        // parses into SoundDataServer.
        mSoundDurTV.setVisibility(View.GONE);
        mSoundIV.setVisibility(View.GONE);
        mLine4.setVisibility(View.GONE);

        if (mTask != null && mTask.mty == 2) {

            final SoundDataServer data = Sys.convertToObject( mTask.mtxt, SoundDataServer.class);

            if (data != null) {
                mSoundDurTV.setText(data.getLength());
                mSoundIV.setVisibility(View.VISIBLE);
                mSoundDurTV.setVisibility(View.VISIBLE);
                mLine4.setVisibility(View.VISIBLE);
                // Replaces the click listener set in initData, so a tap plays this task's voice
                // note.
                mSoundIV.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        ChatSoundView.handleTextSound(mSoundIV, TaskInfoActivity.this, data, mMsgId,
                                mGid);
                    }
                });
            }
        }
    }

    public void handleMsg(int up){

        // The list is sorted newest first, so the last item is the oldest. Its msgId is sent as
        // the paging cursor; an empty list sends "".
        String mid = "";
        if(lv.size()>0){
           mid = lv.get(lv.size()-1).msgId;
        }

        MsgList.getTaskMsgList(lv.getData(),mTid,up, mid, new IDataRes<MsgList>() {
            @Override
            public void run(MsgList data, HttpRequestResult http) throws Exception {
                // Only a refresh (mode 0) clears the list; mode 1 keeps the loaded items and
                // appends the new page after them.
                if(up == 0)
                lv.clear();

                // Sorts newest first by msgId value: a longer id sorts ahead of a shorter one, so
                // "10" sorts ahead of "9".
                Collections.sort(data.msgList, new Comparator<MsgList.MsgResult>() {
                    @Override
                    public int compare(MsgList.MsgResult lhs, MsgList.MsgResult rhs) {
                        if (lhs.msgId.length() != rhs.msgId.length()) {
                            return Integer.compare(rhs.msgId.length(), lhs.msgId.length());
                        }
                        // Ids of equal length compare as strings in reverse, so "57" comes before
                        // "42". For digit strings without leading zeros this matches numeric
                        // order. Only the new batch is sorted before it is appended.
                        return rhs.msgId.compareTo(lhs.msgId);//倒序
                    }
                });
                lv.add(data.msgList);

                // Both complete calls are made so that whichever gesture started the load stops
                // its indicator; the failure path does the same.
                pullToRefreshView1.RefreshFooterComplete();
                pullToRefreshView1.RefreshHeaderComplete();
            }
        }, new IDataRes<MsgList>() {
            @Override
            public void run(MsgList data, HttpRequestResult http) throws Exception {
                pullToRefreshView1.RefreshFooterComplete();
                pullToRefreshView1.RefreshHeaderComplete();
            }
        });

    }


    /**
     * Called when a footer action sent through the listener succeeds. The screen returns to the
     * group's CommunicationActivity, and CLEAR_TOP removes any activities stacked above an
     * existing instance.
     */
    public void onHttpSuccess(HttpRequestResult result) {
        Log.d(TAG, "task complete");
        final Intent intent = new Intent();
        intent.setClass(this, CommunicationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("group_id", mGid);
        startActivity(intent);
        finish();
    }

    public void onHttpFail(HttpRequestResult result) {

    }

    public void onRequestFail(HttpRequestResult result) {

    }

    /**
     * Rebuilds only the assignee and creator names from the refreshed cache; content and dates are
     * left unchanged. The full text is built first and set once.
     */
    public void onMemberChange() {
        StringBuffer sb = new StringBuffer();
        for (String id : mExerList) {
            MemberDataCache.MemberItem m = MemberDataCache.getInstence(this).getMemberById(id);
            if (m != null) {
                sb.append("@" + m.getName() + ";");
            }
        }
        mExerTV.setText(sb.toString());
        MemberDataCache.MemberItem owner = MemberDataCache.getInstence(this).getMemberById(mCreater);
        if (owner != null) {
            mCreaterTV.setText(owner.getName());
        }
    }
}
