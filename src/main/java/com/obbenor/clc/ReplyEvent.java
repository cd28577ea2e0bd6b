/*
 * Event object pairing a source with the FtpReply that listeners read via getReply.
 */
package com.obbenor.clc;

import java.util.EventObject;

public class ReplyEvent
	extends EventObject {

	protected FtpReply reply;

	public ReplyEvent(Object o, FtpReply reply) {
		super(o);
		this.reply = reply;
	}

	public FtpReply getReply() {
		return (reply);
	}
}
