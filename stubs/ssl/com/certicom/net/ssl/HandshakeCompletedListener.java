/*
 * Stand-in for com.certicom.net.ssl.HandshakeCompletedListener of the SSL library the FTP client
 * was written against, which no public registry serves. Fed by JSSE's listener; see SSLSocket.
 */
package com.certicom.net.ssl;

import java.util.EventListener;

public interface HandshakeCompletedListener extends EventListener {

	void handshakeCompleted(HandshakeCompletedEvent event);
}
