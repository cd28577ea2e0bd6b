package com.obbenor.clc;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Command-line secure FTP client. Nearly all connection and security state is held in static
 * fields, so one JVM runs one session. The reply and transfer fields are transient and are not
 * serialized with the rest.
 */
public class CeftpInternal implements FtpClient, Serializable {

    // Once a connection has been established, these constants are sent
    // back as the last part of the prompt; one for secure ops
    public static String ceprompt = "ceftp>";
    public static String cepromptu = "ceftp>";
    public static String ceprompts = "ceftp-s>";

    public static String CLC_ENV_CFG_FILE = "SSLENVCFG";

    // Connection Globals
    public static String host = null; /* Host name or IP address */
    public static int port_num = 0;

    // Security Globals
    protected static boolean security_flag = true;
    protected static boolean cmdl_unsecure = false; /* keeps track if connection should always be unsecure */
    protected static boolean security_active = false; /* True if security enabled and negotiated */
    protected static String kcert_file = null;
    protected static String saved_kcert_file = null; /* was there before this connect was done */
    protected static String cipher_val = null; /* strong,weak,all */
    protected static String t_root = null;
    protected static String saved_t_root = null;
    protected static String ssl_cfg_file = null;
    protected static String saved_ssl_cfg_file = null; /* was there before this connect was done */
    protected static String passphrase = null;
    public static String home_dir = ""; /* Home-User Directory */
    public static String user_dir = ""; /* Current User Directory */
    public static String org_user_dir = ""; /* Original User Directory */

    protected boolean append = false;
    public static int startup_val = 0;
    public static int command_code = 0; /* FTP Reply code */
    protected static CeftpInternal ftp;
    public static boolean conn_host = false; /* True if already connected to host */
    protected static boolean ce_serv = false;
    public boolean result_exit_flag = false; // set at start-up to exit upon result code evaluation
    public static BufferedReader recin = null;
    public static RandomAccessFile recinf = null;
    public static String auto_file = null;
    protected static int cccPolicy = -1;
    protected static boolean cccActive = false;

    protected transient FtpReply reply;
    protected transient Transfer transfer;
    protected PropertyChangeSupport changes = new PropertyChangeSupport(this);
    protected static PortRange portRange = null;
    protected Vector ftpListeners = new Vector();

    protected static String ceuid;
    protected static String cearch;
    protected static String ceosnm;
    protected static String ceudir;
    protected static String ceosver;
    protected static String ceuhome;

