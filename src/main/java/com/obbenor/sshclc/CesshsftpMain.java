/*
 * Runs a command-line SFTP client over JSch. main builds the object, and its init parses the
 * arguments, sets up logging, loads the configuration and builds the command table; startSFTP then
 * configures JSch and picks script or interactive mode from the parsed flag. Both modes collect
 * user@host with an optional port, set credentials on UserAuthentication, connect through
 * callConnect, open an sftp channel and pass each command line to doCmd, which dispatches through
 * CommandsList. Static flags (inprogress, sshTimeout, startTime, scriptFlag) and the single stdIn
 * reader are shared by the whole process. Every exit goes through terminate, which calls
 * System.exit, so no code after a terminate call runs.
 */
package com.obbenor.sshclc;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This is the front class for Command Line Client Cesshsftp. It is used to collect initial input param,
 * and send them to sftp session setup class UserAuthentication.
 */
public class CesshsftpMain implements CommonAttributes {

  private static HashMap clientMap;
  static {
    clientMap = new HashMap();
    clientMap.put("productid@stercomm.com", "9");
    clientMap.put("productversion@stercomm.com", "1.3.00");
  }

  Properties sshproperty; // store all configuration parameters

  /**
   * Assigned only in callConnect and null before the first connect attempt, which terminate checks
   * for.
   */
  protected Session session; // jsch session
  protected static SftpLogger log;
  public JSch jsch; // jsch instance
  /**
   * Set only after the session and the channel connect; doScript reads null here as not yet logged
   * in, so the next non-command line is treated as an open line.
   */
  public ChannelSftp sftp; // jsch sftp channel
  /**
   * Holds the handler that doCmd found for the most recent command.
   */
  public BaseCommand commandIn;
  public int socketTimeout = defaultTimeout; // default socket timeout is 5 min
  /**
   * Set when the class loads and reset after every command that completes in doCmd, so it records
   * when the last command finished.
   */
  public static long startTime = System.currentTimeMillis();
  public static boolean inprogress = false; // determine is cmd is running
  public static boolean sshTimeout = false; // determine sshclc session timeout or not
  public static boolean scriptFlag = false; // script running or input running
  // the one reader of standard input, for every prompt: a reader of its own would swallow lines read ahead
  public static final BufferedReader stdIn = new BufferedReader(new InputStreamReader(System.in));

  /**
   * Created in startSFTP after init, so it receives any socketTimeout value that loadConfiguration
   * replaced.
   */
  protected SftpTimeout ttimeout; // timeout thread
  protected LoadConfig cfg;
  protected CommandsList cmdList;
  protected ParseArgs parseArgs;
  protected UserAuthentication userAuth;
  protected String userName;
  /**
   * May still carry a trailing port, e.g. 'srv 2222'; callConnect splits it off.
   */
  protected String hostName;

  /**
   * constructor
   */
  public CesshsftpMain(String args[]) {

    // All setup runs here, so callers only need startSFTP afterwards; init exits the process if
    // the message bundle cannot be loaded.
    init(args);
  }

  /**
   * set up logger
   * 
   * @param l
   */
  public static void setLogger(SftpLogger l) {
    log = l;
  }

  public static SftpLogger getLogger() {
    return log;
  }

  /**
   * check if script or regular console input
   */
  public static boolean isScript() {
    return scriptFlag;
  }

  /**
   * init
   */
  protected void init(String args[]) {
    // parse input command args
    parseArgs = new ParseArgs(args);

    // Copied into the static flag before anything reads it; startSFTP and isScript use it to
    // choose script or interactive mode.
    scriptFlag = parseArgs.isScript();

    // set logger factory class, must be first step for init.
    System.setProperty("org.apache.commons.logging.Log", "com.obbenor.sshclc.SftpLogger");

    // The logger must exist before loadConfiguration, because getBundleMessage and the later steps
    // log through this static field.
    setLogger(new SftpLogger("CesshsftpMain"));
    loadConfiguration();

    // log system info to log file
    CommonUtils util = new CommonUtils();
    util.logSysInfo();

    // Built once per run and read by every doCmd call.
    this.cmdList = new CommandsList();

  }

