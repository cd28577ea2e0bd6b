package com.obbenor.clc;

import com.certicom.net.ssl.SSLSocket;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * FTP control-channel client with optional SSL. Command-line settings, the security flags and the
 * CCC policy are static and shared by every instance. Sockets, streams and the connected flag are
 * transient and are not serialized.
 */
public class CeftpInternal implements FtpClient, Serializable 
{
	public static final String PROD_BLD = Buildinfo.buildnum;
	public static String INT_SRV = null;
	public static int cmdline_num=0;
        public static boolean result_cmdl_set = false;
	public static  String host =null;
	public static  int port_num =0;
        protected static boolean security_flag = true;
	protected static  boolean cmdl_unsecure = false;
        protected static boolean security_active = false;
	protected static String kcert_file = null;
	protected static String cipher_val = null;
	protected static String t_root = null;
	protected static String ssl_cfg_file = null;
    protected static boolean prompt_flag = true;
    public static int startup_val = 0;
	protected transient boolean connected = false;
	protected int timeout = 0;
	public  boolean result_exit_flag=false;
	public static BufferedReader recin = null;
	public static RandomAccessFile recinf = null;
	public static String auto_file = null;
	
	// CCC policy state.
	protected static       int     cccPolicy = -1;
	protected static       boolean cccActive = false;
  
	protected transient FtpReply reply;

	protected transient Socket         controlSocket    = null;
	protected transient SSLSocket  controlSSLSocket = null;
	protected transient BufferedReader  controlIn        = null;
	protected transient BufferedReader  controlSSLIn     = null;
	protected transient OutputStreamWriter controlOut       = null;
	protected transient OutputStreamWriter controlSSLOut    = null;
  
    protected PropertyChangeSupport changes = new PropertyChangeSupport(this);


	/**
	 * False when the argument begins with "-", meaning it looks like another option rather than a
	 * value. An empty string throws StringIndexOutOfBoundsException, which eval_cmdline's catch
	 * reports as a syntax error.
	 */
	public static  boolean cmdl_chk(String cmdl_str){
    boolean cmdl_chk_ret = true; 
    if (cmdl_str.substring(0,1).equals("-")) cmdl_chk_ret = false;
    return cmdl_chk_ret;
	}
    


