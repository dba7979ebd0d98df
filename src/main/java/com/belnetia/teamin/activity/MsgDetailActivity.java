/*
 * Shows one locally stored message in detail and offers actions on it. onCreate binds views,
 * starts listening to the call state, wires the click handlers and builds the popup menu. It then
 * loads the message from the local DB by the "msg_id" intent extra through startQuery, which
 * closes the screen if no row matches. Otherwise startQuery fills in the sender header, a text or
 * sound body kept in mAction, the to-do and memo indicators, and the approval button. startQuery
 * runs again on every onResume and on member-data changes, so the screen is rebuilt from the
 * stored row. Body playback goes through mAction: it is paused when a call rings or when the
 * activity stops with the screen on, and stopped on destroy.
 */
package com.belnetia.teamin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.df.apis.apiExt;
import com.df.global.Audio;
import com.df.global.Clip;
import com.df.global.Func1;
import com.df.global.Sys;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.model.DB;
import com.belnetia.model.Eamsg;
import com.belnetia.model.MsgList;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.bean.MemberDataCache;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.AudioUtil;
import com.belnetia.teamin.view.ChatSoundView;
import com.belnetia.teamin.view.ChatTextView;
import com.belnetia.teamin.view.TaskLinkView;
import com.belnetia.teamin.view.model.MsgActionListener;
import com.belnetia.teamin.view.model.MsgExtraActionInterface;
import com.belnetia.teamin.vm.PopListMenu;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class MsgDetailActivity extends ActionBarActivity implements View.OnClickListener, MemberDataCache.MemberChangeListener, MsgActionListener, SensorEventListener {

    private static final String TAG = "MsgDetailActivity";
    public static MsgDetailActivity mInst = null;

    /**
     * Id taken from the "msg_id" extra. It keys every DB lookup in startQuery.
     */
    private String mMsgId;
    /**
     * Message type from the row. Types 0, 3 and 10 show the text body and type 2 shows the sound
     * body; any other type shows no body and leaves mAction as it was.
     */
    private int mType;
    private ImageView mIvSoundIcon;
    private LinearLayout mLinearLayout;
    private LinearLayout mWindowLayout;
    private ViewStub mViewMe;
    private ViewStub mViewMember;
    /**
     * Task id that gotoTask opens. It is set only when the row has a task id and is not itself
     * flagged as a task.
     */
    private String mTid;

    /**
     * Bound body view that handles play, memo and task actions. It stays null until initView binds
     * a text or sound body, so every use checks for null.
     */
    private MsgExtraActionInterface mAction;

    @Bind(R.id.icon_back) ImageButton iconBack;
    @Bind(R.id.title) TextView title;
    @Bind(R.id.ib_listl) ImageButton ibListl;
    @Bind(R.id.textRight) TextView textRight;
    @Bind(R.id.viewstub_chat_item_me) ViewStub viewstubChatItemMe;
    @Bind(R.id.viewstub_chat_item) ViewStub viewstubChatItem;
    @Bind(R.id.msg_container) LinearLayout msgContainer;

    @Bind(R.id.icon_task) ImageView iconTask;
    @Bind(R.id.text_task) TextView textTask;
    @Bind(R.id.ll_task_todo) LinearLayout llTaskTodo;
    @Bind(R.id.icon_memo) ImageView iconMemo;
    @Bind(R.id.text_memo) TextView textMemo;
    @Bind(R.id.ll_memo_todo) LinearLayout llMemoTodo;
    @Bind(R.id.iv_sound_icon) ImageView ivSoundIcon;
    @Bind(R.id.ll_imageview) LinearLayout llImageview;
    @Bind(R.id.window_layout) LinearLayout windowLayout;
    @Bind(R.id.viewAddApprove) LinearLayout viewAddApprove;
    @Bind(R.id.textViewApprove) TextView textViewApprove;

    /**
     * isTask mirrors the row's isTask == 1, isReply means the row has a non-empty task id, and
     * isMemo mirrors isMemo == 1. Together they decide what a tap on the to-do or memo row does.
     */
    private boolean isTask = false;
    private boolean isReply = false;
    private boolean isMemo = false;
    private AudioManager audioManager = null;

    /**
     * Registered in onResume and unregistered in onPause, so proximity readings arrive only while
     * the screen is in front.
     */
    private SensorManager _sensorManager = null;
    private Sensor mProximiny = null;

    /**
     * The row from the latest startQuery. Each query replaces it.
     */
    MsgList.MsgResult mMsg;
    private RelativeLayout relativeLayout;

    private ImageButton ib_back;
    PopListMenu listMenu;
    private ImageButton ib_list;
    private LinearLayout ll_task;
    private LinearLayout ll_memo;
    private TextView tv_task;

    private TextView tv_memo;
    /**
     * Captured in findView before initView can relabel the memo row, so onMemoResult can restore
     * the original look.
     */
    private CharSequence memoDefaultText;
    private ColorStateList memoDefaultColors;
    private ImageView im_task;
    private ImageView im_memo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_msg_detail);
        // Binding comes first. findView must run before initData: initData sets listeners on the
        // views that findView looks up, and startQuery needs the listMenu that findView builds.
        ButterKnife.bind(this);

        //补丁，监听是否来电活动
        listenPhone();

        //查找控件
        findView();
        //初始化数据
        initData();

        // The sensor is only fetched here. Listening starts in onResume.
        this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        _sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);//获得传感器管理类
        mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (_sensorManager != null) {
            _sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Re-reads the row so that changes made on other screens show. On first launch this is the
        // second query, after the one in initData.
        startQuery();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this._sensorManager != null) {
            _sensorManager.unregisterListener(this);
        }
    }

    void pauseSound() {
        // Does nothing unless AudioUtil reports playback and a body is bound. It then hands the
        // sound icon to mAction.play, the same call that a tap on the icon makes.
        if (AudioUtil.getInstence(this).isPlaying() && mAction != null) {
            mAction.play(mIvSoundIcon);
        }
    }

    /**
     * Pairs with listenPhone. LISTEN_NONE detaches the listener so it does not outlive the
     * activity.
     */
    void cancelPhone() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(phoneLister, PhoneStateListener.LISTEN_NONE);
    }

    void listenPhone() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(phoneLister, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Only a ringing call acts, by pausing playback. The idle and off-hook states are only logged.
     */
    PhoneStateListener phoneLister = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.i(TAG, "[Listener]电话号码:" + incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // 等待接电话
                    MsgDetailActivity.this.pauseSound();
                    Log.i(TAG, "[Listener]等待接电话:" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // 电话挂断
                    Log.i(TAG, "[Listener]电话挂断:" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // 通话中
                    Log.i(TAG, "[Listener]通话中:" + incomingNumber);
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    protected void onStart() {
        // Member changes are received only between onStart and onStop. onMemberChange reruns
        // startQuery.
        MemberDataCache.getInstence(this).regist(this);// 成员数据
        super.onStart();
    }

    @Override
    protected void onStop() {
        MemberDataCache.getInstence(this).unregist(this);

        super.onStop();

        // 判断屏幕是否激活
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Pauses only when the screen is still on, that is, when the user has left this screen. If
        // the stop came from the screen turning off, playback keeps going.
        if (pm.isScreenOn()) {
            pauseSound();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference, stops any body playback, then detaches the call listener
        // registered in onCreate.
        mInst = null;
        super.onDestroy();
        if (mAction != null) {
            mAction.stop();
        }

        cancelPhone();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child screen that returns RESULT_OK closes this one too, whatever the request code.
        if (resultCode == RESULT_OK) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initData() {
        mMsgId = getIntent().getStringExtra("msg_id");

        mIvSoundIcon.setOnClickListener(this);
        mWindowLayout.setOnClickListener(this);
        mLinearLayout.setOnClickListener(this);

        // 默认播放
        startQuery();
        if (mAction != null) {
            mAction.play(mIvSoundIcon);
        }
    }

    void initApprove() {
        if (mMsg != null) {
            // An approved message shows the label for related approval. Otherwise only the sender
            // may add one: for anyone else the button is disabled and greyed.
            if (mMsg.approve == 1) {
                textViewApprove.setText("相关审批");
            } else {
                if (!mMsg.sender.equals(Var.getUser().uid)) {
                    viewAddApprove.setEnabled(false);
                    textViewApprove.setTextColor(Color.GRAY);
                }
            }
            // The handler is attached in both cases. After approval it sets approve to 1 in memory
            // and in the DB, reruns initApprove to relabel the button, and pushes the updated
            // message to CommunicationActivity.
            Sys.setOnClick(viewAddApprove, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    apiExt.INSTANCE.startApprove(MsgDetailActivity.this, mMsg, new Function0<Unit>() {

                            @Override
                            public Unit invoke() {

                                mMsg.approve = 1;
                                try {
                                    // DB write errors are swallowed, so the screen and the
                                    // in-memory flag change even if the stored row does not.
                                    DB.msg().f_approve().set(1).f_msgID().eq(mMsg.msgId).update();
                                } catch (Exception e) {}

                                initApprove();

                                CommunicationActivity.updateMsg(mMsg);
                                return null;
                            }
                        });
                }
            });
        }
    }

    public void startQuery() {
        this.mMsg = DB.msg().f_msgID().eq(mMsgId).getFirst();
        // finish() only schedules closing, so the return is what keeps the later steps from
        // running on a missing row.
        if (mMsg == null || Sys.isEmpty(mMsg.msgId)) {
            finish();
            Sys.msg("没有此条消息!");
            return;
        }

        // The menu is adjusted first, then initView binds the body and the flags, then initApprove
        // reads mMsg.approve.
        includeTask();
        Log.i("logmsg", mMsg.getContent());
        initView();

        initApprove();
    }

    void includeTask() {
        // A message with no task id that is not itself a task gets a to-do menu item, otherwise
        // the item is removed. The loop prevents duplicates because startQuery runs on every
        // resume: the second pass finds the item and returns.
        if ((Sys.isEmpty(mMsg.taskid)) && (mMsg.isTask != 1)) {
            for (String item : listMenu.getItemList()) {
                if (item.contains("归入待办")) {
                    return;
                }
            }
            listMenu.addItem("归入待办", new Func1<Integer>() {

                    @Override
                    public void run(Integer res) {

                    }
                });
        } else {
            listMenu.getItemList().remove("归入待办");
        }
    }

    private void initView() {
        String owner = mMsg.getSender();
        String uid = Var.getUser().uid;
        // The current user's own messages use the self layout. Other senders get the member
        // layout, with name and photo from MemberDataCache. If that member is not cached yet, the
        // header keeps its defaults until a member change reruns startQuery.
        if (uid.equals(owner)) {
            mViewMe.setVisibility(View.VISIBLE);
        } else {
            mViewMember.setVisibility(View.VISIBLE);
            // 成员数据
            TextView tvname = (TextView) findViewById(R.id.tv_name);
            ImageView icon = (ImageView) findViewById(R.id.user_photo);
            MemberDataCache.MemberItem m = MemberDataCache.getInstence(MsgDetailActivity.this).getMemberById(owner);
            if (m != null) {
                Bitmap bm = AppUtils.decodeFile(m.getPhotoPath());
                if (bm != null) {
                    icon.setImageBitmap(bm);
                }
                tvname.setText(m.getName());
            }
        }

        mType = mMsg.getType();
        String tid = mMsg.taskid;
        TaskLinkView link = (TaskLinkView) findViewById(R.id.task_linkview);
        // The task id may be null or empty here. The link view gets it as is.
        link.setTaskId(tid);

        // 文本类消息与语音消息
        switch (mType) {
        case 0:
        case 3:
        case 10:
            // An inflated stub is removed from the layout, so unless the inflated view reuses this
            // id, later queries find nothing here and keep the body bound the first time.
            if (findViewById(R.id.chat_textview_stub) != null) {
                findViewById(R.id.chat_textview_stub).setVisibility(View.VISIBLE);
                ViewStub text = (ViewStub) findViewById(R.id.chat_textview_stub);
                if (text != null) {
                    text.setVisibility(View.VISIBLE);
                }
                ChatTextView ctv = (ChatTextView) findViewById(R.id.chattextview_id);
                ctv.bindView(mMsg, 1001);
                mAction = ctv;
            }
            break;

        case 2:
            if (findViewById(R.id.chat_soundview_stub) != null) {
                findViewById(R.id.chat_soundview_stub).setVisibility(View.VISIBLE);
                ViewStub sound = (ViewStub) findViewById(R.id.chat_soundview_stub);
                if (sound != null) {
                    sound.setVisibility(View.VISIBLE);
                }
                ChatSoundView csv = (ChatSoundView) findViewById(R.id.chatsoundview_id);
                // The sound view drives the activity's icon as its play button. The icon and its
                // row are shown only for sound messages.
                csv.playButton = mIvSoundIcon;
                csv.bindView(mMsg, 1001);
                mIvSoundIcon.setVisibility(View.VISIBLE);
                mLinearLayout.setVisibility(View.VISIBLE);

                mAction = csv;
            }
            break;

        default:
            break;
        }

        // 判断待办选项 状态
        isTask = mMsg.isTask == 1;

        String replyTask = mMsg.taskid;
        isReply = !(replyTask == null || replyTask.length() <= 0);

        isMemo = mMsg.isMemo == 1;
        if (isTask) {
            im_task.setImageResource(R.drawable.goutong_icon_addtodo01_to);
            tv_task.setTextColor(Color.parseColor("#c1c1c1"));
            tv_task.setText("已加待办");
        } else if (isReply) {
            im_task.setImageResource(R.drawable.goutong_msg_add_xg_selector_to);
            tv_task.setText("相关待办");
            mTid = mMsg.taskid;
        }

        if (isMemo) {
            im_memo.setImageResource(R.drawable.goutong_icon_addbw01_to);
            tv_memo.setTextColor(Color.parseColor("#c1c1c1"));
            tv_memo.setText("已加备忘");
        }
    }

    private void findView() {
        // These lookups run after ButterKnife.bind and reassign title from the same layout. The
        // other lookups go into separate fields.
        mViewMe = (ViewStub) findViewById(R.id.viewstub_chat_item_me);
        mViewMember = (ViewStub) findViewById(R.id.viewstub_chat_item);
        mIvSoundIcon = (ImageView) findViewById(R.id.iv_sound_icon);
        mWindowLayout = (LinearLayout) findViewById(R.id.window_layout);
        mLinearLayout = (LinearLayout) findViewById(R.id.ll_imageview);

        title = (TextView) findViewById(R.id.title);
        ib_back = (ImageButton) findViewById(R.id.icon_back);
        ib_list = (ImageButton) findViewById(R.id.ib_listl);

        title.setText("详细");
        ib_list.setVisibility(View.VISIBLE);
        ib_list.setOnClickListener(this);

        this.ib_back.setOnClickListener(this);

        relativeLayout = (RelativeLayout) findViewById(R.id.title_msg);
        relativeLayout.setOnClickListener(this);

        ll_task = (LinearLayout) findViewById(R.id.ll_task_todo);
        ll_task.setOnClickListener(this);

        ll_memo = (LinearLayout) findViewById(R.id.ll_memo_todo);
        ll_memo.setOnClickListener(this);

        tv_task = (TextView) findViewById(R.id.text_task);
        tv_memo = (TextView) findViewById(R.id.text_memo);
        // Read before initView can overwrite the label, so this is the layout's original text and
        // color.
        memoDefaultText = tv_memo.getText();
        memoDefaultColors = tv_memo.getTextColors();

        im_task = (ImageView) findViewById(R.id.icon_task);
        im_memo = (ImageView) findViewById(R.id.icon_memo);

        //list
        this.listMenu = new PopListMenu(this, 1);
        // Copy, forward and revoke sit at indexes 0 to 2. includeTask may append the to-do item at
        // index 3.
        this.listMenu.addItems(new String[] { "复制", "转发", "撤销"
            });
        this.listMenu.showDot = false;
        this.listMenu.setWidth(120);
        this.listMenu.setOnItemClickListener(new Sys.OnItemClickListener() {

                @Override
                public void run(
                    AdapterView<?> parent, View view, int index, long id)throws
                    Exception {


                    switch (index) {
                    case 0:

                        // Copies the message text to the clipboard and confirms with a toast.
                        Clip.copy(mMsg.getContentText(), MsgDetailActivity.this);
                        Sys.msg("已复制到粘贴板");
                        break;
                    case 1:
                        // Forwarding hands the text and the message to ShareSelectActivity, then
                        // closes this screen.
                        startActivity(ShareSelectActivity.getIntent(MsgDetailActivity.this, mMsg.getContentText(),mMsg));
                        finish();
                        break;

                    case 2:


                        // Revoke shows a loading indicator and asks the server to cancel the
                        // message. The first callback stops loading, closes the screen and marks
                        // the local message cancelled. The second callback only stops loading, so
                        // the screen stays open.
                        Var.loadStart(MsgDetailActivity.this);

                        Eamsg.cancel(mMsg.getGroupId(), mMsg.getMsgId(),
                            new IDataRes<ErrOrOkData>() {

		@Override
		public void run(ErrOrOkData result, HttpRequestResult h) throws Exception {

           Var.loadStop(MsgDetailActivity.this);
           finish();
            mMsg.cancel();
                                    
                                }
                            }, new IDataRes<ErrOrOkData>() {

			@Override
			public void run(ErrOrOkData result, HttpRequestResult h) throws Exception {

  Var.loadStop(MsgDetailActivity.this);
                                }
                            });

                        break;

                    case 3:
                        // Reached only when includeTask has appended the to-do item. It opens the
                        // task list for this message's group and id.
                        startActivity(TaskListActivity.getIntent(MsgDetailActivity.this, mMsg.groupId, mMsg.msgId));

 
                        break;
             

                    }



                }
            });

    }


    @Override
    public void onClick(View v) {
        // The header handler does nothing, so tapping the header does not close the screen. Any
        // other id not listed, such as window_layout, falls to the default branch and goes back.
        switch (v.getId()) {
        case R.id.icon_back:
            super.onBackPressed();
            break;
        case R.id.title_msg:
            break;
        case R.id.ll_task_todo:
            // Once isTask is true, taps are ignored. A linked message opens its task; otherwise
            // the body adds a task, and the outcome arrives in onTaskResult.
            if (!isTask) {
                if (isReply) {
                    // 跳任务
                    gotoTask();
                } else {
                    // 添加为任务
                    handleTaskAction();
                }
            }
            break;
        case R.id.ll_memo_todo:
            // The memo row is marked as added before the outcome is known, and onMemoResult(false)
            // rolls this back. handleMemoAction also leaves the screen right after asking the body
            // to add the memo.
            if (!isMemo) {
                handleMemoAction();
                //修改ui显示
                im_memo.setImageResource(R.drawable.goutong_icon_addbw01_to);
                tv_memo.setTextColor(Color.parseColor("#c1c1c1"));
                tv_memo.setText("已加备忘");
                isMemo = true;
            }
            break;
        case R.id.ll_imageview:
            if (mAction != null) {
                mAction.play(mIvSoundIcon);
            }
            break;
        case R.id.iv_sound_icon:
            if (mAction != null) {
                mAction.play(mIvSoundIcon);
            }
            break;

        case R.id.ib_listl: // 弹框列表
            listMenu.showAsDropDown(v);
            break;
        default:
            super.onBackPressed();
            break;
        }
    }

    private void gotoTask() {
        // mTid is set in initView only when the message has a task id.
        if (mAction != null) {
            mAction.gotoTask(mTid);
        }

    }


    private void handleMemoAction() {
        if (mAction != null) {
            mAction.addMemo(this);
            super.onBackPressed();
        }

    }


    private void handleTaskAction() {
        if (mAction != null) {
            mAction.addTask(this,0);
        }

    }



    @Override
    public void onMemberChange() {
        startQuery();
    }

    @Override
    public void onTaskResult(boolean result) {
        // Only success changes the row. A failure leaves it as it was, so a later tap tries again.
        if (result) {
            //更新ui task
            im_task.setImageResource(R.drawable.goutong_icon_addtodo01_to);
            tv_task.setTextColor(Color.parseColor("#c1c1c1"));
            tv_task.setText("已加待办");
            isTask = true;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed, and the event is still passed to the default
        // handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            super.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMemoResult(boolean result) {
        // Undoes the early memo marking from onClick, restoring the icon and the label text and
        // color captured in findView.
        if (!result) {
            //更新ui memo
            isMemo = false;
            im_memo.setImageResource(R.drawable.goutong_msg_selector_bw_to);
            tv_memo.setTextColor(memoDefaultColors);
            tv_memo.setText(memoDefaultText);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Speakerphone goes on only when the reading equals the sensor's maximum range. With a
        // maximum of 5.0, a reading of 5.0 turns it on and 0.0 turns it off.
        Audio.setSpeakerphoneOn(event.values[0] == mProximiny.getMaximumRange());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