  /**
   * load configuration from sshclc.properties
   */
  private void loadConfiguration()
  {
    String user_dir = null;
    String filename = null;

    // Config file precedence: a name given on the command line first, else the SSHENVCFG property,
    // which defaults to sshclc.properties in the current working directory.
    try {
      // load configuration file
      if (System.getProperty("SSHENVCFG") == null) {
        user_dir = System.getProperty("user.dir");
        System.setProperty("SSHENVCFG", user_dir + File.separator + "sshclc.properties");

      }
      // The install directory also defaults to the working directory when it is not given as a
      // system property.
      if (System.getProperty("CEFTPINSTALL_DIR") == null) {
        System.setProperty("CEFTPINSTALL_DIR", System.getProperty("user.dir"));
      }

      // if user input config file on command, load it
      if (parseArgs.getConfigFilename() != null) {
        filename = parseArgs.getConfigFilename();
      }
      else {
        filename = System.getProperty("SSHENVCFG");
      }

      cfg = new LoadConfig(filename);

      // initialize international message bundle
      try {
        // A missing or unreadable message bundle ends the run with EXIT_CATA, since every later
        // message is looked up in it.
        cfg.initInternationalization();
      }
      catch (Exception e) { // if no properties is input, it will exit with error.
        System.out.println(e.getLocalizedMessage());
        System.out.println("Please supply message bundle file, then restart the application.");
        System.out.println("IBM(R) Sterling Connect:Enterprise(R) Command Line Client 1.3.00 has ended");
        System.exit(EXIT_CATA);
      }

      // if user input timeout in sshclc.properties file, use input value, otherwise use default 5 min value
      if (cfg.getTimeout() != 0)
        this.socketTimeout = cfg.getTimeout();
    }
    catch (Exception e) {
    }
  }

  /**
   * start the sftp session in script mode or in interactive mode
   */
  public void startSFTP() {
    // Stays 0 unless a catch sets it; the finally block hands it to terminate, so the early
    // returns in the catches still end the process with the chosen code.
    int returncode = 0;
    try {

      // create jsch instance
      jsch = new JSch();

      // set jsch logger instance
      JSch.setLogger(new SftpLogger("Jsch"));

      // create timeout thread to check timer
      this.ttimeout = new SftpTimeout(socketTimeout);

      // create Authentication object
      userAuth = new UserAuthentication(parseArgs, cfg);

      // set jsch configuration
      JSch.setConfig(cfg.getProperty());

      // set known host file
      jsch.setKnownHosts(System.getProperty("KNOWN_HOST_FILE"));

      // JSch.setConfig changes global JSch settings, so the host-key policy must be set here,
      // before any getSession call in doScript or doInput.
      if (scriptFlag) { // script file is avaliable

        log.debug("operation is script");

        // a script can't answer yes/no: the server's host key must already be in the known_hosts
        // file, and an unknown or changed key fails the login
        JSch.setConfig("StrictHostKeyChecking", "yes");

        doScript(); // doScript
      }
      else { // interactive operation

        log.debug("operation is user input");

        // With 'ask', JSch asks the session's UserInfo whether to accept an unknown host key;
        // callConnect sets userAuth as that UserInfo.
        JSch.setConfig("StrictHostKeyChecking", "ask");

        doInput();

      } // script and input mode end

    }
    catch (UnknownHostException uh)
    {
      log.error("Can not resolve host name, please try again!");
      System.out.println(CesshsftpMain.getBundleMessage("err.unKnownHost")); // Can not resolve host name, please try again!
      // This exception comes from InetAddress.getByName in callConnect and can be reached from
      // either mode.
      returncode = EXIT_CONN;

      return;
    }
    catch (java.io.IOException io)
    {
      log.error("IO exception: " + io.getLocalizedMessage());
      System.out.println("IO exception: " + io.getLocalizedMessage());
      returncode = EXIT_CATA;
      return;

    }
    catch (Exception e)
    {
      log.error("exception: " + e.getLocalizedMessage());
      System.out.println("exception: " + e.getLocalizedMessage());

      returncode = EXIT_CATA;
      return;
    }
    finally {
      // disconnect
      terminate(returncode); // disconnect connection, exit;
    }

  }

