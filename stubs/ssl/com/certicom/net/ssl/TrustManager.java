/*
 * Stand-in for com.certicom.net.ssl.TrustManager of the SSL library the FTP client was written
 * against, which no public registry serves. Written from its callers; see SSLContext.
 */
package com.certicom.net.ssl;

import java.security.cert.X509Certificate;

/**
 * Asked about the server's certificate chain after the chain was validated against the trusted
 * certificates. validationError holds the outcome as bits: 1 invalid, 2 expired, 4 incomplete
 * (no trusted root reaches the chain), 8 bad signature; 0 when it passed. The connection goes on
 * only if this returns true.
 */
public interface TrustManager {

	boolean certificateCallback(X509Certificate[] chain, int validationError, Object state);
}
