/*
 * Runs the app's background sync. Each start intent is checked against the signed-in user's people
 * id and then sent to a handler chosen by its action string. Most handlers queue HTTP requests on
 * the shared HttpRequestFace, which hands out a fresh token for each request. They then release
 * the wake lock with WakefullSyncEventReceiver.completeWakefulIntent. Picture-upload and pull-data
 * results come back to SyncHandler on a background HandlerThread, which finds the intent to
 * complete in mMessages. Picture uploads send one row at a time and can switch between the two
 * picture types, keeping per-type dirty flags in shared preferences.
 */
package com.belnetia.teamin;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.df.global.Sys;
import com.belnetia.base.http.Iface.HttpRequestFace;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.bean.HttpGetMemberExtraInfo;
import com.belnetia.base.http.bean.HttpMemberListRequest;
import com.belnetia.base.http.bean.HttpMemberSingleInfo;
import com.belnetia.base.http.bean.HttpOrderPicUploadRequest;
import com.belnetia.base.http.bean.HttpPeopleRequest;
import com.belnetia.base.http.bean.HttpPicDownlaodRequest;
import com.belnetia.base.http.bean.HttpPulldataRequest;
import com.belnetia.base.http.handler.HttpHandler;
import com.belnetia.base.http.handler.IconHandler;
import com.belnetia.base.http.handler.MemberExtraInfoHandler;
import com.belnetia.base.http.handler.MemberListHandler;
import com.belnetia.base.http.handler.MemberSingleHandler;
import com.belnetia.base.http.handler.PeopleHandler;
import com.belnetia.model.MemoList;
import com.belnetia.model.MsgList;
import com.belnetia.model.Var;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.MqttResultData;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.FileManager;
import com.belnetia.teamin.utils.SPUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Started-only service: onStartCommand does the dispatch, and SyncHandler on mServiceLooper
 * handles the HTTP results that need follow-up work.
 */
public class WakefullSyncIntentService extends Service {
	private static final String TAG = "WakefullSyncIntentService";
	private static final boolean DEBUG = true;
	private static final String[] PROJECTION = new String[0];
	/**
	 * Column positions read from the upload cursor in handleActionUploadPic; they must match the
	 * order of the query's projection.
	 */
	private static final int _ID_INDEX = 0;
	private static final int CAKE_FLAG_INDEX = 1;
	private static final int ORDER_ID_INDEX = 2;
	private static final int ORG_FLAG_INDEX = 3;
	private static final int PIC_INDEX_INDEX = 4;
	private static final int PIC_PATH_INDEX = 5;

	/**
	 * Keys into mMessages; the upload key is also used as the message's what value.
	 */
	private static final int MSG_ID_SYNC_UPLOAD_PIC = 1001;
	private static final int MSG_ID_SYNC_MQTT_PULLDATA = 1000;

	private static final int MSG_ID_SYNC_MSG_LIST = 2001;
	private static final int MSG_ID_SYNC_REMINDER_LIST = 2002;

	private static final int QUERY_TOKEN_TASK = 2000;
	private static final int QUERY_TOKEN_PROJECT = 2001;

	/**
	 * Looper of the background thread; onDestroy quits it so the thread can end.
	 */
	private Looper mServiceLooper;
	private SyncHandler mSyncHandler;
	/**
	 * Holds one intent per message id, so a later put for the same id replaces the earlier intent,
	 * and only the latest one is completed by the result callbacks.
	 */
	private HashMap<Integer, Intent> mMessages;

	private ArrayList<ContentValues> bulkValues = new ArrayList<ContentValues>();

