package com.df.global;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Opening a file in another app, and the speaker/earpiece switch.
 */
public class Audio {

	/**
	 * Opens the file with the app registered for its extension's MIME type (any app when the
	 * type is unknown).
	 */
	public static void startFile(Context cont, String path) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				Path.getSuffix(new File(path).getName()).toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), type != null ? type : "*/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			cont.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Sys.msg("没有可以打开此文件的应用");
		}
	}

	/**
	 * true plays through the loudspeaker, false through the earpiece.
	 */
	public static void setSpeakerphoneOn(boolean on) {
		AudioManager am = (AudioManager) Sys.appContext.getSystemService(Context.AUDIO_SERVICE);
		am.setMode(on ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
		am.setSpeakerphoneOn(on);
	}
}