  /**
   * doScript From command line -script:scriptfile
   */
  public void doScript() throws Exception {
    log.debug("enter doScript");

    String brCmd = null;
    String scriptFile = parseArgs.getScriptFilename();
    BufferedReader brIn = null;

    log.debug("script file name=" + scriptFile + " Starting executing auto scripting---");
    System.out.println(CesshsftpMain.getBundleMessage("info.script_name") + ": " + scriptFile); // script file is

    // process script file
    if (scriptFile != null) {
      // Lines are read once, in order; userAuthScript reads further lines from this same reader,
      // so credential lines must follow the open line directly.
      brIn = new BufferedReader(new InputStreamReader(new FileInputStream(scriptFile)));
    }
    else {
      log.info("no script file name is find, operation failed.");

      terminate(EXIT_CMDL);

    }

    // The loop ends at end of file; the finally block in startSFTP then calls terminate with code
    // 0.
    while ((brCmd = brIn.readLine()) != null) {

      // ignore blank line and # comment line
      if ((brCmd.trim()).length() == 0 || brCmd.startsWith("#")) // case sensitive, command always in lower case
        continue;

      // The '#' check runs on the untrimmed line, so an indented '#...' line is not skipped; it is
      // handled as a command or a connection line.
      brCmd = brCmd.trim();

      log.debug(" script command =" + brCmd);

      // verify the command.
      if (CommonUtils.isCommand(brCmd)) {
        System.out.println(CesshsftpMain.getBundleMessage("info.script_cmd") + ": " + brCmd); // script command is:
        // Recognized commands run through the same doCmd path as interactive input, and a failure
        // ends the run.
        this.doCmd(brCmd);
      }

      else if (sftp == null) {
        // Before a channel exists, any unrecognized line is tried as 'open user@host [port]'; for
        // example 'open joe@srv 2222' connects as joe to srv on port 2222.
        if (!userAuthScript(brCmd, brIn)) { // no user@host to connect to: an invalid line
          if (session != null)
            session.disconnect();
          System.out.println(CesshsftpMain.getBundleMessage("err.invalid_cmd") + ": " + brCmd);
          terminate(EXIT_SCRIPTINVALID);
        }
      }
      else {
        // Once connected, a second open line or any unknown text ends the run with
        // EXIT_SCRIPTINVALID.
        log.error("Invalid command in script: " + brCmd);
        System.out.println(CesshsftpMain.getBundleMessage("err.invalid_cmd") + ": " + brCmd);
        terminate(EXIT_SCRIPTINVALID);

      }
    }
  }

  /**
   * doInput From command line
   */
  public void doInput() throws Exception {
    int returncode = 0;
    // Uses the shared stdIn, so key file and password prompts read from the same buffer as the
    // commands that follow.
    BufferedReader brIn = stdIn;

    // User connection information first

    doConnectionInput(brIn);

    // set user key file or password
    if (cfg.isPublicKeyAuth()) {
      // Only the public-key configuration prompts for a key file here; a false result ends the run
      // with EXIT_AUTH before any connection is made.
      if (!userAuth.setKeyfileFromUser(brIn)) {
        log.error("User Authentication information is not valid, exit.");
        System.out.println("User Authentication infomation is not valid, exit.");
        terminate(EXIT_AUTH);
      }

      log.debug(" before call addIdentity");

      // add user identity
      if (userAuth.getPassphrase() != null) {
        // JSch receives the passphrase only when one was entered; otherwise the key is added by
        // its path alone.
        jsch.addIdentity(userAuth.getKeyFile(), userAuth.getPassphrase());
      }
      else {

        jsch.addIdentity(userAuth.getKeyFile());
      }

      log.debug(" after call addIdentity");
    }

    log.debug("start sessin and sftp channel ");

    // start session, auth .....
    if (callConnect(getHostName(), getUserName())) {
      log.debug("ready to call sftp channel");
      // The sftp channel is opened only after callConnect has created and connected session.
      Channel channel = session.openChannel("sftp");

      // start channel
      channel.connect();
      sftp = (ChannelSftp) channel;

      // Runs after sftp is assigned, because it uses the channel.
      sendInitMessage();

      // ready to process commands
      doIt(brIn);

    }
    else {
      log.error("session connection failed, exit.");
      System.out.println("session connection failed, exit.");
      terminate(EXIT_AUTH);

    }

  }

