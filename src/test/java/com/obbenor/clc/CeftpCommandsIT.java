/*
 * Drives the Ceftp client in a child process against the FtpHarness server and checks both sides:
 * what the client printed, the files in h.work (the client's directory) and h.home (where uploads
 * appear), and the command and transfer logs the harness keeps. Most tests go through run, which
 * writes the commands to an autoscript ending in bye, clears both logs so assertions see only that
 * session, and requires exit 0. The harness is shared by all tests of the class, so each test uses
 * its own file names.
 */
package com.obbenor.clc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbenor.Run;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Transfers, remote and local file commands, server and session commands of the FTP client. */
class CeftpCommandsIT {

	static FtpHarness h;
	static final String CA = FtpHarness.resource("ca.pem").toString(), KEYCERT = FtpHarness.resource("client.pem").toString();

	@BeforeAll
	static void start() throws Exception {
		h = new FtpHarness();
	}

	@AfterAll
	static void stop() {
		h.stop();
	}

	/** Runs Ceftp with args and an autoscript of the lines and bye; asks for exit 0. */
	static Run run(String input, List<String> args, String... lines) throws Exception {
		// Appending bye ends the session so the client exits by itself rather than running into
		// the timeout of Run.
		List<String> script = new ArrayList<>(Arrays.asList(lines));
		script.add("bye");
		Path auto = Files.write(h.work.resolve("auto.txt"), script);
		List<String> cmd = new ArrayList<>(args);
		cmd.addAll(List.of("-a", auto.toString()));
		h.commands.clear();
		h.transfers.clear();
		Run r = Run.java(h.work.toFile(), input, "Ceftp", cmd.toArray(new String[0]));
		assertEquals(0, r.code, r.out);
		return r;
	}

	static String[] login(String... cmds) {
		// User and password go first, answering the login prompts before the given commands.
		return Stream.concat(Stream.of(FtpHarness.USER, FtpHarness.PASSWORD), Stream.of(cmds)).toArray(String[]::new);
	}

	static Run plain(String... cmds) throws Exception {
		// -i starts with prompting off, as the status lines of serverAndSessionCommands show.
		return run(null, List.of("127.0.0.1", String.valueOf(h.plainPort), "-u", "-i"), login(cmds));
	}

	static void write(Path p, String text) throws IOException {
		Files.createDirectories(p.getParent());
		Files.writeString(p, text);
	}

	static String read(Path p) throws IOException {
		return Files.readString(p);
	}

	/** The first words of the data connection and transfer commands the server received. */
	static List<String> dataVerbs() {
		return h.commands.stream().map(c -> c.split(" ")[0])
			.filter(v -> List.of("PORT", "PASV", "STOR", "RETR").contains(v)).collect(Collectors.toList());
	}

	/** The local ports named by the PORT commands the server received. */
	static List<Integer> portArgs() {
		return h.commands.stream().filter(c -> c.startsWith("PORT ")).map(c -> c.substring(5).split(","))
			.map(a -> Integer.parseInt(a[4]) * 256 + Integer.parseInt(a[5])).collect(Collectors.toList());
	}

	/** A low port whose next ten ports are all free. */
	static int freeRange(int from) throws IOException {
		// Only lo, lo+5 and lo+9 are probed; the sockets close on leaving the try, so the block is
		// free again when returned, and a failed bind moves on ten ports.
		for (int lo = from; ; lo += 10) {
			try (ServerSocket a = new ServerSocket(lo); ServerSocket b = new ServerSocket(lo + 5); ServerSocket c = new ServerSocket(lo + 9)) {
				return lo;
			} catch (IOException taken) {
				// try the next block
			}
		}
	}

