/*
 * Wraps a UserLogin under the "dev" key, so it serializes as {"dev":{...}}.
 */
package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

public class DevRootKey {
	@SerializedName("dev")
	UserLogin dev;

	public UserLogin getDev() {
		return dev;
	}

	public void setDev(UserLogin dev) {
		this.dev = dev;
	}

}
