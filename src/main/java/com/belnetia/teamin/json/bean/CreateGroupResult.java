package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Result of creating a chat group: the new group id under "zid".
 */
public class CreateGroupResult extends ErrOrOkData {

	@SerializedName("zid")
	private String zid;

	public String getZid() {
		return zid;
	}
}
