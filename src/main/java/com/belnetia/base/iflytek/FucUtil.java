package com.belnetia.base.iflytek;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Helpers for the speech recognizer's resources.
 */
public class FucUtil {

	/**
	 * Reads the asset file as text in the given encoding; "" when it cannot be read.
	 */
	public static String readFile(Context context, String file, String code) {
		InputStream in = null;
		try {
			in = context.getAssets().open(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			return new String(out.toByteArray(), code);
		} catch (Exception e) {
			return "";
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}
}
