package com.df.global;

/**
 * Mutable int for anonymous listeners.
 */
public class IntWrap {
	public int val;
}
