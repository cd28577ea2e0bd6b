/*
 * Decides whether to accept a server's certificate chain during an outbound SSL handshake. The SSL
 * library calls certificateCallback with the chain and a bitmask of validation errors, and any
 * nonzero mask rejects the chain. Otherwise, unless CN checking was turned off with
 * setVerifyCommonName, dnsCheck uses extractCN to pull the subject CN from the first certificate
 * and compares it, ignoring case, with the identity given to setVerificationIdentity, which must
 * be set before the handshake. Both names must also resolve in DNS, but the resolved addresses are
 * only traced.
 */
package com.obbenor.clc;

import java.net.InetAddress;
import java.security.Principal;
import java.security.cert.X509Certificate;

/**
 * A simple outbound trust handler to verify the CN of the certificate.
 */

public class TrustManager implements com.certicom.net.ssl.TrustManager {
	public static final int TM_VERIFY_NONE         = 0;
	public static final int TM_VERIFY_CN_BY_DNS    = 1;
	public static final int TM_VERIFY_CN_BY_VALUE  = 2;
	public static final int TM_VERIFY_DIRECT_TRUST = 3;

	private CError        ce                 = CError.getInstance();
	private boolean       verifyCommonName   = true;
	private String       verificationIdentity = null;
	private boolean      rtn;
	private boolean      DEBUG = false;

	public TrustManager() {
		// The flag is true only when the DEBUG system property equals "true", ignoring case; if
		// the property is absent, the flag is false.
		DEBUG = new Boolean(System.getProperty("DEBUG")).booleanValue();
	}

	/**
	 * Sets the state of server common name verification.
	 * @param state TRUE (default) to verify the certificate's CN
	 * 						   to the server's domain name. False to bypass this check.
	 */

	public void setVerifyCommonName (boolean state) {
		this.verifyCommonName = state;
	}

	/**
	 * Gets the state of server common name verification.
	 * @returns TRUE if the verification is to be done, FALSE if to be bypassed.
	 */

	public boolean getVerifyCommonName() {
		return (this.verifyCommonName);
	}


	/**
	 * Sets the host name that dnsCheck compares with the CN; if it is left null, the comparison
	 * always fails and the chain is rejected.
	 */
	public void setVerificationIdentity (String state) {
		this.verificationIdentity = state;
	}

	/**
	 * Gets the host name the certificate's CN is checked against.
	 * @returns the verification host name.
	 */
	public String getVerificationIdentity() {
		return (this.verificationIdentity);
	}

	/**
	 * Implements the Certicom certificateCallback method. This is the call back invoked
	 * to validate a server's certificates.
	 * First checks to determine if the certificate passed initial verification, second will check
	 * domain name resolution of the server to the CN field value of the server certificate.
	 * If the configuration has turned off common name verfication then we skip step two.
	 *
	 */

	public boolean certificateCallback(X509Certificate[] chain, int validationError, Object state) {
		int j;

		// if debugging, dump the cert chain as well please...

		if (DEBUG) {
			// Assumes the library passes a non-null chain; each certificate is printed in full
			// before any check runs.
			for(j=0; j<chain.length; j++) {
				ce.cetrace( "trusted chain cert # " + j);
				ce.getDebugPrintStream().println(chain[j].toString());
			}

			ce.cetrace( "End of trusted chain.......");
		}

		// initial verification failed: report the reasons and reject

		if(validationError != 0) {

			ce.cetrace( 0, "Server certificate failed initial verification...", 0);
			// Every set bit gets its own trace line, so a mask of 6 logs both "incomplete" and
			// "expired" before the chain is rejected.
			if(0 != (validationError & 4)) {
				ce.cetrace( 0, "    certificate is incomplete.", 0);
			}
			if(0 != (validationError & 1)) {
				ce.cetrace( 0, "    certificate is invalid.", 0);
			}

			if(0 != (validationError & 0x10)) {
				ce.cetrace( 0, "    certificate is invalid.", 0);
			}

			if(0 != (validationError & 2)) {
				ce.cetrace( 0, "    certificate has expired.", 0);
			}

			if(0 != (validationError & 8)) {
				ce.cetrace( 0, "Certificate has an invalid signature.", 0);
			}
			return (false);
		}

		// When the CN check is bypassed, any chain that passed the library's validation is
		// accepted without looking at its names.
		if (verifyCommonName == false) {
			ce.cetrace( 0, "Server Certificate CN DNS Verification Bypassed.", 0);
			return (true);
		} else {
			// if we get here then certificates validated, check the server cert's CN for match on hostname...
			rtn = dnsCheck(chain[0], this.verificationIdentity);
			// chain[0] is taken to be the server's own certificate; the result is also kept in the
			// field rtn.
			return(rtn);
		}
	} // end