  /**
   * doConnectionInput from user input to provide username and host name
   */

  protected void doConnectionInput(BufferedReader brIn) throws Exception {
    log.debug("enter doConnectionInput:");
    String brCmd = null;
    String userName = null;
    System.out.print("cesshsftp> Enter username@hostname: ");

    // One read happens before the loop and each retry reads again at the bottom; null (end of
    // input) exits with EXIT_AUTH.
    brCmd = brIn.readLine();

    while (true) {

      if (brCmd == null) // end of input: no one to log in
        terminate(EXIT_AUTH);

      // The line splits at the first '@', which must not be the first character: 'joe@srv 2222'
      // gives user 'joe' and host text 'srv 2222', while '@srv' or 'srv' leaves the user unset and
      // prompts again.
      if (brCmd.indexOf("@") > 0) {
        userName = brCmd.substring(0, brCmd.indexOf('@'));
        brCmd = brCmd.substring(brCmd.indexOf('@') + 1);
      }

      if (userName != null) {
        this.setUserName(userName);
        this.setHostName(brCmd);
        break;
      }
      else { // User name cannot be empty
        userName = null;

        System.out.println("User name is not entered, Please enter username@hostname example joe@localhost"); // User name must be
                                                                                                             // account@hostname

        System.out.print("cesshsftp> Enter username@hostname: ");
        brCmd = brIn.readLine();
      }
    }

    log.debug("exit doConnectionInput");
  }

  public void setUserName(String name) {
    this.userName = name;
  }

  public String getUserName() {
    return this.userName;
  }

  public void setHostName(String name) {
    this.hostName = name;
  }

  public String getHostName() {
    return this.hostName;
  }

  /**
   * to get username
   */

  protected String getUserName(BufferedReader brIn) throws IOException {
    String uName = null;

    System.out.print("cesshsftp> Enter User Name: ");
    uName = brIn.readLine();
    return uName.trim();
  }

  /**
   * do real work after receive a new command.
   */
  public void doIt(BufferedReader brIn) {
    // Stays 0 when input ends normally; finally passes it to terminate, so leaving this method
    // always ends the process.
    int returncode = 0;

    log.debug("enter doIt:");
    try {
      String brCmd = null;
      while (true) {

        // read command from Cmd line
        System.out.print("cesshsftp>");
        // Each command is trimmed before doCmd; end of input prints the help text and leaves the
        // loop.
        brCmd = brIn.readLine();
        if (brCmd != null) {
          doCmd(brCmd.trim());
        }
        else { // end of input ends the session
          System.out.println("Invalid command");
          CommonUtils.displayHelp("help");
          break;
        }

      }

    }
    catch (Exception e) {
      // Any exception from a command is logged and ends the run with EXIT_CATA.
      log.error(e.getLocalizedMessage());
      returncode = EXIT_CATA;
    }
    finally {
      terminate(returncode);
    }

  }

  /**
   * doCmd
   * 
   * @throws Exception
   */

