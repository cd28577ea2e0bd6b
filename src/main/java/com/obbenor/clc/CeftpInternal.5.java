package com.obbenor.clc;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * host, command_code, ce_serv and f_exists_failure are static and shared by every instance.
 * connected, reply and transfer are transient, so after deserialization the client reads as not
 * connected, with no reply or transfer.
 */
public class CeftpInternal implements FtpClient, Serializable {

	public static String host = null;
	public static int command_code = 0;
	protected String user = "anonymous";
	protected String password = "";
	protected String account = "";
	protected transient boolean connected = false;
	protected int bufferSize = 4096;
	protected int timeout = 0;
	protected String type = "A";
	protected static boolean ce_serv = false;
	public boolean result_exit_flag = false;

	public static boolean f_exists_failure = false;

	protected transient FtpReply reply;

	protected transient Transfer transfer;

	protected Vector ftpListeners = new Vector();

    /**
     * Joins arg[idx] and the arguments after it with single spaces until one starts with "-" or
     * the array ends. For example, {"-q","a","b","-x"} with idx 1 gives "a b". arg[idx] must
     * exist.
     */
    public static String eval_quote(CError clerr,CeftpInternal mi,String[] arg,int idx) {

        String qparm = "";
        int iq = 0;
        String nextattr = null;
        String destr = null;

        while (true) {
            destr = arg[idx];
            if (iq > 0)
                qparm = qparm + ' ' + destr;
            else
                qparm = qparm + destr;

            // An argument index of 10000 aborts with exit status 7.
            if (idx == 10000) {
                Console.out
                        .println("Command Line Error:Check your syntax:");
                System.exit(7);
            }
            iq++;
            idx++;

            if (arg.length > idx)
                nextattr = arg[idx];
            else
                nextattr = "-";

            if (nextattr.substring(0, 1).equals("-")) {
                break; // next value is a new attribute  
            }
            else if (arg.length <= idx){
            	break;
            }
        } 

        return qparm;
    }

    public static String extract$$(CError clerr, CeftpInternal mi, String line, StringTokenizer st)
    {
        String suffix = null;
        String original = line;
        int i = 0;
        int k = 0;

        i = line.indexOf((int)'"');
        k = line.lastIndexOf((int)'"');

        clerr.trcenter(2, "extract$$");

        // With both quotes present the line is returned unchanged. Otherwise at least one token is
        // appended, and appending continues until a quote appears past index 0 or the tokens run
        // out.
        if (k > i) {
            return line;
        }
        // nextToken is called at least once, so st must have a token left.
        do {
            suffix = st.nextToken();
            line = line + " " + suffix;
        } while ((line.lastIndexOf((int)'"') <= 0) && st.hasMoreTokens());

        clerr.trcexit(2, "extrace$$", 0);

        return line;
    }

    public static String extract_cfg_parm(String parm, StringTokenizer st)
    {
        String suffix = null;
        String original = parm;
        int i = 0;

        i = parm.indexOf((int)'"');
        // A parameter that already holds both quotes is returned with them. One completed here is
        // returned without them, so "\"my" plus the token "file\"" gives "my file".
        if (parm.lastIndexOf((int)'"') > i) {
            return parm;
        }
        do {
            suffix = st.nextToken();
            parm = parm + " " + suffix;
        } while ((parm.lastIndexOf((int)'"') <= 0) && st.hasMoreTokens());
        parm = parm.substring(parm.indexOf((int)'"') + 1, parm
                .lastIndexOf((int)'"'));

        return parm;
    }

    public static String extract_cmd_parm(CError clerr, CeftpInternal mi, String line, StringTokenizer st)
    {
        String suffix = null;
        String original = line;
        int i = 0;
        int k = 0;

        i = line.indexOf((int)'"');
        k = line.lastIndexOf((int)'"');

        clerr.trcenter(2, "extract_cmd_parm");

        if (k > i) {
            return line;
        }
        do {
            suffix = st.nextToken();
            line = line + " " + suffix;
        } while ((line.lastIndexOf((int)'"') <= 0) && st.hasMoreTokens());

        clerr.trcexit(2, "extract_cmd_parm", 0);

        return line;
    }


	/**
	 * A null path makes the File constructor throw NullPointerException, which yields false.
	 */
	public static boolean file_canread(String ival) {
		File file;
		int i = 1;

		boolean fgot  = true;
		try {
		   file = new File(ival);
           if ( !(file.canRead()) )
			   fgot = false;
		}
		catch (NullPointerException e)
		{
			fgot = false;
		}
 
		return fgot;	
	}

