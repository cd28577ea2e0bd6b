/*
 * Holds one reply's code and text as given; getType divides by 100, so 550 gives 5 and 226 gives
 * 2.
 */
package com.obbenor.clc;

public class FtpReplyImpl implements FtpReply {

	protected int code;
	protected String message;

	public FtpReplyImpl(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public int getType() {
		return code / 100;
	}

	public String getMessage() {
		return message;
	}
}
