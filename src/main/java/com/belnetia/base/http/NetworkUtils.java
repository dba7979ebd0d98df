package com.belnetia.base.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * Network state and the request encoding shared with the server.
 */
public final class NetworkUtils {

	private NetworkUtils() {
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return (info == null) ? false : info.isConnected();
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of str; "" for null.
	 */
	public static String getMD5(String str) {
		if (str == null)
			return "";
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16))
						.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Encodes plain under key: the UTF-8 bytes of plain XOR the lower-case hex MD5 of key
	 * (repeated), as Base64url without padding. Applying the XOR again gives plain back.
	 */
	public static String strcode(String plain, String key) throws UnsupportedEncodingException {
		byte[] data = plain.getBytes("UTF-8");
		byte[] k = getMD5(key).getBytes("UTF-8");
		for (int i = 0; i < data.length; i++) {
			data[i] ^= k[i % k.length];
		}
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}
}
