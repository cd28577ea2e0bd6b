package com.obbenor.sshclc;

import com.jcraft.jsch.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

/**
 * JSch logger for this client. The level threshold is kept per instance. The output file, the tag
 * table and the format flags are static, so every instance writes to the same target in the same
 * format.
 */
public class SftpLogger implements Logger, Serializable {

	protected String logName = null;
	
    protected static final String systemPrefix = "com.obbenor.sshclc.SftpLogger.";	

	/**
	 * All logging levels enabled.  Level ALL is equivalent to DEBUG level.
	 */
	public static final int LOG_LEVEL_ALL = 0;
	/**
	 * General informational messages 
	 */
	public static final int LOG_LEVEL_INFO = 1;
	/**
	 * Warnings of unexpected behavior which doesn't prevent completing a command.
	 */
	public static final int LOG_LEVEL_WARN = 2;	
	/**
	 * Error conditions which may prevent a command from completing its
	 * processing (such as sending some files).  The shell may continue to 
	 * work (so a GUI would remain displayed) but the user should be notified of the error. 
	 */
	public static final int LOG_LEVEL_ERROR = 3;
	/**
	 * Extreme errors which require termination of the shell.
	 */
	public static final int LOG_LEVEL_FATAL = 4;
	/**
	 * Inhibit all logging.
	 */
	public static final int LOG_LEVEL_OFF = 5;
	/**
	 * Detailed information used for debugging.
	 */
	public static final int LOG_LEVEL_DEBUG = LOG_LEVEL_ALL;

	/**
	 * Only messages at this level or above are written. The no-argument constructor leaves it at 0
	 * (ALL), so such an instance logs everything.
	 */
	protected int currentLogLevel;
	
	protected static final Properties sftpLogProps = new Properties();
	
	// configured properties options
	protected static RandomAccessFile fp = null;
	protected static boolean showLogName = false;
	protected static boolean showShortName = true;
	protected static boolean showDateTime = true;
	protected static DateFormat dateFormatter = null;	
	protected static boolean writeLogFile = true;
	protected static String logfileName = null;
	
	private String prefix = null;

	public void setLogName(String log_Name){
		this.logName = log_Name;
		this.prefix = log_Name;
	}
	
	public SftpLogger() {
	}

	/**
	 * The level is resolved from the most specific source available. First the exact name, then
	 * each shorter dotted parent name, then "defaultlog"; if none of these is a known word, the
	 * level stays INFO. The loop only shortens a local copy of the name, so logName keeps the full
	 * name.
	 */
	public SftpLogger(String name) {
    	logName = name;
        setLevel(LOG_LEVEL_INFO);		

        // See if this logger has been specified explicitly.
        // This lets you set the log level of a particular logger directly,
        // for example  "com.obbenor.sshclc.SftpLogger.log.Builder"
        String levelString = SftpLogger.getStringProperty(SftpLogger.systemPrefix + "log." + name);
        
        // No log level for this specific logger
        while (null == levelString &&  String.valueOf(name).lastIndexOf(".") > -1)
        {
        	// Drops the last dotted segment. For "a.b.c", the lookups are log.a.b.c, then log.a.b,
        	// then log.a.
        	name = name.substring(0, name.lastIndexOf("."));
        	levelString = SftpLogger.getStringProperty(SftpLogger.systemPrefix +  "log." +  name);
        }
        
        // If still not found, look for a default... eg  com.obbenor.sshclc.SftpLogger.defaultlog
        if (null == levelString)
        {
        	levelString =  SftpLogger.getStringProperty(SftpLogger.systemPrefix + "defaultlog");  	
        }
        
        // Workaround for log levels  
        if( System.getProperty("log_level") != null && !"0".equals(System.getProperty("log_level")))
        {
        	// When the log_level system property is present and not 0, its numeric value replaces
        	// any level named in the properties.
        	int loglevel = -1;
        	loglevel = CommonUtils.isNumber(System.getProperty("log_level"));
        	setLevel( loglevel ); 
        }
        else
        {
        	// A missing or unrecognised string matches no branch, so the INFO level set above
        	// remains.
        	if ("all".equalsIgnoreCase(levelString))
		        	setLevel(LOG_LEVEL_ALL);
			else if ("debug".equalsIgnoreCase(levelString))
			        setLevel(LOG_LEVEL_DEBUG);
			else if ("info".equalsIgnoreCase(levelString))
			        setLevel(LOG_LEVEL_INFO);
			else if ("warn".equalsIgnoreCase(levelString))
			        setLevel(LOG_LEVEL_WARN);
			else if ("error".equalsIgnoreCase(levelString))
			        setLevel(LOG_LEVEL_ERROR);
			else if ("fatal".equalsIgnoreCase(levelString))
			        setLevel(LOG_LEVEL_FATAL);
			else if ("off".equalsIgnoreCase(levelString))
			        setLevel(LOG_LEVEL_OFF);
        }
    }	
	
