/*
 * Reads a listing from the data connection line by line into a Vector and hands it out as an array
 * once start() returns; the data socket is closed whether or not reading succeeds.
 */
package com.obbenor.clc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Vector;

/**
 * Fetches a remote listing over a data connection: LIST when dir is true, NLST otherwise, with the
 * parameter (options or a path) after the command when one is given.
 */
public class ListTransfer extends Transfer {

	protected Vector lines = new Vector();

	public ListTransfer(CError ce, CeftpInternal ftp, String parameter, boolean dir) {
		// The command is built here: dir true with '-l' gives 'LIST -l', and dir false with a null
		// parameter gives a bare 'NLST'.
		super(ce, ftp, (dir ? "LIST" : "NLST") + (parameter == null ? "" : " " + parameter));
	}

	protected void doIt(CError ce, CeftpInternal ftp) throws IOException {
		Socket s = CeftpInternal.security_active ? dataSSLSocket : dataSocket;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			String line;
			// Reads until the server closes its end; decoding uses the platform default charset.
			while ((line = in.readLine()) != null)
				lines.addElement(line);
		} finally {
			// The server sends its completion reply only once the data connection is closed.
			if (CeftpInternal.security_active == true) {
				dataSSLSocket.close();
				dataSSLSocket = null;
			} else {
				dataSocket.close();
				dataSocket = null;
			}
		}
	}

	/**
	 * Runs the transfer and returns the lines received.
	 */
	public String[] getList() throws FtpError, IOException {
		start();
		String[] ret = new String[lines.size()];
		lines.copyInto(ret);
		return ret;
	}
}