	// Touches the control socket so that a missing or broken channel raises an IOException.
	public static void checkCtlChannel( CeftpInternal client ) throws IOException {
		try {
			// The SSL socket is probed only while security is both requested and active, the same
			// test command() uses. A null socket field surfaces as the wrapped IOException.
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


	public synchronized void command(String command)
    throws FtpError, IOException
	{
		String tracemsg;
		CError cc = CError.getInstance();

		// send only when connected
		
		if (isConnected()) {
			String enc = "";
			// Once CCC is active, commands go out on the plain writer even though the session was
			// secured.
			if (security_flag && security_active && !cccActive) {
				if (cc.getDebugLevel()>3)
					enc = "Encrypted: ";
				// Only the trace text is masked. The PASS command itself is written unchanged.
				tracemsg = (command.startsWith("PASS")	? "<PASS ******>" : "<" + command + ">");
				cc.cetrace(2, enc+tracemsg, 0);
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
			
			// Every failure from readReply is rethrown as an IOException that carries only the
			// original message.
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
		if (retval != 4 && retval != 5) return;
		throw new FtpError(getReply());
	}


	public synchronized void connect ( ) 
    throws UnknownHostException, IOException
	{
		this.connect( host ) ;
	}


	public synchronized void connect(String host)
    throws UnknownHostException, IOException
	{
		String tracemsg;
		CError cc = CError.getInstance();
		InetAddress cra = null;

		// An open session is closed first. If that close fails, its IOException ends connect
		// before the host is resolved.
		if (this.isConnected()) {
			this.disconnect();
		}

		tracemsg = "Resolving: " + host ;
        cc.cetrace(1, tracemsg, 0);
        // The name is resolved before setHost, so an unknown host throws without setHost being
        // called.
        try {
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

		controlSocket = PortRangeSocketFactory.PRSocket (cra, port_num, this, cc) ;

		// With a timeout of 0 or less, the socket keeps the read timeout it was created with.
		if (timeout > 0) {
			controlSocket.setSoTimeout(timeout);
		}

		controlIn = new BufferedReader(new InputStreamReader(controlSocket.getInputStream()));
		controlOut = new OutputStreamWriter(controlSocket.getOutputStream());
		// The server greeting is read before connected is set. If reading it throws, connected
		// stays false and no property change fires.
		readReply();
		connected = true;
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
		// The flags are cleared first, so the client reads as disconnected even if a close below
		// fails. security_active and cccActive are static, so this resets them for every instance.
		connected = false;
		cccActive = false;
		String exp = null;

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
		// one reported.
		try {
			controlSocket.close();
		} 
		catch (Exception e) {
			exp = e.getMessage();
		}
		controlSocket = null;
		controlIn = null;
		controlOut = null;
		if (exp != null) throw new IOException(exp);
	}


	public static void endmsg ()
	{
		Console.out.println("IBM(R) Sterling Connect:Enterprise(R) Command Line Client (Secure FTP) 1.3.00 has ended.");
	}


	
	public static boolean eval_cmdline(CError cc, CeftpInternal cl, String args[]) {
		int dummy_stat = 0;
		int iii = 0;
		int jack_port = 0;
		boolean cmd_line_exit = true;
		int count = 0;
		int start = 1;
		int newtoken = 1;
		int opt_match = 0;
		String tracemsg;
				

		cc.cetrace(1, "Processing Command Line Parameters", 0);
		try {
			if (args.length > 0) {	
				for (iii = 0; iii < args.length; iii++) {
					if (args[iii] != null) {
			    	// Holds the index of the argument being examined, so after the loop it is the
			    	// last index reached.
			    	cmdline_num =iii;
					if (startup_val == 0 ) {

						// A bare first argument is the host. A later -H then finds host set and is
						// ignored.
						if (iii == 0 && !args[iii].substring(0,1).equals("-") && newtoken != 0) {
				    		host = args[0];
				    		cc.cetrace(1, "setting cmdline hostname:"+host, 0);
					    	newtoken = 0;
						}
					    
						// A positional port is read only right after a positional host. A
						// one-character or non-numeric port falls back to 21, so "myhost 7" uses
						// port 21. Setting startup_val ends positional parsing.
						if (iii == 1 && !args[iii].substring(0,1).equals("-") && newtoken  == 0) {
							if (args[iii].length() <= 1) {
								tracemsg = "Invalid port_num" + " #"+ args[iii] + "; port number should be a 2 digit number";
								cc.cetrace(1, tracemsg, 0);
								jack_port = 21;
							} 
							else {
								try {
									jack_port = Integer.parseInt(args[iii]);	
								} catch (Exception e) {
									cc.cetrace(1,"invalid port number",0);
									jack_port = 21;
								}
					    	}
							port_num = jack_port;
							cc.cetrace(1, "setting cmdline portnum:"+port_num, 0);
							startup_val = 1;
						}
					}	

					if (args[iii].equals("-C")) {
				    	// Each value-taking option consumes the next argument here, so the later
				    	// checks in this pass see the value, not the option. If the option is the
				    	// last argument, the index runs past the array and the outer catch prints
				    	// Invalid Parameter Syntax and returns false.
				    	iii++;
	
				    	if (cmdl_chk(args[iii]) == true) {
				    		cccPolicy = parseCCCPolicyValue(args[iii]);
				    		switch (cccPolicy) {
				    			case 0: cc.cetrace(1, "CCC Policy set to \"disallowed\"", 0);		break;
				    			case 1: cc.cetrace(1, "CCC Policy set to \"required\"", 0);			break;
				    			case 2: cc.cetrace(1, "CCC Policy set to \"optional\".",0);			break;
				    			default:			
				     		}
				    	}
				    	// -1 marks a missing or unrecognised value. Exit status 7 is used for
				    	// every command-line error in this method, and 0 for -r and -h.
				    	if (cccPolicy == -1) {
				    		Console.out.println("-C \"" + args[iii] + "\" is invalid." );
				        	Console.out.println("Correct Syntax: \"-C d[isallowed]|r[equired]|o[ptional]\"." );
				        	usage();
				        	System.exit(7) ;
				    	}

				    	Console.out.println("commandline: cccPolicy set to " + cccPolicyToString(cccPolicy));
					}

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
				        	System.exit(7) ;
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
				        	System.exit(7) ;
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
				        	System.exit(7) ;
				    	}

				    	// A port set earlier, positionally or by a previous -P, is kept. A later
				    	// -P is only reported.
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
					
					if (args[iii].equals("-a")) {
						    iii++;
						    if (cmdl_chk(args[iii]) == false) {
						        Console.out.println("-a \"" + args[iii] + "\" is invalid" );
						        Console.out.println("Correct syntax:\"-a autoscript_file\"");
						        usage();
						        System.exit(7) ;
						    }
						    
						    auto_file = eval_quote(cc,cl,args,iii);
						    cc.cetrace(1, "setting cmdline auto scripting file:"+auto_file, 0);
						    
						    if (!file_exists(auto_file) || !file_canread(auto_file)){
						    	Console.out.println(auto_file + " does not exists" );
							    System.exit(7); 
						    }
						    
						    opt_match = 1;
					}
					
					
					    if (args[iii].equals("-c")) {
						    cc.cetrace(1, "cmdline parsing ->keycert", 0);
						    iii++;
	
				        if (cmdl_chk(args[iii]) == false){
					        Console.out.println("-c \"" + args[iii] +"\" is invalid" );
					        Console.out.println("Correct syntax:\"-c certificate\"" );
					        usage();
					        System.exit(7) ;
				        }
						    
				    	kcert_file = eval_quote(cc,cl,args,iii);
				    	tracemsg = "setting cmdline keycert:" + kcert_file;
						cc.cetrace(1, tracemsg, 0);
	
				        if (file_exists(kcert_file) == false || file_canread(kcert_file) == false) {
				    	    Console.out.println(kcert_file + " does not exist." );
						    usage();
						    System.exit(7);
					        }
				       
					    opt_match = 1;
					    }
					    

					    if (args[iii].equals("-t")) {
						    iii++;
	
					        if (cmdl_chk(args[iii]) == false) {
						        Console.out.println("-t \"" + args[iii] + "\" is invalid" );
						        Console.out.println("Correct syntax:\"-t trusted_root\"" );
						        usage();
						        System.exit(7) ;
					            }
						    
				    		t_root = eval_quote(cc,cl,args,iii);
				    		tracemsg = "checking cmdline trusted=" + t_root;
						    cc.cetrace(1, tracemsg, 0);
						    
						    if (!file_exists(t_root) || !file_canread(t_root)){
							    Console.out.println(t_root + " does not exist." );
							    usage();
							    System.exit(7); 
						    }
						    opt_match = 1;
						    
						    tracemsg = "using cmdline trusted=" + t_root;
						    cc.cetrace(1, tracemsg, 0);
					    }

					    if (args[iii].equals("-s")) {
						    iii++;
	
				        if (cmdl_chk(args[iii]) == false) {
					        Console.out.println("-s \"" + args[iii] + "\" is invalid." );
					        Console.out.println("Correct syntax:\"-s config_file\"." );
					        usage();
					        System.exit(7) ;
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
					    	System.exit(7);
					    }
					    opt_match = 1;
					    }

					    if (args[iii].equals("-e")) {
						    iii++;
	
				        if (cmdl_chk(args[iii]) == false) {
					        Console.out.println("-e \"" + args[iii] +"\" is invalid" );
					        Console.out.println("Correct syntax:\"-e s|w|a\"" );
					        usage();
					        System.exit(7) ;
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
				        	System.exit(7) ;
				        }
					    tracemsg = "setting cmdline cipher:" + cipher_val;
						cc.cetrace(1, tracemsg, 0);
				    	opt_match = 1;
				    
					    }
					    if (args[iii].equals("-u")) {
				    	    security_flag = false;
				    	    cmdl_unsecure = true;
				    	    cc.cetrace(1, "setting cmdline unsecure", 0);
				    	    dummy_stat = 1;
						    opt_match = 1;
						    Console.out.println("All connections will be " + "unsecure (for every connection). ");
					    }
					    
					    if (args[iii].equals("-d")) {
				        opt_match = 1;
					    int mm = 0;
					    
					    // -d reads its level with iii+1 without advancing. As the last argument it
					    // throws, and the outer catch handles it.
					    if (cmdl_chk(args[iii+1]) == false) {
					        Console.out.println("-d \"" + args[iii+1] + "\" is invalid" );
					        Console.out.println("Correct syntax:\"-d 1|2|3 [debug_file]]\"" );
					        usage();
					        System.exit(7) ;
				        }
				    	cc.cetrace(1, "setting cmdline cfg file", 0);
				    	
						// The level only has to start with a digit. A value such as "3x" passes
						// this test, fails to parse and gives level 0. A debug file is taken only
						// when the next argument does not begin with "-".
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
								    		System.exit(7) ;
								    	}
							    	else 
										cc.cetrace(1, "debug file opened", 0);
							    	}
								}
							}
							else
							mm= 1; 
							

						    if (mm > 0) {
							    Console.out.println("Debug parameter("+args[iii+1]+") is not a number." );
							    usage();
							    System.exit(7);
							    }
					    	}
	
					    if (args[iii].equals("-r")) {
						    opt_match = 1;
						    Console.out.println("IBM(R) Sterling Connect:Enterprise(R) Command Line Client (Secure FTP) 1.3.00," + PROD_BLD); 
							    	
							    System.exit(0);
							}
					    
					    if (args[iii].equals("-i")) {
						    opt_match = 1;
						    prompt_flag = false;
					    }

					    if (args[iii].equals("-v")) {
						    opt_match = 1;
						    cl.setVerbose(true);
					    }
					    
					    if (args[iii].equals("-x")) {
						    opt_match = 1;
						    result_cmdl_set = true;
						    cl.result_exit_flag = true;
					    }

					    if (args[iii].equals("-h")) {
						    opt_match = 1;
					        usage();
					        System.exit(0) ;
					    }

					    // Validate the option sequence: an unknown option marks the command line invalid.
					    if (args.length >= 0) {
					    	if (start != 0) {
								if (count != 0) {
								    // The option handlers above have already moved iii onto the
								    // option's value, so args[iii-1] is the option and the current
								    // token is its value, which is not checked as an option. -d is
								    // listed because it does not advance iii past its level.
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
						    
						    // start drops to 0 when a token beginning with "-" is not a recognised
						    // option, or comes where a value was expected. Its value after the
						    // last argument decides whether the command line is rejected.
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
			
				if (start == 0) {

					String start_str = "";
					for (iii=0; iii<args.length; iii++) {
						start_str += args[iii]; 
					}
		
					// The arguments are joined with no separator, so "-u -z" prints as "-u-z".
					Console.out.println("Invalid command line argument(s):\"" +start_str+ "\"");
					usage();
					System.exit(7) ;
				}

				// A host with no positional port gets port 21 here.
				if (startup_val == 0 && newtoken == 0) { 
					port_num = 21;
					startup_val = 1;
				}

			}
		  
			// Applies -u again after parsing, so security stays off for the whole run.
			if (dummy_stat == 1) {
				security_flag = false;
			}
    
			// Without -a, commands come from standard input. With -a, the script is opened only
			// while INT_SRV is null, and a failure to open it makes this method return false
			// instead of exiting.
			if (auto_file == null) {
				recin = new BufferedReader(new InputStreamReader(System.in));
			}
			else if (INT_SRV == null){
		    	try  {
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
}
