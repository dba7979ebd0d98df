package com.df.global;

/**
 * Stand-in for the native Speex preprocessor (denoise/AGC of 16 kHz PCM), whose library the
 * project does not hold. init returns 0, "no preprocessor", so RecorderHelper keeps its chunks
 * unprocessed; test and destroy do nothing.
 */
public class Speex {
	public static long init(int frameSize, int sampleRate) {
		return 0;
	}

	public static void test(long st, byte[] in, byte[] out) {
	}

	public static void destroy(long st) {
	}
}
