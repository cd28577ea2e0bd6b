/*
 * Stand-in for com.certicom.net.ssl.SSLSocketFactory of the SSL library the FTP client was written
 * against, which no public registry serves. Layers JSSE TLS in client mode over a connected socket.
 */
package com.certicom.net.ssl;

import java.io.IOException;
import java.net.Socket;

public class SSLSocketFactory {

	private final SSLContext context;

	SSLSocketFactory(SSLContext context) {
		this.context = context;
	}

	/**
	 * Returns an SSLSocket in client mode over s; closing it closes s when autoClose is true. The
	 * identity and trusted certificates are those the context holds at handshake time.
	 */
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		javax.net.ssl.SSLSocket ssl =
			(javax.net.ssl.SSLSocket) context.jsse().getSocketFactory().createSocket(s, host, port, autoClose);
		ssl.setUseClientMode(true);
		return new SSLSocket(ssl);
	}
}