	// Hashtables are thread safe
	static Hashtable name = new Hashtable();

	static {
		// DEBUG and ALL are both 0, so one entry tags both. OFF (5) has no tag. The tags are
		// padded so the message columns line up.
		name.put(new Integer(LOG_LEVEL_DEBUG), "[DEBUG] ");
		name.put(new Integer(LOG_LEVEL_INFO),  "[INFO]  ");		
		name.put(new Integer(LOG_LEVEL_WARN),  "[WARN]  ");		
		name.put(new Integer(LOG_LEVEL_ERROR), "[ERROR] ");
		name.put(new Integer(LOG_LEVEL_FATAL), "[FATAL] ");
		
		String installDir = System.getProperty("CEFTPINSTALL_DIR");        
		String logPropertiesFile = installDir + File.separator + "sshlog.properties";  
		
		// The properties file is looked up first as a class-path resource, then as a plain file
		// path.
		InputStream in = SftpLogger.getResourceAsStream(logPropertiesFile);
		
		if (in == null)
			in = loadFile(logPropertiesFile);
		
		if (null != in) {
		        try {
		        	// A read failure is ignored, and the defaults below stay in effect.
		        	sftpLogProps.load(in);	    
		        	in.close();
		        } catch ( IOException e ) {
		        }
		}
	
        // These reads must follow the load above. Each key is taken from a system property first,
        // then from the loaded file.
        writeLogFile = SftpLogger.getBooleanProperty(systemPrefix + "writelogfile", writeLogFile);
        showShortName = SftpLogger.getBooleanProperty(systemPrefix + "showShortLogname", showShortName);
		
        showDateTime = SftpLogger.getBooleanProperty(systemPrefix + "showdatetime", showDateTime);
        showLogName = SftpLogger.getBooleanProperty(systemPrefix + "showlogname", showLogName);
		if (showDateTime) {
			// The formatter is created only when showDateTime is true. log() checks the same flag
			// before using it.
			dateFormatter = new SimpleDateFormat(SftpLogger.getStringProperty(systemPrefix + "dateformat", "yyyy/MM/dd HH:mm:ss"));
		}
		
	    // Only when writelogfile is true is the default trace file used. A logfile_name system
	    // property selects a file even when writelogfile is false.
	    String logFileName = null; 
		if ( writeLogFile )
			logFileName = "clcsshlog.trc";
		String fileProp = System.getProperty( "logfile_name" );
		if ( fileProp != null )
			logFileName = fileProp;
		// A log_level of 5 (the OFF value) opens no file, so any output goes to standard output.
		if ( System.getProperty("log_level") != null )				
			if ( CommonUtils.isNumber(System.getProperty("log_level") ) == LOG_LEVEL_OFF ) 
				logFileName = null;
		
		if ( logFileName != null )			
			fp = CommonUtils.createFile( logFileName, "rw");
		
		logfileName = null;
	}

	
	/**
	 * A system property overrides the file value of the same key. If reading system properties is
	 * refused, the file value is used instead.
	 */
	private static String getStringProperty( String name){
        String s = null;
        try {
            s = System.getProperty(name);
        } catch (SecurityException e) {
    	        // System properties should not be prohibited
        }
        return s == null  ? sftpLogProps.getProperty(name) : s;
    	}
	
	private static String getStringProperty( String name, String def) {
        String val = getStringProperty(name);
        return val == null ? def : val;
    	}

	private static boolean getBooleanProperty( String name, boolean def)
    {
        String val = getStringProperty(name);
        // Any value other than "true", ignoring case, gives false rather than the default.
        return val == null ? def : "true".equalsIgnoreCase(val);
    }

	
	/**
	 * @param level
	 *            One of the LOG_LEVEL_XXX constants defining the log level.
	 */
	public void setLevel(int level) {
	        currentLogLevel = level;
	}

	/**
	 * @return int The current log level.
	 */
	public int getLevel() {
	        return currentLogLevel;
	}
	
	public static void setLogfileName( String newFileName)
 	{
		logfileName = newFileName;
 	}

