/*
 * Queries the member provider for rows whose uid is not in a given list, and reads them by their
 * PROJECTION position: tel at 1, contact_name at 2, name at 3, s_key at 4 and uid at 5.
 */
package com.belnetia.teamin.bean;

import android.database.Cursor;
import android.text.TextUtils;

import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;
import com.belnetia.teamin.utils.AppUtils;

import java.util.List;

public class MemberContactSelectedData implements ContactSelectedData {

	private static String[] PROJECTION = { "_id", "tel","contact_name","name","s_key","uid"};
	
	
	@Override
	public void startQuery(AsyncQueryService query) {
		startQuery(query, null);
	}


	@Override
	public void startQuery(AsyncQueryService query,
			List<String> removeList) {
		// The exclusion is built by appending AppUtils.getQueryArgsString(removeList) after "uid
		// not in". The one-argument overload passes null for the list.
		query.startQuery(query.getNextToken(), null,
	               AppContentProvider.MEMBER_URI
	               , PROJECTION, 
	               "uid not in " + AppUtils.getQueryArgsString(removeList), null, null);
	}

	@Override
	public String getName(Cursor c) {
		// The name column wins when it is non-empty, then contact_name, then tel. For example,
		// name "" and contact_name "Ann" gives "Ann", and both empty gives the phone number.
		String name = c.getString(2);
		String userName = c.getString(3);
		if(userName != null && userName.length() != 0){
			name = userName ;
		}
		if(TextUtils.isEmpty(name)){
			name = c.getString(1);
		}
		return name;
	}

	@Override
	public String getTel(Cursor c) {
		return c.getString(1);
	}

	
	@Override
	public int[] getFilterColumns() {
		// Filtering covers tel, contact_name, name and s_key.
		return new int[] {1,2,3,4};
	}


	@Override
	public String getId(Cursor c) {
		return c.getString(5);
	}

}
