/*
 * Builds one SSLContext for a secured session and configures it. The constructor seeds the random
 * source and starts from the context's default suites, and the cipher setters narrow that list by
 * substring match on suite names. The PEM loaders read files through pem, parse CERTIFICATE blocks
 * as X.509 and give the context either the client identity or trust anchors.
 */
package com.obbenor.clc;

import com.certicom.net.ssl.SSLContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The SSL settings of one secured connection: the context with the client identity, the trusted
 * certificates and the TrustManager that checks the server certificate's CN, and the cipher suites
 * chosen by strength.
 */
public class FtpSSLParams {

	protected SSLContext context;
	protected PrintStream debugOut;
	protected String[] cipherSuites;

	public FtpSSLParams(OutputStream debugOut) throws GeneralSecurityException {
		// A PrintStream is reused as it is; any other stream is wrapped with autoflush so debug
		// lines appear at once.
		this.debugOut = (debugOut instanceof PrintStream) ? (PrintStream) debugOut : new PrintStream(debugOut, true);
		SecureRandom random = new SecureRandom();
		random.setSeed(SCIRandomSeed.generateSeed());
		context = new SSLContext(random);
		cipherSuites = context.getDefaultCipherSuites();
	}

	public SSLContext getSSLContext() {
		return context;
	}

	/**
	 * Registers a TrustManager that checks the server certificate's CN against host.
	 */
	public void setVerificationIdentity(String host) {
		TrustManager tm = new TrustManager();
		tm.setVerificationIdentity(host);
		context.setTrustManager(tm);
	}

	/** The enabled suites with 256-bit keys. */
	public void setStrongCipherSuite() {
		// Keeps default suites whose names contain _256_ or CHACHA20, e.g. TLS_AES_256_GCM_SHA384;
		// ChaCha20 suite names carry no key size, hence the second term.
		cipherSuites = select("_256_", "CHACHA20");
	}

	/** The enabled suites with 128-bit keys. */
	public void setExportCipherSuite() {
		cipherSuites = select("_128_", "_128_");
	}

	public void setAllCipherSuite() {
		cipherSuites = context.getDefaultCipherSuites();
	}

	/**
	 * Always filters the full default list, not the current selection, so successive setters never
	 * compound the narrowing.
	 */
	private String[] select(String a, String b) {
		List<String> l = new ArrayList<>();
		for (String s : context.getDefaultCipherSuites())
			if (s.contains(a) || s.contains(b))
				l.add(s);
		return l.toArray(new String[0]);
	}

	/**
	 * Returns the array itself; setters assign a fresh array rather than editing it, so one
	 * already handed out keeps its old selection.
	 */
	public String[] getSupportedCipherSuite() {
		return cipherSuites;
	}

	/** From now on the server certificate chains are written to the debug stream. */
	public void setDebugFlag() {
		context.setDebugStream(debugOut);
	}

	/**
	 * Loads the client's certificate chain and private key from one PEM file: CERTIFICATE blocks,
	 * leaf first, and a PKCS#8 PRIVATE KEY, or ENCRYPTED PRIVATE KEY opened with passphrase.
	 */
	public void loadLocalIdentity(String file, String passphrase) throws Exception {
		if (file == null)
			return;
		List<X509Certificate> chain = new ArrayList<>();
		byte[] der = null;
		// Blocks are taken in file order: certificates accumulate, so the first becomes the leaf,
		// and a later key block overwrites an earlier one. Other types, PKCS#1 RSA PRIVATE KEY
		// among them, are passed over.
		for (String[] block : pem(file)) {
			if (block[0].equals("CERTIFICATE"))
				chain.add(certificate(block[1]));
			else if (block[0].equals("PRIVATE KEY"))
				der = Base64.decode(block[1]);
			else if (block[0].equals("ENCRYPTED PRIVATE KEY"))
				der = decrypt(Base64.decode(block[1]), passphrase);
		}
		if (chain.isEmpty() || der == null)
			throw new IOException(file + " does not hold a certificate and a private key");
		// The key algorithm comes from the leaf's public key, so an RSA certificate selects the
		// RSA KeyFactory.
		PrivateKey key = KeyFactory.getInstance(chain.get(0).getPublicKey().getAlgorithm())
			.generatePrivate(new PKCS8EncodedKeySpec(der));
		context.setLocalIdentity(chain.toArray(new X509Certificate[0]), key);
	}

	/** Loads the trusted (CA) certificates from a PEM file. */
	public void loadTrustedCertificates(String file) throws Exception {
		if (file == null)
			return;
		int n = 0;
		for (String[] block : pem(file))
			if (block[0].equals("CERTIFICATE")) {
				context.addTrustedCertificate(certificate(block[1]));
				n++;
			}
		if (n == 0)
			throw new IOException(file + " holds no certificate");
	}

	private static byte[] decrypt(byte[] der, String passphrase) throws Exception {
		if (passphrase == null)
			throw new IOException("the private key needs a passphrase");
		EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
		AlgorithmParameters params = info.getAlgParameters();
		// a PBES2 key names its PBKDF2 and cipher in the parameters, e.g. PBEWithHmacSHA256AndAES_256
		String alg = info.getAlgName().equals("PBES2") ? params.toString() : info.getAlgName();
		Key pbe = SecretKeyFactory.getInstance(alg).generateSecret(new PBEKeySpec(passphrase.toCharArray()));
		Cipher cipher = Cipher.getInstance(alg);
		// The parameters from the file supply salt, iteration count and, for PBES2, the IV the
		// cipher needs.
		cipher.init(Cipher.DECRYPT_MODE, pbe, params);
		// Only the final decoding maps to the passphrase message, where a wrong passphrase
		// surfaces; an unsupported algorithm fails earlier and propagates unchanged.
		try {
			return info.getKeySpec(cipher).getEncoded();
		} catch (GeneralSecurityException e) {
			throw new IOException("wrong passphrase or damaged private key");
		}
	}

	private static X509Certificate certificate(String body) throws GeneralSecurityException {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
			.generateCertificate(new ByteArrayInputStream(Base64.decode(body)));
	}

	/** Each PEM block of the file as { type, base64 body without white space }. */
	private static List<String[]> pem(String file) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(file)), "US-ASCII");
		List<String[]> blocks = new ArrayList<>();
		int at = 0;
		// For '-----BEGIN CERTIFICATE-----', type points past 'BEGIN ', body at the dashes ending
		// that line, so name is CERTIFICATE; body+5 then skips those dashes and end marks the
		// matching END line.
		while ((at = text.indexOf("-----BEGIN ", at)) >= 0) {
			int type = at + "-----BEGIN ".length();
			int body = text.indexOf("-----", type);
			String name = text.substring(type, body);
			int end = text.indexOf("-----END " + name + "-----", body);
			if (end < 0)
				throw new IOException(file + ": " + name + " block has no end");
			blocks.add(new String[] { name, text.substring(body + 5, end).replaceAll("\\s", "") });
			at = end + 5;
		}
		return blocks;
	}
}
