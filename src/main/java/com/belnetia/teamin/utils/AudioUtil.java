/*
 * Keeps one shared MediaPlayEx player and remembers the file and icon now playing. Tapping the
 * same file toggles pause and resume; tapping another file switches playback and deselects the
 * previous icon. Each icon's selected state mirrors play state, and an optional callback runs when
 * playback stops.
 */
package com.belnetia.teamin.utils;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.df.global.MediaPlayEx;
import com.df.global.RunEx;

public class AudioUtil {
	private static final String TAG = "AudioUtil";
	private Context mContext;

	ImageView prevIcon;
	String prevName = "";
	private static AudioUtil mInstence;
	MediaPlayEx mPlayer;

	private AudioUtil(Context context) {
		mContext = context;
		mPlayer = new MediaPlayEx();
	}

	/**
	 * Only the first caller's context is kept; later calls return the same instance whatever
	 * context they pass.
	 */
	public synchronized static AudioUtil getInstence(Context context) {
		if (mInstence == null) {
			mInstence = new AudioUtil(context);
		}
		return mInstence;
	}
	
	public int getLength(){
		try{
			return mPlayer.getDuration();
		}catch(Exception e){
			return 0;
		}
	}

	public void stopPlaying() {
		prevName = "";
		prevIcon = null;
		mPlayer.clearOnStop();
		mPlayer.stop();
	}

	public boolean isPlaying() {
		try {
			return mPlayer.isPlaying();
		} catch (Exception e) {
			return false;
		}
	}

	public void startPlaying(final ImageView icon, String fileName, final RunEx onComp) {
		Log.d(TAG, ">>>> file : " + fileName);
		// After a stop, prevName is empty, so the next call for any file starts fresh playback.
		if (fileName.equals(prevName)) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				if(icon!=null)icon.setSelected(false);
			} else {
				mPlayer.start();
				if(icon!=null)icon.setSelected(true);
			}
		} else {
			if (prevIcon != null) {
				prevIcon.setSelected(false);
			}

			if(icon!=null)icon.setSelected(true);
			prevName = fileName;
			prevIcon = icon;

			mPlayer.replay(fileName);
			mPlayer.setOnStop(new RunEx() {
				@Override
				public void runProc() throws Exception {
					prevName = "";
					mPlayer.clearOnStop();
					if(icon!=null)icon.setSelected(false);
					if (onComp != null) {
						onComp.run();
					}
				}
			});
		}
	}
}
