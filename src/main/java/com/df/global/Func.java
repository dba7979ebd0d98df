/*
 * Callback taking no arguments and returning nothing.
 */
package com.df.global;

public interface Func {
	void run();
}
