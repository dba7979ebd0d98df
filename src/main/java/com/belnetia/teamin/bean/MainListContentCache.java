/*
 * Keeps a process-wide map from group id to the latest message row from the message provider, so
 * list screens can read each group's preview text, new flag and time without a query. The first
 * regist runs a query and registers a ContentObserver on MSG_URI, and every change runs the query
 * again. GroupQueryService.onQueryComplete merges the rows into the map and notifies the single
 * listener. unregist drops the listener and the observer.
 */
package com.belnetia.teamin.bean;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.MsgUrlData;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;

import java.util.HashMap;

public class MainListContentCache{

	private static final String TAG = "MainListContentCache";
	private final static String[] PROJECTION =  {
		"_id", "group_id",
		"content", "content_type",
		"new_f", "send_time"};
	
	private Context mContext;
	private HashMap<String, MsgItem> mMsgMap = new HashMap<String, MsgItem>();
	private static MainListContentCache mInstence;
	private GroupQueryService mService;
	private MsgChangeListener mListener;
	/**
	 * The Handler binds to the looper of the thread that builds the singleton, so onChange is
	 * delivered on that thread.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			startQuery();
			super.onChange(selfChange);
		};
	};
	
	private MainListContentCache (Context context) {
		mContext = context;
	}
	
	/**
	 * Only the first context passed is kept, and later calls return the same instance whatever
	 * context they pass.
	 */
	public static synchronized MainListContentCache getInstence (Context context) {
		if (mInstence == null) {
			mInstence = new MainListContentCache(context);
		}
		return mInstence;
	}
	
	public String getContent (String groupId) {
		MsgItem item = mMsgMap.get(groupId);
		return item == null ? null : item.getContent();
	}
	
	public boolean isNew (String groupId) {
		MsgItem item = mMsgMap.get(groupId);
		return item == null ? false : item.isNew();
	}
	
	public long getTime (String groupId) {
		MsgItem item = mMsgMap.get(groupId);
		// An unknown group gives 0, while stored times are the send_time column already multiplied
		// by 1000.
		return item == null ? 0 : item.time;
	}
	
	public void regist (MsgChangeListener listener) {
		Log.d(TAG, "regist#########");
		// The query and the observer start only when no listener is held. Later calls just replace
		// the listener, so only the last one registered is notified. After unregist the listener
		// is null, so the next regist registers again.
		if (mListener == null) {
			startQuery();
			mContext.getContentResolver().registerContentObserver(AppContentProvider.MSG_URI, true, mObserver);
		}
		mListener = listener;
	}
	
	public void unregist () {
		mListener = null;
		mContext.getContentResolver().unregisterContentObserver(mObserver);
	}
	
	public void startQuery () {
		Log.d(TAG, "startQuery#########");
        if (mService == null) {
        	mService = new GroupQueryService(mContext);
        }
        // The rows are ordered by smt descending and the cookie is null. Each call takes a fresh
        // token from the service.
        mService.startQuery(mService.getNextToken(), null,
	        AppContentProvider.MSG_URI
	        , PROJECTION, null, null
	        , "smt desc");

	}
	
	private class GroupQueryService extends AsyncQueryService {

		public GroupQueryService(Context context) {
			super(context);
		}
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			try {
				// A null or empty result clears the whole map and notifies the listener
				// unconditionally.
				if (cursor == null || !cursor.moveToFirst()) {
					mMsgMap.clear();
					if (mListener != null) {
						mListener.onMsgChange();
					}
				} else {
					String groupId;
					String content;
					int contentType;
					int newFlag;
					long time;
					boolean change = false;
					while (!cursor.isAfterLast()) {
						groupId = cursor.getString(1);
						content = cursor.getString(2);
						contentType = cursor.getInt(3);
						newFlag = cursor.getInt(4);
						// send_time is scaled by 1000, so a value of 1500 is stored as 1500000.
						time = cursor.getLong(5)*1000;
						// An entry is replaced when the row's time is equal to or newer than the
						// stored one. Equal times also count, so re-reading unchanged rows still
						// sets change and fires the listener. Groups missing from a non-empty
						// result stay in the map.
						if (!mMsgMap.containsKey(groupId) || mMsgMap.get(groupId).time <= time) {
							mMsgMap.put(groupId, new MsgItem(groupId, content, contentType, newFlag, time));
							change = true;
						}
						cursor.moveToNext();
					}
					if (change && mListener != null) {
						mListener.onMsgChange();
					}
					
				}
			} finally {
				// The cursor is closed in finally on both the empty and the populated path.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	public class MsgItem {
		
		public String groupId;
		public String content;
		public int contentType;
		public int flag;
		public long time;
		
		public MsgItem(String groupId, String content, int contentType, int flag, long time) {
			this.groupId = groupId;
			this.content = content;
			this.contentType = contentType;
			this.flag = flag;
			this.time = time;
		}
		
		public boolean isNew () {
			// Only a new_f value of exactly 1 counts as new.
			return flag == 1;
		}
		
		public int getFlag () {
			return flag;
		}
		
		public String getContent () {
			String contents = this.content;
			// Content types 2 and 3 hold JSON, and the text field of the parsed object is
			// returned. All other types return the raw content.
			switch (contentType) {
			case 0:
				break;
			case 2:
				SoundDataServer soundData = JsonHelper.convertToObject(content, SoundDataServer.class);
				contents = soundData.getText();
				break;
			case 3:
				MsgUrlData urlData = JsonHelper.convertToObject(content, MsgUrlData.class);
				contents = urlData.getText();
				break;
			case 10:
				break;
			default:
				break;
			}
			return contents;
		}
		
	}
	
	public interface MsgChangeListener {
		
		public void onMsgChange();
		
	}
	
}
