package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Result of creating a task from a message: the new task id under "tid".
 */
public class CreateTaskResult extends ErrOrOkData {

	@SerializedName("tid")
	private String tid;

	public String getTid() {
		return tid;
	}
}
