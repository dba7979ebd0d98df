/*
 * Runs a message loop for the current thread's Looper without going through Looper.loop(). A
 * static initializer reflectively opens Looper's mQueue field and MessageQueue's next() method,
 * and ok() reports whether both were found. loop() then pulls messages through next() until it
 * returns null, dispatching each one to its target Handler. Reflection failures are logged and end
 * the loop.
 */
package com.df.global;

import android.os.Binder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MyLooper {
	public static boolean ok(){
		return (MessageQueueF != null && queueNext != null);
	}
	
	
	public static void loop(){
		final Looper me = Looper.myLooper();
		if (me == null) {
			logExit("No Looper; Looper.prepare() wasn\'t called on this thread.");
			return;
		}
		
        MessageQueue queue;
		try {
			queue = (MessageQueue)MessageQueueF.get(me);
		} catch (Exception e1) {
			logExit(e1);
			return;
		}
        
        // Resets the Binder calling identity to this process before the first message and again
        // after each dispatch, so a handler cannot leave another caller's identity in place.
        Binder.clearCallingIdentity();
        
        for (;;) {
        	Message msg;
			try {
				msg = (Message)queueNext.invoke(queue);
			} catch (Exception e) {
				logExit(e);
				return;
			}
			
			if (msg == null) {
				// No message indicates that the message queue is quitting.
				return;
			}

			// A throwing handler is only logged, so one bad message does not end the loop.
			try{msg.getTarget().dispatchMessage(msg);}catch(Throwable e){Sys.logErr(e);}
			
			Binder.clearCallingIdentity();
			
			// Recycled right after dispatch when the platform allows it, so handlers must not keep the Message.
			try{msg.recycle();}catch(IllegalStateException e){}
        }
        
	}
	
	static void logExit(Throwable e){
		String msg = "error";
		Log.e("wwwwwwwwwwwwww", msg, e);
		Sys.logErrNoMsg(e);
	}
	static void logExit(String msg){
		Log.e("wwwwwwwwwwwwww", msg);
		Sys.writeLog(msg);
	}
	
	/**
	 * Both fields stay null if the reflection lookup fails, in which case ok() returns false.
	 */
	static Field MessageQueueF = null;
	static Method queueNext = null;
	static{
		try{
			MessageQueueF = Looper.class.getDeclaredField("mQueue");
			MessageQueueF.setAccessible(true);
			queueNext = MessageQueue.class.getDeclaredMethod("next");
			queueNext.setAccessible(true);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
