package com.obbenor.sshclc;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class was designed to provide some useful functions to the ssh CLC.
 **/

public class CommonUtils
{
    /**
     * Shared by every instance and set only by the constructor, so it stays null, and logSysInfo
     * fails, until a CommonUtils has been created.
     */
    protected static SftpLogger log;

    public CommonUtils()
    {
    	// Each new instance replaces the shared logger.
    	CommonUtils.log 	= new SftpLogger("CommonUtils");
    }

    /**
	 * Used to retrieve the command name from an input string (the text up to
	 * the first space) and check whether it is a known command.
	 * @param s Input String
	 * @return return true if the command name is a known command
	 * 		   return false otherwise.
	 */
	public static boolean isCommand(String s)
	{
		String command = null;

		if(s != null && s.length() > 0) 
		{
			// The text before the first space is the command name, so "? x" and "ls x" both return
			// true. A space at index 0 does not split, and the whole line is compared.
			int index = s.indexOf(" ");

			if(index > 0) 
			{
				command = s.substring(0, index);
			} 
			else 
			{
				command = s;
			}
		}

       	if(command == null)
       	{
       	 	return false;
       	}

       	// Matching is case-insensitive. "open" and "close" have help text in displayHelp but are
       	// not accepted here.
       	String ctemp = command.toLowerCase();
       	
        if(ctemp.equals("help") || ctemp.equals("?") ||
           ctemp.equals("ls")   || ctemp.equals("dir") ||
           ctemp.equals("cd")   || ctemp.equals("lcd") || 
           ctemp.equals("pwd")  || ctemp.equals("lpwd") ||
           ctemp.equals("get")  || ctemp.equals("mget") || 
           ctemp.equals("recv") || ctemp.equals("put") ||
           ctemp.equals("mput") || ctemp.equals("send") ||
           ctemp.equals("rm") || ctemp.equals("del") || ctemp.equals("delete") ||
           ctemp.equals("rename") ||
           ctemp.equals("quit") || ctemp.equals("bye") || ctemp.equals("exit"))
        {
       		return true;
        }
        else
        {
       		return false;
        }

	}

    /**
	 * Displays the help message for the given command
	 * @param c command to list help
	 */
	public static void displayHelp(String c)
	{
		// c must not be null. A name with no branch prints nothing, and "rename" prints its text
		// without the name prefix.
		String command = c.toLowerCase();
		if((command.equals("get")) || (command.equals("recv")))
		{
			System.out.println(command + " - " + CesshsftpMain.getBundleMessage(CommonAttributes.HELP_CE_GET));
		}
		else if(command.equals("rename"))
		{
			System.out.println(CesshsftpMain.getBundleMessage(CommonAttributes.HELP_CE_RENAME));
		}
		else if((command.equals("put")) || (command.equals("send")))
		{
			System.out.println(command + " - " + CesshsftpMain.getBundleMessage(CommonAttributes.HELP_CE_PUT));
		}
		else if(command.equals("cd"))
		{
			System.out.println(command + " - " + CesshsftpMain.getBundleMessage(CommonAttributes.HELP_CE_CD));
		}
		else if((command.equals("delete")) || (command.equals("del")))
		{
			System.out.println(command + " - " + CesshsftpMain.getBundleMessage(CommonAttributes.HELP_CE_DEL));
		}
		else if((command.equals("dir")) || (command.equals("ls")))
		{
			System.out.println(command + " - " + CesshsftpMain.getBundleMessage(CommonAttributes.HELP_CE_LS));
		}
		else if((command.equals("pwd")))
		{
			System.out.println(command + " - " + CesshsftpMain.getBundleMessage(CommonAttributes.HELP_CE_PWD));
		}
		else if((command.equals("quit")) || (command.equals("bye")))
		{
			System.out.println(command + " - " + CesshsftpMain.getBundleMessage(CommonAttributes.HELP_CE_BYE));
		}
		else if((command.equals("open")))
		{
			System.out.println(command + " - " + CesshsftpMain.getBundleMessage(CommonAttributes.HELP_CE_OPEN));
		}
		else if((command.equals("close")))
		{
			System.out.println(command + " - " + CesshsftpMain.getBundleMessage(CommonAttributes.HELP_CE_CLOSE));
		}
		else if((command.equals("lcd")))
		{
			System.out.println(command + " - " + CesshsftpMain.getBundleMessage(CommonAttributes.HELP_CE_LCD));
		}
		else if((command.equals("?")) || (command.equals("help")))
		{
			System.out.println(command + " - " + CesshsftpMain.getBundleMessage(CommonAttributes.HELP_CE_HELP));
		}
	}


