/*
 * Records microphone audio as 16 kHz PCM, saves it as an MP3 file on external storage, and sends
 * the same audio to a speech-to-text task, listing each recording with its text. A start click
 * creates a PcmRecorderOut. Its buffer callback feeds two queues: raw byte chunks go to the
 * RecorderTranslation task and 16-bit sample arrays go to the Mp3EncodeThread. A stop click ends
 * recording and encoding, adds a list row keyed by the MP3 path and stops the translation task;
 * the translation callback later fills in that row's text by matching the path. Tapping a row
 * plays its file through one shared MediaPlayer.
 */
package com.belnetia.teamin.activity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mp3encodedemo.Mp3EncodeThread;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.util.ContactManager;
import com.belnetia.base.iflytek.FucUtil;
import com.belnetia.base.iflytek.PcmRecorderOut;
import com.belnetia.base.iflytek.RecorderTranslation;
import com.belnetia.teamin.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class NewRecorderActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
	, PcmRecorderOut.PcmRecordListenerOut , RecorderTranslation.RecorderTranslationCallback {
	private static String TAG = NewRecorderActivity.class.getSimpleName();
	
	// 语音听写对象
	private SpeechRecognizer mIat;
	private Toast mToast;
	
	private ListView mList;
	private RecorderAdapter mAdapter;
	private ArrayList<RecorderData> mAdapterData = new ArrayList<RecorderData>();
	private Button start;
	private Button stop;
	
	private String mPath;
	
	/**
	 * Created on a start click only when null, and set back to null on stop, so each session gets
	 * a fresh recorder.
	 */
	private PcmRecorderOut mRecorder = null;
	/**
	 * Byte chunks for the translation task. It is replaced in onStart and on every start click, so
	 * a task holding an older queue gets no new data.
	 */
	private ConcurrentLinkedQueue<byte[]> mRecordQueue = null;
	/**
	 * Sample arrays for the MP3 encoder. This one instance lasts for the whole activity and is
	 * cleared on every start click.
	 */
	private BlockingQueue<short[]> mRecordQueue_s = new LinkedBlockingQueue<short[]>();

	/**
	 * Read and written only through the synchronized accessors below.
	 */
	private boolean isRunning = true;
	
    /**
     * Replaced on every start click that gets past the try block; listenComplete stops whichever
     * task is current.
     */
    RecorderTranslation translate;  
    
	private Mp3EncodeThread mp3EncodeThread;
    /**
     * Held only between onResume and onPause, so the screen stays bright while the activity is in
     * the foreground.
     */
    private PowerManager.WakeLock mWakeLock;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iatdemo);
		initLayout();
		PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		mWakeLock =powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK ,"wakeLock" );

		// Run before the recognizer is created and before the lexicon uploads that use it.
		SpeechUtility.createUtility(NewRecorderActivity.this, "engine_mode=msc,appid=YOUR_APP_ID");
		// 初始化识别无UI识别对象
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mIat = SpeechRecognizer.createRecognizer(NewRecorderActivity.this, mInitListener);
		// One Toast is reused by showTip, so a new message replaces the text of the one on screen
		// instead of queuing another toast.
		mToast = Toast.makeText(this,"", Toast.LENGTH_SHORT);
		// 读取联系人
		uploadContactName();
		// 读取自定义热词
		uploadUserWords();
	}
	
	@Override
	protected void onStart() {
		// Gives buffer callbacks a queue even before the first start click.
		mRecordQueue = new ConcurrentLinkedQueue<byte[]>();
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 mWakeLock.acquire();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		 mWakeLock.release();
	}
	
	private void initLayout() {
        mList = (ListView) findViewById(R.id.input_content);
        // The adapter holds mAdapterData by reference, so adding to that list and calling
        // notifyDataSetChanged refreshes the rows.
        mAdapter = new RecorderAdapter(this, mAdapterData);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        
        start = (Button)findViewById(R.id.iat_recognize);
        stop = (Button) findViewById(R.id.iat_stop);
        
		// The cancel button gets this listener too, but onClick has no case for it and it falls to
		// default.
		findViewById(R.id.iat_recognize).setOnClickListener(this);
		findViewById(R.id.iat_stop).setOnClickListener(this);
		findViewById(R.id.iat_cancel).setOnClickListener(this);
	}

	private void uploadContactName() {
		// 异步获取联系人，结果在mContactListener中上传
		ContactManager mgr = ContactManager.createManager(this, mContactListener);
 		mgr.asyncQueryAllContactsName();
	}

	/**
	 * 读取并上传自定义热词
	 */
	private void uploadUserWords() {
		// Reads the hot-word file, sets the cloud engine with UTF-8 text and uploads it as the
		// "userword" lexicon. A nonzero return means the request was refused and is only logged;
		// the final result arrives in lexiconListener.
		String contents = FucUtil.readFile(this,"userwords","utf-8");
		// 设置参数
		mIat.setParameter("engine_type", "cloud");
		mIat.setParameter("text_encoding", "utf-8");
		ret = mIat.updateLexicon("userword", contents, lexiconListener);
		if (ret != 0) {
			Log.d(TAG,"上传热词失败,错误码：" + ret);
		}
	}
	/**
	 * Last return code from updateLexicon, shared by the hot-word and contact uploads.
	 */
	int ret =0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 开始听写
		case R.id.iat_recognize:
			// A new byte queue for each session, so leftover chunks never reach the new
			// translation task; the sample queue is kept but emptied.
			mRecordQueue = new ConcurrentLinkedQueue<byte[]>();
			mRecordQueue_s.clear();
			if (mRecorder == null) {
				// 16000 matches the sample rate passed to the MP3 encoder below.
				mRecorder = new PcmRecorderOut(16000, 40);
			}
			
			try {
				// Once recording starts, buffers arrive in onRecoedBuffer on this activity.
				mRecorder.startRecording(this);
				
				// 录音机生成mp3,保存到手机
				String fileOutPath = Environment.getExternalStorageDirectory()+ File.separator+"belnetia/team";
				String fileOutName = System.currentTimeMillis() + ".mp3";
				// mPath is also the token given to the translation task, which
				// onTranslationComplete later matches against row paths.
				mPath = fileOutPath +"/"+ fileOutName;
				// The encoder drains mRecordQueue_s and writes to fileOutPath/fileOutName.
				mp3EncodeThread = new Mp3EncodeThread(mRecordQueue_s, fileOutPath, fileOutName,1, 16000,16);
				mp3EncodeThread.start();
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				showTip(e.toString());
				// On failure, no translation task is started and the buttons keep their state.
				mp3EncodeThread = null;
				break;
			}
			
			translate = new RecorderTranslation(NewRecorderActivity.this,mPath,NewRecorderActivity.this);
			translate.execute(mRecordQueue);  
			
			Log.d(TAG,"start ok!");
			// The buttons toggle so only one session runs at a time.
			start.setEnabled(false);
			stop.setEnabled(true);
			break;
			
			// 停止听写
		case R.id.iat_stop:
			Log.d(TAG,"停止听写");
			mRecorder.stopRecord();
			mRecorder = null;
			// A row is added only when an encoder is running, meaning the start click got past its
			// try block.
			if (mp3EncodeThread != null) {
				mp3EncodeThread.stopMp3Encode();
				mp3EncodeThread = null;
				listenComplete();
			}
			start.setEnabled(true);
			stop.setEnabled(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the row for the finished file before stopping translation, so a row with that path is
	 * in the list for the result to match.
	 */
	private void listenComplete() {
		RecorderData data = new RecorderData();
		data.setPath(mPath);
		mAdapterData.add(data);
		mAdapter.notifyDataSetChanged();
		
		translate.stop();
	}


	/**
	 * 上传联系人回调，本地更新联系人
	 */
	private ContactManager.ContactListener mContactListener = new ContactManager.ContactListener() {
		@Override
		public void onContactQueryFinish(String contactInfos, boolean changeFlag) {
			// 设置参数
			mIat.setParameter("engine_type", "cloud");
			mIat.setParameter("text_encoding", "utf-8");
			ret = mIat.updateLexicon("contact", contactInfos, lexiconListener);
			
			if (ret != 0) {
				Log.d(TAG,"上传联系人失败："+ret);
			}
		}
	};

	/**
	 * Gets the final result of both lexicon uploads; errors and success are only logged.
	 */
	private LexiconListener lexiconListener = new LexiconListener() {
		@Override
		public void onLexiconUpdated(String lexiconId, SpeechError error) {
			if (error != null) {
				Log.d(TAG, error.toString());
			} else {
				Log.d(TAG, "upload contact success.");
			}
		}
	};
    
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			// A nonzero code means the recognizer failed to initialise; this is only logged.
			if (code != 0) {
        		Log.d(TAG,"初始化失败,错误码：" + code);
        	}
		}
	};
	
	private void showTip(final String str) {
		mToast.setText(str);
		mToast.show();
	}
	protected synchronized boolean getIsRunning() {
		return isRunning;
	}
	protected synchronized void setIsRunning(boolean trueOrfalse) {
		isRunning = trueOrfalse;
	}

	@Override
	protected void onDestroy() {
		// 退出时停止听写
		if (null != mIat && mIat.isListening()) {
			mIat.stopListening();

		}
		if (mRecorder != null) {
			mRecorder.stopRecord();
			mRecorder = null;
		}
		if (mp3EncodeThread != null) {
			mp3EncodeThread.stopMp3Encode();
			mp3EncodeThread = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}

		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RecorderData data = mAdapterData.get(position);
		String path = data.getPath();
		startPlaying(path);
	}
	
	@Override
	public void onRecoedBuffer(byte[] data, int start, int length) {
		// Copies only the valid slice [start, start+length) into a new array, then puts it in both
		// queues: the bytes for translation and, converted to shorts, the samples for MP3. For
		// example, length 1280 gives 640 samples.
		if (length > 0) {
			byte[] temp = new byte[length];
			System.arraycopy(data, start, temp, 0, length);
			if (data == null || data.length == 0) {

			} else {
				mRecordQueue.add(temp);
				mRecordQueue_s.add(byteToShort(temp, temp.length / 2));
			}
		}
	}
	
	// 小端字节序的PCM数据转换为16位采样
	public short[] byteToShort(byte[] data, int nsample) {
		short[] retVal = new short[nsample];
		for (int i = 0; i < retVal.length; i += 1) {
			// Little-endian, low byte first: bytes 0x34, 0x12 give 0x1234 = 4660. The 0xff mask
			// stops the low byte from sign-extending. An odd trailing byte is dropped because
			// nsample is length / 2.
			retVal[i] = (short) ((0xff & (data[i * 2])) | (0xff00 & (data[i * 2 + 1] << 8)));
		}
		return retVal;
	}

	
	
	@Override
	public void onError(int error) {
		
	}

	@Override
	public void onEnd() {
		
	}

	@Override
	public void onRecordStarted(boolean recordSuccess) {
		
	}
	
	MediaPlayer mPlayer;
    private void startPlaying(String path) {
        // Releases any earlier player first, so only one recording plays at a time.
        if (mPlayer != null) {
        	mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        File f=null;
		if (path!=null &&!path.equals("")){
			f = new File(path);
		}
        FileInputStream fs=null;
        mPlayer.setOnCompletionListener(onCompletionListener);
        try {
        	fs=new FileInputStream(f);
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        	mPlayer.release();
        	mPlayer = null;
        	return;
        }

        try {
        	// Plays from the open file descriptor. The stream is closed after start; on an
        	// IOException the stream is closed and the player is released, leaving mPlayer null.
        	mPlayer.setDataSource(fs.getFD());
        	mPlayer.prepare();
        	mPlayer.start();
        	fs.close();
        } catch (IOException e) {
        	Log.e("AudioRecordUtils", "prepare() failed");
        	try {
        		fs.close();
        	} catch (IOException ignored) {
        	}
        	mPlayer.release();
        	mPlayer = null;
        }
    }

	/**
     * 播放音频完成
     */
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer arg0) {
            Log.e("AudioRecordUtils", "music complete");
            // The player is released when playback ends, so the next tap builds a new one.
            mPlayer.release();
            mPlayer = null;
        }
    };

	@Override
	public void onTranslating() {
		
	}

	@Override
	public void onSoundStart() {
		
	}

	@Override
	public void onSoundChange(int level) {
		
	}

	@Override
	public void onTranslationComplete(String token, String msg) {
		Log.d(TAG,"msg >>>>>>>>> : "+msg);
		int size = mAdapterData.size();
		
		// Searches from the newest row back and stops at the first row whose path equals the
		// token; with no match, no row changes.
		for(int i=size - 1;i>=0;i--) {
			RecorderData data = mAdapterData.get(i);
			if(data.getPath().equals(token)) {
				Log.d(TAG,"token : "+token);
				data.setContent(msg);
				break;
			}
		}
		
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onError(SpeechError error) {
		
	}

	private static class RecorderAdapter extends BaseAdapter {

		private Context mContext;
		
		private ArrayList<RecorderData> mData;
		private LayoutInflater mInflater;
		
		public RecorderAdapter(Context context, ArrayList<RecorderData> data) {
			this.mData = data;
			this.mContext = context;
			this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			// A null data list counts as zero rows.
			return mData == null? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the RecorderData.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Inflates and builds a holder only when no recycled view is given; recycled views
			// reuse the holder stored in their tag.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.recorder_adapter_item, null);
				vh = new ViewHolder();
				vh.text = (TextView) convertView.findViewById(R.id.recorder_text);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			RecorderData data = mData.get(position);
			vh.text.setText(data.getContent());
			
			return convertView;
		}
	}
	
	private static class RecorderData {
		
		private String path;
		private String content;
		
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public String getContent() {
			// Shows placeholder text until the translation fills in the content; null and empty
			// both count as not yet done.
			return (content != null && content.length() != 0) ? content : "文字转换未完成";
		}
		public void setContent(String content) {
			this.content = content;
		}
	}
	
	public static class ViewHolder{
		public TextView text;
	}
}
