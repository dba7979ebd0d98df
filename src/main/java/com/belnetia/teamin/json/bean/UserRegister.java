/*
 * Collects what a registration request sends: phone number, hashed password, verification code and
 * device details. The constructor fills every field and then reads the app's version code. tel,
 * dsn, pwd and code are transient, so getUserRegisterJson's DevRootKeyReg-wrapped JSON carries
 * only device fields. The credentials and code travel through getUserRegisterMap.
 */
package com.belnetia.teamin.json.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.belnetia.teamin.CommonApplication;
import com.belnetia.teamin.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户注册
 */
public class UserRegister {

	@SerializedName("tel")
	private transient String mPhoneNum = null;

	@SerializedName("dsn")
	private transient String mDeviceId = null;

	@SerializedName("pwd")
	private transient String mPasswd = null;
	
	@SerializedName("code")
	private transient String mCode = null;

	/** IMEI */
	@SerializedName("imei")
	private String mImei = null;

	/** 操作系统：Android */
	@SerializedName("os")
	private String mOS = "Android";

	/** 操作系统版本:4.0 */
	@SerializedName("os_var")
	private String mOSVersion = null;

	/** 设备型号：酷派7236 */
	@SerializedName("model")
	private String mModel = null;

	/** 当前接入网络：cmwap,cmnet,ctwap,ctnet */
	@SerializedName("apn")
	private String mApn = null;

	/** 屏幕宽度 */
	@SerializedName("x")
	private String mXdpi = null;

	/** 屏幕高度 */
	@SerializedName("y")
	private String mYdpi = null;

	/** 做版本号用 */
	@SerializedName("ver")
	private String mAppVersion;
	
	  @SerializedName("app")
      private String app ="Teamin";

	/**
	 * The password gets the same trim, lower-case, suffix and MD5 as UserLogin's first
	 * constructor, so one typed password gives the same pwd at registration and at login.
	 */
	public UserRegister(Context context, String phoneNum, String passwd
			,String name, String code) {
		this.mPhoneNum = phoneNum;
		this.mPasswd = AppUtils.MD5(passwd.trim().toLowerCase() + "xpwd");
		mDeviceId = AppUtils.getDeviceId();
		mImei = AppUtils.getImei(context);
		mOSVersion = AppUtils.getOSVersion();
		mModel = AppUtils.getModel();
		mApn = AppUtils.getCurrentNetWorkType(context);
		mXdpi = AppUtils.getXdpi(context);
		mYdpi = AppUtils.getYdpi(context);
		mCode = code;
		updateVerInfo();
	}

	/**
	 * Stores versionCode as a decimal string, not the versionName that UserLogin sends; for
	 * example, code 12 becomes "12". On NameNotFoundException it stays null and Gson drops "ver".
	 */
	private void updateVerInfo() {
		try {
			PackageManager pm = CommonApplication.getApplication()
					.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(CommonApplication
					.getApplication().getPackageName(),
					PackageManager.GET_ACTIVITIES);
			mAppVersion = pi.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			// Should not happen...
			e.printStackTrace();
		}
	}

	/**
	 * @return 用户注册信息的json格式
	 */
	public String getUserRegisterJson() {
		Gson gson = new Gson();
		// set rootKey
		DevRootKeyReg rootKey = new DevRootKeyReg();
		rootKey.setDev(this);

		return gson.toJson(rootKey);
	}

	/**
	 * Uses the same keys as UserLogin's map plus "code", with values as stored; a null code
	 * becomes a null entry.
	 */
	public Map<String, String> getUserRegisterMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pwd", mPasswd);
		params.put("tel", mPhoneNum);
		params.put("dsn", mDeviceId);
		params.put("code", mCode);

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
