/*
 * Holds the entry under the "0" key of a list response and offers a static call that requests that
 * list. Getters return "" when no entry came back.
 */
package com.belnetia.teamin.json.bean;

import android.util.Pair;

import com.df.global.Sys;
import com.google.gson.annotations.SerializedName;
import com.belnetia.base.http.HttpConnection;
import com.belnetia.base.http.IDataRes;

public class PeopleResult extends ErrOrOkData {
	
	@SerializedName("0")
	private PeopleItem people;
	
	public static void getPeople(String user, String pwd, IDataRes<PeopleResult> onSucc, IDataRes<PeopleResult> onFail){
		// Posts user, pwd and app pairs to "EgUser.group.mylist", asking HttpConnection to parse
		// the reply as PeopleResult and passing onSucc and onFail through.
		HttpConnection.getPostPermit(PeopleResult.class, "EgUser.group.mylist", "", new Pair[]{Sys.pair("user", user), Sys.pair("pwd", pwd), Sys.pair("app", "Teamin")}, false, onSucc, onFail);
	}
	
	public String getQid(){
		return people == null ? "" : people.getQid();
	}
	
	public String getName(){
		return people == null ? "" : people.getName();
	}
	
	public String getOwner(){
		return people == null ? "" : people.getOwner();
	}
	
	public String getOwnerId(){
		return people == null ? "" : people.getOwnerId();
	}
	
	public int getType(){
		// Integer.decode reads the "type" string, so "3" gives 3 and "0x1F" gives 31; no entry
		// gives -1.
		return people != null ? Integer.decode(people.getType()) : -1;
	}
	
	private class PeopleItem{
		@SerializedName("qid")
		private String qid;
		@SerializedName("name")
		private String name;
		@SerializedName("owner")
		private String ownerName;
		@SerializedName("owner_id")
		private String ownerId;
		@SerializedName("type")
		private String type;
		
		public String getQid() {
			return qid;
		}
		public String getName() {
			return name;
		}
		public String getOwner() {
			return ownerName;
		}
		public String getOwnerId() {
			return ownerId;
		}
		public String getType() {
			return type;
		}
	}
}