	@Override
	public void onCreate() {
		// Start up the thread running the service. Note that we create a
		// separate thread because the service normally runs in the process's
		// main thread, which we don't want to block. We also make it
		// background priority so CPU-intensive work will not disrupt our UI.
		HandlerThread thread = new HandlerThread("WakefullSyncIntentService",
				Process.THREAD_PRIORITY_BACKGROUND);
		// The thread must be started first; otherwise getLooper has no looper to return.
		thread.start();
		mServiceLooper = thread.getLooper();
		mSyncHandler = new SyncHandler(this, mServiceLooper);
		mMessages = new HashMap<Integer, Intent>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		Log.d(TAG, "action : " + action);
		String peopleId = Var.getUser().peopleId;
		Log.d(TAG, ">>>>>>>> " + peopleId);
		// A null, empty or "0" people id means no user info has been loaded yet. Team info is
		// fetched instead, and the requested action is not run for this intent.
		if (peopleId == null || peopleId.length() == 0 || peopleId.equals("0")) {
			getTeamInfo(intent);
		} else {
			if ("com.belnetia.newapp.ACTION.MSGLIST".equals(action)) {
				handleMsgList(intent);
			} else if ("com.belnetia.newapp.ACTION.REMINDERLIST".equals(action)) {
				handleReminderList(intent);
			} else if ("com.belnetia.newapp.ACTION.TODOLIST".equals(action)) {
				handlTODOList(intent);
			} else if ("com.belnetia.newapp.ACTION".equals(action)) {
				// nothing to do for this action
				WakefullSyncEventReceiver.completeWakefulIntent(intent);
			} else if("com.belnetia.newapp.MEMBERLIST".equals(action)){
				handleMemberList(intent);
			} else if("com.belnetia.newapp.MEMBERINFO".equals(action)){
				handleMemberInfo(intent);
			} else if("com.belnetia.newapp.GROUPLIST".equals(action)){
				// nothing to do for the group list
				WakefullSyncEventReceiver.completeWakefulIntent(intent);
			} else if("com.belnetia.newapp.MEMBERSINGLE".equals(action)){
				handleMemberSingleInfo(intent);
			} else {
				WakefullSyncEventReceiver.completeWakefulIntent(intent);
			}
		}

		// Work is not redelivered if the process dies; every branch above has already completed
		// its wakeful intent or handed it to a callback.
		return START_NOT_STICKY;
	}
	
	
 
	/**
	 * Queues the single-member request (with the uid as cookie), the extra-info request and the
	 * icon download. It completes the wakeful intent right after queuing, so the wake lock is
	 * released without waiting for any response.
	 */
	private void handleMemberSingleInfo(Intent intent) {
		String uid = intent.getStringExtra("uid");
		HttpMemberSingleInfo httpMemberSingleInfo = new HttpMemberSingleInfo(getApplicationContext(), uid);
		MemberSingleHandler memberSingleHandler = new MemberSingleHandler(getApplicationContext());
		httpMemberSingleInfo.setHandler(memberSingleHandler);
		httpMemberSingleInfo.setCookie(uid);
		HttpRequestFace httpRequest = HttpRequestFace.getInstence(getApplicationContext());
    	httpRequest.startRequestHttp(httpRequest.getNextToken(), httpMemberSingleInfo);
    	
    	HttpGetMemberExtraInfo httpGetMemberExtraInfo = new HttpGetMemberExtraInfo(this);
    	MemberExtraInfoHandler memberExtraInfoHandler = new MemberExtraInfoHandler(this);
    	httpGetMemberExtraInfo.setHandler(memberExtraInfoHandler);
    	httpRequest.startRequestHttp(httpRequest.getNextToken(), httpGetMemberExtraInfo);
    	getUserIcon(uid);
    	WakefullSyncEventReceiver.completeWakefulIntent(intent);
	}
	
	/**
	 * Passes the member's stored photo value along with the download so the request can compare
	 * against what is already stored; IconHandler is bound to the main looper, so its callbacks
	 * run on the UI thread.
	 */
	private void getUserIcon(String uid) {
		Context context = this;
		String memberId = uid;
		String prev_photo = getIconMd5(context, memberId);
		HttpPicDownlaodRequest httpPicDownlaodRequest = new HttpPicDownlaodRequest(this, memberId, 2, prev_photo, FileManager.getPhotoFileName(memberId));
		IconHandler iconHdler = new IconHandler(context, context.getMainLooper());
		 
		httpPicDownlaodRequest.setCookie(memberId);
		httpPicDownlaodRequest.setHandler(iconHdler);
		HttpRequestFace httpRequestFace = HttpRequestFace.getInstence(context);
		httpRequestFace.startRequestHttp(httpRequestFace.getNextToken(), httpPicDownlaodRequest);
	}
	/**
	 * Returns the photo column of the first member row whose uid matches, or null when the query
	 * gives no cursor or no row. The finally block closes the cursor even on the early return.
	 */
	public String getIconMd5(Context context, String uid) {
		Cursor c = null;
		try {
			String[] projections = new String[]{"photo"};
			c = context.getContentResolver().query(AppContentProvider.MEMBER_URI, projections, "uid=?", new String[]{uid}, null);
			if(c != null && c.moveToFirst()){
				return c.getString(0);
			}
			return null;
		} finally{
			if(c != null){
				c.close();
			}
		}
	}
 

