/*
 * Holds the "ok" and "increase" strings of a result, with a getter and setter for each.
 */
package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

public class MqttResultData {
	@SerializedName("ok")
	String ok;
	@SerializedName("increase")
	String increase;
	
	public String getIncrease() {
		return increase;
	}
	public void setIncrease(String increase) {
		this.increase = increase;
	}
	public String getOk() {
		return ok;
	}
	public void setOk(String ok) {
		this.ok = ok;
	}
}
