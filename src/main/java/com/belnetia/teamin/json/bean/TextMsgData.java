/*
 * Builds an outgoing text message. Text, type, send time and task id live in the inner MsgData
 * object, so the serialized form nests them one level below the wrapper. The outer getters and
 * setTaskId only delegate to that object. getJson hands the whole wrapper to
 * JsonHelper.convertObjToJson.
 */
package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;
import com.belnetia.teamin.json.JsonHelper;

public class TextMsgData implements NetworkJsonProxy {

	/**
	 * The task id starts as null; call setTaskId before getJson when the message belongs to a
	 * task, otherwise no task id is carried.
	 */
	public TextMsgData(String msg, long sendTime, int type) {
		this.msg = new MsgData(msg, sendTime, type);
	}

	public String getText() {
		return msg.getText();
	}

	public int getType() {
		return msg.getType();
	}

	public long getSendTime() {
		return msg.getSendTime();
	}

	public String getTaskid() {
		return msg.getTaskid();
	}

	public void setTaskId(String taskId) {
		msg.setTaskid(taskId);
	}

	private MsgData msg;

	/**
	 * A non-static inner class, so each instance belongs to a TextMsgData and is only created by
	 * that constructor; "ty", "txt" and "cct" are its JSON keys.
	 */
	private class MsgData {
		public MsgData(String msg, long sendTime, int type) {
			this.text = msg;
			this.sendTime = sendTime;
			this.type = type;
		}

		@SerializedName("taskid")
		private String taskid;

		public String getTaskid() {
			return taskid;
		}

		public void setTaskid(String taskid) {
			this.taskid = taskid;
		}

		public void setSendTime(long sendTime) {
			this.sendTime = sendTime;
		}

		public long getSendTime() {
			return sendTime;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		@SerializedName("ty")
		private int type = 0;

		@SerializedName("txt")
		private String text;

		@SerializedName("cct")
		private long sendTime;
	}

	@Override
	public String getJson() {
		return JsonHelper.convertObjToJson(this);
	}

}
