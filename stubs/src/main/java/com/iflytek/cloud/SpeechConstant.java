// Stand-in for the iFlytek speech SDK: the parameter names the app sets.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
    public static final String TEXT_ENCODING = "text_encoding";
    public static final String PARAMS = "params";
    public static final String RESULT_TYPE = "result_type";
    public static final String VAD_ENABLE = "vad_enable";
    public static final String LANGUAGE = "language";
    public static final String DOMAIN = "domain";
    public static final String ASR_PTT = "asr_ptt";
}
