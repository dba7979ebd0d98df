/*
 * Holds user names, a time map and uids parsed from JSON fields, with each field also marked
 * DbJSON with a String element type. Two helpers join the names and the time keys into display
 * strings.
 */
package com.belnetia.teamin.bean;

import com.data.db.DbJSON;
import com.df.global.ArrayType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TextAnalyzeData {

	@SerializedName("user")
	@DbJSON @ArrayType(String.class)
	private ArrayList<String> user; 
	
	@SerializedName("time")
	@DbJSON @ArrayType(String.class)
	private HashMap<String, String> time;
	
	@SerializedName("uid")
	@DbJSON @ArrayType(String.class)
	private ArrayList<String> uid; 
	
	public HashMap<String, String> getTime () {
		return time;
	}
	
	/**
	 * Joins only the map's keys with no separator, in HashMap iteration order. It returns null
	 * when the map is null or empty.
	 */
	public String getTimeString () {
		String timeString = null;
		if (time != null && time.size() != 0) {
			StringBuffer sb = new StringBuffer();
			Iterator<String> itr = time.keySet().iterator();
			while (itr.hasNext()) {
				sb.append("" +itr.next());
			}
			timeString = sb.toString();
		}
		return timeString;
	}
	
	public String getName () {
		String name = null;
		if (user != null && user.size() != 0) {
			StringBuffer sb = new StringBuffer();
			Iterator<String> itr = user.iterator();
			while (itr.hasNext()) {
				sb.append("@"+itr.next());
			}
			name = sb.toString();
		}
		return name;
	}
	
	public List<String> getNameList () {
		// Returns the internal list itself, so changes to it change this object.
		return user;
	}
	
	public ArrayList<String> getUid () {
		return uid;
	}
	
}
