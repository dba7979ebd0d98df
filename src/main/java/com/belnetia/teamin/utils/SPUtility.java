/*
 * Holds one process-wide wrapper around the app's default SharedPreferences and offers typed
 * getters for flags, counters and cached strings, each with its own default when the key is unset.
 * getInstence creates the wrapper on first use and keeps the Context given then; the two-argument
 * form always replaces it. Writes go through setPrefValue, which stores strings only. The class
 * also carries a static user icon bitmap and a helper that draws a drawable above a TextView's
 * text.
 */
package com.belnetia.teamin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.belnetia.model.Var;

import java.util.HashMap;

public class SPUtility {
	public static final String TAG = "weiqun";
	
	private Context mContext = null;
	private SharedPreferences mPref = null;
	
	private HashMap<String, Object> mObjectCache = null;
	
	public static final String WELCOME = "welcome";
	public static final String SP_IGNORE_ENTRY = "ignore_entry";
	public static final String HAS_DERTY_DATA_PIC_CAKE = "has_derty_data_pic_cake";
	public static final String HAS_DERTY_DATA_PIC_ORG = "has_derty_data_pic_org";
	public static final String IS_FIRST_LAUNCH = "is_first_launch";
	public static final String SELL_COUNT_INCREASE = "sell_count_increase";
	public static final String SP_CLOUD_DATA = "cloud_data";
	public static final String LAST_MONTH_TAG = "last_month_tag";
	public static final String IS_DATA_INITED = "is_data_init";
	public static final String AUTO_DOWNLOAD_IN_WIFI = "auto_download_in_wifi";
	public static final String ERROR_RETRY_FLAG = "error_retry";
	public static final String MQTT_RETRY_FLAG = "mqtt_retry";
	public static final String NEED_VERSION_CHECK = "version_check";
	public static final String GUILD_SHOWN_NUM = "guild_shown_num";
	public static final String MAIN_FIRST = "main_first";
	public static final String INVITE_FIRST = "invite_first";
	public static final String COMMUNICATION_FIRST = "communication_first";
	public static final String SHOW_HINT = "show_hint";
	
	
	private static SPUtility mInstence = null;
	/**
	 * Static, so it is shared by all callers and outlives any single screen until it is set again.
	 */
	public static Bitmap UserIconBitMap;
	public static Bitmap getUserIconBitMap() {
		return UserIconBitMap;
	}
	public static void setUserIconBitMap(Bitmap userIconBitMap) {
		UserIconBitMap = userIconBitMap;
	}
	private SPUtility(Context ctx) {
		mContext = ctx;
		initUtlity();
	}
	