	/**
	 * Member info is refreshed by reloading the whole member list and extra info.
	 */
	private void handleMemberInfo(Intent intent) {
    	// get data from network, then update db
    	handleMemberList(intent);
	}

	/**
	 * Static so it can run without a service instance; it uses Sys.appContext and the current
	 * user's people id for the list request.
	 */
	public static void handleMemberList(Intent intent) {
		// request member list data 
		Context context = Sys.appContext;
		
    	String peopleId = Var.getUser().peopleId;
    	Log.d(TAG, ">>>>>>>> " + peopleId);
		HttpMemberListRequest httpMemberListRequest = new HttpMemberListRequest(context, Var.getUser().peopleId );
		MemberListHandler memberListHandler = new MemberListHandler(context);
		httpMemberListRequest.setHandler(memberListHandler);
    	HttpRequestFace httpRequest = HttpRequestFace.getInstence(context);
    	httpRequest.startRequestHttp(httpRequest.getNextToken(), httpMemberListRequest);
    	
    	
    	HttpGetMemberExtraInfo httpGetMemberExtraInfo = new HttpGetMemberExtraInfo(context);
    	MemberExtraInfoHandler memberExtraInfoHandler = new MemberExtraInfoHandler(context);
    	httpGetMemberExtraInfo.setHandler(memberExtraInfoHandler);
    	httpRequest.startRequestHttp(httpRequest.getNextToken(), httpGetMemberExtraInfo);
		// Callers may pass null when no wakeful intent is held; then there is nothing to release.
		if(intent != null){
			WakefullSyncEventReceiver.completeWakefulIntent(intent);
		}
		
		
	}

