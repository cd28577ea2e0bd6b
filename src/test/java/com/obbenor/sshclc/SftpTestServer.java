/*
 * Starts an Apache SSHD server in the constructor, bound to loopback and serving the root folder
 * over SFTP. It accepts the fixed user and password, or any key in the authorized-keys file. After
 * construction, port() gives the bound port, trust() writes a known-hosts line for the server's
 * host key, and close() stops it.
 */
package com.obbenor.sshclc;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import org.apache.sshd.common.compression.BuiltinCompressions;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/** An SFTP server on 127.0.0.1 and a free port, serving {@code root} to user "tester". */
public class SftpTestServer implements AutoCloseable {
    public static final String USER = "tester";
    public static final String PASSWORD = "secret";

    public final SshServer sshd = SshServer.setUpDefaultServer();

    /** Public-key login accepts the keys of {@code authorizedKeys}. */
    public SftpTestServer(Path root, Path hostKey, Path authorizedKeys) throws Exception {
        sshd.setHost("127.0.0.1");
        // Port 0 lets the operating system pick a free port; getPort() reports that port only
        // after start(), so call port() and trust() after construction.
        sshd.setPort(0);
        // The provider reads the host key from hostKey if the file exists, or else generates an EC
        // key pair and saves it there, so reusing the file keeps the same server identity.
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(hostKey);
        keys.setAlgorithm(KeyUtils.EC_ALGORITHM);
        sshd.setKeyPairProvider(keys);
        sshd.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        sshd.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(authorizedKeys));
        sshd.setCompressionFactories(List.of(BuiltinCompressions.none, BuiltinCompressions.zlib));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
        sshd.start();
    }

    public int port() {
        return sshd.getPort();
    }

    /** Writes the host key of {@code sshd} into the known-hosts file {@code file}, where a script session looks for it. */
    public static Path trust(SshServer sshd, Path file) throws Exception {
        String key = PublicKeyEntry.toString(sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
        Files.createDirectories(file.getParent());
        return Files.writeString(file, "[127.0.0.1]:" + sshd.getPort() + " " + key + "\n");
    }

    @Override
    public void close() throws Exception {
        // Passing true stops the server at once rather than waiting for open sessions to end.
        sshd.stop(true);
    }
}