    /**
     * Runs the whole client session. While no host is set, it reads local commands: locsite,
     * portrange, open, user@host, close, quit and pass-through commands. Once a host is pending it
     * connects, negotiates AUTH, logs in, sends SITE IDENT and negotiates CCC, then runs the
     * command loop until close or quit. Exit codes are 0 for a normal quit, 1 for a connect
     * failure, 2 for an auth or login failure, 3 for a non-copy failure, 6 for an SSL config or
     * CCC failure, 7 for bad arguments and 10 for a catastrophic failure.
     */
    public void CeCmdClient(CeftpInternal ftp, String[] targs) {
      String delimiters = " =\n\r\t";
      String uid = null;
      String pwd = null;
      String subcmd = null;
      String cfgline = null;
      String tmppassphrase = null;
      int starting_conn = 1;
      int valcmd = 1;
      int uproxy_session = 0;
      int unsecure_client = 0;
      int showsecurehint = 0;
      boolean account_reload = false;
      int loginprompt = 0;
      int exittype = 0;
      // 0 while the command loop keeps running; 1 once it was left by quit or an error
      int loop_done = 0;

      CeftpInternal.ftp = ftp;

      CError errh = CError.getInstance();

      CeftpInternal.ftp.setVerbose(true);

      if (!eval_cmdline(errh, CeftpInternal.ftp, targs)) {
        usage();
        System.exit(7);
      }

      try {
        // Setting up the global home_dir, user_dir, and org_user_dir variables
        errh.cetrace(3, "OSver:" + ceosver, 0);
        errh.cetrace(3, "OSarch:" + cearch, 0);
        errh.cetrace(3, "OSname:" + ceosnm, 0);
        errh.cetrace(3, "OSuser_dir:" + ceudir, 0);
        home_dir = ceuhome;
        user_dir = ceudir;
        org_user_dir = ceudir;

        // The SYSTEM property named by CLC_ENV_CFG_FILE is used only when no config file was given
        // and security is on. A missing or unreadable file is dropped.
        if (ssl_cfg_file == null && security_flag && System.getProperties().getProperty(CLC_ENV_CFG_FILE) != null) {
          ssl_cfg_file = System.getProperties().getProperty(CLC_ENV_CFG_FILE);
          saved_ssl_cfg_file = ssl_cfg_file;
          if (!file_exists(ssl_cfg_file) || !file_canread(ssl_cfg_file)) {
            errh.cetrace(1, "Configuration File:" + ssl_cfg_file + " does not exist.", 0);
            ssl_cfg_file = null;
            saved_ssl_cfg_file = null;
          }
        }

        if (ssl_cfg_file != null && security_flag) {
          saved_ssl_cfg_file = ssl_cfg_file;
          security_flag = true;
          try {
            errh.cetrace(1, "Processing SSL Configuration File Parms...", 0);
            RandomAccessFile raf = new RandomAccessFile(ssl_cfg_file, "r");
            cfgline = raf.readLine();
            // Lines starting with "#" and empty lines are skipped. The loop also stops if parsing
            // clears ssl_cfg_file.
            while (cfgline != null && ssl_cfg_file != null) {
              if (cfgline != null && cfgline.length() >= 1 && !cfgline.substring(0, 1).equals("#")) {
                StringTokenizer strtokcf = new StringTokenizer(cfgline, delimiters);
                exittype = parseSSL_cfg_file(cfgline, strtokcf);
              }
              cfgline = raf.readLine();
            }
          } catch (IOException e) {
            // Error code 6 is recorded. The process exits only when result_exit_flag is set,
            // otherwise the parameter check below still runs.
            errh.error_code = 6;
            Console.out.println("SSL Configuration File IOException_SSLF; reason:" + e.getMessage());
            if (CeftpInternal.ftp.result_exit_flag) {
              System.exit(errh.error_code);
            }
          } catch (Exception e) {
            errh.error_code = 6;
            Console.out.println("SSL Configuration File Exception_SSLF; reason:" + e.getMessage());
            if (CeftpInternal.ftp.result_exit_flag) {
              System.exit(errh.error_code);
            }
          }
          // 201 is the failure value of the parameter check.
          if (security_parm_chk_cfg(errh, kcert_file, t_root, cipher_val) == 201) {
            errh.cetrace(1, "SSL Configuration File Parameter Failure occurred", 6);
            if (CeftpInternal.ftp.result_exit_flag) {
              System.exit(6);
            }
          }
          if (cipher_val == null && kcert_file == null && t_root == null) {
            Console.out.println("Configuration file strength=strong|weak|all (with) keycert=certificate_file or trusted=trusted_root_file must be set.");
          }
          // tmppassphrase holds the certificate file name that the current passphrase belongs to,
          // not the passphrase itself. It decides whether a later certificate needs a new prompt.
          if ((passphrase == null) && (kcert_file != null)) {
            passphrase = readLinep("Certificate Passphrase:");
            tmppassphrase = kcert_file;
            // On Windows 95 and 98, two more characters are read from recin after the prompt.
            // Failures there are only traced.
            if (ceosnm.equals("Windows 95") || ceosnm.equals("Windows 98")) {
              try {
                recin.read();
                recin.read();
              } catch (IOException e) {
                errh.cetrace(1, "768387:Windows read failed after passphrase; reason: " + e.getMessage(), 0);
              } catch (Exception e) {
                errh.cetrace(1, "768387:Windows read failed after passphrase; reason: " + e.getMessage(), 0);
              }
            }
          }
        } else if (security_flag) {
          // Without a config file, the cipher strength defaults to strong.
          if (cipher_val == null) {
            cipher_val = "strong";
          }
          if ((passphrase == null) && (kcert_file != null)) {
            passphrase = readLinep("Certificate Passphrase:");
            tmppassphrase = kcert_file;
          }
        }

        do {
          // Commands are read before connecting only while no host is set. A host given on the
          // command line goes straight to connecting.
          if (host == null) {
            String inputline = readRecLine(CeftpInternal.ftp).trim();
            StringTokenizer strtok = new StringTokenizer(inputline, delimiters);
            if (strtok.hasMoreTokens()) {
              subcmd = strtok.nextToken();
            } else {
              subcmd = inputline;
            }

            valcmd = 0;
            uproxy_session = 0;
            // A line is processed while tokens remain, or while the token is a pass-through
            // command, a name@host form with "@" not in first position, or "open".
            while (strtok.hasMoreTokens()
                || passthru(subcmd)
                || (subcmd.indexOf("@") > 0 && subcmd.length() > subcmd.indexOf("@"))
                || subcmd.equals("open")) {
              // After -u, every locsite command is refused.
              if (subcmd.equalsIgnoreCase("locsite") && cmdl_unsecure) {
                Console.out.println("All connections will be unsecure (for every connection). ");
                Console.out.println("To run a secure session, start the client without the \"-u\" flag.");
              } else if (subcmd.equals("locsite") || subcmd.equals("LOCSITE")) {
                valcmd = 0;
                int val_locsite = 1;
                errh.cetrace(4, "Processing Locsite Command Settings", 0);
                if (strtok.hasMoreTokens()) {
                  subcmd = strtok.nextToken();
                } else {
                  subcmd = inputline;
                }
                errh.cetrace(5, "What is subcommand now at Ex2->" + subcmd, 0);
                // All three keywords must appear past the start of the line. The line is then
                // split on "=" only.
                if (inputline.indexOf("keycert") > 0
                    && inputline.indexOf("trusted") > 0
                    && inputline.indexOf("strength") > 0) {
                  val_locsite = 0;
                  valcmd = 1;
                  security_flag = true;
                  strtok = new StringTokenizer(inputline, "=");
                  errh.cetrace(5, "Parsing security parms on one line", 0);
                  saved_parseSSL();
                  parseSSL("", strtok);

                  if (file_exists(kcert_file) && file_canread(kcert_file)) {
                    if (tmppassphrase != null) {
                      if (!tmppassphrase.equals(kcert_file)) {
                        tmppassphrase = kcert_file;
                        passphrase = readLinep("Certificate Passphrase:");
                      }
                    } else {
                      tmppassphrase = kcert_file;
                      passphrase = readLinep("Certificate Passphrase:");
                    }
                  } else if (kcert_file.equals("null")) {
                    kcert_file = null;
                  } else {
                    Console.out.println("Client Key Certificate does not exist or Certificate not readable");
                    kcert_file = saved_kcert_file;
                  }
                }

                // "securecfg" needs a file name. Without one, subcmd is blanked and valcmd is 0,
                // so the line is reported as an invalid locsite command.
                if (subcmd.equals("securecfg")) {
                  val_locsite = 0;
                  security_flag = true;
                  valcmd = 1;
                  if (strtok.hasMoreTokens()) {
                    ssl_cfg_file = strtok.nextToken();
                    if (file_exists(ssl_cfg_file) && file_canread(ssl_cfg_file)) {
                      saved_ssl_cfg_file = ssl_cfg_file;
                      errh.cetrace(1, "Processing Locsite SSLcfg file(" + ssl_cfg_file + ")", 0);
                      try {
                        RandomAccessFile raf = new RandomAccessFile(ssl_cfg_file, "r");
                        if (ssl_cfg_file != null) {
                          cfgline = raf.readLine();
                        }
                        saved_parseSSL();
                        while (cfgline != null && ssl_cfg_file != null) {
                          if (cfgline.length() >= 1 && !cfgline.substring(0, 1).equals("#")) {
                            strtok = new StringTokenizer(cfgline, delimiters);
                            errh.cetrace(5, "Parsing record ->" + cfgline, 0);
                            parseSSL(cfgline, strtok);
                          }
                          cfgline = raf.readLine();
                        }

                        if (kcert_file != null) {
                          // Only existence is checked for the certificate here. The other locsite
                          // branches also check readability.
                          if (!file_exists(kcert_file)) {
                            if (kcert_file.equals("null")) {
                              kcert_file = null;
                            } else {
                              Console.out.println("Client Key Certificate does not exist.");
                              kcert_file = saved_kcert_file;
                            }
                          } else {
                            // ask for the passphrase again only when a different certificate was given
                            if (tmppassphrase != null) {
                              if (!tmppassphrase.equals(kcert_file)) {
                                tmppassphrase = kcert_file;
                                passphrase = readLinep("Certificate Passphrase:");
                              }
                            } else {
                              tmppassphrase = kcert_file;
                              passphrase = readLinep("Certificate Passphrase:");
                            }
                          }
                        }
                        if (t_root != null
                            && (!file_exists(t_root) || !file_canread(t_root))) {
                          if (t_root.equals("null")) {
                            t_root = null;
                          } else {
                            Console.out.println("Trusted Root Certificate does not exist or not readable");
                            t_root = saved_t_root;
                          }
                        }

                      } catch (IOException e) {
                        errh.cetrace(1, "Locsite Command Parameter Failure occurred; IOException_LOCSite configfile; reason:"
                            + e.getMessage(), 8);
                      }
                    } else {
                      Console.out.println(ssl_cfg_file + " does not exist.");
                      ssl_cfg_file = saved_ssl_cfg_file;
                    }
                  } else {
                    errh.cetrace(5, "Testing no tokens after *securecfg*", 0);
                    subcmd = "";
                    valcmd = 0;
                  }
                }

                if (subcmd.equals("unsecure")) {
                  errh.cetrace(1, "locsite <" + subcmd + ">", 0);
                  Console.out.println("An unsecure connection will be attempted");
                  security_flag = false;
                  unsecure_client = 1;
                  valcmd = 1;
                  val_locsite = 0;
                }
                // single security parameter given on the locsite line
                if (val_locsite != 0) {
                  saved_parseSSL();
                  valcmd = 0;
                  if (subcmd.length() == 7) {
                    if (subcmd.substring(0, 7).equals("keycert")) {
                      security_flag = true;
                      val_locsite = 1;
                      valcmd = 1;
                      parseSSL(subcmd, strtok);

                      if (file_exists(kcert_file) && file_canread(kcert_file)) {
                        if (tmppassphrase != null
                            && (file_exists(kcert_file) || file_canread(kcert_file))) {
                          if (tmppassphrase.equals(kcert_file)) {
                            errh.cetrace(1, "Already loaded passphrase for;" + kcert_file, 0);
                          } else {
                            errh.cetrace(1, "passphrase will be prompted", 0);
                            tmppassphrase = kcert_file;
                            passphrase = readLinep("Certificate Passphrase:");
                          }
                        } else if (file_exists(kcert_file) || file_canread(kcert_file)) {
                          errh.cetrace(1, "passphrase will be prompted", 0);
                          tmppassphrase = kcert_file;
                          passphrase = readLinep("Certificate Passphrase:");
                        }
                      } else if (kcert_file.equals("null")) {
                        kcert_file = null;
                      } else {
                        Console.out.println("Client Key Certificate does not exist or is not readable.");
                        kcert_file = saved_kcert_file;
                      }
                    } else if (subcmd.substring(0, 7).equals("trusted")) {
                      security_flag = true;
                      val_locsite = 1;
                      valcmd = 1;
                      parseSSL(subcmd, strtok);
                      if (!file_exists(t_root) || !file_canread(t_root)) {
                        if (t_root.equals("null")) {
                          t_root = null;
                        } else {
                          Console.out.println("Trusted Root Certificate does not exist or is not readable.");
                          t_root = saved_t_root;
                        }
                      }
                    } else if (!subcmd.substring(0, 7).equals("locsite")
                        && !subcmd.substring(0, 7).equals("LOCSITE")) {
                      val_locsite = 0;
                    } else {
                      // locsite status: displays the current security options set
                      val_locsite = 1;
                      valcmd = 1;
                      Console.out.println("Local Site Status:");
                      Console.out.println("Configuration File=\"" + saved_ssl_cfg_file + "\"");
                      Console.out.println("Client Key-Certificate File=\"" + kcert_file + "\"");
                      Console.out.println("Server Trusted Root File=\"" + t_root + "\"");
                      Console.out.println("Encryption Strength=\"" + cipher_val + "\"");
                      Console.out.println("CCC Policy = \"" + cccPolicyToString(cccPolicy) + "\"");
                      Console.out.println("Security flag=\"" + security_flag + "\"");
                      if (getPortRange() != null) {
                        Console.out.println("Port Range: " + getPortRange());
                      } else {
                        Console.out.println("Port Range: <no port range defined.>");
                      }
                    }
                  } else if (subcmd.length() == 8) {
                    if (subcmd.substring(0, 8).equals("strength")) {
                      security_flag = true;
                      valcmd = 1;
                      val_locsite = 1;
                      parseSSL(subcmd, strtok);
                      // Any strength other than strong, weak or all falls back to strong.
                      if (!cipher_val.equals("strong")
                          && !cipher_val.equals("weak")
                          && !cipher_val.equals("all")) {
                        Console.out.println("Cipher strength invalid; strength will be strong unless specified otherwise");
                        errh.cetrace(2,
                            "Cipher strength invalid; strength will be strong unless specified otherwise",
                            0);
                        cipher_val = "strong"; // default strong
                      }
                    } else {
                      val_locsite = 0;
                    }
                  } else if (subcmd.length() == 9) {
                    if (subcmd.substring(0, 9).equals("cccpolicy")) {
                      security_flag = true;
                      valcmd = 1;
                      val_locsite = 1;
                      parseSSL(subcmd, strtok);
                      Console.out.println("CCCPolicy set to: " + cccPolicyToString(cccPolicy));
                    }
                  } else {
                    val_locsite = 0;
                  }
                  if (val_locsite == 0) {
                    errh.cetrace(1, "Invalid locsite command. Refer to User's Guide.", 0);
                    Console.out.println("Invalid locsite command. Refer to User's Guide");
                  }
                  // Every single-parameter locsite ends as "close", so the handling below
                  // disconnects and clears host.
                  subcmd = "close";
                  inputline = "close";
                } else {
                  // verify security parms
                  if (valcmd == 0) {
                    errh.cetrace(1, "Invalid locsite command", 0);
                    Console.out.println("Invalid locsite command");
                  } else {
                    // A failed parameter check disconnects and resets the connection state.
                    if (security_flag && valcmd != 0
                        && security_parm_chk(errh, kcert_file, t_root, cipher_val) == 201) {
                      errh.cetrace(1, "SSL Configuration File Parameter Failure occurred", 6);
                      valcmd = 0;
                      starting_conn = 1;
                      try {
                        CeftpInternal.ftp.disconnect();
                      } catch (FtpError werr) {
                      }
                      startup_val = 0;
                      exittype = 0;
                      conn_host = false;
                    }
                    errh.cetrace(5, "Processing command subcmd=" + subcmd + " inside locsite", 0);
                  }
                  inputline = "close";
                  subcmd = "close";
                }
              }
              errh.cetrace(4, "Processing command subcmd=<" + subcmd + "> outside locsite", 0);
              valcmd = 0;
              if (subcmd.equals("close")) {
                valcmd = 1;
                starting_conn = 1;
                try {
                  CeftpInternal.ftp.disconnect();
                } catch (FtpError werr) {
                }
                startup_val = 0;
                exittype = 0;
                conn_host = false;
                host = null;
              }
              // quit and bye only disconnect here. The line check after the loop turns them into
              // "quit" so the outer loop ends.
              if (subcmd.equals("quit") || subcmd.equals("bye")) {
                starting_conn = 1;
                valcmd = 1;
                try {
                  CeftpInternal.ftp.disconnect();
                } catch (FtpError werr) {
                }
                exittype = 1;
              }
              if (subcmd.equals("portrange")) {
                valcmd = 1;
                // Tokens are joined without spaces, so "1000 - 2000" and "1000-2000" parse the
                // same. An invalid range keeps the previous portRange.
                StringBuffer buf = new StringBuffer(128);
                if (!strtok.hasMoreTokens()) {
                  if (getPortRange() != null) {
                    Console.out.println("Port Range: " + getPortRange());
                  } else {
                    Console.out.println("Port Range: <no port range defined.>");
                  }
                } else {
                  while (strtok.hasMoreTokens()) {
                    buf.append(strtok.nextToken().trim());
                  }
                  try {
                    PortRange pr = new PortRange(buf.toString());
                    errh.cetrace(1, "Replacing Port Range with " + pr.toString(), 0);
                    portRange = pr;
                    if (errh.getVerbose()) {
                      Console.out.println("Port Range: " + getPortRange());
                    }
                  } catch (Exception ex) {
                    errh.cetrace(1, "Invalid Port Range specified: " + buf, 0);
                    errh.cetrace(1, "Parse Error was: " + ex.getMessage(), 0);
                    if (errh.getVerbose()) {
                      Console.out.println("Invalid Port Range specified: " + buf);
                      Console.out.println("Error: " + ex.getMessage());
                      Console.out.println("Port Range Format: [retries/retrywait/]range[,range]");
                    }
                  }
                }
              }
              if (subcmd.indexOf("@") > 0
                  && subcmd.length() > subcmd.indexOf("@")) {
                valcmd = 1;
                uproxy_session = 1;
                account_reload = false;
                // The line is split at the first "@". "joe@hostA" gives uid "joe" and host
                // "hostA", always on port 21.
                int at = subcmd.substring(0).indexOf("@");
                host = subcmd.substring(at + 1);
                uid = subcmd.substring(0, at);
                if (!uid.equals(null) || !host.equals(null)) {
                  startup_val = 1;
                  port_num = 21;
                  errh.cetrace(1, "Setting startup_val & FTP_PORT in uproxy", 0);
                }
                errh.cetrace(1, "uid:" + uid + " host:" + host + " port num:" + 21, 0);
                // A blank subcmd keeps the later keyword checks from matching.
                subcmd = " ";
                errh.cetrace(5, "set subcommand to null char", 0);
              }
              if (subcmd.equals("open") && !conn_host) {
                errh.cetrace(1, "eval subcommand open", 0);
                ce_serv = false;
                valcmd = 1;
                setup_host(errh, CeftpInternal.ftp, strtok);
                starting_conn = 1;
              }
              if (subcmd.equals("open") && conn_host) {
                errh.cetrace(1, "Already connected to " + host + ", use close first", 0);
                starting_conn = 0;
              }
              // Remaining tokens are joined with single spaces and sent as one command.
              if (passthru(subcmd)) {
                errh.cetrace(1, "command passed on to cmdIssued()", 0);
                valcmd = 1;

                // Get rest of tokens, space delimited
                if (strtok.hasMoreTokens()) {
                  String cmd2 = subcmd;
                  while (strtok.hasMoreTokens()) {
                    cmd2 = cmd2 + " " + strtok.nextToken();
                  }
                  errh.cetrace(1, "command(" + cmd2 + ") passed on to cmdIssued()", 0);
                  cmdIssued(cmd2, CeftpInternal.ftp);
                } else { // just have one token...pass on
                  String cmd2 = subcmd;
                  errh.cetrace(1, "command(" + cmd2 + ") passed on to cmdIssued()", 0);
                  cmdIssued(cmd2, CeftpInternal.ftp);
                }
                // "close" keeps the fall-through after the loop from reporting the line as
                // invalid.
                subcmd = "close";
                inputline = "close";
                continue;
              }
              errh.cetrace(10,
                  "passthru == false, calling syntax_ce: conn_host = "
                      + conn_host
                      + ", subcommand = " + subcmd, 0);
              if (!subcmd.equals("close")) {
                syntax_ce(subcmd, CeftpInternal.ftp);
              }
              // Remaining tokens on the line are handled as further subcommands.
              if (strtok.hasMoreTokens()) {
                subcmd = strtok.nextToken();
                errh.cetrace(4, "getting token:" + subcmd, 0);
                continue;
              }
              // an open without further tokens ends the line
              if (subcmd.equals("open")) {
                subcmd = " ";
              }
            }
            // quit or bye typed alone on a line.
            if (inputline.equals("quit") || inputline.equals("bye")) {
              subcmd = "quit";
            }
          }
          System.gc();
          errh.cetrace(4, "C:E CLC (Secure FTP) MAIN PROCESSING", 0);
          // startup_val 1 means a host is pending. starting_conn 0 after a successful connect
          // keeps later passes from reconnecting.
          if (startup_val == 1) {
            if (starting_conn != 0) {
              try {
                CeftpInternal.ftp.connect(host);
              } catch (FtpError werr) {
                // Connect failures exit with 1 only when result_exit_flag is set. Otherwise the
                // client goes back to reading commands.
                errh.cetrace(3, "FtpError, code = " + command_code + "; reason: " + werr.getMessage() + " with" + host, 1);
                Console.out.println("Session Establishment Failure occurred; reason: " + werr.getMessage());
                if (CeftpInternal.ftp.result_exit_flag) {
                  System.exit(1);
                }
                exittype = 0;
              } catch (IOException ioe) {
                errh.cetrace(3, command_code + " IOException_CONN; reason:" + ioe.getMessage(), 1);
                Console.out.println("Session Establishment Failure occurred; reason: " + ioe.getMessage());
                if (CeftpInternal.ftp.result_exit_flag) {
                  System.exit(1);
                }
                exittype = 0;
              } catch (Exception e) {
                // general exception caught like host lookup error
                errh.cetrace(3, command_code + " Exception_CONN; reason:" + e.getMessage(), 1);
                Console.out.println("Session Establishment Failure occurred; reason: " + e.getMessage() + " with host:" + host);
                if (CeftpInternal.ftp.result_exit_flag) {
                  System.exit(1);
                }
                exittype = 0;
              }
              // 220 is the FTP service-ready greeting. Any other code left in command_code counts
              // as a failed connect and allows a retry.
              if (command_code == 220) {
                conn_host = true;
                starting_conn = 0;
                errh.cetrace(3, "Connection to host:" + host + "; passed", 0);
              } else {
                starting_conn = 1;
                errh.cetrace(3, "Connection to host:" + host + "; failed", 1);
              }
              // AUTH TLS-P is tried first and AUTH SSL is the fallback. Verbose is turned off so
              // neither attempt is echoed, and the saved setting is restored afterwards. Reply 234
              // means the AUTH exchange was accepted. Any other code leaves security_active false.
              if (security_flag && conn_host) {
                // send the auth command quietly before anything else
                boolean saved_verbose = errh.getVerbose();
                errh.setVerbose(false);
                try {
                  CeftpInternal.ftp.command("AUTH TLS-P");
                } catch (Exception e1) {
                  try {
                    errh.cetrace(2, "AUTH TLS-P is not supported, trying AUTH SSL...", 2);
                    CeftpInternal.ftp.command("AUTH SSL");
                  } catch (Exception e2) {
                    errh.cetrace(2, "AUTH SSL is not supported either", 2);
                    if (CeftpInternal.ftp.result_exit_flag) {
                      System.exit(2);
                    }
                  }
                }
                errh.setVerbose(saved_verbose);
                if (command_code != 234) {
                  errh.cetrace(2, "Negotiating AUTH commands failed", 2);
                  security_active = false;
                } else {
                  errh.cetrace(2, "Start SSL Handshaking ...", 0);
                  try {
                    CeftpInternal.ftp.startSSL(errh, CeftpInternal.ftp);
                  } catch (Exception e) {
                    security_active = false;
                    errh.cetrace(2, "Fatal Error: Starting SSL failed: " + e.getMessage(), 2);
                    Console.out.println("Fatal Error: Starting SSL failed: " + e.getMessage());
                    // An SSL start failure always exits with 2, whatever result_exit_flag says.
                    System.exit(2);
                  }
                }

                // If security was requested but is not active, the connection is abandoned. subcmd
                // "close" routes through the close handling below, and conn_host false skips the
                // login.
                if (!security_active && security_flag) {
                  // turned "on" but it was unsuccessful
                  errh.cetrace(2, "Authentication or Login Failure occurred", 2);
                  Console.out.println("Authentication or Login Failure occurred." +
                      "\nReissue the \"open\", \"locsite unsecure\", or \n\"locsite securecfg=client_config_filename\" subcommand.");
                  subcmd = "close";
                  conn_host = false;
                  starting_conn = 1;
                }

                if (security_active) {
                  ceprompt = ceprompts;
                } else {
                  ceprompt = cepromptu;
                }
                errh.cetrace(2, "End SSL Handshaking.", 0);
              } else {
                ceprompt = cepromptu;
                // After a session opened by "locsite unsecure", the security settings are cleared
                // and security_flag is set again, so the next open is secure. tmppassphrase "0"
                // forces a passphrase prompt for the next certificate.
                if (unsecure_client != 0) {
                  security_flag = true;
                  kcert_file = null;
                  tmppassphrase = "0";
                  t_root = null;
                  cipher_val = null;
                  unsecure_client = 0;
                  showsecurehint = 1;
                } else {
                  showsecurehint = 0;
                }
              }
            }
            // The name prompt is skipped for user@host input, which already supplied uid. The
            // answer comes from the auto file when one is set.
            if (uproxy_session == 0 && conn_host) {
              String tmpuid = ceuid;
              if (tmpuid.length() > 0) {
                Console.out.print("Name (" + host + ":" + tmpuid + "):");
              } else {
                Console.out.print("Name (" + host + ":(none)):");
              }
              if (auto_file == null) {
                uid = recin.readLine();
              } else {
                uid = recinf.readLine();
              }

              // An entry of at most one character, such as an empty line, falls back to the
              // default ceuid.
              if (uid.length() <= 1) {
                uid = ceuid;
              }
              CeftpInternal.ftp.setUser(uid);
              errh.cetrace(1, "Got userid(" + uid + ")", 0);
            }

            try {
              if (conn_host) {
                // The first login is sent without a password. Reply 331 asks for one, so the login
                // is repeated with it and account_reload set. An empty password is sent as a
                // single space.
                CeftpInternal.ftp.login(errh, CeftpInternal.ftp, uid, pwd, "", false);
                if (command_code == 331) {
                  pwd = readLinep("Password:");
                  if (pwd.length() < 1) {
                    pwd = " ";
                  }
                  account_reload = true;
                  CeftpInternal.ftp.login(errh, CeftpInternal.ftp, uid, pwd, "", account_reload);
                } else {
                  errh.cetrace(1, command_code + " Closing connection reissue open command", 0);
                  subcmd = "close";
                }
              }
            } catch (FtpError e) {
              if (CeftpInternal.ftp.result_exit_flag) {
                errh.cetrace(1, "Authentication or Login Failure occurred", 2);
                System.exit(2);
              }
              exittype = 0;
              Console.out.println("Login failed.");

              // Login retry loop, which runs while the server answers 530. Only local and session
              // commands are executed here. "user name [password]" retries the login, pass-through
              // commands are refused, and any other token is treated like a user@host line.
              while (command_code == 530 && exittype == 0) {
                uproxy_session = 0;
                String inputline = readRecLine(CeftpInternal.ftp);
                StringTokenizer strtok = new StringTokenizer(inputline, delimiters);
                if (strtok.hasMoreTokens()) {
                  subcmd = strtok.nextToken();
                  errh.cetrace(1, "....got " + subcmd + " token", 0);
                } else {
                  subcmd = inputline;
                  errh.cetrace(1, "....got " + subcmd, 0);
                }
                if (subcmd.equals("open")
                    || subcmd.equals("locsite")
                    || subcmd.equals("close") || subcmd.equals("quit")
                    || subcmd.equals("bye") || subcmd.equals("debug")
                    || subcmd.equals("lcd") || subcmd.equals("prompt")
                    || subcmd.equals("verbose") || subcmd.equals("type")
                    || subcmd.equals("status") || subcmd.equals("help")
                    || subcmd.equals("?")
                    || (subcmd.length() > 1 && subcmd.substring(0, 1).equals("!"))) {
                  cmdIssued(inputline, CeftpInternal.ftp);
                } else if (subcmd.equals("user")) {
                  if (!strtok.hasMoreTokens()) {
                    BufferedReader bf = null;
                    // With no arguments, "user" reads the name directly from System.in, not from
                    // recin or the auto file.
                    bf = new BufferedReader(new InputStreamReader(System.in));
                    Console.out.print("Username: ");
                    inputline = bf.readLine();
                    strtok = new StringTokenizer(inputline, delimiters);
                    loginprompt = 1;
                  }
                  if (strtok.hasMoreTokens()) {
                    uid = strtok.nextToken();
                    errh.cetrace(1, "....got userid=" + uid, 0);
                    account_reload = false;
                    pwd = null;
                    if (strtok.hasMoreTokens()) {
                      pwd = strtok.nextToken();
                      if (pwd.length() < 1) {
                        pwd = " ";
                      }
                      errh.cetrace(1, "<" + uid + "> <****>", 0);
                    }
                  } else if (loginprompt != 0) {
                    Console.out.println("usage: " + subcmd + " username [password]");
                    loginprompt = 0;
                  }
                } else if (passthru(subcmd)) {
                  Console.out.println("Please login with USER and PASS.");
                } else {
                  uproxy_session = 1;
                }
                if (!account_reload && uproxy_session == 0 && !subcmd.equals("close")
                    && !subcmd.equals("quit") && !subcmd.equals("bye")) {
                  try {
                    CeftpInternal.ftp.login(errh, CeftpInternal.ftp, uid, pwd, "", account_reload);
                    if (command_code == 331) {
                      account_reload = true;
                      if (pwd == null) {
                        pwd = readLinep("Password:");
                        if (pwd.length() < 1) {
                          pwd = " ";
                        }
                      }
                      CeftpInternal.ftp.login(errh, CeftpInternal.ftp, uid, pwd, "", account_reload);
                    }
                  } catch (FtpError e1) {
                    Console.out.println("Login failed.");
                    if (command_code != 530) {
                      errh.cetrace(1, "FtpError, code = " + e1.getReplyCode() + " reason:" + e1.getMessage(), 2);
                    }
                    if (CeftpInternal.ftp.result_exit_flag) {
                      System.exit(2);
                    }
                  } catch (Exception e1) {
                    Console.out.println("Login failed.");
                    errh.cetrace(1, "Exception_AUTH; reason:" + e1.getMessage(), 2);
                    if (CeftpInternal.ftp.result_exit_flag) {
                      System.exit(2);
                    }
                  }
                } else {
                  // When no login was attempted, 530 is forced so the retry loop keeps running.
                  command_code = 530;
                }
                if (!subcmd.equals("close") && !subcmd.equals("quit") && !subcmd.equals("bye")) {
                  if (command_code == 530) {
                    if (uproxy_session != 0) {
                      errh.cetrace(10, "uproxy - calling syntax_ce.", 0);
                      syntax_ce(subcmd, CeftpInternal.ftp);
                      Console.out.println("Please login with USER and PASS.");
                    }
                    errh.cetrace(1, command_code + "Please login with USER and PASS (Ex >user userid userpwd).", 2);
                    uproxy_session = 0;
                  }
                  continue;
                }
                // Only close, quit and bye reach this point. They end the retry loop.
                exittype = 1;
                if (subcmd.equals("quit") || subcmd.equals("bye")) {
                  subcmd = "quit";
                }
              }
            } catch (Exception e) {
              conn_host = false;
              errh.cetrace(1, "Exception_AUTH; reason:" + e.getMessage(), 2);
              if (CeftpInternal.ftp.result_exit_flag) {
                System.exit(2);
              }
            }
            // 230 means logged in. The password is stored only in that case.
            if (command_code == 230) {
              CeftpInternal.ftp.setPassword(pwd);
              exittype = 0;
            } else {
              exittype = 1;
              conn_host = false;
              if (subcmd.equals("quit") || subcmd.equals("bye")) {
                subcmd = "quit";
              } else {
                subcmd = "close";
              }
              errh.cetrace(1, command_code + ";Ftp error; reopen with connection; subcmd=" + subcmd, 0);
            }

            if (exittype == 0 && conn_host) {
              // identify the client to the server; the reply tells whether it is a C:E server
              boolean saved_verbose = CeftpInternal.ftp.getVerbose();
              try {
                // The reply to SITE IDENT decides ce_serv: a message containing "PROD_ID=2" sets
                // it. Failures are only traced, and the session continues without ce_serv.
                String siteCmd = "SITE IDENT PROD_ID=7 PROD_REL=1.3.00";
                errh.cetrace(1, siteCmd, 0);
                CeftpInternal.ftp.setVerbose(false);
                CeftpInternal.ftp.command(siteCmd);
                FtpReply repl = CeftpInternal.ftp.getReply();
                if (repl.getMessage().indexOf("PROD_ID=2") >= 0) {
                  errh.cetrace(1, "ce_serv set to true per SITE IDENT: " + repl.getMessage(), 0);
                  ce_serv = true;
                }
              } catch (FtpError e) {
                errh.cetrace(3, "CLC Ignores->SITE FtpError, code = " + command_code + "; reason: " + e.getMessage() + " with" + host, 1);
              } catch (Exception e) {
                errh.cetrace(3, "CLC Ignores->SITE Exception, code = " + command_code + "; reason: " + e.getMessage() + " with" + host, 1);
              }
              CeftpInternal.ftp.setVerbose(saved_verbose);
            }

            // A failed CCC under a policy that requires it is fatal: the connection is quit and
            // the process exits with 6.
            if (security_active && !cccNegotiate(CeftpInternal.ftp)) {
              errh.cetrace(1, "CCC Negotiation Failed - terminating CLC.", 6);
              Console.out.println("CCC Negotiation Failed - terminating CLC.");
              quit_conn(CeftpInternal.ftp, true);
              System.exit(6);
            }

            // main command loop
            if (exittype == 0 && conn_host) {
              do {
                String recline = readRecLine(CeftpInternal.ftp);
                StringTokenizer cmdtok = new StringTokenizer(recline, delimiters);
                if (cmdtok.hasMoreTokens()) {
                  exittype = 0;
                  subcmd = cmdtok.nextToken();
                  if ((subcmd.equals("get") || subcmd.equals("recv")) && cmdtok.hasMoreTokens()) {
                    subcmd = cmdtok.nextToken();
                    exittype = 1;
                  } else if ((subcmd.equals("put") || subcmd.equals("send")) && cmdtok.hasMoreTokens()) {
                    subcmd = cmdtok.nextToken();
                    exittype = 2;
                  } else if ((subcmd.equals("delete") || subcmd.equals("del")) && cmdtok.hasMoreTokens()) {
                    subcmd = cmdtok.nextToken();
                    exittype = 3;
                  }

                  // a single wildcard file name turns the command into its multi-file form
                  if (subcmd.indexOf("*") >= 0 && exittype != 0 && !cmdtok.hasMoreTokens()) {
                    if (exittype == 1) {
                      recline = "mget " + subcmd;
                      errh.cetrace(1, "Passing in<" + recline + "> to cmdIssued()", 0);
                    }
                    if (exittype == 2) {
                      recline = "mput " + subcmd;
                      errh.cetrace(1, "Passing in<" + recline + "> to cmdIssued()", 0);
                    }
                    if (exittype == 3) {
                      recline = "mdel " + subcmd;
                      errh.cetrace(1, "Passing in<" + recline + "> to cmdIssued()", 0);
                    }
                  }
                }
                exittype = cmdIssued(recline, CeftpInternal.ftp);
                subcmd = recline;
                // A return of 10 from cmdIssued ends the loop, and 15 triggers the control-channel
                // check. Every other return, including 1, keeps the loop running. Only 10 or a
                // broken channel leave it.
                if (exittype == 10) { // closed in subcalling level...reset
                  exittype = 1;
                } else if (exittype == 15) {
                  errh.cetrace(1, "Checking to see if Ctl Channel is broken", 0);
                  String reas = null;
                  boolean saved_verbose = CeftpInternal.ftp.getVerbose();
                  if (saved_verbose) {
                    CeftpInternal.ftp.setVerbose(false);
                  }
                  // Three NOOPs are always sent. Any failure forces command_code to 421, and reas
                  // keeps the message of the first failure only. If all three succeed,
                  // command_code keeps whatever the last NOOP left.
                  for (int kpass = 0; kpass < 3; kpass++) {
                    try {
                      CeftpInternal.ftp.command("NOOP");
                    } catch (FtpError e) {
                      command_code = 421;
                      subcmd = e.getMessage() + " ";
                      if (reas == null) {
                        reas = subcmd;
                      }
                    } catch (Exception e) {
                      command_code = 421;
                      subcmd = e.getMessage() + " ";
                      if (reas == null) {
                        reas = subcmd;
                      }
                    }
                  }
                  if (saved_verbose) {
                    CeftpInternal.ftp.setVerbose(true);
                  }
                  if (command_code == 421) {
                    errh.cetrace(1, command_code + " Remote server has closed the connection; reason:" + subcmd, 0);
                    if (reas.indexOf("null") > 0 || reas.lastIndexOf("null") > 0) {
                      Console.out.println(command_code + " Remote server has broken the connection.");
                    } else {
                      Console.out.println(command_code + " Remote server has broken the connection; reason:" + reas);
                    }
                    subcmd = "close";
                    exittype = 1;
                  }
                } else {
                  exittype = 0;
                }
              } while (exittype != 1);
            }
          } else {
            // With no host pending, the connection flag is cleared.
            conn_host = false;
          }
          if (subcmd.equals("close") && conn_host) {
            errh.cetrace(1, "Reset client with subcommand; subcmd=" + subcmd, 0);
          } else {
            errh.cetrace(1, "Last subcommand tested; subcmd=" + subcmd, 0);
          }
          // Close resets the prompt. close_msg runs only if a connection had been started.
          if (subcmd.equals("close")) {
            valcmd = 1;
            ceprompt = cepromptu;
            if (startup_val == 1) {
              exittype = 0;
              valcmd = 1;
              errh.cetrace(3, "->close_msg", 0);
              close_msg(CeftpInternal.ftp);
              errh.cetrace(3, "<-close_msg", 0);
              startup_val = 0;
            }
          }
          // Only quit and bye end the outer loop. Commands left unaccepted are reported through
          // syntax_ce.
          if (!subcmd.equals("quit") && !subcmd.equals("bye")) {
            loop_done = 0;
            if (valcmd == 0 && !subcmd.equals("close") && !subcmd.equals("quit")) {
              errh.cetrace(10, "valcmd == false, calling syntax_ce: subcommand=" + subcmd, 0);
              syntax_ce(subcmd, CeftpInternal.ftp);
            }
          } else {
            valcmd = 1;
            loop_done = 1;
            subcmd = "quit";
          }

          // This hint is shown once, after an unsecure session ends.
          if (showsecurehint != 0) {
            showsecurehint = 0;
            Console.out.println("The subcommand=open will establish a secure connection.");
            Console.out.println("Type \"" + ceprompt + "locsite securecfg=client_config_filename\"\nto set the security parameters.");
          }

        } while (loop_done == 0);
      } catch (FtpError werr) {
        loop_done = 1;
        errh.cetrace(1, "FtpError, code = " + werr.getReplyCode() + " reason:" + werr.getMessage(), 0);
      } catch (IOException ioe) {
        loop_done = 1;
        errh.cetrace(1, "IOException_FTPC; reason:" + ioe.getMessage(), 3);
      } catch (Exception e) {
        loop_done = 1;
        errh.cetrace(1, "Exception; reason:" + e.getMessage(), 3);
      } catch (LinkageError e) {
        PrintStream debugout = errh.getDebugPrintStream();
        Console.out.println(e + "");
        if (debugout != null && !debugout.equals(Console.out)) {
          Console.out.println("Check the debug file for more information.");
        }
        e.printStackTrace(debugout);
        debugout.println("CLASSPATH: " + System.getProperty("java.class.path"));
        loop_done = 0;
      } finally {
        // The finally block ends the process on almost every path. loop_done 0, which includes the
        // LinkageError case, exits with 10. A quit with valcmd set exits with 0 after endmsg and
        // quit_conn. Any other subcmd of four or more characters exits with 10.
        if (loop_done == 0) {
          errh.cetrace(1, "CLC took a hard hit; possible RUNTIME EXCEPTION", 10);
          System.exit(10);
        }

        // A null subcmd means no command was ever read. The exit code depends on whether the last
        // command was accepted.
        if (subcmd == null) {
          if (valcmd == 0) {
            errh.cetrace(1, "Catastrophic Failure occurred; Subcommand is null", 10);
            System.exit(10);
          } else {
            errh.cetrace(1, "Client SubCommand (none-copy) Failure occurred; Subcommand failed in ClientINI", errh.error_code);
            System.exit(errh.error_code);
          }
        } else if (subcmd.length() >= 4) {
          if (valcmd != 0 && subcmd.equals("quit")) {
            endmsg();
            quit_conn(CeftpInternal.ftp, true);
            System.exit(0);
          } else {
            errh.cetrace(1, "Catastrophic Failure occurred; invalid cmd", 10);
            System.exit(10);
          }
        }

        // Only reached when subcmd is shorter than four characters.
        if (exittype == 3) {
          errh.cetrace(1, "Client SubCommand (none-copy) Failure occurred", 3);
          System.exit(3);
        } else if (errh.error_code != 0) {
          errh.cetrace(1, "Client failed inside the ClientINI", errh.error_code);
          System.exit(errh.error_code);
        }
      }
    }

