/*
 * Builds a group payload of the form {"group":{"group":id,"cct":time,"who":[...],"zm":name}}, with
 * every accessor reading or writing the nested Data object.
 */
package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GroupData {

	@SerializedName("group")
	private Data data = new Data();
	/**
	 * transient keeps type out of the JSON in both directions.
	 */
	public transient int type = 1;

	public String getGroupId() {
		return data.groupId;
	}

	public void setGroupId(String groupId) {
		data.groupId = groupId;
	}

	public ArrayList<String> getWho() {
		return data.who;
	}

	public void setWho(ArrayList<String> who) {
		data.who = who;
	}

	public String getGroupName() {
		return data.groupName;
	}

	public void setGroupName(String groupName) {
		this.data.groupName = groupName;
	}
	
	public void setLocalTime(long d){
		// Stored as a decimal string, e.g. 1700 becomes "1700".
		data.localTime = d + "";
	}

	public long getLocalTime() {
		// Long.decode reverses setLocalTime; null or empty gives 0.
		return data.localTime == null || data.localTime.length()<=0 ? 0 : Long.decode(data.localTime);		
	}

	private class Data {

		@SerializedName("group")
		private String groupId;

		@SerializedName("cct")
		private String localTime;
		
		@SerializedName("who")
		private ArrayList<String> who;

		@SerializedName("zm")
		private String groupName;

		public String getGroupId() {
			return groupId;
		}

		public void setGroupId(String groupId) {
			// Writes through GroupData.this.data, the instance the outer object holds.
			GroupData.this.data.groupId = groupId;
		}

		public ArrayList<String> getWho() {
			return who;
		}

		public void setWho(ArrayList<String> who) {
			GroupData.this.data.who = who;
		}

		public String getGroupName() {
			return groupName;
		}

		public void setGroupName(String groupName) {
			GroupData.this.data.groupName = groupName;
		}

	}
}
