// Stand-in for the mailbox server that the SFTP client's $$ forms talk to, which can't be had.
package com.obbenor.mailbox;

import com.obbenor.sshclc.CommonAttributes;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.stream.Stream;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.DirectoryHandle;
import org.apache.sshd.sftp.server.SftpFileSystemAccessor;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemProxy;

/**
 * An SFTP server on 127.0.0.1 for user "tester", password "secret". Each folder under the root is
 * a mailbox and each file in it a batch, numbered within its mailbox on first sight, in name order.
 * A user starts in the mailbox named after him. A path component starting with "$$" holds
 * key=value words: ID= names the mailbox (default: the user's), bid= a batch by name or #number;
 * a plain name after such a component is a batch name. Listings carry the batch number, the
 * mailbox and the flags, requestable unless the test marks a batch otherwise.
 */
public class MailboxServer implements SftpFileSystemAccessor, AutoCloseable {
    public final SshServer sshd = SshServer.setUpDefaultServer();
    private final Map<String, Integer> numbers = new HashMap<>();
    private final Map<String, Map<String, String>> marks = new HashMap<>();

    public MailboxServer(Path root, Path hostKey, int port) throws IOException {
        sshd.setHost("127.0.0.1");
        sshd.setPort(port);
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(hostKey);
        keys.setAlgorithm(KeyUtils.EC_ALGORITHM);
        sshd.setKeyPairProvider(keys);
        sshd.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
        SftpSubsystemFactory sftp = new SftpSubsystemFactory();
        sftp.setFileSystemAccessor(this);
        sshd.setSubsystemFactories(List.of(sftp));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
        sshd.start();
    }

    /** Sets an extended attribute (a CommonAttributes name) of batch {@code name} in {@code box}. */
    public synchronized void flag(String box, String name, String attribute, String value) {
        marks.computeIfAbsent("/" + box + "/" + name, k -> new HashMap<>()).put(attribute, value);
    }

    @Override
    public Path resolveLocalFilePath(SftpSubsystemProxy sftp, Path root, String remote) throws IOException {
        String user = sftp.getServerSession().getUsername();
        int at = remote.lastIndexOf("$$");
        if (at < 0) {
            return SftpFileSystemAccessor.super.resolveLocalFilePath(sftp, root, ".".equals(remote) ? "/" + user : remote);
        }
        String spec = remote.substring(at + 2), bid = null;
        if (spec.contains("/")) {
            bid = spec.substring(spec.indexOf('/') + 1);
            spec = spec.substring(0, spec.indexOf('/'));
        }
        Path box = root.resolve("/" + user);
        for (String word : spec.trim().split("\\s+")) {
            String key = word.substring(0, Math.max(word.indexOf('='), 0)).toLowerCase();
            if (key.equals("id")) {
                box = root.resolve("/" + word.substring(3));
            } else if (key.equals("bid") && bid == null) {
                bid = word.substring(4);
            }
        }
        if (Files.isDirectory(box)) {
            try (Stream<Path> files = Files.list(box)) {
                files.filter(Files::isRegularFile).sorted().forEach(this::number);
            }
        }
        if (bid == null || !bid.startsWith("#")) {
            return bid == null ? box : box.resolve(bid);
        }
        synchronized (this) {
            for (Map.Entry<String, Integer> e : numbers.entrySet()) {
                if (("#" + e.getValue()).equals(bid) && e.getKey().startsWith(box + "/")) {
                    return root.resolve(e.getKey());
                }
            }
        }
        return box.resolve(bid);
    }

    private synchronized int number(Path file) {
        String key = file.toAbsolutePath().toString(), box = key.substring(0, key.lastIndexOf('/') + 1);
        return numbers.computeIfAbsent(key, k -> 1 + (int) numbers.keySet().stream().filter(n -> n.startsWith(box)).count());
    }

    @Override
    public NavigableMap<String, Object> resolveReportedFileAttributes(SftpSubsystemProxy sftp, Path file, int flags,
            NavigableMap<String, Object> attrs, LinkOption... options) throws IOException {
        Path abs = file.toAbsolutePath();
        if (abs.getNameCount() != 2 || !Files.isRegularFile(abs)) {
            return attrs;
        }
        Map<String, String> ext = new TreeMap<>();
        ext.put(CommonAttributes.BATCH_NUMBER, String.valueOf(number(abs)));
        ext.put(CommonAttributes.MAILBOX, abs.getName(0).toString());
        ext.put(CommonAttributes.FLAG_REQUESTABLE, "Y");
        synchronized (this) {
            ext.putAll(marks.getOrDefault(abs.toString(), Map.of()));
        }
        NavigableMap<String, Object> out = new TreeMap<>(attrs);
        out.put("extended", ext);
        return out;
    }

    @Override
    public DirectoryStream<Path> openDirectory(SftpSubsystemProxy sftp, DirectoryHandle dh, Path dir, String handle,
            LinkOption... options) throws IOException {
        if (dir.toAbsolutePath().getNameCount() == 1) { // a mailbox lists its batches only, no "." or ".."
            dh.markDotSent();
            dh.markDotDotSent();
        }
        return SftpFileSystemAccessor.super.openDirectory(sftp, dh, dir, handle, options);
    }

    public int port() {
        return sshd.getPort();
    }

    @Override
    public void close() throws IOException {
        sshd.stop(true);
    }

    /** By hand: {@code MailboxServer port rootFolder}; one folder per mailbox under the root. */
    public static void main(String[] args) throws Exception {
        Path root = Paths.get(args[1]).toAbsolutePath();
        Files.createDirectories(root.resolve("tester"));
        new MailboxServer(root, root.resolveSibling(root.getFileName() + ".hostkey"), Integer.parseInt(args[0]));
        System.out.println("mailbox stand-in on 127.0.0.1:" + args[0] + ", user tester, password secret, root " + root);
        Thread.currentThread().join();
    }
}
