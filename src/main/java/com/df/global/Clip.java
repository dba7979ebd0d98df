/*
 * Puts text on the system clipboard as plain-text clip data labelled "text", replacing what was
 * there.
 */
package com.df.global;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Clipboard.
 */
public class Clip {
	public static void copy(String text, Context cont) {
		ClipboardManager cm = (ClipboardManager) cont.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}
