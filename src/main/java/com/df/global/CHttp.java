package com.df.global;

import com.belnetia.model.Var;

import java.util.HashMap;

public class CHttp {
	static HashMap<Long, Func2<Long, Long>> funcMap = new HashMap<>();

	static {
		System.loadLibrary("teaminJni");
	}

	public static native String postFile(long timeout, String host,
			String fileName, String contain, String oth, String other,
			Integer tmt);

	public static long addProg(Func2<Long, Long> func) {
		// Milliseconds times 1000 plus a random 0-999, so at 5 ms tags fall in 5000..5999; a
		// colliding tag replaces the earlier callback.
		long tag = (long) (System.currentTimeMillis() * 1000 + 1000 * Math
				.random());
		funcMap.put(tag, func);
		return tag;
	}

	public static void removeProg(long tag) {
		funcMap.remove(tag);
	}

	/**
	 * Unknown or removed tags are ignored; callback exceptions are logged.
	 */
	public static void procProg(long tag, long fileSize, long sendSize) {
		Func2<Long, Long> func = funcMap.get(tag);
		if (func != null) {
			try {
				func.run(fileSize, sendSize);
			} catch (Exception e) {
				Var.log(e);
			}
		}
	}
}
