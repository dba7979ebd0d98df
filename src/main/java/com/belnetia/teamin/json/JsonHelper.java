/*
 * Converts between Java objects and JSON strings with Gson, and between Android ContentValues and
 * JSON. Object conversion in both directions goes through a Gson built with MyExclusionStrategy,
 * while the ContentValues, map and list helpers use a default Gson. Every method builds a fresh
 * Gson per call, so no state is shared between calls.
 */
package com.belnetia.teamin.json;

import android.content.ContentValues;
import android.util.Log;

import com.df.global.MyExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JsonHelper {

	private static final String TAG = "JsonHelper";
	/**
	 * DEBUG is a constant true, so each guarded Log.d call runs and writes the full JSON to the
	 * log.
	 */
	private static final boolean DEBUG = true;

	public static String convertObjToJson(Object obj) {
		Gson gson = new GsonBuilder().setExclusionStrategies(
				new MyExclusionStrategy()).create();
		String result = gson.toJson(obj);
		if (DEBUG)
			Log.d(TAG, "result = " + result);
		return result;
	}

	public static <T> T convertToObject(String gsonStr, Class<T> cls) {
		Gson gson = new GsonBuilder().setExclusionStrategies(
				new MyExclusionStrategy()).create();
		T result = gson.fromJson(gsonStr, cls);
		return result;
	}

	public static String convertContentValuesToJson(ContentValues values) {
		Set<Map.Entry<String, Object>> valuesSet = values.valueSet();
		// Entries are copied into a HashMap so Gson writes one property per key; HashMap order
		// means the output property order is not fixed.
		Map<String, Object> valuesMap = new HashMap<String, Object>();
		for (Map.Entry<String, Object> item : valuesSet) {
			valuesMap.put(item.getKey(), item.getValue());
		}
		Gson gson = new Gson();
		String result = gson.toJson(valuesMap);
		if (DEBUG)
			Log.d(TAG, "result = " + result);
		return result;
	}
	
	public static Map<String, String> fromJson(String json) {
		Gson gson = new Gson();
		Map<String, String> values = gson.fromJson(json,
				new TypeToken<Map<String, String>>() {}.getType());
		return values;
	}
	
	public static ArrayList<String> fromJsonToArrayList(String json) {
		Gson gson = new Gson();
		if (DEBUG)
			Log.d(TAG, "json : " + json);
		ArrayList<String> values = gson.fromJson(json,
				new TypeToken<ArrayList<String>>() {}.getType());
		return values;
	}
}
