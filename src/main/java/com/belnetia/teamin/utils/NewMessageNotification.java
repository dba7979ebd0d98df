/*
 * Posts and updates two progress notifications, one for uploads and one for downloads, and
 * provides helpers to cancel them. Each kind keeps its builder in a static field. The show method
 * makes a fresh builder and posts it. The update methods change that same builder's progress and
 * text and post it again under the same id, and the completed methods drop the bar. Calls must
 * therefore start with Uploadnotify or downloadnotify; updates made before that only log an error.
 * All posting and cancelling goes through notify and cancel, which pair the shared tag with the
 * id.
 */
package com.belnetia.teamin.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belnetia.teamin.R;

import java.util.concurrent.atomic.AtomicInteger;

public class NewMessageNotification
{
	private static final String TAG = "NewMessageNotification";
	private static final boolean DEBUG = true;
	/**
	 * Each id is combined with NOTIFICATION_TAG, and posting again with the same tag and id
	 * replaces the shown notification instead of adding another.
	 */
	public static final int NEW_MESSAGE_ID = 1000;
	public static final int UPLOADING_ID = 1001;
	public static final int DOWNLOADING_ID = 1002;
	private static final String NOTIFICATION_TAG = "NewMessage";
	
	private static NotificationCompat.Builder mUploadBuilder;
	private static NotificationCompat.Builder mDownloadBuilder;
	private static AtomicInteger mUniqueToken = new AtomicInteger(0);
	/**
	 * Cancels all notifications of the app.
	 * @param context
	 * @param id
	 */
	public static void cancelNotification(Context context, int id)
	{
		// Neither the id argument nor this manager is read; the call ends in cancelAll, so every
		// notification of the app is removed.
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		cancelAll(context);
	}
	
	
	private static NotificationCompat.Builder builduploadNotification(Context context){
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// Auto-cancel makes the system remove the notification when the user taps it.
		builder.setSmallIcon(R.drawable.ic_launcher)
		.setAutoCancel(true);
		return builder;
	}
	/**
	 * Shows the upload notification.
	 * @param message The ticker text.
	 */
	public static void Uploadnotify(Context context ,String message,String title) {
		// A new builder is made on every call, so text and progress left from an earlier upload do
		// not carry over; the update methods keep using this one.
		mUploadBuilder = builduploadNotification(context);
		mUploadBuilder.setContentTitle(title)
		.setTicker(message);
		// Notify
		notify(context, mUploadBuilder.build(),UPLOADING_ID);
	}
    
    public static void updateUploadProgress(int count,String currentTime ,Context context) {
		if (mUploadBuilder == null) {
			Log.e(TAG, "notification is null, build first");
			return;
		}
		// Max is fixed at 100, so count works as a percentage: 40 draws the bar 40% full, and
		// currentTime becomes the line under the title.
		mUploadBuilder
		.setProgress(100, count, false)
		.setContentText(currentTime);
		notify(context, mUploadBuilder.build(),UPLOADING_ID);
	}
    
    public static void updateUplaodProgressCompleted(String title, Context context)
	{
		if (mUploadBuilder == null)
		{
			Log.e(TAG, "notification is null. build first.");
		}
		else
		{
			// Progress 0 of max 0 removes the bar, leaving the title and this text.
			mUploadBuilder.setContentText(title)
			.setProgress(0, 0, false);
			notify(context, mUploadBuilder.build(), UPLOADING_ID);
		}
	}
	/**
	 * cancel upload notify
	 * @param context
	 */
	public static void cancelUploadnotify(Context context) {
		// This clears only the upload notification.
		cancel(context, UPLOADING_ID);
	}
	
	
	private static NotificationCompat.Builder buildDownloadNotification(Context context){
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher)
		.setAutoCancel(true);
		return builder;
	}
	/**
	 * Shows the download notification.
	 * @param message The ticker text.
	 */
	public static void downloadnotify(Context context ,String message,String title) {
		// Same lifecycle as the upload builder: it is replaced here, then reused by
		// updateDownloadProgress and updateDownlaodProgressCompleted.
		mDownloadBuilder = buildDownloadNotification(context);
		mDownloadBuilder.setContentTitle(title)
		.setTicker(message);
		// Notify
		notify(context, mDownloadBuilder.build(),DOWNLOADING_ID);
	}
    
    public static void updateDownloadProgress(int count,String currentTime ,Context context) {
		if (mDownloadBuilder == null) {
			Log.e(TAG, "notification is null. build first.");
			return;
		}
		mDownloadBuilder
		.setProgress(100, count, false)
		.setContentText(currentTime);
		notify(context, mDownloadBuilder.build(),DOWNLOADING_ID);
	}
    
    public static void updateDownlaodProgressCompleted(String title, Context context)
	{
		if (mDownloadBuilder == null) {
			Log.e(TAG, "notification is null. build first.");
		} else {
			mDownloadBuilder.setContentText(title)
			.setProgress(0, 0, false);
			notify(context, mDownloadBuilder.build(), DOWNLOADING_ID);
		}
	}
	/**
	 * cancel download notify
	 * @param context
	 */
	public static void cancelDownloadnotify(Context context) {
		cancel(context, DOWNLOADING_ID);
	}
	
	
	@TargetApi(5)
	private static void notify(Context context, Notification notification,int id) {
		final NotificationManager nm =
				(NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 5 the tag and id pair identifies the notification. Below that only an int id
		// exists, so the tag's hash is used and the id is dropped; on those versions upload and
		// download posts replace one another.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			nm.notify(NOTIFICATION_TAG, id, notification);
		} else {
			nm.notify(NOTIFICATION_TAG.hashCode(), notification);
		}
	}
	
	
	@TargetApi(5)
	public static void cancel(final Context context, int id) {
		final NotificationManager nm =
				(NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// This must make the same choice of key as notify, or the cancel would not match the
		// posted notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			nm.cancel(NOTIFICATION_TAG, id);
		} else {
			nm.cancel(NOTIFICATION_TAG.hashCode());
		}
	}
	/**
	 * Cancel all notifications
	 * @param context
	 */
	public static void cancelAll(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
	
}