  public void doCmd(String cmd) throws Exception {
    log.debug("enter doCmd");

    log.debug("command = " + cmd);

    // Before every command the checks run in this order: session up, channel open, then the
    // timeout flag; each failure exits instead of returning.
    if (!session.isConnected()) {
      log.debug("session is closed");
      System.out.println("session is closed");
      terminate(EXIT_DISCONNECT);

    }

    if (sftp.isClosed() || sftp.isEOF()) {
      log.debug("Connection channel has closed");
      System.out.println("Connection channel has closed");
      terminate(EXIT_DISCONNECT);
    }

    // if time out in middle of command execution, should proceed, and then go to get_response, timeout at that time.
    if (sshTimeout) {
      // When the timeout flag is set, the run exits with EXIT_TIMEOUT if the session is still
      // connected, otherwise with EXIT_DISCONNECT.
      if (session.isConnected()) {
        log.info("sftp connection has timed out");
        System.out.println("sftp connection has timed out");

        terminate(EXIT_TIMEOUT);

      }
      else {
        terminate(EXIT_DISCONNECT);

      }

    }

    StringTokenizer st = null;
    String firstCmd = null;
    // The delimiters include '=', so 'put=a.txt' and 'put a.txt' both give 'put'; an empty line
    // has no tokens, so the empty string becomes the name and lookupCmd answers with the help
    // handler.
    st = new StringTokenizer(cmd, " =\n\r\t");

    if (st.hasMoreTokens()) {
      firstCmd = st.nextToken();

    }
    else
      firstCmd = cmd;

    // Lowercased because the CommandsList keys are lowercase and its lookup is case-sensitive.
    firstCmd = firstCmd.toLowerCase();

    // need to check, if we call sftp.quit() on next step, it will get session time out if idle timeout, we need capture this and exit using
    // terminate(11)
    if (firstCmd.equals("quit") || firstCmd.equals("bye")) {
      // quit and bye are handled here and never reach CommandsList.
      sftp.quit();
      terminate(0);
    }

    // get command from command map
    commandIn = cmdList.lookupCmd(firstCmd); // return command implement class
    // Set before the handler runs and cleared only after it returns successfully; a failure exits
    // first.
    inprogress = true;

    // do real work
    if (!this.commandIn.doIt(cmd, sftp)) {

      // Handlers receive the full line, not only the name; a false result exits with the code from
      // CommandsList, e.g. EXIT_PCMD for put, while names with no entry such as help give
      // EXIT_NCMD.
      terminate(cmdList.lookupErrorCode(firstCmd)); // these codes represent operation failure
    }

    // check if remote has closed connection;
    if (this.sftp.isEOF()) {
      // A channel at EOF after a command means the server closed it, and the run ends with code 0.
      log.info(" remote has closed connection, call terminate");
      System.out.println("Connection channel has closed");

      terminate(0);
    }

    // reset timer
    startTime = System.currentTimeMillis();
    inprogress = false;

  }

  /**
   * 
   * setup all connection info, then connect to server.
   */

