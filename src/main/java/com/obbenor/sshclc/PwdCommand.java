/*
 * Prints the remote working directory from channel.pwd() and ignores the command text. An
 * SftpException is printed and logged, after which doIt returns false only when FAILEXIT is set
 * and true in every other case.
 */
package com.obbenor.sshclc;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

public class PwdCommand implements BaseCommand {
	protected static SftpLogger log = null;
	
	public PwdCommand() {
		log = new SftpLogger("PwdCommand");
	}
	
	@Override
	public boolean doIt(String command, ChannelSftp channel) {
		log.debug("enter doIt");
		
		try {
			String dir = channel.pwd();
			System.out.println(dir);
		} catch (SftpException ste) {
			System.out.println(ste.getLocalizedMessage());
			log.error(ste.getLocalizedMessage());
			if (System.getProperty("FAILEXIT") != null ) {
				return false;
			} else {
				return true;
			}				
		} 
		
		return true;
	}
}
