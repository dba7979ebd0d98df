/*
 * Holds app-wide static state and helpers. The user and settings are loaded lazily from files
 * named after their class names, and they are written back only when saveUser or saveSetting is
 * called. Other helpers hash passwords, check attachment size and write logs: always to logcat,
 * and to a log file when the setting's openLog flag is on. The class also queues background work
 * on two single-thread executors and formats timestamps relative to today.
 */
package com.belnetia.model;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.df.global.Sys;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.utils.SPUtility;
import com.belnetia.teamin.utils.WeiqunProgressDialog;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Var {
	static UserInfo sUser=null;
	/**
	 * Builds the user on the first call and fills it from the file keyed by the class name; later
	 * calls return the same cached object.
	 */
	public static UserInfo getUser()
	{
		if(sUser==null)
		{
			sUser=new UserInfo();
			String file= UserInfo.class.getName();
			Sys.fileToObj(file, sUser);
		}
		return sUser;
	}

	public static String getBlueNewTodo(String str)
	{
		// Only a string that starts with the marker is changed. substring(4) keeps the "@" inside
		// the coloured span, so "新建待办@abc" becomes "新建待办<font color='#507daf'>@abc</font>".
		if(str.indexOf("新建待办@")==0)
		{
			str="新建待办"+"<font color='#507daf'>"+str.substring(4)+"</font>";
		}
		return str;	
	}
	public static void saveUser()
	{
		Sys.objToFile(getUser(), UserInfo.class.getName());
	}
	public static void clearUser()
	{
		// Replaces the cached user with a fresh one and persists it, so the stored file is
		// overwritten as well.
		sUser = new UserInfo();
		saveUser();
	}
	public static SPUtility getSP()
	{
		return SPUtility.getInstence(Sys.appContext);
	}
	
	public static String getPasswordMD5(String mima)
	{
		// A null input becomes empty. The input is then trimmed and lowercased before the fixed
		// suffix is added, so " Abc " and "abc" give the same hash.
		if(mima==null)
			mima="";
		mima=mima.trim();
		return AppUtils.MD5(mima.toLowerCase() + "xpwd");
	}
	
	static Setting sSet=null;
	public static Setting getSetting()
	{
		if(sSet==null)
		{
			sSet =new Setting();
			String file= Setting.class.getName();
			Sys.fileToObj(file, sSet);
		}
		return sSet;
	}
	//检查文件大小
	public static boolean checkSize(File f) {
			boolean isok=true;
			// The limit is 5 × 1024 × 1024 = 5,242,880 bytes, and a file of exactly that size
			// passes.
			if (f.length() > 5 * 1024 * 1024) {
				Sys.msg("附件不能超过5MB");
				isok=false;
			}
			return isok;
	}
	
	public static void saveSetting()
	{
		Sys.objToFile(getSetting(), Setting.class.getName());
	}
	
	public static void log(String tag,String msg)
	{
		// Joining with "" turns a null tag or message into the text "null" for logcat.
		Log.d(""+tag,""+msg);
		if(getSetting().openLog)
		{
			String str= tag+":"+"\r\n"+	msg;
			Sys.writeLog(str,getLogFile());
		}
	}
	public static void log(Throwable msg)
	{
		if(msg!=null)
			Log.e("wwwwwwwwww","error",msg);
		if(getSetting().openLog)
		{
			Sys.writeLog(Sys.getErrorInfo(msg),getLogFile());
		}
	}
	public static String getLogFile()
	{
		return Sys.getDataDir()+"log.txt";
	}
	
	static public void runGet(final Runnable ra)
	{
		// The catch logs a failing task so that the executor's single thread goes on to later
		// tasks.
		threadPoolGet.execute(new Runnable(){
			@Override
			public void run() {
				try{
					ra.run();
				}catch(Exception e)
				{
					Sys.logErr(e);
				}
			}
		});
	}
	static public void runDown(final Runnable ra){
		threadPoolDown.execute(new Runnable(){
			@Override
			public void run() {
				try{
					ra.run();
				}catch(Exception e)
				{
					Sys.logErr(e);
				}
			}
		});
	}
	/**
	 * Each pool has one thread, so tasks in each queue run one at a time in the order they were
	 * submitted, and the two queues run independently.
	 */
	static ExecutorService threadPoolGet = Executors.newSingleThreadExecutor();
	static ExecutorService threadPoolDown= Executors.newFixedThreadPool(1);
	
	public static int getDay(Calendar time) {
		// Day of year never exceeds 366, so multiplying the year by 400 keeps dates ordered.
		// Within one year, the difference of two values is the number of days between them.
		return time.get(Calendar.YEAR)*400+time.get(Calendar.DAY_OF_YEAR);
		
	}
	public static String getAddZero(int time)
	{
		// Pads to two digits: 7 gives "07" and 12 gives "12".
		if(time<10)
			return "0"+time;
		return ""+time;
	}
	public static void initTitle(View tit, String text) {
		
	}
	public static void loadStart(Context cont) {
		WeiqunProgressDialog.getProgressDialog(cont).startProgressDialog();
		
	}
	public static void loadStop(Context cont) {
		WeiqunProgressDialog.getProgressDialog(cont).stopProgressDialog();
	}
	public static String getTime(long nowTime, long showTime){
		int nowDay = getDay(Calendar.getInstance());
		
		Calendar time= Calendar.getInstance();
		time.setTimeInMillis(showTime);
		int showDay = getDay(time);
		// A positive len means showTime lies in the past: 0 is today, 1 is yesterday and -1 is
		// tomorrow. For example, yesterday at 9:05 yields "昨天09:05".
		int len=nowDay-showDay;
		String date="";
		
		date = getAddZero( time.get(Calendar.HOUR_OF_DAY))+":"+getAddZero( time.get(Calendar.MINUTE) );
		if(len==0){ 
			date="今天"+date;
		} else if(len==1)
			date="昨天"+date;
		else if(len==-1)
			date="明天"+date;
		else
			date=time.get(Calendar.YEAR)+"-"+(time.get(Calendar.MONTH)+1)+"-"+time.get(Calendar.DATE )+" "+date;

		return date;
	}
}