    /**
	 * Used to verify whether the String is a valid "Integer".
	 * @param a Input String
	 * @return return valid integer value according to the input String,
	 *         if the input String is an integer, else return -1.
	 */
    public static int isNumber(String a)
	{
        try
        {
            // A null input also throws NumberFormatException and so returns -1. A real "-1" gives
            // the same result, so callers cannot tell it from a bad number.
            return Integer.parseInt(a);
        }
        catch (NumberFormatException nfex)
        {
            return -1;
        }
    }

    /**
	 * Used to check the directory part of a path.
	 * @param path Input path
	 * @return return the path unchanged if its directory part exists,
	 *         otherwise only the part after the last separator.
	 */
    public static String checkPath(String path)
    {
        if(path == null)
        {
            return null;
        }

        // Only the platform separator counts here, unlike isDir, which accepts both "/" and "\".
        if(path.indexOf(File.separator) >= 0)
        {
            int pos = path.lastIndexOf(File.separator);
            String pcheck = path.substring(0, pos);
            File f = new File(pcheck);

            // With "/" as separator, "nodir/a.txt" becomes "a.txt" when nodir is missing and is
            // returned unchanged when it exists.
            if(f.isDirectory())
            {
                return path;
            }
            else
            {
                return path.substring(pos + 1, path.length());
            }
        }
        else
        {
            return path;
        }
	}

    /**
	 * Used to get the directory part of a path.
	 * @param path Input String
	 * @return return the part before the last separator, or the input itself
	 *         if it contains no separator.
	 */
    public static String getPathOnly(String path)
    {
        String sep = null;
        String name = null;

       	// A null path fails isDir and is returned as null.
       	if(isDir(path))
       	{
            // "/" wins when both separators appear, so "a/b\c" gives "a".
            if(path.indexOf("/") >= 0)
            {
                sep = "/";
            }
            else if(path.indexOf("\\") >= 0)
            {
                sep = "\\";
            }
            else
            {
                sep = File.separator;
            }

            int end = path.lastIndexOf(sep);
            name = path.substring(0, end);
        }
        else
        {
            name = path;
        }
        return name;
    }

    /**
	 * Used to get the file name part of a path.
	 * @param a Input String
	 * @return return the part after the last separator, or the input itself
	 *         if it contains no separator.
	 */
    public static String getFilenameOnly(String a)
    {
        String fn = null;
        String sep = null;

		if(isDir(a))
		{
            // Same separator choice as getPathOnly: "dir/f.txt" gives "f.txt" and "a/b\c" gives
            // "b\c".
            if(a.indexOf("/") >= 0)
            {
                sep = "/";
            }
            else if(a.indexOf("\\") >= 0)
            {
                sep = "\\";
            }
            else
            {
                sep = File.separator;
            }

            int start = a.lastIndexOf(sep);
            fn = a.substring(start + 1, a.length());
            return fn;
        }
        else
        {
            fn = a;
        }
        return fn;
    }

    /**
	 * Used to check whether the String contains a path separator.
	 * @param s Input String
	 * @return return true if the String contains "/" or "\"
	 * 		   return false otherwise.
	 */
    public static boolean isDir(String s)
	{
        // Null counts as no path.
        if (s != null && (s.indexOf("\\") >= 0 || s.indexOf("/") >= 0))
        {
            return true;
        }
        return false;
    }

    /**
	 * Copies the given file, if it exists, into a temporary file named
	 * after it and deletes the given file.
	 * @param s filename
	 */
    public static void backUpfile(String s)
    {

        File f = new File(s);
        String stamp = Long.toString((new Date()).getTime());
        try
        {
            // If createTempFile or the copy throws IOException, the delete is skipped and the file
            // stays; the exception is dropped. A name shorter than three characters makes
            // createTempFile throw IllegalArgumentException, which is not caught.
            if (f.exists())
            {
                Files.copy(f.toPath(), File.createTempFile(s, stamp).toPath(), StandardCopyOption.REPLACE_EXISTING);
                f.delete();
            }
        }
        catch (IOException e)
        {
        }
    }