	@Test
	void asciiAndBinaryGiveTheirLineEndings() throws Exception {
		// le.txt holds 8 bytes, one CR LF line and two LF lines; only the two LF lines gain a CR,
		// which gives the 9 in the output.
		write(h.work.resolve("le.txt"), "a\r\nb\nc\n");
		write(h.home.resolve("srv.txt"), "x\ny\n");
		Run r = plain("ascii", "put le.txt a.txt", "get srv.txt srv.asc", "type",
			"binary", "put le.txt b.txt", "get b.txt b.back", "type");
		// ascii: every line goes out ending in CR LF (9 bytes), and comes in with the local ending
		assertTrue(r.out.contains("Transferred 9 bytes"), r.out);
		assertEquals("a\nb\nc\n", read(h.home.resolve("a.txt")));
		assertEquals("x\ny\n", read(h.work.resolve("srv.asc")));
		// binary: the bytes as they are, both ways
		assertEquals("a\r\nb\nc\n", read(h.home.resolve("b.txt")));
		assertEquals("a\r\nb\nc\n", read(h.work.resolve("b.back")));
		// type prints the current mode, so ASCII must appear before BINARY in the output.
		assertTrue(r.out.indexOf("ASCII\n") < r.out.indexOf("BINARY\n"), r.out);
		assertTrue(h.commands.containsAll(List.of("TYPE A", "TYPE I")), h.commands.toString());
	}

	@Test
	void activeAndPassiveDataConnectionsPlainAndProtected() throws Exception {
		write(h.work.resolve("t6.txt"), "six\n");
		String[] cmds = { "put t6.txt act.txt", "passive", "send t6.txt pas.txt", "recv pas.txt pas.back",
			"passive", "get act.txt act.back" };
		// put goes active with PORT; the first passive switches send and recv to PASV, and the
		// second turns get back to PORT.
		List<String> verbs = List.of("PORT", "STOR", "PASV", "STOR", "PASV", "RETR", "PORT", "RETR");
		plain(cmds);
		assertEquals(verbs, dataVerbs());
		assertEquals("six\n", read(h.work.resolve("pas.back")));
		assertEquals("six\n", read(h.work.resolve("act.back")));

		// Deleting the copies makes the reads below prove that the TLS session wrote them anew.
		Files.delete(h.work.resolve("pas.back"));
		Files.delete(h.work.resolve("act.back"));
		Run r = run(null, List.of("127.0.0.1", String.valueOf(h.tlsPort), "-t", CA, "-c", KEYCERT),
			Stream.concat(Stream.of(FtpHarness.PASSPHRASE), Stream.of(login(cmds))).toArray(String[]::new));
		assertTrue(r.out.contains("SSL Enabled."), r.out);
		assertEquals(verbs, dataVerbs());
		assertEquals(List.of("STOR secure cert", "STOR secure cert", "RETR secure cert", "RETR secure cert"), h.transfers);
		assertEquals("six\n", read(h.work.resolve("pas.back")));
		assertEquals("six\n", read(h.work.resolve("act.back")));
	}

	@Test
	void mgetAndMputWithWildcards() throws Exception {
		for (String f : List.of("m1.txt", "m2.txt", "M3.TXT", "mx.dat", "dA/in.txt", "dB.txt", "n.txt"))
			write(h.work.resolve("m/" + f), f + "\n");
		for (String f : List.of("r1.txt", "r2.txt", "s.txt"))
			write(h.home.resolve("sub/" + f), f + "\n");
		// lcd m makes m the local base, so mget writes r1.txt into m without the sub/ prefix,
		// while RETR still names sub/r1.txt.
		plain("lcd m", "mput m*.txt", "mput d*", "put n.txt", "mget sub/r*.txt");
		// every name matching m*.txt in any case, and nothing else
		for (String f : List.of("m1.txt", "m2.txt", "M3.TXT", "dA/in.txt", "dB.txt", "n.txt"))
			assertEquals(f + "\n", read(h.home.resolve(f)));
		// mx.dat matches neither m*.txt nor d*, so its absence shows the patterns were not
		// widened.
		assertFalse(Files.exists(h.home.resolve("mx.dat")));
		// a directory is mirrored, and the remote directory is the one before it again afterwards
		assertFalse(Files.exists(h.home.resolve("dA/n.txt")));
		assertTrue(h.commands.contains("RETR sub/r1.txt"), h.commands.toString());
		assertEquals("r1.txt\n", read(h.work.resolve("m/r1.txt")));
		assertEquals("r2.txt\n", read(h.work.resolve("m/r2.txt")));
		assertFalse(Files.exists(h.work.resolve("m/s.txt")));

		// prompting on asks for each file and skips on "n"; the prompt toggle turns it off
		write(h.home.resolve("q1.txt"), "q\n");
		write(h.work.resolve("p1.txt"), "p1\n");
		write(h.work.resolve("p2.txt"), "p2\n");
		// Without -i prompting is on; 'n' answers the first 'mget q1.txt? ' so q1 is skipped, and
		// once prompt toggles it off mput and the second mget ask nothing, leaving one RETR.
		Run r = run("n\n", List.of("127.0.0.1", String.valueOf(h.plainPort), "-u"),
			login("mget q*.txt", "prompt", "mput p*.txt", "mget q*.txt"));
		assertTrue(r.out.contains("mget q1.txt? "), r.out);
		assertTrue(r.out.contains("Interactive mode off."), r.out);
		assertEquals(1, h.commands.stream().filter(c -> c.startsWith("RETR")).count(), h.commands.toString());
		assertEquals("q\n", read(h.work.resolve("q1.txt")));
		assertEquals("p2\n", read(h.home.resolve("p2.txt")));
		// the end of input at the prompt answers no, and the local file of that name stays
		write(h.work.resolve("q1.txt"), "mine\n");
		// With null input stdin closes at once, so the prompt reads end of input.
		run(null, List.of("127.0.0.1", String.valueOf(h.plainPort), "-u"), login("mget q*.txt"));
		assertEquals("mine\n", read(h.work.resolve("q1.txt")));
	}

