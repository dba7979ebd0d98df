/*
 * Mutable NotificationMsg that NotificationHelper fills setter by setter before passing it to
 * NewMessageNotification2. Fields never set stay null or 0, so an unset notify id posts into slot
 * 0.
 */
package com.belnetia.teamin.notification;

import android.content.Intent;
import android.graphics.Bitmap;

public class TextNotificationMsg implements NotificationMsg {

        private String mTicker;
        private String mTitle;
        private String mText;
        private Bitmap mIcon;
        /**
         * The shown builders put this large icon on the notification; their small icon is a fixed
         * drawable, not getIcon.
         */
        private Bitmap mLargeIcon;
        private int mNumber;
        private Intent mIntent;
        private int mNotifyId;
        /**
         * Not part of NotificationMsg, so builders that read through the interface never see it;
         * the sound comes from NotificationHelper's sound_type argument instead.
         */
        private String soundType;
        
        
        

        public String getSoundType() {
            return soundType;
        }

        public void setSoundType(String soundType) {
            this.soundType = soundType;
        }

        public void setTicker(final String ticker) {
            mTicker = ticker;
        }

        public void setTitle(final String title) {
            mTitle = title;
        }

        public void setText(final String text) {
            mText = text;
        }

        public void setIcon(final Bitmap icon) {
            mIcon = icon;
        }

        public void setLargeIcon(final Bitmap icon) {
            mLargeIcon = icon;
        }

        public void setNumber(final int num) {
            mNumber = num;
        }

        public void setIntent(final Intent intent) {
            mIntent = intent;
        }

        /**
         * Together with the tag "NewMessage2", this id decides which notification already shown a
         * post replaces.
         */
        public void setNotifyId(final int id) {
            mNotifyId = id;
        }

        @Override
        public String getTicker() {
            return mTicker;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        @Override
        public String getText() {
            return mText;
        }

        @Override
        public Bitmap getIcon() {
            return mIcon;
        }

        @Override
        public Bitmap getLargeIcon() {
            return mLargeIcon;
        }

        @Override
        public int getNumber() {
            return mNumber;
        }

        @Override
        public Intent getIntent() {
            return mIntent;
        }

        @Override
        public int getNotifyId() {
            return mNotifyId;
        }

  
}
