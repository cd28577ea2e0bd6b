package com.obbenor.sshclc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbenor.Run;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SFTP client run as its users run it, against an SFTP server in this JVM. */
class SftpIT {
    static SftpTestServer server;
    @TempDir static Path serverRoot;
    @TempDir Path work;

    @BeforeAll
    static void start(@TempDir Path keys) throws Exception {
        server = new SftpTestServer(serverRoot, keys.resolve("hostkey.pem"));
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    /** Runs Cesshsftp in the work folder with a script of the given lines after the open line. */
    Run script(String password, String... lines) throws Exception {
        Path script = work.resolve("script.txt");
        Files.writeString(script, "open " + SftpTestServer.USER + "@127.0.0.1 " + server.port() + "\n" + password + "\n"
                + String.join("\n", lines) + "\n");
        return Run.java(work.toFile(), null, "Cesshsftp", "-a", script.toString());
    }

    @Test
    void versionAndUsage() throws Exception {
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
        Run r = script(SftpTestServer.PASSWORD, "", "# a comment", "put up.txt", "ls", "get up.txt back.txt", "quit");
        assertEquals(0, r.code, r.toString());
        assertEquals("hello sftp\n", Files.readString(serverRoot.resolve("up.txt")));
        assertTrue(r.out.contains("up.txt"), r.toString());
        assertEquals("hello sftp\n", Files.readString(work.resolve("back.txt")));
    }

    @Test
    void wrongPasswordEndsWith2() throws Exception {
        Run r = script("wrong", "ls", "quit");
        assertEquals(2, r.code, r.toString());
    }

    @Test
    void invalidScriptLineEndsWith14() throws Exception {
        Run r = script(SftpTestServer.PASSWORD, "frobnicate now", "quit");
        assertEquals(14, r.code, r.toString());
    }
}