	@Test
	void portRangeKeepsTheDataPortsInRange() throws Exception {
		write(h.work.resolve("t6r.txt"), "range\n");
		// lo is held busy during the -R run, so the ports used must lie in lo+1 to lo+9.
		int lo = freeRange(41000);
		// -R: a port of the range that is taken is passed over
		try (ServerSocket busy = new ServerSocket(lo)) {
			run(null, List.of("127.0.0.1", String.valueOf(h.plainPort), "-u", "-R", lo + "-" + (lo + 9)),
				login("put t6r.txt r1.txt", "put t6r.txt r2.txt"));
		}
		assertEquals(2, portArgs().size());
		for (int p : portArgs())
			assertTrue(p > lo && p <= lo + 9, portArgs() + " in " + lo);

		// the portrange command before open
		lo = freeRange(lo + 10);
		// The first portrange prints the empty state, the second sets a range with one retry and
		// no wait, and the third prints it back; open then connects and the next two lines log in.
		Run r = run(null, List.of("-u"), "portrange", "portrange 1/0/" + lo + "-" + (lo + 9), "portrange",
			"open 127.0.0.1 " + h.plainPort, FtpHarness.USER, FtpHarness.PASSWORD, "put t6r.txt r3.txt");
		assertTrue(r.out.contains("Port Range: <no port range defined.>"), r.out);
		assertTrue(r.out.contains("Port Range: 1/0/" + lo + "-" + (lo + 9)), r.out);
		assertEquals(1, portArgs().size());
		assertTrue(portArgs().get(0) >= lo && portArgs().get(0) <= lo + 9, portArgs() + " in " + lo);
		assertEquals("range\n", read(h.home.resolve("r3.txt")));
	}

