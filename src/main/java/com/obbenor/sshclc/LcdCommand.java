package com.obbenor.sshclc;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

import java.io.BufferedReader;
import java.util.StringTokenizer;

/**
 *  Change local directory
 */
public class LcdCommand implements BaseCommand {

    protected static SftpLogger log = null;

    public LcdCommand() {
        log = new SftpLogger(LcdCommand.class.getSimpleName());
    }

    /**
     * Change local directory
     *@param lineCmd
     *  lcd command entered by user
     *@return
     *  true if lcd command successful, 
     *  false if lcd command fail but system property 
     *  (FAILEXIT=true/false) is defined
     */

    public boolean doIt(String lineCmd, ChannelSftp channel) {

        log.debug("enter doIt");
        int ind = 0;
        String localDir = null;
        try {
            // verify commands for lcd
            StringTokenizer token = new StringTokenizer(lineCmd, " =\n\r\t");
            while (token.hasMoreTokens()) {
                String t = token.nextToken();
                if (ind == 1)
                    localDir = t;
                ind++;
            }
            if (localDir == null) {
                // user entered lcd command with out local directory
                System.out.print(CesshsftpMain
                                .getBundleMessage("input.local_dir")
                                + ": ");
                BufferedReader inBR = CesshsftpMain.stdIn;
                localDir = inBR.readLine();
            }
            log.debug("lcd " + localDir);
            // change directory
            channel.lcd(localDir);
        } catch (SftpException e) {
            System.out.println(e.getLocalizedMessage());
            log.error(e.getMessage());
            // The result is false only when FAILEXIT is set; otherwise it is true so the session
            // continues.
            if (System.getProperty("FAILEXIT") != null){
                return false;
            }
            return true;
        }
        catch (Exception e){
            log.error(e.getLocalizedMessage());
            if (System.getProperty("FAILEXIT") != null){
                return false;
            }
            return true;
        }
        return true;

    }
}