  public boolean userAuthScript(String cmd, BufferedReader brIn) throws Exception {
    log.debug("enter userAuthScript");

    System.out.println(CesshsftpMain.getBundleMessage("info.script_cmd") + ": " + cmd); // script command is:

    // user connection information first.
    if (cmd.startsWith("open")) {
      // Drops the keyword, so 'open joe@srv 2222' becomes 'joe@srv 2222'.
      cmd = cmd.substring(cmd.indexOf(" ") + 1).trim();

      log.debug("cmd after parse=" + cmd);

      // set user name, host name
      if (cmd.indexOf("@") > 0) {
        String temp;
        // The user is the text before the first '@'; the host is the rest, including any port.
        temp = cmd.substring(0, cmd.indexOf('@'));
        this.setUserName(temp);
        temp = cmd.substring(cmd.indexOf('@') + 1);
        this.setHostName(temp);
      }
      else {
        log.debug(" Invalid command, must using the format: 'user@host port' or 'user@host'");

        // A false result makes doScript report the line as invalid and exit.
        return false;
      }
    }
    else // no open line before it: no host to connect to
      return false;

    System.out.println(CesshsftpMain.getBundleMessage("info.host_name") + ": " + getHostName()); // Host name
    System.out.println(CesshsftpMain.getBundleMessage("info.user_name") + ": " + getUserName()); // User name

    // set user key and password
    if (cfg.isBothAuth()) { // public key + password

      // Key file and passphrase use values from the command line first and fall back to reading
      // them from the script; a key file that is still missing exits with EXIT_AUTH.
      userAuth.setKeyfileFromCmd();
      if (userAuth.getKeyFile() == null) {
        userAuth.setKeyfileFromScript(brIn);
      }

      if (userAuth.getKeyFile() == null) {
        log.debug("Private key file is not set, please check your script");
        System.out.print(CesshsftpMain.getBundleMessage("err.key_not_set")); // Private key file is not set, please check your script
        terminate(EXIT_AUTH);
      }

      userAuth.setPassphraseFromCmd();
      if (userAuth.getPassphrase() == null) {
        userAuth.setPassphraseFromScript(brIn);
      }

      log.debug(" key file = " + userAuth.getKeyFile() + " passphrase=" + (userAuth.getPassphrase() == null ? "null" : "******"));

      // add new identity
      if (userAuth.getPassphrase() != null) {
        jsch.addIdentity(userAuth.getKeyFile(), userAuth.getPassphrase());
      }
      else {
        jsch.addIdentity(userAuth.getKeyFile());
      }

      String pass;
      // In combined mode the password is the next script line after any key and passphrase lines;
      // at end of file it is null.
      pass = brIn.readLine(); // read password from script file

      log.debug("script set user password now");
      this.userAuth.setPassword(pass);

    }
    else if (cfg.isPublicKeyAuth()) {

      userAuth.setKeyfileFromCmd();
      if (userAuth.getKeyFile() == null) {
        userAuth.setKeyfileFromScript(brIn);
      }

      if (userAuth.getKeyFile() == null) {
        log.debug("Private key file is not set, please check your script");
        System.out.print(CesshsftpMain.getBundleMessage("err.key_not_set")); // Private key file is not set, please check your script
        terminate(EXIT_AUTH);
      }

      userAuth.setPassphraseFromCmd();
      if (userAuth.getPassphrase() == null) {
        userAuth.setPassphraseFromScript(brIn);
      }

      log.debug(" key file = " + userAuth.getKeyFile() + " passphrase=" + (userAuth.getPassphrase() == null ? "null" : "******"));

      // add new identity
      if (userAuth.getPassphrase() != null) {
        jsch.addIdentity(userAuth.getKeyFile(), userAuth.getPassphrase());
      }
      else {
        jsch.addIdentity(userAuth.getKeyFile());
      }

    }
    else { // user with Password
      String pass;
      // In password-only mode the password is expected on the line right after the open line.
      pass = brIn.readLine(); // read password from script file

      log.debug("script set user password now");
      this.userAuth.setPassword(pass);
    }

    // connect session
    boolean connected = callConnect(getHostName(), getUserName());
    log.debug("ready to call sftp channel");
    // A failed connect exits here, so after a connect attempt this method can only return true;
    // false comes only from an unusable open line.
    if (connected) {
      Channel channel = session.openChannel("sftp");
      channel.connect();
      sftp = (ChannelSftp) channel;
      sendInitMessage();
    }
    else {
      log.error("connection failed, we are exiting..");
      System.out.println("check script entries");
      terminate(EXIT_AUTH);
    }

    return connected;
  }

  // set session config: preferred authentication methods according to the configuration.

  public void setPreferredAuth() {
    // Must run after getSession and before connect; the order of the list decides which method
    // JSch tries first, so combined mode tries the key before the password.
    if (cfg.isBothAuth())
      session.setConfig("PreferredAuthentications", "publickey,password");
    else if (cfg.isPublicKeyAuth())
      session.setConfig("PreferredAuthentications", "publickey");
    else {
      session.setConfig("PreferredAuthentications", "password");
    }

    log.debug("PreferredAuthentiations: " + session.getConfig("PreferredAuthentications"));
  }

  /**
   * 
   * 
   * set all connection info, then connect to server.
   */

