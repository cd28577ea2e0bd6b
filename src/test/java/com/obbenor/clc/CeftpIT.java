/*
 * Runs whole Ceftp sessions through FtpHarness: version and usage exits, a plain session with
 * upload, listing and download, a failed login and a dropped connection, then secured sessions
 * that succeed, fail on the trust file and fail on the host name.
 */
package com.obbenor.clc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbenor.Run;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The FTP client run as its users run it, against the server of FtpHarness. */
class CeftpIT {

	static FtpHarness h;
	static final String TEXT = "first line\nsecond line\n";

	@BeforeAll
	static void start() throws Exception {
		h = new FtpHarness();
	}

	@AfterAll
	static void stop() {
		h.stop();
	}

	@Test
	void versionAndBadSyntax() throws Exception {
		// -r prints the version with the build number and exits 0; -q gets the usage text and exit
		// code 7.
		Run r = h.ceftp(h.plainPort, null, "-r");
		assertEquals(0, r.code, r.out);
		assertTrue(r.out.contains("1.3.00," + Buildinfo.buildnum), r.out);
		r = h.ceftp(h.plainPort, null, "-q");
		assertEquals(7, r.code, r.out);
		assertTrue(r.out.contains("Usage:"), r.out);
	}

	@Test
	void plainSession() throws Exception {
		Files.writeString(h.work.resolve("plain.txt"), TEXT);
		Run r = h.ceftp(h.plainPort, List.of(FtpHarness.USER, FtpHarness.PASSWORD,
			"put plain.txt", "dir", "get plain.txt plain.back", "bye"), "-u");
		assertEquals(0, r.code, r.out);
		// 230 is the reply to a successful login; \R in the listing pattern accepts any line
		// break.
		assertTrue(r.out.contains("230 "), r.out);
		assertTrue(r.out.matches("(?s).*\\n-\\S+ .* plain\\.txt\\R.*"), r.out);
		assertEquals(TEXT, Files.readString(h.home.resolve("plain.txt")));
		assertEquals(TEXT, Files.readString(h.work.resolve("plain.back")));

		// The exit code is left unchecked here; only the failure message is asserted.
		r = h.ceftp(h.plainPort, List.of(FtpHarness.USER, "wrong", "bye"), "-u");
		assertTrue(r.out.contains("Login failed."), r.out);

		// a server that closes the connection before its greeting
		try (ServerSocket closing = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try {
					closing.accept().close();
				} catch (IOException e) {
					// the test is over
				}
			}).start();
			r = h.ceftp(closing.getLocalPort(), List.of("bye"), "-u");
			assertTrue(r.out.contains("Session Establishment Failure occurred; reason: Remote server closed the connection."), r.out);
		}
	}

	@Test
	void secureSession() throws Exception {
		Files.writeString(h.work.resolve("tls.txt"), TEXT);
		// Cleared here so the comparison sees only this session's two transfers.
		h.transfers.clear();
		Run r = h.ceftp(h.tlsPort, List.of(FtpHarness.PASSPHRASE, FtpHarness.USER,
			FtpHarness.PASSWORD, "put tls.txt", "get tls.txt tls.back", "bye"),
			"-t", FtpHarness.resource("ca.pem").toString(), "-c", FtpHarness.resource("client.pem").toString());
		assertEquals(0, r.code, r.out);
		assertTrue(r.out.contains("SSL Enabled."), r.out);
		assertEquals(List.of("STOR secure cert", "RETR secure cert"), h.transfers);
		assertEquals(TEXT, Files.readString(h.work.resolve("tls.back")));

		// With ca2.pem as the trusted file the session ends with exit 1 and security is never
		// enabled.
		r = h.ceftp(h.tlsPort, List.of(FtpHarness.PASSPHRASE, FtpHarness.USER, FtpHarness.PASSWORD, "bye"),
			"-t", FtpHarness.resource("ca2.pem").toString(), "-c", FtpHarness.resource("client.pem").toString());
		assertEquals(1, r.code, r.out);
		assertFalse(r.out.contains("SSL Enabled."), r.out);

		// the certificate names 127.0.0.1, not localhost, though both are the same address
		Path auto = Files.write(h.work.resolve("auto.txt"), List.of(FtpHarness.PASSPHRASE, FtpHarness.USER, FtpHarness.PASSWORD, "bye"));
		// Run.java is called directly so the host argument can be localhost; the 220 greeting
		// shows the connection itself succeeds.
		r = Run.java(h.work.toFile(), null, "Ceftp", "localhost", String.valueOf(h.tlsPort), "-t",
			FtpHarness.resource("ca.pem").toString(), "-c", FtpHarness.resource("client.pem").toString(), "-a", auto.toString());
		assertEquals(1, r.code, r.out);
		assertTrue(r.out.contains("220 ") && !r.out.contains("SSL Enabled."), r.out);
	}
}
