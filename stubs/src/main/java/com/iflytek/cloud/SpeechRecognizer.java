// Stand-in for the iFlytek speech SDK (cloud recognition can't be had here). A session counts the
// audio written to it; stopListening() ends it on the main thread with onEndOfSpeech() and then
// either one final result holding the text of the system property "fake.asr.text" (empty when
// unset), or error 10118 when no audio was written. The system property "fake.asr.error" = <code>
// fails the next session with that error instead, once (the property is cleared when used).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class SpeechRecognizer {
    public static final String TEXT_SETTING = "fake.asr.text";
    public static final String ERROR_SETTING = "fake.asr.error";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> params = new HashMap<String, String>();
    private RecognizerListener listener;
    private volatile boolean listening = false;
    private long audioBytes = 0;

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Always reports success here. The SDK passes its real init result.
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    public synchronized int setParameter(String key, String value) {
        if (value == null) {
            if (SpeechConstant.PARAMS.equals(key)) params.clear();
            else params.remove(key);
        } else {
            params.put(key, value);
        }
        return ErrorCode.SUCCESS;
    }

    public synchronized int startListening(final RecognizerListener l) {
        listener = l;
        listening = true;
        audioBytes = 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onBeginOfSpeech();
            }
        });
        return ErrorCode.SUCCESS;
    }

    /**
     * Only counts bytes while listening. The SDK sends the audio off for recognition.
     */
    public synchronized int writeAudio(byte[] data, int offset, int length) {
        if (listening) audioBytes += length;
        return ErrorCode.SUCCESS;
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * The result is made here without any network. No volume or partial-result callbacks come,
     * unlike the SDK.
     */
    public synchronized void stopListening() {
        if (!listening) return;
        listening = false;
        final RecognizerListener l = listener;
        final SpeechError error = sessionError();
        final String text = error == null ? recognizedText() : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onEndOfSpeech();
                if (error != null) l.onError(error);
                else l.onResult(new RecognizerResult(iatJson(text)), true);
            }
        });
    }

    /**
     * Ignores content and always reports success with a null error. The SDK uploads the lexicon
     * and can fail.
     */
    public int updateLexicon(final String name, String content, final LexiconListener l) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onLexiconUpdated(name, null);
            }
        });
        return ErrorCode.SUCCESS;
    }

    private SpeechError sessionError() {
        String injected = System.getProperty(ERROR_SETTING);
        if (injected != null) {
            System.clearProperty(ERROR_SETTING);
            int code = Integer.parseInt(injected.trim());
            return new SpeechError(code, describe(code));
        }
        // Fails with no speech only when no bytes were written, while the SDK judges the audio
        // itself.
        if (audioBytes == 0) return new SpeechError(ErrorCode.ERROR_NO_SPEECH, describe(ErrorCode.ERROR_NO_SPEECH));
        return null;
    }

    private static String describe(int code) {
        switch (code) {
            case ErrorCode.ERROR_NO_NETWORK:
                return "网络连接异常";
            case ErrorCode.ERROR_NETWORK_TIMEOUT:
                return "网络连接超时";
            case ErrorCode.ERROR_NO_SPEECH:
                return "您好像没有说话哦";
            default:
                return "识别出错";
        }
    }

    // asr_ptt "0" asks for text without punctuation
    private String recognizedText() {
        String text = System.getProperty(TEXT_SETTING, "");
        if ("0".equals(params.get(SpeechConstant.ASR_PTT))) text = text.replaceAll("\\p{P}", "");
        return text;
    }

    // {"sn":1,"ls":true,"ws":[{"cw":[{"w":"<text>"}]}]}
    private static String iatJson(String text) {
        try {
            JSONObject word = new JSONObject().put("w", text);
            JSONObject slot = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray().put(slot)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
