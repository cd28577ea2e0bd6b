/*
 * Callback contract for observers of a session: control replies arrive as ReplyEvent, data
 * transfers as TransferEvent.
 */
package com.obbenor.clc;

import java.util.EventListener;

/**
 * Told of each server reply and of the start, progress and end of each transfer.
 */
public interface FtpListener extends EventListener {

	void ftpReply(ReplyEvent e);

	void transferStarted(TransferEvent e);

	void transferProgress(TransferEvent e);

	void transferEnded(TransferEvent e);
}
