package com.df.global;

/**
 * The same functions as com.df.Pack, under the package its callers import.
 */
public class Pack extends com.df.Pack {
}
