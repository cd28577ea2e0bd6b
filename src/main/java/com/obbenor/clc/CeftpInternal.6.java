package com.obbenor.clc;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.StringTokenizer;

public class CeftpInternal implements FtpClient, Serializable {

	public static String ceprompt = "ceftp>";
	public static String INT_SRV = null;
	public static boolean result_cmdl_set = false;
	protected static String kcert_file = null;
	protected static String saved_kcert_file = null;
	protected static String cipher_val = null;
	protected static String saved_cipher_val = null;
	protected static String t_root = null;
	protected static String saved_t_root = null;
	public static String pwdstring = "";
	protected static boolean jpwd_flag = false;
	protected boolean append = false;
	protected static CeftpInternal ftp;
	protected static boolean ce_serv = false;
	public boolean result_exit_flag = false;
	public static boolean f_exists_failure = false;
	public static BufferedReader recin = null;
	public static RandomAccessFile recinf = null;
	public static String auto_file = null;
	protected static int cccPolicy = -1;
	protected static int saved_cccPolicy;

	/*
	 * mget_files - called on a global mget
	 */

	public static int mget_files(CError err1, CeftpInternal ftp,
			String names[], String fromdir, String todir, boolean prompt,
			String find_str) {
		int ret = 0;
		int endp = 0;
		String fromdir1 = fromdir;
		String todir1 = todir;
		String localname = null;
		String filename = null;
		boolean retr = true;
		boolean found = false;
		boolean stddir = false;
		String response = "y";
		String slashstring="/";
		String authreply=null;

		err1.trcenter(2, "mget_files");

		/*
		 * if this is the first mget, then the from name should be formated
		 * correctly
		 */
		if (fromdir.equals(find_str)) {
			if (fromdir.endsWith("\\") || fromdir.endsWith("/")) {
				// With a trailing separator that occurs more than once, fromdir is cut back to its
				// parent plus separator, so "a/b/c/" becomes "a/b/". With only one, as in "a/", it
				// is left unchanged.
				endp = fromdir.length() - 1;
				String endpat = fromdir.substring(endp, endp + 1);
				endp = fromdir.indexOf(endpat);
				int endp2 = fromdir.lastIndexOf(endpat);
				if(endp != endp2){
					endp = fromdir.substring(0,endp2).lastIndexOf(endpat);
					endpat = fromdir.substring(0,endp+1);
					endp = endpat.length(); 
					fromdir = fromdir.substring(0, endp);
					fromdir1 = fromdir;
				}
			} else {
				// Without a trailing separator, listed names are fetched with no directory prefix.
				fromdir = "";
				fromdir1 = "";
			}
		}

		// One trailing separator is dropped so find_str can match directory names, whose marker is
		// stripped below. "docs/" becomes "docs".
		if (find_str.endsWith("\\") || find_str.endsWith("/")) {
			endp = find_str.length() - 1;
			find_str = find_str.substring(0, endp);
		}

		for (int x = 0; x < names.length; x++) {

			// entries that lead out of the local target directory are skipped
			if (hasParentSegment(names[x])) {
				err1.cetrace(2, "  skipping entry:" + names[x], 0);
				continue;
			}

			// A plain name on a connection without ce_serv is matched against the listing. With a
			// wildcard, or with ce_serv, every listed name is fetched, since retr is true at the
			// start of each pass.
			if (!ce_serv && find_str.indexOf("*") < 0) {
				retr = false;

				if (find_str.lastIndexOf("\\") >= 0 || find_str.lastIndexOf("/") >= 0) {
					if(find_str.lastIndexOf("/")>0) slashstring="/"; else slashstring="\\";
				} else {
					if (names[x].endsWith("\\") || names[x].endsWith("/")) {
						if(names[x].endsWith("/")) slashstring="/"; else slashstring="\\";		
					}else {
					// Here, and at the check below, entries ending in '@' are not matched. "a_l_l"
					// is the find_str the recursive call passes to match every entry.
					if (!names[x].endsWith("@")) {
						if (find_str.equals("a_l_l"))
							retr = true;
						if (names[x].equals(find_str))
							retr = true;
					}
					}
				}
				if (retr == false && !names[x].endsWith("@")) {
					if (names[x].equals(fromdir1))
						fromdir1 = "";
					// A trailing slashstring marks a directory. The marker is dropped and stddir
					// is set.
					if (names[x].endsWith(slashstring)) {
						names[x] = names[x]
								.substring(0, names[x].length() - 1);
						stddir = true;
					}
					if (find_str.equals("a_l_l"))
						retr = true;
					else if (names[x].equals(find_str)) {
						retr = true;
					} else if (names[x]
							.equals(find_str
									.substring(find_str.lastIndexOf(slashstring) + 1,
											find_str.length()))) {
						retr = true;
					}

					if (retr == true) {
						if (stddir == true) {
							found = true;
							/*
							 * create the directory locally if it does not
							 * exist allow for multiple session access
							 * problems
							 */
							BufferedReader stdin = new BufferedReader(
									new InputStreamReader(System.in));
							// Without prompting, response keeps its "y", so directories are always
							// descended.
							if(prompt)
							{
							Console.out.print(names[x]
									+ " is a directory.\nWould you like to ");
							Console.out
									.print("get the directory and it's contents? ");
							try {
								response = stdin.readLine();
							} catch (Exception e) {
								err1.cetrace(4,
										"Reading from standard in failed", 3);
								return 3;
							}
							}
							if (response.equals("y")
									|| response.equals("Y")) {
								// todir1 must end in a separator; the recursive call appends
								// ceflsep for this.
								if (!(new File(todir1 + names[x]))
										.isDirectory()) {
									if (!(new File(todir1 + names[x]))
											.mkdir()) {
										Console.out
												.println("Get Failed: Cannot make directory");
										stddir = false;
									}
								}
								String[] names2 = null;
								if (stddir == true) {
									/*
									 * change the remote directory and
									 * recurse into it
									 */
									try {
										ftp.trcDest = false;
										ftp.command("PWD");
										authreply = ftp.getReply()
												.getMessage();
										// The PWD reply is expected to start with a quote, and the
										// text up to the next quote is kept so the remote
										// directory can be restored after recursing: "\"/pub\" is
										// current" gives /pub. A reply with no closing quote
										// throws into the outer catch before any CWD is sent.
										authreply = authreply.substring(1,
										authreply.indexOf('"', 1));
										ftp.command("CWD " + fromdir1
												+ names[x]);
										ftp.trcDest = true;
										names2 = ftp.ndir(err1, "-F");

										// The recursion lists the new remote working directory, so
										// fromdir is "" and the "a_l_l" find_str fetches every
										// entry. Its result replaces ret.
										if (names2.length > 0)
											ret = mget_files(err1, ftp,
													names2, "", todir1
															+ names[x]
															+ ceflsep, prompt,
													"a_l_l");
										// A failed restore is ignored. Without the restore, later
										// entries at this level would be fetched from inside the
										// subdirectory. An exception in the recursion skips the
										// restore.
										try {
											if (authreply != null) {
												ftp.trcDest = false;
												ftp.command("CWD "
														+ authreply);
											}
										} catch (Exception e) {
										}
										ftp.trcDest = true;

									} catch (Exception e) {
										String emsg = "Exception: "
												+ e.getMessage();
										if (emsg.indexOf("null") > 0) {
											Console.out
													.println("Mget failed: Unknown reason");
										} else {
											Console.out.println(emsg);

										}
										err1.cetrace(2, emsg, 3);
										// readRecLine sets result_exit_flag from a leading '@'.
										// When it is set, a failure here ends the process with
										// status 3.
										if (ftp.result_exit_flag)
											System.exit(3);
									}
								}
							}
							// a directory is not retrieved as a file
							retr = false;
						}
					}
				}
				localname = names[x];
				// stddir applies to one entry only and must be cleared before the next name.
				stddir = false;
			} else {
				err1.cetrace(2, "  file:" + names[x], 0);
				if (names[x].lastIndexOf("\\") > 0
						|| names[x].lastIndexOf("/") > 0) {
					if (names[x].lastIndexOf("/") > 0) {
						int n2 = names[x].lastIndexOf("/");
						localname = names[x].substring(n2 + 1);
						// With a wildcard in fromdir1 after its first character, the remote
						// directory comes from the listed name instead: "d/f.txt" gives "d/".
						if (fromdir1.indexOf("*") > 0) {
							fromdir1 = names[x].substring(0, n2 + 1);
						}
					} else {
						if (names[x].lastIndexOf("\\") > 0) {
							int n2 = names[x].lastIndexOf("\\");
							localname = names[x].substring(n2 + 1);
							if (fromdir1.indexOf("*") > 0) {
								fromdir1 = names[x].substring(0, n2 + 1);
							}
						} else
							localname = names[x];
					}

				} else {
					localname = names[x];
				}
			}

			err1.cetrace(2,
					"frompath = " + fromdir1 + " fromfile = " + localname, 0);
			filename = fromdir1 + localname;
			String tofname = localname;
			// fromdir1 may have been cleared or replaced above, so it goes back to fromdir before
			// the next entry.
			fromdir1 = fromdir;
			// Only the last path segment is kept under todir1, so "out/" and "a/b.txt" give
			// "out/b.txt". The remote name passed to get is tofname, taken before this change.
			if (localname.lastIndexOf("/") > 0) {
				localname = todir1
						+ localname.substring(localname.lastIndexOf("/") + 1,
								localname.length());
			} else if (localname.lastIndexOf("\\") > 0) {
				localname = todir1
						+ localname.substring(localname.lastIndexOf("\\") + 1,
								localname.length());
			} else
				localname = todir1 + localname;
			err1.cetrace(2, "frompath:" + tofname, 0);

			// protect against a NULL name in the buffer
			if (names[x].length() < 1) {
				// An empty name ends the loop by pushing x past the end, so no later names are
				// looked at.
				x = names.length;
			} else {

				// retrieve the file if requested

				if (retr == true) {
					try {
						found = true;
						err1.cetrace(2, "Command Struc<" + tofname + " "
								+ localname + ">", 0);

						BufferedReader stdin = new BufferedReader(
								new InputStreamReader(System.in));
						if(prompt)
						{
						Console.out.print("mget " + tofname + "? ");
						response = stdin.readLine();
						}
						if (!prompt || response.equals("y")
								|| response.equals("Y")) {
							ftp.get(err1, tofname, localname);
						}

					} catch (FtpError ftpex) {
						// delete the file if it was created and skipped
						if (f_exists_failure == false) {
							File delfile = new File(localname);
							delfile.delete();
						}
						// When f_exists_failure is set, the local file is kept. The flag is
						// cleared after every failure, so it covers one file only.
						f_exists_failure = false;
						// filter to handle failed directory list
						String emsg = ftpex.getReplyCode() + " "
								+ ftpex.getMessage();
						if (emsg.indexOf("null") > 0) {
							Console.out
									.println("Bad source or destination file; please check both.");
						} else {
							Console.out.println(emsg);

						}
						err1.cetrace(2, "^FtpError, code = "
								+ ftpex.getReplyCode() + " Message: "
								+ ftpex.getMessage(), 0);
						// A failed file sets ret to 1 but the loop goes on, unless
						// result_exit_flag makes it exit with 5.
						ret = 1;
						if (ftp.result_exit_flag == true)
							System.exit(5);
					} catch (Exception ex) {
						// delete the file if it was created and skipped
						if (f_exists_failure == false) {
							File delfile = new File(localname);
							delfile.delete();
						}
						f_exists_failure = false;
						String emsg = "Get failed msg:" + ex.getMessage();
						if (emsg.indexOf("null") > 0) {
							Console.out
									.println("Bad source or destination file; please check both.");
						} else {
							Console.out.println(emsg);

						}
						err1.cetrace(2, "^Exception: " + ex.getMessage(), 5);
						ret = 1;
						if (ftp.result_exit_flag == true)
							System.exit(5);
					}
				}
				// Each entry starts with retr true and response "y"; the matching code above
				// relies on this.
				retr = true;
				response = "y";
			}
		}
		// Also printed when every entry was skipped.
		if (found == false)
			Console.out.println(find_str + " does not exist");
		err1.trcexit(2, "mget_files", 0);
		return ret;
	}

