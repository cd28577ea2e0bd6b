/*
 * Changes the remote working directory of an SFTP channel to a path taken from the command text,
 * or typed by the user when the command has none. Failures are printed or logged, and processing
 * goes on unless the FAILEXIT system property is set.
 */
package com.obbenor.sshclc;

import com.jcraft.jsch.ChannelSftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class CdCommand implements BaseCommand {

    protected static SftpLogger log;

    public CdCommand( ) {
        // The logger is static, so each new instance replaces the logger shared by all instances.
        log = new SftpLogger("CdCommand");
    }
    /* (non-Javadoc)
     * @see com.obbenor.sshclc.BaseCommand#doIt(java.lang.String, com.jcraft.jsch.ChannelSftp)
     */
    public boolean doIt( String command, ChannelSftp sftp) {
        log.debug("enter doIt");
        String  rDir = null;
        int tokCount = 0;
        /*  we need to extract the string following the command      */
        try {
            // The '=' delimiter lets "cd=/tmp" work. For "cd /data x", the tokens are cd, /data
            // and x; only index 1 is kept, so rDir is "/data".
            StringTokenizer st = new StringTokenizer(command, " =\n\r\t");
            while (st.hasMoreTokens() ) {
                String m = st.nextToken();
                if ( tokCount == 1 )
                    rDir = m;
                ++tokCount;
            }
            if ( rDir == null) {
                System.out.print(CesshsftpMain.getBundleMessage("input.remote_dir")+": "); //$NON-NLS-1$
                BufferedReader in = CesshsftpMain.stdIn;
                rDir = in.readLine();            
            }
           sftp.cd(rDir);
        } catch (IOException e) { 
            System.out.println(e.getLocalizedMessage());
            log.error(e.getMessage());
            // Returning false tells the caller to stop processing further commands.
            if ( System.getProperty("FAILEXIT") != null ) return false;
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            if ( System.getProperty("FAILEXIT") != null ) return false;
        }
        return true;
    }


}
