/*
 * The checked state lives in one flag. setChecked updates the flag, pushes it down the view tree
 * and refreshes the drawable state so selectors can show state_checked. Only then does it notify
 * the listener. toggle goes through setChecked, so it follows the same path.
 */
package com.belnetia.teamin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A list row that a ListView in a choice mode checks. The checked state is passed on to the
 * Checkable views inside (a CheckBox) and reported to the listener when it changes.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(CheckableLinearLayout layout, boolean isChecked);
	}

	/**
	 * Package-private so CheckableRelativeLayout can merge the same state into its own drawable
	 * state.
	 */
	static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean mChecked;
	private OnCheckedChangeListener mListener;

	public CheckableLinearLayout(Context context) {
		super(context);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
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
		// Computed before the flag is overwritten, so the listener fires only on a real change.
		// Setting true twice notifies once, but children and drawables are refreshed both times.
		boolean changed = mChecked != checked;
		mChecked = checked;
		setChildrenChecked(this, checked);
		refreshDrawableState();
		if (changed && mListener != null)
			mListener.onCheckedChanged(this, checked);
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	/** Also used by CheckableRelativeLayout. */
	static void setChildrenChecked(ViewGroup group, boolean checked) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// A Checkable child takes the state and is not searched further. Only non-Checkable
			// groups are descended into, so a CheckBox nested in a LinearLayout inside the row is
			// still reached.
			if (child instanceof Checkable)
				((Checkable) child).setChecked(checked);
			else if (child instanceof ViewGroup)
				setChildrenChecked((ViewGroup) child, checked);
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Asks for one extra slot so mergeDrawableStates has room for state_checked in the
		// returned array.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked)
			mergeDrawableStates(state, CHECKED_STATE_SET);
		return state;
	}
}
