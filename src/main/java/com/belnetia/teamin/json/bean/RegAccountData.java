/*
 * Gson-mapped reply to a successful registration. It holds a session id and a nested user object,
 * whose fields the getters flatten out.
 */
package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 注册成功的，回调的数据
 * 
 */
public class RegAccountData extends ErrOrOkData {

	/**
	 * Returns an empty string instead of null when the reply carried no "user" object; getName and
	 * getType use the same guard, but getSid can still return null.
	 */
	public  String getUid() {
		return user==null?"":user.getUid();
	}

	public  String getName() {
		return user==null?"":user.getName();
	}

	public  String getType() {
		return user==null?"":user.getType();
	}

	public String getSid() {
		return sid;
	}

	@SerializedName("user")
	private User user;

	@SerializedName("sid")
	private String sid;

	private class User {
		@SerializedName("uid")
		private String uid;

		@SerializedName("name")
		private String name;

		@SerializedName("ty")
		private String type;

		public String getUid() {
			return uid;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

	}
}
