package com.belnetia.base.iflytek;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the recognizer's dictation (IAT) results.
 */
public class JsonParser {

	/**
	 * {"ws":[{"cw":[{"w":"..."},...]},...]}: joins the first candidate word of every ws entry.
	 * A result that cannot be parsed gives the words read so far.
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				if (items.length() > 0)
					ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
		}
		return ret.toString();
	}
}
