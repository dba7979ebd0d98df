/*
 * Read-only view of what NewMessageNotification2 needs to build a notification; getNotifyId picks
 * which slot a post replaces or cancel removes.
 */
package com.belnetia.teamin.notification;

import android.content.Intent;
import android.graphics.Bitmap;

public interface NotificationMsg {

        String getTicker();
        String getTitle();
        String getText();
        Bitmap getIcon();
        Bitmap getLargeIcon();
        int getNumber();
        Intent getIntent();
        int getNotifyId();
    }
