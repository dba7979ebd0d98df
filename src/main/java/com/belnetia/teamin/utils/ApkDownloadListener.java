/*
 * Supplies the notification texts for an app-update download from string resources; the base
 * listener reads them when it first shows the download notification.
 */
package com.belnetia.teamin.utils;

import android.content.Context;
import android.content.res.Resources;

import com.belnetia.teamin.R;

public class ApkDownloadListener extends BaseDownloadListener {
	private Resources mRes;
	public ApkDownloadListener(Context context) {
		super(context);
		// Resources are kept so each text is looked up only when the base listener asks; title and
		// ticker use one string.
		mRes = context.getResources();
	}

	@Override
	public String getProgsText() {
		return mRes.getString(R.string.notice_title_verupdate_progs);
	}

	@Override
	public String getTitle() {
		return mRes.getString(R.string.notice_title_verupdate);
	}

	@Override
	public String getTicker() {
		return mRes.getString(R.string.notice_title_verupdate);
	}

	@Override
	public String getComptText() {
		return mRes.getString(R.string.notice_title_verupdate_completed);
	}

}