	@Test
	void remoteFileCommands() throws Exception {
		write(h.work.resolve("t7.txt"), "seven\n");
		for (String f : List.of("f1.txt", "g.txt", "d1.txt", "d2.txt", "e1.txt", "e2.txt", "keep.txt"))
			write(h.home.resolve("r7/" + f), f);
		// cd .. is sent as CDUP and rename as RNFR then RNTO; nd is emptied before rmdir.
		Run r = plain("cd r7", "mkdir nd", "cd nd", "pwd", "put t7.txt", "cd ..", "rename f1.txt f2.txt",
			"dir", "ls", "nls", "ndir", "nlist", "dir nd", "delete f2.txt", "del g.txt", "mdelete d*.txt", "mdel e*.txt",
			"cd nd", "delete t7.txt", "cd ..", "rmdir nd");
		assertTrue(r.out.contains("\"/r7/nd\" is current directory."), r.out);
		// The pattern asks for a long-format line ending in f2.txt from dir and a later one ending
		// in t7.txt from dir nd.
		assertTrue(r.out.matches("(?s).*\n-rw\\S+ .* f2\\.txt\\n.*\n-rw\\S+ .* t7\\.txt\\n.*"), r.out);
		// ls, nls, ndir and nlist list the names only
		assertEquals(4, Stream.of(r.out.split("\n")).filter(l -> l.equals("f2.txt")).count(), r.out);
		assertTrue(h.commands.containsAll(List.of("MKD nd", "CDUP", "RNFR f1.txt", "RNTO f2.txt", "RMD nd")), h.commands.toString());
		// Every other file was removed by delete, del, mdelete or mdel, so only keep.txt may
		// remain.
		try (Stream<Path> left = Files.list(h.home.resolve("r7"))) {
			assertEquals(List.of("keep.txt"), left.map(p -> p.getFileName().toString()).collect(Collectors.toList()));
		}
		// a prompted mdel takes one answer a file from a pipe
		write(h.home.resolve("r7/y1.txt"), "y1");
		write(h.home.resolve("r7/y2.txt"), "y2");
		Path auto = Files.write(h.work.resolve("auto.txt"), List.of(login("cd r7", "mdel y*.txt", "bye")));
		// javaPiped writes both answers at once; prompting is on without -i, and each of the two
		// files takes one line from the pipe.
		Run.javaPiped(h.work.toFile(), "y\ny\n", "Ceftp", "127.0.0.1", String.valueOf(h.plainPort), "-u", "-a", auto.toString());
		try (Stream<Path> left = Files.list(h.home.resolve("r7"))) {
			assertEquals(List.of("keep.txt"), left.map(p -> p.getFileName().toString()).collect(Collectors.toList()));
		}
	}

	@Test
	void localCommands() throws Exception {
		Path loc = h.work.resolve("loc");
		write(loc.resolve("inloc.txt"), "local\n");
		write(h.home.resolve("srv8.txt"), "remote\n");
		Run r = plain("lcd loc", "!pwd", "!ls", "put inloc.txt", "get srv8.txt got8.txt", "!cd ..", "!pwd");
		// lcd prints the new directory after two spaces, !pwd repeats it and !ls lists inloc.txt.
		assertTrue(r.out.contains("Local directory now  " + loc + "\n" + loc + "\ninloc.txt\n"), r.out);
		// !cd .. joins .. onto the path without normalising it, and !pwd then prints that form
		// too.
		assertTrue(r.out.contains("Local directory now  " + loc + "/..\n" + loc + "/..\n"), r.out);
		assertEquals("local\n", read(h.home.resolve("inloc.txt")));
		assertEquals("remote\n", read(loc.resolve("got8.txt")));
	}

	@Test
	void serverAndSessionCommands() throws Exception {
		Run r = plain("quote SYST", "site HELP", "status", "remotehelp", "account acct 1234", "verbose", "status",
			"verbose", "debug 2", "status", "debug 0", "prompt", "status", "help", "?", "help mget", "? ls");
		// quote passes SYST through as is, site prefixes SITE, remotehelp sends HELP and account
		// sends ACCT with its argument.
		assertTrue(h.commands.containsAll(List.of("SYST", "SITE HELP", "HELP", "ACCT 1234")), h.commands.toString());
		for (String s : List.of("215 UNIX Type: Apache FtpServer", "200-SITE Commands", "214-The following commands",
				"Type: ascii; Verbose: On; Prompting: Off; Debugging: 0", "Verbose mode off.",
				"Type: ascii; Verbose: Off; Prompting: Off; Debugging: 0", "Verbose mode on.", "Debugging Enabled (level=2)",
				"Type: ascii; Verbose: On; Prompting: Off; Debugging: 2", "CEFTP Debugging Off.", "Interactive mode on.",
				"Type: ascii; Verbose: On; Prompting: On; Debugging: 0",
				"mget - receives multiple documents", "ls - requests a formatted listing"))
			assertTrue(r.out.contains(s), s + " in\n" + r.out);
		// help and ? each print the command table; splitting on the row holding ?, help and
		// portrange gives three pieces for two tables, hence length - 1 = 2.
		assertEquals(2, r.out.split("\n\\?\t+ help\t+ portrange\n").length - 1, r.out);
	}
}
