/*
 * Declares the operations of one client session: login with user, password and account, changing
 * directory, listing, downloading and logout, plus state queries. Failures surface as FtpError, an
 * IOException subtype, so one IOException handler covers both a server refusal and a broken
 * connection.
 */
package com.obbenor.clc;

import java.io.IOException;

/**
 * The FTP client operations that CeftpInternal implements.
 */
public interface FtpClient {

	void abort();

	void cd(String dir) throws FtpError, IOException;

	void get(CError clerr, String filename) throws FtpError, IOException;

	void get(CError clerr, String remotefilename, String localfilename) throws FtpError, IOException;

	FtpReply getReply();

	String getType();

	boolean isConnected();

	boolean isRestartable();

	String[] list(CError clerr) throws FtpError, IOException;

	String[] list(CError clerr, String parameter) throws FtpError, IOException;

	void login(String user, String password, String account) throws FtpError, IOException;

	void login(String user, String password, String account, boolean flag) throws FtpError, IOException;

	void logout() throws FtpError, IOException;
}
