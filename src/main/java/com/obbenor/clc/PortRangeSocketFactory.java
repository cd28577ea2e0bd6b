/*
 * Creates listening and outgoing sockets whose local port comes from the PortRange held by
 * CeftpInternal, or from the system when none is set. Each method makes up to getRetries() + 1
 * passes over the range. A pass tries ports from start() onward via next() until one binds or
 * next() gives -1, skipping ports that raise BindException and rethrowing any other IOException.
 * After a failed pass it sleeps getRetryTime() seconds, and it throws IOException if no pass
 * succeeds.
 */
package com.obbenor.clc;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class PortRangeSocketFactory {

	public PortRangeSocketFactory() {
		super();
	}

	public static ServerSocket PRServerSocket(
			CeftpInternal      aCeftpInternal,
			CError 				ce)
			throws IOException {

		ServerSocket serverSocket = null;
		int start = 0;

		int trials = 0;
		ce.cetrace(3, "IPC: PRSeverSocket - start", 0);
		// The range comes from the static CeftpInternal.getPortRange().
		PortRange				pr = CeftpInternal.getPortRange();
		if (pr == null) {
			//No port range is specified, so default to server implementation:
			return new ServerSocket(0);
		}
		
		ce.cetrace(3, "IPC: PRServerSocket PortRange = " + pr.toString(), 0);

		// Example: getRetries() of 2 and getRetryTime() of 5 give 3 passes with 5000 ms waits; a
		// wait follows every failed pass, the last included, so a full failure takes at least 15 s
		// before the IOException.
		trials = pr.getRetries() + 1;
		int retryDelay = pr.getRetryTime() * 1000; //Convert from seconds to ms

		for (int tries=0; (serverSocket==null) && tries < trials;tries++) {
			// Each pass begins again from start(), so the whole range is walked on every retry.
			start = pr.start();
			if (serverSocket == null) {
				for (int i = start; i != -1 && serverSocket == null; i = pr.next()) {
					ce.cetrace(3, "IPC: PRServerSocket - port attempt = " + i, 0);
					try {
						serverSocket = new ServerSocket(i);
						ce.cetrace(3, "IPC: PRServerSocket - port bound = " + i, 0);
						break;
					} catch (BindException be) {
						serverSocket = null;
						ce.cetrace(3, "IPC: PRServerSocket - port bind failed: port = " + i, 0);
						continue;
					} catch (IOException ex) {
						throw (ex);
					}
				}
			}
			if (serverSocket == null) {
				if (retryDelay == 0) {
					//no retry, so no sleep
				} else {
					try {
						// An interrupt only ends this wait early; the next pass then starts.
						Thread.sleep(retryDelay);
					} catch (InterruptedException ie) {}   	
				}
			}
		}
		
		if (serverSocket == null) {
			throw (new IOException("PRServerSocket: Could not bind server socket in port ranges."));
		}

		return (serverSocket);
	}


	// Resolves the host name and delegates to PRSocket(InetAddress, ...).
	public static Socket PRSocket(
			String addr,
			int port,
			CeftpInternal   aCeftpInternal, 
			CError ce)
		throws IOException {
		// getByName throws UnknownHostException, itself an IOException, when the name cannot be
		// resolved.
		InetAddress ia = InetAddress.getByName(addr);
		return PRSocket(ia, port,aCeftpInternal,  ce);
	}

	
	public static Socket PRSocket(
			InetAddress addr, 
			int port,
			CeftpInternal   aCeftpInternal, 
			CError ce)
		throws IOException {
		InetAddress localhost = InetAddress.getLocalHost();
		Socket sock = null;
		int start = 0;

		int trials = 0;
		ce.cetrace(3, "IPC: PRSocket - start", 0);
		
		// The local host name and all its addresses are looked up only to trace them; the socket
		// below binds to the wildcard local address.
		InetAddress[] lh = InetAddress.getAllByName(localhost.getHostName());
		for (int i = 0; i < lh.length; i++) {
			ce.cetrace(3, "Localhost" + i + ": " + lh[i], 0);
		}

		PortRange				pr = CeftpInternal.getPortRange();
		if (pr == null) {
			if (ce != null) {
				ce.cetrace(3, "No Port Range: ephemeral port used.", 0);
			}
			// A null local address with local port 0 leaves the choice of local port to the
			// system.
			sock = new Socket(addr, port, null, 0);
			return (sock);
		}
		if (ce != null) {
			ce.cetrace(3, "PortRange = " + pr.toString(), 0);
		}
		
		trials = pr.getRetries() + 1;
		int retryDelay = pr.getRetryTime() * 1000; //Convert from seconds to ms
		
		for (int tries=0; (sock==null) && tries < trials;tries++) {
			start = pr.start();
			if (sock == null) {
				for (int i = start; i != -1 && sock == null; i = pr.next()) {
					
					if (ce != null) {
						ce.cetrace(3, "IPC: PRSocket - port attempt = " + i, 0);
					}
					try {
						// Here i is the local port from the range, while addr and port stay the
						// remote end; a BindException means i is in use locally, whereas refused
						// or unreachable connections are other IOExceptions and are thrown at
						// once.
						sock = new Socket(addr, port, null, i);
						if (ce != null) {
							ce.cetrace(3, "IPC: PRSocket: bound socket = " + sock, 0);
						}
						break;
					} catch (BindException be) {
						sock = null;
						if (ce != null) {
							ce.cetrace(3, "IPC: PRSocket - bind failed: port = " + i, 0);
						}
						continue;
					} catch (IOException ex) {
						if (ce != null) {
							ce.cetrace(1, "IOException on Socket(): " + ex.getMessage(), 0);
						}
						throw (ex);
					}
				}
			}
			if (sock == null) {
				if (retryDelay == 0) {
					//no retry, so no sleep
				} else {
					try {
						ce.cetrace(3, "Waiting for port to free: " + (retryDelay / 1000) + " seconds.", 0);
						Thread.sleep(retryDelay);
					} catch (InterruptedException ie) {}   	
				}
			}
		}
		if (sock == null) {
			throw (new IOException("PRSocket: Could not bind server socket in port ranges."));
		}

		return (sock);
	}
}
