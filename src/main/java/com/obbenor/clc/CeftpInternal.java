/*
 * Runs a console or script-driven FTP session whose control channel can be switched to SSL.
 * CeCmdClient parses the arguments and SSL settings, then repeats: read lines until a host is
 * known, connect, AUTH and startSSL, log in, send SITE IDENT and CCC, and pass each further line
 * to cmdIssued. Every server exchange goes through command, which picks the SSL or plain stream
 * from security_active and cccActive; callers test the reply code it leaves in the static
 * command_code. Transfers run in StreamGet, StreamPut and ListTransfer objects held in transfer,
 * and errors may end the process through System.exit with an EXIT_ code.
 */
package com.obbenor.clc;

import com.certicom.net.ssl.SSLSocket;
import com.certicom.net.ssl.SSLSocketFactory;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Command-line secure FTP client whose control channel can be switched to SSL. Nearly all
 * connection and security state (host, port, security settings, the CCC policy, the port range,
 * the connection flag, local directories, prompting, command_code, ce_serv, f_exists_failure and
 * the ftp instance used by close) is held in static fields, so every instance shares it and one JVM
 * runs one session. Only the instance fields belong to one object; the transient ones (sockets,
 * streams, connected, reply and transfer) are not serialized, so after deserialization the client
 * reads as not connected, with no reply or transfer.
 */
public class CeftpInternal implements FtpClient, Serializable
{
   /**
    * Product banner text; endmsg and the -r option print the same wording from their own string
    * literals, so editing this constant alone does not change those messages.
    */
   public static final String ceclcname = "IBM(R) Sterling Connect:Enterprise(R) Command Line Client (Secure FTP)";
   /**
    * Release string; the SITE IDENT command sent after login, the -r text and endmsg carry 1.3.00
    * as literals rather than reading this field.
    */
   public static final String PROD_REL = "1.3.00";
   /**
    * Build identifier taken from Buildinfo; the -r option prints it after the banner.
    */
   public static final String PROD_BLD = Buildinfo.buildnum;

   /**
    * Product number; the SITE IDENT line sent after login hardcodes PROD_ID=7 instead of reading
    * this constant.
    */
   public static final int PROD_ID = 7;

   // Once a connection has been established, these constants are sent
   // back as the last part of the prompt; one for secure ops
   public static String ceprompt  = "ceftp>";
   /**
    * Prompt used while the control channel is not protected; CeCmdClient copies it into ceprompt
    * after an unsecure connect, a failed AUTH and every close.
    */
   public static String cepromptu = "ceftp>";
   /**
    * Prompt used once startSSL has set security_active; readRecLine prints whichever of the two is
    * in ceprompt before each console read.
    */
   public static String ceprompts = "ceftp-s>";

   public static final String SITEIDENT = "SITE IDENT";

   /**
    * Name of a JVM system property, not a file; when no -s file was given and security is on,
    * CeCmdClient reads the configuration path from this property at start-up.
    */
   public static String CLC_ENV_CFG_FILE = "SSLENVCFG";
   public static String INST_DIRECTORY   = "CEFTPINSTALL_DIR";

   /**
    * When non-null, readRecLine prints no prompt and eval_cmdline does not open the -a file into
    * recinf; no code in this class assigns it.
    */
   public static String INT_SRV = null;
   /**
    * Same text that usage and main print from their own literals.
    */
   public static final String cmdlinesyntax = "ceftp host_name port_number [-a autoscript_file] [-c certificate] [-t trusted_root]  [-s config_file] [-e s/w/a] [-u] [-d 0|1|2|3 [debug_file]] [-r] [-x] [-v] [-i] [-h] [-C d[isallowed]|r[equired]|o[ptional]] [-R [retries/retrywait/]nnnnn-nnnnn]";
   public static final String cmdlineparms = "actseudrxvih";

   /**
    * eval_cmdline stores here the index of the last non-null argument it examined.
    */
   public static int cmdline_num = 0;
   public static int cmdline_args = 12;
   /**
    * Set by -x; once true, readRecLine stops resetting result_exit_flag from the leading @ of each
    * input line, so -x holds for the whole run.
    */
   public static boolean result_cmdl_set = false;
   // Connection Globals
   public static String host = null; /* Host name or IP address */ // host number/name
   /**
    * Zero means not yet set: eval_cmdline applies -P only while it is zero, and connect always
    * uses this shared value rather than taking a port argument.
    */
   public static int port_num = 0;	   // ftp port number

   public static final String unsecure_msg = "All connections will be unsecure (for every connection). ";
   
   /**
    * Created by startSSL for each secure connection; the debug subcommand turns on its debug flag
    * only when it already exists.
    */
   public FtpSSLParams sslParams = null;
   // Security Globals
   protected static boolean security_flag = true;
   /**
    * Set only by -u; while true, locsite is refused in CeCmdClient and syntax_ce stays silent
    * about it.
    */
   protected static boolean cmdl_unsecure = false; /* keeps track if connection should always be unsecure */
   /**
    * True from the moment startSSL has built the SSL socket; cleared by disconnect and by a failed
    * AUTH or SSL start. Together with security_flag and cccActive it decides whether command and
    * readReply use the SSL or the plain control streams.
    */
   protected static boolean security_active = false; /* True if security enabled and negotiated */
   protected static String kcert_file = null;
   /**
    * The saved_ fields hold the values from before the latest locsite change, so an unreadable
    * path given to locsite can be put back; saved_parseSSL fills all of them except
    * saved_ssl_cfg_file.
    */
   protected static String saved_kcert_file = null; /* was there before this connect was done */
   /**
    * Only strong, weak and all are recognised; startSSL treats null or any other value the same as
    * all.
    */
   protected static String cipher_val = null; /* strong,weak,all */
   protected static String saved_cipher_val =  null;
   protected static String t_root = null;
   protected static String saved_t_root = null;
   protected static String ssl_cfg_file = null;
   /**
    * Shown by locsite status as the configuration file, and restored when a locsite securecfg file
    * does not exist.
    */
   protected static String saved_ssl_cfg_file = null; /* was there before this connect was done */
   
   protected static RandomAccessFile cfilenm = null;
   protected static RandomAccessFile tfilenm = null;
   /**
    * Read once per certificate path through readLinep; startSSL passes it with kcert_file to
    * loadLocalIdentity.
    */
   protected static String passphrase = null;
   /**
    * readLinep clears this before opening Pwdialog and returns whatever it holds after pwdfield
    * returns.
    */
   public static String pwdstring = "";
   public static final String PASSWORD = "Password:";
   public static final String PASSPHRASE = "Certificate Passphrase:";
   public static String SSLENVCFG = "";

   /**
    * The rest of the class compares the literal words strong, weak and all rather than these
    * constants.
    */
   public static final String CIPHER_S  = "strong";
   public static final String CIPHER_W  = "weak";
   public static final String CIPHER_A  = "all";

   /**
    * Results of security_parm_chk and security_parm_chk_cfg; CeCmdClient compares only against
    * SSLPARM_FAILURE.
    */
   public static final int SSLPARM_PASS     = 200;
   public static final int SSLPARM_FAILURE  = 201;
   public static final int NO_SSL_SECURITY  = 202;
   
   public static final int GOOD_FTPC = 0;  // general command successful

   /**
    * Process exit statuses given to System.exit; 0 is used for a normal quit and for -r and -h,
    * and 10 for unexpected failures caught at the end of CeCmdClient.
    */
   public static final int EXIT_FTPC   = 0;
   public static final int EXIT_CONN   = 1;     // connect
   public static final int EXIT_AUTH   = 2;     // authentication
   public static final int EXIT_NCMD   = 3;     // network command
   public static final int EXIT_PCMD   = 4;     // put, mput cmd
   public static final int EXIT_GCMD   = 5;     // get, mget cmd
   public static final int EXIT_SSLF   = 6;     // CEFTP ssl config failure
   public static final int EXIT_CMDL   = 7;     // command line
   public static final int EXIT_LOCS   = 8;     // locsite
   public static final int EXIT_CATA   = 10;    // CEFTP exit catastrophic error (system-wide failure)

   // user.dir
   public static String home_dir = ""; /* Home-User Directory */
   /**
    * Local working directory that get, put and the m-commands join relative names to; lcd replaces
    * it and CeCmdClient starts it from user.dir.
    */
   public static String user_dir = ""; /* Current User Directory */
   /**
    * Last good lcd target; lcd falls back to it when the new path is not a directory.
    */
   public static String org_user_dir = ""; /* Original User Directory */

   /**
    * When true, mget, mput and mdelete ask before each file; the prompt subcommand toggles it and
    * -i clears it.
    */
   protected static boolean prompt_flag = true;
   /**
    * When true, readLinep asks through Pwdialog instead of the console; nothing in this class sets
    * it.
    */
   protected static boolean jpwd_flag = false;
   protected static boolean call_hide_pwdphr = false;
   /**
    * Passed to every put and mput as the append flag; setAppend changes it.
    */
   protected boolean append = false;
   public static final String APPEND = "append";

   /**
    * Printed whole by help or ? when no topic follows.
    */
   public static String supphelp =
"?\t\t\t help\t\t\t portrange\n"+
"ascii\t\t\t lcd\t\t\t prompt\n"+
"binary\t\t\t ls\t\t\t put\n"+
"cd\t\t\t locsite\t\t pwd\n"+
"close\t\t\t mdelete\t\t quit\n"+
"delete\t\t\t mget\t\t\t site\n"+
"debug\t\t\t mput\t\t\t status\n"+
"dir\t\t\t open\t\t\t user\n"+
"get\t\t\t passive\t\t verbose\n"+
"bye\t\t\t rename\t\t\t type\n"
;

   /**
    * 1 means a host and port are known and the next pass of CeCmdClient's loop should connect;
    * close, close_msg and the locsite failure path reset it to 0.
    */
   public static int startup_val = 0; // set to 1 once a host has been given
   /**
    * Holds the code of the last reply read by readReply or readReplyIfAvailable. Callers test it
    * right after a call, e.g. 220 after connect, 234 after AUTH, 331 and 230 during login, so a
    * step that skips the server leaves the previous value in place; close_msg and the channel
    * check in CeCmdClient also write it directly.
    */
   public static int command_code = 0; /* FTP Reply code */

   /**
    * Set by CeCmdClient at entry; the close branch of cmdIssued acts on this shared instance
    * instead of its cmdftp argument.
    */
   protected static CeftpInternal ftp;
   
   public static int auto_retry = 2;
   public static int wauto_retry = 30;
   
   public static final String BUFFER_SIZE = "bufferSize";
   public static final String CONNECTED = "connected";
   /**
    * Becomes true only after a 220 greeting; cmdIssued and syntax_ce use it to refuse remote
    * commands when disconnected and open or locsite while connected.
    */
   public static boolean conn_host = false; /* True if already connected to host */
   public static final String HOST = "host";
   public static final String TIMEOUT = "timeout";
   public static final String TRACE = "trace";
   public static final String TYPE = "type";
   public static final String USER = "user";
   /**
    * Used when no port is given or the given one does not parse as a number.
    */
   protected static final int FTP_PORT = 21;
   protected static final String CRLF = "\r\n";

   /**
    * Matches fourteen digits from year to second followed by a zone name; time appends " GMT." to
    * the MDTM text so that it fits this pattern.
    */
   protected static DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss z");
   /**
    * Stored by login; getUser does not return it but the operating-system user name.
    */
   protected String user = "anonymous";
   protected String password = "";
   protected String account = "";
   /**
    * Set by connect only after the greeting has been read and cleared first thing in disconnect;
    * while false, command sends nothing and fakes a 530 reply.
    */
   protected transient boolean connected = false;
   protected int bufferSize = 4096;
   /**
    * Milliseconds; zero leaves the socket without a read timeout. connect applies it to each new
    * control socket and setTimeout to the current one.
    */
   protected int timeout = 0;
   /**
    * setType accepts only A and I, and the status and type subcommands print these as ascii and
    * binary.
    */
   protected String type = "A"; // ASCII default; A (ascii) or I (binary)

   protected static final String BIN = "I";
   protected static final String ASCI = "A";
   protected static final String IMAG = "I";

   /**
    * Cleared by each open subcommand and set when the SITE IDENT reply contains PROD_ID=2; when
    * true, mget and mdelete skip their exact-name matching and treat every listed entry as wanted.
    */
   protected static boolean ce_serv = false; //server is enterprise
   /**
    * When true, most error handlers call System.exit with their EXIT_ code at once; -x sets it for
    * the whole run and readRecLine otherwise sets it per line from a leading @.
    */
   public boolean result_exit_flag = false; // set at start-up to exit upon result code evaluation
   /**
    * get sets it when the local target already existed; failure handlers delete the local file
    * only while it is false, then reset it for the next transfer.
    */
   public static boolean f_exists_failure = false;

   public static String CEDEBUG = "ceftp.trc";
   /**
    * Console reader; the prompts for missing arguments in cmdIssued, mget_files, mdel_files and
    * mput_files read from it even when commands come from the -a file.
    */
   public static BufferedReader recin = new BufferedReader(new InputStreamReader(System.in));

   /**
    * Opened by eval_cmdline for -a; readRecLine reads commands and readLinep reads passwords and
    * passphrases from it, so a script supplies secrets as plain lines.
    */
   public static RandomAccessFile recinf = null;
   public static String auto_file = null;

   public static final int DLVL_FTP = 1;
   public static final int DLVL_SSL = 2;
   public static final int DLVL_IPC = 3;

   /**
    * Values returned by parseCCCPolicyValue and named by cccPolicyToString.
    */
   protected static final int CCC_POLICY_NOTSET     = -1;
   protected static final int CCC_POLICY_DISALLOWED = 0;
   protected static final int CCC_POLICY_REQUIRED   = 1;
   protected static final int CCC_POLICY_OPTIONAL   = 2;

   // CCC policy state.
   protected static int cccPolicy = CCC_POLICY_NOTSET;
   /**
    * Filled by saved_parseSSL and put back by restore_parseSSL.
    */
   protected static int saved_cccPolicy;
   /**
    * True once the server answered CCC with a type 2 reply; command, readReply and
    * readReplyIfAvailable then use the plain streams again although the SSL socket stays open, and
    * disconnect clears it.
    */
   protected static boolean cccActive = false;

/** Begin: Command Trace Support ********************************************* */
   boolean trcDest = true;
/** End: Command Trace Support *********************************************** */

   protected transient FtpReply reply;
   /**
    * The plain TCP control socket from connect; startSSL layers controlSSLSocket over it and
    * disconnect closes and nulls both.
    */
   protected transient Socket controlSocket = null;
   protected transient SSLSocket controlSSLSocket = null;
   /**
    * Toggled by the passive subcommand; no server command is sent when it changes.
    */
   protected transient boolean pasvmode = false;
   protected transient BufferedReader controlIn = null;
   protected transient BufferedReader controlSSLIn = null;
   protected transient OutputStreamWriter controlOut = null;
   protected transient OutputStreamWriter controlSSLOut = null;

   /**
    * The last StreamGet, StreamPut or ListTransfer started; abort, isRestartable and restart act
    * on it.
    */
   protected transient Transfer transfer;

   /****************************************************************************
   * The PropertyChangeSupport
   *****************************************************************************/
   protected PropertyChangeSupport changes = new PropertyChangeSupport (this);

   /**
    * Keeps track of a range of allowed client
    * data ports.
    */
   protected static PortRange portRange = null;
   /**
    * Listeners for replies and transfer events; the fire methods copy it under the object's lock
    * and call the listeners outside it.
    */
   protected Vector ftpListeners = new Vector();

/**
 * Cache of JVM system properties refreshed by env_init on every construction; ceosnm, ceuid,
 * ceudir, ceuhome and ceflsep drive behaviour elsewhere, and ceflsep joins every local path.
 */
protected static String celang  ;
protected static String cejhome  ;
protected static String ceaplet ;
protected static String cetlkit  ;
protected static String cejver  ;
protected static String ceflsep  ;
protected static String celnsep  ;
protected static String ceusreg  ;
protected static String ceflenc  ;
protected static String cejvend  ;
protected static String cetimez   ;
protected static String ceuid   ;
protected static String cearch;
protected static String ceosnm ;
protected static String cejurl ;
protected static String ceudir;
protected static String ceclassp;
protected static String ceclassv;
protected static String ceosver;
protected static String cepathsep;
protected static String ceuhome;


   /**
    * Each new instance overwrites the shared cached properties.
    */
   public CeftpInternal ()
   {
      env_init();
   }

  /**
   * Reads each property once per construction; a property the JVM does not define leaves its field
   * null.
   */
  private void env_init()
  {
   // cache the system properties describing the runtime environment
  celang  = System.getProperties().getProperty("user.language");
  cejhome  = System.getProperties().getProperty("java.home");
  ceaplet = System.getProperties().getProperty("applet.allow.namespace");
  cetlkit  = System.getProperties().getProperty("awt.toolkit");
  cejver  = System.getProperties().getProperty("java.version");
  ceflsep  = System.getProperties().getProperty("file.separator");
  celnsep  = System.getProperties().getProperty("line.separator");
  ceusreg  = System.getProperties().getProperty("user.region");
  ceflenc  = System.getProperties().getProperty("file.encoding");
  cejvend  = System.getProperties().getProperty("java.vendor");
  cetimez   = System.getProperties().getProperty("user.timezone");
  ceuid   = System.getProperties().getProperty("user.name");
  cearch = System.getProperties().getProperty("os.arch");
  ceosnm = System.getProperties().getProperty("os.name");
  cejurl = System.getProperties().getProperty("java.vendor.url");
  ceudir = System.getProperties().getProperty("user.dir");
  ceclassp= System.getProperties().getProperty("java.class.path");
  ceclassv= System.getProperties().getProperty("java.class.version");
  ceosver= System.getProperties().getProperty("os.version");
  cepathsep= System.getProperties().getProperty("path.separator");
  ceuhome = System.getProperties().getProperty("user.home");
   }

