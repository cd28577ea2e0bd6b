/*
 * Renames a remote path with channel.rename, taking the old and new names from the second and
 * third tokens of the command. Errors are printed or logged, and they give false only when
 * FAILEXIT is set.
 */
package com.obbenor.sshclc;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

import java.util.StringTokenizer;

public class RenameCommand implements BaseCommand {
	protected static SftpLogger log = null;
	
	public RenameCommand() {
		log = new SftpLogger("RenameCommand");
	}

	@Override
	public boolean doIt(String command, ChannelSftp channel) {
		log.debug("enter doIt");
		int i = 0;
		String from = null;
		String to = null;
		String token = null;
		
		try {
			
			StringTokenizer tk = new StringTokenizer(command, " =\n\r\t");
			// Fewer than three tokens means a name is missing, so help is shown and true is
			// returned; extra tokens are ignored. Example: "rename a b" renames a to b.
			if ( tk.countTokens() < 3 ) {
				// display help
				CommonUtils.displayHelp("rename");
				return true;
			}
			
			while ( tk.hasMoreTokens() ) {
			
				token = tk.nextToken();
				if (i == 1) {
					from = token;
				}
	
				if ( i == 2 ) {
					to = token;
				}
				i++;
			}
			
			if ( from == null || to == null ) {
				// display help
				CommonUtils.displayHelp("rename");
			} else {
				log.debug("from file="+from + " to file="+to);
				channel.rename(from, to);
				
			}								
		} catch (SftpException se) {
			System.out.println(se.getLocalizedMessage());
			log.error(se.getMessage());
			if (System.getProperty("FAILEXIT") != null ) {
				return false;
			} else {
				return true;
			}	
		} catch (Exception e) {
			log.error(e.getLocalizedMessage());
			if (System.getProperty("FAILEXIT") != null ) {
				return false;
			} else {
				return true;
			}				
		}
		return true;
	}
}
