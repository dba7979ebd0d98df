/*
 * Sets up process-wide helpers when the app starts, keeps the instance for static access and
 * installs a handler for uncaught exceptions.
 */
package com.belnetia.teamin;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.df.global.Sys;
import com.belnetia.model.Var;

import rxaa.df.ViewEx;
import rxaa.df.df;

public class CommonApplication extends Application {

	private final static String TAG = "CommonApplication";
	private final static boolean DEBUG = true;

	Thread.UncaughtExceptionHandler myExcepHandler = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {

		Looper lo =Looper.myLooper();
		// On the main thread the crash is logged to logcat and the log file, and the process is
		// killed. On any other thread it is only logged and the process goes on.
		if(lo!=null&&lo==Looper.getMainLooper()){
			Log.e("######error######", "未处理异常", ex);
				//记录
			Sys.writeLog(Sys.getErrorInfo(ex));

			android.os.Process.killProcess(android.os.Process.myPid());
		}else{
			Sys.logErr(ex);
		}


		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		//App初始化
		Sys.initAppContext(this);
		df.init(this);
		ViewEx.setDefaultDialogStyle(R.style.DialogFull);
		mInstence = this;
		//设置全局异常处理
		Thread.setDefaultUncaughtExceptionHandler(myExcepHandler);
		// A failure while starting the map SDK is logged instead of stopping app start.
		try{
			SDKInitializer.initialize(getApplicationContext());
		}catch(Throwable e){
			Var.log(e);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	private static CommonApplication mInstence = null;

	/**
	 * Returns null before onCreate has run; with DEBUG on, that case is also logged.
	 */
	public static synchronized CommonApplication getApplication() {
		if (DEBUG) {
			if (mInstence == null) {
				Log.d(TAG, "application not start.");
			}
		}
		return mInstence;
	}

}
