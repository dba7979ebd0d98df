/*
 * Runs as a started Android service that acts as a command dispatcher: the static helpers put an
 * integer action code into an Intent and call startService, and onStartCommand routes that code to
 * a private handler. The static mInited flag is shared across instances in the process and makes
 * initAction run its recorder setup and sync broadcast at most once until clearAction resets it,
 * on logout or destroy. The network "listeners" are only boolean flags in shared preferences. A
 * Handler created in onCreate shows the logout toast, and for a version-check result it shows a
 * system alert that offers to download the update.
 */
package com.belnetia.teamin;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.df.pomelo.PomeloMsg;
import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.iflytek.RecorderHelper;
import com.belnetia.model.Var;
import com.belnetia.teamin.activity.NavigationActivity;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.VerCheckRootData;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;
import com.belnetia.teamin.utils.ApkDownloadTask;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.SPUtility;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Works only as a started service; every public entry point goes through startService or
 * stopService on this class.
 */
public class ForgroundService extends Service {

    private static final String TAG = "ForgroundService";

    /**
     * Because this is a compile-time true constant, every guarded Log.d call runs.
     */
    private static final boolean DEBUG = true;

    private static final int SERVICE_ID = 1000;
    
    /**
     * Action codes travel in the EXTRA_ACTION extra; an intent without that extra reads as 0 and
     * reaches the default branch.
     */
    private static final int ACTION_REGISTER_NETWORK_LISTENER  = 2000;
    
    private static final int ACTION_UNREGISTER_NETWORK_LISTENER  = 2001;
    
    private static final int ACTION_LOGIN  = 2002;
    
    private static final int ACTION_LOGOUT  = 2003;
    
    private static final int ACTION_RETRY  = 2004;
    
    private static final int ACTION_REGISTER_NETWORK_MQTT_LISTENER = 2005;
    
    public static final int ACTION_VERCHECK = 2006;

	private static final String EXTRA_ACTION = "extra_action";
    
    /**
     * Being static, this survives a stopSelf and re-create within the same process, so a new
     * instance skips init until clearAction clears it.
     */
    private static boolean mInited = false;
    
    /**
     * These codes double as the mode argument of registerNetworkListener(int), which picks the
     * preference key to set.
     */
    private static final int UIHANDLER_MSG_LOGOUT           = 1000;
    private static final int UIHANDLER_MSG_VERCHECK         = 1001;
    
