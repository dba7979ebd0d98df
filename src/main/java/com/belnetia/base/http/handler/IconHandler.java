/*
 * After an icon download succeeds, stores the downloaded file's path as the photo_path of the
 * member whose uid was the request cookie. When that uid belongs to the logged-in user, the path
 * is also copied into the saved user.
 */
package com.belnetia.base.http.handler;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.bean.HttpGetFileRequestBase;
import com.belnetia.model.Var;
import com.belnetia.teamin.provider.AppContentProvider;

public class IconHandler extends HttpHandler {

	public IconHandler(Context context, Looper l) {
		super(context, l);
	}

	@Override
	public void onHttpSuccess(HttpRequestResult result, int what) {
		HttpGetFileRequestBase hgf = (HttpGetFileRequestBase) result.getHttpRequest();
		String path = hgf.getPath();
		String sUid = hgf.getCookie().toString();
		// update the member's photo path
		ContentValues values = new ContentValues();
		values.put("photo_path", path);
		// This update runs synchronously on whatever thread the constructor's Looper belongs to,
		// not through AsyncQueryService.
		mContext.getContentResolver().update(AppContentProvider.MEMBER_URI, values, "uid=?", new String[] { sUid });

		if (sUid.equals(Var.getUser().uid)) {
			Var.getUser().photoPath = path;
			Var.saveUser();
		}
	}

}
