// Stand-in for the iFlytek speech SDK: the error codes the app branches on.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** no speech in the audio */
    public static final int ERROR_NO_SPEECH = 10118;
    /** no network */
    public static final int ERROR_NO_NETWORK = 20001;
    /** network timeout */
    public static final int ERROR_NETWORK_TIMEOUT = 20002;
}
