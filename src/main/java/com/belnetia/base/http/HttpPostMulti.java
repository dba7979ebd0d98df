/*
 * Declares an empty public class with no fields or methods.
 */
package com.belnetia.base.http;

public class HttpPostMulti {
}
