/*
 * Filters SFTP directory entries by file name against one pattern containing "*". getFileList
 * walks the iterator and keeps the LsEntry objects that matchIt accepts, and matchIt picks a test
 * by where the "*" sits in sub.
 */
package com.obbenor.sshclc;

import com.jcraft.jsch.ChannelSftp.LsEntry;

import java.util.Iterator;
import java.util.Vector;

public class MatchPattern {

    protected  static SftpLogger log;
    protected String sub = null;

    public MatchPattern(String s) {
        log = new SftpLogger ("MatchPattern");
        sub = s;
    }

    /**
     * Consumes the iterator and returns a new Vector in input order, dropping non-LsEntry objects.
     */
    public Vector getFileList(Iterator iFile) {
        LsEntry mle = null;
        log.debug("enter getFileList");
        Vector matches = new Vector();
        String filename = null;
        Object obj = null;
        while (iFile.hasNext()) {
            obj = iFile.next();
            mle = null;
            if(obj instanceof LsEntry) {
                mle = (LsEntry) obj;
                filename = mle.getFilename();
                if (this.matchIt(filename))
                    matches.add(mle);
            }
        }
        return matches;
    }

    /**
     * "*log*" keeps names containing "log", "rep*" names starting with "rep", "*.txt" names ending
     * in ".txt", and "a*z" names such as "az" or "abz". sub must contain "*", because matchMidWC
     * splits at its index.
     */
    public boolean matchIt(String filename) {
        if(sub.startsWith("*") && sub.endsWith("*"))
            return matchBothWC(filename);
        else if(sub.endsWith("*"))
            return matchEndWC(filename);
        else if(sub.startsWith("*"))
            return matchStartWC(filename);
        else return matchMidWC(filename);
    }

    public boolean matchBothWC(String filename) {
        if(filename.indexOf(sub.substring(1, sub.length() - 1)) >= 0)
            return true;
        else return false;
    }

    public boolean matchEndWC(String filename) {
        if(filename.startsWith(sub.substring(0, sub.length() - 1)))
            return true;
        else
           return false;
    }

    public boolean matchStartWC(String filename) {
        if(filename.endsWith(sub.substring(1, sub.length())))
            return true;
        else
            return false;
    }

    /**
     * Splits at the first "*"; any later "*" is compared literally. The two parts may not overlap
     * in the name.
     */
    public boolean matchMidWC(String filename) {
        String begPart = sub.substring(0, sub.indexOf("*"));
        String endPart = sub.substring((sub.indexOf("*") + 1), sub.length());
        // For "a*a", the length test rejects the name "a" even though it both starts and ends with
        // "a".
        if(filename.length() >= begPart.length() + endPart.length() && filename.startsWith(begPart) && filename.endsWith(endPart))
            return true;
        else
            return false;
    }
}
