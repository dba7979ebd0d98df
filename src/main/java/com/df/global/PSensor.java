/*
 * Routes proximity sensor events to a single static callback. init() lazily fetches the
 * SensorManager from Sys.appContext, and the public methods do nothing while it is unavailable.
 * setListener() stores the callback and registers the shared listener, and unListener()
 * unregisters it. Each event is handed to the callback, and anything the callback throws is
 * logged.
 */
package com.df.global;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class PSensor {

	static Func1<SensorEvent> sListen = null;
	static SensorManager mManager;
	static boolean init(){
		if (mManager == null) {
			mManager = (SensorManager)Sys.appContext.getSystemService(Context.SENSOR_SERVICE);
		}
		return (mManager != null);
	}
	public static void unListener(){

		if(init()){
			mManager.unregisterListener(listener);
		}
	}
	
	public static void setListener(Func1<SensorEvent> listen){
		if(init()){
			// Only one callback is held, so a later call replaces the earlier one.
			sListen = listen;
			mManager.registerListener(listener, 
					mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), 
					SensorManager.SENSOR_DELAY_NORMAL);
			}
	}

	static{
		// Runs at class load so the manager is usually ready before the first public call.
		init();
	}
	
	static SensorEventListener listener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		public void onSensorChanged(SensorEvent event) {
			float[] its = event.values;
			Log.d("wwwwwwwwwww","its array:"+its[ 0]+"sensor type :"+its[ 1]+event.sensor.getType()+" proximity type:"+Sensor.TYPE_PROXIMITY);
			if(sListen != null && event.values != null){
				try {
					sListen.run( event);
				} catch (Throwable e) {
					Sys.logErr(e);
				}
			}
		}
	};
}
