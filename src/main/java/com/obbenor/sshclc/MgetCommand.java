/*
 * Implements mget. It takes a remote name or pattern from the command line or from a prompt, lists
 * the matching remote entries through the SFTP channel, and downloads each one into the local
 * directory under its bare name. doIt picks one of two parsers. doUnix may split out a batch id
 * that filters names after the listing. doStandard keeps the folder part of the pattern in rmtDir.
 * Both hand the name list to getFiles in script mode or to getFilesPrompt otherwise, and the
 * transfer loops prefix rmtDir to each remote path, so it must be set before they run.
 */
package com.obbenor.sshclc;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.SftpException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class MgetCommand implements BaseCommand {
    /**
     * Static, so it is shared by every instance; each constructor call replaces it with a new
     * logger.
     */
    protected static SftpLogger log = null;
    /**
     * The remote folder of the listed names, up to its last "/", or "" for the remote working
     * directory: "mget dir/a*" lists bare names that are fetched as dir/name.
     */
    protected String rmtDir = "";
    /**
     * Constructor
     *
     */
    public MgetCommand()
    {
        log = new SftpLogger("MgetCommand");
    }

    /**
     * perform the command
     */
    public boolean doIt(String cmd, ChannelSftp c)
    {
        // CommonUtils.isCEFormat chooses the parser. Both branches return true unless an error
        // occurs while the FAILEXIT system property is set.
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
    	int i=0;
        List files = null;
        String origParm = null;
        String newParm = null;
        String bid=null;

        log.debug("in MgetCommand doUnix cmd - " + cmd);
        // Reset on each call because the field outlives the call. This path never sets a folder,
        // so listed names are fetched relative to the remote working directory.
        rmtDir = "";
        try{
            StringTokenizer st = new StringTokenizer(cmd.trim(), " ");
            // If the line holds only the command word, or nothing, the parameter is read from
            // standard input instead, and no batch id is extracted.
            if (st.countTokens()>1) {
                String strCmd = null;
                if (st.hasMoreTokens())
                    strCmd = st.nextToken();
                // The offset skips the command word plus one separator of the trimmed line, and the
                // rest is trimmed. Example: "mget abc*" gives "abc*".
                origParm = cmd.trim().substring(strCmd.length()+1).trim();
                //File name may be quoted
                if (origParm.startsWith("\"")) {
                    // Drops the first and last characters, so the closing quote must be the final
                    // character: a quoted "a b*" becomes a b*.
                    origParm = origParm.substring(1, origParm.length()-1);
                }
                // If parseBid changes the parameter, getBid takes a value from the original text
                // that later filters the listed names. If parseBid changes nothing, bid stays null
                // and every requestable entry is kept.
                newParm = CommonUtils.parseBid(origParm);
                log.debug("newParm="+newParm);
                if (!newParm.equals(origParm)) {
                    bid = CommonUtils.getBid(origParm);
                    log.debug("batch id = " + bid);
                }

            } else {
            	System.out.print(CesshsftpMain.getBundleMessage("input.rmt_file")+": ");
            	BufferedReader inReader = CesshsftpMain.stdIn;
            	// readLine returns null at end of input, which leads to the syntax warning below.
            	newParm = inReader.readLine();
            }
            log.debug("newParm="+newParm);
            if (newParm != null) {
                // newParm goes to ls as given, so the listing decides which entries match it. The
                // batch id then narrows that result on the client side.
                files = getRemoteUnixFiles(newParm,c, bid);
                log.debug("newParm = " + newParm + " fileList="+files);
                if (files.size() > 0) {
                    // Script mode downloads every name without asking; interactive mode asks once
                    // per file.
                    if (CesshsftpMain.isScript())
                    	getFiles(files, c);
                    else
                    	getFilesPrompt(files, c);
                }
                else
                    System.out.println(CesshsftpMain.getBundleMessage("warn.no_files_found"));

            } else {
            	System.out.println(CesshsftpMain.getBundleMessage("warn.mget_syntex"));
            }
            return (true);
        }
        catch (SftpException e){
            // A listing or transfer error is printed and logged. If the FAILEXIT system property
            // is set, with any value, the command reports false.
            System.out.println(e.getLocalizedMessage());
            log.error(e.getMessage());
            if (System.getProperty("FAILEXIT") != null)
            	return (false);
            return (true);
        }
        catch (Exception e){
            // Other failures, such as a read error on standard input or a runtime exception while
            // parsing, are only logged, not printed.
            log.error(e.getLocalizedMessage());
            if (System.getProperty("FAILEXIT") != null)
            	return (false);
            return (true);
        }
    }

    /**
     * do the work if host is STD to Unix,
     */
    public boolean doStandard(String cmd, ChannelSftp c)
    {
        List files = null;
        int i = 0;
        String origParm = null;
        String newParm = null;

        try{
            // just get the file name
            StringTokenizer st = new StringTokenizer(cmd," =\n\r\t");
            // Keeps only the second token. Because '=' is a separator, mget=name and mget name
            // both give name; any further tokens are ignored.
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
            if (origParm == null)
            {
            	System.out.print(CesshsftpMain.getBundleMessage("input.rmt_file")+": ");
            	BufferedReader inReader = CesshsftpMain.stdIn;
            	// A null from readLine at end of input leads to the syntax warning.
            	origParm = inReader.readLine();
            }
            if (origParm != null) {
                // Keeps everything up to and including the last slash: dir/a* gives dir/. For a*
                // the result is empty, since lastIndexOf returns -1 and the end index becomes 0.
                rmtDir = origParm.substring(0, origParm.lastIndexOf('/') + 1);
                // The list holds bare names, and . and .. are not removed here; the transfer loops
                // skip them.
                files = getStandardRemoteFiles(origParm,c);
                if (files.size() > 0) {
                    if (CesshsftpMain.isScript())
                    	getFiles(files, c);
                    else
                    	getFilesPrompt(files, c);	
                }
                else
                    System.out.println(CesshsftpMain.getBundleMessage("warn.no_files_found"));
            }
            else
            	System.out.println(CesshsftpMain.getBundleMessage("warn.mget_syntex"));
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
     * get file list from remote directory, host is Unix
     */
    public List getRemoteUnixFiles(String sub, ChannelSftp c, String batchid)
                                        throws Exception {
        log.debug(" enter getRemoteUnixFiles sub="+sub);
        Vector vlist = null;
        List fileList = new LinkedList();
        try{
            vlist = c.ls(sub);  // get listing of sub
            if (!vlist.isEmpty())
            {
                LsEntry lentry = null;
                String fname = null;
                Iterator it = vlist.iterator();
                while(it.hasNext())
                {
                    Object obj = it.next();
                    if(obj instanceof LsEntry)
                    {
                        lentry = (LsEntry)obj;
                        fname = lentry.getFilename();
                        // The current and parent directory entries are never candidates.
                        if ((fname.equals(".")) || (fname.equals("..")))
                            continue;
                        else
                        {	
                        	// Entries that CeSftpFile reports as unrequestable are dropped before
                        	// any name matching.
                        	CeSftpFile ce = new CeSftpFile(lentry);
                            if (ce.isUnrequestable()){
                            	log.debug("file " + fname + " is not requestable");
                                continue;
                           }
                            if (batchid != null) {
                                // keep only files matching the batch id
                                if (batchid.indexOf("*")>=0) {
                                    // Tested first because *X* also ends with '*' and would
                                    // otherwise be taken as a prefix. Here it keeps names
                                    // containing X, e.g. *07* keeps ab07cd.
                                    if (batchid.startsWith("*") && batchid.endsWith("*")) {
                                     if (fname.indexOf(batchid.substring(1, batchid.length()-1)) >= 0)
                                         fileList.add(fname) ;

                                    } else if (batchid.endsWith("*")) {
                                        if (fname.startsWith(batchid.substring(0, batchid.length()-1)))
                                            fileList.add(fname) ;
                                    } else if (batchid.startsWith("*")) {
                                        if (fname.endsWith(batchid.substring(1, batchid.length())))
                                            fileList.add(fname) ;
                                    }else{
                                        // Splits at the first '*' only, so a later '*' is compared
                                        // literally. The length test stops prefix and suffix from
                                        // overlapping: for ab*ba, the name aba starts with ab and
                                        // ends with ba, but its length 3 is below 4, so it is
                                        // rejected.
                                        String begPart = batchid.substring(0, batchid.indexOf("*"));
                                        String endPart = batchid.substring(batchid.indexOf("*")+1, batchid.length());
                                        if (fname.length() >= begPart.length() + endPart.length() && fname.startsWith(begPart) && fname.endsWith(endPart))
                                            fileList.add(fname) ;
                                    }
                                } else {
                                    // Without a wildcard, the batch id must equal the whole file
                                    // name.
                                    if (fname.equals(batchid)){
                                        fileList.add(fname);
                                    }
                                }
                            } else {
                                // add every file;
                                fileList.add(fname);

                            }
                        }

                    }
                }   // end while
            }
            return fileList;
        }
        catch (SftpException e){
            // Exceptions pass through unchanged; doUnix reports them.
            throw(e);
        }
        catch (Exception e){
            throw(e);
        }
    }

    /**
     * get files from remote directory, host is STD
     */
    public List getStandardRemoteFiles(String sub, ChannelSftp c)
                                        throws Exception {
        log.debug(" enter getStandardRemoteFiles sub="+sub);
        List vlist = null;
        List fileList = new LinkedList();
        try{
            vlist = c.ls(sub);  // get listing of sub
            if (!vlist.isEmpty())
            {
                LsEntry lentry = null;
                String fname = null;
                Iterator it = vlist.iterator();
                while(it.hasNext())
                {
                    Object obj = it.next();
                    if(obj instanceof LsEntry)
                    {
                        lentry = (LsEntry)obj;
                        fname = lentry.getFilename();
                        // No filtering here: every entry goes in, including . and ..; getFiles and
                        // getFilesPrompt discard those and any name that fails isLocalFileName.
                        fileList.add(fname);
                    }
                }
            }
            return fileList;
        }
        catch (SftpException e){
            throw(e);
        }
        catch (Exception e){
            throw(e);
        }
    }
    /**
     * get every file from remote directory
     */
    public List getRemoteFiles(String sub, ChannelSftp c)
                                        throws Exception {
        log.debug(" enter getRemoteFiles sub="+sub);
        List vlist = null;
        List fileList = new LinkedList();
        try{
            // sub is not passed to ls. It is matched on the client side against the bare names in
            // the remote working directory.
            vlist = c.ls(".");  // get listing of current dir
            if (!vlist.isEmpty())
            {
                LsEntry lentry = null;
                String fname = null;
                Iterator it = vlist.iterator();
                while(it.hasNext())
                {
                    Object obj = it.next();
                    if(obj instanceof LsEntry)
                    {
                        lentry = (LsEntry)obj;
                        fname = lentry.getFilename();
                        if ((fname.equals(".")) || (fname.equals("..")))
                            continue;
                        else
                        {
                            // if a wildcard is specified
                            if (sub.indexOf("*")>=0)
                            {
                                // A trailing '*' is tested before a leading one: x* keeps names
                                // that start with x.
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
                                    // Same first-'*' split and length check as in
                                    // getRemoteUnixFiles, so a*b keeps ab and axb.
                                    String begPart = sub.substring(0, sub.indexOf("*"));
                                    String endPart = sub.substring(sub.indexOf("*")+1, sub.length());
                                    if (fname.length() >= begPart.length() + endPart.length() && fname.startsWith(begPart) && fname.endsWith(endPart))
                                        fileList.add(fname) ;
                                }
                            }
                            else
                            {   // search only files that equal to sub
                                if (fname.equals(sub))
                                    fileList.add(fname);
                            }
                        }

                    }
                }   // end while
            }
            return fileList;
        }
        catch (SftpException e){
            throw(e);
        }
        catch (Exception e){
            throw(e);
        }
    }

    /**
     * get files from the remote. no prompt
     */
    public void getFiles(List files, ChannelSftp c) throws SftpException
     {
        try{

            String fname = null;
            // Stops at the first SftpException, so later files are not tried; the caller's catch
            // reports the error.
            for (int j=0; j<files.size(); j++)
            {
                fname = (String)files.get(j);
                if ((fname.equals(".")) || (fname.equals("..")))
                    continue;
                else if (!isLocalFileName(fname))
                {
                    // Names that contain a separator, or that java.io.File reads differently, are
                    // not written locally; they are only logged.
                    log.debug("file " + fname + " is not a plain file name, skipped");
                    continue;
                }
                else
                {
                	System.out.println(CesshsftpMain.getBundleMessage("info.src_file")+": "+ fname);
                    // The remote source gets the folder held in rmtDir, while the local target is
                    // the bare name. With rmtDir dir/, the entry a1 is read from dir/a1 and
                    // written as a1 relative to the channel's local directory.
                    c.get(rmtDir + fname, fname);
                }
            }
        }
       catch (SftpException e){
            throw(e);
        }
    }

    /**
     * get files from the remote. prompt user before get
     */
    public void getFilesPrompt(List files, ChannelSftp c) throws SftpException
    {
        try{

            String fname = null;
            String yorn = null;
            BufferedReader inReader = null;
            for (int j=0; j<files.size(); j++)
            {
                fname = (String)files.get(j);
                if ((fname.equals(".")) || (fname.equals("..")))
                    continue;
                else if (!isLocalFileName(fname))
                {
                    log.debug("file " + fname + " is not a plain file name, skipped");
                    continue;
                }
                else
                {
                	try {
                		System.out.print("mget " + fname + "? ");
                		inReader = CesshsftpMain.stdIn;
                		// Only an answer starting with y or Y downloads. An empty line, any other
                		// text, or null at end of input skips this file.
                		yorn = inReader.readLine();
                		if (yorn != null && yorn.toLowerCase().startsWith("y"))
                			c.get(rmtDir + fname, fname);
                	} catch (IOException e) {
                		// A failed read skips only this file; an SftpException from get still ends
                		// the whole loop.
                		System.out.println("read yes|no input failed, file ignored.");
                	}
                }
            }
        }
       catch (SftpException e){
            throw(e);
        }
    }

    /**
     * true if the name denotes a file directly inside the local directory
     */
    private static boolean isLocalFileName(String fname)
    {
        // Accepts a name only if it is non-empty, is not . or .., contains neither '/' nor the
        // platform separator, and is its own last component as java.io.File parses it. This keeps
        // the local target of get directly in the local directory: x.dat passes, while sub/x.dat
        // and .. fail.
        return fname.length() > 0 && !fname.equals(".") && !fname.equals("..")
            && fname.indexOf('/') < 0 && fname.indexOf(File.separatorChar) < 0
            && fname.equals(new File(fname).getName());
    }

}
