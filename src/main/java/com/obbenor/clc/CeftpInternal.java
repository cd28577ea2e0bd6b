package com.obbenor.clc;

import com.certicom.net.ssl.SSLSocket;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * Nearly all client settings and session state live in static fields, so every instance shares
 * them. Only the instance fields belong to one object, and the transient ones among them are
 * dropped when it is serialized.
 */
public class CeftpInternal implements FtpClient, Serializable
{
   public static final String ceclcname = "IBM(R) Sterling Connect:Enterprise(R) Command Line Client (Secure FTP)";
   public static final String PROD_REL = "1.3.00";
   public static final String PROD_BLD = Buildinfo.buildnum;

   public static final int PROD_ID = 7;

   public static String ceprompt  = "ceftp>";
   public static String cepromptu = "ceftp>";
   public static String ceprompts = "ceftp-s>";

   public static final String SITEIDENT = "SITE IDENT";

   public static String CLC_ENV_CFG_FILE = "SSLENVCFG";
   public static String INST_DIRECTORY   = "CEFTPINSTALL_DIR";

   public static String INT_SRV = null;
   public static final String cmdlinesyntax = "ceftp host_name port_number [-a autoscript_file] [-c certificate] [-t trusted_root]  [-s config_file] [-e s/w/a] [-u] [-d 0|1|2|3 [debug_file]] [-r] [-x] [-v] [-i] [-h] [-C d[isallowed]|r[equired]|o[ptional]] [-R [retries/retrywait/]nnnnn-nnnnn]";
   /**
    * Twelve option letters, which matches the count held in cmdline_args below.
    */
   public static final String cmdlineparms = "actseudrxvih";

   public static int cmdline_num = 0;
   public static int cmdline_args = 12;
   public static boolean result_cmdl_set = false;
   public static String host = null;
   public static int port_num = 0;

   public static final String unsecure_msg = "All connections will be unsecure (for every connection). ";
   
   /**
    * Not transient, so a non-null value is serialized with the instance. Its class must then be
    * Serializable, or writing the object fails.
    */
   public FtpSSLParams sslParams = null;
   protected static boolean security_flag = true;
   protected static boolean cmdl_unsecure = false;
   protected static boolean security_active = false;
   protected static String kcert_file = null;
   protected static String saved_kcert_file = null;
   protected static String cipher_val = null;
   protected static String saved_cipher_val =  null;
   protected static String t_root = null;
   protected static String saved_t_root = null;
   protected static String ssl_cfg_file = null;
   protected static String saved_ssl_cfg_file = null;
   
   protected static RandomAccessFile cfilenm = null;
   protected static RandomAccessFile tfilenm = null;
   protected static String passphrase = null;
   public static String pwdstring = "";
   public static final String PASSWORD = "Password:";
   public static final String PASSPHRASE = "Certificate Passphrase:";
   public static String SSLENVCFG = "";

   public static final String CIPHER_S  = "strong";
   public static final String CIPHER_W  = "weak";
   public static final String CIPHER_A  = "all";

   /**
    * These SSL setup results (200 to 202) sit well above the process exit codes (0 to 10), so the
    * two sets do not overlap.
    */
   public static final int SSLPARM_PASS     = 200;
   public static final int SSLPARM_FAILURE  = 201;
   public static final int NO_SSL_SECURITY  = 202;
   
   /**
    * Same value as EXIT_FTPC, so success reads 0 both as a command result and as an exit status.
    */
   public static final int GOOD_FTPC = 0;  // general command successful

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
   public static String home_dir = "";
   public static String user_dir = "";
   public static String org_user_dir = "";

   protected static boolean prompt_flag = true;
   protected static boolean jpwd_flag = false;
   protected static boolean call_hide_pwdphr = false;
   protected boolean append = false;
   public static final String APPEND = "append";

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

   public static int startup_val = 0;
   public static int command_code = 0;

   protected static CeftpInternal ftp;
   
   public static int auto_retry = 2;
   public static int wauto_retry = 30;
   
   public static final String BUFFER_SIZE = "bufferSize";
   public static final String CONNECTED = "connected";
   public static boolean conn_host = false;
   public static final String HOST = "host";
   public static final String TIMEOUT = "timeout";
   public static final String TRACE = "trace";
   public static final String TYPE = "type";
   public static final String USER = "user";
   /**
    * 21 is the standard FTP control port.
    */
   protected static final int FTP_PORT = 21;
   /**
    * FTP control commands must end with CR LF, not the platform line separator.
    */
   protected static final String CRLF = "\r\n";

   /**
    * One formatter is shared by all instances. The pattern gives a 14-digit timestamp, a space and
    * a time-zone name.
    */
   protected static DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss z");
   /**
    * With no user given, the login defaults to anonymous with an empty password.
    */
   protected String user = "anonymous";
   protected String password = "";
   protected String account = "";
   /**
    * Transient, so it reads false after deserialization, which matches the dropped sockets below.
    */
   protected transient boolean connected = false;
   protected int bufferSize = 4096;
   protected int timeout = 0;
   /**
    * Starts in ASCII, so files are sent as text until the type is changed.
    */
   protected String type = "A"; // ASCII default

   /**
    * These are FTP TYPE codes. Binary and image both map to "I", and only ASCII uses "A".
    */
   protected static final String BIN = "I";
   protected static final String ASCI = "A";
   protected static final String IMAG = "I";

   protected static boolean ce_serv = false; //server is enterprise
   public boolean result_exit_flag = false;
   public static boolean f_exists_failure = false;

   public static String CEDEBUG = "ceftp.trc";
   public static BufferedReader recin = null;

   public static RandomAccessFile recinf = null;
   public static String auto_file = null;

   public static final int DLVL_FTP = 1;
   public static final int DLVL_SSL = 2;
   public static final int DLVL_IPC = 3;

   protected static final int CCC_POLICY_NOTSET     = -1;
   protected static final int CCC_POLICY_DISALLOWED = 0;
   protected static final int CCC_POLICY_REQUIRED   = 1;
   protected static final int CCC_POLICY_OPTIONAL   = 2;

   /**
    * NOTSET (-1) is kept apart from the three values that -C d, r or o can select, so an unset
    * policy can be told from an explicit choice.
    */
   protected static int cccPolicy = CCC_POLICY_NOTSET;
   /**
    * This has no initializer, so it starts at 0, which equals CCC_POLICY_DISALLOWED and not
    * CCC_POLICY_NOTSET.
    */
   protected static int saved_cccPolicy;
   protected static boolean cccActive = false;

/** Begin: Command Trace Support ********************************************* */
   boolean trcDest = true;
/** End: Command Trace Support *********************************************** */

   protected transient FtpReply reply;
   /**
    * The control connection is transient. A deserialized instance has null sockets and streams and
    * must reconnect before sending commands.
    */
   protected transient Socket controlSocket = null;
   protected transient SSLSocket controlSSLSocket = null;
   protected transient boolean pasvmode = false;
   protected transient BufferedReader controlIn = null;
   protected transient BufferedReader controlSSLIn = null;
   protected transient OutputStreamWriter controlOut = null;
   protected transient OutputStreamWriter controlSSLOut = null;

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
    * Serialized with the instance, so every listener held here must also be Serializable.
    */
   protected Vector ftpListeners = new Vector();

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


   public CeftpInternal ()
   {
      env_init();
   }

  /**
   * Copies each system property into a shared static field. A key that is not set leaves its field
   * null, so readers must handle null. The fields are static, so every new instance overwrites the
   * values cached by earlier ones.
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
}