  public boolean callConnect(String hname, String uname) throws Exception {
    log.debug("callConnect");

    // state 0 means no host has been seen yet; 2 means the host is taken and later tokens are the
    // port.
    String host = null;
    String port = null;
    int state = 0;
    StringTokenizer st = new StringTokenizer(hname.trim(), " ");

    while (st.hasMoreTokens()) {
      String hvalue = st.nextToken();

      // A command word in the host text ends the run for bye, quit or exit; any other command word
      // returns false without connecting.
      if (CommonUtils.isCommand(hvalue)) {
        if (hvalue.startsWith("bye") || hvalue.startsWith("quit") || hvalue.startsWith("exit"))
          terminate(0);
        else {
          log.info("Not connected");
          System.out.println("Not connected");
          return false;
        }
      }

      // A leading 'open' token is skipped only before the host is seen.
      if (hvalue.startsWith("open") && state == 0) {
        continue;
      }

      // first token is the host, any following token is the port
      if (state != 2) {
        host = hvalue;
        state = 2;
      }
      else {
        // Each later token replaces the port, so 'srv 22 2222' connects to port 2222.
        port = hvalue;
      }
    }

    log.info("connect to hostname: " + host + " port: " + port);

    // A name that cannot be resolved throws UnknownHostException to the caller; the resolved
    // address is only logged, and getSession gets the host text.
    InetAddress add = InetAddress.getByName(host);

    log.info("resolved host: " + add);

    // default port is 22;
    int get_port = 22;
    // A missing user name falls back to 'anonymous'; a non-numeric port makes parseInt throw
    // before the try, so that exception reaches the caller.
    if (uname == null)
      uname = "anonymous";
    if (port != null)
      get_port = Integer.parseInt(port);

    try {
      session = jsch.getSession(uname, host, get_port);
      setPreferredAuth(); // set client auth method
      session.setUserInfo(this.userAuth);

      log.debug("before call connect");
      log.debug("Preferred auth=" + session.getConfig("PreferredAuthentications"));

      // socketTimeout is in seconds here; e.g. 300 gives a connect timeout of 300000 ms.
      session.connect(socketTimeout * 1000); // timeout in milliseconds

    }
    catch (JSchException e) {
      // Connection errors print the library message and return false, leaving the exit to the
      // caller.
      log.error("session connection failed");
      System.out.println(e.getLocalizedMessage());
      return false;
    }
    catch (Exception ss) {
      log.error("session connection failed");
      System.out.println(ss.getLocalizedMessage());
      return false;
    }

    log.debug("after call connect");
    return true;
  }

  /**
   * 
   * close connection and release resources
   * 
   * @param exitCode
   */
  protected void terminate(int exitCode) {
    try {
      // Disconnects only when both the session and the channel are connected; errors while closing
      // are ignored so the exit always follows.
      if (session != null && session.isConnected() && sftp != null && sftp.isConnected()) {
        session.disconnect();
      }
    }
    catch (Exception e) {
    }
    log.debug("cesshsftp exiting with code: " + exitCode);
    System.out.println("IBM(R) Sterling Connect:Enterprise(R) Command Line Client 1.3.00 has ended");
    // Never returns: code after a terminate call does not run, including code in finally blocks.
    System.exit(exitCode);
  }

  /*
   * send init message to remote server.
   */
  private void sendInitMessage() {
    try {
      // Lists a fixed marker path on the server right after login; an error from this or any other
      // failure is only logged at debug level, and the session continues.
      sftp.ls("<<<productid@stercomm.com=9,productversion@stercomm.com=2.2.00>>>");
    }
    catch (SftpException e) {
      log.debug("send init message=<<<productid@stercomm.com=9,productversion@stercomm.com=2.2.00>>>");
    }
    catch (Exception e) {
      log.debug("send init message=<<<productid@stercomm.com=9,productversion@stercomm.com=2.2.00>>>");
    }

    // Change local dir to current working dir
    try {
      // The local directory for transfers starts as the process working directory; a failure is
      // logged and ignored.
      sftp.lcd(System.getProperty("user.dir"));
      log.info("user current working directory=" + System.getProperty("user.dir"));
    }
    catch (SftpException e) {
      log.debug("set default dir to current working dir failed. " + e.getLocalizedMessage());

    }
  }

  /*
   * get message from proper.
   */
  public static String getBundleMessage(String key) {
    String ret_message = null;

    try {
      // Any failure, including a missing key or a bundle not yet loaded, gives a fixed fallback
      // text instead of throwing; log must already be set.
      ret_message = LoadConfig.msgBundle.getString(key);
    }
    catch (Exception e) {
      ret_message = "Localized Message is not defined";
      log.debug("Localized Message is not defined for key=" + key);
      log.debug("getBundlemessage failed with exception: " + e.getLocalizedMessage());
    }

    return ret_message;
  }

  public static void main(String[] arg) {

    // The constructor does all setup, and startSFTP always ends the process through terminate.
    CesshsftpMain test = new CesshsftpMain(arg);
    test.startSFTP();
  }

}
