/*
 * Adapters for Android listener interfaces that forward each event to an abstract run method which
 * may throw, catching any Throwable and logging it with Sys.logErr so nothing escapes the
 * listener. onClick wraps an existing View.OnClickListener the same way. getRootView returns the
 * first child of the activity's content frame.
 */
package com.df.global;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

public class FuncWarp {

	public abstract static class OnCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Catches Throwable, not just Exception, so errors such as OutOfMemoryError are logged
			// and swallowed too.
			try {
				run(isChecked);
			} catch (Throwable e) {
				Sys.logErr(e);
			}
		}

		public abstract void run(boolean isChecked) throws Exception;
	}

	public abstract static class OnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				run(v);
			} catch (Throwable e) {
				Sys.logErr(e);
			}
		}

		public abstract void run(View v) throws Exception;
	}

	/**
	 * Runnable whose body goes in runn, since run itself is taken by Runnable.
	 */
	public abstract static class OnRun implements Runnable {
		@Override
		public void run() {
			try {
				runn();
			} catch (Throwable e) {
				Sys.logErr(e);
			}

		}

		public abstract void runn() throws Exception;
	}

	public abstract static class OnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					run(parent, view, position, id);
				} catch (Throwable e) {
					Sys.logErr(e);
				}
		}

		public abstract void run(AdapterView<?> parent, View view, int position, long id) throws Exception;
	}

	public abstract static class OnItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Starts false so a throwing run reports the long click as not handled.
			boolean ret = false;
			try {
				ret = run(parent, view, position, id);
			} catch (Throwable e) {
				Sys.logErr(e);
			}
			return ret;
		}

		public abstract boolean run(AdapterView<?> parent, View view, int position, long id) throws Exception;
	}

	public abstract static class OnRadioCheckedChanged implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			try {
				run(group, checkedId);
			} catch (Throwable e) {
				Sys.logErr(e);
			}
		}

		public abstract void run(RadioGroup group, int checkedId) throws Exception;
	}

	/**
	 * Same guard for a plain listener, so code that cannot subclass the adapters above still gets
	 * its exceptions logged.
	 */
	public static View.OnClickListener onClick(final View.OnClickListener f) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					f.onClick(v);
				} catch (Throwable e) {
					Sys.logErr(e);
				}
			}
		};
	}

	public static View getRootView(Activity context) {
		// Returns null when the content frame has no child yet, such as before setContentView.
		return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
	}
}
