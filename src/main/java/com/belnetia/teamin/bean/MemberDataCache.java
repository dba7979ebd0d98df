/*
 * Caches member rows from the member provider in a uid-keyed map held by a process-wide singleton,
 * and notifies registered listeners when rows change. The first listener triggers a provider query
 * and a ContentObserver on MEMBER_URI, and each change reruns the query.
 * MemberQueryService.onQueryComplete builds a MemberItem per row and replaces map entries that
 * differ according to MemberItem.equals. When the local member table is empty, regist also sends
 * an HTTP member-list request. The static callback form of getMemberById reads the cache or
 * fetches one member over the network into the same map.
 */
package com.belnetia.teamin.bean;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.df.global.Func1;
import com.df.global.Sys;
import com.belnetia.base.http.IDataRes;
import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.bean.HttpMemberListRequest;
import com.belnetia.base.http.handler.MemberListHandler;
import com.belnetia.model.DB;
import com.belnetia.model.MemberListResult;
import com.belnetia.model.Var;
import com.belnetia.teamin.json.bean.MemberInfoResult;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class MemberDataCache {

	private static final String TAG = "MemberDataCache";

	/**
	 * Each INDEX_ constant below is a position in this array, so reordering one requires
	 * reordering the other.
	 */
	private static final String[] PROJECTION =  {
		"_id", "contact_name", "desc", "nick_name",
		"photo_path", "st", "tel", "type",
		"name","uid" };

	private static final int INDEX_ID = 0;
	private static final int INDEX_CONTACT_NAME = 1;
	private static final int INDEX_DESC = 2;
	private static final int INDEX_NICK_NAME = 3;
	private static final int INDEX_PHOTO_PATH = 4;
	private static final int INDEX_SMT = 5;
	private static final int INDEX_TEL_NUM = 6;
	private static final int INDEX_TYPE = 7;
	private static final int INDEX_USER_NAME = 8;
	private static final int INDEX_UID = 9;
	
	
	private Context mContext;
	private HashMap<String, MemberItem> mMemMap = new HashMap<String, MemberItem>();
	private static MemberDataCache mInstence;
	private MemberQueryService mService;
	private HashSet<MemberChangeListener> mListenerSet = new HashSet<MemberChangeListener>();
	/**
	 * The Handler binds to the looper of the thread that constructs the singleton, which is the
	 * thread onChange runs on.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			startQuery();
			super.onChange(selfChange);
		};
	};
	
	private MemberDataCache (Context context) {
		mContext = context;
		mService = new MemberQueryService(context);
	}
	
	public static synchronized MemberDataCache getInstence (Context context) {
		if (mInstence == null) {
			mInstence = new MemberDataCache(context);
		}
		return mInstence;
	}
	
	public void regist (MemberChangeListener listener) {
		// The member-list request is sent on every regist while the table count is zero, whether
		// or not listeners exist. Its response goes to MemberListHandler.
		if (DB.member().count() == 0) {
			HttpMemberListRequest mMemberRequest = new HttpMemberListRequest(Sys.appContext, Var.getUser().peopleId);
			mMemberRequest.setHandler(new MemberListHandler(Sys.appContext));
			HttpRequestFace http = HttpRequestFace.getInstence(Sys.appContext);
			http.startRequestHttp(http.getNextToken(), mMemberRequest);
		}
		
		// Only the first listener starts the query and the observer. unregist removes the observer
		// once the set is empty, so a later regist starts them again. The HashSet ignores
		// duplicate registrations.
		if (mListenerSet.isEmpty()) {
			startQuery();
			mContext.getContentResolver().registerContentObserver(AppContentProvider.MEMBER_URI, true, mObserver);
		}
		mListenerSet.add(listener);
	}
	
	public void unregist (MemberChangeListener listener) {
		mListenerSet.remove(listener);
		if (mListenerSet.isEmpty()) {
			mContext.getContentResolver().unregisterContentObserver(mObserver);
		}
	}
	
	public void startQuery () {
        mService.startQuery(mService.getNextToken(), null,
	        AppContentProvider.MEMBER_URI
	        , PROJECTION, null, null
	        , null);
	}
	
	private class MemberQueryService extends AsyncQueryService {
		public MemberQueryService(Context context) {
			super(context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			try {
				// A null or empty result clears the map, notifies every listener and returns. The
				// finally block still closes the cursor, but the completion log below is skipped.
				if (cursor == null || !cursor.moveToFirst()) {
					mMemMap.clear();
					notifyListener();
					return ;
				} 
				boolean change = false;
				// Map entries whose uid is absent from a non-empty result are kept.
				while (!cursor.isAfterLast()) {
					MemberItem item = new MemberItem();
					
					item.mContactName = cursor.getString(INDEX_CONTACT_NAME);
					item.mDesc = cursor.getString(INDEX_DESC);
					item.mNickName = cursor.getString(INDEX_NICK_NAME);
					item.mPhotoPath = cursor.getString(INDEX_PHOTO_PATH);
					item.mSmt = cursor.getLong(INDEX_SMT);
					item.mTelnum = cursor.getString(INDEX_TEL_NUM);
					item.mType = cursor.getInt(INDEX_TYPE);
					item.mUid = cursor.getString(INDEX_UID);
					item.mUserName = cursor.getString(INDEX_USER_NAME);
					
					// For a uid not yet cached, old is null and equals returns false, so the item
					// is always inserted.
					MemberItem old = mMemMap.get(item.mUid);

					if (!item.equals(old)) {
						mMemMap.put(item.mUid, item);
						change = true;
					}
					
					cursor.moveToNext();
				}
				if (change) {
					Log.d(TAG, "Member change @@@@@@@@");
					notifyListener();
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			Log.d(TAG, "============init member cache complete. "+mMemMap.size());
		}
	}
	
	private void notifyListener () {
		Log.d(TAG, "");
		Iterator<MemberChangeListener> itr = mListenerSet.iterator();
		while (itr.hasNext()) {
			MemberChangeListener l = itr.next();
			l.onMemberChange();
		}
	}

	/**
	 * Returns null when the uid is not cached. Nothing is fetched here.
	 */
	public    MemberItem getMemberById(String uid) {
		return mMemMap.get(uid);
	}

	public static class MemberItem {
		
		public String mUid;
		/**
		 * These defaults hold only for items built in code, because onQueryComplete overwrites
		 * them with cursor values that may be null.
		 */
		public String mContactName = "";
		public String mDesc = "";
		
		public String mNickName = "";
		public String mTelnum;
		public String mPhotoPath = "";
		public String mUserName = "";
		public long mSmt;
		public int mType;
		
		@Override
		public boolean equals(Object rightObj) {
			boolean success = false;
			if (rightObj != null) {
				MemberItem right = (MemberItem) rightObj;
				if((this.mContactName==null&&right.mContactName!=null)
						||(this.mNickName==null&&right.mNickName!=null)
						||(this.mPhotoPath==null&&right.mPhotoPath!=null)
						||(this.mDesc==null&&right.mDesc!=null)
						||(this.mDesc==null&&right.mDesc!=null)
						||(this.mUserName==null&&right.mUserName!=null)){
					return success;
				}
				success = this.mSmt == right.mSmt
					&&this.mType == right.mType
					&&(this.mTelnum==null?right.mTelnum==null:this.mTelnum.equals(right.mTelnum))
					&&(this.mUserName==null&&right.mUserName==null||this.mUserName.equals(right.mUserName))
					&&(this.mContactName==null&&right.mContactName==null||this.mContactName.equals(right.mContactName))
					&&(this.mDesc==null&&right.mDesc==null||this.mDesc.equals(right.mDesc))
					&&(this.mNickName==null&&right.mNickName==null||this.mNickName.equals(right.mNickName))
					&&(this.mUid.equals(right.mUid))
					&&(this.mPhotoPath==null&&right.mPhotoPath==null||this.mPhotoPath.equals(right.mPhotoPath));
			}
			return success;
		}
		public String getName() {
			String name;
			// The order is user name, then nick name, then contact name, then phone number. For
			// example, user name "", nick null and contact "Ann" gives "Ann".
			if(mUserName != null && mUserName.length() != 0){
				name = mUserName;
			}else{
				name = mNickName;
			}
			if(name == null || name.length() == 0){
				name = mContactName;
			}
			if(name == null || name.length() == 0){
				name = mTelnum;
			}
			return name;
		}

		public String getPhotoPath() {
			return mPhotoPath;
		}


		@Override
		public String toString() {
			return "name : " + getName() + " #### " + getPhotoPath() + " \n  ####uid:  " + mUid+" ##### type : "+mType;
		}

	}
	
	public interface MemberChangeListener {
		
		public void onMemberChange();
	}

    /**
     * 通过uid获取用户的名字等
     */
    public static void getMemberById(final String uid, final Func1<MemberItem> member){
        // The singleton is fetched with Sys.appContext.
        MemberDataCache cache = MemberDataCache.getInstence(Sys.appContext);
        final HashMap<String, MemberItem> mMemMap = cache.mMemMap;

        MemberItem mem = mMemMap.get(uid);
        // A cache hit runs the callback synchronously and logs any exception it throws.
        if(mem != null){
            try { member.run(mem); } catch (Exception e) { Sys.logErr(e); }
        }else if(uid != null && uid.length() >= 1){
            MemberListResult.getInfo(uid, new IDataRes<MemberInfoResult>() {
                @Override
                public void run(final MemberInfoResult data, final HttpRequestResult http) throws Exception {
                    // The fetched item carries only the contact name, uid and user name. The next
                    // provider query replaces it, because equals then differs.
                    final MemberItem mem = new MemberItem();
                    mem.mContactName = data.getContact();
                    mem.mUid = uid;
                    mem.mUserName = data.getName();

                    //将数据更新到缓存里边
                    synchronized (mMemMap) {
                        mMemMap.put(uid, mem);
                    }
                    // Exceptions thrown here propagate out of this run method to getInfo's caller
                    // of IDataRes.
                    member.run(mem);
                }
            }, null);
        }
    }

}