	/**
	 * A null path yields false rather than an exception.
	 */
	public static boolean file_exists(String ival) {
		File file;
		int i = 1;
		boolean fgot  = true;
		try {
   		    file = new File(ival);
			if ( !(file.exists()) )
				fgot = false;
		}
		catch (NullPointerException e)
		{
			fgot = false;
		}
 
		return fgot;	
	}
	
	
	protected void fireReplyEvent() {
		if (ftpListeners.size() == 0)
			return;
		ReplyEvent re = new ReplyEvent(this, getReply());
		FtpListener listeners[];
		// The list is copied under the lock and listeners are called outside it, so a listener may
		// add or remove listeners without changing the current round.
		synchronized (this) {
			listeners = new FtpListener[ftpListeners.size()];
			ftpListeners.copyInto(listeners);
		}
		for (int i = 0; i < listeners.length; i++)
			listeners[i].ftpReply(re);
	}
	protected void fireTransferEndedEvent(TransferEvent te) {
		if (ftpListeners.size() == 0)
			return;
		FtpListener listeners[];
		synchronized (this) {
			listeners = new FtpListener[ftpListeners.size()];
			ftpListeners.copyInto(listeners);
		}
		for (int i = 0; i < listeners.length; i++)
			listeners[i].transferEnded(te);
	}

	protected void fireTransferProgressEvent(TransferEvent te) {
		if (ftpListeners.size() == 0)
			return;
		FtpListener listeners[];
		synchronized (this) {
			listeners = new FtpListener[ftpListeners.size()];
			ftpListeners.copyInto(listeners);
		}
		for (int i = 0; i < listeners.length; i++)
			listeners[i].transferProgress(te);
	}

	protected void fireTransferStartedEvent(TransferEvent te) {
		if (ftpListeners.size() == 0)
			return;
		FtpListener listeners[];
		synchronized (this) {
			listeners = new FtpListener[ftpListeners.size()];
			ftpListeners.copyInto(listeners);
		}
		for (int i = 0; i < listeners.length; i++)
			listeners[i].transferStarted(te);
	}

	@Override
	public synchronized void get(CError clerr, String filename) throws FtpError,
			IOException {
		get(clerr, filename, filename);
	}

