/*
 * Holds the result of adding a member: uid, "memberName", "memberTel", "st", "statusDesc" and
 * "roleDesc" strings and a numeric "ty", on top of the shared error and ok fields. Only uid has a
 * setter; the rest are read-only once Gson fills them.
 */
package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

public class AddMemberResult extends ErrOrOkData {

	@SerializedName("uid")
	private String uid;
	@SerializedName("memberName")
	private String name;
	@SerializedName("memberTel")
	private String tel;
	@SerializedName("st")
	private String smt;
	@SerializedName("statusDesc")
	private String statusDesc;
	@SerializedName("ty")
	private int type;
	@SerializedName("roleDesc")
	private String roleDesc;
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTel() {
		return tel;
	}

	public String getName() {
		return name;
	}

	public String getSmt() {
		return smt;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public int getType() {
		return type;
	}

	public String getRoleDesc() {
		return roleDesc;
	}

}
