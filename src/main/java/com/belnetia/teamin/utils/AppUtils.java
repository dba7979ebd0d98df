package com.belnetia.teamin.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.belnetia.base.http.Iface.HttpRequestResult;
import com.belnetia.base.http.NetworkUtils;
import com.belnetia.model.MsgList;
import com.belnetia.model.Var;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.json.bean.ErrOrOkData;
import com.df.Pack;
import com.df.global.Pic;
import com.df.global.Sys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Shared helpers of the screens: action bar set-up, toasts, request errors, device facts, dates,
 * images and SQL id lists.
 */
public final class AppUtils {

	/** Menu titles take the colour the app marks its highlights with. */
	private static final int MENU_TEXT_COLOR = 0xff507daf;

	private AppUtils() {
	}

	public static void showToast(Context context, String msg, boolean longTime) {
		Sys.msg(msg, longTime);
	}

	public static void showToast(Context context, int resId, boolean longTime) {
		Sys.msg(context.getString(resId), longTime);
	}

	/**
	 * True when the request failed: a result code other than 200, or a reply whose "ok" is not
	 * "1". The reason is toasted: the server's first "err" text, or a network message.
	 */
	public static boolean handleErrorMsg(HttpRequestResult result, Context context) {
		if (result.getResultCode() != 200) {
			showToast(context, result.getResultCode() == HttpRequestResult.NETWORK_NOT_AVAILABLE
					? "网络不可用，请检查网络设置" : "网络连接失败，请稍后重试", false);
			return true;
		}
		ErrOrOkData eok = null;
		try {
			eok = JsonHelper.convertToObject(result.getResultMsg(), ErrOrOkData.class);
		} catch (Exception e) {
		}
		if (eok == null || !"1".equals(eok.getOk())) {
			String err = eok == null ? "" : eok.getError();
			showToast(context, Sys.isEmpty(err) ? "请求失败" : err, false);
			return true;
		}
		return false;
	}

	/**
	 * Title and subtitle with the back arrow; a missing title lets the subtitle take its place.
	 */
	public static void initActionBar(AppCompatActivity act, String title, String subtitle) {
		initActionBar2(act, title, subtitle);
	}