	/**
	 * Splits on both '/' and '\\' and flags only a whole ".." segment. "a/../b" and "..\\x" are
	 * caught, but "..foo" and "a..b" are not. A null name counts as having no parent segment.
	 */
	private static boolean hasParentSegment(String name) {
		if (name == null)
			return false;
		StringTokenizer st = new StringTokenizer(name, "/\\");
		while (st.hasMoreTokens()) {
			if (st.nextToken().equals(".."))
				return true;
		}
		return false;
	}

	public synchronized void mkdir(String dirname) throws FtpError,
			IOException {
		command("MKD " + dirname);
	}

	/*
	 * FUNCTION: parseCCCPolicyValue() DESCRIPTION: Maps the first letter of a
	 * CCC policy value to its policy code. INPUT PARAMETERS: String
	 * tokenString - The String containing the command policy to parse.
	 * OUTPUT: int - -1 if not set or not recognized, 0 for disallowed ("d"),
	 * 1 for required ("r"), 2 for optional ("o").
	 */
	public static int parseCCCPolicyValue(String tokenString) {
		int cccPolicy = -1;
		// Get first character of the command policy
		if (tokenString != null && tokenString.length() != 0) {
			String cmdLower = tokenString.substring(0, 1);
			if ("d".compareToIgnoreCase(cmdLower) == 0) {
				cccPolicy = 0;
			} else if ("o".compareToIgnoreCase(cmdLower) == 0) {
				cccPolicy = 2;
			} else if ("r".compareToIgnoreCase(cmdLower) == 0) {
				cccPolicy = 1;
			}
		}
		return (cccPolicy);
	}