	/**
	 * The intent is stored as the request's cookie so PeopleHandler can reach it with the
	 * response; the wake lock is still released here, right after queuing.
	 */
	private void getTeamInfo(Intent intent) {
		HttpPeopleRequest peoplerequest = new HttpPeopleRequest(getApplicationContext());
		PeopleHandler peopleHandler = new PeopleHandler(getApplicationContext());
		peoplerequest.setHandler(peopleHandler);
		peoplerequest.setCookie(intent);
		HttpRequestFace.getInstence(getApplicationContext()).startRequestHttp(HttpRequestFace.getInstence(getApplicationContext()).getNextToken(), peoplerequest);
		WakefullSyncEventReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Only reads the group id; the intent is released without starting a request.
	 */
	private void handlTODOList(Intent intent) {
		String group_id = intent.getStringExtra("group_id");
		WakefullSyncEventReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Hands the group id to MemoList with mode 1 and releases the wakeful intent at once, without
	 * waiting for the post to finish.
	 */
	private void handleReminderList(Intent intent) {
		String group_id = intent.getStringExtra("group_id");
		MemoList.postTaskListToDB(group_id, 1, null, null);
		WakefullSyncEventReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Stores the intent under the upload key and queues a message on SyncHandler carrying the
	 * picture type in arg1. The type is -1 when the extra is missing.
	 */
	private void handlePicUpload(Intent intent) {
		// add to queue, wait sequential requests
		mMessages.put(MSG_ID_SYNC_UPLOAD_PIC, intent);
		final int type = intent.getIntExtra("extra_pic",
				-1);
		Message msg = mSyncHandler.obtainMessage();
		msg.arg1 = type;
		msg.what = MSG_ID_SYNC_UPLOAD_PIC;
		mSyncHandler.sendMessage(msg);
	}

	/**
	 * Like the reminder list but through MsgList with mode 2; the intent is also kept in mMessages
	 * under the message-list key.
	 */
	private void handleMsgList(Intent intent) {
		mMessages.put(MSG_ID_SYNC_MSG_LIST, intent);
		String group_id = intent.getStringExtra("group_id");
		MsgList.postMsgListToDB(group_id, 2, null, null);
		WakefullSyncEventReceiver.completeWakefulIntent(intent);
	}

	/**
	 * SyncHandler is the result handler, so the response arrives in onHttpSuccess with request
	 * code 2017. The stored intent lets handleActionMQTTData release the wake lock.
	 */
	private void syncMQTTData(Intent intent) {
		HttpPulldataRequest httpPulldataRequest = new HttpPulldataRequest(this);
		httpPulldataRequest.setHandler(mSyncHandler);
		HttpRequestFace httpRequest = HttpRequestFace.getInstence(this);

		httpRequest.startRequestHttp(httpRequest.getNextToken(),
				httpPulldataRequest);

		mMessages.put(MSG_ID_SYNC_MQTT_PULLDATA, intent);
	}

	/**
	 * Binding is not supported; clients can only start the service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Quitting the looper stops the background thread; messages still queued on it are not
		// handled.
		mServiceLooper.quit();
		super.onDestroy();
	}

	/*
	 * Handler that receives the results of the sync requests
	 */
	private final class SyncHandler extends HttpHandler {
		public SyncHandler(Context context, Looper looper) {
			super(context, looper);
		}

		/**
		 * Result code -3 goes to deleteNullDataPic and 200 goes to updateUploadSuccess, and both
		 * continue with the next row of the same type. Any other code marks the type dirty,
		 * releases the upload intent and stops the service. For example, type 1 with code 500 sets
		 * has_derty_data_pic_cake to true and stops.
		 */
		private synchronized void handleUploadPicResult(int type,
				HttpRequestResult result) {
			Log.d("HttpHandler", "upload result : " + type);
			final int resultCode = result.getResultCode();
			if (resultCode == -3) {
				deleteNullDataPic(result);
			} else if (resultCode != 200) {
				updateDertyData(type, true);
				WakefullSyncEventReceiver
						.completeWakefulIntent(mMessages
								.get(MSG_ID_SYNC_UPLOAD_PIC));
				WakefullSyncIntentService.this.stopSelf();
				return;
	        } else {
	        	updateUploadSuccess(type,result);
	        }
			handleActionUploadPic(type);
		}

		// type 1 marks the cake pictures, any other type the org pictures
		private void updateDertyData(int type, boolean dirty) {
			// commit writes synchronously on this thread, so the flag is stored before the next
			// step reads preferences.
			SharedPreferences.Editor editor = SPUtility.getInstence(getApplicationContext()).getSharedPref().edit();
			if(type == 1){
				editor.putBoolean("has_derty_data_pic_cake", dirty);
			} else {
				editor.putBoolean("has_derty_data_pic_org", dirty);
			}
			editor.commit();
		}

		private synchronized void updateUploadSuccess(int type,
				HttpRequestResult result) { 
			 
		}

		private synchronized void deleteNullDataPic(HttpRequestResult result) {
			 
		}

		/**
		 * Uploads the first pending row of the given type. Its result comes back through
		 * onHttpSuccess and handleUploadPicResult, which call this method again, so rows go out
		 * one request at a time. Type 0 needs wifi; without it the upload intent is released and
		 * the service stops.
		 */
		private synchronized void handleActionUploadPic(int type) {
			if (DEBUG)
				Log.d("HttpHandler", "upload pic : " + type);

			Cursor c = null;
			try {
				// org pictures are only uploaded over wifi
				String columnFlag = null;
				switch (type) {
				case 0:

					if (!isWifiConnect()) {
						WakefullSyncEventReceiver
								.completeWakefulIntent(mMessages
										.get(MSG_ID_SYNC_UPLOAD_PIC));
						WakefullSyncIntentService.this.stopSelf();
						return;
					}
					break;
				}
				Log.d("HttpHandler", "column : " + columnFlag);
				c = WakefullSyncIntentService.this.getContentResolver().query(null,
						PROJECTION, columnFlag + " !=?", new String[] { "0" },
						null);
				// No pending rows: the type is marked clean, and uploadNextNeeded may switch to
				// the other type. If it does not, the whole upload run is finished.
				if (c == null || !c.moveToFirst()) {
					updateDertyData(type, false);
					if (!uploadNextNeeded(type)) {
						Log.d("HttpHandler", "upload pic complete.");
						WakefullSyncEventReceiver
								.completeWakefulIntent(mMessages
										.get(MSG_ID_SYNC_UPLOAD_PIC));
						WakefullSyncIntentService.this.stopSelf();
					}
					return;
				}
				Log.d("HttpHandler", "~~~~~~~~~~~`count : " + c.getCount());
				// Only the first row is sent; the next row is read when this method runs again
				// after the result.
				String path = c.getString(PIC_PATH_INDEX);
				String orderId = c.getString(ORDER_ID_INDEX);
				int index = c.getInt(PIC_INDEX_INDEX);
				Log.d("HttpHandler", "path : " + path + " index : " + index
						+ " orderId : " + orderId);
				startSyncToNetwork(path, orderId, index, type);

			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
		}

		/**
		 * After type 0 is done, switches to type 1 if cake pictures are dirty. After type 1,
		 * switches to type 0 if org pictures are dirty and either wifi is up or only-wifi is off.
		 * Example: type 1 done, org dirty, mobile data, only-wifi on → returns false and the run
		 * ends. Any other type returns false. Re-entering the synchronized methods on the same
		 * thread works because Java monitors are reentrant.
		 */
		private synchronized boolean uploadNextNeeded(int uploadingType) {
			Log.d("HttpHandler", "current type : " + uploadingType);
			SPUtility instence = SPUtility.getInstence(getApplicationContext());

			boolean wifi = isWifiConnect();
			boolean cake = instence.isPicCakeDerty();
			boolean org = instence.isPicOrgDerty();
			boolean onlyWifi = instence.isOnlyWifi();
			if (DEBUG)
				Log.d("HttpHandler", "wifi : " + wifi + " cake : " + cake + " org : "
						+ org);

			switch (uploadingType) {
			case 0:
				if (cake) {
					handleActionUploadPic(1);
					return true;
				}
				break;
			case 1:
				if (org && (wifi || !onlyWifi)) {
					handleActionUploadPic(0);
					return true;
				}
				break;
			}
			return false;
		}

		/**
		 * True only when the reported network type is exactly "WIFI"; a null type counts as no
		 * wifi.
		 */
		private boolean isWifiConnect() {
			String nwType = AppUtils
					.getCurrentNetWorkType(WakefullSyncIntentService.this
							.getApplicationContext());

			if (nwType == null) {
				return false;
			} else if (nwType.equals("WIFI")) {
				return true;
			}
			return false;
		}

		/**
		 * This handler receives the upload response, which brings the chain back to onHttpSuccess.
		 */
		private void startSyncToNetwork(String path, String orderId,
				int index, int columnType) {
			HttpOrderPicUploadRequest httpOrderPicUploadRequest = new HttpOrderPicUploadRequest(
					WakefullSyncIntentService.this, orderId, columnType, index,
					path);
			httpOrderPicUploadRequest.setHandler(this);

			HttpRequestFace httpRequest = HttpRequestFace
					.getInstence(getApplicationContext());

			httpRequest.startRequestHttp(httpRequest.getNextToken(),
					httpOrderPicUploadRequest);
		}

		/**
		 * Request code 2009 is handled as picture type 1, 2010 as type 0 and 2017 as pull data;
		 * other codes are ignored here.
		 */
		@Override
		public void onHttpSuccess(HttpRequestResult result, int requestCode) {
			switch (requestCode) {
			case 2009:
				handleUploadPicResult(1, result);

				break;
			case 2010:
				if (DEBUG)
					Log.d("HttpHandler", "### " + result.getResultMsg());

				handleUploadPicResult(0, result);

				break;
			case 2017:
				handleActionMQTTData(result);
				break;
			}
		}
	}

	/**
	 * Non-200 results only release the pull-data intent. On 200 the JSON is parsed, and if it has
	 * an increase value, that value and the current month are saved together under
	 * sell_count_increase and last_month_tag. A failed parse or a missing increase skips saving,
	 * but the intent is still released.
	 */
	protected void handleActionMQTTData(HttpRequestResult result) {
		String resultMsg = result.getResultMsg();
		int resultCode = result.getResultCode();
		if (resultCode != 200) {
			WakefullSyncEventReceiver.completeWakefulIntent(mMessages
					.get(MSG_ID_SYNC_MQTT_PULLDATA));
		} else {
			MqttResultData data = JsonHelper.convertToObject(resultMsg,
					MqttResultData.class);
			if (data != null && data.getIncrease() != null) {
				String increase = data.getIncrease();
				int monthOfYear = AppUtils.getCurrentMonth();

				SharedPreferences.Editor edit = SPUtility
						.getInstence(WakefullSyncIntentService.this)
						.getSharedPref().edit();
				edit.putInt("last_month_tag", monthOfYear);
				edit.putString("sell_count_increase", increase);
				edit.commit();
			}

			WakefullSyncEventReceiver.completeWakefulIntent(mMessages
					.get(MSG_ID_SYNC_MQTT_PULLDATA));
			Log.d(TAG, "pull data complete");
		}
	}



}
