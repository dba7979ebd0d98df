package com.df.global;

import android.media.MediaPlayer;

/**
 * MediaPlayer that plays a file in one call and runs one onStop callback when playback
 * completes or is stopped.
 */
public class MediaPlayEx extends MediaPlayer {
	RunEx onStop;

	public MediaPlayEx() {
		setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				runOnStop();
			}
		});
	}

	/**
	 * Plays path from the start; a file that cannot be played is logged.
	 */
	public void replay(String path) {
		try {
			reset();
			setDataSource(path);
			prepare();
			start();
		} catch (Exception e) {
			Sys.logErr(e);
		}
	}

	public void setOnStop(RunEx onStop) {
		this.onStop = onStop;
	}

	public void clearOnStop() {
		onStop = null;
	}

	/**
	 * Also safe when nothing plays.
	 */
	@Override
	public void stop() {
		try {
			super.stop();
		} catch (IllegalStateException e) {
		}
		runOnStop();
	}

	void runOnStop() {
		RunEx r = onStop;
		if (r != null)
			r.run();
	}
}
