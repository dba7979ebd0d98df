package com.belnetia.teamin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A count badge on the chat header's task and memo entries.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
