/*
 * Lets callers that catch an IOException still reach the server's numeric reply, such as 550,
 * through getReplyCode.
 */
package com.obbenor.clc;

import java.io.IOException;

/**
 * Thrown for a 4xx or 5xx reply of the server; the message is the reply text.
 */
public class FtpError extends IOException {

	protected FtpReply reply;

	public FtpError(FtpReply reply) {
		super(reply.getMessage());
		this.reply = reply;
	}

	public int getReplyCode() {
		return reply.getCode();
	}
}