	public static int mput_files(CError err1, CeftpInternal ftp,
			String fromfile, String tofile, boolean prompt) {
		int ret = 0;
		BufferedReader stdin;
		char filsep = java.io.File.separatorChar;

		err1.trcenter(2, "mput_files");

		try {
			// One leading separator is dropped from the remote name: "/a.txt" becomes "a.txt", and
			// "//a" becomes "/a".
			if (tofile.startsWith("/") || tofile.startsWith("\\"))
				tofile = tofile.substring(1, tofile.length());
			err1.cetrace(2, "Command Struc<" + fromfile + " " + tofile + ">", 0);
			stdin = new BufferedReader(new InputStreamReader(System.in));
			// When prompting, any answer but y or Y skips the file, and ret stays 0.
			if(prompt)
			{
			Console.out.print("mput " + fromfile + " ? ");
			String response = stdin.readLine();
			if (response.equals("y") || response.equals("Y")) {
			ftp.put(err1, fromfile, tofile, ftp.append);
		}
			}
			else
			{
			ftp.put(err1, fromfile, tofile, ftp.append);
			}
		}

		catch (FtpError putex) {
			err1.cetrace(
					2,
					"FtpError, code = " + putex.getReplyCode() + " Message: "
							+ putex.getMessage(), 4);
			if (ftp.result_exit_flag == true)
				System.exit(4);
			ret = 1;
		} catch (Exception ex) {
			String emsg = ex.getMessage();

			err1.cetrace(2, "Exception: " + emsg, 4);

			// A null, empty or literal "null" message gets a text chosen by whether the local file
			// exists.
			if (emsg != null && emsg.length() > 0
					&& (emsg.equals("null") == false)) {
				Console.out.println(emsg);
			} else {
				if (!file_exists(fromfile)) {
					Console.out.println(fromfile + ": A file or directory in "
							+ "the path name does not exist");
				} else {
					Console.out.println("Could not put " + fromfile);
				}
			}
			if (ftp.result_exit_flag == true)
				System.exit(4);
			ret = 1;
		}
		err1.trcexit(2, "mput_files", ret);
		return ret;
	}

