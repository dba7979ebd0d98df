/*
 * Records mono AMR-NB audio to a file through one MediaRecorder created in the constructor.
 * Start() configures and starts it, getVoice() reads the current level, and Stop() ends recording,
 * with errors there swallowed.
 */
package com.df.global;

import android.annotation.TargetApi;
import android.media.MediaRecorder;
import android.os.Build;

public class RecordEx {

	public MediaRecorder mMediaRecorder;
	String mFileName = "";
	public RecordEx(){
		try {
			mMediaRecorder = new MediaRecorder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getVoice(){
		int voice = 0;
		try{
			// getMaxAmplitude() reports the peak since the previous call; any failure, including a
			// missing recorder, yields 0.
			voice = mMediaRecorder.getMaxAmplitude() ;
		}catch( Exception e){
			
		}
		return voice;
	}
	@TargetApi(11)
	public void Start(String fileName) throws Exception {
		// If the constructor could not create the recorder, Start() silently does nothing.
		if(mMediaRecorder != null){
			// On API 11 and up it tries the VOICE_COMMUNICATION source and falls back to MIC if
			// that throws.
			if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
				try{
					mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
				}catch (Exception e) {
					mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				}
			}else{
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			}
			mMediaRecorder.setAudioChannels(1);
			// The format is set after the source, and the encoder and output file follow it, as
			// MediaRecorder requires; prepare() must precede start().
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setOutputFile(fileName);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		}
	}
	public void Stop() {
		if(mMediaRecorder != null){
			try{
				mMediaRecorder.reset();
				mMediaRecorder.stop();
				mMediaRecorder.reset();
			}catch (Exception e) {
			}
			

		}
	}
}
