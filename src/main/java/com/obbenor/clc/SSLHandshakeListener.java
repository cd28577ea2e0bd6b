/*
 * Traces at level 2 the negotiated cipher suite when an SSL handshake completes, prefixed by a tag
 * naming the socket. Both constructors take the shared CError instance.
 */
package com.obbenor.clc;

import com.certicom.net.ssl.HandshakeCompletedEvent;
import com.certicom.net.ssl.HandshakeCompletedListener;

public class SSLHandshakeListener implements HandshakeCompletedListener {

	private CError		ce	= null;
	private String		tag = "Generic socket.";

	public SSLHandshakeListener() {
		ce = CError.getInstance();
	}

	public SSLHandshakeListener(String id) {
		ce = CError.getInstance();
		tag = id;
	}

	public void handshakeCompleted(HandshakeCompletedEvent event) {
		ce.cetrace(
			2,
			tag
				+ ": SSL Handshake Completed: Cipher Suite is: "
				+ event.getCipherSuite(),
			0);
	}

}
