/*
 * Maps the two factory type constants to a phone-contact or member-contact ContactSelectedData,
 * and returns null for any other value.
 */
package com.belnetia.teamin.bean;

public class ContactDataFactory {
	
	public static final int FACTORY_TYPE_PHONE_CONTACT = 1000;
	public static final int FACTORY_TYPE_MEMBER_CONTACT = 1001;
	
	public static ContactSelectedData createData (int type) {
		ContactSelectedData data = null;
		switch (type) {
			case FACTORY_TYPE_PHONE_CONTACT :
				data = new PhoneContactSelectedData();
				break;
			case FACTORY_TYPE_MEMBER_CONTACT :
				data = new MemberContactSelectedData();
				break;
		}
		return data;
	}
	
}
