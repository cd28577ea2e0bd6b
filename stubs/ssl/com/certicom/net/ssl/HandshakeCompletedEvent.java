/*
 * Stand-in for com.certicom.net.ssl.HandshakeCompletedEvent of the SSL library the FTP client was
 * written against, which no public registry serves. Carries what JSSE's event reports.
 */
package com.certicom.net.ssl;

import java.util.EventObject;

public class HandshakeCompletedEvent extends EventObject {

	private final String cipherSuite;

	public HandshakeCompletedEvent(SSLSocket socket, String cipherSuite) {
		super(socket);
		this.cipherSuite = cipherSuite;
	}

	public String getCipherSuite() {
		return cipherSuite;
	}
}
