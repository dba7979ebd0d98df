/*
 * Reacts to connectivity broadcasts. Every broadcast first disconnects Pomelo; processing stops
 * there if the user still needs to log in or no network is connected. On a connected network, the
 * receiver may start ForgroundService's error retry, restarts MqttService 2 seconds later with
 * debouncing, and unregisters the foreground network listener. On Wi-Fi, it also schedules a
 * single version check when one is pending. getInstance returns a shared receiver and records the
 * requesting mode in static flags.
 */
package com.belnetia.base.http;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alvevex.pomelopush.Pomelo;
import com.belnetia.model.Var;
import com.belnetia.teamin.ForgroundService;
import com.belnetia.teamin.MqttService;
import com.belnetia.teamin.utils.SPUtility;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rxaa.df.df;

public class NetworkReceiver extends BroadcastReceiver
{
    private static final String TAG = NetworkReceiver.class.getSimpleName();
    private static final boolean DEBUG = true;
    
    /**
     * onReceive handles every action the same way; the action is only logged.
     */
    public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";
    
    /**
     * Modes passed to getInstance. Each one sets a static flag, and nothing here sets a flag back
     * to false.
     */
    public static final int ERROR_RETRY = 1000;
    public static final int MQTT_RETRY = 1001;
    
    private static NetworkReceiver sInstance = null;
    
    private static boolean mqttRetry = false;
    private static boolean errorRetry = false;
    

    public static boolean isMqttRetry() {
		return mqttRetry;
	}

	public static boolean isErrorRetry() {
		return errorRetry;
	}

    /**
     * Pending delayed task from the latest broadcast. It is static so that a later broadcast on
     * any instance can cancel it, and the task resets it to null when it runs.
     */
    static Runnable changeRun = null;
    @Override
    public void onReceive(final Context context, Intent intent)
    {
		// Runs before the login and connectivity checks, so it happens for every broadcast,
		// including loss of network.
		Pomelo.disconnect();
    	SPUtility sp = SPUtility.getInstence(context);
    	
    	if (Var.getUser().isNeedLogin) {
			if (DEBUG) Log.d(TAG, "need login first.");
			return;
		}

        ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo =  conn.getActiveNetworkInfo();
        
        if (DEBUG) Log.d(TAG, "action : " + intent.getAction());
        
        if (networkInfo == null || !networkInfo.isConnected())
        {
            return;  
        }

        if (DEBUG) Log.d(TAG, "network recover.");

        // The choice comes from the flag persisted in SPUtility, not from the static errorRetry
        // field.
        if (sp.isErrorRetry()) {
			ForgroundService.startErrorRetry(context);
		}
        
        
        // 防止网络状态连续变化，延迟执行
        df.removeOnUi(changeRun);
        changeRun = df.runOnUi(2000, new Function0<Unit>() {
			@Override
			public Unit invoke() {
				changeRun = null;
				MqttService.isStart = false;
				MqttService.actionStart(context);
				return null;
			}
		});
        
        ForgroundService.unRegisterNetworkListener(context);
        
        // 只在WiFi网络的情况下自动进行版本更新检测
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && sp.isNeedVersionCheck())
        {
            scheduleVersionUpdateAlarm(context);

            SharedPreferences.Editor editor = sp.getSharedPref().edit();
            editor.putBoolean("version_check", false);
            editor.commit();
        }
    }
    
    /**
     * The alarm fires one second later with RTC_WAKEUP and starts ForgroundService with
     * ACTION_VERCHECK through a one-shot PendingIntent with request code 0.
     */
    private void scheduleVersionUpdateAlarm(Context context)
    {
        if (DEBUG) Log.d(TAG, "start to schedule version update.");
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent();
        i.setClass(context, ForgroundService.class);
        i.putExtra("extra_action", ForgroundService.ACTION_VERCHECK);
        PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_ONE_SHOT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pi);
    }
    
    /**
     * Lazy singleton under the class lock. Every call, including one that returns an existing
     * instance, updates the mode flags; for example, getInstance(ERROR_RETRY) followed by
     * getInstance(MQTT_RETRY) leaves both flags true.
     */
    public synchronized static NetworkReceiver getInstance(int mode)
    {
        if (sInstance == null)
        {
            sInstance = new NetworkReceiver();
        }
        
        updateMode(mode);
        
        return sInstance;
    }

    private static void updateMode(int mode)
    {
        switch (mode)
        {
        case ERROR_RETRY:
        {
            errorRetry = true;
            break;
        }
        
        case MQTT_RETRY:
        {
            mqttRetry = true;
            break;
        }
        
        default:
            break;
        }
    }
}
