package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Result of adding a memo (conclusion): the server id of the new memo under "cid".
 */
public class ConclusionResultData extends ErrOrOkData {

	@SerializedName("cid")
	private String cid;

	public String getCid() {
		return cid;
	}
}
