package com.belnetia.teamin.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen measures for the lists' "back to top" buttons.
 */
public class ScreenUtil {

	public static int getScreenHeight(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * The distance from the screen's top to the view's bottom edge.
	 */
	public static int getScreenViewBottomHeight(View view) {
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		return loc[1] + view.getHeight();
	}
}
