/*
 * Forwards sync broadcasts sent by MqttService, and its own daily alarm, to
 * WakefullSyncIntentService while holding a wake lock. Broadcasts are dropped while the user must
 * log in again. scheduleAlarm and cancelScheduleAlerm manage a repeating alarm at 00:00:20 local
 * time that sends ACTION to this receiver. Both methods use one PendingIntent, so the cancel
 * matches the alarm that was set.
 */
package com.belnetia.teamin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.belnetia.model.Var;

import java.util.Calendar;

public class WakefullSyncEventReceiver  extends WakefulBroadcastReceiver {

    private static final String TAG = "WakefullSyncEventReceiver";
    private static final boolean DEBUG = true;

    public static final String ACTION_MSG_LIST= "com.belnetia.newapp.ACTION.MSGLIST";
    public static final String ACTION_REMINDER_LIST= "com.belnetia.newapp.ACTION.REMINDERLIST";
    public static final String ACTION_TODO_LIST= "com.belnetia.newapp.ACTION.TODOLIST";

    public static final String ACTION_GROUP_LIST= "com.belnetia.newapp.GROUPLIST";
    public static final String ACTION_MEMBER_LIST= "com.belnetia.newapp.MEMBERLIST";
    public static final String ACTION_MEMBER_INFO= "com.belnetia.newapp.MEMBERINFO";
    public static final String ACTION_MEMBER_SINGLE= "com.belnetia.newapp.MEMBERSINGLE";
    public static final String ACTION_DATACHECK= "com.belnetia.newapp.DATACHECK";

    public static final String ACTION = "com.belnetia.newapp.ACTION";


    public static final String ACTION_UPLOAD_PIC = "com.belnetia.newapp.UPLOAD_PIC";

    public static final String EXTRA_PIC = "extra_pic";
    public static final int EXTRA_PIC_ORG = 0;
    public static final int EXTRA_PIC_CAKE = 1;
    public static final int EXTRA_PIC_UNKNOWN = -1;
    
    @Override
    public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;

		// No service is started and no wake lock is taken while login is required.
		if (Var.getUser().isNeedLogin) {
			// user need login again, skip reminder.
			return;
		}
		
		launchWakefullService(context, intent);
    }

    private void launchWakefullService(Context context, Intent intent) {
        // setClass redirects the same intent, keeping its action and extras. startWakefulService
        // holds a wake lock that the service releases through completeWakefulIntent.
        intent.setClass(context, WakefullSyncIntentService.class);
		Log.d(TAG, "Starting service @ " + SystemClock.elapsedRealtime());
        startWakefulService(context, intent);
    }

	private static PendingIntent getAlermPendingIntent(Context ctxt) {
		Intent i = new Intent(ctxt, WakefullSyncEventReceiver.class);
		i.setAction(WakefullSyncEventReceiver.ACTION);
		// Request code 0 and the fixed action make this the same PendingIntent on every call,
		// which lets cancel match the scheduled alarm.
		PendingIntent pi = PendingIntent.getBroadcast(ctxt, 0, i, 0);
		return pi;
	}

    public static void scheduleAlarm(Context context) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = getAlermPendingIntent(context);
        	
		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.HOUR_OF_DAY, 0); // 0:00 each day.
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 20);
		cal.set(Calendar.MILLISECOND, 0);

		// Called at 15:00, today's 00:00:20 is already past, so one day is added and the first
		// alarm is tomorrow at 00:00:20. Called at 00:00:10, the loop does not run and the alarm
		// fires ten seconds later. After that it repeats every INTERVAL_DAY.
		while(cal.getTimeInMillis() < System.currentTimeMillis()){
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
        mgr.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }

	public static void cancelScheduleAlerm(Context context) {
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = getAlermPendingIntent(context);
		mgr.cancel(pi);
	}
}
