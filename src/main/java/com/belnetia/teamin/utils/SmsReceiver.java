/*
 * Listens for incoming SMS broadcasts and decodes their PDUs. When the first message part contains
 * a run of four letters or digits, it sends that run to a Handler as the message object. A shared
 * instance built with a Handler is kept by getInstence until clear drops it.
 */
package com.belnetia.teamin.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {
	private static final String TAG = "SmsReceiver";
	private static final boolean DEBUG = true;
	public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private Handler mHandler = null;
	
	/**
	 * Leaves mHandler null, so an instance made this way decodes messages but sends nothing.
	 */
	public SmsReceiver() {
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (DEBUG) Log.d(TAG, "action : " + action);
		if (ACTION.equals(action)) {
			handleSmsReceived(intent, context);
		}
	}
	
	public SmsReceiver(Handler handle) {
		mHandler = handle;
	}
	
	public static SmsMessage[] getMessagesFromIntent(Intent intent) {
        // The SMS broadcast carries its parts as an array of raw PDUs under pdus; null here means
        // there are no parts.
        Object[] messages = (Object[]) intent.getSerializableExtra("pdus");
        SmsMessage[] msgs = null; 

        if (messages == null) {
            return null;
        }

        int pduCount = messages.length;
        msgs = new SmsMessage[pduCount];

        for (int i = 0; i < pduCount; i++) {
            byte[] pdu = (byte[]) messages[i];
            msgs[i] = SmsMessage.createFromPdu(pdu);
        }

        return msgs;
    }
	
	private void handleSmsReceived(Intent intent, Context context) {
        SmsMessage[] msgs = getMessagesFromIntent(intent);
        if (msgs != null) {
            // Only the first part is read, so text in later parts of a long message is never
            // matched.
            SmsMessage sms = msgs[0];
            String address = sms.getOriginatingAddress();
            String body = sms.getMessageBody();
            Log.d(TAG, "handleSmsReceived"
                    + (sms.isReplace() ? "(replace)" : "")
                    + ", address: " + address);
            String regex = "[a-zA-Z0-9]{4}"; // four a-z or A-Z or 0-9
            String regex2 = "";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(body);
            Pattern pattern2 = Pattern.compile(regex2);
            Matcher matcher2 = pattern2.matcher(body);
            if (matcher.find() && matcher2.find()) {
            	if (mHandler != null) { 
            		// group is the first four-character run: '1234 is the code' gives '1234', and
            		// 'abcde 99' gives 'abcd'.
            		String str = matcher.group();
    	    		Log.d(TAG, "macher found");
        	        Message m = mHandler.obtainMessage();
        	        m.obj = str;
        	        m.sendToTarget();
            	}
            }
            
        }
    }
	
	private static SmsReceiver sInstence = null;
	
	/**
	 * The handler is used only when the instance is first made; later calls return the existing
	 * one unchanged.
	 */
	public static synchronized SmsReceiver getInstence(Handler handle) {
		if (sInstence == null) {
			sInstence = new SmsReceiver(handle);
		}
		
		return sInstence;
	}
	
	public synchronized void clear() {
		sInstence = null;
		mHandler = null;
	}
}
