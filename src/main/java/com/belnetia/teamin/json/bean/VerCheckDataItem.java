/*
 * Gson-mapped version-check entry holding the version, download url, note and ok flag, all read as
 * strings and exposed only through getters.
 */
package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

public class VerCheckDataItem {
	
	

	public String getVer() {
		return ver;
	}



	public String getUrl() {
		return url;
	}



	public String getNote() {
		return note;
	}



	public String getOk() {
		return ok;
	}



	@SerializedName("ver")
	private String ver;
	
	
	@SerializedName("url")
	 private String url;
	
	@SerializedName("note")
	   private String note;
	  
	@SerializedName("ok")
	   private String ok;
	  
	  
	   
}
