/*
 * Holds a list of cloud items plus one Ext block of key and API URL shared by all of them.
 */
package com.belnetia.teamin.json.bean;

import java.util.ArrayList;

public class CloudDataResult extends ErrOrOkData {
	
	Ext ExtApi = null;
	private ArrayList<CloudItem> data;
	
	public ArrayList<CloudDataResult.CloudItem> getCloudData() {
		// Copies the shared Ext reference into every item so each item's getAppStrcodeKey and
		// getApiUrl work on their own; until this runs, those return "".
		for(CloudDataResult.CloudItem i : data ){
			 i.ExtApi = ExtApi;
		}
		return data;
	}
	
	public static class CloudItem{
		Ext ExtApi;
		public String dt;
		private String title;
		private String url;
		public String getAppStrcodeKey(){
			return ExtApi == null ? "" : ExtApi.AppStrcodeKey;
		}
		
		public String getApiUrl(){
			return ExtApi == null ? "" : ExtApi.ApiUrl;
		}
		//返回数据类型MsgItem.TYPE_PRODECT
		public String getDataType(){
			return dt;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}
		
	}
	
	public static class Ext{
		String AppStrcodeKey = "";
		String ApiUrl = "";
	}
}
