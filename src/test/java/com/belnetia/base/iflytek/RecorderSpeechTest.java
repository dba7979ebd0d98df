/*
 * Runs the recording-to-recognition chain under Robolectric. Each test sets system properties that
 * decide what the recognizer answers, then makes a short real-time recording through the shared
 * record() helper. record() polls the main looper until the callback holds text or an error. The
 * tests then check the recognized text, the header of the MP3 named by the token, the retry after
 * error 20001, and that error 10118 is reported with no MP3 left behind.
 */
package com.belnetia.base.iflytek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.iflytek.cloud.SpeechError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;

/**
 * The voice-input chain: RecorderHelper records PCM, RecorderTranslation streams it to the
 * recognizer, and the encoder writes the MP3 whose path comes back as the token with the text.
 * The recognizer stand-in answers with the text of the system property fake.asr.text.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderSpeechTest {

    /**
     * Collects what the callback reports; record() polls text and error, and both stay null until
     * an answer arrives.
     */
    static class Result implements RecorderTranslation.RecorderTranslationCallback {
        String token;
        String text;
        SpeechError error;
        boolean translating;

        @Override public void onTranslating() { translating = true; }
        @Override public void onTranslationComplete(String token, String text) { this.token = token; this.text = text; }
        @Override public void onError(SpeechError error) { this.error = error; }
        @Override public void onSoundStart() { }
        @Override public void onSoundChange(int value) { }
    }

    /**
     * Clears both properties after each test, so an error code set by one test does not reach a
     * test that sets only text.
     */
    @After
    public void clearSettings() {
        System.clearProperty("fake.asr.text");
        System.clearProperty("fake.asr.error");
    }

    /** Records about half a second, stops, and waits for the translation's answer. */
    private Result record() throws Exception {
        Result r = new Result();
        RecorderHelper helper = RecorderHelper.getInstence(RuntimeEnvironment.getApplication(), r);
        // Runs whatever the helper's setup posted to the main looper before recording starts.
        shadowOf(Looper.getMainLooper()).idle();
        helper.start();
        // Real time, not Robolectric's clock: the recorder gets about half a second of audio
        // before stop().
        Thread.sleep(500);
        helper.stop();
        // Waits at most 10 s; on timeout both text and error are still null, so the asserts fail
        // instead of the test hanging.
        long end = System.currentTimeMillis() + 10000;
        while (r.text == null && r.error == null && System.currentTimeMillis() < end) {
            // Callbacks posted to the main looper run only when the test idles it, so the loop
            // idles it on every pass.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return r;
    }

    /**
     * Checks the first two bytes; a file shorter than two bytes gives false. Example: 0xFF 0xFB
     * passes, because 0xFB & 0xE0 = 0xE0.
     */
    private static boolean isMp3(File f) throws Exception {
        byte[] head = new byte[2];
        FileInputStream in = new FileInputStream(f);
        try {
            if (in.read(head) != 2) return false;
        } finally {
            in.close();
        }
        // an MPEG audio frame starts with 11 set sync bits
        return (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0;
    }

    @Test
    public void recordingGivesRecognizedTextAndMp3() throws Exception {
        System.setProperty("fake.asr.text", "明天上午九点开会。");

        Result r = record();

        assertNull(r.error);
        assertTrue(r.translating);
        assertEquals("明天上午九点开会。", r.text);
        File mp3 = new File(r.token);
        // Passes the token as the message, so a failure shows the path that came back.
        assertTrue(r.token, r.token.endsWith(".mp3") && mp3.length() > 0);
        assertTrue(isMp3(mp3));
    }

    @Test
    public void networkErrorIsRetriedFromTheCachedAudio() throws Exception {
        System.setProperty("fake.asr.text", "收到");
        // With both properties set, the asserts expect the error never to reach the callback, the
        // text to arrive anyway, and the MP3 file to still exist.
        System.setProperty("fake.asr.error", "20001");

        Result r = record();

        assertNull(r.error);
        assertEquals("收到", r.text);
        assertTrue(new File(r.token).exists());
    }

    @Test
    public void otherErrorDeletesTheRecordingAndIsReported() throws Exception {
        System.setProperty("fake.asr.error", "10118");
        // Counts MP3s in the recording directory before and after, so an equal count means this
        // test's recording was removed.
        File dir = new File(Environment.getExternalStorageDirectory(), "belnetia/team");
        int before = mp3Count(dir);

        Result r = record();

        assertNull(r.text);
        assertNotNull(r.error);
        assertEquals(10118, r.error.getErrorCode());
        assertEquals(before, mp3Count(dir));
    }

    /**
     * dir.list() returns null when the directory does not exist yet, and then the count is 0.
     */
    private static int mp3Count(File dir) {
        String[] names = dir.list();
        int n = 0;
        if (names != null) for (String name : names) if (name.endsWith(".mp3")) n++;
        return n;
    }
}
