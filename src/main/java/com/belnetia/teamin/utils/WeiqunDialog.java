/*
 * A plain Dialog subclass that adds only the two superclass constructors.
 */
package com.belnetia.teamin.utils;

import android.app.Dialog;
import android.content.Context;

public class WeiqunDialog extends Dialog {

	public WeiqunDialog(Context context) {
		super(context);
	}

	public WeiqunDialog(Context context, int theme) {
		super(context, theme);
	}

}