	@Override
	public synchronized void get(CError clerr, String remotefilename,
			String localfilename) throws FtpError, IOException {
		// f_exists_failure is static and is not cleared here, so it stays true once any local
		// target already existed.
		if (new File(localfilename).exists())
			f_exists_failure=true;
		transfer = new StreamGet(clerr,this, new File(localfilename), remotefilename);
		transfer.start();
    /**
     *  set local file name
     */
    String ext_name = new File(localfilename).getName();
    // The shortened name is used only for the message below; the transfer was already given the
    // full path.
    if (ext_name.length() > 0) {
          localfilename = ext_name;
    }
		Console.out.println("local:" + localfilename + "  remote:" + remotefilename);
 
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public String getHost() {
		return host;
	}

	protected synchronized String[] getList(CError clerr, String parameter,
			boolean flg) throws FtpError, IOException {
		transfer = new ListTransfer(clerr,this, parameter, flg);
		return ((ListTransfer) transfer).getList();
	}

	public String getPassword() {
		return password;
	}

	@Override
	public FtpReply getReply() {
		return reply;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean getTrace() {
		return CError.getInstance().getTrace();
	}

	@Override
	public String getType() {
		return type;
	}

	public char getType_org() {
		return 'A';
	}

	/**
	 * Returns the user.name system property, not the user passed to login.
	 */
	public String getUser() {
		Properties props = System.getProperties();
		String systemUserName="";
 
     	systemUserName= props.getProperty("user.name"); 

		return systemUserName;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public synchronized boolean isRestartable() {
		// Only a FileTransfer can report restartability; no transfer, or any other kind, gives
		// false.
		if (transfer == null || !(transfer instanceof FileTransfer))
			return false;
		return ((FileTransfer) transfer).isRestartable();
	}

	public synchronized void lcd(String cdir) throws FtpError, IOException {
		command("CDUP" + cdir);
	}

	@Override
	public synchronized String[] list(CError clerr) throws FtpError, IOException {
		return getList(clerr, null, false);
	}

	@Override
	public synchronized String[] list(CError clerr, String parameter) throws FtpError,
			IOException {
		return getList(clerr,parameter, false);
	}

	public synchronized void login(CError clerr, CeftpInternal mi, String user, String password, String account, boolean
			flag) throws FtpError, IOException {
		this.user = user;
		this.password = password;
		this.account = account;
		// flag set means USER was already sent, so it is not repeated.
		if (!flag) {
			command("USER " + user);
		}
		// PASS is sent only when flag is set, the last reply is of type 3 and command_code is 331.
		// ACCT follows only if PASS also gets a type 3 reply.
		if ((getReply().getType() == 3) && flag  && command_code == 331) {
			command("PASS " + password);
			if ((getReply().getType() == 3)) {
				command("ACCT " + account);
			}
		}
	}

	@Override
	public synchronized void login(String user, String password, String account) throws FtpError,
			IOException {
		this.user = user;
		this.password = password;
		this.account = account;
		// USER is sent only while the static command_code is still 0; this method never assigns
		// it.
		if (command_code == 0)
			command("USER " + user);
		if ((getReply().getType() == 3) && command_code == 331) {
			command("PASS " + password);
			if ((getReply().getType() == 3)) {
				command("ACCT " + account);
			}
		}
	}

	@Override
	public synchronized void login(String user, String password, String account, boolean
			flag) throws FtpError, IOException {
		this.user = user;
		this.password = password;
		this.account = account;
		if (!flag)
			command("USER " + user);
		if ((getReply().getType() == 3) && flag  && command_code == 331) {
			command("PASS " + password);
			if ((getReply().getType() == 3)) {
				command("ACCT " + account);
			}
		}
	}

	@Override
	public synchronized void logout() throws FtpError, IOException {
		command("QUIT");
	}





	public static void main(String arg[]) {
		if (arg.length > 0) { 
			// "-?" as the first argument prints usage and exits with status 0 before anything else
			// runs.
			if (arg[0].equals("-?")) {
				Console.out
						.println("ceftp host_name port_number [-a autoscript_file] [-c certificate] [-t trusted_root]  [-s config_file] [-e s/w/a] [-u] [-d 0|1|2|3 [debug_file]] [-r] [-x] [-v] [-i] [-h] [-C d[isallowed]|r[equired]|o[ptional]] [-R [retries/retrywait/]nnnnn-nnnnn]");
				System.exit(0);
			}
		} 
		try {
			new CeftpInternal().cerun(arg);
		} catch (Exception e) {
			Console.out.println("Client Exception failure; emsg="
					+ e.getMessage());
		}
	}


	// Deletes the remote entries in resp that match filename, asking first when prompt is set.
	public static int mdel_files(CError clerr, CeftpInternal mi,String[] resp,String frompath,boolean prompt, String filename) {
		int err =  0;
		int i =  0;
		boolean fflag = false; // set once a matching entry has been handed to delete
        BufferedReader in;
		String buffer = "";
		String frpath  = "";
		boolean fpres = true;

		clerr.trcenter(2, "mdel_files");
		clerr.cetrace("args: fr=\"" + frompath + "\"  filename=\""
						+ filename + "\" prompt = " + prompt);


		frpath = frompath;
		buffer = "";
		String hpathEntry = frompath;

		// When frompath and filename name the same path, the prefix becomes its parent directory.
		// "a/b/" gives "a/", while "b/" or a path without a trailing separator gives no prefix.
		if (frompath.equals(filename)) {
			if (!(frompath.endsWith("\\") || frompath.endsWith("/"))) {
				frompath = "";
				hpathEntry = "";
			} else {
				String sds = frompath.substring(frompath.length()-1,frompath.length());
				if (frompath.indexOf(sds) != frompath.lastIndexOf(sds)) {
					// Cuts after the second-to-last separator. For "a/b/" the last "/" is at 3 and
					// the one before it is at 1, so the result is "a/".
					hpathEntry = frompath.substring(0,frompath.substring(0,frompath.lastIndexOf(sds)).lastIndexOf(sds)+1);
					frompath = hpathEntry;
				} else {
					frompath = "";
					hpathEntry = "";
				}
			}
		}
		// The trailing separator is dropped only after the prefix above is worked out, so "a/b/"
		// is matched as "a/b".
		if ((filename.endsWith("\\") || filename.endsWith("/"))) {
			filename = filename.substring(0,filename.length() - 1);
		}
		for (int myf = 0; myf < resp.length; myf++) { 

			// Without a wildcard and with a separator in filename, an entry matches only if it
			// equals the last path component of filename, once any trailing separator is removed
			// from the entry.
			if (!ce_serv && (filename.indexOf('*') < 0) &&
				(filename.lastIndexOf("\\") >= 0 || filename.lastIndexOf("/") >= 0)) {
				fpres = false;
				if (filename.lastIndexOf("/") > 0) {
					if (resp[myf].endsWith("/")) 
						resp[myf] = resp[myf].substring(0,resp[myf].length()-1);
                   	if (resp[myf].equals(filename.substring(filename.lastIndexOf("/")+1,filename.length())) )
					fpres = true;
				} else {
					if (resp[myf].endsWith("\\")) {
						resp[myf] = resp[myf].substring(0, resp[myf].length()-1);	
					}
                   	if (resp[myf].equals(filename.substring(filename.lastIndexOf("\\")+1,filename.length())) )
					fpres = true;
				}
				frpath = resp[myf];
			} else if (!ce_serv && (filename.indexOf('*') < 0)) {

				fpres = false;
				// "a_l_l" matches every entry. Otherwise an entry ending in "@" never matches.
				if (filename.equals("a_l_l")) 
					fpres = true;
				else if (resp[myf].endsWith("\\") || resp[myf].endsWith("/")) {
					resp[myf] =  resp[myf].substring(0,resp[myf].length()-1);
					if (resp[myf].equals(filename)) fpres = true;
				} else if (!resp[myf].endsWith("@") && resp[myf].equals(filename)) {
					fpres = true;
				}


				frpath = resp[myf];
			} else {
			clerr.cetrace(2,"file:" + resp[myf], 0);
				if (resp[myf].lastIndexOf("\\") <= 0 && resp[myf].lastIndexOf("/") <= 0) 
					frpath = resp[myf];
				else {
					if (resp[myf].lastIndexOf("/") > 0) {
						i = resp[myf].lastIndexOf("/");
						frpath = resp[myf].substring(i+1);
						if (hpathEntry.indexOf("*") > 0)
							hpathEntry = resp[myf].substring(0,i+1);
					} else if ( resp[myf].lastIndexOf("\\") > 0) {
						i = resp[myf].lastIndexOf("\\");
						frpath = resp[myf].substring(i+1);
						if (hpathEntry.indexOf("*") > 0)
							hpathEntry = resp[myf].substring(0,i+1);
					}
				}
			} 
			String tempo = hpathEntry + frpath;
			clerr.cetrace(2,"frompath:" + hpathEntry, 0);
			// Restored on each pass so that a directory taken from one wildcard entry is not
			// reused for the next.
			hpathEntry = frompath;
			// An empty entry ends the scan, and entries after it are not examined.
			if (resp[myf].length() < 1) {
				myf  = resp.length;
			} else if (fpres) {
				try {
					// Set before the prompt, so an entry the user declines still counts as found
					// and suppresses the "does not exist" message.
					fflag = true;
 		 			clerr.cetrace(2,"Command Struc<" + tempo + ">", 0);
					in =
						new BufferedReader(
							new InputStreamReader(
								System.in));
 
					if (prompt) {
						Console.out.print("delete " + frpath + "? ");
						// Only "y" or "Y" deletes; any other answer skips the entry.
						if ((buffer = in.readLine()).equals("y") || buffer.equals("Y"))
							mi.delete(tempo);		
 
					} else 
						mi.delete(tempo);		
 
				} catch (FtpError fte) {
					clerr.cetrace(2,"^FtpError, code = " + fte.getReplyCode() + " Message: " + fte.getMessage(), 0);
					// A failed delete marks the result and the loop goes on. If result_exit_flag
					// is set, the process exits with status 3 instead.
					err = 1;
					if (mi.result_exit_flag)
						System.exit(3);
				} catch (Exception e) {
					clerr.cetrace(2,"^Exception: " + e.getMessage(), 0);
					err = 1;
					if (mi.result_exit_flag)
						System.exit(3);
				}
			}
			// Reset so the next entry starts as a match in the wildcard branch, which never clears
			// it.
			fpres = true;
		}
		if (!fflag)
			Console.out.println(filename + " does not exist");
		clerr.trcexit(2, "mdel_files", 0);


		return err;
	}

}
