/*
 * Wraps a UserRegister under the "dev" key, so its JSON reads {"dev":{...}}.
 */
package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

public class DevRootKeyReg {
	@SerializedName("dev")
	UserRegister dev;

	public UserRegister getDev() {
		return dev;
	}

	public void setDev(UserRegister dev) {
		this.dev = dev;
	}

}