	public synchronized String[] ndir(CError err1) throws FtpError, IOException {
		return getList(err1, null, false);
	}

	/* Used for 2 layer directory query */

	public synchronized String[] ndir(CError err1, String lsoptions)
			throws FtpError, IOException {
		return getList(err1, lsoptions, false);
	}

	/* Used to save SSL parameters */

	public static void saved_parseSSL() {
		saved_kcert_file = kcert_file;
		saved_t_root = t_root;
		saved_cipher_val = cipher_val;
		saved_cccPolicy = cccPolicy;
	}

	/* Used to restore SSL parameters */

	public static void restore_parseSSL() {
		// Restores the values from the last saved_parseSSL. With no earlier save, the strings
		// become null and cccPolicy becomes 0 (the int default), not -1.
		kcert_file = saved_kcert_file;
		t_root = saved_t_root;
		cipher_val = saved_cipher_val;
		cccPolicy = saved_cccPolicy;
	}

	/*
	 * Used for command line SSL parameters - Always take the values given over
	 * what is in the config file.
	 */

	public static int parseSSL(String parm, StringTokenizer parameterString) {
		// Tokens are read as name and value pairs. A name not listed here takes no value, so with
		// parm "x" and tokens "keycert k.pem", kcert_file becomes k.pem. A name with no token
		// after it ends the loop unapplied. A value holding a quote is passed, together with the
		// tokenizer, to extract_cfg_parm.
		int errorFlag = 0;
		boolean nextTokenExist = true;

		try {
			while (parameterString.hasMoreTokens() && nextTokenExist) {

				/* Get value for keycert if given */

				if (parm.equals("keycert")) {
					if (parameterString.hasMoreTokens()) {
						kcert_file = parameterString.nextToken();
						// If the value is surrounded by quotes
						if (kcert_file.indexOf('\"') >= 0)
							kcert_file = extract_cfg_parm(kcert_file,
									parameterString);
					} else
						kcert_file = null;
				}

				if (parm.equals("trusted")) {
					if (parameterString.hasMoreTokens()) {
						t_root = parameterString.nextToken();
						if (t_root.indexOf('\"') >= 0)
							t_root = extract_cfg_parm(t_root, parameterString);
					} else {
						t_root = null;
					}
				}

				if (parm.equals("strength"))
				{
					if (parameterString.hasMoreTokens())
					{
						cipher_val = parameterString.nextToken();
					}
					else
					{
						cipher_val = "strong";
					}
				}

				if (parm.equals("cccpolicy"))
				{
					if (parameterString.hasMoreTokens())
					{
						cccPolicy = parseCCCPolicyValue(parameterString.nextToken());
					}
					else
					{
						cccPolicy = 0;
					}
				}

				/* Get next parm token */

				if (parameterString.hasMoreTokens()) {
					parm = parameterString.nextToken();
					nextTokenExist = true;
				}

				else
					nextTokenExist = false;

			} /* end of while */
		} catch (Exception e) {
			/* If there any problem thrown by java runtime */
			Console.out.println("Parser Exception:   " + e.getMessage());
			errorFlag = 1;
		} 
		return errorFlag; /* Return error flag = 1 if it is problem */
	} /* end of parseSSL */
	
