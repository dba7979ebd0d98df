/*
 * Turns a message string into a notification and picks the sound from a file name. "xx.wav" and
 * "sq.mp3" choose a raw resource passed to notify, "rw.wav" goes to notify_todo, and any other
 * value, null included, posts silently.
 */
package com.belnetia.teamin.notification;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.belnetia.teamin.R;
import com.belnetia.teamin.activity.MainList_Activity;

public class NotificationHelper {

	static public void showNotification(Context ctx, String msg, String key,
            String sound_type) {
		// Null becomes "" so the equals checks below cannot throw, and it falls through to the
		// silent branch.
		if(sound_type==null){
			sound_type = "";
		}
        final TextNotificationMsg not = buildTextNotification(ctx, msg, key);
        if(sound_type.equals("xx.wav")){
        	NewMessageNotification2.notify(ctx, not, R.raw.message);
        	Log.i("xx.wav","文字，语音通知");
        }else if(sound_type.equals("sq.mp3")){
        	NewMessageNotification2.notify(ctx, not, R.raw.sp);
        }else if(sound_type.equals("rw.wav")){
			NewMessageNotification2.notify_todo(ctx, not);
			Log.i("xx.wav","第一次待办的声音");
		}else{
			NewMessageNotification2.notify_noSound(ctx, not);
			Log.i("xx.wav","没有声音");
		}
    }
	
	/**
	 * Uses msg as the ticker, title and text, and the launcher bitmap as both icons. The notify id
	 * is fixed at 0, so each call replaces the previous notification instead of stacking a new
	 * one. A tap opens MainList_Activity.createIntent's intent.
	 */
	private static TextNotificationMsg buildTextNotification(final Context ctx,
            final String msg, final String id) {

		final Resources res = ctx.getResources();
        final TextNotificationMsg notification = new TextNotificationMsg();

        final Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);

        String ticker = msg;
        String title = msg;
        String text = msg;
        System.out.println(msg);
        notification.setIcon(picture);
        notification.setLargeIcon(picture);
        notification.setNotifyId(0);
        notification.setNumber(1);
        notification.setText(text);
        notification.setTicker(ticker);
        notification.setTitle(title);
        notification.setIntent(MainList_Activity.createIntent(ctx));

        return notification;
    }
	
}
