/*
 * Base for server responses, holding the "err" message list and the "errcode", "ok" and "errtype"
 * keys that subclasses inherit.
 */
package com.belnetia.teamin.json.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrOrOkData {

	@SerializedName("err")
	private List<String> error;
	@SerializedName("errcode")
	private String errcode;
	@SerializedName("ok")
	private String ok;

	@SerializedName("errtype")
	private String errtype="";
	
	public String getErrtype() {
		return errtype;
	}

	public void setErrtype(String errtype) {
		this.errtype = errtype;
	}

	public String getError() {
		// Only the first error message is returned; a missing list gives "".
		return this.error != null ? this.error.get(0) : "";
	}

	public String getOk() {
		return ok;
	}

	public String getErrcode() {
		return errcode;
	}

}
