/*
 * Checks the client's TLS settings and its port-range parser directly, without running the client
 * program. handshake builds a JSSE server on a free loopback port from the test server key store
 * and accepts one connection on a background task. It drives the client side through the socket
 * factory of FtpSSLParams, layered over a plain socket, and returns the server's session so a test
 * can read what the client presented. params gives each TLS test a settings object that trusts
 * ca.pem and checks the server against a given identity.
 */
package com.obbenor.clc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.certicom.net.ssl.SSLSocket;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import org.junit.jupiter.api.Test;

/** Rules of the SSL layer (FtpSSLParams and the stand-in's factory against a JSSE server) and of PortRange. */
class CeftpRulesIT {

	/** Handshakes with a JSSE server holding the test server key; returns the server's session. */
	static SSLSession handshake(FtpSSLParams params, boolean needClientAuth) throws Exception {
		// The one PKCS12 store supplies both the server's key and the trust anchors used to check
		// a client certificate when one is asked for.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(FtpHarness.resource("server.p12")), "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
		kmf.init(ks, "changeit".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(ks);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Port 0 on loopback lets the system pick a free port, read back with getLocalPort; a
		// backlog of 1 is enough for the single client.
		SSLServerSocket ss = (SSLServerSocket) ctx.getServerSocketFactory()
			.createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		ss.setNeedClientAuth(needClientAuth);
		// Accepting runs on another thread because accept and the server half of the handshake
		// block until the client below connects; an IOException is wrapped so it can leave the
		// supplier lambda.
		CompletableFuture<SSLSession> server = CompletableFuture.supplyAsync(() -> {
			// Both the server socket and the accepted socket close when the block ends, so the
			// port is released after one handshake.
			try (ss; javax.net.ssl.SSLSocket s = (javax.net.ssl.SSLSocket) ss.accept()) {
				s.startHandshake();
				return s.getSession();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		// The client TLS socket is layered over an already connected plain socket, with autoClose
		// true so closing it closes the plain one too.
		Socket plain = new Socket("127.0.0.1", ss.getLocalPort());
		try (SSLSocket ssl = (SSLSocket) params.getSSLContext().getSocketFactory()
				.createSocket(plain, "127.0.0.1", ss.getLocalPort(), true)) {
			// Only the suites FtpSSLParams reports are enabled, so the handshake can succeed only
			// with a suite the settings allow.
			ssl.setEnabledCipherSuites(params.getSupportedCipherSuite());
			ssl.startHandshake();
			// A failed client handshake throws before this wait; on success the server's session
			// is awaited for at most ten seconds.
			return server.get(10, TimeUnit.SECONDS);
		}
	}

	static FtpSSLParams params(String identity) throws Exception {
		FtpSSLParams p = new FtpSSLParams(new ByteArrayOutputStream());
		p.setVerificationIdentity(identity);
		p.loadTrustedCertificates(FtpHarness.resource("ca.pem").toString());
		return p;
	}

	@Test
	void serverCertificateWhoseCnDoesNotMatchIsRefused() throws Exception {
		assertThrows(IOException.class, () -> handshake(params("127.0.0.2"), false));
	}

	@Test
	void serverThatRequiresAClientCertificateGetsTheLoadedOne() throws Exception {
		FtpSSLParams p = params("127.0.0.1");
		p.loadLocalIdentity(FtpHarness.resource("client.pem").toString(), FtpHarness.PASSPHRASE);
		SSLSession session = handshake(p, true);
		// With needClientAuth the server refuses a handshake that has no client certificate, so
		// reaching here already shows one was sent; the subject shows it is the loaded one.
		assertEquals("CN=testclient", ((X509Certificate) session.getPeerCertificates()[0]).getSubjectX500Principal().getName());
	}

	@Test
	void wrongPassphraseFailsToLoadTheIdentity() throws Exception {
		assertThrows(Exception.class, () -> params("127.0.0.1")
			.loadLocalIdentity(FtpHarness.resource("client.pem").toString(), "not the passphrase"));
	}

	@Test
	void portRangeParsesAndWalksTwoRanges() {
		// The spec reads retries/retry time/comma-separated inclusive ranges: here 3 retries, 5
		// for the retry time, and the ranges 40000-40002 and 40010-40011.
		PortRange pr = new PortRange("3/5/40000-40002,40010-40011");
		assertEquals(3, pr.getRetries());
		assertEquals(5, pr.getRetryTime());
		assertEquals("3/5/40000-40002,40010-40011", pr.toString());
		// start gives the first port and next the following ones across the range boundary, then
		// -1: 40000, 40001, 40002, 40010, 40011, then -1 ends the loop.
		StringBuilder walk = new StringBuilder().append(pr.start());
		for (int p = pr.next(); p != -1; p = pr.next())
			walk.append(' ').append(p);
		assertEquals("40000 40001 40002 40010 40011", walk.toString());
		// Without the retries/time prefix the retry count is 0.
		assertEquals(0, new PortRange("30000-30100").getRetries());
	}

	@Test
	void portRangeRejectsBadSpecs() {
		// Rejected in turn: empty, non-numeric, a descending range, a port above 65535, a prefix
		// with one field, a prefix with a single port, and a trailing comma; each spec is the
		// failure message.
		for (String bad : new String[] { "", "abc", "40002-40000", "1-70000", "5/40000-40001", "1/2/40000", "40000-40001," })
			assertThrows(IllegalArgumentException.class, () -> new PortRange(bad), bad);
	}
}