	public static String cccPolicyToString(int cccPolicy)
	{
		switch (cccPolicy)
		{
		case -1:
			return "Not Set";
		case 0:
			return "Disallowed";
		case 1:
			return "Required";
		case 2:
			return "Optional";
		}
		return "Undetermined";
	}


	/*
	 * Used for dynamic or static SSL configuration file The first value read
	 * from configuration file is saved, all the later values are ignored.
	 */

	public static int parseSSL_cfg_file(String parm,
			StringTokenizer parameterString) {
		// Each setting is taken only while it is still unset. The first value wins, and values
		// already set, such as by parseSSL, are kept.
		int errorFlag = 0;
		boolean nextTokenExist = true;

		try {
			while (parameterString.hasMoreTokens() && nextTokenExist) {

				/* Get value for keycert if given */

				if (parm.equals("keycert") && kcert_file == null) {
					if (parameterString.hasMoreTokens()) {
						kcert_file = parameterString.nextToken();
						// If the value is surrounded by quotes
						if (kcert_file.indexOf('\"') >= 0)
							kcert_file = extract_cfg_parm(kcert_file,
									parameterString);
					} else
						kcert_file = null;
				}

				if (parm.equals("trusted") && t_root == null) {
					if (parameterString.hasMoreTokens()) {
						t_root = parameterString.nextToken();
						if (t_root.indexOf('\"') >= 0)
							t_root = extract_cfg_parm(t_root, parameterString);
					} else {
						t_root = null;
					}
				}

				if (parm.equals("strength") && cipher_val == null) {
					if (parameterString.hasMoreTokens()) {
						cipher_val = parameterString.nextToken();
					} else {
						cipher_val = "strong";
					}
				}

				if (parm.equals("cccpolicy") && cccPolicy == -1)
				{
					if (parameterString.hasMoreTokens())
					{
						cccPolicy = parseCCCPolicyValue(parameterString.nextToken());
					}
					else
					{
						cccPolicy = 0;
					}
				}

				/* Get next parm token */

				if (parameterString.hasMoreTokens()) {
					parm = parameterString.nextToken();
					nextTokenExist = true;
				}

				else
					nextTokenExist = false;

			} /* end of while */
		}

		catch (Exception e) {
			/* If there any problem thrown by java runtime */
			Console.out.println("Parser Exception:   " + e.getMessage());
			errorFlag = 1;
		} 
		return errorFlag; /* Return error flag = 1 if it is problem */
	} /* end of parseSSL_cfg_file */