    /**
     * Runs the whole session and returns only when its finally block finds no reason to exit.
     * Order: parse arguments, load SSL settings, then one outer pass per connection: read
     * pre-connection lines until a host is known, connect, AUTH and SSL, login, SITE IDENT, CCC,
     * then the command loop until close, quit or a broken channel. The local ints serve as 0/1
     * flags.
     */
    public void CeCmdClient(CeftpInternal ftp, String[] targs) {
      // Pre-connection lines split on spaces, '=' and line ends, so "locsite strength=weak" yields
      // locsite, strength and weak, and a line rebuilt for cmdIssued has its '=' turned into
      // spaces.
      String delimiters = " =\n\r\t";
      String uid = null;
      String pwd = null;
      String subcmd = null;
      String cfgline = null;
      String tmppassphrase = null;
      // 1 asks the main processing to connect; it drops to 0 after a 220 greeting and when open is
      // typed while already connected.
      int starting_conn = 1;
      // 1 once the current pre-connection input was recognised; a 0 at the end of a pass sends the
      // last word to syntax_ce.
      int valcmd = 1;
      // 1 when the login name came from a user@host word, which skips the Name prompt; inside the
      // 530 retry loop it also marks an unrecognised word.
      int uproxy_session = 0;
      // 1 after locsite unsecure; after that single unsecure session the security settings are
      // reset and a hint is printed.
      int unsecure_client = 0;
      int showsecurehint = 0;
      // false makes login send USER; true makes it send PASS, and ACCT if asked, for the name
      // already given.
      boolean account_reload = false;
      // 1 after the user subcommand had to prompt for the name, so an empty answer prints its
      // usage.
      int loginprompt = 0;
      // Reused: 0 keeps the loops running and 1 ends them; in the command loop it first classifies
      // get, put and delete as 1, 2 and 3, then holds the value cmdIssued returned.
      int exittype = 0;
      // 0 while the command loop keeps running; 1 once it was left by quit or an error
      int loop_done = 0;

      // close_msg and the close branch of cmdIssued work on this static field, so it must be set
      // before any command runs.
      CeftpInternal.ftp = ftp;

      CError errh = CError.getInstance();

      // Verbose starts on; no option turns it off, -v only sets it again.
      CeftpInternal.ftp.setVerbose(true);

      // eval_cmdline exits by itself for most bad options; false comes back for a failure to open
      // the -a file or an exception such as an option missing its value.
      if (!eval_cmdline(errh, CeftpInternal.ftp, targs)) {
        usage();
        System.exit(EXIT_CMDL);
      }

      try {
        // Setting up the global home_dir, user_dir, and org_user_dir variables
        errh.cetrace(3, "OSver:" + ceosver, 0);
        errh.cetrace(3, "OSarch:" + cearch, 0);
        errh.cetrace(3, "OSname:" + ceosnm, 0);
        errh.cetrace(3, "OSuser_dir:" + ceudir, 0);
        // home_dir and org_user_dir start from the cached properties; user_dir is the one that
        // later changes with lcd.
        home_dir = ceuhome;
        user_dir = ceudir;
        org_user_dir = ceudir;

        // A path from the property that does not exist or cannot be read is dropped with only a
        // trace, leaving the client as if no file had been given.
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
          // Lines starting with '#' and empty lines are skipped; parseSSL_cfg_file fills only
          // fields still unset, so values from -c, -t, -e and -C win over the file.
          try (RandomAccessFile raf = new RandomAccessFile(ssl_cfg_file, "r")) {
            errh.cetrace(1, "Processing SSL Configuration File Parms...", 0);
            cfgline = raf.readLine();
            while (cfgline != null && ssl_cfg_file != null) {
              if (cfgline != null && cfgline.length() >= 1 && !cfgline.substring(0, 1).equals("#")) {
                StringTokenizer strtokcf = new StringTokenizer(cfgline, delimiters);
                exittype = parseSSL_cfg_file(cfgline, strtokcf);
              }
              cfgline = raf.readLine();
            }
          } catch (IOException e) {
            // An I/O error stops reading at that line; without -x the client carries on with the
            // values parsed so far.
            errh.error_code = EXIT_SSLF;
            Console.out.println("SSL Configuration File IOException_SSLF; reason:" + e.getMessage());
            if (CeftpInternal.ftp.result_exit_flag) {
              System.exit(errh.error_code);
            }
          } catch (Exception e) {
            errh.error_code = EXIT_SSLF;
            Console.out.println("SSL Configuration File Exception_SSLF; reason:" + e.getMessage());
            if (CeftpInternal.ftp.result_exit_flag) {
              System.exit(errh.error_code);
            }
          }
          // security_parm_chk_cfg nulls any unreadable path and sets a missing strength to strong;
          // without -x the client continues with what remains.
          if (security_parm_chk_cfg(errh, kcert_file, t_root, cipher_val) == SSLPARM_FAILURE) {
            errh.cetrace(1, "SSL Configuration File Parameter Failure occurred", 6);
            if (CeftpInternal.ftp.result_exit_flag) {
              System.exit(EXIT_SSLF);
            }
          }
          // Only a hint; a session can still start with none of the three set.
          if (cipher_val == null && kcert_file == null && t_root == null) {
            Console.out.println("Configuration file strength=strong|weak|all (with) keycert=certificate_file or trusted=trusted_root_file must be set.");
          }
          // tmppassphrase remembers the certificate the passphrase belongs to, so later locsite
          // changes prompt again only for a different path.
          if ((passphrase == null) && (kcert_file != null)) {
            passphrase = readLinep("Certificate Passphrase:");
            tmppassphrase = kcert_file;
            // On these two systems two more characters are read from recin and discarded after the
            // passphrase; a failure there is only traced.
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
          // Without a configuration file the strength defaults to strong unless -e set it.
          if (cipher_val == null) {
            cipher_val = "strong";
          }
          if ((passphrase == null) && (kcert_file != null)) {
            passphrase = readLinep("Certificate Passphrase:");
            tmppassphrase = kcert_file;
          }
        }

        // One pass per connection attempt; loop_done becomes 1 only for quit or bye, or when an
        // exception escapes to the outer handlers.
        do {
          // With no host yet, pre-connection lines are read until one of them names a host; the
          // inner while loop handles one line.
          if (host == null) {
            // At end of input readRecLine returns null and trim throws; the outer handler then
            // ends the session through the finally block.
            String inputline = readRecLine(CeftpInternal.ftp).trim();
            StringTokenizer strtok = new StringTokenizer(inputline, delimiters);
            if (strtok.hasMoreTokens()) {
              subcmd = strtok.nextToken();
            } else {
              subcmd = inputline;
            }

            // Both flags are reset per line so each line is judged on its own.
            valcmd = 0;
            uproxy_session = 0;
            // Each pass handles subcmd, then either takes the next token as a new subcmd or
            // rewrites subcmd to close or a blank so the condition fails. A line such as "open
            // hostA 2121" enters because open is named here, and setup_host consumes hostA and
            // 2121.
            while (strtok.hasMoreTokens()
                || passthru(subcmd)
                || (subcmd.indexOf("@") > 0 && subcmd.length() > subcmd.indexOf("@"))
                || subcmd.equals("open")) {
              // Under -u locsite is refused outright and none of the locsite branches run.
              if (subcmd.equalsIgnoreCase("locsite") && cmdl_unsecure) {
                Console.out.println("All connections will be unsecure (for every connection). ");
                Console.out.println("To run a secure session, start the client without the \"-u\" flag.");
              } else if (subcmd.equals("locsite") || subcmd.equals("LOCSITE")) {
                // val_locsite starts at 1 and is cleared by the one-line, securecfg and unsecure
                // forms, so only other lines reach the single-key parsing further down.
                valcmd = 0;
                int val_locsite = 1;
                errh.cetrace(4, "Processing Locsite Command Settings", 0);
                if (strtok.hasMoreTokens()) {
                  subcmd = strtok.nextToken();
                } else {
                  subcmd = inputline;
                }
                errh.cetrace(5, "What is subcommand now at Ex2->" + subcmd, 0);
                // When all three keywords appear on the one line, it is re-split on '=' alone and
                // handed to parseSSL with an empty first key, after the current values are saved.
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

                  // The literal value null clears the certificate; a path that is missing or
                  // unreadable brings back the saved one; a readable path prompts for a passphrase
                  // only when it differs from the one last prompted for.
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

                // Unlike start-up, parseSSL overwrites every key the file names, so the file
                // replaces the current settings.
                if (subcmd.equals("securecfg")) {
                  val_locsite = 0;
                  security_flag = true;
                  valcmd = 1;
                  if (strtok.hasMoreTokens()) {
                    // The path is the token after securecfg, split on spaces or '=' as typed.
                    ssl_cfg_file = strtok.nextToken();
                    if (file_exists(ssl_cfg_file) && file_canread(ssl_cfg_file)) {
                      saved_ssl_cfg_file = ssl_cfg_file;
                      errh.cetrace(1, "Processing Locsite SSLcfg file(" + ssl_cfg_file + ")", 0);
                      try (RandomAccessFile raf = new RandomAccessFile(ssl_cfg_file, "r")) {
                        if (ssl_cfg_file != null) {
                          cfgline = raf.readLine();
                        }
                        // Saved before parsing so an invalid certificate or root named in the file
                        // can be undone below.
                        saved_parseSSL();
                        while (cfgline != null && ssl_cfg_file != null) {
                          if (cfgline.length() >= 1 && !cfgline.substring(0, 1).equals("#")) {
                            strtok = new StringTokenizer(cfgline, delimiters);
                            errh.cetrace(5, "Parsing record ->" + cfgline, 0);
                            parseSSL(cfgline, strtok);
                          }
                          cfgline = raf.readLine();
                        }

                        // Certificate checks after the whole file was read: null clears it, a
                        // missing file restores the saved path, and an existing new path asks for
                        // its passphrase.
                        if (kcert_file != null) {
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
                        // Same rule for the trusted root: null clears it, a missing or unreadable
                        // file restores the saved value.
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
                      // A missing securecfg file leaves the previous configuration file name in
                      // place.
                      Console.out.println(ssl_cfg_file + " does not exist.");
                      ssl_cfg_file = saved_ssl_cfg_file;
                    }
                  } else {
                    // securecfg without a file name: subcmd is blanked and valcmd cleared, so the
                    // line ends as an invalid locsite command.
                    errh.cetrace(5, "Testing no tokens after *securecfg*", 0);
                    subcmd = "";
                    valcmd = 0;
                  }
                }

                // locsite unsecure affects only the next connection; unsecure_client tells the
                // main processing to restore secure defaults after it.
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
                  // Saved so a bad path given below can be replaced by the previous value.
                  saved_parseSSL();
                  valcmd = 0;
                  // The key is told by its length: 7 for keycert, trusted or locsite itself, 8 for
                  // strength, 9 for cccpolicy. A bare "locsite" line leaves subcmd holding the
                  // whole line, which is what selects the status display.
                  if (subcmd.length() == 7) {
                    if (subcmd.substring(0, 7).equals("keycert")) {
                      security_flag = true;
                      val_locsite = 1;
                      valcmd = 1;
                      parseSSL(subcmd, strtok);

                      // A readable certificate prompts for a passphrase only when its path differs
                      // from the one last prompted for.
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
                      // The value null clears the trusted root; any other missing or unreadable
                      // path restores the saved one.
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
                      // Any other seven-letter word is an invalid locsite key.
                      val_locsite = 0;
                    } else {
                      // locsite status: displays the current security options set
                      val_locsite = 1;
                      // Status lists the settings the next open will use, including the CCC policy
                      // and the port range.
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
                      // Any other strength word is replaced by strong with a message.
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
                    // parseSSL maps the value's first letter through parseCCCPolicyValue, so an
                    // unrecognised letter gives Not Set.
                    if (subcmd.substring(0, 9).equals("cccpolicy")) {
                      security_flag = true;
                      valcmd = 1;
                      val_locsite = 1;
                      parseSSL(subcmd, strtok);
                      Console.out.println("CCCPolicy set to: " + cccPolicyToString(cccPolicy));
                    } else {
                      val_locsite = 0;
                    }
                  } else {
                    val_locsite = 0;
                  }
                  if (val_locsite == 0) {
                    errh.cetrace(1, "Invalid locsite command. Refer to User's Guide.", 0);
                    Console.out.println("Invalid locsite command. Refer to User's Guide");
                  }
                  // Rewriting subcmd to close makes the close handling below disconnect and clear
                  // host, so the next line is again read as a pre-connection line.
                  subcmd = "close";
                  inputline = "close";
                } else {
                  // verify security parms
                  if (valcmd == 0) {
                    // The one-line, securecfg and unsecure forms set valcmd; reaching here with 0
                    // means none of them applied.
                    errh.cetrace(1, "Invalid locsite command", 0);
                    Console.out.println("Invalid locsite command");
                  } else {
                    // Failed files were nulled by security_parm_chk; the connection state is reset
                    // so the next open starts clean.
                    if (security_flag && valcmd != 0
                        && security_parm_chk(errh, kcert_file, t_root, cipher_val) == SSLPARM_FAILURE) {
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
                  // Same close rewrite as for the single-key forms.
                  inputline = "close";
                  subcmd = "close";
                }
              }
              // From here on the checks are independent ifs, so subcmd may be changed by one and
              // then tested by the next.
              errh.cetrace(4, "Processing command subcmd=<" + subcmd + "> outside locsite", 0);
              valcmd = 0;
              // close before a connection only resets state; disconnect copes with having no
              // socket. Clearing host keeps the outer loop in pre-connection mode.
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
              // quit and bye set exittype only; the line-level check below turns the word into
              // quit, which ends the outer loop and exits with status 0 in the finally block.
              if (subcmd.equals("quit") || subcmd.equals("bye")) {
                starting_conn = 1;
                valcmd = 1;
                try {
                  CeftpInternal.ftp.disconnect();
                } catch (FtpError werr) {
                }
                exittype = 1;
              }
              // Without arguments the current range is shown; otherwise all remaining tokens are
              // concatenated without separators, so "portrange 3/10/30000-30100, 40000-40010"
              // becomes "3/10/30000-30100,40000-40010". A range that fails to parse leaves the old
              // one in place.
              if (subcmd.equals("portrange")) {
                valcmd = 1;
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
              // A word with @ after its first character gives user and host: "u1@hostA" sets uid
              // u1, host hostA and port 21, and the Name prompt is skipped later.
              if (subcmd.indexOf("@") > 0
                  && subcmd.length() > subcmd.indexOf("@")) {
                valcmd = 1;
                uproxy_session = 1;
                account_reload = false;
                int at = subcmd.indexOf("@");
                host = subcmd.substring(at + 1);
                uid = subcmd.substring(0, at);
                if (!uid.equals(null) || !host.equals(null)) {
                  startup_val = 1;
                  port_num = FTP_PORT;
                  errh.cetrace(1, "Setting startup_val & FTP_PORT in uproxy", 0);
                }
                errh.cetrace(1, "uid:" + uid + " host:" + host + " port num:" + FTP_PORT, 0);
                // A blank subcmd matches no later handler, so the line ends once its tokens are
                // used up.
                subcmd = " ";
                errh.cetrace(5, "set subcommand to null char", 0);
              }
              // setup_host takes host and optional port from the rest of the line, or prompts with
              // "(to)".
              if (subcmd.equals("open") && !conn_host) {
                errh.cetrace(1, "eval subcommand open", 0);
                ce_serv = false;
                valcmd = 1;
                setup_host(errh, CeftpInternal.ftp, strtok);
                starting_conn = 1;
              }
              // Already connected: nothing is reconnected.
              if (subcmd.equals("open") && conn_host) {
                errh.cetrace(1, "Already connected to " + host + ", use close first", 0);
                starting_conn = 0;
              }
              // Words cmdIssued knows are handed on before a connection, rejoined with single
              // spaces; cmdIssued runs the local ones and reports the remote ones as not logged
              // in.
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
                // close here only ends the loop: continue re-tests the condition, which fails once
                // the tokens are used, and the close handler is not reached for this line.
                subcmd = "close";
                inputline = "close";
                continue;
              }
              // Words that matched nothing, other than close, get a Not logged in or Invalid
              // command message.
              errh.cetrace(10,
                  "passthru == false, calling syntax_ce: conn_host = "
                      + conn_host
                      + ", subcommand = " + subcmd, 0);
              if (!subcmd.equals("close")) {
                syntax_ce(subcmd, CeftpInternal.ftp);
              }
              // Leftover tokens are handled as further subcommands on the same line.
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
            // A bare quit or bye line is normalised to quit for the exit checks below.
            if (inputline.equals("quit") || inputline.equals("bye")) {
              subcmd = "quit";
            }
          }
          System.gc();
          errh.cetrace(4, "C:E CLC (Secure FTP) MAIN PROCESSING", 0);
          // Reached with startup_val 1 after a host came from the command line, open or user@host;
          // otherwise the connection state is cleared further down.
          if (startup_val == 1) {
            if (starting_conn != 0) {
              try {
                // Failures are reported; without -x the pass continues and the 220 test below
                // marks the connection failed.
                CeftpInternal.ftp.connect(host);
              } catch (FtpError werr) {
                errh.cetrace(3, "FtpError, code = " + command_code + "; reason: " + werr.getMessage() + " with" + host, 1);
                Console.out.println("Session Establishment Failure occurred; reason: " + werr.getMessage());
                if (CeftpInternal.ftp.result_exit_flag) {
                  System.exit(EXIT_CONN);
                }
                exittype = 0;
              } catch (IOException ioe) {
                errh.cetrace(3, command_code + " IOException_CONN; reason:" + ioe.getMessage(), 1);
                Console.out.println("Session Establishment Failure occurred; reason: " + ioe.getMessage());
                if (CeftpInternal.ftp.result_exit_flag) {
                  System.exit(EXIT_CONN);
                }
                exittype = 0;
              } catch (Exception e) {
                // general exception caught like host lookup error
                errh.cetrace(3, command_code + " Exception_CONN; reason:" + e.getMessage(), 1);
                Console.out.println("Session Establishment Failure occurred; reason: " + e.getMessage() + " with host:" + host);
                if (CeftpInternal.ftp.result_exit_flag) {
                  System.exit(EXIT_CONN);
                }
                exittype = 0;
              }
              // A 220 greeting is the only sign of success used here.
              if (command_code == 220) {
                conn_host = true;
                starting_conn = 0;
                errh.cetrace(3, "Connection to host:" + host + "; passed", 0);
              } else {
                starting_conn = 1;
                errh.cetrace(3, "Connection to host:" + host + "; failed", 1);
              }
              if (security_flag && conn_host) {
                // send the auth command quietly before anything else
                boolean saved_verbose = errh.getVerbose();
                // AUTH goes out with verbose off; command throws FtpError for a refusing reply,
                // which triggers the AUTH SSL fallback.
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
                      System.exit(EXIT_AUTH);
                    }
                  }
                }
                errh.setVerbose(saved_verbose);
                // Only 234 starts the handshake; any other code leaves the connection unprotected
                // and is treated as a failure just below.
                if (command_code != 234) {
                  errh.cetrace(2, "Negotiating AUTH commands failed", 2);
                  security_active = false;
                } else {
                  errh.cetrace(2, "Start SSL Handshaking ...", 0);
                  try {
                    // startSSL exits the process itself when the certificate or trusted root
                    // cannot be loaded or the handshake fails.
                    CeftpInternal.ftp.startSSL(errh, CeftpInternal.ftp);
                  } catch (Exception e) {
                    security_active = false;
                    errh.cetrace(2, "Fatal Error: Starting SSL failed: " + e.getMessage(), 2);
                    Console.out.println("Fatal Error: Starting SSL failed: " + e.getMessage());
                    System.exit(EXIT_AUTH);
                  }
                }

                // Security was wanted but not established: the session is marked closed, and
                // close_msg below drops the socket, so the user must open again or change locsite.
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
                // When this session came from locsite unsecure, security is switched back on with
                // the certificate, root and strength cleared, and tmppassphrase set to "0" so the
                // next certificate prompts again.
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
            // Interactive login name: an answer of one character or less falls back to the
            // operating-system user name, so an empty line and "x" both give ceuid.
            if (uproxy_session == 0 && conn_host) {
              String tmpuid = ceuid;
              if (tmpuid.length() > 0) {
                Console.out.print("Name (" + host + ":" + tmpuid + "):");
              } else {
                Console.out.print("Name (" + host + ":(none)):");
              }
              // With -a the name comes from the script like every other line.
              if (auto_file == null) {
                uid = recin.readLine();
              } else {
                uid = recinf.readLine();
              }

              if (uid.length() <= 1) {
                uid = ceuid;
              }
              CeftpInternal.ftp.setUser(uid);
              errh.cetrace(1, "Got userid(" + uid + ")", 0);
            }

            try {
              if (conn_host) {
                // The first login call sends USER; a 331 answer leads to the password prompt and a
                // second call with account_reload true that sends PASS. An empty password is sent
                // as a single space.
                CeftpInternal.ftp.login(errh, CeftpInternal.ftp, uid, pwd, "", false);
                if (command_code == 331) {
                  pwd = readLinep("Password:");
                  if (pwd.length() < 1) {
                    pwd = " ";
                  }
                  account_reload = true;
                  CeftpInternal.ftp.login(errh, CeftpInternal.ftp, uid, pwd, "", account_reload);
                } else {
                  // Any other answer to USER ends this session attempt.
                  errh.cetrace(1, command_code + " Closing connection reissue open command", 0);
                  subcmd = "close";
                }
              }
            } catch (FtpError e) {
              // A refused login, thrown by command as FtpError, exits with EXIT_AUTH under -x;
              // otherwise the retry loop below runs while the last code is 530.
              if (CeftpInternal.ftp.result_exit_flag) {
                errh.cetrace(1, "Authentication or Login Failure occurred", 2);
                System.exit(EXIT_AUTH);
              }
              exittype = 0;
              Console.out.println("Login failed.");

              // Retry loop: local and session commands go to cmdIssued, user sets new credentials
              // and tries again, other remote commands are refused, and close, quit or bye leave
              // the loop.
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
                // Commands allowed while not logged in, plus any "!" shell escape.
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
                  // user with no argument prompts and reads the name from the console.
                  if (!strtok.hasMoreTokens()) {
                    // With no arguments, "user" reads the name from standard input (recin), not
                    // from the auto file.
                    Console.out.print("Username: ");
                    inputline = recin.readLine();
                    strtok = new StringTokenizer(inputline, delimiters);
                    loginprompt = 1;
                  }
                  // "user u1 pw1" gives both; with only a name, pwd stays null and is prompted for
                  // after 331.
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
                  // An unrecognised word is marked so no login is attempted and syntax_ce reports
                  // it below.
                  uproxy_session = 1;
                }
                // Only a fresh user line leads to a login attempt.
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
                      System.exit(EXIT_AUTH);
                    }
                  } catch (Exception e1) {
                    Console.out.println("Login failed.");
                    errh.cetrace(1, "Exception_AUTH; reason:" + e1.getMessage(), 2);
                    if (CeftpInternal.ftp.result_exit_flag) {
                      System.exit(EXIT_AUTH);
                    }
                  }
                } else {
                  // Keeps the retry loop going for lines that did not try to log in.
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
                // Leaving through close, quit or bye ends this session attempt.
                exittype = 1;
                if (subcmd.equals("quit") || subcmd.equals("bye")) {
                  subcmd = "quit";
                }
              }
            } catch (Exception e) {
              // Any other exception during login drops the connection flag so the command loop is
              // skipped.
              conn_host = false;
              errh.cetrace(1, "Exception_AUTH; reason:" + e.getMessage(), 2);
              if (CeftpInternal.ftp.result_exit_flag) {
                System.exit(EXIT_AUTH);
              }
            }
            // Logged in only on 230, and only then is the password stored; every other code ends
            // the attempt, keeping quit if that was typed.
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
                // Sent quietly after each successful login; a failure is only traced.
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

            // CCC is tried only on a protected channel; a required policy the server refuses ends
            // the process with EXIT_SSLF.
            if (security_active && !cccNegotiate(CeftpInternal.ftp)) {
              errh.cetrace(1, "CCC Negotiation Failed - terminating CLC.", 6);
              Console.out.println("CCC Negotiation Failed - terminating CLC.");
              quit_conn(CeftpInternal.ftp, true);
              System.exit(EXIT_SSLF);
            }

            // main command loop
            if (exittype == 0 && conn_host) {
              do {
                // Each line goes to cmdIssued as typed, '=' included, unlike the pre-connection
                // lines.
                String recline = readRecLine(CeftpInternal.ftp);
                StringTokenizer cmdtok = new StringTokenizer(recline, delimiters);
                if (cmdtok.hasMoreTokens()) {
                  exittype = 0;
                  subcmd = cmdtok.nextToken();
                  // get, put and delete followed by exactly one argument containing '*' become
                  // their multi-file forms: "get *.txt" turns into "mget *.txt", while "get *.txt
                  // local.txt" is sent unchanged.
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
                // cmdIssued returns 10 after close, 15 after a command failed with an exception,
                // and otherwise 0 or an m-command status; only 10 ends the loop directly.
                exittype = cmdIssued(recline, CeftpInternal.ftp);
                subcmd = recline;
                if (exittype == 10) { // closed in subcalling level...reset
                  exittype = 1;
                } else if (exittype == 15) {
                  // Status 15 starts a liveness check: three NOOPs with verbose off. Any failure
                  // forces code 421 and keeps the first message in reas; if all three pass,
                  // command_code holds the NOOP reply and the loop goes on.
                  errh.cetrace(1, "Checking to see if Ctl Channel is broken", 0);
                  String reas = null;
                  boolean saved_verbose = CeftpInternal.ftp.getVerbose();
                  if (saved_verbose) {
                    CeftpInternal.ftp.setVerbose(false);
                  }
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
                  // 421 here means one of the NOOPs failed.
                  if (command_code == 421) {
                    errh.cetrace(1, command_code + " Remote server has closed the connection; reason:" + subcmd, 0);
                    // A reason whose text has null after its first character is replaced by the
                    // shorter message.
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
            // No host known: the session counts as disconnected.
            conn_host = false;
          }
          if (subcmd.equals("close") && conn_host) {
            errh.cetrace(1, "Reset client with subcommand; subcmd=" + subcmd, 0);
          } else {
            errh.cetrace(1, "Last subcommand tested; subcmd=" + subcmd, 0);
          }
          // close after a connection: close_msg sends QUIT, drops the socket and resets host, so
          // the outer loop reads pre-connection lines again.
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
          // Anything but quit keeps the outer loop going; a line that was not recognised before a
          // connection is reported here.
          if (!subcmd.equals("quit") && !subcmd.equals("bye")) {
            loop_done = 0;
            if (valcmd == 0 && !subcmd.equals("close") && !subcmd.equals("quit")) {
              errh.cetrace(10, "valcmd == false, calling syntax_ce: subcommand=" + subcmd, 0);
              syntax_ce(subcmd, CeftpInternal.ftp);
            }
          } else {
            // quit ends the outer loop; the finally block then prints the end message and exits
            // with status 0.
            valcmd = 1;
            loop_done = 1;
            subcmd = "quit";
          }

          // Shown once after an unsecure session begins.
          if (showsecurehint != 0) {
            showsecurehint = 0;
            Console.out.println("The subcommand=open will establish a secure connection.");
            Console.out.println("Type \"" + ceprompt + "locsite securecfg=client_config_filename\"\nto set the security parameters.");
          }

        } while (loop_done == 0);
      } catch (FtpError werr) {
        // Exceptions leave the outer loop; the finally block below picks the exit status.
        loop_done = 1;
        errh.cetrace(1, "FtpError, code = " + werr.getReplyCode() + " reason:" + werr.getMessage(), 0);
      } catch (IOException ioe) {
        loop_done = 1;
        errh.cetrace(1, "IOException_FTPC; reason:" + ioe.getMessage(), 3);
      } catch (Exception e) {
        loop_done = 1;
        errh.cetrace(1, "Exception; reason:" + e.getMessage(), 3);
      } catch (LinkageError e) {
        // A missing or incompatible class is reported with its stack trace and the class path, on
        // the debug stream when one is open; loop_done 0 then forces EXIT_CATA.
        PrintStream debugout = errh.getDebugPrintStream();
        if (debugout == null) debugout = Console.out;
        Console.out.println(e + "");
        if (debugout != null && !debugout.equals(Console.out)) {
          Console.out.println("Check the debug file for more information.");
        }
        e.printStackTrace(debugout);
        debugout.println("CLASSPATH: " + System.getProperty("java.class.path"));
        loop_done = 0;
      } finally {
        // The checks run in order, and CeCmdClient returns only when loop_done is set, subcmd is
        // non-null and shorter than four characters, exittype is not 3 and CError's error_code is
        // 0; every other path calls System.exit.
        if (loop_done == 0) {
          errh.cetrace(1, "CLC took a hard hit; possible RUNTIME EXCEPTION", 10);
          System.exit(EXIT_CATA);
        }

        if (subcmd == null) {
          if (valcmd == 0) {
            errh.cetrace(1, "Catastrophic Failure occurred; Subcommand is null", 10);
            System.exit(EXIT_CATA);
          } else {
            errh.cetrace(1, "Client SubCommand (none-copy) Failure occurred; Subcommand failed in ClientINI", errh.error_code);
            System.exit(errh.error_code);
          }
        } else if (subcmd.length() >= 4) {
          // Only quit with valcmd set counts as a normal end; any other word of four or more
          // letters, such as close, exits with EXIT_CATA.
          if (valcmd != 0 && subcmd.equals("quit")) {
            endmsg();
            quit_conn(CeftpInternal.ftp, true);
            System.exit(EXIT_FTPC);
          } else {
            errh.cetrace(1, "Catastrophic Failure occurred; invalid cmd", 10);
            System.exit(EXIT_CATA);
          }
        }

        if (exittype == 3) {
          errh.cetrace(1, "Client SubCommand (none-copy) Failure occurred", 3);
          System.exit(EXIT_NCMD);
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
      // Not set and disallowed never send CCC. Required CCC makes a refusal return false. Any
      // other policy sends CCC but carries on if it is refused.
      if (cccPolicy == CCC_POLICY_NOTSET) {
        // Not set and disallowed both skip CCC without asking the server.
        cccActive = false;
      } else if (cccPolicy == CCC_POLICY_DISALLOWED) {
        cccActive = false;
      } else {
        // temporarily turn verbose off
        boolean saved_verbose = errh.getVerbose();
        errh.setVerbose(false);

        // A refusal arrives as FtpError; command has already stored that reply, so getReply still
        // yields the answer to inspect.
        try {
          ftp.command("CCC");
          rep = ftp.getReply();
        } catch (FtpError e) {
          rep = ftp.getReply();
        }
        errh.setVerbose(saved_verbose);

        errh.cetrace(3, "cccNegotiate - reply: " + rep, 0);
        // Any type 2 reply counts as acceptance; from then on command and readReply use the plain
        // streams.
        switch (rep.getType()) {
          case 2:
            cccActive = true;
            break;
          default:
            cccActive = false;
            break;
        }
        errh.cetrace(3, "cccNegotiate - end: cccActive = " + cccActive, 0);
        if (cccActive == false && cccPolicy == CCC_POLICY_REQUIRED) {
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
      // The field is read once so the null test and the abort call see the same object.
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
      // Only the exact argument ".." maps to CDUP; "../x" and everything else go out as CWD.
      if (dir.equals("..")) {
        command("CDUP");
      } else {
        command("CWD " + dir);
      }
    }

    public void cerun(String[] targs) {
      // Everything runs on the calling thread and may end in System.exit.
      CeCmdClient(this, targs);
    }

    public static void close_msg(CeftpInternal ftp) {
      // reset connection globals
      conn_host = false;
      host = null;
      // 221 is stored before QUIT is sent; quit_conn overwrites it if the server answers. Errors
      // here exit only under -x.
      command_code = 221;
      startup_val = 0;
      try {
        quit_conn(ftp, true);
      } catch (Exception e) {
        if (ftp.result_exit_flag) {
          System.exit(EXIT_NCMD);
        }
      }
    }

  /**
   * Handles one command line and returns a status: 0 for success, 10 after close, 15 when a
   * command failed with an exception, or what mget_files, mdel_files or Filelist.flist returned.
   * The handlers are independent ifs on the first space-separated word; cmdexe records that one
   * took the line, otherwise syntax_ce reports it. A handler missing its argument prompts on the
   * console, and an empty answer prints its usage.
   */
  public static int cmdIssued(String cmdAction, CeftpInternal cmdftp)
  {
    CError cetrc = CError.getInstance();
    StringTokenizer tokens = null;
    String delimiter = " ";
    String subcmd = null;
    String src = null;
    String destFile = null;
    String f_file = null;

    String[] fileList = null;

    int n_ptr = 0;

    // 1 after a handler prompted for its missing argument; it decides whether an empty answer
    // prints usage.
    int askedInput = 0;
    int no_wild = 0;

    int cmdexe = 0;

    int error_cep = 0;

    // working directory as it was when the command started; lcd only changes the static field
    String dir = user_dir;

    // These guards compare the first letters of the raw line, so longer words starting with open
    // or user match too; they only print and set cmdexe so syntax_ce stays quiet.
    if (cmdAction.length() >= 4)
    {
      if ((conn_host) && (cmdAction.substring(0, 4).equals("open")))
      {
        Console.out.println("Already connected to " + host + ", use close first");
        cmdexe = 1;
      }
      else
      {
        if ((conn_host) && (cmdAction.substring(0, 4).equals("user")))
        {
          Console.out.println("Already logged in to " + host);
        cmdexe = 1;
        }
      }
    }


    // The close guard sits in the else branch, so it applies only to lines shorter than seven
    // characters, such as a bare close.
    if (cmdAction.length() >= 7)
    {
      if ((conn_host) && ((cmdAction.substring(0, 7).equals("locsite")) || (cmdAction.substring(0, 7).equals("LOCSITE"))))
      {
        {
          Console.out.println("You must close the connection before using this command");
          cmdexe = 1;
        }
      }
    }
    else
    {
      if ((cmdAction.length() >= 5) && (!conn_host) && (cmdAction.substring(0, 5).equals("close")))
      {
        Console.out.println("Already closed, use open first");
        cmdexe = 1;
      }
    }

    // Shell escape: "!pwd" prints the local directory, "!ls" lists it, "!cd dir" is rewritten to
    // "lcd dir" and falls through to the lcd handler, and anything else runs through unxsyscmd
    // with its output printed.
    if ((cmdAction.length() > 1) && (cmdAction.substring(0, 1).equals("!")))
    {
      try
      {
        String sysCmd = cmdAction.substring(1, cmdAction.length());
        cetrc.cetrace(2, "Send cmd<" + sysCmd + "> to system", 0);

        if (sysCmd.equals("pwd"))
        {
          Console.out.println(dir);
        }
        else
        {
          if (sysCmd.equals("ls"))
          {
            String lsCmd;
            // On a system with a backslash separator the directory is wrapped in quotes.
            if (ceflsep.equals("\\"))
              lsCmd = sysCmd + " \"" + dir + "\"";
            else
              lsCmd = sysCmd + " " + dir;
            Console.out.println(unxsyscmd(lsCmd));
          }
          else
          {
            if ((sysCmd.length() > 1) && (sysCmd.substring(0, 2).equals("cd")))
            {
              cmdAction = "l" + sysCmd;
            }
            else
            {
              Console.out.println(unxsyscmd(sysCmd));
            }
          }
        }
        cmdexe = 1;
      }
      catch (Exception ex) {
        // A failure returns 1, and exits with EXIT_NCMD under -x.
        error_cep = 1;

        if (cmdftp.result_exit_flag)
          System.exit(EXIT_NCMD);
      }
      // Except for a rewritten lcd line, a shell escape ends here.
      if ((cmdAction.length() > 2) && (!cmdAction.substring(0, 3).equals("lcd")))
      {
        return error_cep;
      }
    }

    try
    {
      // Split on spaces only, so '=' stays inside a word, unlike the pre-connection tokenizer.
      tokens = new StringTokenizer(cmdAction, delimiter);
      if (tokens.hasMoreTokens())
      {
        subcmd = tokens.nextToken();

        cetrc.cetrace(2, "Inside cmdIssued:(" + subcmd + ") with cmdAction:" + cmdAction, 0);

        // get remote [local]. When not connected nothing is sent and cmdexe stays 0, so syntax_ce
        // reports Not logged in.
        if ((subcmd.equals("get")) || (subcmd.equals("recv")))
        {
          if ((tokens.hasMoreTokens() == false) && (conn_host))
          {
            Console.out.print("(Remote File) ");
            String inputLine = recin.readLine();
            tokens = new StringTokenizer(inputLine, delimiter);
            askedInput = 1;
          }

          if ((tokens.hasMoreTokens()) && (conn_host))
          {
            cmdexe = 1;
            src = tokens.nextToken();
            // A quoted name spread over several tokens is joined by extract_cmd_parm and its outer
            // quotes stripped, so the tokens "my and file.txt" become my file.txt.
            if (src.indexOf('"') >= 0)
            {
              src = extract_cmd_parm(cetrc, cmdftp, src, tokens);
              src = src.substring(1, src.length() - 1);
              cetrc.cetrace(2, "extract_cmd_parm--> <" + src + ">", 0);
            }

            if (tokens.hasMoreTokens())
            {
              destFile = tokens.nextToken();

              if (destFile.indexOf('"') >= 0)
              {
                destFile = extract_cmd_parm(cetrc, cmdftp, destFile, tokens);
                destFile = destFile.substring(1, destFile.length() - 1);
                cetrc.cetrace(2, "extract_cmd_parm--> <" + destFile + ">", 0);
              }

              // A local name that is not absolute (no leading / or \, no drive letter as second
              // character) is put under the local directory: out.txt with dir /home/u becomes
              // /home/u/out.txt.
              if ((!destFile.startsWith("/")) && (!destFile.startsWith("\\")) && ((destFile.length() <= 1) || (destFile.charAt(1) != ':')))
                destFile = dir + ceflsep + destFile;
              cetrc.cetrace(2, "got localfile:" + destFile, 0);
            }
            else
            {
              // Without a local name the last segment of the remote name is used: /pub/a.txt and
              // sub/a.txt both give a.txt under the local directory.
              if (src.startsWith("/"))
                n_ptr = src.lastIndexOf("/");
              else {
                n_ptr = src.lastIndexOf("\\");
              }
              if (n_ptr > 0)
              {
                destFile = src.substring(n_ptr + 1, src.length());
                destFile = dir + ceflsep + destFile;
              }
              else
              {
                n_ptr = src.lastIndexOf("/");
                if (n_ptr == -1)
                {
                  destFile = dir + ceflsep + src;
                }
                else
                {
                  destFile = dir + ceflsep + src.substring(n_ptr + 1);
                }
              }
            }

            try
            {
              cetrc.cetrace(2, "Command Struc<" + src + " " + destFile + ">", 0);

              cmdftp.get(cetrc, src, destFile);
            }
            catch (Exception ex)
            {
              // On failure a local file that did not exist before the get is deleted; messages
              // with null after their first character are replaced by a generic one.
              error_cep = 15;
              if (!f_exists_failure) {
                new File(destFile).delete();
              }
              f_exists_failure = false;
              String errmsg = (ex.getMessage() == null) ? "" : ex.getMessage();
              if (errmsg.indexOf("null") > 0)
                Console.out.println("Bad source or destination file; please check both.");
              else {
                Console.out.println(errmsg);
              }
              cetrc.cetrace(2, "Exception_GCMD: " + errmsg, 5);

              // A remote directory named in get gets a hint to use mget.
              if (errmsg.indexOf("not a plain file") >= 0) {
                Console.out.println("Please use mget to get a directory.");
              }
              // An empty message with no file at the destination is reported as a missing path.
              if ((errmsg.length() <= 0) && (!file_exists(destFile))) {
                Console.out.println(destFile + ": A file or directory in the path name does not exist.");
              }

              if (cmdftp.result_exit_flag) {
                cetrc.cetrace(2, "Subcommand get(RETR) Failure occurred", 5);
                System.exit(EXIT_GCMD);
              }
            }
          }
          else if (askedInput != 0)
          {
            Console.out.println("usage:" + subcmd + " remote-file  [ local-file ] ");

            cmdexe = 1;
            askedInput = 0;
          }
        }

        // put local [remote]: the local name is made absolute against the local directory, and
        // without a remote name the local file's last segment is used.
        if ((subcmd.equals("put")) || (subcmd.equals("send")))
        {
          if ((tokens.hasMoreTokens() == false) && (conn_host))
          {
            Console.out.print("(Local File) ");
            String inputLine = recin.readLine();
            tokens = new StringTokenizer(inputLine, delimiter);
            askedInput = 1;
          }
          if ((tokens.hasMoreTokens()) && (conn_host))
          {
            cmdexe = 1;
            src = tokens.nextToken();

            if (src.indexOf('"') >= 0)
            {
              src = extract_cmd_parm(cetrc, cmdftp, src, tokens);

              src = src.substring(1, src.length() - 1);
              cetrc.cetrace(2, "extract_cmd_parm--> <" + src + ">", 0);
            }

            cetrc.cetrace("before fixup: cmdstring path set to: " + src);

            if ((!src.startsWith("/")) && (!src.startsWith("\\")) && ((src.length() <= 1) || (src.charAt(1) != ':')))
            {
              cetrc.cetrace("Appears relative path was specified.");
              src = dir + ceflsep + src;
            }
            else
            {
              cetrc.cetrace("Appears full path was specified.");
            }

            if (tokens.hasMoreTokens())
            {
              destFile = tokens.nextToken();
              if (destFile.indexOf('"') >= 0)
              {
                destFile = extract_cmd_parm(cetrc, cmdftp, destFile, tokens);

                destFile = destFile.substring(1, destFile.length() - 1);
                cetrc.cetrace(2, "extract_cmd_parm--> <" + destFile + ">", 0);
              }
            }
            else
            {
              cetrc.cetrace(2, "Cmd getting file structure", 0);

              // Remote name from the local path: a leading / picks the last /, otherwise the last
              // \; if that is at position 0 or absent, the platform separator is searched instead.
              // c:\data\a.txt gives a.txt.
              if (src.startsWith("/"))
                n_ptr = src.lastIndexOf("/");
              else {
                n_ptr = src.lastIndexOf("\\");
              }
              if (n_ptr > 0)
              {
                destFile = src.substring(n_ptr + 1, src.length());
              }
              else
              {
                if (ceflsep.equals("/"))
                  n_ptr = src.lastIndexOf("/");
                else {
                  n_ptr = src.lastIndexOf("\\");
                }
                if (n_ptr == -1)
                {
                  destFile = src;
                }
                else {
                  destFile = src.substring(n_ptr + 1, src.length());
                }
              }
            }
            try
            {
              // The local file is checked first, so a missing file or a directory fails without
              // talking to the server.
              File tmp_f = new File(src);
              String cPath = tmp_f.getCanonicalPath();
              cetrc.cetrace(2, "Command Struc<" + cPath + " " + destFile + ">", 0);

              if (!tmp_f.exists()) {
                throw new FileNotFoundException("Chosen file does not exist: " + cPath);
              }
              if (!tmp_f.isFile()) {
                throw new FileNotFoundException("Chosen path is not a regular file: " + cPath);
              }

              cetrc.cetrace("put( " + cPath + ", " + destFile + " )");

              cmdftp.put(cetrc, cPath, destFile, cmdftp.append);
            }
            catch (Exception ex)
            {
              error_cep = 15;
              String errmsg = ex.getMessage();

              if (errmsg != null)
              {
                errmsg = errmsg.trim();
                if (errmsg.indexOf("null") > 0)
                {
                  Console.out.println("Bad source or destination file; please check both.");
                }
                else
                {
                  Console.out.println(errmsg);
                }
              }
              cetrc.cetrace(2, "Exception_PCMD: " + errmsg, 4);

              // After a failed put, a reply already waiting on the control channel is read without
              // waiting and printed.
              FtpReply reply = cmdftp.readReplyIfAvailable();
              if (reply != null) {
                Console.out.println(reply.getMessage());
              }

              if (cmdftp.result_exit_flag) {
                cetrc.cetrace(2, "Subcommand put(STOR) Failure occurred", 4);
                System.exit(EXIT_PCMD);
              }

            }

          }
          else if (askedInput != 0)
          {
            Console.out.println("usage:" + subcmd + " local-file remote-file");

            cmdexe = 1;
            askedInput = 0;
          }
        }

        // Each argument is one pattern. For mget and mdelete the remote directory is taken from
        // the pattern or from PWD, a listing is fetched with ndir, and mget_files or mdel_files do
        // the matching; mput hands each pattern to Filelist.flist.
        if ((subcmd.equals("mget")) || (subcmd.equals("mput")) || (subcmd.equals("mdelete")) || (subcmd.equals("mdel")))
        {
          f_file = null;
          // Local target directory with a trailing separator; mget_files appends names to it.
          String destn_path = dir + ceflsep;

          if ((tokens.hasMoreTokens() == false) && (conn_host))
          {
            if ((subcmd.equals("mget")) || (subcmd.equals("mdelete")) || (subcmd.equals("mdel")))
            {
              Console.out.print("(Remote Files) ");
            } else {
              Console.out.print("(Local Files) ");
            }

            String inputLine = recin.readLine();
            tokens = new StringTokenizer(inputLine, delimiter);
            // askedInput is set only if the prompt also gave nothing, so an empty answer prints
            // usage below.
            if (!tokens.hasMoreTokens())
              askedInput = 1;
            else {
              askedInput = 0;
            }
          }

          if (conn_host)
          {
            while (tokens.hasMoreTokens())
            {
              String mfile = null;
              int quoted = 0;
              if (tokens.hasMoreTokens())
              {
                cetrc.cetrace(2, "cmdIssued has more tokens", 0);
                cmdexe = 1;

                mfile = (src = tokens.nextToken());
                cetrc.cetrace(2, "mget|mdel this->" + src, 0);
                if (src.indexOf('"') >= 0)
                {
                  String quotedArg = extract_cmd_parm(cetrc, cmdftp, src, tokens);
                  mfile = (src = quotedArg.substring(1, quotedArg.length() - 1));
                  cetrc.cetrace(2, "extract_cmd_parm--> <" + mfile + ">", 0);

                  quoted = 1;
                }

                // A pattern without any separator: for mget and mdelete the remote directory comes
                // from PWD, with a separator appended, e.g. /pub becomes /pub/.
                if ((src.lastIndexOf("\\") < 0) && (src.lastIndexOf("/") < 0))
                {
                  if (!subcmd.equals("mput"))
                  {
                    if (quoted != 0)
                    {
                      if ((subcmd.equals("mget")) || (subcmd.equals("mdelete")) || (subcmd.equals("mdel")))
                      {
                        if ((mfile.indexOf(' ') <= 0) && (mfile.indexOf("\\") >= 0) && (mfile.indexOf("/") >= 0))
                        {
                          f_file = mfile;
                        }
                        else {
                          f_file = cmdftp.pwd();
                        }

                        cetrc.cetrace(2, "From with $ $ filename specified\n:" + f_file, 0);
                      }

                    }
                    else if ((subcmd.equals("mget")) || (subcmd.equals("mdelete")) || (subcmd.equals("mdel")))
                    {
                      // trcDest is cleared around this internal PWD and set back afterwards.
                      cmdftp.trcDest = false;
                      f_file = cmdftp.pwd();
                      cmdftp.trcDest = true;
                      cetrc.cetrace(2, "From path when only filename specified\n:" + f_file, 0);
                    }

                    if ((f_file.lastIndexOf("/") >= 0) && (!f_file.endsWith("/")))
                      f_file = f_file + "/";
                    else if ((f_file.lastIndexOf("\\") >= 0) && (!f_file.endsWith("\\")))
                      f_file = f_file + "\\";
                  }
                }
                else {
                  if ((subcmd.equals("mget")) || (subcmd.equals("mdelete")) || (subcmd.equals("mdel")))
                  {
                    int f_char_loc = src.lastIndexOf("/");
                    if (f_char_loc < 0) {
                      f_char_loc = src.lastIndexOf("\\");
                    }
                    f_file = src.substring(0, f_char_loc + 1);
                    cetrc.cetrace(2, "From path:" + f_file + "\n" + "To path:" + destn_path, 0);
                  }

                }

                // mput needs no remote listing.
                if ((!subcmd.equals("mget")) && (!subcmd.equals("mdelete")) && (!subcmd.equals("mdel")))
                {
                  fileList = null;
                }
                else
                {
                  String qualifier = "<>";
                  if (mfile.indexOf("\\") >= 0)
                  {
                    qualifier = "\\";
                  }
                  else if (mfile.indexOf("/") >= 0)
                  {
                    qualifier = "/";
                  }
                  if ((no_wild != 0) && (!ce_serv))
                  {
                    if ((mfile.lastIndexOf(qualifier) >= 0) && (mfile.indexOf('*') < 0))
                    {
                      if (mfile.indexOf(' ') < mfile.lastIndexOf(qualifier))
                        mfile = mfile.replace(' ', '*');
                      if (mfile.lastIndexOf(qualifier) == 0) {
                        fileList = cmdftp.ndir(cetrc, "-F " + mfile.substring(0, 1));
                        if (mfile.length() == 1)
                          mfile = "a_l_l";
                        else {
                          mfile = mfile.substring(1, mfile.length());
                        }
                      }
                      else if (mfile.lastIndexOf(qualifier) < mfile.length() - 1)
                      {
                        fileList = cmdftp.ndir(cetrc, "-F " + mfile.substring(0, mfile.lastIndexOf(qualifier)));
                      }
                      else if (mfile.lastIndexOf(qualifier) != mfile.indexOf(qualifier))
                      {
                        String parentDir = mfile.substring(0, mfile.lastIndexOf(qualifier));

                        parentDir = mfile.substring(0, parentDir.lastIndexOf(qualifier));
                        fileList = cmdftp.ndir(cetrc, "-F " + parentDir);
                      }
                      else {
                        fileList = cmdftp.ndir(cetrc, "-F");
                      }

                      if (mfile.indexOf('*') >= 0)
                        mfile = mfile.replace('*', ' ');
                    }
                    else {
                      if (mfile.indexOf('*') < 0)
                        fileList = cmdftp.ndir(cetrc, "-F");
                      else
                        fileList = cmdftp.ndir(cetrc, "-F " + mfile.replace(' ', '*'));
                    }
                  }
                  else {
                    // The pattern itself goes to ndir as the listing argument, and mget_files or
                    // mdel_files then match the returned names.
                    fileList = cmdftp.ndir(cetrc, mfile);
                  }
                }
              }

              // && binds tighter than ||, so the null check applies to mget only.
              if (((fileList != null) && (subcmd.equals("mget"))) || (subcmd.equals("mdelete")) || (subcmd.equals("mdel")))
              {
                String origType = cmdftp.type;

                // A non-ASCII type is sent again quietly after the listing, before files are
                // fetched.
                if (!origType.equals("A"))
                {
                  boolean verbose = false;
                  if (verbose = cmdftp.getVerbose() == true)
                    cmdftp.setVerbose(false);
                  cmdftp.setType(origType);
                  if (verbose)
                    cmdftp.setVerbose(true);
                }

                if (subcmd.equals("mget"))
                  error_cep = mget_files(cetrc, cmdftp, fileList, f_file, destn_path, prompt_flag, mfile);
                if ((subcmd.equals("mdelete")) || (subcmd.equals("mdel")))
                {
                  error_cep = mdel_files(cetrc, cmdftp, fileList, f_file, prompt_flag, mfile);
                }

              }
              else if (subcmd.equals("mput"))
              {
                // Relative mput patterns are resolved against the local directory.
                if ((!src.startsWith("/")) && (!src.startsWith("\\")) && ((src.length() <= 1) || (src.charAt(1) != ':')))
                {
                  src = dir + ceflsep + src;
                  cetrc.cetrace(2, "chaning local file", 0);
                }

                Filelist pt = new Filelist();
                cetrc.cetrace(2, "local_file=" + src, 0);
                cetrc.cetrace(2, "local_dir=" + dir, 0);

                error_cep = pt.flist(cetrc, cmdftp, src, dir, prompt_flag);
              }
              else
              {
                cmdexe = 1;
              }
            }
          }

          if (askedInput != 0)
          {
            if ((subcmd.equals("mget")) || (subcmd.equals("mdelete")) || (subcmd.equals("mdel")))
            {
              Console.out.println("usage: " + subcmd + " remote-files");
            }
            else
            {
              Console.out.println("usage: mput local-files");
            }

            cmdexe = 1;
            askedInput = 0;
          }
        }

        // delete sends DELE for one name; errors are printed with their reply code.
        if ((subcmd.equals("delete")) || (subcmd.equals("del")))
        {
          if ((!tokens.hasMoreTokens()) && (conn_host))
          {
            Console.out.print("Remote File ");
            String inputLine = recin.readLine();
            tokens = new StringTokenizer(inputLine, delimiter);
            askedInput = 1;
          }

          if (tokens.hasMoreTokens())
          {
            cmdexe = 1;
            String remoteFile = tokens.nextToken();

            if (remoteFile.indexOf('"') >= 0)
            {
              remoteFile = extract_cmd_parm(cetrc, cmdftp, remoteFile, tokens);
              remoteFile = remoteFile.substring(1, remoteFile.length() - 1);
              cetrc.cetrace(2, "extract_cmd_parm--> <" + remoteFile + ">", 0);
            }

            try
            {
              cetrc.cetrace(2, "Command Struc<" + remoteFile + ">", 0);

              cmdftp.delete(remoteFile);
            }
            catch (FtpError x)
            {
              // Messages with null after their first character are swapped for a fixed text, so
              // "550 null" shows the fixed text.
              String errmsg = x.getReplyCode() + " " + x.getMessage();
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else
              {
                Console.out.println("Bad Destination File; please check.");
              }
              cetrc.cetrace(2, "FtpError, code = " + x.getReplyCode() + " Reason: " + x.getMessage(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(EXIT_NCMD);
            }
            catch (Exception ex)
            {
              error_cep = 15;
              String errmsg = ex.getMessage() + " ";
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else
              {
                Console.out.println("Bad Destination File; please check both.");
              }
              cetrc.cetrace(2, "Exception_DELC: " + errmsg, 3);

              if (cmdftp.result_exit_flag)
                System.exit(EXIT_NCMD);
            }
          }
          else if (askedInput != 0)
          {
            if (subcmd.equals("delete"))
              Console.out.println("usage: delete remote-file");
            else {
              Console.out.println("usage: del remote-file");
            }

            cmdexe = 1;
            askedInput = 0;
          }
        }

        // site sends SITE plus the rest of the line joined by single spaces; a quoted first
        // argument is joined by extract_cmd_parm, keeps its quotes, and nothing after the closing
        // quote is sent.
        if (subcmd.equals("site"))
        {
          if ((!tokens.hasMoreTokens()) && (conn_host))
          {
            Console.out.print("(Remote Site Information) ");
            String inputLine = recin.readLine();
            tokens = new StringTokenizer(inputLine, delimiter);
            askedInput = 1;
          }

          if (tokens.hasMoreTokens())
          {
            cmdexe = 1;
            String siteCmd = tokens.nextToken();

            if (siteCmd.indexOf('"') >= 0)
            {
              siteCmd = extract_cmd_parm(cetrc, cmdftp, siteCmd, tokens);

              cetrc.cetrace(2, "extract_cmd_parm--> <" + siteCmd + ">", 0);
            }
            else
            {
              while (tokens.hasMoreTokens())
              {
                siteCmd = siteCmd + " " + tokens.nextToken();
              }

            }

            cetrc.cetrace(2, "Command Struc<" + siteCmd + ">", 0);
            try
            {
              cmdftp.site(cetrc, siteCmd);
            }
            catch (FtpError x)
            {
              String errmsg = x.getReplyCode() + " " + x.getMessage();
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else {
                Console.out.println("Bad site command syntax; please check.");
              }
              cetrc.cetrace(2, "FtpError, code = " + x.getReplyCode() + " Message: " + x.getMessage(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(EXIT_NCMD);
            }
            catch (Exception ex)
            {
              error_cep = 15;
              String errmsg = ex.getMessage() + " ";
              // Here a message without null goes only to the trace; only a null-bearing one
              // prints.
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                cetrc.cetrace(2, "Exception_SITE: " + ex.getMessage(), 3);
              }
              else {
                Console.out.println("Bad site command syntax; please check.");
              }
              if (cmdftp.result_exit_flag)
                System.exit(EXIT_NCMD);
            }
          }
          else if (askedInput != 0)
          {
            Console.out.println("usage:" + subcmd + " Remote Site Information");
            cmdexe = 1;
            askedInput = 0;
          }
        }
        // cd sends CDUP for .. and CWD otherwise; cmdexe is set even without an argument, so an
        // unconnected cd with no argument prints nothing.
        if (subcmd.equals("cd"))
        {
          if ((tokens.hasMoreTokens() == false) && (conn_host))
          {
            Console.out.print("(Remote directory) ");
            String inputLine = recin.readLine();
            tokens = new StringTokenizer(inputLine, delimiter);
            askedInput = 1;
          }
          cmdexe = 1;

          if (tokens.hasMoreTokens())
          {
            String remoteDir = tokens.nextToken();

            if (remoteDir.indexOf('"') >= 0)
            {
              remoteDir = extract_cmd_parm(cetrc, cmdftp, remoteDir, tokens);
              remoteDir = remoteDir.substring(1, remoteDir.length() - 1);
              cetrc.cetrace(2, "extract_cmd_parm--> <" + remoteDir + ">", 0);
            }

            cetrc.cetrace(2, "Command Struc<" + remoteDir + ">", 0);
            try
            {
              cmdftp.cd(remoteDir);
            }
            catch (Exception ex)
            {
              error_cep = 15;
              String errmsg = ex.getMessage() + " ";
              if (errmsg.indexOf("null") > 0)
              {
                Console.out.println("Bad Destination File; please check both.");
              }
              else
              {
                Console.out.println(errmsg);
              }
              cetrc.cetrace(2, "Exception_CWD: " + errmsg, 3);

              if (cmdftp.result_exit_flag)
                System.exit(EXIT_NCMD);
            }
          }
          else if (askedInput != 0)
          {
            Console.out.println("usage: cd remote-directory");
            askedInput = 0;
          }
        }

        // binary and ascii send TYPE at once while connected.
        if ((subcmd.equals("binary")) || (subcmd.equals("bin")) || (subcmd.equals("b")))
        {
          cmdexe = 1;
          if (conn_host)
          {
            cmdftp.setType("I");
          }
          else
          {
            Console.out.println("Connect to remote host before issuing this command.");
          }
        }

        if ((subcmd.equals("ascii")) || (subcmd.equals("asc")) || (subcmd.equals("a")))
        {
          cmdexe = 1;
          if (conn_host)
          {
            cmdftp.setType("A");
          }
          else
          {
            Console.out.println("Connect to remote host before issuing this command.");
          }
        }
        // debug N sets the level (a non-numeric word gives 0), an optional second word names the
        // debug file unless one is already open, and plain debug raises the level by one, e.g. 2
        // to 3. A level above 0 opens the file if needed and turns tracing on; 0 turns it off and
        // closes the file.
        if (subcmd.equals("debug"))
        {
          cmdexe = 1;
          if (tokens.hasMoreTokens())
          {
            String targ1 = tokens.nextToken();
            if (Character.isDigit(targ1.charAt(0)))
            {
              try {
                cetrc.setDebugLevel(Integer.parseInt(targ1));
              } catch (NumberFormatException e) {
                cetrc.setDebugLevel(0);
              }
            }
            else {
              cetrc.setDebugLevel(0);
            }
            if (tokens.hasMoreTokens()) {
              String debugFile = tokens.nextToken();
              if ((cetrc.getDebugFile() != null) && (cetrc.getFileOpened()))
              {
                Console.out.println("Debug File already set to \"" + cetrc.getDebugFile() + "\".");
              }
              else {
                cetrc.setDebugFile(debugFile);
              }

            }

          }
          else
          {
            cetrc.setDebugLevel(cetrc.getDebugLevel() + 1);
          }

          if (cetrc.getDebugLevel() > 0)
          {
            Console.out.println("Debugging Enabled (level=" + cetrc.getDebugLevel() + ").");

            if (!cetrc.getFileOpened())
              cetrc.openDebugFile(cetrc.getDebugFile());
            cmdftp.setTrace(true);
            if (cmdftp.sslParams != null)
              cmdftp.sslParams.setDebugFlag();

            if (cetrc.getFileOpened())
            {
              Console.out.println("Debugging Output to file \"" + cetrc.getDebugFile() + "\".");

            }
            else {
              Console.out.println("Debugging Output to standard output stream.");
            }

          }
          else
          {
            cmdftp.setTrace(false);
            cetrc.setDebugLevel(0);
            if (cetrc.getFileOpened())
            {
              cetrc.closeDebugFile();
            }
            Console.out.println("CEFTP Debugging Off.");
          }

        }

        // Only the local flag changes; no server command is sent.
        if (subcmd.equals("passive"))
        {
          cmdexe = 1;
          if (cmdftp.pasvmode)
          {
            cetrc.cetrace(2, "Passive mode off.", 0);
            Console.out.println("Passive mode off.");
            cmdftp.pasvmode = false;
          }
          else
          {
            cetrc.cetrace(2, "Passive mode on.", 0);
            Console.out.println("Passive mode on.");
            cmdftp.pasvmode = true;
          }
        }

        // lcd converts separators to the platform's when the other kind appears after the first
        // character, resolves a relative path against the directory the command started in, and
        // stores a real directory as an absolute path without trailing separator. lcd without
        // argument returns to the start-up directory.
        if (subcmd.equals("lcd"))
        {
          cmdexe = 1;
          if (tokens.hasMoreTokens())
          {
            user_dir = tokens.nextToken();
            if ((ceflsep.equals("/")) && (user_dir.lastIndexOf("\\") > 0))
              user_dir = user_dir.replace('\\', '/');
            else if ((ceflsep.equals("\\")) && (user_dir.lastIndexOf("/") > 0)) {
              user_dir = user_dir.replace('/', '\\');
            }
            if (user_dir.indexOf('"') >= 0)
            {
              user_dir = extract_cmd_parm(cetrc, cmdftp, user_dir, tokens);
              user_dir = user_dir.substring(1, user_dir.length() - 1);

              cetrc.cetrace(1, "extract_cmd_parm--> <" + user_dir + ">", 0);
            }

            if ((!user_dir.startsWith("/")) && (!user_dir.startsWith("\\")) && ((user_dir.length() <= 1) || (user_dir.charAt(1) != ':')))
            {
              user_dir = dir + ceflsep + user_dir;
            }

            File dest = new File(user_dir);
            if (dest.isDirectory())
            {
              user_dir = dest.getAbsolutePath();
              if (user_dir.endsWith(ceflsep))
                user_dir = user_dir.substring(0, user_dir.length() - 1);
              org_user_dir = user_dir;
              Console.out.println("Local directory now  " + user_dir);
              cetrc.cetrace(1, "Local directory now " + user_dir, 0);
            }
            else
            {
              Console.out.println(user_dir + " is not a directory.");
              // A path that is not a directory restores the last good one.
              user_dir = org_user_dir;
            }
          }
          else
          {
            user_dir = ceudir;
            Console.out.println("Local directory now  " + user_dir);
          }

        }

        if (subcmd.equals("pwd"))
        {
          cmdexe = 1;
          cetrc.cetrace(2, "pwd subcommand", 0);
          try
          {
            // The directory is printed by readReply while verbose is on; pwd's own return value is
            // not used here.
            cmdftp.pwd();
          }
          catch (FtpError x)
          {
            String errmsg = x.getReplyCode() + " " + x.getMessage();
            if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
            {
              Console.out.println(errmsg);
            }
            else {
              Console.out.println("Bad site command syntax; please check.");
            }
            cetrc.cetrace(2, "FtpError, code = " + x.getReplyCode() + " Message: " + x.getMessage(), 3);

            if (cmdftp.result_exit_flag)
              System.exit(EXIT_NCMD);
          }
          catch (Exception ex)
          {
            error_cep = 15;
            String errmsg = ex.getMessage() + " ";
            if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
            {
              Console.out.println(errmsg);
            }
            else {
              Console.out.println("Bad site command syntax; please check.");
            }
            cetrc.cetrace(2, "Exception_SITE: " + ex.getMessage(), 3);

            if (cmdftp.result_exit_flag)
              System.exit(EXIT_NCMD);
          }
        }
        // dir passes true as getList's flag and ls, ndir, nls and nlist pass false. A second
        // argument names a local file; answering y or Y writes the listing there instead of the
        // screen.
        if ((subcmd.equals("dir")) || (subcmd.equals("ls")) || (subcmd.equals("ndir")) || (subcmd.equals("nls")) || (subcmd.equals("nlist")))
        {
          String origtyp = cmdftp.type;
          cmdexe = 1;
          String display = "y";
          boolean dirlist = false;

          if (subcmd.equals("dir"))
            dirlist = true;

          cetrc.cetrace(1, "In DIR - dirlist = " + dirlist, 0);
          if (!conn_host) {
            Console.out.println("Not logged in.");
          }
          else {
            try {
              String[] listing;
              if (tokens.hasMoreTokens())
              {
                String dirarg = tokens.nextToken();

                if (dirarg.indexOf('"') >= 0)
                {
                  dirarg = extract_cmd_parm(cetrc, cmdftp, dirarg, tokens);
                  dirarg = dirarg.substring(1, dirarg.length() - 1);

                  cetrc.cetrace(2, "extract_cmd_parm--> <" + dirarg + ">", 0);
                }

                if (tokens.hasMoreTokens())
                {
                  destFile = tokens.nextToken();

                  Console.out.print("output to local-file:" + destFile + " ? ");
                  String inputLine = recin.readLine();
                  if (("y".equals(inputLine)) || ("Y".equals(inputLine)))
                    display = "n";
                }

                if (dirlist)
                  listing = cmdftp.dir(cetrc, dirarg);
                else
                  listing = cmdftp.ndir(cetrc, dirarg);
              }
              else {
                cetrc.cetrace(1, "Calling cmdftp.dir=" + (cmdftp == null ? "NULL" : "NOT NULL"), 0);

                if (dirlist) {
                  listing = cmdftp.dir(cetrc);
                }
                else
                  listing = cmdftp.ndir(cetrc);
                cetrc.cetrace(1, "Done Calling cmdftp.dir...", 0);
              }
              // Same quiet TYPE re-send as for mget after a listing.
              if (!origtyp.equals("A"))
              {
                boolean verbose = false;
                if (verbose = cmdftp.getVerbose() == true)
                  cmdftp.setVerbose(false);
                cmdftp.setType(origtyp);
                if (verbose)
                  cmdftp.setVerbose(true);
              }
              if ((listing != null) && (display.equals("y")))
              {
                for (int i = 0; i < listing.length; i++)
                  Console.out.println(listing[i]);
              }
              else if (display.equals("n"))
              {
                try (PrintWriter wrt = new PrintWriter(new BufferedWriter(
                  new FileWriter(destFile)))) {
                  for (int i = 0; i < listing.length; i++)
                    wrt.println(listing[i]);
                }
              }
              else
              {
                // A null listing with display y reports that no data arrived.
                cetrc.cetrace(2, "Client SubCommand (none-copy) Failure occurred\n display=" + display + "and dir=" + listing, 3);
                if (display.equals("y"))
                {
                  Console.err.println("No data bytes were received");
                }
              }
            }
            catch (Exception ex) {
              error_cep = 15;
              String errmsg = ex.getMessage() + " ";
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else
              {
                Console.out.println("Remote Server did not respond; please check connection");
              }
              cetrc.cetrace(2, "Exception_LIST: " + errmsg, 3);

              if (cmdftp.result_exit_flag)
                System.exit(EXIT_NCMD);
            }
          }
        }

        // close returns 10 so CeCmdClient leaves its command loop; quit and bye first run close
        // through a recursive call, then send QUIT, print the end message and exit with status 0.
        if ((subcmd.equals("close")) || (subcmd.equals("quit")) || (subcmd.equals("bye")))
        {
          cmdexe = 1;
          error_cep = 10;

          if ((subcmd.equals("quit")) || (subcmd.equals("bye")))
          {
            cmdIssued("close", cmdftp);
            cetrc.cetrace(2, "Quit connection in cmdIssued()", 0);
            quit_conn(cmdftp, true);
            endmsg();
            System.exit(EXIT_FTPC);
          }
          else if (conn_host) {
            cetrc.cetrace(2, "Close connection in cmdIssued()", 0);
            // The close works on the static ftp, not on cmdftp.
            quit_conn(ftp, true);
            close_msg(ftp);
            startup_val = 0;
          }
        }

        if (subcmd.equals("prompt"))
        {
          cmdexe = 1;
          if (prompt_flag)
          {
            prompt_flag = false;
            Console.out.println("Interactive mode off.");
          }
          else
          {
            prompt_flag = true;
            Console.out.println("Interactive mode on.");
          }
          cetrc.cetrace(2, "Interactive mode:" + prompt_flag, 0);
        }
        if (subcmd.equals("verbose"))
        {
          cmdexe = 1;
          if (cmdftp.getVerbose())
          {
            cmdftp.setVerbose(false);
            Console.out.println("Verbose mode off.");
          }
          else
          {
            cmdftp.setVerbose(true);
            Console.out.println("Verbose mode on.");
          }
          cetrc.cetrace(2, "Verbose mode:" + cmdftp.getVerbose(), 0);
        }

        if (subcmd.equals("type"))
        {
          cmdexe = 1;
          if (conn_host)
          {
            cmdftp.showType(cmdftp.type);
          }
          else {
            Console.out.println("Connect to remote host before issuing this command.");
          }
        }
        // status prints the shared session flags and works whether or not a connection exists.
        if (subcmd.equals("status"))
        {
          cmdexe = 1;
          if (!conn_host)
            Console.out.println("Not connected");
          else {
            Console.out.println("Connected to " + host);
          }
          Console.out.print("Type: ");
          if (cmdftp.type.equals("I"))
            Console.out.print("binary");
          else if (cmdftp.type.equals("A"))
            Console.out.print("ascii");
          else
            Console.out.print(cmdftp.type);
          Console.out.print("; Verbose: ");
          if (cmdftp.getVerbose())
            Console.out.print("On");
          else
            Console.out.print("Off");
          Console.out.print("; Prompting: ");
          if (prompt_flag)
            Console.out.print("On");
          else
            Console.out.print("Off");
          Console.out.println("; Debugging: " + cetrc.getDebugLevel());
        }
        // quote sends its arguments as a raw command; a quoted first argument loses its outer
        // quotes and the remaining words follow it.
        if (subcmd.equals("quote"))
        {
          if ((tokens.hasMoreTokens() == false) && (conn_host))
          {
            Console.out.print("(Command line to send) ");

            String inputLine = recin.readLine();
            tokens = new StringTokenizer(inputLine, delimiter);
            askedInput = 1;
          }

          if (tokens.hasMoreTokens())
          {
            cmdexe = 1;
            String cmdLine = tokens.nextToken();
            if (cmdLine.indexOf('"') >= 0)
            {
              cmdLine = extract_cmd_parm(cetrc, cmdftp, cmdLine, tokens);

              cmdLine = cmdLine.substring(1, cmdLine.length() - 1);

              cetrc.cetrace(2, "extract_cmd_parm--> <" + cmdLine + ">", 0);
            }

            // quote sends the first argument and every further word on the line.
            while (tokens.hasMoreTokens())
              cmdLine = cmdLine + " " + tokens.nextToken();
            cetrc.cetrace(2, "Command Struc<" + cmdLine + ">", 0);
            try
            {
              cmdftp.command(cmdLine);
            }
            catch (FtpError x)
            {
              String errmsg = x.getReplyCode() + " " + x.getMessage();
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else {
                Console.out.println("Bad command syntax; please check.");
              }
              cetrc.cetrace(2, subcmd + " FtpError, code = " + x.getReplyCode() + " Message: " + x.getMessage(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(EXIT_NCMD);
            }
            catch (Exception ex)
            {
              error_cep = 15;
              String errmsg = ex.getMessage() + " ";
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else {
                Console.out.println("Bad command syntax; please check.");
              }
              cetrc.cetrace(2, subcmd + " Exception: " + ex.getMessage(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(EXIT_NCMD);
            }
          }
          else if (askedInput != 0)
          {
            Console.out.println("usage:" + subcmd + " command line to send");
            cmdexe = 1;
            askedInput = 0;
          }
        }

        // account sends the words after it upper-cased as a raw command, so "account acct pw1"
        // sends ACCT PW1. Without an argument the line falls to syntax_ce.
        if ((subcmd.equals("account")) && 
          (tokens.hasMoreTokens()))
        {
          cmdexe = 1;
          String acctCmd = tokens.nextToken();
          if (acctCmd.indexOf('"') >= 0)
          {
            acctCmd = extract_cmd_parm(cetrc, cmdftp, acctCmd, tokens);

            cetrc.cetrace(2, "extract_cmd_parm--> <" + acctCmd + ">", 0);
          }

          while (tokens.hasMoreTokens())
            acctCmd = acctCmd + " " + tokens.nextToken();
          cetrc.cetrace(2, "Command Struc<" + acctCmd + ">", 0);

          try
          {
            cmdftp.command(acctCmd.toUpperCase());
          }
          catch (FtpError x)
          {
            String errmsg = x.getReplyCode() + " " + x.getMessage();
            if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
            {
              Console.out.println(errmsg);
            }
            else
            {
              Console.out.println("Bad command syntax; please check.");
            }
            cetrc.cetrace(2, subcmd + " FtpError, code = " + x.getReplyCode() + " Message: " + x.getMessage(), 3);

            if (cmdftp.result_exit_flag)
              System.exit(EXIT_NCMD);
          }
          catch (Exception ex)
          {
            error_cep = 15;
            String errmsg = ex.getMessage() + " ";
            if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
            {
              cetrc.cetrace(2, subcmd + " Exception_QUOTE: " + errmsg, 3);
            }
            else
            {
              Console.out.println("Bad command syntax; please check.");
            }

            if (cmdftp.result_exit_flag) {
              System.exit(EXIT_NCMD);
            }

          }

        }

        // mkdir sends MKD with the name, prompting for it when missing.
        if (subcmd.equals("mkdir"))
        {
          if ((!tokens.hasMoreTokens()) && (conn_host))
          {
            Console.out.print("Directory name ");
            String inputLine = recin.readLine();
            tokens = new StringTokenizer(inputLine, delimiter);

            askedInput = 1;
          }
          if (tokens.hasMoreTokens())
          {
            cmdexe = 1;
            String dirName = tokens.nextToken();
            if (dirName.indexOf('"') >= 0)
            {
              dirName = extract_cmd_parm(cetrc, cmdftp, dirName, tokens);

              dirName = dirName.substring(1, dirName.length() - 1);
              cetrc.cetrace(2, "extract_cmd_parm--> <" + dirName + ">", 0);
            }

            String ftpCmd = "MKD " + dirName;
            cetrc.cetrace(2, "Command Struc<" + ftpCmd + ">", 0);

            try
            {
              cmdftp.command(ftpCmd);
            }
            catch (FtpError x)
            {
              String errmsg = x.getReplyCode() + " " + x.getMessage();
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else
              {
                Console.out.println("Bad command syntax; please check.");
              }

              cetrc.cetrace(2, subcmd + " FtpError, code = " + x.getReplyCode() + " Message: " + x.getMessage(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(EXIT_NCMD);
            }
            catch (Exception ex)
            {
              error_cep = 15;
              String errmsg = ex.getMessage() + " ";
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else
              {
                Console.out.println("Bad command syntax; please check.");
              }
              cetrc.cetrace(2, subcmd + " Exception: " + ex.getMessage(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(EXIT_NCMD);
            }
          }
          else if (askedInput != 0)
          {
            Console.out.println("usage: " + subcmd + " directory-name");
            cmdexe = 1;
            askedInput = 0;
          }
        }

        // rmdir sends RMD with the name, prompting for it when missing.
        if (subcmd.equals("rmdir"))
        {
          if ((!tokens.hasMoreTokens()) && (conn_host))
          {
            Console.out.print("Directory name ");
            String inputLine = recin.readLine();
            tokens = new StringTokenizer(inputLine, delimiter);

            askedInput = 1;
          }

          if (tokens.hasMoreTokens())
          {
            cmdexe = 1;
            String dirName = tokens.nextToken();
            if (dirName.indexOf('"') >= 0)
            {
              dirName = extract_cmd_parm(cetrc, cmdftp, dirName, tokens);

              dirName = dirName.substring(1, dirName.length() - 1);
              cetrc.cetrace(2, "extract_cmd_parm--> <" + dirName + ">", 0);
            }

            String ftpCmd = "RMD " + dirName;
            cetrc.cetrace(2, "Command Struc<" + ftpCmd + ">", 0);

            try
            {
              cmdftp.command(ftpCmd);
            }
            catch (FtpError x)
            {
              String errmsg = x.getReplyCode() + " " + x.getMessage();
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else
              {
                Console.out.println("Bad command syntax; please check.");
              }

              cetrc.cetrace(2, subcmd + " FtpError, code = " + x.getReplyCode() + " Message: " + x.getMessage(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(EXIT_NCMD);
            }
            catch (Exception ex)
            {
              error_cep = 15;
              String errmsg = ex.getMessage() + " ";
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else
              {
                Console.out.println("Bad command syntax; please check.");
              }
              cetrc.cetrace(2, subcmd + " Exception: " + ex.getMessage(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(EXIT_NCMD);
            }
          }
          else if (askedInput != 0)
          {
            Console.out.println("usage: " + subcmd + " directory-name");
            cmdexe = 1;
            askedInput = 0;
          }
        }

        if (subcmd.equals("rename"))
        {
          // step 0 sends RNFR, step 1 sends RNTO; a failure skips the remaining step
          for (int step = 0; step < 2; step++)
          {
            // Each step prompts for its name when the line has no more words.
            if ((tokens.hasMoreTokens() == false) && (conn_host))
            {
              if (step == 0)
                Console.out.print("From name ");
              else {
                Console.out.print("To name ");
              }

              String inputLine = recin.readLine();
              tokens = new StringTokenizer(inputLine, delimiter);

              askedInput = 1;
            }

            if (tokens.hasMoreTokens())
            {
              cmdexe = 1;
              String fileName = tokens.nextToken();
              if (fileName.indexOf('"') >= 0)
              {
                fileName = extract_cmd_parm(cetrc, cmdftp, fileName, tokens);
                fileName = fileName.substring(1, fileName.length() - 1);
                cetrc.cetrace(2, "extract_cmd_parm--> <" + fileName + ">", 0);
              }

              String ftpCmd;
              if (step == 0)
                ftpCmd = "RNFR " + fileName;
              else {
                ftpCmd = "RNTO " + fileName;
              }

              cetrc.cetrace(2, "Command Struc<" + ftpCmd + ">", 0);

              try
              {
                cmdftp.command(ftpCmd);
              }
              catch (FtpError x)
              {
                // Raising step inside the handler, on top of the loop's own increment, ends the
                // loop after a failed RNFR so RNTO is not sent.
                step++;
                String erstmsg = x.getReplyCode() + " " + x.getMessage();
                if ((erstmsg.indexOf("null") <= 0) && (erstmsg.lastIndexOf("null") <= 0))
                {
                  Console.out.println(erstmsg);
                }
                else {
                  Console.out.println("Bad command syntax; please check.");
                }
                cetrc.cetrace(2, subcmd + " FtpError, code = " + x.getReplyCode() + " Message: " + x.getMessage(), 3);

                if (cmdftp.result_exit_flag)
                  System.exit(EXIT_NCMD);
              }
              catch (Exception ex)
              {
                step++;
                error_cep = 15;
                String errmsg = ex.getMessage() + " ";
                if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
                {
                  Console.out.println(errmsg);
                }
                else
                {
                  Console.out.println("Bad command syntax; please check.");
                }
                cetrc.cetrace(2, subcmd + " Exception: " + ex.getMessage(), 3);

                if (cmdftp.result_exit_flag)
                  System.exit(EXIT_NCMD);
              }
            }
            else if (askedInput != 0)
            {
              // An empty answer ends both steps.
              step = 2;
              Console.out.println("usage: " + subcmd + " from-name to-name");
              cmdexe = 1;
              askedInput = 0;
            }
          }
        }
        // The server's help text is printed by readReply while verbose is on.
        if (subcmd.equals("remotehelp"))
        {
          cmdexe = 1;
          cetrc.cetrace(2, "Command Struc<HELP>", 0);
          try
          {
            cmdftp.command("HELP");
          }
          catch (FtpError x)
          {
            String errmsg = x.getReplyCode() + " " + x.getMessage();
            if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
            {
              Console.out.println(errmsg);
            }
            else {
              Console.out.println("Bad command syntax; please check.");
            }
            cetrc.cetrace(2, subcmd + " FtpError, code = " + x.getReplyCode() + " Message: " + x.getMessage(), 3);

            if (cmdftp.result_exit_flag)
              System.exit(EXIT_NCMD);
          }
          catch (Exception ex)
          {
            error_cep = 15;
            String errmsg = ex.getMessage() + " ";
            if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
            {
              Console.out.println(errmsg);
            }
            else {
              Console.out.println("Bad command syntax; please check.");
            }
            cetrc.cetrace(2, subcmd + " Exception: " + ex.getMessage(), 3);

            if (cmdftp.result_exit_flag)
              System.exit(EXIT_NCMD);
          }
        }
        // help topic prints one line for a known subcommand; unknown topics print help not found.
        if ((subcmd.equals("help")) || (subcmd.equals("?")))
        {
          cmdexe = 1;
          if (tokens.hasMoreTokens())
          {
            String topic = tokens.nextToken();
            if ((topic.equals("get")) || (topic.equals("recv")))
              Console.out.println(topic + " - requests a formatted document of data from the host site");
            else if ((topic.equals("put")) || (topic.equals("send")))
              Console.out.println(topic + " - sends a document of data to the host site");
            else if (topic.equals("mput"))
              Console.out.println(topic + " -  sends multiple documents of data from the host site");
            else if (topic.equals("mget"))
              Console.out.println(topic + " - receives multiple documents of data from the host site");
            else if (topic.equals("cd"))
              Console.out.println(topic + " - changes the working mailbox ID");
            else if ((topic.equals("delete")) || (topic.equals("del")))
              Console.out.println(topic + " - flags a document of data as deleted");
            else if ((topic.equals("dir")) || (topic.equals("ls")))
              Console.out.println(topic + " - requests a formatted listing of documents from the host site");
            else if (topic.equals("debug"))
              Console.out.println(topic + " - toggles debug to Standard Output or to a file");
            else if ((topic.equals("mdelete")) || (topic.equals("mdel")))
              Console.out.println(topic + " - flags multiple documents of data as deleted");
            else if (topic.equals("pwd"))
              Console.out.println(topic + " - prints the working mailbox ID");
            else if (topic.equals("user"))
              Console.out.println(topic + " - send new user information to host site (Ex. ceftp>user userid userpwd)");
            else if ((topic.equals("quit")) || (topic.equals("bye")))
              Console.out.println(topic + " - close all connections and exit");
            else if ((topic.equals("binary")) || (topic.equals("bin")) || (topic.equals("b")))
              Console.out.println(topic + " - set binary transfer type");
            else if ((topic.equals("ascii")) || (topic.equals("asc")) || (topic.equals("a")))
              Console.out.println(topic + " - set ascii transfer type");
            else if (topic.equals("prompt"))
              Console.out.println(topic + " - forces interactive prompting on multiple commands");
            else if (topic.equals("passive"))
              Console.out.println(topic + " - notifies the server of a passive mode connection");
            else if (topic.equals("verbose"))
              Console.out.println(topic + " - toggles verbose mode (default on)");
            else if (topic.equals("open"))
              Console.out.println(topic + " - notifies the client to connect to a remote ftp server");
            else if (topic.equals("locsite"))
              Console.out.println(topic + " - sets the security configuration parameters");
            else if (topic.equals("close"))
              Console.out.println(topic + " - terminate ftp session");
            else if (topic.equals("lcd"))
              Console.out.println(topic + " - change local working directory");
            else if (topic.equals("site"))
              Console.out.println(topic + " - site specific commands");
            else if (topic.equals("status"))
              Console.out.println(topic + " - show current status");
            else if (topic.equals("portrange")) {
              Console.out.println(topic + " - display setting or create new.");
              Console.out.println("  format=[retries/retrywait/]range[,range]");
            }
            else if ((topic.equals("?")) || (topic.equals("help")))
              Console.out.println(topic + " - print local help information");
            else if (topic.equals("rename"))
              Console.out.println(topic + " - rename a file to a new name");
            else if (topic.equals("type"))
              Console.out.println(topic + " - print transfer data type");
            else {
              Console.out.println("help not found");
            }

          }
          else
          {
            Console.out.println(supphelp);
          }

        }

        // No handler took the line: syntax_ce reports it.
        if (cmdexe == 0)
        {
          cetrc.cetrace(10, "cmdexe == 0, calling syntax_ce, subcommand=" + subcmd, 0);
          syntax_ce(subcmd, cmdftp);
        }
        else {
          if (INT_SRV != null)
          {
            cetrc.cetrace(2, "Sending logData to:" + INT_SRV, 3);
            if (INT_SRV.equals("Enterprise NT"))
            {
            }
            cetrc.cetrace(2, "Finished sending logData to:" + INT_SRV, 3);
          }
        }

      }

    }
    catch (FtpError x)
    {
      // Failures that escaped the handlers: an FtpError exits with status 0 under -x, other
      // exceptions with EXIT_NCMD.
      String errmsg = x.getReplyCode() + " " + x.getMessage();
      if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
      {
        Console.out.println(errmsg);
      }
      else
      {
        Console.out.println("(" + subcmd + ") SubCommand failed.");
      }
      cetrc.cetrace(2, "FtpError, code = " + x.getReplyCode() + " Message: " + x.getMessage(), 0);

      if (cmdftp.result_exit_flag)
        System.exit(EXIT_FTPC);
    }
    catch (IOException x)
    {
      error_cep = 15;
      String errmsg = x.getMessage() + " ";
      if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
      {
        Console.out.println(errmsg);
      }
      else
      {
        Console.out.println("(" + subcmd + ") SubCommand failed.");
      }
      cetrc.cetrace(2, "IOException: " + errmsg, 3);

      if (cmdftp.result_exit_flag)
        System.exit(EXIT_NCMD);
    }
    catch (Exception ex)
    {
      error_cep = 15;
      String errmsg = ex.getMessage() + " ";
      if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
      {
        Console.out.println(errmsg);
      }
      else {
        Console.out.println("(" + subcmd + ") SubCommand failed.");
      }
      cetrc.cetrace(2, "Exception: " + errmsg, 3);

      if (cmdftp.result_exit_flag) {
        System.exit(EXIT_NCMD);
      }
    }

    System.gc();
    return error_cep;
  }

	/**
	 * Returns false only for an argument starting with '-', so callers reject an option value that
	 * is really the next option. An empty string throws, which eval_cmdline's catch reports.
	 */
	public static  boolean cmdl_chk(String cmdl_str){
    boolean cmdl_chk_ret = true; 
    if (cmdl_str.substring(0,1).equals("-")) cmdl_chk_ret = false;
    return cmdl_chk_ret;
	}
    


	// Touches the control socket so that a missing or broken channel raises an IOException.
	public static void checkCtlChannel( CeftpInternal client ) throws IOException {
		try {
			// The SSL socket is probed only while it is in use; a null socket throws
			// NullPointerException, which is rethrown as IOException like any other failure.
			if ( security_flag && security_active ) {
				client.controlSSLSocket.getInetAddress() ;
				client.controlSSLSocket.getLocalAddress();
				client.controlSSLSocket.getPort();
				client.controlSSLSocket.getLocalPort();
			}
			else {
				client.controlSocket.getInetAddress() ;
				client.controlSocket.getLocalAddress();
				client.controlSocket.getPort();
				client.controlSocket.getLocalPort();
			}
		}  
		catch (Exception e) {
			throw new IOException(e.getMessage()) ;
		}
	}


	/**
	 * Sends one command line and reads its complete reply. Writes go to the SSL stream while the
	 * channel is protected and CCC is not active, otherwise to the plain stream. A reply of type 4
	 * or 5 is then thrown as FtpError, while command_code and reply still hold the answer.
	 */
	public synchronized void command(String command)
    throws FtpError, IOException
	{
		String tracemsg;
		CError cc = CError.getInstance();

		// send only when connected
		
		if (isConnected()) {
			String enc = "";
			if (security_flag && security_active && !cccActive) {
				if (cc.getDebugLevel()>3)
					enc = "Encrypted: ";
				// PASS lines are masked in the trace.
				tracemsg = (command.startsWith("PASS")	? "<PASS ******>" : "<" + command + ">");
				cc.cetrace(2, enc+tracemsg, 0);
				// Each line ends with CRLF and is flushed at once so the server has it before the
				// reply is awaited.
				controlSSLOut.write(command + "\r\n");
				controlSSLOut.flush();
			}
			else {
				if (cc.getDebugLevel()>3)
					enc = "Clear: ";
				tracemsg = (command.startsWith("PASS")	? "<PASS ******>" : "<" + command + ">");
				cc.cetrace(2, enc+tracemsg, 0);
				controlOut.write(command + "\r\n");
				controlOut.flush();
			}
			
			// Read failures, including the EOFException for a closed connection, come back as
			// IOException carrying only the original message.
			try {
				readReply();
			} 
			catch (IOException ioe ) {
			    throw new IOException(ioe.getMessage()) ;
			} 
			catch (Exception e ) {
				throw new IOException(e.getMessage());
			} 
		} 
		else {
		// if not connected, fake reply
			reply = new FtpReplyImpl(530, "Not logged in.");
		}

		// reply errors are exceptions
		int retval = getReply().getType();
		// The fake 530 while disconnected also goes through this test.
		if (retval != 4 && retval != 5) return;
		throw new FtpError(getReply());
	}


	public synchronized void connect ( ) 
    throws UnknownHostException, IOException
	{
		// Reconnects to the shared host.
		this.connect( host ) ;
	}


	/**
	 * The host argument shadows the static field; setHost stores it there once it resolves. An
	 * existing connection is dropped first.
	 */
	public synchronized void connect(String host)
    throws UnknownHostException, IOException
	{
		String tracemsg;
		CError cc = CError.getInstance();
		InetAddress cra = null;

		if (this.isConnected()) {
			this.disconnect();
		}

		tracemsg = "Resolving: " + host ;
        cc.cetrace(1, tracemsg, 0);
        try {
			// A name that does not resolve is traced and rethrown, leaving host unchanged.
			cra = InetAddress.getByName(host);
			tracemsg = "Resolved: " + cra ;
			cc.cetrace(1, tracemsg, 0);
        }
        catch (UnknownHostException uhe ) {
            tracemsg = "Resolve Exception: " +uhe.getMessage();
            cc.cetrace(1, tracemsg, 0);
            throw uhe;
        }
        setHost(host);
		cc.cetrace(0, " Send: <Connecting to " + host + ">", 0);

		// The socket comes from PortRangeSocketFactory, given the resolved address, the shared
		// port_num and this client.
		controlSocket = PortRangeSocketFactory.PRSocket (cra, port_num, this, cc) ;

		if (timeout > 0) {
			controlSocket.setSoTimeout(timeout);
		}

		controlIn = new BufferedReader(new InputStreamReader(controlSocket.getInputStream()));
		controlOut = new OutputStreamWriter(controlSocket.getOutputStream());
		// The greeting is read before connected is set, so command_code holds its code (220 on
		// success) when connect returns.
		readReply();
		connected = true;
		// Fires with the fixed old and new values false and true, even on a reconnect.
		changes.firePropertyChange("connected", new Boolean(false), new Boolean(true));
	}


	public synchronized void delete(String pathname)
    throws FtpError, IOException
	{
		command("DELE " + pathname);
	}


	public synchronized String[] dir (CError cc)
    throws FtpError, IOException
	{
		return getList(cc, null, true);
	}


	public synchronized String[] dir(CError cc,String pathname)
    throws FtpError, IOException
	{
		return getList(cc,pathname, true);
	}


	public synchronized void disconnect() 
    throws IOException
	{
		// Flags go first, so command no longer writes and the next connection starts without CCC.
		connected = false;
		cccActive = false;
		String exp = null;

		// Clearing security_active here makes the next connection start unprotected until startSSL
		// runs again.
		if (security_flag && security_active){
			security_active = false;
			try {
				controlSSLSocket.close();
			} 
			catch (Exception e) {
				exp = e.getMessage();
			}
			controlSSLSocket = null;
			controlSSLIn = null;
			controlSSLOut = null;
		}

		// The plain socket is closed even when closing the SSL socket failed. Only a failure with
		// a message is rethrown, after both are released. If both fail, the later message is the
		// one reported. Never connected (locsite before open): no socket, nothing to close.
		try {
			if (controlSocket != null) controlSocket.close();
		} 
		catch (Exception e) {
			exp = e.getMessage();
		}
		controlSocket = null;
		controlIn = null;
		controlOut = null;
		if (exp != null) throw new IOException(exp);
	}


	/**
	 * Printed on quit and before exiting after an SSL loading failure.
	 */
	public static void endmsg ()
	{
		Console.out.println("IBM(R) Sterling Connect:Enterprise(R) Command Line Client (Secure FTP) 1.3.00 has ended.");
	}


	
	/**
	 * Reads the arguments in one pass. The first argument, if not an option, is the host and the
	 * second the port; after that each option is matched by an if, and options that take a value
	 * advance iii to it. Most errors print usage and exit with EXIT_CMDL at once; false is
	 * returned only when the -a file cannot be opened or an exception escapes, e.g. an option
	 * given last with no value.
	 */
	public static boolean eval_cmdline(CError cc, CeftpInternal cl, String args[]) {
		int unsecure_arg = 0;
		int iii = 0;
		int jack_port = 0;
		boolean cmd_line_exit = true;
		int count = 0;
		// start stays 1 while every option seen is known; newtoken drops to 0 once a host was
		// taken; opt_match marks whether the current argument may be checked as an option.
		int start = 1;
		int newtoken = 1;
		int opt_match = 0;
		String tracemsg;
				

		cc.cetrace(1, "Processing Command Line Parameters", 0);
		try {
			if (args.length > 0) {	
				for (iii = 0; iii < args.length; iii++) {
					if (args[iii] != null) {
			    	cmdline_num =iii;
					// Positional host and port are looked at only until the port has set
					// startup_val.
					if (startup_val == 0 ) {

						// Only args[0] can be the positional host; a later -H is then ignored.
						if (iii == 0 && !args[iii].substring(0,1).equals("-") && newtoken != 0) {
				    		host = args[0];
				    		cc.cetrace(1, "setting cmdline hostname:"+host, 0);
					    	newtoken = 0;
						}
					    
						// The port comes from args[1] only after a positional host: a
						// one-character value or one that does not parse gives 21, so "hostA 5"
						// and "hostA x1" both use 21 and "hostA 2121" uses 2121.
						if (iii == 1 && !args[iii].substring(0,1).equals("-") && newtoken  == 0) {
							if (args[iii].length() <= 1) {
								tracemsg = "Invalid port_num" + " #"+ args[iii] + "; port number should be a 2 digit number";
								cc.cetrace(1, tracemsg, 0);
								jack_port = FTP_PORT;
							} 
							else {
								try {
									jack_port = Integer.parseInt(args[iii]);	
								} catch (Exception e) {
									cc.cetrace(1,"invalid port number",0);
									jack_port = FTP_PORT;
								}
					    	}
							port_num = jack_port;
							cc.cetrace(1, "setting cmdline portnum:"+port_num, 0);
							startup_val = 1;
						}
					}	

					// -C takes one word; parseCCCPolicyValue checks only its first letter, so "-C
					// req" and "-C r" both mean required.
					if (args[iii].equals("-C")) {
				    	iii++;
	
				    	if (cmdl_chk(args[iii]) == true) {
				    		cccPolicy = parseCCCPolicyValue(args[iii]);
				    		switch (cccPolicy) {
				    			case CCC_POLICY_DISALLOWED: cc.cetrace(1, "CCC Policy set to \"disallowed\"", 0);		break;
				    			case CCC_POLICY_REQUIRED: cc.cetrace(1, "CCC Policy set to \"required\"", 0);			break;
				    			case CCC_POLICY_OPTIONAL: cc.cetrace(1, "CCC Policy set to \"optional\".",0);			break;
				    			default:			
				     		}
				    	} else {
				    		// A value starting with '-' also gives NOTSET, which ends the program
				    		// just below.
				    		cccPolicy = CCC_POLICY_NOTSET;
				    	}
				    	// NOTSET marks a missing or unrecognised value. Exit status 7 is used for
				    	// every command-line error in this method, and 0 for -r and -h.
				    	if (cccPolicy == CCC_POLICY_NOTSET) {
				    		Console.out.println("-C \"" + args[iii] + "\" is invalid." );
				        	Console.out.println("Correct Syntax: \"-C d[isallowed]|r[equired]|o[ptional]\"." );
				        	usage();
				        	System.exit(EXIT_CMDL) ;
				    	}

				    	Console.out.println("commandline: cccPolicy set to " + cccPolicyToString(cccPolicy));
					}

					// -R takes one range specification; a parse error prints the reason and then
					// ends the program.
					if (args[iii].equals("-R")) {
				    	String Rargs = null;
				    	PortRange pr = null;
				    	iii++;
	
				    	if (cmdl_chk(args[iii]) == true) {
				    		Rargs = args[iii];
				    		try {
				    			pr = new PortRange (Rargs);
				    			setPortRange (pr);
				    			tracemsg = "PortRange set to: " + pr;
								cc.cetrace(1, tracemsg, 0);
				    		}
				    		catch (Exception e) {
				    			Console.out.println("-R: Error parsing Port Range specification - " + e.getMessage() + ".");
				    		}
				    	}
				    	if (pr == null) {
				    		Console.out.println("-R " + args[iii] + " is invalid.");
				        	Console.out.println("Correct Syntax: \"-R [retries/retrywait/]range[,range]\"" );
				        	Console.out.println("                range = low-high, low <= high." );
				        	usage();
				        	System.exit(EXIT_CMDL) ;
				    	}
					}

					if (args[iii].equals("-H")) {
				    	String cmdlH = null;
				    	iii++;
				    	if (cmdl_chk(args[iii]) == true){
				        	cmdlH= args[iii] ;
				    	}
				    	if (cmdlH == null) {
				        	Console.out.println("-H \"" + args[iii] +"\"is invalid." );
				        	Console.out.println("Correct Syntax: \"-H hostname|ipaddr\"." );
				        	usage();
				        	System.exit(EXIT_CMDL) ;
				    	}
				    	if (host == null) {
				    	    tracemsg = "Host set to: " + cmdlH;
							cc.cetrace(1, tracemsg, 0);
				    		host = cmdlH;
				    		newtoken = 0;
				    	}
				    	else {
				    		tracemsg = "Host already set to: \"" + host + "\", -H " + cmdlH + " ignored.";
				    		Console.out.println(tracemsg);
				    	    cc.cetrace(1, tracemsg, 0);
				    	}
					}

					// -P applies only if no positional port set port_num first.
					if (args[iii].equals("-P")) {
				    	String tmpcmdl = " ";
				    	int cmdlP = -1;
				    	iii++;
	
				    	if (cmdl_chk(args[iii]) == true) {
				    		tmpcmdl = args[iii] ;
				    		try {
				    			cmdlP = Integer.parseInt(tmpcmdl);
				    		}
				    		catch (NumberFormatException nfe) {
				    			cmdlP = -1;
				    		}
				    	}
				    	if (cmdlP == -1) {
				    		Console.out.println("-P \"" + args[iii]  + "\"is invalid." );
				        	Console.out.println("Correct Syntax: \"-P portnumber\"." );
				        	usage();
				        	System.exit(EXIT_CMDL) ;
				    	}

				    	if (port_num == 0) {
				    		port_num = cmdlP;
						    tracemsg = "Port set to: " + cmdlP;
							cc.cetrace(1, tracemsg, 0);
				    	}
				    	else {
				    		tracemsg = "Port already set to: \"" + port_num + "\", -P " + cmdlP + " ignored.";
				    		Console.out.println(tracemsg);
				    	    cc.cetrace(1, tracemsg, 0);
				    	}
					}
					
					// eval_quote joins the following arguments up to the next one starting with
					// '-', so "-a my script.txt -v" names "my script.txt".
					if (args[iii].equals("-a")) {
						    iii++;
						    if (cmdl_chk(args[iii]) == false) {
						        Console.out.println("-a \"" + args[iii] + "\" is invalid" );
						        Console.out.println("Correct syntax:\"-a autoscript_file\"");
						        usage();
						        System.exit(EXIT_CMDL) ;
						    }
						    
						    auto_file = eval_quote(cc,cl,args,iii);
						    cc.cetrace(1, "setting cmdline auto scripting file:"+auto_file, 0);
						    
						    // The script must exist and be readable, or the program ends.
						    if (!file_exists(auto_file) || !file_canread(auto_file)){
						    	Console.out.println(auto_file + " does not exists" );
							    System.exit(EXIT_CMDL); 
						    }
						    
						    opt_match = 1;
					}
					
					
					    // -c uses the same joining and requires a readable certificate file.
					    if (args[iii].equals("-c")) {
						    cc.cetrace(1, "cmdline parsing ->keycert", 0);
						    iii++;
	
				        if (cmdl_chk(args[iii]) == false){
					        Console.out.println("-c \"" + args[iii] +"\" is invalid" );
					        Console.out.println("Correct syntax:\"-c certificate\"" );
					        usage();
					        System.exit(EXIT_CMDL) ;
				        }
						    
				    	kcert_file = eval_quote(cc,cl,args,iii);
				    	tracemsg = "setting cmdline keycert:" + kcert_file;
						cc.cetrace(1, tracemsg, 0);
	
				        if (file_exists(kcert_file) == false || file_canread(kcert_file) == false) {
				    	    Console.out.println(kcert_file + " does not exist." );
						    usage();
						    System.exit(EXIT_CMDL);
					        }
				       
					    opt_match = 1;
					    }
					    

					    // -t uses the same joining and requires a readable trusted root file.
					    if (args[iii].equals("-t")) {
						    iii++;
	
					        if (cmdl_chk(args[iii]) == false) {
						        Console.out.println("-t \"" + args[iii] + "\" is invalid" );
						        Console.out.println("Correct syntax:\"-t trusted_root\"" );
						        usage();
						        System.exit(EXIT_CMDL) ;
					            }
						    
				    		t_root = eval_quote(cc,cl,args,iii);
				    		tracemsg = "checking cmdline trusted=" + t_root;
						    cc.cetrace(1, tracemsg, 0);
						    
						    if (!file_exists(t_root) || !file_canread(t_root)){
							    Console.out.println(t_root + " does not exist." );
							    usage();
							    System.exit(EXIT_CMDL); 
						    }
						    opt_match = 1;
						    
						    tracemsg = "using cmdline trusted=" + t_root;
						    cc.cetrace(1, tracemsg, 0);
					    }

					    // -s uses the same joining and requires a readable configuration file.
					    if (args[iii].equals("-s")) {
						    iii++;
	
				        if (cmdl_chk(args[iii]) == false) {
					        Console.out.println("-s \"" + args[iii] + "\" is invalid." );
					        Console.out.println("Correct syntax:\"-s config_file\"." );
					        usage();
					        System.exit(EXIT_CMDL) ;
				        }

					    cc.cetrace(1, "setting cmdline cfg file", 0);
				    	ssl_cfg_file = eval_quote(cc,cl,args,iii);
					    if (file_exists(ssl_cfg_file)  && file_canread(ssl_cfg_file)) {
					    	tracemsg = "setting cmdline cfg file=" + ssl_cfg_file;
					    	cc.cetrace(1, tracemsg, 0);
					    }
					    else {
					    	Console.out.println(ssl_cfg_file + " does not exist." );
					    	usage();
					    	System.exit(EXIT_CMDL);
					    }
					    opt_match = 1;
					    }

					    // -e accepts s, w or a and stores strong, weak or all.
					    if (args[iii].equals("-e")) {
						    iii++;
	
				        if (cmdl_chk(args[iii]) == false) {
					        Console.out.println("-e \"" + args[iii] +"\" is invalid" );
					        Console.out.println("Correct syntax:\"-e s|w|a\"" );
					        usage();
					        System.exit(EXIT_CMDL) ;
				        }
				        
					    tracemsg = "checking cmdline cipher:" + args[iii];
						cc.cetrace(1, tracemsg, 0);
	
				    	if (args[iii].equals("s")) {
				    		cipher_val = "strong";
				    		
				    	}   
				    	else if (args[iii].equals("w")) {
				    		cipher_val = "weak";
				    	}
				    	else if (args[iii].equals("a")) {
				    		cipher_val = "all";
				    	}
				    	else {
				    	    Console.out.println("Strength: " + args[iii] + " is invalid" );
					        usage();
				        	System.exit(EXIT_CMDL) ;
				        }
					    tracemsg = "setting cmdline cipher:" + cipher_val;
						cc.cetrace(1, tracemsg, 0);
				    	opt_match = 1;
				    
					    }
					    // Security is off for every connection, and locsite cannot turn it back
					    // on.
					    if (args[iii].equals("-u")) {
				    	    security_flag = false;
				    	    cmdl_unsecure = true;
				    	    cc.cetrace(1, "setting cmdline unsecure", 0);
				    	    unsecure_arg = 1;
						    opt_match = 1;
						    Console.out.println("All connections will be " + "unsecure (for every connection). ");
					    }
					    
					    // The level is read from the next argument without advancing iii, so that
					    // argument is visited again as a plain word; a following argument not
					    // starting with '-' is taken as the debug file, and iii skips to it.
					    if (args[iii].equals("-d")) {
				        opt_match = 1;
					    int level_not_number = 0;
					    
					    if (cmdl_chk(args[iii+1]) == false) {
					        Console.out.println("-d \"" + args[iii+1] + "\" is invalid" );
					        Console.out.println("Correct syntax:\"-d 1|2|3 [debug_file]]\"" );
					        usage();
					        System.exit(EXIT_CMDL) ;
				        }
				    	cc.cetrace(1, "setting cmdline cfg file", 0);
				    	
						if (Character.isDigit(args[iii+1].charAt(0)))
							{
								int debug_lvl = 0;
					    		try {
					    			debug_lvl = Integer.parseInt(args[iii+1]);
					    		} catch (NumberFormatException nfe) {
					    			debug_lvl = 0;
					    			}
							    tracemsg = "setting cmdline debug_lvl: " + debug_lvl;
								cc.cetrace(1, tracemsg, 0);
								cl.setTrace(true);
	                            cc.setDebugLevel(debug_lvl);
	                            
								if (args.length > iii+2 ) {
								  	if (!args[iii+2].substring(0,1).equals("-"))
							    	{
								  		iii += 2;
								  		cc.setDebugFile(eval_quote(cc,cl,args,iii));
								    	if ( false == cc.openDebugFile(cc.getDebugFile())) {
								    		Console.out.println("Failed to open debug file." );
								    	    usage();
								    		System.exit(EXIT_CMDL) ;
								    	}
							    	else 
										cc.cetrace(1, "debug file opened", 0);
							    	}
								}
							}
							else
							level_not_number= 1; 
							

						    if (level_not_number > 0) {
							    Console.out.println("Debug parameter("+args[iii+1]+") is not a number." );
							    usage();
							    System.exit(EXIT_CMDL);
							    }
					    	}
	
					    // -r prints the version and exits with 0 right away, as -h does after
					    // usage.
					    if (args[iii].equals("-r")) {
						    opt_match = 1;
						    Console.out.println("IBM(R) Sterling Connect:Enterprise(R) Command Line Client (Secure FTP) 1.3.00," + PROD_BLD); 
							    	
							    System.exit(EXIT_FTPC);
							}
					    
					    if (args[iii].equals("-i")) {
						    opt_match = 1;
						    prompt_flag = false;
					    }

					    if (args[iii].equals("-v")) {
						    opt_match = 1;
						    cl.setVerbose(true);
					    }
					    
					    // Errors exit for the whole run; readRecLine no longer resets this per
					    // line.
					    if (args[iii].equals("-x")) {
						    opt_match = 1;
						    result_cmdl_set = true;
						    cl.result_exit_flag = true;
					    }

					    if (args[iii].equals("-h")) {
						    opt_match = 1;
					        usage();
					        System.exit(EXIT_FTPC) ;
					    }

					    // Validate the option sequence: an unknown option marks the command line invalid.
					    if (args.length >= 0) {
					    	// After a value-taking option iii points at its value, so args[iii-1]
					    	// is that option; opt_match 0 then keeps the value out of the
					    	// known-option test below.
					    	if (start != 0) {
								if (count != 0) {
								    if (args[iii-1].equals("-a")) {
										opt_match = 0;
									}
								    else if (args[iii-1].equals("-d")) {
										opt_match = 0;
									}
	
								    else if (args[iii-1].equals("-c")) {
										opt_match = 0;
									}
	
								    else if (args[iii-1].equals("-t")) {
										opt_match = 0;
									}
								    
								    else if (args[iii-1].equals("-s")) {
										opt_match = 0;
									}
	
								    else if (args[iii-1].equals("-e")) {
										opt_match = 0;
									}
								    else if (args[iii-1].equals("-C")) {
								    	opt_match = 0;
								    }
								    else if (args[iii-1].equals("-R")) {
								    	opt_match = 0;														
								    }
								    else if (args[iii-1].equals("-H")) {
								    	opt_match = 0;
								    }							    	
								    else if (args[iii-1].equals("-P")) {
								    	opt_match = 0;
								    }
								    else
								    	opt_match = 1;
								}
							}
						    
						    // Known options set start to 1 and any other argument starting with
						    // '-' sets it to 0; start is tested once after the loop.
						    if (args[iii].substring(0,1).equals("-") && opt_match == 1) {
								count = 1;
								if (args[iii].equals("-a")) {
								    start = 1;
								}
	
							    else if (args[iii].equals("-c")) {
									start = 1;
								}
	
							    else if (args[iii].equals("-t")) {
									start = 1;
								}
					
							    else if (args[iii].equals("-s")) {
									start = 1;
								}
	
							    else if (args[iii].equals("-e")) {
									start = 1;
								}
	
							    else if (args[iii].equals("-u")) {
									start = 1;
								}
	
							    else if (args[iii].equals("-d")) {
									start = 1;
								}
	
							    else if (args[iii].equals("-x")) {
									start = 1;
								}
	
							    else if (args[iii].equals("-v")) {
									start = 1;
								}
	
							    else if (args[iii].equals("-i")) {
									start = 1;
								}
	
							    else if (args[iii].equals("-h")) {
									start = 1;
								}
							    else if (args[iii].equals("-C")) {
							        start = 1;
							    }
							    else if (args[iii].equals("-R")) {
							    	start = 1;														
							    }
							    else if (args[iii].equals("-H")) {
							    	start = 1;
							    }							    	
							    else if (args[iii].equals("-P")) {
							    	start = 1;
							    }
								else 
									start = 0;
							}
							else if (args[iii].substring(0,1).equals("-")){
								start = 0;
							}
						}						
					}
				}   
			
				// The rejected arguments are echoed joined without spaces.
				if (start == 0) {

					String start_str = "";
					for (iii=0; iii<args.length; iii++) {
						start_str += args[iii]; 
					}
		
					Console.out.println("Invalid command line argument(s):\"" +start_str+ "\"");
					usage();
					System.exit(EXIT_CMDL) ;
				}

				// A host with no positional port gets the -P port, or else port 21, here.
				if (startup_val == 0 && newtoken == 0) { 
					if (port_num == 0) port_num = FTP_PORT;
					startup_val = 1;
				}

			}
		  
			if (unsecure_arg == 1) {
				security_flag = false;
			}
    
			// Without -a commands come from standard input; with it the script is opened here
			// unless INT_SRV is set.
			if (auto_file == null) {
				recin = new BufferedReader(new InputStreamReader(System.in));
			}
			else if (INT_SRV == null){
		    	try  {
			    	// The script stays open for the whole run; readRecLine and readLinep read it
			    	// line by line.
			    	recinf = new RandomAccessFile(auto_file, "r");
				}
				catch (IOException e) {
				    Console.out.println("Command Line RandomAccessFile Exception:" +e.getMessage());
				    cmd_line_exit = false;
				    tracemsg = "Auto_file IOException; reason:"+e.getMessage();
				    cc.cetrace(1, tracemsg, 7);
				}
				catch (Exception e) {
				    Console.out.println("Command Line RandomAccessFile Exception:" +e.getMessage());
				    cmd_line_exit = false;
				    tracemsg = "Auto_file Exception; reason:"+e.getMessage();
				    cc.cetrace(1, tracemsg, 7);
				}
			}
		}
		catch (Exception e1) {
			Console.out.println("Invalid Parameter Syntax:\"" +e1.getMessage()+ "\"");
			cc.cetrace(1, "Exception Command Line Parameter Failure occurred", 7);
			tracemsg = "Command Line Parameter Failure occurred :"+e1.getMessage();
		
		    cc.cetrace(1, tracemsg, 7);
		    cmd_line_exit = false;
		}

	cc.cetrace(1, "Processing Command Line ended", 0);
	return cmd_line_exit;

	}

    /**
     * Joins arg[idx] and the following arguments with single spaces until one starts with '-' or
     * the array ends: "-a", "my", "script.txt", "-v" with idx 1 gives "my script.txt". Reaching
     * index 10000 ends the program with EXIT_CMDL.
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

            if (idx == 10000) {
                Console.out
                        .println("Command Line Error:Check your syntax:");
                System.exit(EXIT_CMDL);
            }
            iq++;
            idx++;

            // Running out of arguments is treated like meeting an option, which ends the loop.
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

    /**
     * Same joining as extract_cmd_parm under another trace name: a word already holding two quotes
     * comes back unchanged; otherwise following tokens are appended with single spaces until a
     * quote appears past the first character, so "my, big and file" with opening and closing
     * quotes become one quoted string. Quotes are kept, and no token left throws
     * NoSuchElementException.
     */
    public static String extract$$(CError clerr, CeftpInternal mi, String line, StringTokenizer st)
    {
        String suffix = null;
        int i = 0;
        int k = 0;

        i = line.indexOf('"');
        k = line.lastIndexOf('"');

        clerr.trcenter(2, "extract$$");

        if (k > i) {
            return line;
        }
        do {
            suffix = st.nextToken();
            line = line + " " + suffix;
        } while ((line.lastIndexOf('"') <= 0) && st.hasMoreTokens());

        clerr.trcexit(2, "extrace$$", 0);

        return line;
    }

    /**
     * Same joining for configuration values, but a value joined across tokens comes back without
     * its outer quotes, while one that already held both quotes is returned as it was, quotes
     * included.
     */
    public static String extract_cfg_parm(String parm, StringTokenizer st)
    {
        String suffix = null;
        int i = 0;

        i = parm.indexOf('"');
        if (parm.lastIndexOf('"') > i) {
            return parm;
        }
        do {
            suffix = st.nextToken();
            parm = parm + " " + suffix;
        } while ((parm.lastIndexOf('"') <= 0) && st.hasMoreTokens());
        parm = parm.substring(parm.indexOf('"') + 1, parm
                .lastIndexOf('"'));

        return parm;
    }

    /**
     * The returned text keeps its quotes; callers strip the first and last character themselves.
     * The tokens "my and file.txt" come back as "my file.txt" with its quotes.
     */
    public static String extract_cmd_parm(CError clerr, CeftpInternal mi, String line, StringTokenizer st)
    {
        String suffix = null;
        int i = 0;
        int k = 0;

        i = line.indexOf('"');
        k = line.lastIndexOf('"');

        clerr.trcenter(2, "extract_cmd_parm");

        if (k > i) {
            return line;
        }
        do {
            suffix = st.nextToken();
            line = line + " " + suffix;
        } while ((line.lastIndexOf('"') <= 0) && st.hasMoreTokens());

        clerr.trcexit(2, "extract_cmd_parm", 0);

        return line;
    }


	/**
	 * A null path gives false because File rejects null with NullPointerException; otherwise the
	 * result of File.canRead.
	 */
	public static boolean file_canread(String ival) {
		File file;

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
	 * A null path gives false the same way; otherwise the result of File.exists.
	 */
	public static boolean file_exists(String ival) {
		File file;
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
	
	
	/**
	 * The size test outside the lock is only a fast exit; copying under the lock lets a listener
	 * add or remove listeners while being called without disturbing the loop.
	 */
	protected void fireReplyEvent() {
		if (ftpListeners.size() == 0)
			return;
		ReplyEvent re = new ReplyEvent(this, getReply());
		FtpListener listeners[];
		synchronized (this) {
			listeners = new FtpListener[ftpListeners.size()];
			ftpListeners.copyInto(listeners);
		}
		for (int i = 0; i < listeners.length; i++)
			listeners[i].ftpReply(re);
	}
	/**
	 * Same copy-then-call pattern as fireReplyEvent, for the end of a transfer.
	 */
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

	/**
	 * The remote name is used as the local name too.
	 */
	@Override
	public synchronized void get(CError clerr, String filename) throws FtpError,
			IOException {
		get(clerr, filename, filename);
	}

	@Override
	public synchronized void get(CError clerr, String remotefilename,
			String localfilename) throws FtpError, IOException {
		// Recording that the file existed lets failure handlers leave a pre-existing file in
		// place.
		if (new File(localfilename).exists())
			f_exists_failure=true;
		transfer = new StreamGet(clerr,this, new File(localfilename), remotefilename);
		// The message is printed after start returns, with only the last segment of the local
		// path.
		transfer.start();
    /**
     *  set local file name
     */
    String ext_name = new File(localfilename).getName();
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
		// dir passes true as the flag, list and ndir pass false; the ListTransfer becomes the
		// current transfer.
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

	/**
	 * Always 'A', whatever type is set.
	 */
	public char getType_org() {
		return 'A';
	}

	/**
	 * Returns the operating-system user name, not the login name stored by login.
	 */
	public String getUser() {
		Properties props = System.getProperties();
		return props.getProperty("user.name");
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public synchronized boolean isRestartable() {
		// Only file transfers can be restarted; listings and no transfer give false.
		if (transfer == null || !(transfer instanceof FileTransfer))
			return false;
		return ((FileTransfer) transfer).isRestartable();
	}

	/**
	 * The lcd subcommand in cmdIssued does not use this method; it only changes user_dir.
	 */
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

	/**
	 * Two-phase login used by CeCmdClient: flag false sends USER; flag true sends PASS only when
	 * the last reply was of type 3 with code 331, then ACCT if PASS is answered with type 3. A
	 * refusal throws FtpError from command.
	 */
	public synchronized void login(CError clerr, CeftpInternal mi, String user, String password, String account, boolean
			flag) throws FtpError, IOException {
		this.user = user;
		this.password = password;
		this.account = account;
		if (!flag) {
			command("USER " + user);
		}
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
		// USER is sent only while command_code is 0, which holds only until the first reply of the
		// process is read; otherwise the method goes straight to the PASS check.
		if (command_code == 0)
			command("USER " + user);
		if ((getReply().getType() == 3) && command_code == 331) {
			command("PASS " + password);
			if ((getReply().getType() == 3)) {
				command("ACCT " + account);
			}
		}
	}

	/**
	 * Same two-phase login as the one CeCmdClient uses, without the trace and client arguments.
	 */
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
			// "-?" as first argument prints the syntax and exits with 0; an exception that reaches
			// main is printed and main returns.
			if (arg[0].equals("-?")) {
				Console.out
						.println("ceftp host_name port_number [-a autoscript_file] [-c certificate] [-t trusted_root]  [-s config_file] [-e s/w/a] [-u] [-d 0|1|2|3 [debug_file]] [-r] [-x] [-v] [-i] [-h] [-C d[isallowed]|r[equired]|o[ptional]] [-R [retries/retrywait/]nnnnn-nnnnn]");
				System.exit(EXIT_FTPC);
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
		// err becomes 1 once any delete failed; the loop still continues with the remaining
		// entries.
		int err =  0;
		int i =  0;
		boolean fflag = false; // set once a matching entry has been handed to delete
		String buffer = "";
		String frpath  = "";
		boolean fpres = true;

		clerr.trcenter(2, "mdel_files");
		clerr.cetrace("args: fr=\"" + frompath + "\"  filename=\""
						+ filename + "\" prompt = " + prompt);


		frpath = frompath;
		buffer = "";
		// hpathEntry is the directory prefix put in front of each listed name; it is reset to
		// frompath after every entry.
		String hpathEntry = frompath;

		// When the caller passed the pattern itself as the directory, the prefix becomes its
		// parent: "/a/b/" gives "/a/", while "b/" or a name without a trailing separator gives an
		// empty prefix.
		if (frompath.equals(filename)) {
			if (!(frompath.endsWith("\\") || frompath.endsWith("/"))) {
				frompath = "";
				hpathEntry = "";
			} else {
				String sds = frompath.substring(frompath.length()-1,frompath.length());
				if (frompath.indexOf(sds) != frompath.lastIndexOf(sds)) {
					hpathEntry = frompath.substring(0,frompath.substring(0,frompath.lastIndexOf(sds)).lastIndexOf(sds)+1);
					frompath = hpathEntry;
				} else {
					frompath = "";
					hpathEntry = "";
				}
			}
		}
		// A trailing separator on the pattern is dropped before matching.
		if ((filename.endsWith("\\") || filename.endsWith("/"))) {
			filename = filename.substring(0,filename.length() - 1);
		}
		for (int myf = 0; myf < resp.length; myf++) { 

			// Three matching modes: a literal name with a path matches the entry equal to its last
			// segment; a bare literal name matches an equal entry, with a_l_l matching everything
			// and names ending '@' never; a wildcard pattern, or any pattern on a ce_serv server,
			// takes every entry.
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
				// Entries with no separator past the first character are deleted under the prefix
				// as listed.
				if (resp[myf].lastIndexOf("\\") <= 0 && resp[myf].lastIndexOf("/") <= 0) 
					frpath = resp[myf];
				else {
					if (resp[myf].lastIndexOf("/") > 0) {
						i = resp[myf].lastIndexOf("/");
						frpath = resp[myf].substring(i+1);
						// A prefix that still contains '*' after its first character is replaced
						// by the entry's own directory part.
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
			// Full remote name: prefix plus the entry's name.
			String tempo = hpathEntry + frpath;
			clerr.cetrace(2,"frompath:" + hpathEntry, 0);
			hpathEntry = frompath;
			// An empty entry ends the loop.
			if (resp[myf].length() < 1) {
				myf  = resp.length;
			} else if (fpres) {
				try {
					// fflag is set before the prompt, so a name the user declines still counts as
					// found.
					fflag = true;
 		 			clerr.cetrace(2,"Command Struc<" + tempo + ">", 0);
					if (prompt) {
						Console.out.print("delete " + frpath + "? ");
						if ("y".equals(buffer = recin.readLine()) || "Y".equals(buffer))
							mi.delete(tempo);		
 
					} else 
						mi.delete(tempo);		
 
				} catch (FtpError fte) {
					clerr.cetrace(2,"^FtpError, code = " + fte.getReplyCode() + " Message: " + fte.getMessage(), 0);
					err = 1;
					if (mi.result_exit_flag)
						System.exit(EXIT_NCMD);
				} catch (Exception e) {
					clerr.cetrace(2,"^Exception: " + e.getMessage(), 0);
					err = 1;
					if (mi.result_exit_flag)
						System.exit(EXIT_NCMD);
				}
			}
			// Matching is reset for the next entry.
			fpres = true;
		}
		if (!fflag)
			Console.out.println(filename + " does not exist");
		clerr.trcexit(2, "mdel_files", 0);


		return err;
	}

	/*
	 * mget_files - called on a global mget
	 */

	public static int mget_files(CError err1, CeftpInternal ftp,
			String names[], String fromdir, String todir, boolean prompt,
			String find_str) {
		// ret becomes 1 after any failed get and 3 if reading the console fails at a directory
		// prompt; a nested call's result replaces it.
		int ret = 0;
		int endp = 0;
		// fromdir1 is the remote directory prefix for the current entry; it is reset from fromdir
		// after each entry.
		String fromdir1 = fromdir;
		String todir1 = todir;
		String localname = null;
		String filename = null;
		boolean retr = true;
		boolean found = false;
		// stddir marks that the current entry ended with the separator and is a directory.
		boolean stddir = false;
		// "y" by default so that without prompting every matching directory is descended and every
		// file fetched.
		String response = "y";
		String slashstring="/";
		String saved_dir=null;

		err1.trcenter(2, "mget_files");

		/*
		 * if this is the first mget, then the from name should be formated
		 * correctly
		 */
		if (fromdir.equals(find_str)) {
			// On the first call, when the pattern itself was passed as the directory, a value
			// ending in a separator with another before it becomes its parent, e.g. "/a/b/" gives
			// "/a/"; a single-separator value such as "b/" is kept, and one with no trailing
			// separator becomes empty.
			if (fromdir.endsWith("\\") || fromdir.endsWith("/")) {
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
				fromdir = "";
				fromdir1 = "";
			}
		}

		// The trailing separator is removed from the pattern before matching.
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

			// Literal names without '*' on a server without ce_serv are matched exactly;
			// everything else goes to the wildcard branch, which fetches every listed entry.
			if (!ce_serv && find_str.indexOf("*") < 0) {
				retr = false;

				// slashstring is the separator used to spot directory entries: taken from the
				// pattern's path, or from the entry's own trailing separator.
				if (find_str.lastIndexOf("\\") >= 0 || find_str.lastIndexOf("/") >= 0) {
					if(find_str.lastIndexOf("/")>0) slashstring="/"; else slashstring="\\";
				} else {
					if (names[x].endsWith("\\") || names[x].endsWith("/")) {
						if(names[x].endsWith("/")) slashstring="/"; else slashstring="\\";		
					}else {
					// A bare literal name matches an equal entry, or every entry for a_l_l;
					// entries ending in '@' are never fetched.
					if (!names[x].endsWith("@")) {
						if (find_str.equals("a_l_l"))
							retr = true;
						if (names[x].equals(find_str))
							retr = true;
					}
					}
				}
				// Entries not matched yet: a trailing separator marks a directory and is cut off,
				// then the name is compared with the whole pattern and with its last segment.
				if (retr == false && !names[x].endsWith("@")) {
					// An entry equal to the directory prefix clears the prefix.
					if (names[x].equals(fromdir1))
						fromdir1 = "";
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
						// A matching directory: after confirmation it is created locally if
						// missing, the remote side moves into it with CWD, lists it with -F,
						// recurses with a_l_l into the matching local subdirectory, and then
						// returns to the saved directory.
						if (stddir == true) {
							found = true;
							/*
							 * create the directory locally if it does not
							 * exist allow for multiple session access
							 * problems
							 */
							// Without prompting, response keeps its "y", so directories are always
							// descended.
							if(prompt)
							{
							Console.out.print(names[x]
									+ " is a directory.\nWould you like to ");
							Console.out
									.print("get the directory and it's contents? ");
							try {
								response = recin.readLine();
							} catch (Exception e) {
								err1.cetrace(4,
										"Reading from standard in failed", 3);
								return 3;
							}
							}
							if ("y".equals(response)
									|| "Y".equals(response)) {
								if (!(new File(todir1 + names[x]))
										.isDirectory()) {
									// If the local directory cannot be made, the directory is
									// skipped.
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
										saved_dir = ftp.getReply()
												.getMessage();
										saved_dir = saved_dir.substring(1,
										saved_dir.indexOf('"', 1));
										// CWD uses the prefix plus the directory name.
										ftp.command("CWD " + fromdir1
												+ names[x]);
										ftp.trcDest = true;
										names2 = ftp.ndir(err1, "-F");

										// The nested call gets an empty prefix because the remote
										// side is already inside the directory, and a local target
										// extended by the directory name and separator.
										if (names2.length > 0)
											ret = mget_files(err1, ftp,
													names2, "", todir1
															+ names[x]
															+ ceflsep, prompt,
													"a_l_l");
										// Returning to the saved directory is best effort; a
										// failure there is ignored.
										try {
											if (saved_dir != null) {
												ftp.trcDest = false;
												ftp.command("CWD "
														+ saved_dir);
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
										if (ftp.result_exit_flag)
											System.exit(EXIT_NCMD);
									}
								}
							}
							// a directory is not retrieved as a file
							retr = false;
						}
					}
				}
				localname = names[x];
				stddir = false;
			} else {
				// Wildcard or ce_serv branch: the local name is the entry's last segment, and an
				// entry with a directory part replaces a prefix that still contains '*'.
				err1.cetrace(2, "  file:" + names[x], 0);
				if (names[x].lastIndexOf("\\") > 0
						|| names[x].lastIndexOf("/") > 0) {
					if (names[x].lastIndexOf("/") > 0) {
						int n2 = names[x].lastIndexOf("/");
						localname = names[x].substring(n2 + 1);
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
			fromdir1 = fromdir;
			// Only the last path segment is kept under todir1, so "out/" and "a/b.txt" give
			// "out/b.txt". The remote name passed to get is filename, fromdir1 plus the listed name.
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
				x = names.length;
			} else {

				// retrieve the file if requested

				if (retr == true) {
					try {
						// found is set before the prompt, so a declined file still counts as
						// found.
						found = true;
						err1.cetrace(2, "Command Struc<" + tofname + " "
								+ localname + ">", 0);

						if(prompt)
						{
						Console.out.print("mget " + tofname + "? ");
						response = recin.readLine();
						}
						// Without prompting every matched file is fetched; with it only after y or
						// Y.
						if (!prompt || "y".equals(response)
								|| "Y".equals(response)) {
							ftp.get(err1, filename, localname);
						}

					} catch (FtpError ftpex) {
						// delete the file if it was created and skipped
						if (f_exists_failure == false) {
							// A file this get created is removed after a failure; one that existed
							// before is kept.
							File delfile = new File(localname);
							delfile.delete();
						}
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
						ret = 1;
						if (ftp.result_exit_flag == true)
							System.exit(EXIT_GCMD);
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
							System.exit(EXIT_GCMD);
					}
				}
				// Reset so the next entry starts as wanted and without a stale answer.
				retr = true;
				response = "y";
			}
		}
		// Nothing matched at all, not even a declined entry.
		if (found == false)
			Console.out.println(find_str + " does not exist");
		err1.trcexit(2, "mget_files", 0);
		return ret;
	}

	/**
	 * Splits on both / and \ and looks for a segment that is exactly "..": "a/../b" and "..\x"
	 * give true, "a..b" gives false, and null gives false.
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
		int cccPolicy = CCC_POLICY_NOTSET;
		// Get first character of the command policy
		if (tokenString != null && tokenString.length() != 0) {
			// Only the first letter counts, case-insensitive: "Disallowed", "d" and "dx" all give
			// 0; null or empty gives -1.
			String cmdLower = tokenString.substring(0, 1);
			if ("d".compareToIgnoreCase(cmdLower) == 0) {
				cccPolicy = CCC_POLICY_DISALLOWED;
			} else if ("o".compareToIgnoreCase(cmdLower) == 0) {
				cccPolicy = CCC_POLICY_OPTIONAL;
			} else if ("r".compareToIgnoreCase(cmdLower) == 0) {
				cccPolicy = CCC_POLICY_REQUIRED;
			}
		}
		return (cccPolicy);
	}

	public static int mput_files(CError err1, CeftpInternal ftp,
			String fromfile, String tofile, boolean prompt) {
		// Puts one local file under a remote name with an optional prompt; returns 1 on failure.
		int ret = 0;

		err1.trcenter(2, "mput_files");

		try {
			// One leading separator is removed from the remote name, so /in/a.txt is stored as
			// in/a.txt.
			if (tofile.startsWith("/") || tofile.startsWith("\\"))
				tofile = tofile.substring(1, tofile.length());
			err1.cetrace(2, "Command Struc<" + fromfile + " " + tofile + ">", 0);
			if(prompt)
			{
			Console.out.print("mput " + fromfile + " ? ");
			String response = recin.readLine();
			if ("y".equals(response) || "Y".equals(response)) {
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
			// With -x a server refusal exits with EXIT_PCMD before ret is set.
			if (ftp.result_exit_flag == true)
				System.exit(EXIT_PCMD);
			ret = 1;
		} catch (Exception ex) {
			String emsg = ex.getMessage();

			err1.cetrace(2, "Exception: " + emsg, 4);

			// A useful message is printed as is; otherwise the text depends on whether the local
			// file exists.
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
				System.exit(EXIT_PCMD);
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
		// saved_ssl_cfg_file is not part of this snapshot; callers keep it themselves.
		saved_kcert_file = kcert_file;
		saved_t_root = t_root;
		saved_cipher_val = cipher_val;
		saved_cccPolicy = cccPolicy;
	}

	/* Used to restore SSL parameters */

	public static void restore_parseSSL() {
		// Inverse of saved_parseSSL for the same four fields.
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
		// Walks the tokens as key-value pairs: the current key picks the field, the next token is
		// its value, and the one after becomes the next key, e.g. keycert, a.pem, strength, all.
		// Unknown keys are skipped one token at a time; later keys override earlier ones. The loop
		// runs only while tokens remain, so a key that is the last token leaves its field
		// unchanged. Any exception prints a message and returns 1.
		int errorFlag = 0;
		boolean nextTokenExist = true;

		try {
			while (parameterString.hasMoreTokens() && nextTokenExist) {

				/* Get value for keycert if given */

				if (parm.equals("keycert")) {
					if (parameterString.hasMoreTokens()) {
						// Quoted paths may span tokens; extract_cfg_parm joins them and strips the
						// quotes.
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
						// An unrecognised letter gives CCC_POLICY_NOTSET.
						cccPolicy = parseCCCPolicyValue(parameterString.nextToken());
					}
					else
					{
						cccPolicy = CCC_POLICY_DISALLOWED;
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
		case CCC_POLICY_NOTSET:
			return "Not Set";
		case CCC_POLICY_DISALLOWED:
			return "Disallowed";
		case CCC_POLICY_REQUIRED:
			return "Required";
		case CCC_POLICY_OPTIONAL:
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
		// Fills a field only while it is still unset, so values from the command line and from
		// earlier lines of the file win; otherwise it walks the tokens the same way as parseSSL.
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

				if (parm.equals("cccpolicy") && cccPolicy == CCC_POLICY_NOTSET)
				{
					if (parameterString.hasMoreTokens())
					{
						cccPolicy = parseCCCPolicyValue(parameterString.nextToken());
					}
					else
					{
						cccPolicy = CCC_POLICY_DISALLOWED;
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
		// Lists local commands and remote ones cmdIssued can run, but not open, close, quit, bye,
		// quote, mkdir, rmdir, rename, account, remotehelp or nlist. Any word starting with '!'
		// counts; an empty string throws StringIndexOutOfBoundsException.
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
		// The remote name is the local file's last segment and append is off.
		put(err1,filename,new File(filename).getName(),false);
	}

	public synchronized void put(CError err1, String from, String to, boolean append)
			throws FtpError, IOException {
		// The StreamPut becomes the current transfer for abort and restart.
		transfer = new StreamPut(err1, this, new File(from), to,  append);
		transfer.start();
	}

	public synchronized String pwd() throws FtpError, IOException {
		String msg = "";
		int start = -1;
		int end = -1;
		CError cErr = CError.getInstance();

		// A refusal throws FtpError from command before the reply text is examined.
		command("PWD");
		msg = getReply().getMessage();
		// if first character is the staring "
		start = msg.indexOf("\""); // make sure starting quote
		// Without an opening and a closing quote, "" is returned. "x \"/pub\" y" gives /pub.
		if (start >= 0) {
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

	/**
	 * Sends QUIT when asked and then always disconnects; failures of either are only traced.
	 */
	public static void quit_conn(CeftpInternal ftp, boolean doQuit) {
		CError cErr = CError.getInstance();

		try {
			if (doQuit)
				ftp.command("QUIT");
		} catch (Exception e) {
			cErr.cetrace(4, "Exception on QUIT in quit_conn: " + e.getMessage(), 0);
		}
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
		char[] pw = null;
		try {
			// With -a the secret is read as the next script line; otherwise from Pwdialog when
			// jpwd_flag is set, or from the console without echo. Without a console
			// System.console() returns null, and the NullPointerException gives a null result.
			if (auto_file == null) {
				if (jpwd_flag) {
					CeftpInternal.pwdstring = "";
					Pwdialog pwd = new Pwdialog();
					pwd.pwdfield(prompt1);
					outbuffer = CeftpInternal.pwdstring;
				} else {
					Console.out.print(prompt1);
					pw = System.console().readPassword();
					outbuffer = new String(pw);
				}
			} else {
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
			while (outbuffer == null) {
				if (auto_file == null) {
					if(INT_SRV == null)
					{
					Console.out.print(ceprompt);
					}
					outbuffer = recin.readLine();
				} else {
					outbuffer = recinf.readLine();
					// A null from the script is read once more; a second null then fails the
					// length test and counts as end of input.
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
				// Empty lines set outbuffer back to null so the loop reads again.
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
				if (result_cmdl_set == false) {

					if (((outbuffer.substring(0, 1)).equals("@")) == true) {
						ftp.result_exit_flag = true;
					} else {
						ftp.result_exit_flag = false;
					}
				}
			} else {
				ftp.result_exit_flag = true;
			}

			if (outbuffer != null)
				if (((outbuffer.substring(0, 1)).equals("@")) == true) {
					outbuffer = outbuffer
							.substring(1, (outbuffer.length()));
				}

		} catch (Exception e) { // exit siliently
			ftp.result_exit_flag = true;
			outbuffer = null;
		}

		return outbuffer;

	}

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
			// ready is checked before every line and the loop stops once nothing is waiting, so a
			// reply whose final line has not arrived comes back with code 0 and the lines read so
			// far.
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
				// The final line also updates command_code, as readReply does.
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
		trace.cetrace("readReplyIfAvailable: Caught exception trying to read control socket: " + e.getClass().getName());
	}

	if (buf.length() == 0)
	{
		trace.cetrace("readReplyIfAvailable: no data retrieved from control socket...");
		return null;
	}

	reply = new FtpReplyImpl(code, buf.toString());
	trace.cetrace(1, reply.getCode() + " " + reply.getMessage(), 0);
	// Unlike readReply, no reply event is fired.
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

	while (true)
	{
		String line;
		// The stream is chosen afresh for each line, matching the choice command made for the
		// write.
		if (security_flag && security_active && !cccActive)
		{
			line = controlSSLIn.readLine();
			// A closed stream ends the read with EOFException instead of looping on null.
			if (line == null) throw new EOFException("Remote server closed the connection.");
			trace.cetrace(2, "<<Encrypted: \"" + line.trim() + "\"", 0);
		}
		else
		{
			line = controlIn.readLine();
			if (line == null) throw new EOFException("Remote server closed the connection.");
			trace.cetrace(2, "<<Clear: \"" + line.trim() + "\"", 0);
		}
		// last line of a reply: three digits followed by a space
		if (line.length() > 3 && Character.isDigit(line.charAt(0)) && Character.isDigit(line.charAt(1))
			&& Character.isDigit(line.charAt(2)) && line.charAt(3) == ' ')
		{
			// Only a line of three digits and a space ends the reply: "230-Welcome" lines are
			// gathered until "230 Logged in", and all of them form the message. A line of just
			// "230" does not end it.
			int code = Integer.parseInt(line.substring(0, 3));
			command_code = code;
			buf.append(line.trim() + eol);
			reply = new FtpReplyImpl(code, buf.toString());
			trace.cetrace(1, reply.getMessage(), 0);
			if (getVerbose() && reply.getType() != 4 && reply.getType() != 5)
				Console.out.print(buf.toString());
			// Listeners see the reply after command_code and reply are set.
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
	command("RNFR " + from);
	command("RNTO " + to);
}

public synchronized void restart() throws FtpError, IOException
{
  // Only file transfers are restarted; otherwise nothing happens.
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
 * Returns SSLPARM_PASS when the given files are readable and SSLPARM_FAILURE otherwise. The
 * static path of any file that fails is cleared to null. An unknown cipher is only reported and
 * does not change the result.
 */
public static int security_parm_chk(CError trace, String keycert, String troot, String cipher)
{
	int rc = SSLPARM_PASS;

	// The file checks use the static kcert_file and t_root; the arguments only decide whether each
	// check runs.
	if (keycert == null)
		trace.cetrace(2, "Key Certificate File not specified", 0);
	else if (!file_exists(kcert_file) || !file_canread(kcert_file))
	{
		String msg = "Client Key Certificate File:" + kcert_file;
		Console.out.println("Unable to open the " + msg + " err=" + EXIT_SSLF);
		trace.cetrace(2, "Unable to open the " + msg + " err=" + rc, 6);
		kcert_file = null;
		rc = SSLPARM_FAILURE;
	}

	if (troot == null)
		trace.cetrace(2, "Trusted Root File not specified", 0);
	else if (!file_exists(t_root) || !file_canread(t_root))
	{
		String msg = "Trusted Root Certificate File:" + t_root;
		Console.out.println("Unable to open the " + msg + " err=" + EXIT_SSLF);
		trace.cetrace(2, "Unable to open the " + msg + " err=" + rc, 6);
		t_root = null;
		rc = SSLPARM_FAILURE;
	}

	// The strength default here is local and does not change cipher_val.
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
 * Quiet variant of security_parm_chk. An invalid or empty cipher also gives SSLPARM_FAILURE, and
 * a missing cipher sets cipher_val to "strong". Only one summary message is printed.
 */
public static int security_parm_chk_cfg(CError trace, String keycert, String troot, String cipher)
{
	// msg keeps only the last failing file, so when both certificate files fail only the trusted
	// root is named in the summary; an invalid cipher alone prints the summary with an empty name.
	String msg = "";
	int rc = SSLPARM_PASS;

	if (keycert == null)
		trace.cetrace(2, "Key Certificate File not specified", 0);
	else if (!file_exists(kcert_file) || !file_canread(kcert_file))
	{
		msg = "Client Key Certificate File:" + kcert_file;
		kcert_file = null;
		rc = SSLPARM_FAILURE;
	}

	if (troot == null)
		trace.cetrace(2, "Trusted Root File not specified", 0);
	else if (!file_exists(t_root) || !file_canread(t_root))
	{
		msg = "Trusted Root Certificate File:" + t_root;
		rc = SSLPARM_FAILURE;
		t_root = null;
	}

	if (cipher == null)
	{
		trace.cetrace(2, "Cipher Strength not specified; set to strong", 0);
		// Unlike security_parm_chk, a missing strength is written back to cipher_val.
		cipher_val = "strong";
	}
	else if (cipher.length() > 0)
	{
		if (!cipher.equals("strong") && !cipher.equals("weak") && !cipher.equals("all"))
		{
			Console.out.println("Cipher strength invalid.");
			trace.cetrace(2, "Cipher Strength invalid; se", 6);
			rc = SSLPARM_FAILURE;
		}
	}
	else
	{
		trace.cetrace(2, "Cipher Strength invalid", 6);
		rc = SSLPARM_FAILURE;
	}

	if (rc == SSLPARM_FAILURE)
	{
		Console.out.println("Unable to open the " + msg + " err=" + EXIT_SSLF);
		trace.cetrace(2, "Unable to open the " + msg + " err=" + rc, 6);
	}
	return rc;
}

public static void setPortRange(PortRange value)
{
	portRange = value;
}

private void forcePortRange()
{
	try
	{
		// Installs the fixed range 30000-30100, falling back to null if it does not parse.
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
	// The event fires even when the value did not change, with the opposite value reported as old.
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
	// Writes the shared static host, so every instance sees the change; the event fires only on a
	// change.
	if (!value.equals(host))
	{
		String tmp = host;
		host = value;
		changes.firePropertyChange("host", tmp, host);
	}
}

public void setLocalDir(String dir)
{
	// Only fires a user.dir event; user_dir itself is not changed.
	changes.firePropertyChange("user.dir", null, new String(dir));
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
		// The property name fired is "Password:", the same text as PASSWORD.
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
		// A new timeout reaches the current socket at once; connect applies it to later sockets.
		if (controlSocket != null)
			controlSocket.setSoTimeout(value);
	}
}

public void setTrace(boolean value)
{
	CError.getInstance().setTrace(value);
	// The event always reports the opposite value as old.
	changes.firePropertyChange("trace", new Boolean(!value), new Boolean(value));
}

public synchronized void setType(String value) throws FtpError, IOException
{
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
	// Fires under the property name trace, not verbose.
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
		// Returns -1 when the reply text does not parse as a number.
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

	// the server certificate's CN is checked against the host name the user gave.
	String host = getHost();
	// Order matters below: cipher suites are chosen, the identity and trusted roots loaded, the
	// SSL socket layered over the existing control socket, security_active set so command uses it,
	// the handshake run, and only then PBSZ 0 and PROT P sent over the protected channel. A
	// loading or handshake failure ends the process.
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
	try
	{
		trace.cetrace(2,"loading keycert " + kcert_file,0);
		sslParams.loadLocalIdentity(kcert_file, passphrase);
	}
	catch (Exception ex)
	{
		// Loading failures close the plain connection without QUIT, print the end message and exit
		// with EXIT_SSLF.
		Console.out.println("Fatal Error loading Keycert File: " + ex.getMessage());
		trace.cetrace(0, "Fatal Error loading Keycert File: " + ex.getMessage(),6);
		trace.setVerbose(false);
		quit_conn(field, false);
		endmsg();
		System.exit(EXIT_SSLF);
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
		System.exit(EXIT_SSLF);
	}

	// The plain socket's peer address string and port are given as host and port of the layered
	// socket.
	controlSSLSocket = (SSLSocket) theSSLSocketFactory.createSocket(controlSocket,
													controlSocket.getInetAddress().toString(),
													controlSocket.getPort(),
													false);

	controlSSLSocket.setEnabledCipherSuites(sslParams.getSupportedCipherSuite());
	controlSSLIn = new BufferedReader(new InputStreamReader(controlSSLSocket.getInputStream()));
	controlSSLOut = new OutputStreamWriter (controlSSLSocket.getOutputStream());
	// Set before the handshake and the PBSZ and PROT commands so that command and readReply
	// already use the SSL streams for them.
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
		// A handshake failure closes both sockets and exits with EXIT_CONN.
		trace.cetrace(0,"Fatal Error in SSL Handshake: " + ex.getMessage(),1);
		try
		{
			controlSSLSocket.close();
			controlSocket.close();
		}
		catch (IOException iex) {}
		System.exit(EXIT_CONN);
	}

	// Protocol commands to establish protection buffer size and protection level.
	boolean vmode = trace.getVerbose();
	// PBSZ and PROT go out with verbose off; a refusal throws FtpError, which the caller in
	// CeCmdClient turns into EXIT_AUTH.
	trace.setVerbose(false);
	command("PBSZ 0");
	trace.cetrace(0,"after PBSZ 0",0);
	command("PROT P");
	trace.cetrace(0,"after PROT P",0);
	trace.setVerbose(vmode);

	if (trace.getVerbose())
		Console.out.println("SSL Enabled.");
}

/**
 * Takes host and optional port from the open line, or prompts "(to)" and reads "host port" or
 * "host=port". A port that does not parse, or no port, gives 21. An empty answer sets host to a
 * blank and startup_val to 0, so no connection is attempted.
 */
public static void setup_host(CError trace, CeftpInternal t_data, StringTokenizer t_ckhost)
{
	String ckhost = null;
	String Lhost_spec = " =";
	String p_num = null;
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
					port_num = FTP_PORT;
				}
				trace.cetrace(1,"getting typed port num:"+port_num,0);
			}
			else
			   port_num = FTP_PORT;
		} // end if hasmoretokens
		else
		{
			Console.out.print("(to) ");
			try
			{
		  		ckhost = recin.readLine();
			}
	     	catch (IOException f)
			{
				// A read error exits only under -x; otherwise it is treated as an empty answer
				// below.
				if (t_data.result_exit_flag)
           		System.exit(EXIT_AUTH);
			}

			// no input (end of stream or read error) is treated as an empty line
			if (ckhost == null)
				ckhost = "";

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
						port_num = FTP_PORT;
					}
					trace.cetrace(1,"getting typed port num:"+port_num,0);
 		    	}
 		    	else
				   port_num = FTP_PORT;
			}
			else
			{
	    		host = " ";
	    		startup_val = 0;
	  		}
  		}
		trace.trcexit(1,"setup_host",0);
 }


/**
 * Reports a word no handler took: remote commands before a connection get "Not logged in" (locsite
 * stays silent under -u); open, portrange and exit are never reported, close and bye only when not
 * connected; any other word gets "Invalid command".
 */
public static void syntax_ce(String com, CeftpInternal t_data)
{
	CError trace = CError.getInstance();
	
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
	// Fractional seconds after '.' are cut off and " GMT." is appended so the pattern's zone field
	// parses; a text that does not fit returns null.
	int idx = time.indexOf('.');
	if (idx > 0)
		time = time.substring(0, idx);
	try
	{
		return dateFormat.parse(time + " GMT.");
	}
	catch (ParseException e)
	{
		// bad date format
		return null;
	}
}


/**
 * Runtime.exec(String) splits the command on whitespace and runs it without a shell, so pipes,
 * redirection and quotes are not interpreted. Standard output lines are joined with newlines;
 * error output is not read. Failing to start the program gives "Bad command or file name".
 */
public static String unxsyscmd( String syscmd ) throws IOException
{
		Process p = null;
		String line = "";
		String ret_str = "";
		int line_cnt = 0;

 		BufferedWriter pstrm = null;
		BufferedReader cstrm = null;

		try { // to catch when exec of command file doesnt work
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
			pstrm.close();
			cstrm.close();

		} catch (IOException e) {
			ret_str = "Bad command or file name";
		}

                return (ret_str);
}

public static void usage() {
  Console.out.println("Usage:");
  Console.out.println("ceftp host_name port_number [-a autoscript_file] [-c certificate] [-t trusted_root]  [-s config_file] [-e s/w/a] [-u] [-d 0|1|2|3 [debug_file]] [-r] [-x] [-v] [-i] [-h] [-C d[isallowed]|r[equired]|o[ptional]] [-R [retries/retrywait/]nnnnn-nnnnn]");
}
}
