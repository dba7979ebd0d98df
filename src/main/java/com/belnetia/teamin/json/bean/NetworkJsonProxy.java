/*
 * Lets an object supply its own JSON request body through getJson.
 */
package com.belnetia.teamin.json.bean;

public interface NetworkJsonProxy {
	public String getJson();
}