    // Negotiates CCC (clear command channel) on a secure connection according to the CCC policy;
    // returns false only when CCC is required and the server refused it.
    private boolean cccNegotiate(CeftpInternal ftp) throws IOException {
      CError errh = CError.getInstance();
      FtpReply rep = null;

      // check if this is secure connection
      if (!security_active) {
        errh.cetrace(3, "cccNegotiate - called with "
            + "security_active == false.", 0);
        cccActive = false;
        return true;
      }
      errh.cetrace(3, "cccNegotiate - start.  cccPolicy = " + cccPolicyToString(cccPolicy), 0);
      // Policies -1 and 0 never send CCC. Policy 1 requires CCC, so a refusal returns false. Any
      // other policy sends CCC but carries on if it is refused.
      if (cccPolicy == -1) {
        cccActive = false;
      } else if (cccPolicy == 0) {
        cccActive = false;
      } else {
        // temporarily turn verbose off
        boolean saved_verbose = errh.getVerbose();
        errh.setVerbose(false);

        try {
          ftp.command("CCC");
          rep = ftp.getReply();
        } catch (FtpError e) {
          // The reply is still read on FtpError so the switch below sees the refusal's type.
          // Without it rep would stay null.
          rep = ftp.getReply();
        }
        errh.setVerbose(saved_verbose);

        errh.cetrace(3, "cccNegotiate - reply: " + rep, 0);
        // Only a type-2 reply, meaning positive completion, marks CCC active.
        switch (rep.getType()) {
          case 2:
            cccActive = true;
            break;
          default:
            cccActive = false;
            break;
        }
        errh.cetrace(3, "cccNegotiate - end: cccActive = " + cccActive, 0);
        if (cccActive == false && cccPolicy == 1) {
          return false; // required and failed.
        }
        return true;
      }

      errh.cetrace(3, "cccNegotiate - returning cccActive = " + cccActive, 0);
      return true;
    }