	/**
	 * Used to remove the specified file in the workdirectory.
	 * @param s filename
	 */
	public static void delfile(String s)
	{
		File f = new File( s );
		// The result of delete is ignored, so a file that cannot be removed stays without notice.
		if (f.exists() )
		{
			f.delete();
		}
	}

    /**
	 * Used to create a file to store the incoming file in the local directory
	 * @param wfile The name of the file
	 * @param mode  The file access mode
	 * @return     return the RandomAccessFile object for the newly created file.
	 */
    public static RandomAccessFile createFile(String wfile, String mode)
    {
    	// A path whose directory does not exist is cut to its file name, which then goes under
    	// user.dir: "nodir/out.dat" becomes user.dir plus "/out.dat".
    	String file = checkPath(wfile);
		if( !isDir(file) )
		{
			String dir = System.getProperty("user.dir");
			file = dir + File.separator + file;
		}

		// Any existing file of that name is removed first, so a writable mode starts from an empty
		// file when the delete succeeds.
		delfile(file);

        try
        {
            return new RandomAccessFile(file, mode);
        }
        catch (IOException e)
        {
        	// Callers must handle null. An invalid mode string throws IllegalArgumentException
        	// instead, which is not caught.
        	return null;
        }
    }

	/**
	 * Used for check whether the record follows the CE format or not.
	 * @param s The line read from the input record.
	 * @return return true if we find the "$$" from the input record,
	 * 		   This program use "$$" to identify whether the record follows the CE format or not
	 *		   else return false. 
	 */
	public static boolean isCEFormat(String s)
	{
		// s must not be null. "$$" anywhere in the line counts.
		if (s.indexOf("$$") >= 0)
			{return true;}
		return false;
	}
			

	/**
	 * Used for parsing the line read by the reader. 
	 * Finds the first token containing the delimiter (case-insensitive)
	 * and returns the text following the delimiter in that token.
	 * @param s The line read from the input reader.
	 * @param delimiter The token prefix we are interested in.
	 * @return return the value following the delimiter,
	 *		   return null if no token contains the delimiter.
	 */
	public static String getValue(String s, String delimiter) 
	{
		// Tokens split on whitespace, and the delimiter may sit anywhere inside a token.
		// getValue("put a BID=12", "bid=") returns "12", and so would a token "xbid=12".
		StringTokenizer tokenizer = new StringTokenizer(s);
		String value = null;
		String de = delimiter.toLowerCase();
		while(tokenizer.hasMoreTokens()) 
		{
		    String token = tokenizer.nextToken();
		    String temp = token;
		    token = token.toLowerCase();
		    if(token.indexOf(de) >= 0)
		    {

				// The index is found in the lowercased token but applied to the original, so the
				// value keeps its case.
				value = temp.substring(token.indexOf(de) + de.length(), temp.length());
				break;
		    }
		}
		
		if(value != null)
		{
			return value.trim();
		}
		else
		{
			return null;
		}

	}

