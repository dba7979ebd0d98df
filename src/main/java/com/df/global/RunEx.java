/*
 * Runnable that runs runProc() and logs any Exception it throws through Sys.logErr instead of
 * letting it propagate.
 */
package com.df.global;

public abstract class RunEx implements Runnable{

	public abstract void runProc() throws Exception;
	@Override
	public void run() {
		try{
			runProc();
		}catch(Exception e) {
			Sys.logErr(e);
		}
	}

}
