/*
 * Parses the command-line options into fields and JVM system properties. The array constructor
 * runs setArgs, which walks the arguments left to right and hands each option to a handler. Each
 * handler that takes a value returns the index of the last argument it consumed, and setArgs steps
 * past that index. Options are matched by prefix, so a value may be glued to its flag or given as
 * the next argument. Script, config, key file and passphrase go into fields, while -x and -d set
 * system properties; -h, -r and every error print text and end the process through System.exit.
 */
package com.obbenor.sshclc;

import java.io.File;

public class ParseArgs {

	protected String[] args;
	
	protected boolean scriptFlag = false;
	protected String scriptFilename = null;
	protected String configFilename = null;
	protected String passphrase = null;
	protected String keyFile = null;
	/**
	 * Set true only when -P yields a value, so callers can tell whether the passphrase came from
	 * the command line.
	 */
	protected boolean passphraseFromParm = false;
	
	public static final String usage =
		"cesshsftp [-a autoscript_file] [-s newpropertyfile] [-d 0|1|2 [debug_file]] [-r] [-x] [-h] [-L key_file] [-P passphrase]";
	
	public ParseArgs(String[] parms ) {
		args = parms;
		if ( args.length > 0)
			setArgs();
		
	}
	
	/**
	 * Leaves args null and every option at its default; values then come only through the setters.
	 */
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
		while ( i < args.length) {
			s = args[i];
			// Prefix match: "-afoo" is -a with the value "foo". scriptFlag is set after
			// autoScriptParm returns, which happens only once a script file was accepted, since
			// its failures exit.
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
				// -x takes no value; the FAILEXIT property makes the command classes return false
				// on errors instead of true.
				System.setProperty("FAILEXIT", "FAILEXIT");
			} else if ( s.startsWith("-s")) {
				i = configParm(args, i);
			}  else if ( s.startsWith("-P")) {
			    i = passphraseParm(args, i);			    
			} else if ( s.startsWith("-L")) {
			    i = keyFileParm(args, i);
			} else {
				// Any unknown argument ends the run with the usage text, including a stray value
				// that no handler consumed.
				System.out.println("Invalid parameter: " + s);
				syntaxParm();
			}
			// Handlers return the index of the last argument they used, so this moves on to the
			// next unread one.
			i++;
		}
		
	}
	
	/** The passphrase may follow -P directly or as the next argument */
	protected int passphraseParm(String[] args, int idx) {
	    String arg = args[idx];
	    String value = null;
	    String found = null;
	    int i = idx;
	    // Only a bare "-P" looks ahead, and a following argument that starts with "-" is left for
	    // setArgs. Example: ["-P","abc"] stores "abc" and returns idx+1, while "-Pabc" stores
	    // "abc" and returns idx.
	    if ( arg.endsWith("-P")) {
	        // look forward for passphrase
	        if ( i < (args.length -1)) {
	            i++;
	            value = args[i];
	            if (value.startsWith("-")) {
	                // NEXT PARAMETER
	                i--;
	            } else {
	                found = value.trim();	                
	            }	            
	        }
	    } else {
	        value = arg.substring(arg.indexOf("-P") + "-P".length(), arg.length()).trim();
	        found = value;
	    }
	    
	    // Unlike -L and -s, a -P with no value is not an error; the passphrase simply stays unset.
	    if ( found != null ) {
	        this.setPassphrase(found);
	        this.setPassFromParm(true);
	    }
	    return i;
	    
	}
	
	/** It is possible that there is a blank immediately after -L */
	protected int keyFileParm(String []args, int idx) {
	    String arg = args[idx];
	    String value = null;
	    int i = idx;
	    if ( arg.endsWith("-L") ) {
	        // LOOK FORWARD
	        if ( i < (args.length -1)) {
	            i++;
	            value = args[i];
	            if(value.startsWith("-")) {
	                value = null;
	                i--;
	            } else {
	                value = value.trim();
	            }
	        }
	    } else {
	        value = arg.substring(arg.indexOf("-L") + "-L".length(), arg.length()).trim();
	    }
	    
	    if ( value == null ) {
	        System.out.println("must specify a public key file with absolute dir when using -L");
	        syntaxParm();
	    }
	    
	     // There is no user.dir retry here, unlike -s and -a, so the path must be found as given.
	     if (!CommonUtils.isFileExists(value) ) {
	     	System.out.println("public key file does not exist, please check the path and key file name!");
	     	syntaxParm();
	     }
	    	
	    setKeyFile(value);
	    return i;
	}
	
	/** It is possible that there is a blank immediately after -s */
	protected int configParm(String[] args, int idx) {
		String arg = args[idx];
		String value = null;
		int j = idx;
		if (arg.endsWith("-s")) {
			// go forward to find the property file name
			if ( j < (args.length -1)) {
				j++;
				value = args[j];
				if (value.startsWith("-") ) {
					// next parameter, step back
					value = null;
					j--;
				} else {
					value = value.trim();
				}
			}
			
		} else {
			value = arg.substring(arg.indexOf("-s") + "-s".length(), arg.length()).trim();
		}
		
		// syntaxParm exits, so value is non-null from here on.
		if ( value == null) {
			System.out.println("must specify a property file when using -s");
			syntaxParm();
		}
		
		// check the file existence
		if ( !CommonUtils.isFileExists(value) && !CommonUtils.isAbsolutePath(value)) {
			// try current directory if possible
			value = System.getProperty("user.dir") + File.separator + value;
			// A relative name not found as given is retried under user.dir; for example,
			// "app.properties" run from /home/u becomes /home/u/app.properties. An absolute path
			// skips this retry and is stored as given.
			if (!CommonUtils.isFileExists(value) ) {
				System.out.println("property file is not exist, please check the path and file name!");
				syntaxParm();
			}
		}
		
		setConfigFilename(value);
		return j;
	}
	
	protected void productParm() {
		// Prints the version string and exits with status 0, so later options are never processed.
		System.out.println(CesftpVersion.getVerStr());
		System.exit(0);
	}
	
	protected void syntaxParm() {
		System.out.println("Usage:");
		System.out.println(usage);
		// Every error path in this class ends here, so a handler never continues after calling it.
		System.exit(CommonAttributes.EXIT_CMDL);
	}
	
	protected int autoScriptParm(String[] args, int idx) {

		String arg = args[idx];
		String value = null;
		int j = idx;
		// Uses the same lookahead and the same user.dir retry as configParm, applied to the -a
		// flag.
		if (arg.endsWith("-a")) {
			// go forward to find the auto script name
			if ( j < (args.length -1)) {
				j++;
				value = args[j];
				if (value.startsWith("-") ) {
					// next parameter, step back
					value = null;
					j--;
				} else {
					value = value.trim();
				}
			}
			
		} else {
			value = arg.substring(arg.indexOf("-a") + "-a".length(), arg.length()).trim();
		}
		
		if ( value == null) {
			System.out.println("must specify a auto script file when using -a");
			syntaxParm();
		}
		
		// check the file existence
		if ( !CommonUtils.isFileExists(value) && !CommonUtils.isAbsolutePath(value)) {
			// try current directory if possible
			value = System.getProperty("user.dir") + File.separator + value;
			if (!CommonUtils.isFileExists(value) ) {
				System.out.println("auto script file is not exist, please check the path and file name!");
				syntaxParm();
			}
		}
				
		this.setScriptFilename(value);
		
		return j;

	}	
	
	protected int debugParm(String[] args, int idx) {
		
		String arg = null;
		String value = null;
		String logFile = null;
		int j = idx;
		
		// Starts at the -d argument itself and keeps consuming values until another option
		// appears. Example: ["-d","2","log.txt","-x"] sets the level from "2" and logfile_name to
		// "log.txt", then stops at "-x" and returns 2, so setArgs resumes at "-x".
		while ( j != args.length ) {
			arg = args[j];
			// A later "-d" is absorbed by this same loop rather than being returned to setArgs.
			if (arg.startsWith("-") && !arg.startsWith("-d")) {
				j--;
				break;
			}
			
			// each value after -d is either a debug level or a debug file name
			if ( arg.endsWith("-d")) {
				if ( j >= args.length - 1) {
					break;
				}
				j++;
				value = args[j];
				if (value.startsWith("-") ) {
					// next parameter
					j--;
					break;
				}
				// A value that CommonUtils.isNumber scores at zero or more is a level; anything
				// else is taken as the log file name.
				if ( CommonUtils.isNumber(value.trim()) >= 0) {
					setDebugLvl(value.trim());
				} else {
					System.setProperty("logfile_name", value.trim());
					logFile = value.trim();
				}
			} else {
				if ( arg.indexOf("-d") >= 0) {
					value = arg.substring(arg.indexOf("-d") + "-d".length(), arg.length());
				} else {
					value = arg;
				}
				if (CommonUtils.isNumber(value.trim()) >= 0) {
					setDebugLvl(value.trim());
				} else {
					System.setProperty("logfile_name", value.trim());
					logFile = value.trim();
				}
				
			}
			j++;
		}

		if ( logFile != null) {
			System.setProperty("logfile_name", logFile);
		}
			
		return j;	
	}
	
	
	public void setDebugLvl(String lvl) {
	
		String first = null;
		int level = 0;
		String debug_lvl = "1";
		
		try {
			// Only the first character counts, so "21" is level 2. The mapping is: 0 gives
			// log_level "5", 1 gives "1", 2 and 3 give "0", and any other result gives "1". An
			// empty string throws; the exception is printed and log_level is left unset.
			first = lvl.substring(0,1);
			level = CommonUtils.isNumber(first);
			if ( first != null ) { 
				switch (level) {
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
			System.setProperty("log_level", debug_lvl);
			
		} catch (Exception e) {
			System.out.println("Exception setDebugLvl");
			e.printStackTrace();
		}
		
	}
}
