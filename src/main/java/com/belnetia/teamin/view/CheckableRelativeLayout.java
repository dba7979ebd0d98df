package com.belnetia.teamin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A list row that a ListView in a choice mode checks. The checked state is passed on to the
 * Checkable views inside (a CheckBox) and reported to the listener when it changes.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(CheckableRelativeLayout layout, boolean isChecked);
	}

	private boolean mChecked;
	private OnCheckedChangeListener mListener;

	public CheckableRelativeLayout(Context context) {
		super(context);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		boolean changed = mChecked != checked;
		mChecked = checked;
		CheckableLinearLayout.setChildrenChecked(this, checked);
		refreshDrawableState();
		if (changed && mListener != null)
			mListener.onCheckedChanged(this, checked);
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked)
			mergeDrawableStates(state, CheckableLinearLayout.CHECKED_STATE_SET);
		return state;
	}
}
