/*
 * Prints the local working directory reported by the SFTP channel. On failure it prints and logs
 * the message, returning false only when the FAILEXIT system property is set.
 */
package com.obbenor.sshclc;

import com.jcraft.jsch.ChannelSftp;

public class LpwdCommand implements BaseCommand {

    protected  static SftpLogger log;

    public LpwdCommand() {
        log = new SftpLogger("LpwdCommand");
    }

    public boolean doIt(String cmd, ChannelSftp c) {
        log.debug("enter doIt");
        String path = null;
        try {
            path= c.lpwd();
            System.out.println(path);
            return true;
        } catch (Exception e) {
            System.out.println("Exception: " + e.getLocalizedMessage());
            log.error(e.getLocalizedMessage());
            if(System.getProperty("FAILEXIT") != null)
                return false;
            else
                return true;
        }
    }
}
