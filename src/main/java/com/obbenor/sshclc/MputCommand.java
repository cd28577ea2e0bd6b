/*
 * Implements mput. It takes a local name or pattern from the command line or a prompt, picks the
 * matching non-directory entries in the channel's local directory, and uploads each under the same
 * name relative to the remote working directory. doIt chooses doUnix or doStandard; both parse the
 * argument the same way and differ only in the matcher they call, getLocalFiles or
 * getStandardLocalFiles. The name list goes to putFiles in script mode, or to putFilesPrompt,
 * which asks per file.
 */
package com.obbenor.sshclc;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class MputCommand implements BaseCommand {
    /**
     * Static, so it is shared by every instance; each constructor call replaces it.
     */
    protected static SftpLogger log = null;

    /**
     * Constructor
     *
     */
    public MputCommand()
    {
        log = new SftpLogger("MputCommand");
    }

    /**
     * perform the command
     */
    public boolean doIt(String cmd, ChannelSftp c)
    {
        // CommonUtils.isCEFormat chooses the path; both give true unless an error occurs while
        // FAILEXIT is set.
        if (CommonUtils.isCEFormat(cmd))
            return doUnix(cmd, c);
        else
            return doStandard(cmd, c);
    }

    /**
     * do the work if host is Unix to Unix,.
     */
    public boolean doUnix(String cmd, ChannelSftp c)
    {
        int i = 0;
        List files = null;
        String origParm = null;
        String newParm = null;
        try{
            // The second token, split on spaces, '=', tabs and line breaks, is the pattern. Later
            // tokens are ignored, so mput a* b* uploads only matches of a*.
            StringTokenizer st = new StringTokenizer(cmd," =\n\r\t");
            while (st.hasMoreTokens())
            {
                String s = st.nextToken();
                if (i == 1)
                {
                    origParm = s;
                    break;
                }
                else
                    i++;
            }
            BufferedReader inReader = null;
            if (origParm == null)
            {
            	System.out.print(CesshsftpMain.getBundleMessage("input.local_file")+": ");
            	inReader = CesshsftpMain.stdIn;
            	// A null from readLine at end of input falls through to the help text.
            	origParm = inReader.readLine();
            }
            // A missing or blank argument prints the mput help text instead of matching every
            // file.
            if (origParm != null && origParm.trim().length() > 0) {
                // The channel is used here only for its local directory, which the matcher lists.
                files = getLocalFiles(origParm, c);
                if (files.size() > 0) {
                    if (CesshsftpMain.isScript())
                    	putFiles(files, c);
                    else
                    	putFilesPrompt(files, c);
                }
                else
                    System.out.println(CesshsftpMain.getBundleMessage("warn.no_files_found"));
            }
            else   
            	System.out.println(CesshsftpMain.getBundleMessage("help.mput"));
            return (true);
        }
        catch (SftpException e){
            System.out.println(e.getLocalizedMessage());
            log.error(e.getMessage());
            // With the FAILEXIT property set to any value, an SFTP error makes the command report
            // false.
            if (System.getProperty("FAILEXIT") != null)
            	return (false);
            return (true);
        }
        catch (Exception e){
            // Other failures, such as an unreadable local directory, are only logged.
            log.error(e.getLocalizedMessage());
            if (System.getProperty("FAILEXIT") != null)
            	return (false);
            return (true);
        }
    }

    /**
     * do the work if host is unix to Std
     */
    public boolean doStandard(String cmd, ChannelSftp c)
    {
        int i = 0;
        List files = null;
        String origParm = null;
        String newParm = null;
        try{
            // just get the file name
            StringTokenizer st = new StringTokenizer(cmd," =\n\r\t");
            while (st.hasMoreTokens())
            {
                String s = st.nextToken();
                if (i == 1)
                {
                    origParm = s;
                    break;
                }
                else
                    i++;
            }
            BufferedReader inReader = null;
            if (origParm == null)
            {
            	System.out.print(CesshsftpMain.getBundleMessage("input.local_file")+": ");
            	inReader = CesshsftpMain.stdIn;
            	origParm = inReader.readLine();
            }
            if (origParm != null && origParm.trim().length() > 0) {
                // Differs from doUnix only here: this matcher also accepts *X* as "contains X".
                files = getStandardLocalFiles(origParm,c);
                if (files.size() > 0) {
                    if (CesshsftpMain.isScript())
                    	putFiles(files, c);
                    else
                    	putFilesPrompt(files, c);
                }
                else
                    System.out.println(CesshsftpMain.getBundleMessage("warn.no_files_found"));
            }
            else
            	System.out.println(CesshsftpMain.getBundleMessage("help.mput"));
            return (true);
        }
        catch (SftpException e){
            System.out.println(e.getLocalizedMessage());
            log.error(e.getMessage());
            if (System.getProperty("FAILEXIT") != null)
            	return (false);
            return (true);
        }
        catch (Exception e){
            log.error(e.getLocalizedMessage());
            if (System.getProperty("FAILEXIT") != null)
            	return (false);
            return (true);
        }
    }


    /**
     * get local file list for unix to unix
     */
    public List getLocalFiles(String sub, ChannelSftp c) throws Exception {
        List fileList = new LinkedList();
        try{
            // lpwd is the channel's local directory, so patterns are matched there and not in the
            // JVM's working directory.
            String lDir = c.lpwd();
            File ldir = new File(lDir);
            // These are bare names, not paths; subdirectories are skipped, as put can't send them.
            String[] fileArray = ldir.list();
            String fname = null;
            // File.list returns null if the directory can't be read; taking its length then
            // throws, and the caller logs the failure.
            for (int j=0; j<fileArray.length; j++)
            {
                fname = fileArray[j];
                if (new File(ldir, fname).isDirectory())
                    continue;
                // if a wildcard is specified
                if (sub.indexOf("*")>=0)
                {
                    // A trailing '*' is tested first: abc* keeps names that start with abc.
                    if (sub.endsWith("*"))
                    {
                        if (fname.startsWith(sub.substring(0, sub.length()-1)))
                         fileList.add(fname) ;
                    }
                    else if(sub.startsWith("*"))
                    {
                        if (fname.endsWith(sub.substring(1, sub.length())))
                            fileList.add(fname) ;
                    }
                    else
                    {
                        // Splits at the first '*' only. The length test rejects overlaps: for
                        // ab*ba, the name aba is too short (3 < 4).
                        String begPart = sub.substring(0, sub.indexOf("*"));
                        String endPart = sub.substring(sub.indexOf("*")+1, sub.length());
                        if (fname.length() >= begPart.length() + endPart.length() && fname.startsWith(begPart) && fname.endsWith(endPart))
                            fileList.add(fname) ;
                    }
                }
                else
                {   // search only files that end with sub
                    // Without a wildcard, the pattern is a suffix, not an exact name: txt matches
                    // report.txt as well as txt.
                    if (fname.endsWith(sub))
                        fileList.add(fname);
                }
            }
            return (fileList);
        }
        catch (Exception e){
            throw (e);
        }
    }

    /**
     * get local file list for std to Unix
     */
    public List getStandardLocalFiles(String sub, ChannelSftp c) throws Exception {
        List fileList = new LinkedList();
        try{
            String lDir = c.lpwd();
            File ldir = new File(lDir);
            int count = 0;
            String[] fileArray = ldir.list();
            String fname = null;
            for (int j=0; j<fileArray.length; j++)
            {
                fname = fileArray[j];
                if (new File(ldir, fname).isDirectory())
                    continue;
                // Tested before the other wildcard cases because *log* also ends with '*'; this
                // branch keeps names containing log.
                if (sub.startsWith("*") && sub.endsWith("*")) {
                    if (fname.indexOf(sub.substring(1, sub.length()-1)) >= 0)
                        fileList.add(fname) ;
                } else if (sub.indexOf("*")>=0) {
                    if (sub.endsWith("*")) {
                        if (fname.startsWith(sub.substring(0, sub.length()-1)))
                         fileList.add(fname) ;
                    } else if(sub.startsWith("*")) {
                        if (fname.endsWith(sub.substring(1, sub.length())))
                            fileList.add(fname) ;
                    } else {
                        String begPart = sub.substring(0, sub.indexOf("*"));
                        String endPart = sub.substring(sub.indexOf("*")+1, sub.length());
                        if (fname.length() >= begPart.length() + endPart.length() && fname.startsWith(begPart) && fname.endsWith(endPart))
                            fileList.add(fname) ;
                    }
                } else {   // search only files that end with sub
                    // As in getLocalFiles, a plain pattern matches any name that ends with it.
                    if (fname.endsWith(sub))
                        fileList.add(fname);
                }
            }
            return (fileList);
        }
        catch (Exception e){
            throw (e);
        }
    }

    /**
     * put files, no prompt
     */
    public void putFiles(List files, ChannelSftp c) throws SftpException
     {
        try{

            String fname = null;
            // The bare name is both local source and remote target. The first SftpException stops
            // the loop, so later files are not sent.
            for (int j=0; j<files.size(); j++)
            {
                fname = (String)files.get(j);
                System.out.println(CesshsftpMain.getBundleMessage("info.upload") +" "+ fname);
                c.put(fname, fname);
            }
        }
       catch (SftpException e){
            throw(e);
        }
    }

    /**
     * put files, prompt
     */
    public void putFilesPrompt(List files, ChannelSftp c) throws SftpException
    {
        try{

            String fname = null;
            BufferedReader inReader = null;
            String yorn = null;
            for (int j=0; j<files.size(); j++)
            {
                fname = (String)files.get(j);
                try {
                	System.out.print("mput " + fname + "? ");
                	inReader = CesshsftpMain.stdIn;
                	yorn = inReader.readLine();
                	// Only an answer starting with y or Y uploads, and the upload message is
                	// printed after a successful put. Null at end of input skips the file.
                	if (yorn != null && yorn.toLowerCase().startsWith("y")) {
                		c.put(fname, fname);
                		System.out.println(CesshsftpMain.getBundleMessage("info.upload") +" "+ fname);
                	}
                } catch (IOException e) {
                	// A read error skips only this file; an SftpException from put still ends the
                	// loop.
                	System.out.println("read yes|no input failed, file ignored.");
                }
            }
        }
       catch (SftpException e){
            throw(e);
        }
    }
    

}
