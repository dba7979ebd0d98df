package com.belnetia.teamin.utils;

import com.belnetia.model.Var;
import com.df.global.Sys;

import java.io.File;

/**
 * Files of the signed-in user on external storage.
 */
public class FileManager {

	/**
	 * The signed-in user's folder (created); readable by other apps, so an APK saved there can
	 * be installed.
	 */
	public static File getCurrentUserDirectory() {
		String uid = Var.getUser().uid;
		return new File(Sys.createMenu(Sys.getExternalStorage() + "belnetia/"
				+ (Sys.isEmpty(uid) ? "guest" : uid) + "/"));
	}

	/**
	 * The avatar file of the member uid.
	 */
	public static String getPhotoFileName(String uid) {
		return Sys.createMenu(getCurrentUserDirectory() + "/photo/") + uid + ".jpg";
	}

	/**
	 * Creates the folders and the empty file at path; an existing file is kept. Null when the
	 * file cannot be made.
	 */
	public static File createNewFileInSDCard(String path) {
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			if (!file.exists() && !file.createNewFile())
				return null;
			return file;
		} catch (Exception e) {
			Var.log(e);
			return null;
		}
	}
}
