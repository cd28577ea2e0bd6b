/*
 * Runs the Ceftp client as a separate Java process, from an autoscript or a terminal, against one
 * FtpHarness server started before all tests and stopped after them. Tests check exit codes,
 * printed text, trace files and the server's record of transfers, so a test clears transfers
 * before it relies on them. run differs from FtpHarness.ceftp in passing no host or port and in
 * letting the main argument carry a -D option. status builds the exact text a bare locsite prints
 * for the five settings, so a test can look for it whole.
 */
package com.obbenor.clc;

import static com.obbenor.clc.FtpHarness.PASSPHRASE;
import static com.obbenor.clc.FtpHarness.PASSWORD;
import static com.obbenor.clc.FtpHarness.USER;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbenor.Run;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Start options, SSL settings, CCC and the Base64 tool, run as users run them against FtpHarness. */
class CeftpSettingsIT {

	/**
	 * Shared by all tests in the class; its work folder receives scripts, config files and traces,
	 * which later runs overwrite by name.
	 */
	static FtpHarness h;
	static String ca, ca2, client;

	@BeforeAll
	static void start() throws Exception {
		h = new FtpHarness();
		ca = FtpHarness.resource("ca.pem").toString();
		ca2 = FtpHarness.resource("ca2.pem").toString();
		client = FtpHarness.resource("client.pem").toString();
	}

	@AfterAll
	static void stop() {
		h.stop();
	}

