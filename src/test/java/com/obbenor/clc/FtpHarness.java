/*
 * Starts an Apache FtpServer inside the test JVM and launches the Ceftp client as a separate Java
 * process against it. The constructor creates fresh temporary home and work folders, saves the one
 * user with write permission and adds a plain and a TLS listener on free ports. Ports are read
 * back only after start, since port 0 is bound then. An Ftplet sees each command before the server
 * handles it and appends to the two synchronized lists, which server threads write while tests
 * read them; callers must call stop when done.
 */
package com.obbenor.clc;

import com.obbenor.Run;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * An FTP server on 127.0.0.1 with one user (tester/secret), a plain listener and one with explicit
 * TLS (server certificate signed by the test CA, client certificates wanted), and a runner for the
 * client. transfers records each STOR and RETR the server saw, as
 * "STOR secure cert": with "secure" when the data connection was protected, "cert" when the
 * session had a client certificate. commands records every command line the server received.
 */
class FtpHarness {

	/**
	 * Shared with the tests, which send these as script lines; PASSPHRASE is also what unlocks the
	 * client key file in CeftpRulesIT.
	 */
	static final String USER = "tester", PASSWORD = "secret", PASSPHRASE = "clientpass";

	final Path home, work;
	final int plainPort, tlsPort;
	/**
	 * Synchronized because the server's session threads add entries while test threads clear and
	 * read them.
	 */
	final List<String> transfers = Collections.synchronizedList(new ArrayList<>());
	final List<String> commands = Collections.synchronizedList(new ArrayList<>());
	private final FtpServer server;

	FtpHarness() throws Exception {
		home = Files.createTempDirectory("ftphome");
		work = Files.createTempDirectory("ftpwork");
		FtpServerFactory sf = new FtpServerFactory();
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.toString());
		user.setAuthorities(List.of(new WritePermission()));
		sf.getUserManager().save(user);

		ListenerFactory plain = listener();
		sf.addListener("default", plain.createListener());
		ListenerFactory tls = listener();
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(resource("server.p12"));
		ssl.setKeystoreType("PKCS12");
		ssl.setKeystorePassword("changeit");
		// The server key store also serves as the trust store for checking client certificates.
		ssl.setTruststoreFile(resource("server.p12"));
		ssl.setTruststoreType("PKCS12");
		ssl.setTruststorePassword("changeit");
		// WANT asks for a client certificate without requiring one, so clients without one still
		// log in and are recorded without cert.
		ssl.setClientAuthentication("WANT");
		tls.setSslConfiguration(ssl.createSslConfiguration());
		sf.addListener("tls", tls.createListener());
		sf.setFtplets(new HashMap<>(Map.of("record", new DefaultFtplet() {
			// Runs before every command is handled, so commands that then fail are recorded too;
			// DEFAULT lets normal processing go on.
			public FtpletResult beforeCommand(FtpSession s, FtpRequest r) {
				commands.add(r.getRequestLine());
				// The data connection's protection is read when the command arrives, so it
				// reflects what earlier commands in the session set.
				if (r.getCommand().equals("STOR") || r.getCommand().equals("RETR"))
					transfers.add(r.getCommand() + (s.getDataConnection().isSecure() ? " secure" : " clear")
						+ (s.getClientCertificates() != null ? " cert" : ""));
				return FtpletResult.DEFAULT;
			}
		})));
		server = sf.createServer();
		server.start();
		// Ports are read from the started server because port 0 asks the system for a free port at
		// bind time.
		plainPort = sf.getListener("default").getPort();
		tlsPort = sf.getListener("tls").getPort();
	}

	private static ListenerFactory listener() {
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(0);
		DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
		dc.setPassiveAddress("127.0.0.1");
		lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
		return lf;
	}

	static File resource(String name) {
		// Relative to the working folder of the test JVM and made absolute, so it stays valid for
		// client processes that run in the work folder.
		return new File("src/test/resources/ftp/" + name).getAbsoluteFile();
	}

	void stop() {
		server.stop();
	}

	/** Runs Ceftp 127.0.0.1 port args..., with the script lines as its -a autoscript. */
	Run ceftp(int port, List<String> script, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of("127.0.0.1", String.valueOf(port)));
		cmd.addAll(Arrays.asList(args));
		if (script != null) {
			// The script goes to auto.txt in the work folder, overwritten by each call; with a
			// null script no -a is passed at all.
			Path auto = Files.write(work.resolve("auto.txt"), script);
			cmd.addAll(List.of("-a", auto.toString()));
		}
		return Run.java(work.toFile(), null, "Ceftp", cmd.toArray(new String[0]));
	}
}
