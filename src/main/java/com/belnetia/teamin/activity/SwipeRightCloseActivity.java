package com.belnetia.teamin.activity;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Base activity that closes itself on a swipe to the right.
 */
public class SwipeRightCloseActivity extends Activity {

	private GestureDetector mDetector;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mDetector == null) {
			mDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (e1 == null) {
						return false;
					}
					float dx = e2.getX() - e1.getX();
					float dy = e2.getY() - e1.getY();
					if (dx > getResources().getDisplayMetrics().widthPixels / 4
							&& Math.abs(dx) > 2 * Math.abs(dy)) {
						finish();
						return true;
					}
					return false;
				}
			});
		}
		if (mDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
