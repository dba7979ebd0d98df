/*
 * Wraps a login response: the "login" object carries account fields and "msg" carries a host,
 * port, user and password. Getters read through the private Login object and return null when it
 * is absent, except getNickName, which returns "", and getType, which returns -1.
 */
package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

public class AccountData extends ErrOrOkData {
	
	@SerializedName("login")
	private AccountData.Login login;
	@SerializedName("msg")
	public AccountData.LoginMsg msg;
	
	public String getSid() {
		return login == null ? null : login.sid;
	}

	public String getGid() {
		return login == null ? null :login.gid;
	}

	public String getUid() {
		return login == null ? null :login.uid;
	}

	public String getTel() {
		return login == null ? null : login.tel;
	}
	
	public String getName() {
		return login == null ? null : login.name;
	}
	
	public String getDesc() {
		return login == null ? null : login.desc;
	}
	
	public String getGname() {
		return login == null ? null : login.gname;
	}
	
	/**
	 * Falls back to "" when login, info or nickname is missing, so callers always get a non-null
	 * string.
	 */
	public String getNickName(){
		if(login != null && login.info != null)
			if(login.info.nickname != null)
				return login.info.nickname;
		return "";
	}
	
	public String getContact(){
		return login == null ? null : login.contact;
	}
	
	public int getType(){
		// The "ty" string goes through Integer.decode, so "2" gives 2 and "0x10" gives 16; null or
		// empty yields -1.
		return (login == null || login.type == null || login.type.length() <= 0) ? -1 : Integer.decode(login.type);
	}
	
	private static class Login {
		@SerializedName("sid")
		public String sid;
		@SerializedName("gid")
		public String gid;
		@SerializedName("uid")
		public String uid;
		@SerializedName("tel")
		public String tel;
		@SerializedName("name")
		public String name;
		@SerializedName("desc")
		public String desc;
		@SerializedName("gname")
		public String gname;
		@SerializedName("info")
		public AccountData.Info info;
		@SerializedName("contact")
		public String contact;
		/**
		 * Kept as a string in the JSON and converted only in getType.
		 */
		@SerializedName("ty")
		public String type;
		@SerializedName("gown")
		public String gowner;
	}

	private class Info {
		@SerializedName("nickname")
		public String nickname;
	}

	public static class LoginMsg{
		@SerializedName("msginfo")
		public AccountData.MsgInfo msginfo;
	}


	public static class MsgInfo{
		@SerializedName("serverinfo")
		public AccountData.ServerInfo serverinfo;
	}


	public static class ServerInfo{
		@SerializedName("host")
		public String host = "";
		public int port = 0;
		public String user = "";
		public String password = "";
		
	}
	
	public ServerInfo getServerInfo(){
		// Walks msg, msginfo and serverinfo, returning null if any link is missing.
		return msg == null || msg.msginfo == null ? null : msg.msginfo.serverinfo;
	}
	
	public String getOwnerId(){
		return login == null ? null : login.gowner;
	}
	
}
