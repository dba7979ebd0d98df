package com.df.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Camera and gallery requests (their results come back through Sys.onActivityResult), sampled
 * bitmap decoding, EXIF and JPEG compression.
 */
public class Pic {
	/**
	 * Pending gallery (33454) or crop (33456) callback.
	 */
	public static Func1<String> getFileTable;
	/**
	 * Pending camera (33455) callback.
	 */
	public static Func1<String> takePhotoFunc;

	public static String getCropFile() {
		return Sys.getDataDir() + "crop.jpg";
	}

	public static String getCameraFile() {
		return Sys.getDataDir() + "camera.jpg";
	}

	public static void takePhoto(Activity act, Func1<String> onPath) {
		takePhotoFunc = onPath;
		new File(getCameraFile()).delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getCameraFile())));
		act.startActivityForResult(intent, 33455);
	}

	public static void getImageFile(Activity act, Func1<String> onPath) {
		getFileTable = onPath;
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		act.startActivityForResult(intent, 33454);
	}

	public static void showBigPic(String path, ImageView iv) {
		iv.setImageBitmap(readBigBitmap(path));
	}

	/**
	 * Decodes the picture sampled down to the screen's longer side; null when it cannot be
	 * decoded.
	 */
	public static Bitmap readBigBitmap(String path) {
		DisplayMetrics dm = Sys.appContext.getResources().getDisplayMetrics();
		return readBitmap(path, Math.max(dm.widthPixels, dm.heightPixels));
	}

	/**
	 * Halves the size until the longer side is at most maxSide.
	 */
	static Bitmap readBitmap(String path, int maxSide) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		if (op.outWidth <= 0 || op.outHeight <= 0)
			return null;
		int side = Math.max(op.outWidth, op.outHeight);
		op.inSampleSize = 1;
		while (side / op.inSampleSize > maxSide)
			op.inSampleSize *= 2;
		op.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, op);
	}

	/**
	 * The EXIF Orientation tag (1..8), 0 when it cannot be read.
	 */
	public static int readPictureOrientation(String path) {
		try {
			return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		} catch (Exception e) {
			Sys.logErr(e);
			return 0;
		}
	}

	/**
	 * The rotation the EXIF orientation asks for, in degrees.
	 */
	public static int readPictureDegree(String path) {
		switch (readPictureOrientation(path)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
		}
	}

	/**
	 * Writes src as a JPEG of at most 1280 pixels on its longer side into dst, keeping the EXIF
	 * orientation; false when src cannot be decoded or dst written.
	 */
	public static boolean compressAuto(String src, String dst) {
		Bitmap bmp = readBitmap(src, 1280);
		if (bmp == null)
			return false;
		try {
			FileOutputStream out = new FileOutputStream(dst);
			try {
				if (!bmp.compress(Bitmap.CompressFormat.JPEG, 80, out))
					return false;
			} finally {
				out.close();
			}
			int ori = readPictureOrientation(src);
			if (ori > 1) {
				ExifInterface exif = new ExifInterface(dst);
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ori));
				exif.saveAttributes();
			}
			return true;
		} catch (Exception e) {
			Sys.logErr(e);
			return false;
		} finally {
			bmp.recycle();
		}
	}

	/**
	 * Lets the gallery see a saved picture.
	 */
	public static void scanPhoto(Context cont, String path) {
		MediaScannerConnection.scanFile(cont, new String[]{path}, null, null);
	}
}
