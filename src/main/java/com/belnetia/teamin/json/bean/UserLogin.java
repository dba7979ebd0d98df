/*
 * Collects what a login request sends: phone number, password, device id and device details.
 * Either constructor fills every field at once, from typed input or from Var's current user, and
 * then reads the app's version name. tel, dsn and pwd are transient, so Gson leaves them out of
 * getUserLoginJson's DevRootKey-wrapped JSON. They travel only through getUserLoginMap, which
 * keeps credentials apart from device details.
 */
package com.belnetia.teamin.json.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.belnetia.model.Var;
import com.belnetia.teamin.CommonApplication;
import com.belnetia.teamin.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class UserLogin {

	/** 用户号码 */
	@SerializedName("tel")
	private transient String mPhoneNum = null;

	/** 设备序列号，唯一标识 */
	@SerializedName("dsn")
	private transient String mDeviceFlag = null;

	/** 用户密码 */
	@SerializedName("pwd")
	private transient String mPasswd = null;

	/** IMEI */
	@SerializedName("imei")
	private String mImei = null;

	/** 操作系统：Android ,ios */
	@SerializedName("os")
	private String mOs = "Android";

	/** app : teamin */
	@SerializedName("app")
	private String app = "Teamin";

	/** 系统版本：4.0 */
	@SerializedName("os_ver")
	private String mOSVersion;

	/** 设备型号：Coolpat 7326 */
	@SerializedName("model")
	private String mModel;

	/** 当前接入网络：cmwap，cmnet，ctwap，ctnet */
	@SerializedName("apn")
	private String mApn;

	/** 屏幕宽度 */
	@SerializedName("x")
	private String mXdpi;

	/** 屏幕高度 */
	@SerializedName("y")
	private String mYdpi;

	@SerializedName("ver")
	private String mver;

	/**
	 * The password is trimmed, lower-cased and given a fixed suffix before MD5, so " Secret " and
	 * "secret" hash alike; a null password makes trim() throw.
	 */
	public UserLogin(Context context, String phoneNum, String password) {
		this.mPhoneNum = phoneNum;
		this.mPasswd = AppUtils.MD5(password.trim().toLowerCase() + "xpwd");
		mDeviceFlag = AppUtils.getDeviceId();
		mImei = AppUtils.getImei(context);

		mOSVersion = AppUtils.getOSVersion();
		mModel = AppUtils.getModel();

		mApn = AppUtils.getCurrentNetWorkType(context);
		mXdpi = AppUtils.getXdpi(context);
		mYdpi = AppUtils.getYdpi(context);
		updateVerInfo();
	}

	/**
	 * Takes Var's stored telphone and password as they stand, with no trimming, lower-casing or
	 * hashing, unlike the other constructor.
	 */
	public UserLogin(Context context) {
		this.mPhoneNum = Var.getUser().telphone;
		this.mPasswd = Var.getUser().password;
		mDeviceFlag = AppUtils.getDeviceId();
		mImei = AppUtils.getImei(context);
		mOSVersion = AppUtils.getOSVersion();
		mModel = AppUtils.getModel();
		mApn = AppUtils.getCurrentNetWorkType(context);
		mXdpi = AppUtils.getXdpi(context);
		mYdpi = AppUtils.getYdpi(context);
		updateVerInfo();
	}

	/**
	 * Gets versionName through the application's PackageManager. A null versionName turns into the
	 * text "null" through + "". On NameNotFoundException mver stays null, and Gson omits null
	 * fields by default, so "ver" disappears.
	 */
	private void updateVerInfo() {
		try {
			PackageManager pm = CommonApplication.getApplication()
					.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(CommonApplication
					.getApplication().getPackageName(),
					PackageManager.GET_ACTIVITIES);
			mver = pi.versionName + "";
		} catch (PackageManager.NameNotFoundException e) {
			// Should not happen...
			e.printStackTrace();
		}
	}

	/**
	 * @return 用户登录信息的json格式
	 */
	public String getUserLoginJson() {
		Gson gson = new Gson();
		// set rootKey
		DevRootKey rootKey = new DevRootKey();
		rootKey.setDev(this);
		return gson.toJson(rootKey);
	}

	/**
	 * Builds a new map on each call from pwd, tel and dsn as stored; a null field becomes a null
	 * value under its key.
	 */
	public Map<String, String> getUserLoginMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pwd", mPasswd);
		params.put("tel", mPhoneNum);
		params.put("dsn", mDeviceFlag);

		return params;
	}

	/**
	 * @return 获取用户号码
	 */
	public String getUserNum() {
		return mPhoneNum;
	}

	/**
	 * @return 获取用户密码
	 */
	public String getUserPasswd() {
		return mPasswd;
	}

}
