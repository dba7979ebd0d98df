/*
 * Callback like Runnable whose run() may throw any checked Exception, leaving handling to the
 * caller.
 */
package com.df.global;

public interface MyRun {
	void run() throws Exception;
}
