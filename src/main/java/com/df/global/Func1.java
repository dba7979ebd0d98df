/*
 * Callback that takes one value of type T, returning nothing.
 */
package com.df.global;

public interface Func1<T> {
	void run(T dat);
}
