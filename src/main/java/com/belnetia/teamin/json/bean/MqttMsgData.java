/*
 * Holds a pushed message: alert text, pull type, sound and a "params" block with the "zid" group
 * id, uid, linkmid and id.
 */
package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

public class MqttMsgData {

	@SerializedName("params")
	public Params params;

	@SerializedName("alert")
	private String alertMsg;

	@SerializedName("pulltype")
	private String pulltype;
	
	public String trigger="";

	@SerializedName("sound")
	private String sound="";
	
	public String getSoundTpye(){
		return sound;
	}

	public String getAlertMsg() {
		return alertMsg;
	}

	public String getPulltype() {
		return pulltype;
	}

	public String getMsgGroupId(){
		// These pass-throughs require params to be present.
		return params.getGroupId();
	}
	
	public String getId(){
		return params.id;
	}
	
	public String getUid(){
		return params.getUid();
	}
	
	public class Params {
		@SerializedName("zid")
		private String GroupId;
		@SerializedName("uid")
		private String uid;
		public String linkmid = "";
		private String id;
		
		public String getGroupId() {
			return GroupId;
		}
		
		public String getUid() {
			return uid;
		}
	}
}
