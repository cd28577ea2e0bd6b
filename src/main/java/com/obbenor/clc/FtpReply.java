package com.obbenor.clc;

/**
 * One reply of the FTP server on the control connection.
 */
public interface FtpReply {

	/** The three-digit reply code. */
	int getCode();

	/** The first digit of the code: 1 to 3 good, 4 and 5 errors. */
	int getType();

	/** The reply text as received. */
	String getMessage();
}
