/*
 * Checked exception carrying a message plus optional extra text in mInfo and a related Throwable
 * in mOther; the constructors pass only the message to super, so getCause() does not return
 * mOther.
 */
package com.df.global;

public class MsgException extends Exception {

	public MsgException(String s) {
		super(s);
	}

	public MsgException(String s, String info) {
		super(s);
		this.mInfo = info;
	}

	public MsgException(String s, Throwable other) {
		super(s);
		this.mOther = other;
	}

	public MsgException(String s, Throwable other, String info) {
		super(s);
		this.mOther = other;
		this.mInfo = info;
	}

	private static final long serialVersionUID = -5560157952583772642L;
	public Throwable mOther;
	public String mInfo = "";
}
