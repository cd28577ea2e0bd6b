package com.obbenor.sshclc;

import java.io.File;

/**
 * Parses the command line into these fields and into system properties. -h, -r, an unknown flag or
 * a missing file ends the JVM with System.exit.
 */
public class ParseArgs {

	protected String[] args;
	
	protected boolean scriptFlag = false;
	protected String scriptFilename = null;
	protected String configFilename = null;
	protected String passphrase = null;
	protected String keyFile = null;
	protected boolean passphraseFromParm = false;
	
	public static final String usage =
		"cesshsftp [-a autoscript_file] [-s newpropertyfile] [-d 0|1|2 [debug_file]] [-r] [-x] [-h] [-L key_file] [-P passphrase]";
	
	public ParseArgs(String[] parms ) {
		args = parms;
		// With no arguments every field keeps its default.
		if ( args.length > 0)
			setArgs();
		
	}
	
	public ParseArgs( ) {}
	
	
	/**
	 * return true if the autoscript is used
	 */
	public boolean isScript() {
		return this.scriptFlag;
	}
	
	public void setScriptFlag(boolean s) {
		this.scriptFlag = s;
	}

	public String getScriptFilename(){
		return scriptFilename;
	}
	
	public void setScriptFilename(String s) {
		scriptFilename = s;
	}
	
	public String getConfigFilename() {
		return configFilename;
	}
	
	public void setConfigFilename(String s) {
		this.configFilename = s;
	}
	
	public String getKeyFile() {
		return keyFile;
	}
	
	public void setKeyFile(String s) {
		keyFile = s;
	}
	
	public String getPassphrase() {
	    return passphrase;
	}
	
	public void setPassphrase(String pass) {
	    passphrase = pass;
	}
	
	/**
	 * return true when passphrase is in the command line
	 */
	public boolean getPassFromParm() {
	    return this.passphraseFromParm;
	}
	
	/**
	 * true if passphrase in command line
	 */
	public void setPassFromParm(boolean t) {
	    this.passphraseFromParm = t;
	}
	
	
	public void setArgs() {
		int i = 0;
		String s = null;
		// Flags match by prefix, so a value may be attached ("-afile") or be the next argument.
		// Each handler returns the index of the last argument it consumed, and the i++ below moves
		// past it.
		while ( i < args.length) {
			s = args[i];
			if (s.startsWith("-a") ) {
				i = autoScriptParm(args, i);
				this.scriptFlag = true;
			} else if ( s.startsWith("-d")) {
				i = debugParm(args, i);
			} else if ( s.startsWith("-r")) {
				productParm();
			} else if ( s.startsWith("-h")) {
				syntaxParm();
			} else if ( s.startsWith("-x")) {
				// Commands check FAILEXIT to return false on a failed transfer instead of carrying
				// on.
				System.setProperty("FAILEXIT", "FAILEXIT");
			} else if ( s.startsWith("-s")) {
				i = configParm(args, i);
			}  else if ( s.startsWith("-P")) {
			    i = passphraseParm(args, i);			    
			} else if ( s.startsWith("-L")) {
			    i = keyFileParm(args, i);
			} else {
				// Any unrecognised argument ends the run with exit status 7.
				System.out.println("Invalid parameter: " + s);
				syntaxParm();
			}
			i++;
		}
		
	}
	
	/** The passphrase may follow -P directly or as the next argument */
	protected int passphraseParm(String[] args, int idx) {
	    String ss = args[idx];
	    String pp = null;
	    String passle = null;
	    int i = idx;
	    // A separate value that starts with "-" is taken as the next flag, so such a passphrase
	    // must be attached, as in "-P-abc". A trailing "-P" with nothing after it sets nothing and
	    // raises no error.
	    if ( ss.endsWith("-P")) {
	        // look forward for passphrase
	        if ( i < (args.length -1)) {
	            i++;
	            pp = args[i];
	            if (pp.startsWith("-")) {
	                // NEXT PARAMETER
	                i--;
	            } else {
	                passle = pp.trim();	                
	            }	            
	        }
	    } else {
	        // For example "-Psecret" gives "secret".
	        pp = ss.substring(ss.indexOf("-P") + "-P".length(), ss.length()).trim();
	        passle = pp;
	    }
	    
	    // passFromParm is set only when a value was found.
	    if ( passle != null ) {
	        this.setPassphrase(passle);
	        this.setPassFromParm(true);
	    }
	    return i;
	    
	}
	
	/** It is possible that there is a blank immediately after -L */
	protected int keyFileParm(String []args, int idx) {
	    String ss = args[idx];
	    String pp = null;
	    int i = idx;
	    if ( ss.endsWith("-L") ) {
	        // LOOK FORWARD
	        if ( i < (args.length -1)) {
	            i++;
	            pp = args[i];
	            if(pp.startsWith("-")) {
	                pp = null;
	                i--;
	            } else {
	                pp = pp.trim();
	            }
	        }
	    } else {
	        pp = ss.substring(ss.indexOf("-L") + "-L".length(), ss.length()).trim();
	    }
	    
	    // Unlike -s and -a, the key file is not retried under user.dir. It must exist exactly as
	    // given.
	    if ( pp == null ) {
	        System.out.println("must specify a public key file with absolute dir when using -L");
	        syntaxParm();
	    }
	    
	     if (!CommonUtils.isFileExists(pp) ) {
	     	System.out.println("public key file does not exist, please check the path and key file name!");
	     	syntaxParm();
	     }
	    	
	    setKeyFile(pp);
	    return i;
	}
	
