/*
 * Callback taking three typed values and returning nothing.
 */
package com.df.global;

public interface Func3<T, T2, T3> {
	void run(T p1, T2 p2, T3 p3) ;
}