	public static void initActionBar2(AppCompatActivity act, String title, String subtitle) {
		ActionBar bar = setTitles(act, title, subtitle);
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setHomeButtonEnabled(true);
		}
	}

	/**
	 * As initActionBar2, without the back arrow (for a root screen).
	 */
	public static void initActionBar3(AppCompatActivity act, String title, String subtitle) {
		ActionBar bar = setTitles(act, title, subtitle);
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(false);
		}
	}

	private static ActionBar setTitles(AppCompatActivity act, String title, String subtitle) {
		ActionBar bar = act.getSupportActionBar();
		if (bar == null)
			return null;
		if (Sys.isEmpty(title)) {
			title = subtitle;
			subtitle = null;
		}
		bar.setDisplayShowTitleEnabled(true);
		bar.setTitle(title == null ? "" : title);
		bar.setSubtitle(Sys.isEmpty(subtitle) ? null : subtitle);
		return bar;
	}

	/**
	 * Shows the overflow button even on devices with a menu key.
	 */
	public static void getOverflowMenu(Activity act) {
		try {
			ViewConfiguration config = ViewConfiguration.get(act);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
		}
	}

	public static void setMenuTextColor(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			CharSequence title = item.getTitle();
			if (title == null)
				continue;
			SpannableString s = new SpannableString(title.toString());
			s.setSpan(new ForegroundColorSpan(MENU_TEXT_COLOR), 0, s.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			item.setTitle(s);
		}
	}

	public static String MD5(String str) {
		return NetworkUtils.getMD5(str);
	}

	public static String getDeviceId() {
		return Pack.getDeviceID();
	}

	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * "WIFI", "MOBILE", ... of the connected network; null when offline.
	 */
	public static String getCurrentNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return (info == null || !info.isConnected()) ? null : info.getTypeName();
	}

	public static String getXdpi(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return String.valueOf(dm.xdpi);
	}

	public static String getYdpi(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return String.valueOf(dm.ydpi);
	}

	/**
	 * An 11-digit mobile number starting with 1 and a second digit of 3 to 9.
	 */
	public static boolean isPhoneNumber(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	/**
	 * Drops spaces and dashes and a leading "+86" or "86" from a number of the address book.
	 */
	public static String formateTel(String tel) {
		if (tel == null)
			return null;
		tel = tel.replaceAll("[\\s-]", "");
		if (tel.startsWith("+86"))
			tel = tel.substring(3);
		else if (tel.startsWith("86") && tel.length() == 13)
			tel = tel.substring(2);
		return tel;
	}

	/**
	 * An SQL value list "('a','b')" for "in"; "()" for none.
	 */
	public static String getQueryArgs(List<String> list) {
		StringBuilder sb = new StringBuilder("(");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0)
					sb.append(",");
				String s = list.get(i) == null ? "" : list.get(i);
				sb.append("'").append(s.replace("'", "''")).append("'");
			}
		}
		return sb.append(")").toString();
	}

	public static String getQueryArgsString(List<String> list) {
		return getQueryArgs(list);
	}

	public static String createUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * The bitmap of an image file; null for no path, a missing file or an unreadable image.
	 */
	public static Bitmap decodeFile(String path) {
		if (Sys.isEmpty(path) || !new File(path).exists())
			return null;
		try {
			return Pic.readBigBitmap(path);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Decodes the image at uri, sampled down to about maxWidth x maxHeight; null on failure.
	 */
	public static Bitmap decodeUri(Context context, Uri uri, int maxWidth, int maxHeight) {
		InputStream in = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opt);
			in.close();
			int sample = 1;
			while (opt.outWidth / (sample * 2) >= maxWidth
					|| opt.outHeight / (sample * 2) >= maxHeight)
				sample *= 2;
			opt = new BitmapFactory.Options();
			opt.inSampleSize = sample;
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, opt);
		} catch (Exception e) {
			Var.log(e);
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * JPEG bytes of the image at uri, at most maxWidth x maxHeight and, lowering the quality as
	 * needed, at most maxBytes; an empty array when the image cannot be read.
	 */
	public static byte[] getCropImageData(Context context, Uri uri, int maxWidth, int maxHeight,
			int maxBytes) {
		Bitmap bm = decodeUri(context, uri, maxWidth, maxHeight);
		if (bm == null)
			return new byte[0];
		float scale = Math.min(1f, Math.min((float) maxWidth / bm.getWidth(),
				(float) maxHeight / bm.getHeight()));
		if (scale < 1f)
			bm = Bitmap.createScaledBitmap(bm, Math.max(1, (int) (bm.getWidth() * scale)),
					Math.max(1, (int) (bm.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > maxBytes && quality > 10) {
			quality -= 10;
			out.reset();
			bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	/**
	 * Time of day for today, the date for another day of this year, the date with the year for
	 * another year; fullFormat always gives date and time.
	 */
	public static String formatTimeStampString(Context context, long when, boolean fullFormat) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(when);
		Calendar now = Calendar.getInstance();
		int flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL;
		if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR))
			flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
		else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR))
			flags |= DateUtils.FORMAT_SHOW_DATE;
		else
			flags |= DateUtils.FORMAT_SHOW_TIME;
		if (fullFormat)
			flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
		return DateUtils.formatDateTime(context, when, flags);
	}

	/**
	 * "yyyy-MM-dd" of a time in milliseconds.
	 */
	public static String formatTimeYYYYMMDD(Context context, long time) {
		return parseDate(new Date(time), "yyyy-MM-dd");
	}

	/**
	 * The current month, 1 to 12.
	 */
	public static int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static Date LongTimeConvertData(long millis) {
		return new Date(millis);
	}

	public static String parseDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Friendly time of the conversation list: today, yesterday, tomorrow, else the date (see
	 * Var.getTime). pattern is not used.
	 */
	public static String parseDate2(Date date, String pattern) {
		return Var.getTime(System.currentTimeMillis(), date.getTime());
	}

	/**
	 * Display text of a message's content by its type: the message's own getContentText (the
	 * recognized text of a voice message, a word for a picture, link, position, attachment).
	 */
	public static String getMsgContent(String content, int type) {
		MsgList.MsgResult m = new MsgList.MsgResult();
		m.content = content;
		m.type = type;
		m.soundData = m.getContentSound();
		return m.getContentText();
	}

	/**
	 * Sets the text with web addresses and phone numbers as links.
	 */
	public static void setTextSpan(Context context, TextView tv, String text) {
		tv.setText(text == null ? "" : text);
		Linkify.addLinks(tv, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
	}
}
