/*
 * Posts and cancels the app's new-message notifications. Each of the three public builders uses a
 * fixed small icon and takes title, text, ticker, large icon, number and tap intent from a
 * NotificationMsg, with auto-cancel on. They differ only in sound: a caller-chosen raw resource,
 * the fixed rw resource, or none. All of them post through the private notify, under the tag
 * "NewMessage2" and the message's notify id. A later post with the same id therefore replaces the
 * earlier one, and cancel with that id removes it.
 */
package com.belnetia.teamin.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belnetia.teamin.R;

public class NewMessageNotification2 {
	private static final String NOTIFICATION_TAG = "NewMessage2";

	// 增加音频
	public static void notify(Context context, NotificationMsg msg, int soundID) {
		final Resources res = context.getResources();

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.top_logo)

		/***
		 * smallIcon small icon的位图 contentTitle 标题内容 contentText 标题下面的文本内容
		 * priority 优先级 number 扩展的文本左侧内容 ticker 标题栏内容文本，仅作为标题铺开，点击后立即消失 largeIcon
		 * 右侧的大图片， setSound 设置声音 setAutoCancel 自动取消
		 */
		.setContentTitle(msg.getTitle()).setContentText(msg.getText())
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setLargeIcon(msg.getLargeIcon()).setTicker(msg.getTicker())
				.setNumber(msg.getNumber())
				.setSound(Uri.parse("" + ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName()+"/"+soundID))// 增加音频
				.setContentIntent(
						PendingIntent.getActivity(context, 0, msg.getIntent(),
								PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true);

		notify(context, builder.build(), msg.getNotifyId());
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private static void notify(final Context context,
			final Notification notification, final int number) {
		// From Eclair on, the tag plus the id name the slot. Before Eclair there is no tagged
		// notify, so the tag's hashCode serves as the id, the number is ignored, and all messages
		// share one slot.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			final NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(NOTIFICATION_TAG, number, notification);
		} else {
			final NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(NOTIFICATION_TAG.hashCode(), notification);
		}
	}

	/**
	 * Must branch the same way as notify so it removes the same slot; below Eclair notifyId is
	 * ignored.
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static void cancel(final Context context, final int notifyId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			final NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(NOTIFICATION_TAG, notifyId);
		} else {
			final NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(NOTIFICATION_TAG.hashCode());
		}
	}

	public static void notify_todo(Context context, NotificationMsg msg) {
		final Resources res = context.getResources();

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.top_logo)

				.setContentTitle(msg.getTitle()).setContentText(msg.getText())
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setLargeIcon(msg.getLargeIcon()).setTicker(msg.getTicker())
				.setNumber(msg.getNumber())
				.setSound(Uri.parse("" + ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName()+"/"+R.raw.rw))// 增加音频
				.setContentIntent(
						PendingIntent.getActivity(context, 0, msg.getIntent(),
								PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true);

		notify(context, builder.build(), msg.getNotifyId());
	}
	
	/**
	 * Never calls setSound or setDefaults, so this builder adds no sound.
	 */
	public static void notify_noSound(Context context, NotificationMsg msg) {
		final Resources res = context.getResources();

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.top_logo)

				.setContentTitle(msg.getTitle()).setContentText(msg.getText())
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setLargeIcon(msg.getLargeIcon()).setTicker(msg.getTicker())
				.setNumber(msg.getNumber()).setContentIntent(
						PendingIntent.getActivity(context, 0, msg.getIntent(),
								PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true);

		notify(context, builder.build(), msg.getNotifyId());
	}
}
