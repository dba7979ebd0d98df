/*
 * Holds a "user" object's desc, name and contact, and writes them to one member row.
 */
package com.belnetia.teamin.json.bean;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.belnetia.teamin.provider.AppContentProvider;

public class MemberInfoResult extends ErrOrOkData {

	@SerializedName("user")
	private User user;

	/**
	 * Expects user to be present; puts its values into the desc, name and contact_name columns of
	 * the row whose uid is memId.
	 */
	public void save(Context ctx, String memId){
		ContentValues cv = new ContentValues();
		cv.put("desc", user.desc);
		cv.put("name", user.name);
		cv.put("contact_name", user.contact);

		ctx.getContentResolver().update(AppContentProvider.MEMBER_URI, cv, "uid=?",
				new String[] { memId });
	}
	
	public String getName(){
		// Gives "" only when user is missing; a missing field inside user still comes back null.
		return user == null ? "" : user.name;
	}
	
	public String getDesc(){
		return user == null ? "" : user.desc;
	}
	
	public String getContact(){
		return user == null ? "" : user.contact;
	}
	
	private class User{
		public String desc;
		public String name;
		public String contact;
	}
}
