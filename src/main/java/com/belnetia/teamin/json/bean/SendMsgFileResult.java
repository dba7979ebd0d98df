/*
 * Gson-mapped reply to sending a message file, exposing the attachment id the server returns under
 * the key "aid".
 */
package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

/**
 * "{\"aid\":\"edf37956-d952-4f4b-8740-8201a280dc21\"}"
 * 
 */
public class SendMsgFileResult extends ErrOrOkData {
	public String getAttachId()
	{
		return attachId;
	}
	
	@SerializedName("aid")
	private String attachId;
}
