package com.df;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.df.global.Sys;

import java.util.UUID;

/**
 * Device and package facts. getDeviceID is also the MQTT client id, so it stays within 23
 * characters: ANDROID_ID, or else a random id kept in the app's preferences.
 */
public class Pack {
	static String deviceId;

	public static synchronized String getDeviceID() {
		if (deviceId == null) {
			Context cont = Sys.appContext;
			String id = Settings.Secure.getString(cont.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (Sys.isEmpty(id)) {
				SharedPreferences sp = cont.getSharedPreferences("pack", Context.MODE_PRIVATE);
				id = sp.getString("did", null);
				if (id == null) {
					id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
					sp.edit().putString("did", id).commit();
				}
			}
			deviceId = id.length() > 23 ? id.substring(0, 23) : id;
		}
		return deviceId;
	}

	public static boolean isAppInstalled(String packageName) {
		try {
			Sys.appContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
