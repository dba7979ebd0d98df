/*
 * Holds the id read from the "qu" key, alongside the shared error fields.
 */
package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

public class CreatePeopleResult extends ErrOrOkData {

	@SerializedName("qu")
	private String peopleId;

	public String getPeopleId() {
		return peopleId;
	}
	
}