	/* Determines if the command should be passed through to the server */

	public static boolean passthru(String curcmd) {
		boolean bcmd = false;
		// curcmd must not be empty, because substring(0, 1) throws on "". Any command starting
		// with '!' passes.
		if (curcmd.equals("help") || curcmd.equals("?") || curcmd.equals("debug")
				|| curcmd.equals("passive") || curcmd.equals("ls")
				|| curcmd.equals("nls") || curcmd.equals("cd")
				|| curcmd.equals("dir") || curcmd.equals("ndir")
				|| curcmd.equals("lcd") || curcmd.equals("pwd")
				|| curcmd.equals("type") || curcmd.equals("ascii")
				|| curcmd.equals("asc") || curcmd.equals("prompt")
				|| curcmd.equals("locsite") || curcmd.equals("site")
				|| curcmd.equals("get") || curcmd.equals("recv")
				|| curcmd.equals("mget") || curcmd.equals("put")
				|| curcmd.equals("send") || curcmd.equals("mput")
				|| curcmd.equals("delete") || curcmd.equals("del")
				|| curcmd.equals("mdelete") || curcmd.equals("mdel")
				|| curcmd.equals("a") || curcmd.equals("binary")
				|| curcmd.equals("bin") || curcmd.equals("b")
				|| (curcmd.substring(0, 1)).equals("!")
				|| curcmd.equals("user") || curcmd.equals("status")
				|| curcmd.equals("portrange") || curcmd.equals("verbose")) {
			bcmd = true;
		}
		return bcmd;
	}

	public synchronized void put(CError err1, String filename)
			throws FtpError, IOException {
		put(err1,filename,new File(filename).getName(),false);
	}

	public synchronized void put(CError err1, String from, String to, boolean append)
			throws FtpError, IOException {
		transfer = new StreamPut(err1, this, new File(from), to,  append);
		transfer.start();
	}

	public synchronized String pwd() throws FtpError, IOException {
		String msg = "";
		int start = -1;
		int end = -1;
		CError cErr = CError.getInstance();

		command("PWD");
		msg = getReply().getMessage();
		// if first character is the staring "
		start = msg.indexOf("\""); // make sure starting quote
		// A quote at index 0 is not taken as the opening quote. Without a quote after index 0 and
		// a closing one, "" is returned. "x \"/pub\" y" gives /pub.
		if (start > 0) {
			start = start + 1;
			end = msg.indexOf("\"", start); // make sure ending quote
			if (end > 0) {
				msg = msg.substring(start, end);
			} else {
				// there was an error
				msg = "";
			}
		} else {
			// there was an error
			msg = "";
		}

		cErr.cetrace("pwd returning: " + msg);

		return (msg);
	}

