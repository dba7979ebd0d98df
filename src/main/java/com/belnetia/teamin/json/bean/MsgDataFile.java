/*
 * Wraps an outgoing message so getJson yields
 * {"msg":{"ty":...,"txt":...,"aid":...,"taskid":...,"cct":...}} through
 * JsonHelper.convertObjToJson and its exclusion strategy. The four-argument constructor builds
 * MsgData with the three-argument form and then replaces its default type.
 */
package com.belnetia.teamin.json.bean;

import com.df.global.Sys;
import com.google.gson.annotations.SerializedName;
import com.belnetia.teamin.json.JsonHelper;

public class MsgDataFile implements NetworkJsonProxy {
	public MsgData msg;
	
	public MsgDataFile(MsgData dat){
		msg = dat;
	}
	
	public MsgDataFile(String text, String attachId, long sendTime, int msgtype){
		msg = new MsgData(text, attachId, sendTime);
		
		msg.type = msgtype;
	}
	
	public void setTaskid(String ID){
		msg.setTaskid(ID);
	}
	
	@Override
	public String getJson() {
		return JsonHelper.convertObjToJson(this);
	}

	public static class MsgData {

		/**
		 * Defaults to 2, which the three-argument constructor keeps.
		 */
		@SerializedName("ty")
		public int type = 2;

		@SerializedName("txt")
		public String text = "";

		@SerializedName("aid")
		public String attachId = "";

		@SerializedName("taskid")
		public String taskid ="";

		@SerializedName("cct")
		public long sendTime;

		/**
		 * Leaves taskid "" until setTaskid runs, and takes sendTime from the caller.
		 */
		public MsgData(String messagetxt, String attachMent, long time){
			text = messagetxt;
			attachId = attachMent;
			sendTime = time;
		}

		public MsgData(int typessage, String mtext, String attid, String ID){
			type = typessage;
			text = mtext;
			attachId = attid;
			taskid = ID;
			// Unlike the other constructor, stamps the send time itself from Sys.getUNIXtime().
			sendTime = Sys.getUNIXtime();
		}

		public void setTaskid(String ID) {
			this.taskid = ID;
		}
		
	}
}
