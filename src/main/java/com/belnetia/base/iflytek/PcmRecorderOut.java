/*
 * Captures 16-bit mono PCM on its own thread and hands each chunk to one listener. startRecording
 * stores the listener and starts the thread. run builds an AudioRecord through initRecord,
 * retrying failed setup, then reads a chunk every mReadInterval ms until stopRecord sets the
 * volatile exit flag. It then calls onEnd and releases the recorder. Failures reach the listener
 * as code 20006, and because a Thread can be started only once, each instance serves a single
 * recording session.
 */
package com.belnetia.base.iflytek;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.belnetia.model.Var;

public class PcmRecorderOut  extends Thread{

    /**
     * Every callback runs on the recorder thread, not on the thread that called startRecording.
     */
    public interface PcmRecordListenerOut {
        public void onRecoedBuffer(byte[] buffer, int offset, int bufferLength);

        public void onError(int error);

        public void onRecordStarted(boolean started);

        public void onEnd();

    }

    private static final short DEFAULT_CHANNELS = 1;
    private static final int RECORD_BUFFER_TIMES_FOR_FRAME = 4;
    public static final int DEF_RECORD_INTERVAL = 40;
    private final short DEFAULT_BIT_SAMPLES = 16;
    private byte[] mDataBuffer = null;
    private AudioRecord mRecorder = null;
    private PcmRecordListenerOut mOutListener = null;
    /**
     * Written by stopRecord from another thread and polled by run; volatile makes the change
     * visible there without locking.
     */
    private volatile boolean exit = false;
    public int mRate = 16000;
    private int mInterval = DEF_RECORD_INTERVAL;
    private int mReadInterval = DEF_RECORD_INTERVAL;



    /**
     * Intervals outside 40–100 ms fall back to 40, so 30 and 120 both become 40. The pause between
     * reads is fixed at 10 ms whatever the interval.
     */
    public PcmRecorderOut(int rate, int interval) {

        mRate = rate;
        mInterval = interval;
        if (mInterval < 40 || mInterval > 100) {
            mInterval = DEF_RECORD_INTERVAL;
        }
        mReadInterval = 10;

    }

    public int getRate() {
        return mRate;
    }

    /**
     * samplesPerFrame is used as the sample rate. With 16000 and 40 ms, intervalTimes = 640
     * samples. The AudioRecord buffer is 640*16*4*1/8 = 5120 bytes, raised to the platform minimum
     * if that is larger, and each read chunk is 640*16/8 = 1280 bytes.
     */
    public void initRecord(short channels, int samplesPerFrame, int interval) {

        // Releasing first keeps a repeated call from leaving the previous native recorder
        // allocated.
        if (mRecorder != null) {
            release();
        }

        int intervalTimes = (int) (samplesPerFrame * interval / 1000);
        int bufferSize = intervalTimes * DEFAULT_BIT_SAMPLES * RECORD_BUFFER_TIMES_FOR_FRAME * channels / 8;
        int formatBit = (channels == 1) ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int minBufferSize = AudioRecord.getMinBufferSize(samplesPerFrame,
                formatBit,
                AudioFormat.ENCODING_PCM_16BIT
        );
        if (bufferSize < minBufferSize) {
            bufferSize = minBufferSize;
        }
        // If the VOICE_COMMUNICATION source rejects these arguments, the plain MIC source is tried
        // with the same settings.
        try {
            mRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION
                    , samplesPerFrame,
                    formatBit,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize
            );
        } catch (IllegalArgumentException e) {
            mRecorder =
                    new AudioRecord(MediaRecorder.AudioSource.MIC, samplesPerFrame,
                            formatBit, AudioFormat.ENCODING_PCM_16BIT,
                            bufferSize);
        }

        mDataBuffer = new byte[intervalTimes * channels * DEFAULT_BIT_SAMPLES / 8];

        // The failure is reported, but the recorder is kept and run still goes on to start it.
        if (mRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
            mOutListener.onError(20006);
        }
    }


    /**
     * The same mDataBuffer is refilled on every read, so a listener must copy the bytes before
     * returning. Returns the byte count or AudioRecord's negative error code, and only positive
     * counts are forwarded.
     */
    private int readRecordData() {
        int writeBytes = 0;
        if (mRecorder != null && mOutListener != null) {

            writeBytes = mRecorder.read(mDataBuffer, 0, mDataBuffer.length);
            if (writeBytes > 0 && mOutListener != null) {
                mOutListener.onRecoedBuffer(mDataBuffer, 0, writeBytes);
            }
        }
        return writeBytes;
    }

    public void stopRecord() {
        exit = true;
    }

    /**
     * A Thread may be started once, so a second call on the same instance throws; RecorderHelper
     * creates a new recorder for each session.
     */
    public void startRecording(final PcmRecordListenerOut listener) {
        mOutListener = listener;
        this.setPriority(MAX_PRIORITY);
        start();
    }

    public void run() {
        try {
            Log.d("debug", "#### recorder run ++++++++++");
            boolean isSuccessRecording = true;
            int initErrNum = 0;

            final int MAX_INIT_ERR_NUM = 4;

            // The body runs once when setup succeeds; continue is used only for setup retries.
            while (true) {

                try {
                    if (!exit)
                        initRecord(DEFAULT_CHANNELS, mRate, mInterval);
                } catch (Exception e) {
                    // Setup failures 1 to 3 wait 40 ms and retry. The fourth reports 20006 and
                    // rethrows to the outer handler, which also calls onEnd and onError.
                    if (++initErrNum < MAX_INIT_ERR_NUM) {
                        Thread.sleep(DEF_RECORD_INTERVAL);

                        continue;
                    } else {
                        mOutListener.onError(20006);

                        throw e;
                    }
                }
                if (mRecorder.getState() == 3) {
                    mOutListener.onError(20006);

                }
                int recordErrNum = 0;
                final int MAX_RECORD_ERR_NUM = 4;

                if (!exit)
                    mRecorder.startRecording();
                if (mOutListener != null) {

                    mOutListener.onRecordStarted(isSuccessRecording);
                }

                while (!exit) {
                    readRecordData();
                    // Counts reads made while the recorder is not in the recording state. From the
                    // fifth such read on, each one reports 20006, but the loop keeps going.
                    if (mRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {

                        if (++recordErrNum > MAX_RECORD_ERR_NUM) {
                            mOutListener.onError(20006);

                        }
                    }

                    Thread.sleep(mReadInterval);
                }
                // On normal exit the listener gets onEnd once and is then dropped, so no later
                // callbacks reach it.
                if (mOutListener != null) {
                    mOutListener.onEnd();
                }
                mOutListener = null;
                break;
            }
        } catch (Exception e) {
            Var.log(e);
            e.printStackTrace();
            if (mOutListener != null) {
                mOutListener.onEnd();
            }

            if (mOutListener != null) {
                mOutListener.onError(20006);
            }

        }
        // Runs after both the normal and the failure path, so the native recorder is freed when
        // the thread finishes.
        release();
        Log.d("debug", "#### recorder run ------------");
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    public void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

}
