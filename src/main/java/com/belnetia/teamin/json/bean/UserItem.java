/*
 * Gson-mapped user record with uid, name, "ty" and picture URL, plus two transient local fields.
 */
package com.belnetia.teamin.json.bean;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class UserItem {

	@SerializedName("uid")
	private String uid;

	@SerializedName("name")
	private String name;

	@SerializedName("ty")
	private String ty;

	@SerializedName("pic")
	private String pic;

	/**
	 * Transient, like localPic, so Gson skips it both when reading a reply and when writing JSON;
	 * only Java code can give it a value.
	 */
	private transient String path;

	private transient String localPic;

	public ContentValues getValues() {
		ContentValues v = new ContentValues();
		return v;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTy() {
		return ty;
	}

	public void setTy(String ty) {
		this.ty = ty;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	private boolean checkPic(String userPic, String oldUserPic) {
		return true;
	}
}
