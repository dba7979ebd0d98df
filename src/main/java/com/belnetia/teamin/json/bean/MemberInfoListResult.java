package com.belnetia.teamin.json.bean;

import android.content.ContentValues;
import android.content.Context;

import com.belnetia.teamin.provider.AppContentProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps member uids to nicknames from the "info" object and copies them into the member table.
 */
public class MemberInfoListResult extends ErrOrOkData {

	private HashMap<String, Item> info;

	public void save(Context ctx) {
		if (info == null)
			return;
		// One update per entry sets nick_name on rows whose uid equals the key; a uid with no row
		// changes nothing, and null info writes nothing.
		for (Map.Entry<String, Item> i : info.entrySet()) {
			ContentValues cv = new ContentValues();
			cv.put("nick_name", i.getValue().nickname);
			ctx.getContentResolver().update(AppContentProvider.MEMBER_URI, cv, "uid=?",
					new String[] { i.getKey() });
		}
	}

	private class Item {
		public String nickname;
	}

}
