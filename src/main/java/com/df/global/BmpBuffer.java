package com.df.global;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;

/**
 * Avatars and other small pictures, decoded once and kept in memory.
 */
public class BmpBuffer {
	static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * Shows the picture at path in iv. useCache keeps the decoded bitmap (keyed by path and file
	 * time, so a replaced file is read again); small samples it down to 256 pixels. Returns
	 * false, leaving iv as it was, when path is empty, the file is missing or it cannot be
	 * decoded.
	 */
	public static boolean setImg(String path, ImageView iv, boolean useCache, boolean small) {
		if (Sys.isEmpty(path))
			return false;
		File file = new File(path);
		if (!file.isFile())
			return false;
		String key = path + "|" + file.lastModified() + "|" + small;
		Bitmap bmp = useCache ? cache.get(key) : null;
		if (bmp == null) {
			bmp = small ? Pic.readBitmap(path, 256) : Pic.readBigBitmap(path);
			if (bmp == null)
				return false;
			if (useCache)
				cache.put(key, bmp);
		}
		iv.setImageBitmap(bmp);
		return true;
	}
}
