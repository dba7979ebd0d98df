package com.df.global;

import java.io.File;
import java.util.ArrayList;

/**
 * File names, sizes and kinds for the file picker.
 */
public class Path {
	static final String[] picSuffix = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
	static final String[] soundSuffix = {"mp3", "amr", "wav", "aac", "m4a", "ogg", "3gp", "wma", "flac"};

	/**
	 * The readable storage folders under /mnt; the picker rebuilds deeper paths as "/mnt/" + path.
	 */
	public static ArrayList<File> getDiskList() {
		ArrayList<File> al = new ArrayList<File>();
		File[] fs = new File("/mnt").listFiles();
		if (fs != null) {
			for (File f : fs) {
				if (f.isDirectory() && f.listFiles() != null)
					al.add(f);
			}
		}
		File sd = new File("/mnt/sdcard");
		if (al.isEmpty() && sd.isDirectory())
			al.add(sd);
		return al;
	}

	public static String getFileName(File file) {
		return file.getName();
	}

	/**
	 * "" for a folder.
	 */
	public static String getFileSize(File file) {
		if (file.isDirectory())
			return "";
		return Sys.getByte(file.length());
	}

	/**
	 * The text after the last dot, "" when there is none.
	 */
	public static String getSuffix(String fileName) {
		int i = fileName.lastIndexOf('.');
		return i < 0 ? "" : fileName.substring(i + 1);
	}

	public static boolean suffixIsPic(String suffix) {
		return inList(suffix, picSuffix);
	}

	public static boolean suffixIsSound(String suffix) {
		return inList(suffix, soundSuffix);
	}

	public static boolean isPic(String fileName) {
		return suffixIsPic(getSuffix(fileName));
	}

	static boolean inList(String suffix, String[] list) {
		for (String s : list) {
			if (s.equalsIgnoreCase(suffix))
				return true;
		}
		return false;
	}
}
