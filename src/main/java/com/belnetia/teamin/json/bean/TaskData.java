package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body of a task made from a message, sent as {"todo": TaskData}. The keys are those of
 * TaskListResult.Task; the end time is in seconds.
 */
public class TaskData {

	@SerializedName("txt")
	private String content;
	@SerializedName("et")
	private long endTime;
	@SerializedName("zid")
	private String groupId;
	@SerializedName("mid")
	private String mid;
	@SerializedName("own")
	private String own;
	@SerializedName("who")
	private List<String> who;
	@SerializedName("title")
	private String title;

	public void setContent(String content) {
		this.content = content;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setOwn(String own) {
		this.own = own;
	}

	public void setWho(List<String> who) {
		this.who = who;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