    private Handler mUIHandler;
    
    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so clients cannot bind; they must start the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mUIHandler = new UIHandler();
        // Runs init on the first creation; initAction returns early when the user still needs to
        // log in.
        initAction();
    }

    @Override
    public int onStartCommand(Intent intent,  int flags,  int startId) {
        handleExtraAction(intent);
        // Not sticky, so the system does not recreate the service with a null intent after killing
        // it, unless start intents are still pending.
        return START_NOT_STICKY;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearAction();
    }
    
    private void handleExtraAction(Intent extra) {
    	// A null intent is logged and ignored instead of throwing on getIntExtra.
    	if (extra == null) {
    		if(DEBUG) Log.d(TAG, "get null intent@@@@@@@@@@@@@@@@@");
    		return;
    	}
        int action = extra.getIntExtra(EXTRA_ACTION, 0);
        switch (action) {
        case ACTION_REGISTER_NETWORK_LISTENER: {
        	// The plain network register sets only the error_retry flag, while the MQTT variant
        	// further down sets mqtt_retry.
        	registerNetworkListener(UIHANDLER_MSG_LOGOUT);
        	break;
        }
        case ACTION_UNREGISTER_NETWORK_LISTENER: {
        	unregisterNetworkListener();
        	break;
        }
        case ACTION_LOGIN: {
        	handleUserLogin();
        	break;
        }
        case ACTION_LOGOUT: {
        	handleUserLogout();
        	break;
        }
        case ACTION_RETRY: {
        	handleErrorRetry();
        	break;
        }
        case ACTION_REGISTER_NETWORK_MQTT_LISTENER: {
        	registerNetworkListener(UIHANDLER_MSG_VERCHECK);
        	break;
        }
        case ACTION_VERCHECK: {
        	handleVerCheck();
        	break;
        }
        default: break;
        }
    }
    
    private void handleVerCheck() {
    	SPUtility.getInstence(this);
    }
    
    private void handleErrorRetry() {
    	SPUtility su = SPUtility.getInstence(this);
    	// The upload broadcast is sent only when either picture flag is dirty, with extra_pic set
    	// to 1.
    	if(su.isPicCakeDerty() || su.isPicOrgDerty()) {
            Intent intent = new Intent(this, WakefullSyncEventReceiver.class);
            intent.setAction("com.belnetia.newapp.UPLOAD_PIC");
            intent.putExtra("extra_pic", 1);
            sendBroadcast(intent);
    	}
    }
    
    public static void startErrorRetry(Context context) {
    	startForgroundService(context, ACTION_RETRY);
    }
    
    public static void startVersionCheck(Context context) {
    	startForgroundService(context, ACTION_VERCHECK);
    }

    /////////////////////////////////////////   User login status change   /////////////////////////////////////////
    
    private void handleUserLogout() {
        if(DEBUG) Log.d(TAG, "handleUserLogout");
        // The order matters: login data is cleared and the UI launched first, then clearAction
        // drops the flags, stops MQTT and resets mInited, and only then does the service stop
        // itself.
        clearUserLoginInfo();
        clearAction();
        stopSelf();
    }
    
    protected void clearUserLoginInfo() {
		// Pending async operations are cancelled before the provider is switched to the database
		// named by the empty string.
		AsyncQueryService.cancelAllOperation();
    	AppContentProvider.switchDatabase(this, "");
		// The toast is posted through the handler, so it shows after this method returns.
		mUIHandler.sendEmptyMessage(UIHANDLER_MSG_LOGOUT);
		launchMainUI();
    }
	
	private void launchMainUI() {
		Intent it = new Intent();
		it.setClass(this, NavigationActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}
    
    public static void handleUserLogout(Context context) {
        startForgroundService(context, ACTION_LOGOUT);
    }
    
    private void handleUserLogin() {    	
        // Login just reruns initAction; it has an effect only when mInited is false and
        // Var.getUser().isNeedLogin is false.
        initAction();
    }
    
    public static void handleUserLogin(Context context) {
    	startForgroundService(context, ACTION_LOGIN);
    }
    
    /**
     * Sends no action extra, so handleExtraAction reads 0 and does nothing; only onCreate's init
     * runs when the service was not already running.
     */
    public static synchronized void startForgroundService(Context context) {
        Intent intnet = new Intent(context, ForgroundService.class);
        context.startService(intnet);
    }
    
    private static synchronized void startForgroundService(Context context, int action) {
    	Intent intent = new Intent(context, ForgroundService.class);
    	intent.putExtra(EXTRA_ACTION, action);
    	context.startService(intent);
    }

    /**
     * Stopping the service leads to onDestroy, which calls clearAction.
     */
    public static synchronized void stopForgroundService(Context context) {
        Intent intnet = new Intent(context, ForgroundService.class);
        context.stopService(intnet);
    }
    
    /////////////////////////////////////////   Network change and monitor  /////////////////////////////////////////
    
    public static synchronized void registerNetworkListener(Context context) {
        startForgroundService(context, ACTION_REGISTER_NETWORK_LISTENER);
    }
    
    public static synchronized void registerNetworkMQTTListener(Context context) {
    	startForgroundService(context, ACTION_REGISTER_NETWORK_MQTT_LISTENER);    
    }
    
    public static synchronized void unRegisterNetworkListener(Context context) {
        startForgroundService(context, ACTION_UNREGISTER_NETWORK_LISTENER);
    }

    /////////////////////////////////////////   Init action  /////////////////////////////////////////
    
    private synchronized void initAction() {
        // Example: after a logout, mInited is false, but if isNeedLogin is still true then nothing
        // runs until a later login call.
        if (mInited || Var.getUser().isNeedLogin) {
            return;
        }
        // init audio recorder
        RecorderHelper.getInstence(this, null);
        // sync data first
        startSyncData();
        // init flag
        mInited = true;
    }
    
    private void startSyncData() {
        syncData("com.belnetia.newapp.ACTION"); 
    }

    private void syncData(String action) {
        Intent intent = new Intent(this, WakefullSyncEventReceiver.class);
        intent.setAction(action);
        sendBroadcast(intent);
    }
    
    /////////////////////////////////////////   MQTT service  /////////////////////////////////////////
    
    private void startMQTT() {
    	PomeloMsg.INSTANCE.init();
        MqttService.actionStart(this);
    }
    
    private void stopMQTT() {
        MqttService.actionStop(this);
    }

    /////////////////////////////////////////   release action  /////////////////////////////////////////
    
    private void clearAction() {
        // Both preference flags are cleared and MQTT is stopped before mInited is reset, so the
        // next initAction runs in full.
        unregisterNetworkListener();
        stopMQTT();
        mInited = false;
    }

    /////////////////////////////////////////   helper functions  /////////////////////////////////////////

    private void registerNetworkListener(int mode) {
    	if(DEBUG) Log.d(TAG, "registerNetworkListener " + mode);
        SPUtility su = SPUtility.getInstence(this) ;
        SharedPreferences.Editor editor = su.getSharedPref().edit();
        // Only the two known codes write a flag; any other mode creates an editor but writes
        // nothing.
        if(mode == UIHANDLER_MSG_LOGOUT) {
        	editor.putBoolean("error_retry", true);
	        // commit writes synchronously on the calling thread.
	        editor.commit();
        } else if(mode == UIHANDLER_MSG_VERCHECK) {
        	editor.putBoolean("mqtt_retry", true);
	        editor.commit();
        }
    }
    
    private void unregisterNetworkListener() {
        if(DEBUG) Log.d(TAG, "unregisterNetworkListener");
        SPUtility su = SPUtility.getInstence(this) ;
        SharedPreferences.Editor editor = su.getSharedPref().edit();
        editor.putBoolean("error_retry", false);
        editor.putBoolean("mqtt_retry", false);
        editor.commit();
    }
    
    /**
     * Being an inner class, it can reach the service's resources and context through
     * ForgroundService.this.
     */
    private final  class UIHandler extends Handler {
    	
    	@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(DEBUG) Log.d(TAG, "uihandler " + msg.what);
            switch (msg.what) {
            case UIHANDLER_MSG_LOGOUT:
                AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.logout_notice), true); 
                return ;
            case UIHANDLER_MSG_VERCHECK:
            	// msg.obj must hold an HttpRequestResult; when handleErrorMsg returns true the
            	// error has been handled, and nothing is parsed.
            	final HttpRequestResult hrr = (HttpRequestResult)msg.obj;
				if(AppUtils.handleErrorMsg(hrr, ForgroundService.this)) {
					if(DEBUG) Log.d(TAG, "some error result.");
					break;
				}
				final  VerCheckRootData data = (VerCheckRootData)JsonHelper.convertToObject(hrr.getResultMsg(), VerCheckRootData.class);
            	// A parsed result with a null item means there is no newer version, so only a
            	// toast is shown.
            	if(data.getItem() == null) {
            		AppUtils.showToast(ForgroundService.this, R.string.no_version_update, false);
            		return;
            	}
            	
            	AlertDialog.Builder builder = new AlertDialog.Builder(CommonApplication.getApplication());
            	// The title formats the version_update string with the version from the response.
            	builder.setMessage(data.getNote()).setTitle(String.format(getResources().getString(R.string.version_update), data.getVer()));
            	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
				       try {
						   // A malformed URL only prints a stack trace; no download starts.
						   URL url = new URL(data.getUrl()); 
						   // The download task runs with the service as its context and the parsed
						   // URL as its only argument.
						   ApkDownloadTask adt = new ApkDownloadTask(ForgroundService.this);
						   adt.execute(url);
					   } catch (MalformedURLException e) {
						   e.printStackTrace();
					   }
				   }
               });
               builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
               	   public void onClick(DialogInterface dialog, int id) {
               		   SPUtility su = SPUtility.getInstence(getApplicationContext());
	                   SharedPreferences.Editor editor = su.getSharedPref().edit(); 
	                   // Cancelling stores version_check as true in the shared preferences.
	                   editor.putBoolean("version_check", true);
	                   editor.commit();
                   }
               });
               AlertDialog dialog = builder.create();
               // The dialog is built from the application context, not an activity, so its window
               // is given the system-alert type before show.
               dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
               dialog.show();
            	break;
            default: break;
            }
        }
	} 
}