	public static void quit_conn(CeftpInternal ftp, boolean doQuit) {
		CError cErr = CError.getInstance();

		try {
			if (doQuit)
				ftp.command("QUIT");
		} catch (Exception e) {
			cErr.cetrace(4, "Exception on QUIT in quit_conn: " + e.getMessage(), 0);
		}
		// disconnect is tried even when QUIT fails; only its IOException is caught.
		try {
			ftp.disconnect();
		} catch (java.io.IOException e) {
			cErr.cetrace(4, "Exception on disconnect in quit_conn: "
					+ e.getMessage(), 0);
		}
	}

	/*
	 * readLinep - reads a password without echo, from a dialog, or from the
	 * auto file
	 */

	public static String readLinep(String prompt1) {
		String outbuffer = null;
		int exitflag = 0;
		Object cons = null;
		char[] pw = null;
		try {
			if (auto_file == null) {
				if (jpwd_flag) {
					// pwdstring is cleared first, so a dialog that sets nothing gives "" rather
					// than an earlier password.
					CeftpInternal.pwdstring = "";
					Pwdialog pwd = new Pwdialog();
					pwd.pwdfield(prompt1);
					outbuffer = CeftpInternal.pwdstring;
				} else {
					PrintStream pout = Console.out;
					pout.print(prompt1);
					// With no console, System.console() is null, and the NullPointerException is
					// caught so null is returned.
					pw = System.console().readPassword();
					outbuffer = new String(pw);
				}
			} else {
				// In auto mode the password is the next line of the auto file.
				outbuffer = recinf.readLine();
			}

		} catch (IOException e) {
			outbuffer = null;
		} catch (NullPointerException ee) {
			outbuffer = null;
		}
 
		return outbuffer;
	}
	public static String readRecLine(CeftpInternal ftp) {
		String outbuffer = null;
		int exitflag = 0;

		try {
			// Blank lines are skipped; the loop repeats until a non-empty line is read.
			while (outbuffer == null) {
				if (auto_file == null) {
					if(INT_SRV == null)
					{
					PrintStream pout = Console.out;
					pout.print(ceprompt);
					}
					outbuffer = recin.readLine();
				} else {
					outbuffer = recinf.readLine();
					// At the end of the auto file one more read is made. A second null reaches
					// length() and is handled as end of input below.
					if (outbuffer == null) {
						// attempt 1 more to see if null or eof
						outbuffer = recinf.readLine();
					} else {
						// check for a zero length read
						if (outbuffer.length() < 1) {
							outbuffer = "";
						}
					}
				}
				if (outbuffer.length() <= 0)
					outbuffer = null;
			}

		} catch (IOException e) {
			exitflag = 1;
			outbuffer = null;
		} catch (NullPointerException ee) {
			// this handles eof
			exitflag = 1;
			outbuffer = null;
		}

		try {

			// a leading @ makes failures exit the program

			if ((exitflag == 0) && (outbuffer != null)) {
				// Unless result_cmdl_set is true, each line decides result_exit_flag: "@get a"
				// sets it and "get a" clears it.
				if (result_cmdl_set == false) {

					if (((outbuffer.substring(0, 1)).equals("@")) == true) {
						ftp.result_exit_flag = true;
					} else {
						ftp.result_exit_flag = false;
					}
				}
			} else {
				// On end of input or a read error, the exit flag is set and null is returned.
				ftp.result_exit_flag = true;
			}

			if (outbuffer != null)
				if (((outbuffer.substring(0, 1)).equals("@")) == true) {
					// The '@' is stripped, so "@get a" returns "get a".
					outbuffer = outbuffer
							.substring(1, (outbuffer.length()));
				}

		} catch (Exception e) { // exit siliently
			ftp.result_exit_flag = true;
			outbuffer = null;
		}

		return outbuffer;

	}

	protected transient Transfer transfer;
	protected static String ceflsep;
boolean trcDest=true;

}
