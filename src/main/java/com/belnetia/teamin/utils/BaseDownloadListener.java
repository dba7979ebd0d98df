/*
 * Maps download callbacks onto the shared download notification: the first progress or finish
 * event posts it, later progress updates its bar, and cancel removes it. Texts come from the
 * five-argument constructor or, if the ticker is still null when first shown, from the abstract
 * getters.
 */
package com.belnetia.teamin.utils;

import android.content.Context;

import com.belnetia.base.http.Iface.IDownloadListener;

public abstract class BaseDownloadListener implements IDownloadListener {
	private static final String TAG = "PhotoDownloadListenerImpl";
	private String mProgsText;
	private String mTitle;
	private String mTicker;
	private String mComptText;
	private Context mContext;
	private boolean mIsStart = false;

	public BaseDownloadListener(Context context) {
		mContext = context;
	}

	public BaseDownloadListener(Context context,String title, String ticker, String comptText, String progsText) {
		mProgsText = progsText;
		mTitle = title;
		mTicker = ticker;
		mComptText = comptText;
		mContext = context;
	}
	
	private void initNotificationText(){
		mProgsText = getProgsText();
		mTitle = getTitle();
		mTicker = getTicker();
		mComptText = getComptText();
	}

	abstract public String getProgsText();
	abstract public String getTitle();
	abstract public String getTicker();
	abstract public String getComptText();
	
	@Override
	public void onStart() {
		
	}

	private void startNotification() {
		// mIsStart keeps the notification from being posted twice; onCancel does not reset it.
		if(!mIsStart ){
			if(mTicker==null){
				initNotificationText();
			}
			NewMessageNotification.downloadnotify(mContext, mTicker, mTitle);
			mIsStart = true;
		}
	}

	@Override
	public void onProgress(int progress, int maxProgs) {
		startNotification();
		// The value is scaled to percent, so 50 of 200 gives 25; maxProgs must not be zero.
		NewMessageNotification.updateDownloadProgress(progress*100/maxProgs, mProgsText, mContext);
	}

	@Override
	public void onFinish() {
		startNotification();
		NewMessageNotification.updateDownlaodProgressCompleted(mComptText, mContext);
	}
	
	@Override
	public void onCancel() {
		NewMessageNotification.cancelDownloadnotify(mContext);		
	}

}
