// Stand-in for the recorder's MP3 encoder (a demo library no registry serves): encodes the queued
// 16-bit PCM chunks to an MP3 file with de.sciss:jump3r (LAME in Java). stopMp3Encode() returns
// once the queue is drained and the file is complete.
package com.example.mp3encodedemo;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class Mp3EncodeThread extends Thread {
    private static final String TAG = "Mp3EncodeThread";
    private static final int BIT_RATE = 32;

    private final BlockingQueue<short[]> queue;
    private final File outFile;
    private final int channels;
    private final int sampleRate;
    private final int bitsPerSample;
    private volatile boolean stopped = false;

    public Mp3EncodeThread(BlockingQueue<short[]> queue, String outDir, String outFileName,
                           int channels, int sampleRate, int bitsPerSample) {
        super("Mp3EncodeThread");
        this.queue = queue;
        this.outFile = new File(outDir, outFileName);
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
    }

    /** Ends the encoding and waits until the file is written. */
    public void stopMp3Encode() {
        stopped = true;
        try {
            join(10000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        outFile.getParentFile().mkdirs();
        LameEncoder encoder = new LameEncoder(new AudioFormat(sampleRate, bitsPerSample, channels, true, false),
                BIT_RATE, channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        int pcmMax = encoder.getPCMBufferSize();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outFile);
            while (!stopped || !queue.isEmpty()) {
                short[] samples = queue.poll(20, TimeUnit.MILLISECONDS);
                if (samples == null) continue;
                byte[] pcm = toLittleEndian(samples);
                for (int off = 0; off < pcm.length; off += pcmMax) {
                    int n = encoder.encodeBuffer(pcm, off, Math.min(pcmMax, pcm.length - off), mp3);
                    out.write(mp3, 0, n);
                }
            }
            int n = encoder.encodeFinish(mp3);
            out.write(mp3, 0, n);
        } catch (IOException e) {
            Log.e(TAG, "writing " + outFile, e);
        } catch (InterruptedException e) {
            Log.e(TAG, "interrupted", e);
        } finally {
            encoder.close();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "closing " + outFile, e);
                }
            }
        }
    }

    private static byte[] toLittleEndian(short[] samples) {
        byte[] b = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            b[2 * i] = (byte) samples[i];
            b[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return b;
    }
}
