/*
 * Stand-in for the SSL context of the SSL library the FTP client was written against (the one
 * FtpSSLParams.getSSLContext() hands out), which no public registry serves. It holds the client
 * identity, the trusted certificates and the TrustManager, and hands the TLS work on to a JSSE
 * javax.net.ssl.SSLContext whose key and trust managers read them at handshake time, so a socket
 * factory taken before they are loaded still uses them.
 */
package com.certicom.net.ssl;

import java.io.PrintStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorException.BasicReason;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXReason;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public class SSLContext {

	private static final String ALIAS = "identity";

	private final javax.net.ssl.SSLContext jsse;
	private final List<X509Certificate> trusted = new ArrayList<>();
	private X509Certificate[] chain;
	private PrivateKey key;
	private TrustManager trustManager;
	private PrintStream debug;

	public SSLContext(SecureRandom random) throws GeneralSecurityException {
		jsse = javax.net.ssl.SSLContext.getInstance("TLS");
		jsse.init(new javax.net.ssl.KeyManager[] { new KeyManager() },
			new javax.net.ssl.TrustManager[] { new ServerTrust() }, random);
	}

	javax.net.ssl.SSLContext jsse() {
		return jsse;
	}

	public SSLSocketFactory getSocketFactory() {
		return new SSLSocketFactory(this);
	}

	/** The cipher suites JSSE enables by default. */
	public String[] getDefaultCipherSuites() {
		return jsse.getDefaultSSLParameters().getCipherSuites();
	}

	/** The client's certificate chain and private key, offered when a server asks for them. */
	public void setLocalIdentity(X509Certificate[] chain, PrivateKey key) {
		this.chain = chain;
		this.key = key;
	}

	public void addTrustedCertificate(X509Certificate cert) {
		trusted.add(cert);
	}

	public void setTrustManager(TrustManager trustManager) {
		this.trustManager = trustManager;
	}

	/** Where the server chains are written as they arrive; null for none. */
	public void setDebugStream(PrintStream debug) {
		this.debug = debug;
	}

	/** PKIX validation of chain against the trusted certificates, as TrustManager's bits. */
	int validate(X509Certificate[] chain) {
		if (trusted.isEmpty())
			return 4;
		try {
			List<X509Certificate> path = new ArrayList<>(Arrays.asList(chain));
			while (path.size() > 1 && trusted.contains(path.get(path.size() - 1)))
				path.remove(path.size() - 1);
			Set<TrustAnchor> anchors = new HashSet<>();
			for (X509Certificate c : trusted)
				anchors.add(new TrustAnchor(c, null));
			PKIXParameters params = new PKIXParameters(anchors);
			params.setRevocationEnabled(false);
			CertPathValidator.getInstance("PKIX").validate(
				CertificateFactory.getInstance("X.509").generateCertPath(path), params);
			return 0;
		} catch (CertPathValidatorException e) {
			CertPathValidatorException.Reason r = e.getReason();
			if (r == BasicReason.EXPIRED || r == BasicReason.NOT_YET_VALID)
				return 2;
			if (r == PKIXReason.NO_TRUST_ANCHOR)
				return 4;
			if (r == BasicReason.INVALID_SIGNATURE)
				return 8;
			return 1;
		} catch (GeneralSecurityException e) {
			return 1;
		}
	}

	private class ServerTrust implements X509TrustManager {

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			PrintStream out = debug;
			if (out != null)
				for (int i = 0; i < chain.length; i++)
					out.println("server chain cert #" + i + ": " + chain[i]);
			int bits = validate(chain);
			TrustManager tm = trustManager;
			if (!(tm != null ? tm.certificateCallback(chain, bits, null) : bits == 0))
				throw new CertificateException("server certificate refused (validation error " + bits + ")");
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			throw new CertificateException("client side only");
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}

	private class KeyManager implements X509KeyManager {

		public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
			PrivateKey k = key;
			return k != null && Arrays.asList(keyType).contains(k.getAlgorithm()) ? ALIAS : null;
		}

		public String[] getClientAliases(String keyType, Principal[] issuers) {
			PrivateKey k = key;
			return k != null && k.getAlgorithm().equals(keyType) ? new String[] { ALIAS } : null;
		}

		public X509Certificate[] getCertificateChain(String alias) {
			return ALIAS.equals(alias) ? chain : null;
		}

		public PrivateKey getPrivateKey(String alias) {
			return ALIAS.equals(alias) ? key : null;
		}

		public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
			return null;
		}

		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return null;
		}
	}
}
