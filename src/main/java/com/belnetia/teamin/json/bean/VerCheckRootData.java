/*
 * Root of the version-check reply; the entry sits under "pushdata", and the getters forward to it.
 */
package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

/**
 * json数据的根结点
 * 
 */
public class VerCheckRootData {
	 @SerializedName("pushdata")
	   VerCheckDataItem item;
	
	
	
	/**
	 * Throws NullPointerException when the reply had no "pushdata"; getUrl, getNote and getOk do
	 * the same, while getItem just returns null.
	 */
	public String getVer() {
		return item.getVer();
	}



	public String getUrl() {
		return item.getUrl();
	}



	public String getNote() {
		return item.getNote();
	}



	public String getOk() {
		return item.getOk();
	}
	
	public VerCheckDataItem getItem() {
		return item;
	}
	
	
	 
}
