/*
 * Queries the device's phone-number rows from ContactsContract, excluding numbers in removeNum and
 * ordering by sort_key. It reads display_name from position 1 and the number (data1) from position
 * 2.
 */
package com.belnetia.teamin.bean;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.belnetia.teamin.provider.AsyncQueryService;
import com.belnetia.teamin.utils.AppUtils;

import java.util.List;

public class PhoneContactSelectedData implements ContactSelectedData {

	private static String[] PROJECTION = { "_id","display_name", "data1","sort_key"};
	private Uri CONTACT_URI =  ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	
	@Override
	public void startQuery(AsyncQueryService query) {
		startQuery(query, null);
	}


	@Override
	public void startQuery(AsyncQueryService query,List<String> removeNum) {
		// The exclusion list is built by AppUtils.getQueryArgs and appended after "data1 not in".
		query.startQuery(query.getNextToken(), null,
				CONTACT_URI, PROJECTION,
				"data1 not in "+AppUtils.getQueryArgs(removeNum),
                null, "sort_key asc");
		
	}


	@Override
	public String getName(Cursor c) {
		return c.getString(1);
	}


	@Override
	public String getTel(Cursor c) {
		return c.getString(2);
	}


	@Override
	public int[] getFilterColumns() {
		// Filtering covers display name, number and sort key.
		return new int[]{1, 2, 3};
	}


	@Override
	public String getId(Cursor c) {
		// Always returns null, because these rows carry no member uid.
		return null;
	}

}
