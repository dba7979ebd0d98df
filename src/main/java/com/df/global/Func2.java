/*
 * Callback taking two values, of types T and T2, returning nothing.
 */
package com.df.global;

public interface Func2<T, T2> {
	void run(T p1, T2 p2);
}
