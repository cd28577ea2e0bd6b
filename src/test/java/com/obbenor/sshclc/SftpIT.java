/*
 * Runs the Cesshsftp client as a separate Java process, by autoscript, on a terminal or through a
 * pipe, against an SftpTestServer started once for the class on its own temporary root. Each test
 * gets a fresh work folder, so scriptWith writes the server's host key into that folder's
 * known_hosts before every run and places -a and the script after any options. Tests check exit
 * codes, printed text, files on both sides and trace output. One test changes the server's
 * accepted authentication methods and always removes that setting again, so later tests keep the
 * default.
 */
package com.obbenor.sshclc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbenor.Run;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.apache.sshd.core.CoreModuleProperties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SFTP client run as its users run it, against an SFTP server in this JVM. */
class SftpIT {
    /**
     * The server and its root are shared by all tests in the class, so tests use distinct file and
     * folder names.
     */
    static SftpTestServer server;
    @TempDir static Path serverRoot;
    @TempDir Path work;

    @BeforeAll
    static void start(@TempDir Path keys) throws Exception {
        // The host key goes to a temporary file; id_rsa.pub is the public half of the key pair
        // whose private file publicKeyLogin uses.
        server = new SftpTestServer(serverRoot, keys.resolve("hostkey.pem"), resource("id_rsa.pub"));
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    static Path resource(String name) throws Exception {
        // Looks the file up on the test class path and turns its URI into a Path, which needs the
        // resources to be plain files rather than jar entries.
        return Path.of(SftpIT.class.getResource("/sftp/" + name).toURI());
    }

    /** Runs Cesshsftp in the work folder with a script of the given lines after the open line. */
    Run script(String password, String... lines) throws Exception {
        return scriptWith(new String[0], password, lines);
    }

    /** The same, with options before {@code -a}. */
    Run scriptWith(String[] options, String password, String... lines) throws Exception {
        Path script = work.resolve("script.txt");
        // The open line comes first and the password second, answering the login; every line ends
        // with a newline so the last one is read whole.
        Files.writeString(script, "open " + SftpTestServer.USER + "@127.0.0.1 " + server.port() + "\n" + password + "\n"
                + String.join("\n", lines) + "\n");
        // Rewritten before each run so the host key is accepted without a question;
        // wrongPasswordEndsWith2 deletes it afterward to test the opposite.
        SftpTestServer.trust(server.sshd, work.resolve(".ssh/known_hosts"));
        // Copies the options into a longer array and appends -a and the script path, so options
        // always precede -a.
        String[] args = Arrays.copyOf(options, options.length + 2);
        args[options.length] = "-a";
        args[options.length + 1] = script.toString();
        return Run.java(work.toFile(), null, "Cesshsftp", args);
    }

    /** Writes a property file in the work folder and gives the options that name it. */
    String[] properties(String... lines) throws Exception {
        Path file = work.resolve("test.properties");
        Files.writeString(file, String.join("\n", lines) + "\n");
        // Returned as -s and the path, ready to be joined with other options.
        return new String[] {"-s", file.toString()};
    }

    @Test
    void versionAndUsage() throws Exception {
        // -r prints the version and exits with 0, while -h and -q print the usage and exit with 7.
        Run r = Run.java(work.toFile(), null, "Cesshsftp", "-r");
        assertEquals(0, r.code, r.toString());
        assertTrue(r.out.contains("1.3.00,26"), r.toString());
        for (String flag : new String[] {"-h", "-q"}) {
            r = Run.java(work.toFile(), null, "Cesshsftp", flag);
            assertEquals(7, r.code, r.toString());
            assertTrue(r.out.contains("Usage:"), r.toString());
        }
    }

    @Test
    void scriptSessionPutsListsAndGets() throws Exception {
        Files.writeString(work.resolve("up.txt"), "hello sftp\n");
        // The blank line and the # line are passed over without failing the script.
        Run r = script(SftpTestServer.PASSWORD, "", "# a comment", "put up.txt", "ls", "get up.txt back.txt", "quit");
        assertEquals(0, r.code, r.toString());
        assertEquals("hello sftp\n", Files.readString(serverRoot.resolve("up.txt")));
        assertTrue(r.out.contains("up.txt"), r.toString());
        assertEquals("hello sftp\n", Files.readString(work.resolve("back.txt")));
    }

    @Test
    void wrongPasswordEndsWith2() throws Exception {
        // The wrong password fails the login with exit code 2.
        Run r = script("wrong", "ls", "quit");
        assertEquals(2, r.code, r.toString());
        // so does a host key that known_hosts lacks, the password right
        Files.writeString(work.resolve("script.txt"), "open " + SftpTestServer.USER + "@127.0.0.1 " + server.port() + "\n"
                + SftpTestServer.PASSWORD + "\nquit\n");
        // With known_hosts gone and no terminal to confirm, the host key is rejected; script.txt
        // is named relative to the work folder, where the process runs.
        Files.delete(work.resolve(".ssh/known_hosts"));
        r = Run.java(work.toFile(), null, "Cesshsftp", "-a", "script.txt");
        assertEquals(2, r.code, r.toString());
        assertTrue(r.out.contains("reject HostKey"), r.toString());
    }

    @Test
    void invalidScriptLineEndsWith14() throws Exception {
        // An unknown command in a script ends the run with 14, whereas at the prompt it only lists
        // the valid commands.
        Run r = script(SftpTestServer.PASSWORD, "frobnicate now", "quit");
        assertEquals(14, r.code, r.toString());
    }

    @Test
    void interactiveSessionAcceptsHostKeyAndReadsPasswordFromConsole() throws Exception {
        Files.writeString(serverRoot.resolve("i.txt"), "asked for");
        // a get without names asks for the remote and the local name
        Run r = Run.javaOnTerminal(work.toFile(), SftpTestServer.USER + "@127.0.0.1 " + server.port()
                + "\nyes\nyes\nyes\n" + SftpTestServer.PASSWORD + "\nget\ni.txt\nlocal-i.txt\nbye\n", "Cesshsftp");
        assertEquals(0, r.code, r.toString());
        assertEquals("asked for", Files.readString(work.resolve("local-i.txt")), r.toString());
        assertTrue(r.out.contains("cesshsftp>"), r.toString());
        assertTrue(Files.readString(work.resolve(".ssh/known_hosts")).contains("127.0.0.1"), r.toString());
        // input that ends without bye ends the session
        r = Run.javaOnTerminal(work.toFile(), SftpTestServer.USER + "@127.0.0.1 " + server.port() + "\n"
                + SftpTestServer.PASSWORD + "\npwd\n", "Cesshsftp");
        assertEquals(0, r.code, r.toString());
    }

    @Test
    void publicKeyLogin() throws Exception {
        Files.writeString(serverRoot.resolve("k.txt"), "key\n");
        String key = resource("id_rsa").toString();
        // key and passphrase from -L and -P
        String[] options = properties("publickeyauth=yes");
        // options holds -s and the properties path, so options[0] and options[1] are passed on
        // ahead of -L and -P.
        Run r = scriptWith(new String[] {options[0], options[1], "-L", key, "-P", "keypass"}, "get k.txt k1.txt", "quit");
        assertEquals(0, r.code, r.toString());
        assertTrue(Files.exists(work.resolve("k1.txt")), r.toString());
        // key file and passphrase lines in the script
        r = scriptWith(options, key, "keypass", "get k.txt k2.txt", "quit");
        assertEquals(0, r.code, r.toString());
        assertTrue(Files.exists(work.resolve("k2.txt")), r.toString());
        // a script that ends before the passphrase line fails the login
        Files.writeString(work.resolve("script.txt"), "open " + SftpTestServer.USER + "@127.0.0.1 " + server.port() + "\n" + key + "\n");
        r = Run.java(work.toFile(), null, "Cesshsftp", options[0], options[1], "-a", "script.txt");
        assertEquals(2, r.code, r.toString());
        // interactive with -L and -P, all input in one write as from a pipe: mget's answers are not lost
        Files.writeString(serverRoot.resolve("ahead1.txt"), "1");
        Files.writeString(serverRoot.resolve("ahead2.txt"), "2");
        // Two y lines, one for each matched file, ahead1.txt and ahead2.txt, follow mget in the
        // same write.
        r = Run.javaPiped(work.toFile(), SftpTestServer.USER + "@127.0.0.1 " + server.port() + "\nmget ahead*\ny\ny\nbye\n",
                "Cesshsftp", options[0], options[1], "-L", key, "-P", "keypass");
        assertEquals(0, r.code, r.toString());
        assertEquals("2", Files.readString(work.resolve("ahead2.txt")), r.toString());
        // key and password both, the server asking for both
        CoreModuleProperties.AUTH_METHODS.set(server.sshd, "publickey,password");
        try {
            options = properties("publickeyauth=yes", "passwordauth=yes");
            // Key path, passphrase, then password fill the answer lines after open, in that order.
            r = scriptWith(options, key, "keypass", SftpTestServer.PASSWORD, "get k.txt k3.txt", "quit");
            assertEquals(0, r.code, r.toString());
            assertTrue(Files.exists(work.resolve("k3.txt")), r.toString());
            // The right key with the wrong password still fails the whole login with 2.
            r = scriptWith(options, key, "keypass", "wrong", "quit");
            assertEquals(2, r.code, r.toString());
        } finally {
            CoreModuleProperties.AUTH_METHODS.remove(server.sshd);
        }
    }

    @Test
    void navigation() throws Exception {
        Files.createDirectories(serverRoot.resolve("nav/inner"));
        Files.writeString(serverRoot.resolve("nav/inner/deep.txt"), "x");
        Files.createDirectories(work.resolve("local"));
        // pwd after cd prints /nav, ls inner and dir list deep.txt and the inner entry, and lpwd
        // prints the folder lcd chose.
        Run r = script(SftpTestServer.PASSWORD, "cd nav", "pwd", "ls inner", "dir", "lcd local", "lpwd", "quit");
        assertEquals(0, r.code, r.toString());
        assertTrue(r.out.contains("/nav"), r.toString());
        assertTrue(r.out.contains("deep.txt"), r.toString());
        assertTrue(r.out.contains("inner"), r.toString());
        assertTrue(r.out.contains(work.resolve("local").toString()), r.toString());
    }

    @Test
    void transfers() throws Exception {
        Path dir = Files.createDirectories(serverRoot.resolve("xfer"));
        Files.writeString(work.resolve("a1.txt"), "a1");
        Files.writeString(work.resolve("a2.txt"), "a2");
        Files.writeString(work.resolve("b.dat"), "b");
        Files.createDirectories(work.resolve("back"));
        // send and recv act as put and get: b.dat is stored as c.dat and recv fetches c.dat into
        // work; after lcd back, both mget lines fill the back folder.
        Run r = script(SftpTestServer.PASSWORD, "cd xfer", "mput a*.txt", "send b.dat c.dat", "recv c.dat",
                "lcd back", "mget a*", "cd /", "mget xfer/c*", "quit");
        assertEquals(0, r.code, r.toString());
        assertEquals("a1", Files.readString(dir.resolve("a1.txt")));
        assertEquals("a2", Files.readString(dir.resolve("a2.txt")));
        assertFalse(Files.exists(dir.resolve("b.dat")), r.toString());
        assertEquals("b", Files.readString(work.resolve("c.dat")));
        assertEquals("a2", Files.readString(work.resolve("back/a2.txt")), r.toString());
        // mget dir/pattern fetches the names from dir
        assertEquals("b", Files.readString(work.resolve("back/c.dat")), r.toString());
    }

    @Test
    void renameAndDelete() throws Exception {
        Path dir = Files.createDirectories(serverRoot.resolve("rd"));
        for (String n : new String[] {"one", "two", "three", "four"}) Files.writeString(dir.resolve(n), n);
        // rm, del and delete all remove a file; of the four files only uno, the renamed one,
        // remains.
        Run r = script(SftpTestServer.PASSWORD, "cd rd", "rename one uno", "rm two", "del three", "delete four", "quit");
        assertEquals(0, r.code, r.toString());
        assertTrue(Files.exists(dir.resolve("uno")), r.toString());
        try (var left = Files.list(dir)) {
            // Files.list keeps a directory stream open, so it is closed by try-with-resources.
            assertEquals(1, left.count(), r.toString());
        }
    }

    @Test
    void helpAndUnknownCommand() throws Exception {
        Run r = script(SftpTestServer.PASSWORD, "help", "help rename", "help put", "quit");
        assertEquals(0, r.code, r.toString());
        assertTrue(r.out.contains("rename oldpath newpath       Rename a remote file"), r.toString());
        assertTrue(r.out.contains("rename - rename oldpath newpath: rename a remote file"), r.toString());
        assertTrue(r.out.contains("put local-file [remote-file]"), r.toString());
        // an unknown command typed at the prompt lists the valid ones (the host is in known_hosts from the script)
        r = Run.javaOnTerminal(work.toFile(), SftpTestServer.USER + "@127.0.0.1 " + server.port()
                + "\n" + SftpTestServer.PASSWORD + "\nfrobnicate\nbye\n", "Cesshsftp");
        assertTrue(r.out.contains("Invalid command: frobnicate"), r.toString());
        assertTrue(r.out.contains("Valid commands:"), r.toString());
        assertTrue(r.out.contains("get remote-path [local-path]"), r.toString());
    }

    @Test
    void failExitCodes() throws Exception {
        // -x ends the run at the first failed command, with a code per kind of failure: 5 for get,
        // 4 for put, 3 for cd.
        String[] x = {"-x"};
        assertEquals(5, scriptWith(x, SftpTestServer.PASSWORD, "get missing.txt", "quit").code);
        assertEquals(4, scriptWith(x, SftpTestServer.PASSWORD, "put missing.txt", "quit").code);
        assertEquals(3, scriptWith(x, SftpTestServer.PASSWORD, "cd missing", "quit").code);
        // mput passes over a folder that matches its pattern and sends the files
        Files.createDirectories(work.resolve("dirput.txt"));
        Files.writeString(work.resolve("fileput.txt"), "f");
        // The pattern *put.txt also matches the folder dirput.txt; exit code 0 under -x shows the
        // folder did not count as a failure.
        assertEquals(0, scriptWith(x, SftpTestServer.PASSWORD, "mput *put.txt", "quit").code);
        assertEquals("f", Files.readString(serverRoot.resolve("fileput.txt")));
        // without -x a failed command does not end the run; a failed get keeps the local file of that name
        Files.writeString(work.resolve("missing.txt"), "mine");
        // The failed get leaves the earlier local content mine in place.
        assertEquals(0, script(SftpTestServer.PASSWORD, "get missing.txt", "quit").code);
        assertEquals("mine", Files.readString(work.resolve("missing.txt")));
    }

    @Test
    void propertyFileSettingsAndTrace() throws Exception {
        // The host key goes to a file outside .ssh that the properties name as knownhostkeyfile;
        // the trace must name that file as the one in use.
        Path knownHosts = SftpTestServer.trust(server.sshd, work.resolve("hosts"));
        String[] props = properties("compression=yes", "cipherlist=aes256-ctr", "maclist=hmac-sha1",
                "knownhostkeyfile=" + knownHosts);
        // The array grows by three to take -d 2 trace.trc after -s and its path, at positions 2 to
        // 4.
        String[] options = Arrays.copyOf(props, props.length + 3);
        options[2] = "-d";
        options[3] = "2";
        options[4] = "trace.trc";
        Run r = scriptWith(options, SftpTestServer.PASSWORD, "pwd", "quit");
        assertEquals(0, r.code, r.toString());
        String trace = Files.readString(work.resolve("trace.trc"));
        // The cipher, MAC and compression chosen by the properties appear together in the trace.
        assertTrue(trace.contains("aes256-ctr hmac-sha1 zlib"), trace);
        assertTrue(Files.readString(knownHosts).contains("127.0.0.1"), r.toString());
        assertTrue(trace.contains("known_hosts file for this client: " + knownHosts), trace);
        // a cipher the server lacks makes the login fail
        r = scriptWith(properties("cipherlist=3des-cbc"), SftpTestServer.PASSWORD, "pwd", "quit");
        assertEquals(2, r.code, r.toString());
    }
}
