/*
 * Request body shaped as {"person":{"uid":[...]}}.
 */
package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DelPersonData {
	
	@SerializedName("person")
	private Person person;

	public ArrayList<String> getUid() {
		return person.getUid();
	}

	public void setUid(ArrayList<String> uid) {
		// Each call replaces the Person wrapper, so getUid then returns the list passed here.
		person = new Person();
		person.setUid(uid);
	}

	private class Person{
		
		@SerializedName("uid")
		private ArrayList<String> uid;

		public ArrayList<String> getUid() {
			return uid;
		}

		public void setUid(ArrayList<String> uid) {
			this.uid = uid;
		}

	}
}
