/*
 * Gson-mapped reply to a sent message: the server's message id under "mid", an optional "ana"
 * block and a bare long st.
 */
package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;
import com.belnetia.teamin.bean.TextAnalyzeData;

/**
 * {"mid":"c6d1ed59-f107-4965-85a0-86abb0102c8d"}"
 */
public class SendMsgResult extends ErrOrOkData {

	@SerializedName("ana")
	private TextAnalyzeData time;

	public TextAnalyzeData getTime() {
		return this.time;
	}

	@SerializedName("mid")
	private String msgId;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String id) {
		msgId = id;
	}

	/**
	 * Has no SerializedName, so Gson matches it to a key spelled exactly "st"; it stays 0 when the
	 * key is absent.
	 */
	private long st;

	public long getSt() {
		return st;
	}
}