	/** Runs main with args and the script as -a file, no host given; main may be "-Dname=value" then the class in args. */
	static Run run(String main, List<String> script, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(args));
		// The script file is rewritten on every call, so it holds only the lines of the latest
		// run.
		cmd.addAll(List.of("-a", Files.write(h.work.resolve("script.txt"), script).toString()));
		return Run.java(h.work.toFile(), null, main, cmd.toArray(new String[0]));
	}

	static Path cfg(String name, String... lines) throws Exception {
		return Files.write(h.work.resolve(name), List.of(lines));
	}

	/** The settings lines of the bare locsite status. */
	static String status(Object cfg, Object keycert, Object trusted, String strength, String ccc) {
		// A null argument prints as null inside the quotes, which is what the tests look for when
		// a file setting is unset.
		return "Configuration File=\"" + cfg + "\"\nClient Key-Certificate File=\"" + keycert + "\"\nServer Trusted Root File=\""
			+ trusted + "\"\nEncryption Strength=\"" + strength + "\"\nCCC Policy = \"" + ccc + "\"";
	}

	static String open() {
		return "open 127.0.0.1 " + h.tlsPort;
	}

	@Test
	void configFileBySOptionAndSslenvcfg() throws Exception {
		// strength=weak, the trusted CA and the client key together let the TLS session and a STOR
		// with a client certificate succeed.
		Path cfg = cfg("ssl.cfg", "keycert=" + client, "trusted=" + ca, "strength=weak", "cccpolicy=optional");
		h.transfers.clear();
		// The script's first line answers for the passphrase of the client key named in the file,
		// ahead of the login lines.
		Run r = h.ceftp(h.tlsPort, List.of(PASSPHRASE, USER, PASSWORD, "put ssl.cfg", "bye"), "-s", cfg.toString());
		assertEquals(0, r.code, r.out);
		assertEquals(List.of("STOR secure cert"), h.transfers);

		// the same file named by the system property: shown by locsite before open, and used (128-bit suite, CCC tried)
		Path trace = h.work.resolve("env.trc");
		// Here the main argument carries the -D option and Ceftp is the first of args; -d 2 writes
		// a trace to the file named after it.
		r = run("-DSSLENVCFG=" + cfg, List.of(PASSPHRASE, "locsite", open(), USER, PASSWORD, "bye"),
			"Ceftp", "-d", "2", trace.toString());
		assertEquals(0, r.code, r.out);
		assertTrue(r.out.contains(status(cfg, client, ca, "weak", "Optional")), r.out);
		String t = Files.readString(trace);
		// (?s) lets .* run across the trace's line breaks, so the suite line may appear anywhere
		// in the file.
		assertTrue(t.matches("(?s).*Cipher Suite is: \\S+_128_.*") && t.contains("<CCC>"), t);
	}

	@Test
	void locsiteFormsOnATerminal() throws Exception {
		Path cfg = cfg("all.cfg", "trusted=" + ca2, "strength=all");
		h.transfers.clear();
		// later locsite lines override the securecfg file's values (ca2 would fail the handshake)
		Run r = Run.javaOnTerminal(h.work.toFile(), String.join("\n", "locsite securecfg=" + cfg, "locsite keycert " + client,
			PASSPHRASE, "locsite trusted " + ca, "locsite strength weak", "locsite cccpolicy optional", "locsite", open(),
			USER, PASSWORD, "put all.cfg", "bye") + "\n", "Ceftp");
		// Terminal output ends lines with \r\n; removing \r lets the status text, built with \n,
		// match.
		String out = r.out.replace("\r", "");
		assertEquals(0, r.code, out);
		assertTrue(out.contains(status(cfg, client, ca, "weak", "Optional")), out);
		assertTrue(out.contains("ceftp-s>"), out);
		assertEquals(List.of("STOR secure cert"), h.transfers, out);
	}

	@Test
	void configFileRules() throws Exception {
		// comments and blank lines skipped, the first value of a keyword wins, the command line wins over the file
		Path cfg = cfg("rules.cfg", "# strength=all", "", "strength=weak", "strength=all", "trusted=" + ca, "cccpolicy=required");
		// Worked through: the first strength line, weak, beats the later all, and -C o makes the
		// policy Optional although the file says required.
		Run r = run("Ceftp", List.of("locsite", "quit"), "-C", "o", "-s", cfg.toString());
		assertEquals(0, r.code, r.out);
		assertTrue(r.out.contains(status(cfg, null, ca, "weak", "Optional")), r.out);

		// Both bad values are reported together, and the run is expected to end with code 6.
		cfg = cfg("bad.cfg", "strength=bogus", "trusted=/nosuch.pem");
		r = run("Ceftp", List.of("locsite", "quit"), "-x", "-s", cfg.toString());
		assertEquals(6, r.code, r.out);
		assertTrue(r.out.contains("Cipher strength invalid.") && r.out.contains("Trusted Root Certificate File:/nosuch.pem"), r.out);
	}

	@Test
	void locsiteBadValuesKeepOrResetTheSetting() throws Exception {
		// Each bad value is tried in turn: the missing trusted file keeps the earlier ca, the bad
		// strength falls back to strong, an unknown keyword is rejected, and the final bare
		// locsite shows the outcome.
		Run r = run("Ceftp", List.of("locsite trusted " + ca, "locsite trusted /nosuch.pem", "locsite strength bogus",
			"locsite bogus", "locsite", "quit"));
		assertEquals(0, r.code, r.out);
		assertTrue(r.out.contains("Trusted Root Certificate does not exist or is not readable."), r.out);
		assertTrue(r.out.contains("Cipher strength invalid; strength will be strong"), r.out);
		assertTrue(r.out.contains("Invalid locsite command. Refer to User's Guide"), r.out);
		assertTrue(r.out.contains(status(null, null, ca, "strong", "Not Set")), r.out);
	}

	@Test
	void cccRefusedByTheServer() throws Exception {
		// -C r requires CCC, which this server refuses, so the run ends with code 6 before pwd can
		// print its 257 reply; -C o below lets the session go on.
		Run r = h.ceftp(h.tlsPort, List.of(USER, PASSWORD, "pwd", "bye"), "-t", ca, "-C", "r");
		assertEquals(6, r.code, r.out);
		assertTrue(r.out.contains("CCC Negotiation Failed - terminating CLC."), r.out);
		assertFalse(r.out.contains("257 "), r.out);

		r = h.ceftp(h.tlsPort, List.of(USER, PASSWORD, "pwd", "bye"), "-t", ca, "-C", "o");
		assertEquals(0, r.code, r.out);
		assertTrue(r.out.contains("257 \"/\""), r.out);
	}

	@Test
	void hostPortVerboseAndTrace() throws Exception {
		Path trace = h.work.resolve("f1.trc");
		// Host and port come from -H and -P here instead of positional arguments, with the plain
		// listener's port.
		Run r = run("Ceftp", List.of(USER, PASSWORD, "pwd", "bye"),
			"-H", "127.0.0.1", "-P", String.valueOf(h.plainPort), "-u", "-v", "-d", "2", trace.toString());
		assertEquals(0, r.code, r.out);
		assertTrue(r.out.contains("257 \"/\""), r.out);
		assertTrue(Files.readString(trace).contains("<USER tester>"));
	}

	@Test
	void failedTransferEndsTheRunWithXOrAt() throws Exception {
		// The missing remote file makes get fail, and with -x that ends the run with code 5.
		Run r = h.ceftp(h.plainPort, List.of(USER, PASSWORD, "get nosuch.txt", "bye"), "-u", "-x");
		assertEquals(5, r.code, r.out);
		// without -x a failed line goes on; a leading @ makes the failed put end the run
		r = h.ceftp(h.plainPort, List.of(USER, PASSWORD, "get nosuch.txt", "@put nosuch.txt", "bye"), "-u");
		// Code 4 comes from the failed @put; the 550 reply is the server's refusal of a missing
		// file, and the earlier failed get did not stop the run.
		assertEquals(4, r.code, r.out);
		assertTrue(r.out.contains("550 "), r.out);
	}

	@Test
	void userAtHostOpenLoginRetryCloseAndReopen() throws Exception {
		String open = "open 127.0.0.1 " + h.plainPort;
		// user@host always takes port 21, where nothing listens: no name prompt, a failed connect, then the prompt again
		Run r = run("Ceftp", List.of(USER + "@127.0.0.1", open, USER, "wrong", "user " + USER + " " + PASSWORD, "pwd", "close",
			open, USER, PASSWORD, "pwd", "bye"), "-u");
		assertEquals(0, r.code, r.out);
		int failed = r.out.indexOf("Session Establishment Failure");
		// The failure must come before the first name prompt, showing that user@host asked for no
		// name.
		assertTrue(failed > 0 && failed < r.out.indexOf("Name ("), r.out);
		assertTrue(r.out.matches("(?s).*Login failed\\.\\n331 .*\\n230 .*"), r.out);
		// split yields one piece more than the number of matches: three pieces mean two pwd
		// replies and two name prompts, one for each successful open.
		assertEquals(3, r.out.split("257 \"/\"").length, r.out);
		assertEquals(3, r.out.split("Name \\(").length, r.out);
	}

	@Test
	void base64EncodesAndDecodesBack() throws Exception {
		// 1000 bytes leave 1 byte in the last group and 1001 leave 2, giving both padding forms;
		// seeding Random with n makes the data repeatable.
		for (int n : new int[] { 1000, 1001 }) { // last group padded with "==" and with "="
			byte[] data = new byte[n];
			new Random(n).nextBytes(data);
			Path in = Files.write(h.work.resolve("b64.bin"), data), enc = h.work.resolve("b64.txt"), back = h.work.resolve("b64.back");
			assertEquals(0, Run.java(h.work.toFile(), null, "com.obbenor.clc.Base64", in.toString(), enc.toString()).code);
			// The expected text is the JDK MIME encoding with 64-character lines and \n
			// separators, plus a final newline.
			assertEquals(java.util.Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(data) + "\n", Files.readString(enc));
			assertEquals(0, Run.java(h.work.toFile(), null, "com.obbenor.clc.Base64", enc.toString(), back.toString(), "decode").code);
			assertArrayEquals(data, Files.readAllBytes(back));
		}
		// blanks after the last group of a line add nothing
		Path enc = Files.writeString(h.work.resolve("b64.txt"), "QUJD    \nREVG\n"), back = h.work.resolve("b64.back");
		assertEquals(0, Run.java(h.work.toFile(), null, "com.obbenor.clc.Base64", enc.toString(), back.toString(), "decode").code);
		assertEquals("ABCDEF", Files.readString(back));
	}
}
