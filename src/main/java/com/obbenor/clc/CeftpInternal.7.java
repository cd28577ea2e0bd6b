package com.obbenor.clc;

import com.certicom.net.ssl.SSLSocket;
import com.certicom.net.ssl.SSLSocketFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * FTP client whose control channel can be switched to SSL. Host, port, security settings and the
 * port range are static, so every instance shares them.
 */
public class CeftpInternal implements FtpClient, Serializable
{

public static String host = null; // host number/name
public static int port_num = 0;	   // ftp port number

public FtpSSLParams sslParams = null;

protected static boolean security_flag = true;
protected static boolean cmdl_unsecure = false;
protected static boolean security_active = false;
protected static String kcert_file = null;
protected static String cipher_val = null;
protected static String t_root = null;
protected static String passphrase = null;

protected boolean append = false;

protected String user = "anonymous";
protected String password = "";

protected int bufferSize = 4096;
protected int timeout = 0;

protected String type = "A";	// A (ascii) or I (binary)

public boolean result_exit_flag = false;

protected static boolean cccActive = false;

protected static DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss z");

public static int startup_val = 0; // set to 1 once a host has been given
public static int command_code = 0;
public static boolean conn_host = false;
protected transient Socket controlSocket = null;
protected transient SSLSocket controlSSLSocket = null;
protected transient OutputStreamWriter controlSSLOut = null;
protected transient BufferedReader controlSSLIn = null;

protected transient FtpReply reply;

protected transient BufferedReader controlIn = null;

protected transient Transfer transfer;

protected PropertyChangeSupport changes = new PropertyChangeSupport(this);

protected static PortRange portRange = null;

protected Vector ftpListeners = new Vector();

/*
** Read a reply only if data is already waiting on the control channel.
** Returns null when nothing could be read.
*/
protected FtpReply readReplyIfAvailable() throws Exception
{
	int code = 0;
	StringBuffer buf = new StringBuffer(256);
	String eol = System.getProperty("line.separator");
	CError trace = CError.getInstance();
	BufferedReader in;

	// use the SSL stream only while the control channel is protected
	if (security_flag && security_active && !cccActive)
		in = controlSSLIn;
	else
		in = controlIn;

	try
	{
		while (true)
		{
			// ready() keeps this call from blocking. It stops at the first moment no buffered data
			// is waiting, even in the middle of a multi-line reply.
			if (!in.ready())
			{
				trace.cetrace("readReplyIfAvailable: no data waiting on control socket...");
				break;
			}
			String line = in.readLine();
			trace.cetrace("readReplyIfAvailable: \"" + line.trim() + "\"");
			// last line of a reply: three digits followed by a space
			if (line.length() > 3 && Character.isDigit(line.charAt(0)) && Character.isDigit(line.charAt(1))
				&& Character.isDigit(line.charAt(2)) && line.charAt(3) == ' ')
			{
				code = Integer.parseInt(line.substring(0, 3));
				command_code = code;
				buf.append(line.trim() + eol);
				break;
			}
			buf.append(line.trim() + eol);
		}
	}
	catch (Exception e)
	{
		// Read errors are only traced. Whatever lines were collected before the error are still
		// returned below.
		trace.cetrace("readReplyIfAvailable: Caught exception trying to read control socket: " + e.getClass().getName());
	}

	// If lines were read but no final line arrived, the reply is built with code 0.
	if (buf.length() == 0)
	{
		trace.cetrace("readReplyIfAvailable: no data retrieved from control socket...");
		return null;
	}

	reply = new FtpReplyImpl(code, buf.toString());
	trace.cetrace(1, reply.getCode() + " " + reply.getMessage(), 0);
	// Replies of type 4 and 5 are not echoed in verbose mode.
	if (getVerbose() && reply.getType() != 4 && reply.getType() != 5)
		Console.out.print(buf.toString());
	return reply;
}

/*
** Read a complete (possibly multi-line) reply from the control channel.
*/
protected void readReply() throws IOException
{
	StringBuffer buf = new StringBuffer();
	String eol = System.getProperty("line.separator");
	CError trace = CError.getInstance();

	// Blocks until a final reply line arrives. Listeners are notified only once the whole
	// multi-line reply is assembled.
	while (true)
	{
		String line;
		// The same test as in readReplyIfAvailable selects the stream. After CCC the plain reader
		// is used again, even with security on.
		if (security_flag && security_active && !cccActive)
		{
			line = controlSSLIn.readLine();
			trace.cetrace(2, "<<Encrypted: \"" + line.trim() + "\"", 0);
		}
		else
		{
			line = controlIn.readLine();
			trace.cetrace(2, "<<Clear: \"" + line.trim() + "\"", 0);
		}
		// last line of a reply: three digits followed by a space
		if (line.length() > 3 && Character.isDigit(line.charAt(0)) && Character.isDigit(line.charAt(1))
			&& Character.isDigit(line.charAt(2)) && line.charAt(3) == ' ')
		{
			int code = Integer.parseInt(line.substring(0, 3));
			command_code = code;
			buf.append(line.trim() + eol);
			reply = new FtpReplyImpl(code, buf.toString());
			trace.cetrace(1, reply.getMessage(), 0);
			if (getVerbose() && reply.getType() != 4 && reply.getType() != 5)
				Console.out.print(buf.toString());
			fireReplyEvent();
			return;
		}
		buf.append(line.trim() + eol);
	}
}

public synchronized void removeFtpListener(FtpListener listener)
{
	ftpListeners.removeElement(listener);
}

public void removePropertyChangeListener(PropertyChangeListener listener)
{
	changes.removePropertyChangeListener(listener);
}

public synchronized void rename(String from, String to)  throws FtpError, IOException
{
	// RNFR must come before RNTO on the same session.
	command("RNFR " + from);
	command("RNTO " + to);
}

public synchronized void restart() throws FtpError, IOException
{
  if (transfer != null && transfer instanceof FileTransfer)
  {
   ((FileTransfer)transfer).restart();
  }
}

public synchronized void rmdir(String arg) throws FtpError, IOException
{
	command("RMD " + arg);
}

/**
 * Returns 200 when the given files are readable and 201 otherwise. The static path of any file
 * that fails is cleared to null. An unknown cipher is only reported and does not change the
 * result.
 */
public static int security_parm_chk(CError trace, String keycert, String troot, String cipher)
{
	int rc = 200;

	if (keycert == null)
		trace.cetrace(2, "Key Certificate File not specified", 0);
	else if (!file_exists(kcert_file) || !file_canread(kcert_file))
	{
		String msg = "Client Key Certificate File:" + kcert_file;
		Console.out.println(new StringBuilder().append("Unable to open the ").append(msg).append(" err=").append(6)
			.toString());
		trace.cetrace(2, "Unable to open the " + msg + " err=" + rc, 6);
		kcert_file = null;
		rc = 201;
	}

	if (troot == null)
		trace.cetrace(2, "Trusted Root File not specified", 0);
	else if (!file_exists(t_root) || !file_canread(t_root))
	{
		String msg = "Trusted Root Certificate File:" + t_root;
		Console.out.println(new StringBuilder().append("Unable to open the ").append(msg).append(" err=").append(6)
			.toString());
		trace.cetrace(2, "Unable to open the " + msg + " err=" + rc, 6);
		t_root = null;
		rc = 201;
	}

	if (cipher == null)
		cipher = "strong";
	if (cipher.length() >= 0)
	{
		if (!cipher.equals("strong") && !cipher.equals("weak") && !cipher.equals("all"))
		{
			Console.out.println("Cipher strength:" + cipher + " is invalid.");
			trace.cetrace(2, "Cipher Strength invalid. Setting to strong", 0);
		}
	}
	else
	{
		Console.out.println("Cipher strength:" + cipher + " is invalid.");
		trace.cetrace(2, "Cipher Strength is:" + cipher_val, 0);
	}
	return rc;
}

/**
 * Quiet variant of security_parm_chk. An invalid or empty cipher also gives 201, and a missing
 * cipher sets cipher_val to "strong". Only one summary message is printed.
 */
public static int security_parm_chk_cfg(CError trace, String keycert, String troot, String cipher)
{
	String msg = "";
	int rc = 200;

	if (keycert == null)
		trace.cetrace(2, "Key Certificate File not specified", 0);
	else if (!file_exists(kcert_file) || !file_canread(kcert_file))
	{
		msg = "Client Key Certificate File:" + kcert_file;
		kcert_file = null;
		rc = 201;
	}

	if (troot == null)
		trace.cetrace(2, "Trusted Root File not specified", 0);
	else if (!file_exists(t_root) || !file_canread(t_root))
	{
		msg = "Trusted Root Certificate File:" + t_root;
		rc = 201;
		t_root = null;
	}

	if (cipher == null)
	{
		trace.cetrace(2, "Cipher Strength not specified; set to strong", 0);
		cipher_val = "strong";
	}
	else if (cipher.length() > 0)
	{
		if (!cipher.equals("strong") && !cipher.equals("weak") && !cipher.equals("all"))
		{
			Console.out.println("Cipher strength invalid.");
			trace.cetrace(2, "Cipher Strength invalid; se", 6);
			rc = 201;
		}
	}
	else
	{
		trace.cetrace(2, "Cipher Strength invalid", 6);
		rc = 201;
	}

	// msg holds the last failing file, or stays empty when only the cipher check failed.
	if (rc == 201)
	{
		Console.out.println(new StringBuilder().append("Unable to open the ").append(msg).append(" err=").append(6)
			.toString());
		trace.cetrace(2, "Unable to open the " + msg + " err=" + rc, 6);
	}
	return rc;
}

public static void setPortRange(PortRange value)
{
	portRange = value;
}

/**
 * Fallback range of 30000 through 30100. If parsing fails, portRange is null.
 */
private void forcePortRange()
{
	try
	{
		portRange = new PortRange("30000-30100");
	}
	catch (Exception e)
	{
		portRange = null;
	}
}

public static PortRange getPortRange()
{
	return portRange;
}

public void setAppend(boolean value)
{
	if (append != value)
		append = value;
	// Old is given as !append, so the event fires on every call, even when the value did not
	// change.
	changes.firePropertyChange("append", new Boolean(!append), new Boolean(append));
}

public void setBufferSize(int value)
{
	if (value != bufferSize)
	{
		int tmp = bufferSize;
		bufferSize = value;
		changes.firePropertyChange("bufferSize", new Integer(tmp), new Integer(bufferSize));
	}
}

public void setHost(String value)
{
	// value must not be null. host is static, so this changes it for all instances.
	if (!value.equals(host))
	{
		String tmp = host;
		host = value;
		changes.firePropertyChange("host", tmp, host);
	}
}

public void setLocalDir(String dir)
{
	changes.firePropertyChange("user.dir", new String(dir), new String(dir));
}

public void setLocalDir(String olddir, String newdir)
{
	changes.firePropertyChange("user.dir", new String(olddir), new String(newdir));
}

public void setPassword(String value)
{
	if (!value.equals(password))
	{
		String tmp = password;
		password = value;
		// Listeners must register for the exact name "Password:".
		changes.firePropertyChange("Password:", tmp, password);
	}
}

public synchronized void setTimeout(int value) throws SocketException
{
	if (timeout != value)
	{
		int tmp = timeout;
		timeout = value;
		changes.firePropertyChange("timeout", new Integer(tmp), new Integer(value));
		// Takes effect at once on an open control socket. 0 means reads wait without limit.
		if (controlSocket != null)
			controlSocket.setSoTimeout(value);
	}
}

public void setTrace(boolean value)
{
	CError.getInstance().setTrace(value);
	changes.firePropertyChange("trace", new Boolean(!value), new Boolean(value));
}

public synchronized void setType(String value) throws FtpError, IOException
{
	// Only "A" and "I" are accepted; other values are ignored without error. TYPE is sent on every
	// accepted call while connected, even when the type did not change.
	if (value.equals("A") || value.equals("I"))
	{
		if (!type.equals(value))
			type = value;
		if (isConnected())
			command("TYPE " + type);
	}
}

public void setUser(String value)
{
	if (!value.equals(user))
	{
		String tmp = user;
		user = value;
		changes.firePropertyChange("user", tmp, user);
	}
}

public void setVerbose(boolean value)
{
	CError.getInstance().setVerbose(value);
	// Verbose changes reach listeners under the "trace" property name.
	changes.firePropertyChange("trace", new Boolean(!value), new Boolean(value));
}

public boolean getVerbose()
{
	return CError.getInstance().getVerbose();
}

public synchronized void showType(String value)
{
	if (value.equals("I"))
		Console.out.println("BINARY");
	else if (value.equals("A"))
		Console.out.println("ASCII");
	else
		Console.out.println(value);
}

public synchronized void showType_org(char value)
{
}

public synchronized void site(CError trace, String arg) throws FtpError, IOException
{
	command("SITE " + arg);
}

public long size(String arg) throws FtpError, IOException
{
	command("SIZE " + arg);
	try
	{
		// The whole reply message must parse as a number, or -1 is returned.
		return Long.parseLong(getReply().getMessage());
	}
	catch (NumberFormatException e)
	{
		return -1L;
	}
}

public FtpSSLParams getSSLParams() { return sslParams; }
	
/*
** Create SSL control socket
*/
public void startSSL(CError trace, CeftpInternal field) throws Exception
{
	SSLSocketFactory theSSLSocketFactory;

	// initialize SSL parameters
	sslParams = new FtpSSLParams(trace.getDebugOutputStream());

	// make sure SSL hostname verification passes.
	String host = controlSocket.getInetAddress().getHostAddress();
	sslParams.setVerificationIdentity(host);

	theSSLSocketFactory = sslParams.getSSLContext().getSocketFactory();

	// Configure ciper strength desired
	if (cipher_val != null && cipher_val.equals("strong"))
		{
		trace.cetrace(2, "Setting Strong Cipher Suites",0);
		sslParams.setStrongCipherSuite();
		}
	else if (cipher_val != null && cipher_val.equals("weak"))
		{
		trace.cetrace(2, "Setting International Cipher Suites" + cipher_val,0);
		sslParams.setExportCipherSuite();
		}
	else
		{
		trace.cetrace(2, "Setting All Cipher Suites" + cipher_val,0);
		sslParams.setAllCipherSuite();
		}
	// Configure and load the local identity certificate and private key.
	String pkeyfile = kcert_file;
	try
	{
		trace.cetrace(2,"loading keycert " + kcert_file,0);
		sslParams.loadLocalIdentity(pkeyfile, passphrase);
	}
	catch (Exception ex)
	{
		Console.out.println("Fatal Error loading Keycert File: " + ex.getMessage());
		trace.cetrace(0, "Fatal Error loading Keycert File: " + ex.getMessage(),6);
		trace.setVerbose(false);
		quit_conn(field, false);
		endmsg();
		// A keycert that cannot be loaded ends the process with status 6. The connection is quit
		// first.
		System.exit(6);
	}

	// Configure in the trusted certificate of the signing CA,
	// for server authentication purposes.
	trace.cetrace(2,"loading trusted root " + t_root,0);
	try
	{
		sslParams.loadTrustedCertificates(t_root);
		trace.cetrace(2,"loading trusted root complete.",0);
	}
	catch (Exception ex)
	{
		Console.out.println("Fatal Error loading Trusted Root File: " + ex.getMessage());
		trace.cetrace(0, "Fatal Error loading Trusted Root File: " + ex.getMessage(),6);
		trace.setVerbose(false);
		quit_conn(field, false);
		endmsg();
		System.exit(6);
	}

	// The last argument, false, leaves controlSocket open when the SSL socket closes. This is why
	// both are closed on handshake failure.
	controlSSLSocket = (SSLSocket) theSSLSocketFactory.createSocket(controlSocket,
													controlSocket.getInetAddress().toString(),
													controlSocket.getPort(),
													false);

	controlSSLSocket.setEnabledCipherSuites(sslParams.getSupportedCipherSuite());
	controlSSLIn = new BufferedReader(new InputStreamReader(controlSSLSocket.getInputStream()));
	controlSSLOut = new OutputStreamWriter (controlSSLSocket.getOutputStream());
	// Set before PBSZ and PROT so that their replies are read from the SSL stream.
	security_active = true;
	
	// Print out supported cipher suites for registered provider.
	String[] cs = sslParams.getSupportedCipherSuite();
	if (cs != null)
	{
		trace.cetrace(3,"supported cipher suites:",0);
		for (int i=0; i<cs.length; i++)
			trace.cetrace(3,cs[i],0);
	}	

	// Add listener that acts on completion of SSL handshake.
	controlSSLSocket.addHandshakeCompletedListener(
		new SSLHandshakeListener("Control Socket"));

	// Start SSL handshake.
	try
	{
		trace.cetrace(2,"Starting SSL Handshake...",0);
		controlSSLSocket.startHandshake();
	}
	catch (IOException ex)
	{
		trace.cetrace(0,"Fatal Error in SSL Handshake: " + ex.getMessage(),1);
		try
		{
			controlSSLSocket.close();
			controlSocket.close();
		}
		catch (IOException iex) {}
		System.exit(1);
	}

	// Protocol commands to establish protection buffer size and protection level.
	boolean vmode = trace.getVerbose();
	// Verbose output is held back while PBSZ and PROT run, then restored.
	trace.setVerbose(false);
	// PBSZ has to be accepted before PROT P is sent.
	command("PBSZ 0");
	trace.cetrace(0,"after PBSZ 0",0);
	command("PROT P");
	trace.cetrace(0,"after PROT P",0);
	trace.setVerbose(vmode);

	if (trace.getVerbose())
		Console.out.println("SSL Enabled.");
}

/**
 * Tokens are the host, then an optional port. A missing or non-numeric port becomes 21.
 * startup_val is 1 only once a host was read.
 */
public static void setup_host(CError trace, CeftpInternal t_data, StringTokenizer t_ckhost)
{
	String ckhost = null;
	String Lhost_spec = " =";
	String p_num = null;
	BufferedReader dis = new BufferedReader(new InputStreamReader(System.in));
	trace.trcenter(1,"setup_host");


		if (t_ckhost.hasMoreTokens())
		{
			host = t_ckhost.nextToken();
			trace.cetrace(1,"getting specified host:"+host,0);
			startup_val = 1;
			if (t_ckhost.hasMoreTokens())
			{
				p_num = t_ckhost.nextToken();
				try
				{
					port_num = Integer.parseInt(p_num);
				}
				catch (Exception e)
				{
					trace.cetrace(1,"invalid port number"+p_num,0);
					port_num = 21;
				}
				trace.cetrace(1,"getting typed port num:"+port_num,0);
			}
			else
			   port_num = 21;
		} // end if hasmoretokens
		else
		{
			Console.out.print("(to) ");
			try
			{
		  		ckhost = dis.readLine();
			}
	     	catch (IOException f)
			{
				if (t_data.result_exit_flag)
           		System.exit(2);
			}

			// no input (end of stream or read error) is treated as an empty line
			if (ckhost == null)
				ckhost = "";

	  		// Both space and '=' separate tokens, so "myhost 2121" and "myhost=2121" both give
	  		// host myhost and port 2121.
	  		StringTokenizer t_chost = new StringTokenizer(ckhost,Lhost_spec);

	  		if (t_chost.hasMoreTokens())
	  		{
	    		host = t_chost.nextToken();
	    		startup_val = 1;
				trace.cetrace(1,"getting typed host:"+host,0);
				if (t_chost.hasMoreTokens())
				{
					try
					{
						p_num = t_chost.nextToken();
						port_num = Integer.parseInt(p_num);
					}
					catch (Exception e)
					{
						trace.cetrace(1,"invalid port number"+p_num,0);
						port_num = 21;
					}
					trace.cetrace(1,"getting typed port num:"+port_num,0);
 		    	}
 		    	else
				   port_num = 21;
			}
			else
			{
	    		// An empty answer leaves host as a single space and startup_val at 0.
	    		host = " ";
	    		startup_val = 0;
	  		}
  		}
		trace.trcexit(1,"setup_host",0);
 }


public static void syntax_ce(String com, CeftpInternal t_data)
{
	CError trace = CError.getInstance();
	
	// While not connected, these commands are refused with "Not logged in".
	if (!conn_host &&
		((com.equals("put")) ||
		(com.equals("send")) ||
		(com.equals("locsite")) ||
		(com.equals("get")) ||
		(com.equals("recv")) ||
		(com.equals("mput"))||
		(com.equals("mget"))||
		(com.equals("cd")) ||
		(com.equals("delete")) ||
		(com.equals("del")) ||
		(com.equals("dir")) ||
		(com.equals("mdelete")) ||
		(com.equals("mdel")) ||
		(com.equals("passive")) ||
		(com.equals("pwd")) ||
		(com.equals("user")) ||
		(com.equals("binary")) ||
		(com.equals("bin")) ||
		(com.equals("b")) ||
		(com.equals("close")) ||
		(com.equals("quit")) ||
		(com.equals("bye")) ||
		(com.equals("ascii")) ||
		(com.equals("asc")) ||
		(com.equals("a")) ||
		(com.equals("site"))))

	{
		// locsite is dropped without a message when running with cmdl_unsecure.
		if (com.equals("locsite") && cmdl_unsecure) 
			;
		else
			{
			Console.out.println("Not logged in, ignored <" + com + ">");
			trace.cetrace(1,"Not logged in, ignored <" + com + ">",0);
			}
	}

	else if ((!com.equals("open")) &&
			 (!com.equals("close")) &&
			 (!com.equals("portrange")) &&
			 (!com.equals("exit")) &&
			 (!com.equals("bye")))
	{
		Console.out.println("Invalid command: <" + com + ">");
		trace.cetrace(1,"Invalid command: <" + com + ">",0);
	}
}


/*
** retrieve a file's last modification time
*/
public java.util.Date time(String arg) throws FtpError, IOException
{
	command("MDTM " + arg);

	String time = getReply().getMessage();
	// Fractional seconds after '.' are dropped so the value matches the 14-digit pattern. A '.' in
	// the first position is kept.
	int idx = time.indexOf('.');
	if (idx > 0)
		time = time.substring(0, idx);
	try
	{
		// The suffix supplies the zone that the "z" in dateFormat expects. A reply that does not
		// parse returns null.
		return dateFormat.parse(time + " GMT.");
	}
	catch (ParseException e)
	{
		// bad date format
		return null;
	}
}


public static String unxsyscmd( String syscmd ) throws IOException
{
		Process p = null;
		String line = "";
		String ret_str = "";
		int line_cnt = 0;

 		BufferedWriter pstrm = null;
		BufferedReader cstrm = null;

		try { // to catch when exec of command file doesnt work
			// Only standard output is collected. The lines are joined with "\n", with no newline
			// after the last line.
			p = Runtime.getRuntime().exec(syscmd);
			pstrm = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
			cstrm = new BufferedReader(new InputStreamReader(p.getInputStream()));
			while ((line = cstrm.readLine()) != null)
			{
				if (line_cnt > 0) // separate output lines with newlines
					ret_str += "\n";
				ret_str += line;
				line_cnt++;
			}

		} catch (IOException e) {
			// When the command cannot be started, this text is returned in place of output; no
			// exception is thrown.
			ret_str = "Bad command or file name";
		}

                return (ret_str);
}

public static void usage() {
  Console.out.println("Usage:");
  Console.out.println("ceftp host_name port_number [-a autoscript_file] [-c certificate] [-t trusted_root]  [-s config_file] [-e s/w/a] [-u] [-d 0|1|2|3 [debug_file]] [-r] [-x] [-v] [-i] [-h] [-C d[isallowed]|r[equired]|o[ptional]] [-R [retries/retrywait/]nnnnn-nnnnn]");
}
}
