/*
 * Tests the Cesshsftp client's mailbox syntax, where a path of $$ with ID= and bid= tokens names a
 * mailbox and its batches. The client runs as a separate process against a MailboxServer on a free
 * port. Every mailbox is a folder under the shared root and every batch a file in it; box creates
 * them, and the server's flag call marks batches that may not be fetched. script writes an
 * autoscript that opens a session as tester and asserts a zero exit; out cuts the output of one
 * script line, and names checks which batch names appear in it.
 */
package com.obbenor.sshclc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbenor.Run;
import com.obbenor.mailbox.MailboxServer;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SFTP client's $$ mailbox forms, run as users run them, against the mailbox stand-in. */
class MailboxIT {
    static MailboxServer server;
    /**
     * Static, so one tree serves the whole class; each test uses its own mailbox or batch names so
     * they do not clash.
     */
    @TempDir static Path root;
    @TempDir Path work;

    @BeforeAll
    static void start(@TempDir Path keys) throws Exception {
        // The tester mailbox is where forms without ID= read and write, as the mget and mput tests
        // show.
        Files.createDirectories(root.resolve("tester"));
        // Port 0 lets the server pick a free port, read later through port().
        server = new MailboxServer(root, keys.resolve("hostkey.pem"), 0);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    /** Makes mailbox {@code box} holding the named batches; each holds its own name. */
    static void box(String box, String... batches) throws Exception {
        Files.createDirectories(root.resolve(box));
        for (String b : batches) Files.writeString(root.resolve(box).resolve(b), b);
    }

    Run script(String... lines) throws Exception {
        Path script = work.resolve("script.txt");
        // Written before every run because work is a fresh folder for each test.
        SftpTestServer.trust(server.sshd, work.resolve(".ssh/known_hosts"));
        // The line after open answers the password prompt; quit is appended so every script ends
        // the session and the last command has a following marker.
        Files.writeString(script, "open tester@127.0.0.1 " + server.port() + "\nsecret\n" + String.join("\n", lines) + "\nquit\n");
        Run r = Run.java(work.toFile(), null, "Cesshsftp", "-a", script.toString());
        assertEquals(0, r.code, r.toString());
        return r;
    }

    /** The output of script line {@code cmd}. */
    static String out(Run r, String cmd) {
        // 'Script command is: ' is 19 characters, so adding cmd.length() + 20 also skips the
        // newline; the slice runs up to the next marker, which the appended quit always supplies.
        String rest = r.out.substring(r.out.indexOf("Script command is: " + cmd + "\n") + cmd.length() + 20);
        return rest.substring(0, rest.indexOf("Script command is: "));
    }

    static void names(String out, String all, String... wanted) {
        // Each comma-separated name in all must appear in out exactly when the joined wanted list
        // holds it, so a missing batch and an extra one both fail.
        for (String n : all.split(",")) assertEquals(String.join(",", wanted).contains(n), out.contains(n), n + " in:\n" + out);
    }

    @Test
    void lsListsTheBatchesThatMatch() throws Exception {
        box("lsbox", "a.txt", "b.txt", "c.log");
        box("turbid", "t.txt");
        // #n picks by number, #a-b by range and #a,b by list, counted from 1 so that a.txt is
        // first, b.txt second and c.log third; other values are names or wildcard patterns.
        Run r = script("ls $$ ID=lsbox bid=#2", "ls $$ ID=lsbox bid=#1-2", "ls $$ ID=lsbox bid=#1,3",
                "ls \"$$ ID=lsbox bid=c.log\"", "ls $$ ID=lsbox bid=*.txt", "ls $$ ID=lsbox bid=*", "ls $$ ID=turbid");
        names(out(r, "ls $$ ID=lsbox bid=#2"), "a.txt,b.txt,c.log", "b.txt");
        names(out(r, "ls $$ ID=lsbox bid=#1-2"), "a.txt,b.txt,c.log", "a.txt", "b.txt");
        names(out(r, "ls $$ ID=lsbox bid=#1,3"), "a.txt,b.txt,c.log", "a.txt", "c.log");
        names(out(r, "ls \"$$ ID=lsbox bid=c.log\""), "a.txt,b.txt,c.log", "c.log");
        names(out(r, "ls $$ ID=lsbox bid=*.txt"), "a.txt,b.txt,c.log", "a.txt", "b.txt");
        names(out(r, "ls $$ ID=lsbox bid=*"), "a.txt,b.txt,c.log", "a.txt", "b.txt", "c.log");
        // a name that holds the letters bid is no bid= token
        names(out(r, "ls $$ ID=turbid"), "t.txt", "t.txt");
    }

    @Test
    void getFetchesByBatchNumberAndSkipsWhatIsNotRequestable() throws Exception {
        box("getbox", "a.txt", "b.txt", "c.txt");
        // c.txt, batch 3, is marked not requestable, so getting it must be skipped and leave no
        // local file.
        server.flag("getbox", "c.txt", CommonAttributes.FLAG_REQUESTABLE, "N");
        Run r = script("get \"$$ ID=getbox bid=#2\" copy.txt", "get \"$$ ID=getbox bid=#1\"", "get \"$$ ID=getbox bid=#3\"",
                "get \"$$ ID=getbox bid=#1-2 onebatch=yes\"");
        assertEquals("b.txt", Files.readString(work.resolve("copy.txt")));
        assertEquals("a.txt", Files.readString(work.resolve("a.txt")));
        assertTrue(out(r, "get \"$$ ID=getbox bid=#3\"").contains("c.txt is not requestable, skipped"), r.toString());
        assertFalse(Files.exists(work.resolve("c.txt")));
        // split gives one piece more than there are matches, so minus 1 counts Downloading lines:
        // onebatch=yes over two batches must make exactly one download.
        assertEquals(1, out(r, "get \"$$ ID=getbox bid=#1-2 onebatch=yes\"").split("Downloading").length - 1, r.toString());
    }

    @Test
    void mgetFetchesTheRequestableBatchesThatMatch() throws Exception {
        box("tester", "m1.log", "m2.log", "m3.log", "other.log");
        server.flag("tester", "m3.log", CommonAttributes.FLAG_REQUESTABLE, "N");
        // Without ID= the tester mailbox is used; m* matches m1 to m3, and m3, not requestable, is
        // skipped.
        script("mget \"$$ bid=m*\"");
        assertEquals("m1.log", Files.readString(work.resolve("m1.log")));
        assertTrue(Files.exists(work.resolve("m2.log")));
        assertFalse(Files.exists(work.resolve("m3.log")));
        assertFalse(Files.exists(work.resolve("other.log")));
    }

    @Test
    void putAndMputStoreNewBatchesAndDelRemovesOne() throws Exception {
        box("putbox", "old.txt");
        Files.writeString(work.resolve("up.txt"), "up");
        Files.writeString(work.resolve("new1.dat"), "n1");
        Files.writeString(work.resolve("new2.dat"), "n2");
        // put without bid= stores under the local name and with bid= under that name; mput to $$
        // fills the tester mailbox; del of #1 removes old.txt, the first batch at that point.
        Run r = script("put up.txt \"$$ ID=putbox\"", "put up.txt \"$$ ID=putbox bid=named.txt\"", "mput new*.dat $$",
                "del \"$$ ID=putbox bid=#1\"", "ls $$ ID=putbox", "ls $$ bid=new*");
        assertEquals("up", Files.readString(root.resolve("putbox/named.txt")));
        names(out(r, "ls $$ ID=putbox"), "old.txt,up.txt,named.txt", "up.txt", "named.txt");
        assertFalse(Files.exists(root.resolve("putbox/old.txt")));
        names(out(r, "ls $$ bid=new*"), "new1.dat,new2.dat", "new1.dat", "new2.dat");
        assertEquals("n2", Files.readString(root.resolve("tester/new2.dat")));
    }
}