	//**********************************************************************
	// Method:	extractCN(principal)
	//
	// Description:	Get the CN out of the certificate...
	//**********************************************************************
	private String extractCN (Principal p)
	{
		int i;

		String n;
		int m;
		// First get everything after the "CN=" string.
		n = p.getName();
		// For the name "CN=host.example, OU=Unit, O=Org", the fragment after "CN=" is
		// "host.example, OU=Unit, O=Org".
		m = n.indexOf("CN=");

		String dn_fragment = p.getName().substring(m+"CN=".length());

		// Then, if any more equalities, find them and get everything before
		i = dn_fragment.indexOf("=");
		// With the text cut at the next "=", the piece is "host.example, OU", and cutting at its
		// last comma leaves "host.example". This drops the following attribute even when it has no
		// comma of its own to end it.
		if (i != -1)
		{
			String w = dn_fragment.substring(0, i);
			int j = w.lastIndexOf(",");
			if (j != -1)
			{
				dn_fragment = w.substring(0, j);
			}
		}

		// Finally, find the left most comma
		i = dn_fragment.indexOf(",");
		String cn = dn_fragment;
		if (i != -1)
			cn = dn_fragment.substring(0, i);

		if (cn == null) return cn;
		return cn.trim();
	}
	//**********************************************************************
	// Method:	dnsCheck(cert, host)
	//
	// Description:	Check that the Common Name in the certificate names
	//		the destination host; both names are looked up for the trace.
	//**********************************************************************
	private boolean dnsCheck(X509Certificate cert, String host) {
		ce.cetrace(2, "CN Validation: DNS CHECK entered: host = " + host, 0);
		InetAddress srcInetAddr = null;
		InetAddress destInetAddr = null;
		String srcString = null;
		String destString = null;
		String CN = null;

		try
		{
			// Any exception raised while reading the subject or extracting the CN rejects the
			// chain instead of propagating.
			CN = extractCN(cert.getSubjectDN());
			ce.cetrace(2, "Certificate CN: " + CN, 0);
		}
		catch (Exception e)
		{
			ce.cetrace(0, "Error retreiving Certificate's CN", 0);
			return false;
		}
		try {
			// The CN must resolve to an address, or the chain is rejected; the same rule applies
			// to the host below.
			srcInetAddr = InetAddress.getByName(CN);
			srcString = srcInetAddr.getHostAddress();
			ce.cetrace(0, "CN resolved to: " + srcString, 0);
		} catch (Exception e) {
			ce.cetrace(0, "DNS Error looking up CN: " + CN, 0);
			return false;
		}
		try {
			destInetAddr  = InetAddress.getByName(host);
			destString = destInetAddr.getHostAddress();
		} catch (Exception e) {
			ce.cetrace(0, "DNS Error looking up URL: " + host, 0);
			return false;
		}
		// Only the names decide the result, so "Host.Example" matches "host.example" even if the
		// two names resolve to different addresses.
		boolean passed = CN.equalsIgnoreCase(host);
		ce.cetrace(0, "dnsCheck result: " + (passed?"Passed.":"Failed."), 0);
		ce.cetrace(0, "dnsCheck CN:   " + CN   + "/" + srcString,  0);
		ce.cetrace(0, "dnsCheck Host: " + host + "/" + destString, 0);

		return passed;
	}
} // end class