	/**
	 * Builds one line: optional date, level tag, optional name and " - ", then the message. If a
	 * throwable is given, " <throwable>" and its stack trace follow. The line goes to the shared
	 * file with CRLF appended, or to standard output when no file is open. Write errors are
	 * discarded.
	 */
	protected void log(int type, Object message, Throwable t) {
			// Use a string buffer for better performance					
	        StringBuffer buf = new StringBuffer();

	        // Append date-time if so configured
	        if (showDateTime) {
	                buf.append(dateFormatter.format(new Date()));
	                buf.append(" ");
	        }
	        
	        buf.append(name.get(new Integer(type)));

	        // The short name takes precedence over the full log name. The constructor sets only
	        // logName, so prefix is filled from it on first use.
	        if (showShortName){
	        	if (prefix == null)
					prefix = logName;
		        buf.append(prefix + " - ");
	        }else if (showLogName)
	                buf.append(logName).append(" - ");
	        
	        // Append the message
	        buf.append(message);

	        if (t != null) {
	                // append exception message
	        		buf.append(" <").append(t.toString()).append(">");
				
	                // append stack trace
	            	StringWriter sw = new StringWriter(1024);
	            	PrintWriter pw = new PrintWriter(sw);
	            	t.printStackTrace(pw);
	            	pw.close();
	                buf.append(sw.toString());
	        }
	        try {
	        	if ( fp != null ){
	        		String data = buf.toString() + "\r\n"; 
        			// writeBytes keeps only the low eight bits of each char, so characters outside
        			// Latin-1 are altered in the file.
        			fp.writeBytes( data );
	        	}else{
	        		System.out.println( buf.toString() );	        		        			
	        	}
        	} catch ( IOException e ) {
        	}
	        
	}

	/**
	 * Levels increase with severity. At INFO (1), WARN (2) passes and DEBUG (0) does not. At OFF
	 * (5), only a call made at level 5 itself passes.
	 */
	protected boolean isLevelEnabled(int logLevel) {
        // log level are numerically ordered so can use simple numeric 
        // comparison
        return (logLevel >= currentLogLevel);
	}

	/**
	 * A convenience method to log a message at debug level
	 * 
	 * @param msg -
	 *            the message to log
	 */
    public final void debug(Object msg) {
        if (isLevelEnabled(LOG_LEVEL_DEBUG))
        	log(LOG_LEVEL_DEBUG,msg,null);    
    }
	/**
	 * A convenience method to log a message and an exception at debug level
	 * 
	 * @param msg
	 *            the message to log
	 * @param e
	 *            the Exception to log
	 */
    public final void debug(Object msg,  Throwable e) {
        if (isLevelEnabled(LOG_LEVEL_DEBUG))
        	log(LOG_LEVEL_DEBUG,msg,e);
    }
    
	/**
	 * A convenience method to log a message at info level
	 * 
	 * @param msg
	 *            the message to log
	 */
    public final void info(Object msg) {
        if (isLevelEnabled(LOG_LEVEL_INFO))
        	log(LOG_LEVEL_INFO, msg,null);    
    }
	/**
	 * A convenience method to log a message and an exception at info level
	 * 
	 * @param msg
	 *            the message to log
	 * @param e
	 *            the Exception to log
	 */
    public final void info(Object msg,  Throwable e) {
        if (isLevelEnabled(LOG_LEVEL_INFO))
        	log(LOG_LEVEL_INFO,msg,e);
    }
	/**
	 * A convenience method to log a message at warn level
	 * 
	 * @param msg
	 *            the message to log
	 */
    public final void warn(Object msg) {
        if (isLevelEnabled(LOG_LEVEL_WARN))
        	log(LOG_LEVEL_WARN,msg,null);
    }
	/**
	 * A convenience method to log a message and an exception at warn level
	 * 
	 * @param msg
	 *            the message to log
	 * @param e
	 *            the Exception to log
	 */
    public final void warn(Object msg,  Throwable e) {
        if (isLevelEnabled(LOG_LEVEL_WARN))
        	log(LOG_LEVEL_WARN,msg,e);
    }
	/**
	 * A convenience method to log a message at error level
	 * 
	 * @param msg
	 *            the message to log
	 */
    public final void error(Object msg) {
        if (isLevelEnabled(LOG_LEVEL_ERROR))
        	log(LOG_LEVEL_ERROR,msg,null);    
    }
	/**
	 * A convenience method to log a message and an exception at error level
	 * 
	 * @param msg
	 *            the message to log
	 * @param e
	 *            the Exception to log
	 */
    public final void error(Object msg, Throwable e) {
        if (isLevelEnabled(LOG_LEVEL_ERROR))
        	log(LOG_LEVEL_ERROR,msg,e);    
    }
	/**
	 * A convenience method to log a message at fatal level
	 * 
	 * @param msg
	 *            the message to log
	 */
    public final void fatal(Object msg) {
        if (isLevelEnabled(LOG_LEVEL_FATAL))
        	log(LOG_LEVEL_FATAL,msg,null);    
    }
	/**
	 * A convenience method to log a message and an exception at fatal level
	 * 
	 * @param msg
	 *            the message to log
	 * @param e
	 *            the Exception to log
	 */
    public final void fatal(Object msg,  Throwable e) {
        if (isLevelEnabled(LOG_LEVEL_FATAL))
        	log(LOG_LEVEL_FATAL,msg,e);    
    }

