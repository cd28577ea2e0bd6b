/*
 * Lists a remote directory over an SFTP channel and prints one line per entry. doIt sends commands
 * that CommonUtils.isCEFormat accepts to doUnix, which may take a batch id out of the argument and
 * filter entries through displayList. All other commands go to doStandard, which prints each
 * entry's long name. Filtering uses MatchPattern when the batch id holds "*" and
 * CommonUtils.matchBatchid otherwise. Each method returns true to keep going, and false after an
 * error only when FAILEXIT is set.
 */
package com.obbenor.sshclc;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.SftpException;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class LsCommand implements BaseCommand {

    protected  static SftpLogger log;

    public LsCommand() {
        log = new SftpLogger("LsCommand");
    }

    public boolean doIt(String cmd, ChannelSftp c) {
        log.debug("enter doIt");
        if(CommonUtils.isCEFormat(cmd))
            return doUnix(cmd, c);
        else
            return doStandard(cmd, c);
    }

    /**
     * The argument is everything after the first token, trimmed. With no argument "." is
     * listed. When parseBid changes the argument, the argument carried a batch id, which then
     * filters the listing.
     */
    public boolean doUnix(String cmd, ChannelSftp c) {
        log.debug("enter doUnix cmd="+cmd) ;
        List files = null;
        String listParm = null;
        String bid = null;
        String newCmd = null;
        String cmdstr = null;
        try {
            StringTokenizer st = new StringTokenizer(cmd.trim(), " ");
            if(st.countTokens() > 1) {
                if(st.hasMoreTokens())
                    cmdstr = st.nextToken();
                // Takes the text after the first token and one space, then trims it, so inner
                // spaces survive: "ls  \"a b\"" yields "\"a b\"", which becomes "a b" once its
                // first and last characters are dropped.
                newCmd = cmd.trim().substring(cmdstr.length() + 1).trim();

                if(newCmd.startsWith("\""))
                    newCmd = newCmd.substring(1, newCmd.length() - 1);
                listParm = CommonUtils.parseBid(newCmd);
                log.debug("newParm="+listParm);

                // An unchanged result means no batch id was present, so bid stays null and
                // displayList shows every entry.
                if (!listParm.equals(newCmd)) {
                    bid = CommonUtils.getBid(newCmd);
                    log.debug("batch id = "+bid);
                }
                files = c.ls(listParm);
            } else
                files = c.ls(".");

            if(files != null) {
                // An empty listing prints nothing and still counts as success.
                if(!files.isEmpty())
                    displayList(files.iterator(), bid);
            }
            return true;

        } catch (SftpException se) {
            System.out.println(se.getLocalizedMessage());
            log.error(se.getMessage());
            if(System.getProperty("FAILEXIT") != null)
                return false;
            else
                return true;
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            if(System.getProperty("FAILEXIT") != null)
                return false;
            else
                return true;
        }
    }

    public boolean doStandard(String cmd, ChannelSftp c) {
        log.debug("enter doStandard");
        Vector files = null;
        String cmdstr = null;
        try {
            StringTokenizer st = new StringTokenizer(cmd.trim(), " ");
            if(st.countTokens() > 1) {
                if(st.hasMoreTokens())
                    cmdstr = st.nextToken();
                String newcmd = cmd.trim().substring(cmdstr.length() + 1).trim();
                if(newcmd.startsWith("\""))
                    newcmd = newcmd.substring(1, newcmd.length() - 1);
                files = c.ls(newcmd);
            } else
                files = c.ls(".");

            if(files == null || files.isEmpty())
                return true;

            // Unlike displayList, this prints only the long name and skips anything that is not an
            // LsEntry.
            for (Object o : files) {
                if(o instanceof LsEntry)
                    System.out.println(((LsEntry) o).getLongname());
            }
            return true;
        } catch (SftpException se) {
            System.out.println(se.getLocalizedMessage());
            log.error(se.getMessage());
            if(System.getProperty("FAILEXIT") != null)
                return false;
            else
                return true;
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            if(System.getProperty("FAILEXIT") != null)
                return false;
            else
                return true;
        }
    }

    /**
     * Returns the same Vector when it is empty, otherwise a new Vector of the entries whose file
     * names match newCmd.
     */
    public Vector doWildCard(Vector files, String newCmd) {
        log.debug("enter dowildCard");
        if(files.isEmpty())
            return files;

        Iterator iFile = files.iterator();
        return (new MatchPattern(newCmd)).getFileList(iFile);
    }

    public void displayList(Iterator iFile, String bidvalue) {
        log.debug("enter displayList(Iterator i, String bidvalue)");
        Vector matches = null;
        if(bidvalue == null) {
            displayList(iFile);
            return;
        }

        // A lone "*" must be caught here: passed to MatchPattern, it would reach matchBothWC,
        // whose substring(1, 0) throws.
        if(bidvalue.equals("*")) {
            displayList(iFile);
            return;
        } else if(bidvalue.indexOf("*") >= 0) {
            matches = (new MatchPattern(bidvalue)).getFileList(iFile);
            displayList(matches.iterator());
            return;
        }

        displayList(CommonUtils.matchBatchid(iFile, bidvalue).iterator());
    }

    /**
     * Accepts a null iterator. It prints the long name, or the file name when the long name is
     * null or empty, and ignores non-LsEntry objects.
     */
    public void displayList(Iterator iFile) {
        log.debug("enter displayList(Iterator i)");
        LsEntry lse = null;
        if(iFile != null) {
            while (iFile.hasNext()) {
                Object obj = iFile.next();
                lse = null;
                if(obj instanceof LsEntry) {
                    lse = (LsEntry)obj;
                    String filename = null;
                    String longname = lse.getLongname();
                    filename = lse.getFilename();
                    if(longname != null && longname.length() > 0 )
                        System.out.println(longname);
                    else
                        System.out.println(filename);
                }
            }
        }
    }
}
