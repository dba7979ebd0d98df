/*
 * Function mapping one value of type T to a T2 result.
 */
package com.df.global;

public interface FuncRet<T, T2> {
	 T2 run(T paras);
}