	/**
	 * Returns the value of the first "bid=" token in the line, or null.
	 */
	public static String getBid(String s)
	{
		// Same result as getValue(s, "bid="): "get f Bid=7" returns "7".
		StringTokenizer tokenizer = new StringTokenizer(s);
		String value = null;
		String de = "bid=";
		while(tokenizer.hasMoreTokens())
		{
		    String token = tokenizer.nextToken();
		    String temp = token;
		    token = token.toLowerCase();
		    if(token.indexOf(de) >= 0)
		    {
				value = temp.substring(token.indexOf(de) + de.length(), temp.length());
				break;
		    }
		}

		if(value != null)
		{
			return value.trim();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Removes the "bid=..." token from the command line.
	 */
	public static String parseBid(String s)
	{
		int extra;
		int bid_start;
		
		bid_start = s.toLowerCase().indexOf("bid=");

		// Only the first "bid=" in the line is looked at, as getBid takes its value, so a name
		// that merely holds the letters bid stays whole. At index 0 the line is returned unchanged.
		if(bid_start > 0)
		{
			// Example: for "get x bid=12 onebatch=yes" the start is 6 and the length 6, giving
			// "get x onebatch=yes".
			extra = getBidend(s.substring(bid_start));
			return getNewCmd(s, bid_start, extra);
		}
		else
		{
			return s;
		} 
	}
	
	/**
	 * Returns the command with the len characters starting at start cut out.
	 */
	public static String getNewCmd(String s, int start, int len)
	{
		String front = null;
		String rest = null;
		String newcmd = null;
		// Text before start is trimmed; text from end on is appended unchanged, keeping its
		// leading space. A start of 0 or less returns s as is. An end at or past the length keeps
		// only the front part.
		int end = start + len;

		if(start > 0)
		{
			front = s.substring(0, start).trim();
		}

		if((end > 0) && (end < s.length()))
		{
			rest = s.substring(end);
		}

		if(front == null)
		{
			newcmd = s;
		}
		else if(rest == null)
		{
			newcmd = front;
		}
		else
		{
			newcmd = front + rest;
		}
		
		s.substring(start, end);

		return newcmd;
	}


	/**
	 * Returns the length of the first token starting with "bid", or 0.
	 */
	public static int getBidend(String s)
	{
		s = s.toLowerCase();
		StringTokenizer tokenizer = new StringTokenizer(s);
		int length = 0;
		while(tokenizer.hasMoreTokens())
		{
		    String token = tokenizer.nextToken();
		    
		    // parseBid passes text that starts at "bid=", so the first token matches and the result
		    // is its length.
		    if(token.startsWith("bid"))
		    {
		    	length = token.length();
				break;
		    }
		}
		return length;
	}


	/**
	 * Expands a range such as "3-7" into its batch numbers and adds them to result.
	 */
	public static Vector getAllBnums(Vector result, String bnums)
	{
		int start = 0;

		// bnums must contain "-", or indexOf gives -1 and substring throws. matchBnum only calls
		// this for tokens with "-" after the first character.
		start = bnums.indexOf("-");
		String lowText = bnums.substring(0, start);
		String highText = bnums.substring(start + 1, bnums.length());

		int low = isNumber(lowText);
		int high = isNumber(highText);

		// A bound that is not a number or is negative, as in "a-5", adds nothing, since isNumber
		// maps both to -1.
		if(low == -1 || high == -1)
		{
			return result;
		}

		if(low > high)
		{
			return result;
		}
		else
		{
			// Both ends are inclusive: "3-5" adds "3", "4" and "5", while "5-3" adds nothing. One
			// string is added per number, so a wide range makes a long list.
			for(int m = low; m <= high; m++)
			{
				String t = String.valueOf(m);
				result.add(t);
			}
		}

		return result;
	}


	/**
	 * Returns the entries whose batch number is in the comma separated list
	 * of numbers and ranges.
	 */
	public static Vector matchBnum(Iterator it, String bnums) 
	{
		Vector result = new Vector();
		
		StringTokenizer tokenizer = new StringTokenizer(bnums);
		Vector real = new Vector();
		
		while(tokenizer.hasMoreTokens()) 
		{
		    	// Passing "," switches the tokenizer to commas only from the first call on, so
		    	// spaces stay inside tokens; the trim makes "1, 2" yield "2".
		    	String token = tokenizer.nextToken(",").trim();
		    	
		    	if(token.indexOf("-") > 0)
		    	{
		    		real = getAllBnums(real, token);
		    	}
		    	else
		    	{
		    		real.add(token);
		    	}
		}
		
		
		while(it.hasNext()) 
		{
			Object nxto = it.next();
			// Entries of any other type are skipped.
			if(nxto instanceof ChannelSftp.LsEntry) 
			{
				ChannelSftp.LsEntry dfile = (ChannelSftp.LsEntry) nxto;
				CeSftpFile csf = new CeSftpFile(dfile);
				String bnum = csf.getBatch_number();
			    for(int i = 0; i < real.size(); i++) 
			    {
					String match = (String) real.get(i);		    	
					// Plain string equality, so "07" does not match "7". The break adds each entry
					// at most once.
					if(bnum.equals(match)) 
					{
				    	result.add(dfile);
				    	break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the entries whose file name is in the comma separated list.
	 */
	public static Vector matchFilename(Iterator it, String filename) 
	{
		Vector result = new Vector();
		StringTokenizer tokenizer = new StringTokenizer(filename);
		Vector real = new Vector();
		
		while(tokenizer.hasMoreTokens()) 
		{
			// Same comma-only splitting as matchBnum: spaces after commas stay in the names.
			String token = tokenizer.nextToken(",");
		   	real.add(token);
		}

		while(it.hasNext()) 
		{
			Object nxto = it.next();
			if(nxto instanceof ChannelSftp.LsEntry) 
			{

				ChannelSftp.LsEntry dfile = (ChannelSftp.LsEntry) nxto;
				new CeSftpFile(dfile);

				String fn = dfile.getFilename();

			    for(int i = 0; i < real.size(); i++) 
			    {
					String match = (String) real.get(i);
					
					// Case-sensitive. With no break, an entry is added once per equal name in the
					// list, so "a,a" adds it twice.
					if(fn.equals(match)) 
					{
					    result.add(dfile);
					}
				}
			}
		}
		return result;
	}

	/**
	 * A pattern starting with "#" matches batch numbers, otherwise file names.
	 */
	public static Vector matchBatchid(Iterator it, String pat)
	{
		// "#3-5,9" selects batches 3, 4, 5 and 9; "a.txt,b.txt" selects those file names. pat must
		// not be null.
		if(pat.startsWith("#"))
		{
			String temp = pat.substring("#".length());
			return matchBnum(it, temp);
		}
		else
		{
			return matchFilename(it, pat);
		}
	}

	public static boolean isFileExists(String s)
	{
		File f = new File(s);
		return f.exists();
	}

	public static boolean isAbsolutePath(String s)
	{
		File f = new File(s);
		return f.isAbsolute();
	}

	public static boolean isOneBatch(String s)
	{
		String lower = s.toLowerCase();

		// Case-insensitive substring test anywhere in the line, so "ONEBATCH=YES" also counts.
		if (lower.indexOf("onebatch=yes") >= 0)
		{
			return true;
		}

		return false;
	}
	
	public static String getTwoDecimalPoint(double i)
	{
		
	    // Get a NumberFormat Instance

	    NumberFormat formatter = NumberFormat.getInstance();

	    // Now, we want the maximum fraction digits property to eq 2
	    formatter.setMaximumFractionDigits(2);
	    
		// Divides by 1000 and shows at least 0.01, so tiny, zero and negative inputs all print as
		// 0.01. Example: 1234 gives "1.23" and 1234567 gives "1,234.57" in an English locale; the
		// default locale sets the separators.
		double temp = i / 1000;
		
		if(temp < 0.01)
		{
			temp = 0.01;
		}

		return formatter.format(temp);
	}

	public static void logSysInfo()
	{
		log.info("------------ CLC Identification -----------------------");
		log.info(CesftpVersion.getVerStr());
		// A failure to resolve the local host is dropped, and logging goes on with the system
		// properties.
		try 
		{	
			InetAddress localHost = InetAddress.getLocalHost();
			InetAddress [] addresses = InetAddress.getAllByName(localHost.getHostName());
			log.info("------------ Local Host Information -------------------");
			for(int i = 0 ; i < addresses.length; i ++ ) 
			{
				log.info("NIC " + i + " = " + addresses[i]);
			}
		} 
		catch (Exception e) 
		{
			
		}
		log.info("------------ System Properties ------------------------");
		log.info("user.language="+System.getProperties().getProperty("user.language"));
		log.info("java.home="+System.getProperties().getProperty("java.home"));
		log.info("applet.allow.namespace="+System.getProperties().getProperty("applet.allow.namespace"));
		log.info("awt.toolkit="+System.getProperties().getProperty("awt.toolkit"));
		log.info("java.version="+System.getProperties().getProperty("java.version"));
		log.info("file.separator="+System.getProperties().getProperty("file.separator"));
		log.info("line.separator="+System.getProperties().getProperty("line.separator"));
		log.info("user.region="+System.getProperties().getProperty("user.region"));
		log.info("file.encoding="+System.getProperties().getProperty("file.encoding"));
		log.info("java.vendor="+System.getProperties().getProperty("java.vendor"));
		log.info("user.timezone="+System.getProperties().getProperty("user.timezone"));
		log.info("user.name="+System.getProperties().getProperty("user.name"));
		log.info("os.arch="+System.getProperties().getProperty("os.arch"));
		log.info("os.name="+System.getProperties().getProperty("os.name"));
		log.info("java.vendor.url="+System.getProperties().getProperty("java.vendor.url"));
		log.info("user.dir="+System.getProperties().getProperty("user.dir"));
		log.info("java.class.path="+System.getProperties().getProperty("java.class.path"));
		log.info("java.class.version="+System.getProperties().getProperty("java.class.version"));
		log.info("os.version="+System.getProperties().getProperty("os.version"));
		log.info("path.separator="+System.getProperties().getProperty("path.separator"));
		log.info("user.home="+System.getProperties().getProperty("user.home"));
		log.info("-------------End of System Properties -----------------");
	}

}/* End of CommonUtils Class */
