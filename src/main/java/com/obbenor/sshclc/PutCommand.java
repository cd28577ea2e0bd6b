/*
 * Uploads a local file over an SFTP channel. doIt chooses the $$ form when CommonUtils.isCEFormat
 * accepts the command, and the plain "put local remote" form otherwise. Both forms record stime
 * and etime around channel.put, then call displayOkMsg to print and log the transfer. Errors are
 * printed or logged, and the method returns false only when the FAILEXIT property is set, true
 * otherwise.
 */
package com.obbenor.sshclc;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

import java.io.BufferedReader;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

public class PutCommand implements BaseCommand {
	/**
	 * Static and reassigned by each constructor, so all instances share the logger created last.
	 */
	protected static SftpLogger log = null;
	protected long stime;
	protected long etime;
	
	public PutCommand() {
		log = new SftpLogger("PutCommand");
	}
	
	@Override
	public boolean doIt(String command, ChannelSftp channel) {
		log.debug("in doIt");
		boolean result = false;
		if (CommonUtils.isCEFormat(command) ) {
			result = doUnix(command, channel);
		} else {
			result = doStandard(command, channel);
		}

		return result;
		
	} 
	
	public boolean doUnix(String command, ChannelSftp channel) {
		log.debug("in doUnix");
		String localfile = null;
		int start_idx = command.indexOf("$$");
		// Takes the text before "$$" minus one character, the separator before it. Example: "put
		// a.txt $$ ID=X" gives "put a.txt", then "a.txt" once the verb and one space are cut.
		localfile = command.substring(0, start_idx-1);
		
		// A bare verb has no source file, so it warns and returns true without uploading.
		if ( localfile.trim().equals("put") || localfile.trim().equals("send")  ) {
			System.out.println(CesshsftpMain.getBundleMessage("warn.put_no_srcfile"));
			return true;
		}
		
		localfile = localfile.trim();
		if (localfile.startsWith("put") ) {
			localfile = localfile.substring("put".length() + 1, localfile.length());
		} else if (localfile.startsWith("send")) {
			localfile = localfile.substring("send".length() + 1, localfile.length());
		}
		
		log.debug("source file="+localfile);
		
		start_idx = command.indexOf("$$");
		int end = command.length();
		try {
			// drop a trailing quote
			if (command.endsWith("\"")) {
				end = command.length() -1;
			}
			String remotefile = command.substring(start_idx, end);
			String bid = CommonUtils.getBid(remotefile);
			// When CommonUtils.getBid finds no bid and the text holds "ID=" in any letter case, a
			// BID built from the local name is appended.
			if (bid == null ) {
				// take the bid from the local file name
				if ( remotefile.toUpperCase().indexOf("ID=") >= 0 ) {
					remotefile = addBid(localfile, remotefile);
				}
			}
			log.debug("put local file="+localfile + "remote file="+remotefile);
			this.stime = System.currentTimeMillis();
			channel.put(localfile, remotefile);
			this.etime = System.currentTimeMillis();
			// Passes bid, not remotefile, so with no bid the message shows the local file name as
			// the target.
			displayOkMsg(channel, localfile, bid);
			
			return true;
		} catch (SftpException ste) {
			System.out.println(ste.getLocalizedMessage());
			log.error(ste.getMessage());
			if (System.getProperty("FAILEXIT") != null) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			log.error("Exception: " + e.getLocalizedMessage());
			if (System.getProperty("FAILEXIT") != null) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	public boolean doStandard(String command, ChannelSftp channel) {
		String localfile = null; // local file
		String targetfile = null; // remote file
		String token = null;
		int count = 0;
		try {
			// Tokens are split on space, '=', tabs and line breaks. Token 0 is the verb, 1 the
			// local file and 2 the remote one; later tokens are ignored.
			StringTokenizer tk = new StringTokenizer(command, " =\n\r\t");
			while (tk.hasMoreTokens()) {
				token = tk.nextToken();
				if (count == 1) {
					localfile = token;
				}
				if ( count == 2) {
					targetfile = token;
				}
				count++;
			}
			
			// With no local file, both names are read from the shared stdin reader; a null from
			// readLine at end of input leads to the help text.
			if ( localfile == null ) {
				System.out.print(CesshsftpMain.getBundleMessage("input.local_file")+": ");
				BufferedReader ir = CesshsftpMain.stdIn;
				localfile = ir.readLine();
				System.out.print(CesshsftpMain.getBundleMessage("input.rmt_file")+": ");
				targetfile = ir.readLine();
			}
			
			if (localfile != null) {
				// A missing remote name is replaced by CommonUtils.getFilenameOnly of the local
				// one, while an empty typed name reuses the local path unchanged.
				if (targetfile == null) {
					targetfile = CommonUtils.getFilenameOnly(localfile);
				} else {
					if ( targetfile.length() < 1 ) {
						targetfile = localfile;
					}
				}
			}
			if ( localfile == null || targetfile == null ) {
				CommonUtils.displayHelp("put");
			} else {
				this.stime = System.currentTimeMillis();
				channel.put(localfile, targetfile);
				this.etime = System.currentTimeMillis();
				displayOkMsg(channel, localfile, targetfile);
			}

			return true;
		} catch (SftpException ste) {
			System.out.println(ste.getLocalizedMessage());
			log.error(ste.getMessage());
			if (System.getProperty("FAILEXIT") != null) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			log.error(e.getLocalizedMessage());
			if (System.getProperty("FAILEXIT") != null) {
				return false;
			} else {
				return true;				
			}

		}
	}
	
	// remote  file could be null
	protected void displayOkMsg(ChannelSftp channel, String localfile, String remotefile) {
		StringBuffer sb = new StringBuffer();
		sb.append("Uploading "); 
		String orign = localfile; /* local file name, could be full path or not */
		// When CommonUtils.isDir is false, the name is shown under channel.lpwd(); the size lookup
		// below applies the same rule.
		if ( !CommonUtils.isDir(localfile)) {
			sb.append(channel.lpwd());
			sb.append("/");
			sb.append(localfile);
		} else {
			sb.append(localfile);
		}
		sb.append(" ");
		sb.append(CesshsftpMain.getBundleMessage("info.to"));
		sb.append(" ");
		if ( remotefile != null) {
			sb.append(remotefile);
		} else {
			localfile = CommonUtils.getFilenameOnly(localfile);
			sb.append(localfile);
		}
		
		System.out.println(sb.toString());
		
		// etime and stime must already be set by the caller around channel.put.
		String elapsedTime = CommonUtils.getTwoDecimalPoint(etime - stime);
		
		long bytes = 0;
		try {
			if ( !CommonUtils.isDir(orign) ) {
				orign = channel.lpwd() + File.separator + orign;
			}		
			// The size comes from RandomAccessFile; on any failure File.length is used instead,
			// which gives 0 for a missing file.
			try (RandomAccessFile ras = new RandomAccessFile(orign,"r")) {
				bytes = ras.length();
			}
		} catch (Exception e) {
			File file = new File(orign);
			bytes = file.length();
		}
		
		log.info("SFTP upload file: " +localfile +", saved as: "  + remotefile + ", bytes: " + bytes + ", in " + elapsedTime + " seconds" );
		
	}
	
	/**
	 * Appends BID=<local file name> to the $$ command.
	 * @param localfile local file name
	 * @param $$cmd the $$ command
	 * @return the $$ command followed by BID=<local file name>
	 */
	protected String addBid(String localfile, String $$cmd) {
		
		log.debug("enter addBid local file=" + localfile + " $$command=" + $$cmd);
		
		String filename = CommonUtils.getFilenameOnly(localfile);
		StringBuffer sb = new StringBuffer();
		sb.append($$cmd);
		sb.append(" BID=");
		sb.append(filename);
		
		log.debug("new $$ command=" + sb.toString() );
		return sb.toString();
	}
}
