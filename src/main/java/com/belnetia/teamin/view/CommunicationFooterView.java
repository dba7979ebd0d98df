/*
 * Chat input footer that switches between a text row and a hold-to-talk microphone row, and hands
 * picture, attachment, location and cloud actions to a companion CommunicationFooterExtra panel.
 * Child views are looked up once inflation finishes. initAction must run before setActionListener,
 * because setActionListener registers callbacks on the mExtraLayout that initAction stores. Typed
 * text, voice start and stop, and results from the file picker and map screens all go out through
 * the FooterActionListenerImp. While recording, RecorderTranslation reports levels and errors back
 * to this view, which turns them into message codes that soundHandler uses to change the
 * microphone dialog's image or text.
 */
package com.belnetia.teamin.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.df.global.FileSelectActivity;
import com.df.global.Func;
import com.df.global.Func1;
import com.df.global.Func2;
import com.df.global.Path;
import com.df.global.Sys;
import com.iflytek.cloud.SpeechError;
import com.belnetia.base.iflytek.RecorderTranslation;
import com.belnetia.model.MapTxt;
import com.belnetia.model.Var;
import com.belnetia.teamin.CloudActivity;
import com.belnetia.teamin.R;
import com.belnetia.teamin.activity.MapBaiduActivity;
import com.belnetia.teamin.event.FooterActionListenerImp;
import com.belnetia.teamin.utils.AppUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CommunicationFooterView extends RelativeLayout implements View.OnClickListener, TextWatcher,
        View.OnTouchListener, CommunicationFooterExtraListener, RecorderTranslation.RecorderTranslationCallback {

    private static final String TAG = "CommunicationFooterView";
    private View mTextBG;
    private LinearLayout mTextContainer;
    private ImageButton mCommuBt1;
    private EditText mCommuTextInput;
    private ImageButton mCommuBt3;
    private Button mSend;

    private LinearLayout mSoundContainer;
    private ImageButton mIBSound;
    public CommunicationFooterExtra mExtraLayout;
    private FooterActionListenerImp mActionListener;
    private Resources mRes;
    private View mTopLine;

    /**
     * Passes a null attribute set and leaves mRes unset; only the two-argument constructor fills
     * it.
     */
    public CommunicationFooterView(Context context) {
        super(context, null);
    }

    public CommunicationFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRes = getResources();
    }

    /**
     * Children from the XML exist only once inflation has finished, so the lookups run here and
     * not in a constructor.
     */
    @Override
    protected void onFinishInflate() {
        initView();
    }

    private void initView() {
        mCommuBt1 = (ImageButton) findViewById(R.id.commu_bt1);
        mCommuBt3 = (ImageButton) findViewById(R.id.commu_bt3);
        mCommuTextInput = (EditText) findViewById(R.id.commu_text_input);
        mSend = (Button) findViewById(R.id.commu_send);
        mTextContainer = (LinearLayout) findViewById(R.id.input_container);
        mSoundContainer = (LinearLayout) findViewById(R.id.sound_container);
        mTextBG = findViewById(R.id.input_bg);
        mIBSound = (ImageButton) findViewById(R.id.ib_sound);
        mTopLine = findViewById(R.id.top_line);
    }

    /**
     * Wires this view as the listener for both buttons, the text field and the microphone touch,
     * and stores the extra panel. The picture callback reads mActionListener when it fires, so it
     * depends on setActionListener having supplied one by then.
     */
    public void initAction(CommunicationFooterExtra extra, Activity act) {
        mCommuBt1.setOnClickListener(this);
        mCommuBt3.setOnClickListener(this);
        mSend.setOnClickListener(this);
        mCommuTextInput.addTextChangedListener(this);
        mIBSound.setOnTouchListener(this);
        this.mExtraLayout = extra;
        extra.initAction(this);
        extra.setOnSelectPic(act,new Func2<String, Boolean>() {
			@Override public void run(String res,Boolean moveAble) {
				mActionListener.savePicMsg(res,moveAble);
			}
		});
    }

    /**
     * A null listener is ignored, which keeps the earlier listener and callbacks. The attach and
     * location callbacks are registered on mExtraLayout, so initAction must already have set it.
     */
    public void setActionListener(FooterActionListenerImp listener) {
        if (listener != null) {
            mActionListener = listener;
            mExtraLayout.setOnSendAttach(new Func() {
				@Override public void run() {
					// FileSelectActivity hands back a map of key to File. Each file is sent as a
					// picture when Path.isPic accepts its name, and as an attachment otherwise.
					// The map key, not the file, is what reaches the listener.
					getContext().startActivity(FileSelectActivity.getIntent(getContext(),true,new Func1<HashMap<String, File>>() {
						@Override public void run(HashMap<String,File> res) {
							for (Map.Entry<String, File> e : res.entrySet()){
								File f = e.getValue();
								// Files that fail Var.checkSize are skipped without any message to
								// the user.
								if (Var.checkSize(f)) {
									if (Path.isPic(f.getName())) {
										mActionListener.savePicMsg(e.getKey(), false);
									} else {
										mActionListener.saveAttachMsg(e.getKey());
									}
								}
							}
						}
					}));
				}
			});
            mExtraLayout.setOnSendLocation(new Func() {
				@Override public void run() {
					// The chosen BDLocation's address text, latitude and longitude are copied into
					// a MapTxt and turned into JSON before saveMapMsg receives them.
					getContext().startActivity(MapBaiduActivity.getIntent(getContext(),new Func1<BDLocation>(){
						@Override public void run(BDLocation res) {
							MapTxt msg = new MapTxt();
							msg.text = res.getAddrStr();
							msg.latitude = res.getLatitude();
							msg.longitude = res.getLongitude();
							mActionListener.saveMapMsg(Sys.convertToJSON(msg));
						}
					},null,null));
				}
			});
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commu_bt1:
                handleActionBt1();
                break;
            case R.id.commu_bt3:
                handleActionBt3();
                break;
            case R.id.commu_send:
                sendMsg();
                break;
            default:
                break;
        }
    }

    /**
     * These are the message codes handled by soundHandler: five codes for volume steps, one for
     * the network error and one for when no speech was heard.
     */
    private final static int ERROR_SPEECH_TIMEOUT = 0x115;
    private final static int SOUND_NO = 0x110;
    private final static int SOUND_I = 0x111;
    private final static int SOUND_II = 0x112;
    private final static int SOUND_III = 0x113;
    private final static int SOUND_IIII = 0x114;
    private final static int NO_SOUND_LISTENER = 0x116;

    /**
     * Only MODE_TEXT and MODE_SOUND are ever assigned. mMode starts at 1001, which is MODE_SOUND,
     * even though the sound row's visibility is not set here at startup.
     */
    private final static int MODE_TEXT = 1000;
    private final static int MODE_SOUND = 1001;
    private final static int MODE_ICON = 1002;
    private final static int MODE_MORE = 1003;
    private int mMode = 1001;

    /**
     * Toggles between text and sound. Any other mode falls back to text, so from the starting
     * MODE_SOUND the first press opens the keyboard.
     */
    private void handleActionBt1() {
        switch (mMode) {
            case MODE_TEXT:
                switchToSoundMode();
                break;
            case MODE_SOUND:
                switchToTextMode();
                break;
            default:
                switchToTextMode();
                break;
        }
    }

    public String getText() {
        return mCommuTextInput.getText().toString();
    }

    public void setText(String text) {
        mCommuTextInput.setText(text);
    }

    /**
     * Text that is empty or only spaces shows a toast saying an empty message cannot be sent, and
     * the field is kept. Otherwise the untrimmed text goes to the listener, if there is one, and
     * the field is cleared either way.
     */
    private void sendMsg() {
        Log.d("debug", "++++++++++++ sendMsg");

        if (mCommuTextInput.getText().toString().trim().isEmpty()) {
            AppUtils.showToast(getContext(), "发送的消息不能为空", false);
        } else {
            if (mActionListener != null) {
                mActionListener.onSendMsg(getSendMsg());
            }
            // Clearing the field fires afterTextChanged, which hides the send button and brings
            // back the plus button.
            mCommuTextInput.setText("");
            Log.d("debug", "------------ sendMsg");
        }
    }

    private String getSendMsg() {
        String msg = mCommuTextInput.getText().toString();
        return msg;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the text row keeps its space while the sound row shows
     * in its place. The keyboard is closed, and bt1 shows a key icon that leads back to text mode.
     */
    private void switchToSoundMode() {
        mMode = MODE_SOUND;
        mCommuBt1.setImageResource(R.drawable.icon_key);
        mCommuBt3.setImageResource(R.drawable.icon_add_button);
        mTextContainer.setVisibility(INVISIBLE);
        mTextBG.setVisibility(INVISIBLE);
        mTopLine.setVisibility(INVISIBLE);
        mSoundContainer.setVisibility(VISIBLE);
        Sys.imeClose(mCommuTextInput);
    }

    /**
     * Focusable-in-touch-mode is set before requestFocus so that the focus request can succeed.
     * Then the keyboard is opened, and bt1 shows the microphone icon.
     */
    private void switchToTextMode() {
        Log.d(TAG, " >>>> switchToTextMode");
        mMode = MODE_TEXT;
        mCommuBt1.setImageResource(R.drawable.icon_mike);
        mCommuBt3.setImageResource(R.drawable.icon_add_button);
        mTextContainer.setVisibility(VISIBLE);
        mTextBG.setVisibility(VISIBLE);
        mTopLine.setVisibility(VISIBLE);
        mSoundContainer.setVisibility(INVISIBLE);
        mCommuTextInput.setFocusableInTouchMode(true);
        mCommuTextInput.requestFocus();
        Sys.imeOpen(mCommuTextInput);
    }

    /**
     * Hides this whole footer with GONE and shows the extra panel in its place. onKeyBoardAction
     * and onMikeAction reverse this.
     */
    private void handleActionBt3() {
        setVisibility(GONE);
        mExtraLayout.setVisibility(VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The plus button and the send button take turns in the same spot. For example, typing "a"
     * hides plus and shows send, and clearing the field brings plus back. Text made only of spaces
     * still shows send.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s == null || s.length() == 0) {
            mCommuBt3.setVisibility(VISIBLE);
            mSend.setVisibility(INVISIBLE);
        } else {
            mCommuBt3.setVisibility(INVISIBLE);
            mSend.setVisibility(VISIBLE);
        }
    }

    /**
     * Does nothing until a listener is set. Press down starts recording and passes this view as
     * the callback, so levels and errors come back here, then shows a new dialog. Lifting or
     * cancelling stops recording and dismisses the dialog. Returning false leaves the event to the
     * button's own handling; for a clickable button, that handling keeps the rest of the gesture
     * coming here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mActionListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mActionListener.onStartSound(this);
                    mIBSound.setImageResource(R.drawable.team_mike_click);
                    showDialogSound();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mIBSound.setImageResource(R.drawable.team_mike);
                    mActionListener.onEndSound();
                    mDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    private Dialog mDialog;
    private ImageView mSound;
    private TextView mLable;

    /**
     * Builds a new dialog on every press and points mSound and mLable at its views. soundHandler
     * and onError update those fields, so they always act on the latest dialog.
     */
    private void showDialogSound() {
        mDialog = new Dialog(getContext(), R.style.Theme_AudioDialog);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_sound, null);
        mDialog.setContentView(view);

        mSound = (ImageView) mDialog.findViewById(R.id.recorder_dialog_icon);
        mLable = (TextView) mDialog.findViewById(R.id.recorder_dialog_text);
        mDialog.show();
    }

    /**
     * Called by the extra panel: restores the footer, hides the panel, and opens text input with
     * the keyboard.
     */
    @Override
    public void onKeyBoardAction() {
        setVisibility(VISIBLE);
        mExtraLayout.setVisibility(GONE);
        switchToTextMode();
    }

    /**
     * Called by the extra panel: restores the footer, hides the panel, and shows the hold-to-talk
     * row.
     */
    @Override
    public void onMikeAction() {

        setVisibility(VISIBLE);
        mExtraLayout.setVisibility(GONE);
        switchToSoundMode();
    }

    /**
     * Reads the group and task ids from mActionListener, so a listener must be set before this
     * runs.
     */
    @Override
    public void handleCloudAction() {
        Intent intent = new Intent();
        intent.setClass(getContext(), CloudActivity.class);
        intent.putExtra("group_id", mActionListener.getGroupId());
        intent.putExtra("task_id", mActionListener.getTaskId());
        getContext().startActivity(intent);
    }

    private boolean Error = false;

    /**
     * Runs on the looper of the thread that created this view, so image and text changes requested
     * from callbacks happen there. Each volume code shows one of five microphone images. The two
     * error codes hide the icon and show a centred 15sp message: one says there is no network
     * connection, the other says the user does not seem to have spoken.
     */
    private Handler soundHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SOUND_NO:
                    mSound.setImageResource(R.drawable.windows_icon_mikebg001);

                    break;
                case SOUND_I:
                    mSound.setImageResource(R.drawable.windows_icon_mikebg002);

                    break;
                case SOUND_II:
                    mSound.setImageResource(R.drawable.windows_icon_mikebg003);

                    break;
                case SOUND_III:
                    mSound.setImageResource(R.drawable.windows_icon_mikebg004);

                    break;
                case SOUND_IIII:
                    mSound.setImageResource(R.drawable.windows_icon_mikebg005);

                    break;
                case ERROR_SPEECH_TIMEOUT:
                    mSound.setVisibility(View.GONE);
                    mLable.setText("错误：当前无网络连接！");
                    mLable.setGravity(Gravity.CENTER);
                    mLable.setTextSize(15);

                    break;
                case NO_SOUND_LISTENER:
                    mSound.setVisibility(View.GONE);
                    mLable.setText("您好像没有说话哦!");
                    mLable.setGravity(Gravity.CENTER);
                    mLable.setTextSize(15);
                    break;
            }
        };
    };

    /**
     * The recognised text is not used by this view.
     */
    @Override
    public void onTranslationComplete(String token, String msg) {
    }

    /**
     * A null error is ignored. Code 10118 and any unknown code call mDialog.show() again before
     * changing its text; code 20001 only posts the network message to the current dialog. Unknown
     * codes show the library's description, set through Sys.runOnUi.
     */
    @Override
    public void onError(SpeechError error) {
        if (error != null) {
            if (error.getErrorCode() == 20001) {
                // 网络不可用时触发
                soundHandler.sendEmptyMessage(ERROR_SPEECH_TIMEOUT);
            } else if (error.getErrorCode() == 10118) {
                mDialog.show();
                soundHandler.sendEmptyMessage(NO_SOUND_LISTENER);
            } else {
                final String err = error.getErrorDescription();
                Sys.runOnUi(new Runnable() {
                    @Override public void run() {
                        mDialog.show();
                        mSound.setVisibility(View.GONE);
                        mLable.setText("错误：" + err);
                        mLable.setGravity(Gravity.CENTER);
                        mLable.setTextSize(15);
                    }
                });
            }
        }
    }

    @Override
    public void onTranslating() {
    }

    @Override
    public void onSoundStart() {
        Log.d(TAG, "######### onSoundStart  ");
    }

    /**
     * Maps the level to a step: 0 is SOUND_NO, 1 to 80 is SOUND_I, 81 to 150 is SOUND_II, 151 to
     * 220 is SOUND_III, and anything above is SOUND_IIII. For example, a level of 100 falls into
     * SOUND_II and shows mikebg003. A negative level also lands in SOUND_I.
     */
    @Override
    public void onSoundChange(int level) {
        Log.d(TAG, "######### level : " + level);
        if (level == 0) {
            soundHandler.sendEmptyMessage(SOUND_NO);
        } else if (level <= 80) {
            soundHandler.sendEmptyMessage(SOUND_I);
        } else if (level <= 150) {
            soundHandler.sendEmptyMessage(SOUND_II);
        } else if (level <= 220) {
            soundHandler.sendEmptyMessage(SOUND_III);
        } else {
            soundHandler.sendEmptyMessage(SOUND_IIII);
        }
    }

    /**
     * The two onSendMsg overloads differ only in the extra int mark.
     */
    public interface FooterActionListener {
        public void onSendMsg(String msg);

        public void onSendMsg(String msg, int mark);

    }
}
