/*
 * Runs one recording session at a time through a process-wide singleton. start() holds a screen
 * wake lock and starts three workers: a PcmRecorderOut with this object as listener, an
 * Mp3EncodeThread, and a RecorderTranslation task. stop() shuts all three down. Each chunk
 * arriving in onRecoedBuffer is copied, passed through the Speex handle, and pushed onto two
 * queues: raw bytes for the recognizer task and 16-bit samples for the encoder. A loudness figure
 * goes to the static callback. The constructor also uploads contact and member names as recognizer
 * vocabulary, and re-uploads member names whenever the member table changes.
 */
package com.belnetia.base.iflytek;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.df.global.Speex;
import com.df.global.Sys;
import com.example.mp3encodedemo.Mp3EncodeThread;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.util.ContactManager;
import com.belnetia.model.DB;
import com.belnetia.model.MemberListResult;
import com.belnetia.teamin.json.JsonHelper;
import com.belnetia.teamin.provider.AppContentProvider;
import com.belnetia.teamin.provider.AsyncQueryService;
import com.belnetia.teamin.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RecorderHelper implements PcmRecorderOut.PcmRecordListenerOut {

    protected	static final String TAG = "RecorderHelper";
    private PcmRecorderOut mRecorder = null;
    private Context mContext;
    /**
     * Created by the first getInstence call, with the Context passed then; later calls reuse it
     * whatever Context they pass.
     */
    private static RecorderHelper mInstence = null;
    private String mPath;
    private Mp3EncodeThread mp3EncodeThread;
    private ConcurrentLinkedQueue<byte[]> mRecordQueue = new ConcurrentLinkedQueue<byte[]>();
    private BlockingQueue<short[]> mRecordQueue_s = new LinkedBlockingQueue<short[]>();
    private boolean  isRunning = true;
    private RecorderTranslation translate;
    private static RecorderTranslation.RecorderTranslationCallback  mCallback;
    /**
     * Static flag set by start and cleared by stop; while it is true, getInstence refuses to hand
     * out the instance.
     */
    private static boolean mIsStarted = false;
    private boolean mHasPunc = true;

    /**
     * new Handler() binds to the looper of the thread building this object, so construction must
     * happen on a thread with a Looper, and onChange runs there.
     */
    private ContentObserver observer = new ContentObserver
            (new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            uploadTeamName();
            super.onChange(selfChange);
        }
    };

    private PowerManager.WakeLock mWakeLock;

    private SpeechRecognizer mIat;
    int ret = 0;
    /**
     * Creates the wake lock that start acquires and sets up the recognizer used for vocabulary
     * uploads. It also starts both uploads and watches the member URI, including descendant URIs,
     * for changes.
     */
    private RecorderHelper(Context c){
        this.mContext = c;

        PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wakeLock");


        SpeechUtility.createUtility(c, "engine_mode=msc,appid=YOUR_APP_ID");

        mIat = SpeechRecognizer.createRecognizer(c, mInitListener);

        uploadContactName();
        uploadTeamName();
        c.getContentResolver().registerContentObserver(AppContentProvider.MEMBER_URI,true,observer);
    }

    /**
     * While a session is running, this shows a toast, stops that session and returns null, so
     * callers must handle null. Otherwise it replaces the shared callback with callBack, even when
     * callBack is null.
     */
    public static synchronized RecorderHelper getInstence(Context context,RecorderTranslation.RecorderTranslationCallback callBack){
        Log.d(TAG,"instence ########## " + mInstence);

        if(mInstence == null){
            mInstence = new RecorderHelper(context);
        }

        if (mIsStarted) {
            AppUtils.showToast(context, "录音未结束，请稍候重试！", false);
            mInstence.stop();
            return null;
        } else {
            mCallback = callBack;
        }

        return mInstence;
    }

    /**
     * Passes a null callback, so calling this while idle clears any callback set earlier. If a
     * recording is running, it stops that session and uploads nothing.
     */
    public static void uploadTeamName(Context cont){
        RecorderHelper helper = getInstence(cont,null);
        if (helper != null) {
            helper.uploadTeamName();
        }
    }

    public void start(){
        Log.d(TAG,">>>>>>>> start");
        mIsStarted = true;

        mWakeLock.acquire();

        // Each start gets a fresh byte queue, which goes to the RecorderTranslation started below;
        // a task from an earlier session keeps its own queue. The sample queue is the same object
        // every time and is only cleared.
        mRecordQueue = new ConcurrentLinkedQueue<byte[]>();
        mRecordQueue_s.clear();

        // stop sets mRecorder to null, so each start builds a new recorder thread; this is needed
        // because a thread can start only once.
        if(mRecorder == null){
            mRecorder = new PcmRecorderOut(16000,PcmRecorderOut.DEF_RECORD_INTERVAL);
        }
        try {
            mRecorder.startRecording(this);
            String fileOutPath = Environment.getExternalStorageDirectory() + File.separator + "belnetia/team";
            String fileOutName = System.currentTimeMillis()  + ".mp3";
            // mPath also becomes the RecorderTranslation token, and on some recognizer errors that
            // task deletes the file at this path.
            mPath = fileOutPath + "/" + fileOutName;
            mp3EncodeThread = new Mp3EncodeThread(mRecordQueue_s, fileOutPath,fileOutName,
                    1,16000,16);
            mp3EncodeThread.start();

        } catch (Exception e) {
            Log.d(TAG,e.toString());
        }

        // Created outside the try, so the recognizer task starts even if recorder or encoder setup
        // threw. An AsyncTask runs only once and must be executed on the main thread, so each
        // start needs a new one. setHasPunc must come before execute because setParam reads the
        // flag.
        translate = new RecorderTranslation(mContext,mPath,mCallback);
        translate.setHasPunc(mHasPunc);
        translate.execute(mRecordQueue);
        Log.d(TAG, "start ok!");
    }

    public void setHasPunc(boolean has){
        mHasPunc = has;
    }

    public void setTranslationCompleteCallback(RecorderTranslation.RecorderTranslationCallback callback){
        mCallback = callback;
    }
    /**
     * Must follow start: it releases the wake lock start acquired and uses the recorder, encoder
     * and task that start created. The recorder and translation task are only signalled here and
     * finish their own loops afterwards.
     */
    public void stop(){
        Log.d(TAG,">>>>>>>> stop");

        mWakeLock.release();

        mRecorder.stopRecord();
        mRecorder = null;
        mp3EncodeThread.stopMp3Encode();
        translate.stop();
        if ( null != mIat && mIat.isListening()) {
            mIat.stopListening();
        }

        mIsStarted = false;
    }

    long speexSt = 0;

    // little-endian 16-bit PCM bytes to samples
    public  short[]   byteToShort(byte[] buf,int count)  {

        short IData[]=new short[count];
        for(int i=0; i<IData.length; i++) {
            IData[i] = (short)(buf[2*i]&0xFF | (buf[2*i+1]&0xFF) << 8);
        }
        return IData;
    }

    /**
     * Called on the recorder thread with an array the recorder refills, so the chunk is copied
     * into suck before anything is queued.
     */
    public void onRecoedBuffer(byte[] buffer, int startOffset, int bufferLength) {

        if(bufferLength > 0){

            byte[] suck = new byte[bufferLength];
            System.arraycopy(buffer,startOffset,suck,0,bufferLength);

            if(buffer == null || buffer.length == 0)
                return;

            short s;
            int v = 0 ;
            // Sums the squares of every signed byte in the whole buffer array, not of 16-bit
            // samples; one byte adds at most 128*128.
            for (int i = 0; i < buffer.length;) {
                s = buffer[i++];
                v += s*s;
            }

            // The Speex handle is created lazily with the chunk's sample count (1280 bytes gives
            // 640). onRecordStarted and onEnd destroy it, so each session gets a new one.
            if(speexSt == 0){
                speexSt = Speex.init(suck.length/2,16000);
            }
            // Runs before queuing, so both consumers receive suck as it is after this call.
            if(speexSt != 0) {
                Speex.test(speexSt, buffer, suck);
            }
            mRecordQueue.add(suck);
            // bufferLength/2 drops an odd trailing byte.
            mRecordQueue_s.add(byteToShort(suck,bufferLength/2));

            // For 1280 bytes that are all 10, v = 128000, so x = 128000/1280/10 = 10.
            int x = Math.abs((int)((float)v/bufferLength/10));
            // mCallback is static and can be replaced from other threads, so a local copy is
            // checked and then used.
            RecorderTranslation.RecorderTranslationCallback callback = mCallback;
            if (callback != null) {
                callback.onSoundChange(x);
            }

        }

    }

    /**
     * Recorder errors are ignored here.
     */
    @Override
    public void onError(int error) {
    }

    @Override
    public void onEnd() {

        if (speexSt != 0) {
            Speex.destroy(speexSt);
        }
        speexSt = 0;
    }

    @Override
    public void onRecordStarted(boolean started) {

        if (speexSt != 0) {
            Speex.destroy(speexSt);
        }
        speexSt = 0;
    }



    private void uploadContactName(){

        ContactManager mgr = ContactManager.createManager(mContext, mContactListener);
        mgr.asyncQueryAllContactsName();

    }

    private ContactManager.ContactListener  mContactListener = new ContactManager.ContactListener() {

        @Override
        public void onContactQueryFinish(String contactInfos, boolean changeFlag) {
            mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
            mIat.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");

            ArrayList<MemberListResult.Member> list = DB.member().get();

            for (MemberListResult.Member m : list) {
                if (!Sys.isEmpty(m.getName())) {
                    contactInfos += "\n" + m.getName();
                }

                if(!Sys.isEmpty(m.nick_name)){
                    contactInfos +="\n" +  m.nick_name;
                }
            }
            Log.e("wwwwwww","上传联系人" + contactInfos);

            ret = mIat.updateLexicon("contact", contactInfos, lexiconListener);
            if (ret != ErrorCode.SUCCESS) {
                Log.e(TAG,"上传联系人失败："+ret);
            }
        }
    };


    private void uploadUserWords(String contents){
        Log.d(TAG,"#################" + contents);

        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        mIat.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");

        Log.e(TAG, "上传热词：" + contents);
        ret = mIat.updateLexicon("userword", contents, lexiconListener);
        if (ret != ErrorCode.SUCCESS)
            Log.e(TAG,"上传热词失败,错误码："+ret);
    }

    /**
     * Column order matters: onQueryComplete reads index 0 as the nickname and index 1 as the name.
     */
    private void uploadTeamName(){
        TeamNameQuery service = new TeamNameQuery(mContext);
        service.startQuery(service.getNextToken(),
                null,
                AppContentProvider.MEMBER_URI,
                new String[]{
                        "nick_name",
                        "name",
                },
                null,
                null,
                null);
    }


    private class UserWords{
        public String name = "team";
        private ArrayList<String> words = new ArrayList<String>();

        public void addName(String name){
            if(name == null || name.length() == 0)
                return;

            words.add(name);
        }

        /**
         * Nicknames are comma-separated, so "Al,Bob" adds two words; an empty piece between two
         * commas is added as an empty word.
         */
        public void addNickName(String name){
            if(name == null || name.length() == 0)
                return;

            String[] list= name.split(",");
            for (String word : list){
                words.add(word);
            }
        }
    }


    private class TeamNameQuery extends AsyncQueryService {
        public TeamNameQuery(Context context) {
            super(context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null or empty cursor ends the query without any upload.
            if(cursor == null || !cursor.moveToFirst())
                return;

            UserWords words = new UserWords();

            while (!cursor.isAfterLast()) {

                    words.addName(cursor.getString(1));
                    words.addNickName(cursor.getString(0));

                cursor.moveToNext();
            }
            cursor.close();

            // The upload is a JSON map whose "userword" entry is a one-element list holding the
            // UserWords object.
            HashMap<String,Object> map = new HashMap<String, Object>();
            ArrayList<Object> list = new ArrayList<Object>();

            list.add(words);

            map.put("userword",list);

            uploadUserWords(JsonHelper.convertObjToJson(map));
        }
    }


    /**
     * Shared by the contact and user-word uploads, and only logs the outcome.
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
            if (code != ErrorCode.SUCCESS) {
               Log.d(TAG,"初始化失败,错误码："+code);
            }
        }
    };
}
