/*
 * Hold-to-talk view that inflates its own layout and tells a SoundMsgListener when a press ends.
 * It also closes the soft keyboard whenever it becomes visible.
 */
package com.belnetia.teamin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belnetia.base.iflytek.RecorderTranslation;
import com.belnetia.teamin.R;
import com.belnetia.teamin.utils.AppUtils;

/**
 * Hold-to-talk button that is yellow while idle and black while pressed. Only the release or a
 * cancelled gesture notifies the listener.
 */
public class CommunicationSoundView extends LinearLayout implements View.OnTouchListener {
    private static final String TAG = "CommunicationSoundView";
    private ImageButton mCommuSound;
    private SoundMsgListener mListener;
    private InputMethodManager mInputMg;

    /**
     * Only the attribute-set constructor inflates the layout; both fetch the input method service.
     */
    public CommunicationSoundView(Context context) {
        super(context, null);
        mInputMg = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public CommunicationSoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's views become children of this view, so the lookups
        // in initView find them.
        View view = mInflater.inflate(R.layout.communication_sound_layout, this, true);
        mInputMg = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        initView(view);
    }

    private void initView(View view) {
        Log.d(TAG, ">>>>> init sound view >>");
        mCommuSound = (ImageButton) view.findViewById(R.id.commu_sound);
        mCommuSound.setBackgroundColor(Color.YELLOW);
        mCommuSound.setOnTouchListener(this);
    }

    /**
     * A null listener is ignored and the previous one is kept.
     */
    public void setListener(SoundMsgListener listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    /**
     * With no listener the method returns false, so the button's default handling applies. With a
     * listener, every action is consumed, including moves. Press down only shows a toast saying
     * the user can start speaking and turns the button black; onStartSound is never called from
     * here. Lift or cancel shows a toast saying speaking has ended, restores yellow, and calls
     * onEndSound.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        Log.d(TAG, ">>>>>> touch " + event.getAction() + " >> " + mListener);
        if (mListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    AppUtils.showToast(getContext(), "可以开始说话", false);
                    mCommuSound.setBackgroundColor(Color.BLACK);
                    handled = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    AppUtils.showToast(getContext(), "说话结束", false);
                    mCommuSound.setBackgroundColor(Color.YELLOW);
                    mListener.onEndSound();
                    handled = true;
                    break;
                default:
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    /**
     * Android also calls this when an ancestor's visibility changes, so the keyboard is hidden
     * whenever the view it belongs to becomes VISIBLE. Other visibility values do nothing.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        switch (visibility) {
            case VISIBLE:
            	mInputMg.hideSoftInputFromWindow(getWindowToken(), 0);
                break;
            default:
                break;
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * onStartSound takes the callback that receives the recorder's level and error reports.
     */
    public interface SoundMsgListener {
        public void onStartSound(RecorderTranslation.RecorderTranslationCallback callback);

        public void onEndSound();
    }
}