    /*
     * Abort current upload or download operation.
     */
    @Override
    public void abort() {
      // The field is read once into a local, so the null check and the call use the same object.
      Transfer transfer = this.transfer;
      if (transfer != null) {
        transfer.abort();
      }
    }

    /*
     * Adds an ftp listener to this client.
     */
    public synchronized void addFtpListener(FtpListener tr) {
      ftpListeners.addElement(tr);
    }

    /*
     * Adds a property change listener to this client.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
      changes.addPropertyChangeListener(listener);
    }

    /*
     * Changes the path on the remote system.
     */
    @Override
    public synchronized void cd(String dir) throws FtpError, IOException {
      // Only an exact ".." maps to CDUP. Every other path, including one containing "..", goes
      // through CWD unchanged.
      if (dir.equals("..")) {
        command("CDUP");
      } else {
        command("CWD " + dir);
      }
    }

    public void cerun(String[] targs) {
      CeCmdClient(this, targs);
    }

    /**
     * The globals are reset before quitting so the client shows as disconnected even if quit_conn
     * throws.
     */
    public static void close_msg(CeftpInternal ftp) {
      // reset connection globals
      conn_host = false;
      host = null;
      command_code = 221;
      startup_val = 0;
      try {
        quit_conn(ftp, true);
      } catch (Exception e) {
        // A failed quit exits with 3 only when result_exit_flag is set. Otherwise the failure is
        // ignored.
        if (ftp.result_exit_flag) {
          System.exit(3);
        }
      }
    }
}
