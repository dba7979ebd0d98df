/*
 * Streams recorded audio to a cloud speech recognizer on a background AsyncTask and collects the
 * recognized text. doInBackground drains the queue passed to execute, writing each chunk to a
 * cache file and to the recognizer, until stop() has been called and the queue is empty. Results
 * accumulate in mTextBuffer and are delivered with the token on the last result. When speech ends,
 * listening restarts so long recordings continue, and certain errors with the network up replay
 * the cached file into a fresh session.
 */
package com.belnetia.base.iflytek;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.df.global.Sys;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

import rxaa.df.Net;
import rxaa.df.df;

public class RecorderTranslation extends AsyncTask<ConcurrentLinkedQueue<byte[]>,Integer,String>{

	protected	static final String TAG = "RecorderTranslation";
	private StringBuffer mTextBuffer = new StringBuffer();
	private SpeechRecognizer mSpeech;
	private SpeechRecognizer mIat;
	private Context mContext;
	/**
	 * Set by stop on the caller's thread; read by the background loop and by onEndOfSpeech.
	 */
	private volatile boolean mStop = false;
	private String	mToken;
	private boolean	mHasPunc = true;
	public interface RecorderTranslationCallback{
		void  onTranslating();
		void  onTranslationComplete(String token,String text);
		void  onError(SpeechError error);
		void  onSoundStart();
		void  onSoundChange(int value);
	}
	private RecorderTranslationCallback   mCallback;

	public RecorderTranslation(Context context,String token,RecorderTranslationCallback callback){
		mCallback = callback;
		mContext = context;
		mToken = token;
		mStop = false;
	}

	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			if (code != ErrorCode.SUCCESS) {
				Log.d(TAG,"初始化失败,错误码："+code);
			}
		}
	};



	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
			Log.d(TAG,">>>>>>>>>>>>>>> onBegin");
			mCallback.onSoundStart();
		}

		// Restarting until stopped keeps a detected end of speech from ending recognition; later
		// results keep adding to mTextBuffer.
		@Override
		public void onEndOfSpeech() {
			Log.d(TAG,">>>>>>>>>>>>>>> onEndOfSeech");
			if(mStop == false){
				mSpeech.startListening(recognizerListener);
			}
		}

		@Override
		public void onError(SpeechError error) {
			Log.d(TAG,">>>>>>>>>>>>>>> onError " + error.getErrorDescription());
			// For an error whose description contains this substring while the network is up, the
			// collected text is cleared and the whole cached recording is replayed instead of
			// reporting. Otherwise the file at mToken is deleted and the error is reported.
			if(error.getErrorDescription().contains("网络")){
				if(Net.isConnected()){
					mTextBuffer.setLength(0);
					reUpload();
					return;
				}
			}

			new File(mToken).delete();
			if (mCallback != null) {
				mCallback.onError(error);
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			Log.d(TAG,">>>>>>>>>>>>>>> onEvent");
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			if(results != null){
				String text = JsonParser.parseIatResult(results.getResultString());
				mTextBuffer.append(text);
				// Each final result delivers all the text accumulated so far, not just the latest
				// piece.
				if(isLast){
					if(mCallback != null){
						mCallback.onTranslationComplete(mToken,mTextBuffer.toString());
					}
				}
				Log.d(TAG,"onResult : " + text + " isLast : " + isLast);
			}
		}

		@Override
		public void onVolumeChanged(int i, byte[] bytes) {
		}
	};



	/**
	 * Each call creates a new recognizer and replaces mSpeech; setParam has to run before
	 * startListening so the session uses these settings.
	 */
	void  speechInit() {
		mSpeech = SpeechRecognizer.createRecognizer(mContext, mInitListener);
		setParam();
		mSpeech.startListening(recognizerListener);
	}

	// feeds the cached recording to a fresh recognizer session
	boolean  reUpload(){

		try {
		FileInputStream in = null;
		try {
			Log.d(TAG,">>>>>>>>>>>>>>> reUpload");

			speechInit();
			File file = new File(df.getCacheDir().getAbsolutePath() + voiceFile);
			if(!file.exists()){
				return false;
			}
			in = new FileInputStream(file);
			byte[] buf = new byte[8196];
			int len;
			while(true) {
				len = in.read(buf);
				if (len <= 0)
					break;
				mSpeech.writeAudio(buf, 0, len);
			}
		} catch (Exception e) {

			Sys.logErr(e);
		} finally {
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		}finally {
			mSpeech.stopListening();
		}

		return true;

	}

	/**
	 * Path relative to the cache directory; each doInBackground run overwrites it.
	 */
	String  voiceFile = "/speech.raw";

	@Override
	protected String doInBackground(ConcurrentLinkedQueue<byte[]>... params) {

		Log.d(TAG, "doInBackground");

		File file = new File(df.getCacheDir().getAbsolutePath() + voiceFile);
		file.deleteOnExit();
		FileOutputStream os = null;

		try {

		try {
			os = new FileOutputStream(file);
			speechInit();

			 // Ends only once stop has been called and the queue is empty, so chunks queued before
			 // stop still reach the file and the recognizer. It sleeps 5 ms when the queue is
			 // empty and 10 ms after each chunk.
			 while(mStop == false || params[0].isEmpty() == false){
			 	byte[] buffer = params[0].poll();
				if(buffer == null)
				{
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					continue;
				}
				os.write(buffer,0,buffer.length);
				mSpeech.writeAudio(buffer,0,buffer.length);
				 try {
					 Thread.sleep(10);
				 } catch (InterruptedException e) {
					 e.printStackTrace();
				 }
			 }
		} catch (Exception e) {
			Sys.logErr(e);
		} finally{
			if(os != null){
				try {
					os.close();
				} catch (Exception e2) {
				}
			}
		}

		}finally{
			mSpeech.stopListening();
		}
		return null;
	}
	
	/**
	 * Only sets the flag, which the background loop sees on its next pass; onTranslating fires at
	 * once.
	 */
	public void  stop(){
		mStop = true;
		if(mCallback != null){
			mCallback.onTranslating();
		}
	}

	/**
	 * PARAMS is cleared first so earlier extra settings are dropped. audio_source=-1 goes with
	 * this class feeding audio through writeAudio.
	 */
	public void	 setParam(){
		mSpeech.setParameter(SpeechConstant.PARAMS, null);
		mSpeech.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");


        mSpeech.setParameter(SpeechConstant.RESULT_TYPE, "json");

		mSpeech.setParameter(SpeechConstant.PARAMS,"audio_source=-1,plain_result=1,speech_timeout=1000000");

		mSpeech.setParameter(SpeechConstant.VAD_ENABLE , "1");

		mSpeech.setParameter(SpeechConstant.LANGUAGE, "zh_cn");

		mSpeech.setParameter(SpeechConstant.DOMAIN, "iat");


		// mHasPunc is read here, so setHasPunc only affects sessions created after it is called.
		mSpeech.setParameter(SpeechConstant.ASR_PTT, mHasPunc ?"1":"0");



	}

    public void setHasPunc(boolean has){
        mHasPunc = has;
    }
}