	/**
	 * Check if debug logging is enabled.
	 * 
	 * @return True if level is set to debug.
	 */
    public final boolean isDebugEnabled() {
        return isLevelEnabled(LOG_LEVEL_DEBUG);
    }

	/**
	 * Check if error logging is enabled.
	 * 
	 * @return True if level is set to error or less.
	 */
    public final boolean isErrorEnabled() {
        return isLevelEnabled(LOG_LEVEL_ERROR);
    }

	/**
	 * Check if fatal logging is enabled.
	 * 
	 * @return True if level is set to fatal.
	 */
    public final boolean isFatalEnabled() {
        return isLevelEnabled(LOG_LEVEL_FATAL);
    }

	/**
	 * Check if info logging is enabled.
	 * 
	 * @return True if level is set to info or lower (i.e., more verbose).
	 */
    public final boolean isInfoEnabled() {
        return isLevelEnabled(LOG_LEVEL_INFO);
    }

	/**
	 * Check if warn logging is enabled.
	 * 
	 * @return True if level is set to warn or lower (i.e., more verbose).
	 */
    public final boolean isWarnEnabled() {
        return isLevelEnabled(LOG_LEVEL_WARN);
    }
	
	
	//////////////////////
	// Private Methods
	/////////////////////

    /**
     * @return the context classloader for the current thread, or this
     *         class's loader if it cannot be obtained.
     */
    private static ClassLoader getContextClassLoader() {
        // The thread's context loader is obtained by reflection. If that call is unavailable or
        // fails, the class's own loader is used.
        ClassLoader loader = null;
        if (loader == null) {
            try {
                // Are we running on a JDK 1.2 or later system?
                Method method = Thread.class.getMethod("getContextClassLoader", null);
                try {
                    loader = (ClassLoader) method.invoke(Thread.currentThread(), null);
                } catch (IllegalAccessException e) {
                    // ignore
                } catch (InvocationTargetException e) {
                    // ignore
                    if (e.getTargetException() instanceof SecurityException) {}
                }
            } catch (NoSuchMethodException e) {}
        }
        if (loader == null) {
            loader = SftpLogger.class.getClassLoader();
        }
        return loader;
    }

    /**
     * Get a resource in a way which works in restricted security situations.
     * The Problem: If we're running in a restricted security situation (eg an
     * applet or the JVM) then ClassLoader.getResourceAsStream() will fail, so
     * we need to first check if we have access to the loader, and if not then
     * attempt to do ClassLoader.getSystemResourceAsStream()
     */
    private static InputStream getResourceAsStream( final String resourceName) {
        // Runs with this class's privileges, so a caller with narrower permissions can still read
        // the resource.
        return (InputStream) AccessController.doPrivileged(new PrivilegedAction() {
        	public Object run() {
                ClassLoader loader = getContextClassLoader();
                if (loader != null) {
                    return loader.getResourceAsStream(resourceName);
                } else {
                    return ClassLoader.getSystemResourceAsStream(resourceName);
                }
            }
        });
    }
	
    /**
     * Tries the path as given, then the same path under user.dir. Returns null if both fail.
     */
    private static InputStream loadFile(String resourceName) {
    		FileInputStream in= null;
    		try {
    			in = new FileInputStream(resourceName);
    			return in;
    		}catch (FileNotFoundException e) {
    			try{			
    				// load file with current path
    				String propertiesFile = System.getProperty("user.dir");
    				propertiesFile += "/" + resourceName;
    				in = new FileInputStream(propertiesFile);
    			}catch (FileNotFoundException f){
    			}
    			return in;
    		}
    }


	/**
	 * JSch calls this with its own constants, DEBUG 0 through FATAL 4, which match the numeric
	 * order of the LOG_LEVEL_ values here.
	 */
	public boolean isEnabled(int level) {
		return isLevelEnabled(level);
	}


	public void log(int level, String message) {
		log( level, message, null);
	}

}