	/** It is possible that there is a blank immediately after -s */
	protected int configParm(String[] args, int idx) {
		String ss = args[idx];
		String pp = null;
		int j = idx;
		if (ss.endsWith("-s")) {
			// go forward to find the property file name
			if ( j < (args.length -1)) {
				j++;
				pp = args[j];
				if (pp.startsWith("-") ) {
					// next parameter, step back
					pp = null;
					j--;
				} else {
					pp = pp.trim();
				}
			}
			
		} else {
			pp = ss.substring(ss.indexOf("-s") + "-s".length(), ss.length()).trim();
		}
		
		// syntaxParm exits, so pp is non-null from here on.
		if ( pp == null) {
			System.out.println("must specify a property file when using -s");
			syntaxParm();
		}
		
		// check the file existence
		if ( !CommonUtils.isFileExists(pp) && !CommonUtils.isAbsolutePath(pp)) {
			// try current directory if possible
			pp = System.getProperty("user.dir") + File.separator + pp;
			if (!CommonUtils.isFileExists(pp) ) {
				System.out.println("property file is not exist, please check the path and file name!");
				syntaxParm();
			}
		}
		
		setConfigFilename(pp);
		return j;
	}
	
	protected void productParm() {
		System.out.println(CesftpVersion.getVerStr());
		// Prints the version and exits with status 0 without reading further arguments.
		System.exit(0);
	}
	
	protected void syntaxParm() {
		System.out.println("Usage:");
		System.out.println(usage);
		// Status 7 is the exit code for every syntax or missing-file error.
		System.exit(7);
	}
	
	protected int autoScriptParm(String[] args, int idx) {

		String ss = args[idx];
		String pp = null;
		int j = idx;
		if (ss.endsWith("-a")) {
			// go forward to find the auto script name
			if ( j < (args.length -1)) {
				j++;
				pp = args[j];
				if (pp.startsWith("-") ) {
					// next parameter, step back
					pp = null;
					j--;
				} else {
					pp = pp.trim();
				}
			}
			
		} else {
			pp = ss.substring(ss.indexOf("-a") + "-a".length(), ss.length()).trim();
		}
		
		if ( pp == null) {
			System.out.println("must specify a auto script file when using -a");
			syntaxParm();
		}
		
		// check the file existence
		if ( !CommonUtils.isFileExists(pp) && !CommonUtils.isAbsolutePath(pp)) {
			// try current directory if possible
			pp = System.getProperty("user.dir") + File.separator + pp;
			if (!CommonUtils.isFileExists(pp) ) {
				System.out.println("auto script file is not exist, please check the path and file name!");
				syntaxParm();
			}
		}
				
		this.setScriptFilename(pp);
		
		return j;

	}	
	
	/**
	 * Consumes -d and every following argument up to the next other flag. Each one is a debug
	 * level if isNumber is non-negative, otherwise a log file name.
	 */
	protected int debugParm(String[] args, int idx) {
		
		String s = null;
		String ss = null;
		String clargs = null;
		int j = idx;
		
		while ( j != args.length ) {
			s = args[j];
			if (s.startsWith("-") && !s.startsWith("-d")) {
				// Step back so the caller's i++ lands on this flag.
				j--;
				break;
			}
			
			// each value after -d is either a debug level or a debug file name
			if ( s.endsWith("-d")) {
				// A trailing "-d" leaves the level and log file unchanged.
				if ( j >= args.length - 1) {
					break;
				}
				j++;
				ss = args[j];
				if (ss.startsWith("-") ) {
					// next parameter
					j--;
					break;
				}
				if ( CommonUtils.isNumber(ss.trim()) >= 0) {
					setDebugLvl(ss.trim());
				} else {
					System.setProperty("logfile_name", ss.trim());
					clargs = ss.trim();
				}
			} else {
				if ( s.indexOf("-d") >= 0) {
					// For example "-d2" gives "2".
					ss = s.substring(s.indexOf("-d") + "-d".length(), s.length());
				} else {
					ss = s;
				}
				if (CommonUtils.isNumber(ss.trim()) >= 0) {
					setDebugLvl(ss.trim());
				} else {
					System.setProperty("logfile_name", ss.trim());
					clargs = ss.trim();
				}
				
			}
			j++;
		}

		// When several file names are given, the last one wins.
		if ( clargs != null) {
			System.setProperty("logfile_name", clargs);
		}
			
		return j;	
	}
	
	
	/**
	 * Only the first character counts: 0 gives log_level "5", 1 gives "1", 2 or 3 gives "0", and
	 * anything else gives "1". For example "-d 2" sets "0". An empty string throws inside the try,
	 * so log_level is left unset.
	 */
	public void setDebugLvl(String lvl) {
	
		String ss = null;
		int s = 0;
		String debug_lvl = "1";
		
		try {
			ss = lvl.substring(0,1);
			s = CommonUtils.isNumber(ss);
			if ( ss != null ) { 
				switch (s) {
					case 0 :
						debug_lvl = "5";
						break;
					case 1:
						debug_lvl = "1";
						break;
					case 2:
						debug_lvl = "0";
						break;
					case 3:
						debug_lvl = "0";
						break;
					default : 
						debug_lvl = "1";
				}
			}	
			System.setProperty("log_level", String.valueOf(debug_lvl));
			
		} catch (Exception e) {
			System.out.println("Exception setDebugLvl");
			e.printStackTrace();
		}
		
	}
}
