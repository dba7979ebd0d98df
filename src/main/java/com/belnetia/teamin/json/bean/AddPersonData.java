package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body of the form {"person":{"uid":[...]}}, listing the user ids to add to a group.
 */
public class AddPersonData {
	
	@SerializedName("person")
	private Person person;

	public List<String> getUid() {
		return person.getUid();
	}

	/**
	 * Replaces any earlier person with a new one that holds only these ids.
	 */
	public void setUid(List<String> uid) {
		person = new Person();
		person.setUid(uid);
	}

	private class Person{
		
		@SerializedName("uid")
		private List<String> uid;

		public List<String> getUid() {
			return uid;
		}

		public void setUid(List<String> uid) {
			this.uid = uid;
		}

	}
}
