/*
 * Stand-in for com.certicom.net.ssl.SSLSocket of the SSL library the FTP client was written
 * against, which no public registry serves. A java.net.Socket (callers pick between it and a
 * plain Socket) that hands every call the client makes on to a JSSE javax.net.ssl.SSLSocket.
 */
package com.certicom.net.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Only the methods overridden here reach the JSSE socket. Other Socket calls, such as isConnected
 * or shutdownOutput, act on an unconnected base Socket in this stub, unlike the library's socket,
 * which is the live connection itself.
 */
public class SSLSocket extends Socket {

	private final javax.net.ssl.SSLSocket ssl;

	SSLSocket(javax.net.ssl.SSLSocket ssl) {
		this.ssl = ssl;
	}

	public InputStream getInputStream() throws IOException {
		return ssl.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return ssl.getOutputStream();
	}

	public synchronized void close() throws IOException {
		ssl.close();
	}

	public InetAddress getInetAddress() {
		return ssl.getInetAddress();
	}

	public InetAddress getLocalAddress() {
		return ssl.getLocalAddress();
	}

	public int getPort() {
		return ssl.getPort();
	}

	public int getLocalPort() {
		return ssl.getLocalPort();
	}

	public synchronized void setSoTimeout(int timeout) throws SocketException {
		ssl.setSoTimeout(timeout);
	}

	public void setEnabledCipherSuites(String[] suites) {
		ssl.setEnabledCipherSuites(suites);
	}

	public void startHandshake() throws IOException {
		ssl.startHandshake();
	}

	public void addHandshakeCompletedListener(final HandshakeCompletedListener listener) {
		ssl.addHandshakeCompletedListener(
			e -> listener.handshakeCompleted(new HandshakeCompletedEvent(this, e.getCipherSuite())));
	}

	public String toString() {
		return ssl.toString();
	}
}