	private void initUtlity() {
		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	/**
	 * Fetches the default preferences again for the stored Context and replaces mPref with them.
	 */
	public void refresh() {
		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	/**
	 * Only the first call's Context is kept; later calls return the existing wrapper and ignore
	 * their argument.
	 */
	public static synchronized SPUtility getInstence(Context mContext) {
		if (mInstence == null) {
			mInstence = new SPUtility(mContext);
		}
		Log.d(TAG, "mInstence" + mInstence);
		return mInstence;
	}
	
	/**
	 * needReset is not read: every call builds a new wrapper from this Context and makes it the
	 * shared instance.
	 */
	public static synchronized SPUtility getInstence(Context mContext, boolean needReset) {
		mInstence = new SPUtility(mContext);
		Log.d(TAG, "mInstence" + mInstence);
		return mInstence;
	}
	
	public SharedPreferences getSharedPref() {
		return mPref;
	}
	
	public static String getSessionId() {
		return Var.getUser().sid;
	}
	
	public boolean isPicCakeDerty() {
		// Defaults to true, so an unset key counts as dirty until something stores false.
		boolean isUpdateDirty = mPref.getBoolean(HAS_DERTY_DATA_PIC_CAKE, true);
		return isUpdateDirty;
	}
	
	public boolean isIgnoreEntry() {
		return mPref.getBoolean(SP_IGNORE_ENTRY, false);
	}
	
	public boolean isPicOrgDerty() {
		boolean isUpdateDirty = mPref.getBoolean(HAS_DERTY_DATA_PIC_ORG, true);
		return isUpdateDirty;
	}
	
	public boolean getIsFirstLaunch() {
		return mPref.getBoolean(IS_FIRST_LAUNCH, true);
	}
	
	public String getIncrease() {
		String str = mPref.getString(SELL_COUNT_INCREASE, null);
		return str;
	}
	
	public String getCloudData() {
		String str = mPref.getString(SP_CLOUD_DATA, null);
		return str;
	}
	
	public int getMonthTag() {
		return mPref.getInt(LAST_MONTH_TAG, 0);
	}
	
	public boolean getIsDataInited() {
		return mPref.getBoolean(IS_DATA_INITED, false);
	}
	
	/**
	 * commit writes synchronously and its result is discarded. Only strings are stored, so writing
	 * a key that is read with getBoolean or getInt, such as IS_FIRST_LAUNCH, through this method
	 * would make that getter throw ClassCastException.
	 */
	public void setPrefValue(String key, String value) {
		SharedPreferences.Editor prefE = mPref.edit();
		prefE.putString(key, value);
		prefE.commit();
	}
	
	/**
	 * The text becomes a space, a newline and then text. The image span covers the space at index
	 * 0, so the drawable sits on its own line above the text: 'Chat' shows as the icon over
	 * 'Chat'.
	 */
	public static void setTextWithIcon(TextView textView, Drawable d, String text) {
		//创建一个SpannableStringBuilder对象
        SpannableStringBuilder builder = new SpannableStringBuilder();
		//设置图片的显示大小
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());  
        //创建一个ImageSpan对象，参数ImageSpan.ALIGN_BOTTOM表示底部对齐　　  
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
      //设置" "对应的要显示的图片
        SpannableString textSpan = new SpannableString(" " + "\n" + text);
      //用span对象来替换" "
        textSpan.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(textSpan);
      //将选择的图片和字符串先添加到textView
        textView.setText(builder);
        // Centre gravity places both the icon line and the text line in the middle of the view.
        textView.setGravity(Gravity.CENTER);
        return;
	}
	
	public boolean getAudoDownloadAttachment() {
		return mPref.getBoolean(AUTO_DOWNLOAD_IN_WIFI, true);
	}
	
	public boolean isErrorRetry() {
		return mPref.getBoolean(ERROR_RETRY_FLAG, false);
	}
	
	public boolean isMqttRetry() {
		return mPref.getBoolean(MQTT_RETRY_FLAG, false);
	}
	
	public boolean isNeedVersionCheck() {
		return mPref.getBoolean(NEED_VERSION_CHECK, true);
	}
	
	public boolean isNeedWelcomePage() {
		return mPref.getBoolean(WELCOME, true);
	}
	
	/**
	 * An unset key reads as 1, not 0.
	 */
	public int getGuildShownNum() {
		return mPref.getInt(GUILD_SHOWN_NUM, 1);
	}
	
	/**
	 * The key is the literal wifi_checkbox rather than one of the constants above, and it defaults
	 * to true.
	 */
	public boolean isOnlyWifi() {
		return mPref.getBoolean("wifi_checkbox", true);
	}
	
	public boolean isFirstMainActivity() {
		return mPref.getBoolean(MAIN_FIRST, true);
	}
	
	public boolean isFirstInviteActivity() {
		return mPref.getBoolean(INVITE_FIRST, true);
	}
	
	public boolean isFirstCommunication() {
		return mPref.getBoolean(COMMUNICATION_FIRST, true);
	}
	
	public boolean ifShowHint() {
		return mPref.getBoolean(SHOW_HINT, true);
	}
}
