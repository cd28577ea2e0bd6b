package com.obbenor.sshclc;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

import java.io.BufferedReader;
import java.io.File;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Get command class.
 */
public class GetCommand implements BaseCommand {

	/**
	 * The logger is static and replaced by every constructor, so instances share the last one
	 * created.
	 */
	protected static SftpLogger log = null;
	/**
	 * These are set right around each timed channel.get and read by displayOkMsg, so that message
	 * has to follow the transfer.
	 */
	protected long stime;
	protected long etime;

	public GetCommand() {
		log = new SftpLogger(GetCommand.class.getSimpleName());
	}

	/**
	 * Get a file
	 * 
	 * @param getCmd
	 *            get command entered by user
	 * @return true if get command successful, false if get command fail but
	 *         system property (FAILEXIT=true/false) is defined
	 */

	public boolean doIt(String getCmd, ChannelSftp channel) {

		log.debug("enter doIt");
		// check unix CE format first

		if (CommonUtils.isCEFormat(getCmd)) {
			return doUnix(getCmd, channel);
		}

		return doStandard(getCmd, channel);
	}

	/**
	 * get file based on CE format
	 * 
	 * @param getCmd
	 * @param channel
	 * @return true if get command successful, false if get command fail but
	 *         system property (FAILEXIT=true/false) is defined
	 */
	public boolean doUnix(String getCmd, ChannelSftp channel) {

		log.debug("enter doUnix");

		Vector files = null;
		String localFile = null;
		String rmtFile = null;
		String bid = null;
		String id = null;
		int p = 0;

		// parse the getCmd, get the bid option, source file first

		p = getCmd.indexOf("$$");
		log.debug("user command=" + getCmd);
		
		try {
			String sub = getCmd.substring(p, getCmd.length());
			
			// get the local file name, if any. this is double quotation mark operation
			int plocal = 0;
			// Only the first quote splits the text: everything before it is the remote name and
			// everything after it the local name. A double quote is preferred over a single quote.
			// For $$a"b, rmtFile is $$a and localFile is b.
			plocal = sub.indexOf("\"");
			// get the local file name, if any. this is single quotation mark operation
			if (plocal<0){
				plocal = sub.indexOf("\'");
			}
			
			// there is local file name
			if (plocal>=0){
				rmtFile = sub.substring(0, plocal);
				localFile = sub.substring(plocal + 1, sub.length());
				log.debug("with $$ comamnd sub=" + sub + " sfile="
                        + rmtFile + " dfile=" + localFile);
			}else {
				// get string do not have local file name in command line. means it is meta character format
				int ind = 0;
				// Here the whole command is tokenized, not sub. Token 1 is the remote name and
				// token 2 the local name. '=' is not a delimiter, so "$$bid=#1" stays one token.
				StringTokenizer token = new StringTokenizer(getCmd, " \n\r\t");
				while (token.hasMoreTokens()) {
					String t = token.nextToken();
					log.debug("token=" + t);
					if (ind == 1){
						rmtFile = t;
					}
					if (ind == 2){
						localFile = t;
					}
					
					ind ++;
				}
				log.debug("without $$ sub=" + sub + "sftile="
						+ rmtFile + "dfile=" + localFile);
			}
			
			// check get command with local file name
			if (localFile != null && localFile.trim().length() > 0) {
				// get command has local file name
				String destFile = localFile.trim();
				String sourceFile = rmtFile;
			    bid = CommonUtils.getBid(sourceFile);
                // source file does not has bid info, should use source file as bid
                if (bid == null){
                    // This fallback makes sure displayOkMsg never gets a null remote name.
                    bid = sourceFile;
      			}

				// this is a ce get command
				stime = System.currentTimeMillis();
				channel.get(sourceFile, destFile);
				etime = System.currentTimeMillis();
				// display ok message
				displayOkMsg(channel, bid, destFile);
			} else {
				// it may list command, check for list command
				// get string do not have local file name
				
				String listParm = null;

				// The parseBid result is what gets listed. When it differs from rmtFile, the
				// command carried a batch id, which is pulled out for matching. Otherwise bid
				// stays null and every listed file is a candidate.
				listParm= CommonUtils.parseBid(rmtFile) ;
				log.debug("the parm for list files=" + listParm);
				if (!listParm.equals(rmtFile)) {
					// there is bid in list command get string
					bid = CommonUtils.getBid(rmtFile);
					
                }
				files = channel.ls(listParm);
				
				id = CommonUtils.getValue(listParm, "ID=");
				boolean isList = CommonUtils.isOneBatch(listParm);
				
				// An empty listing downloads nothing and still returns true.
				if (!files.isEmpty()) {
					doCeGet(channel, files, bid, localFile, id, isList);
				}

			}// end else to check list pattern
		} catch (SftpException e) {
			System.out.println(e.getLocalizedMessage());
			log.error(e.getMessage());
			if (System.getProperty("FAILEXIT") != null){
				return false;
			}
			return true;
		} catch (Exception e) {
			log.error(e.getLocalizedMessage());
			if (System.getProperty("FAILEXIT") != null){
				return false;
			}
			return true;
		}

		return true;
	}
	
	/**
	 * based on standard sftp, not CE
	 * @param getCmd
	 * @param channel
	 * @return true if get command successful, false if get command fail but
	 *         system property (FAILEXIT=true/false) is defined
	 */
	public boolean doStandard(String getCmd, ChannelSftp channel) {

		String localFile = null;
		String rmtFile = null;
		int ind = 0;

		log.debug("enter doStandard");
		try {
			// verify commands for get
			StringTokenizer token = new StringTokenizer(getCmd, " =\n\r\t");
			while (token.hasMoreTokens()) {
				String t = token.nextToken();
				if (ind == 1) {
					rmtFile = t;
				}
				if (ind == 2) {
					localFile = t;
				}

				ind++;
			}

			if (rmtFile == null) {

				// user entered get command without file name
				System.out.print(CesshsftpMain
						.getBundleMessage("input.rmt_file") + ": ");

				BufferedReader inBR = CesshsftpMain.stdIn;
				rmtFile = inBR.readLine();
				System.out.print(CesshsftpMain
						.getBundleMessage("input.local_file")
						+ ": ");

				localFile = inBR.readLine();
			}

			// A missing or empty local name defaults to the remote file name without its path, so
			// the file lands in the local working directory.
			if (rmtFile != null
					&& (localFile == null || localFile.length() < 1)) {
				localFile = CommonUtils.getFilenameOnly(rmtFile);
				log.debug("local file=" + localFile + " remote file="
						+ rmtFile);
			}

			if (rmtFile != null && localFile != null) {
				// found both remote file name and local file name
				log.debug("remote file=" + rmtFile + " local file="
						+ localFile);
				stime = System.currentTimeMillis();
				channel.get(rmtFile, localFile);
				etime = System.currentTimeMillis();
				// display successful message
				displayOkMsg(channel, rmtFile, localFile);

			} else {
				// console user input error remote file not found or local file
				// not found
				CommonUtils.displayHelp("get");
			}

		} catch (SftpException e) {
			System.out.println(e.getLocalizedMessage());
			log.error(e.getLocalizedMessage());
			// delete the empty download file, if any
			deleteEmptyFile(channel, localFile);

			if (System.getProperty("FAILEXIT") != null){
				return false;
			}
			return true;
		} catch (Exception e) {
			log.error(e.getLocalizedMessage());
			if (System.getProperty("FAILEXIT") != null){
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * get a file from CE and rename it in the local file system
	 * 
	 * @param channel
	 *            ssh channel
	 * @param files
	 *            files in CE matching get command pattern
	 * @param localFile
	 *            local file name from get command
	 * @param id
	 *            id for paging
	 * @throws Exception
	 */
	protected void getOneFile(ChannelSftp channel, Iterator files,
			String localFile, String id) throws Exception {
		log.debug("enter getOneFile");

		String rmtFile = null;
		Object obj = null;
		
		obj = files.next();
		// Only the first entry is taken, and an entry that is not an LsEntry is skipped silently.
		if (obj instanceof ChannelSftp.LsEntry) {
			String filename = ((ChannelSftp.LsEntry) obj).getFilename();
			CeSftpFile cef = new CeSftpFile(((ChannelSftp.LsEntry) obj));
			
			// skip non-downloadable file
			if (cef.isUnrequestable()) {
				notRequatbleMsg(filename);
				log.debug("file is not requestable");
				return;
			}
			
			String bid = cef.getBatch_number();
			log.debug("batch number to be fetched=" + bid);
			
			if (localFile == null || localFile.length() <= 0) {
				localFile = filename;
			}

			if (bid != null) {
				// Files are fetched by batch number, not by their listed name. Batch 42 with id 3
				// gives "$$bid=#42 id=3". With no batch number, rmtFile stays null.
				rmtFile = "$$bid=#" + bid;

				// add the id for paging
				if (id != null) {
					rmtFile += " id=" + id;
				}
				log.debug("get command=" + rmtFile);
			} // end if bid nor null
			log.debug("source file=" + rmtFile + " dest file=" + localFile + " get filename=" + filename);
			try {
				stime = System.currentTimeMillis();
				channel.get(rmtFile, localFile);
				etime = System.currentTimeMillis();
			} catch (SftpException e) {
			
				deleteEmptyFile(channel, localFile);
				// The exception is rethrown after cleanup so that the caller's FAILEXIT handling
				// decides the result.
				throw e; //go to higher level to handle.
			}
			// display successful message
			displayOkMsg(channel, filename, localFile);
		}
	}

	/**
	 * get all files from CE
	 * 
	 * @param channel
	 *            ssh channel
	 * @param files
	 *            files matchin bid,if present,in get command
	 * @param id
	 *            id for paging
	 * @param isList
	 *            true to stop after the first downloaded file
	 * @throws Exception
	 */
	protected void getAllFiles(ChannelSftp channel, Iterator files, String id, boolean isList)
			throws Exception {
		log.debug("enter getAllfiles");
		
		String fromFile = null;
		String toFile = null;
		
		Object obj = null;
		
		
		while (files.hasNext()) {
			obj = files.next();
			if ((obj instanceof ChannelSftp.LsEntry)) {
				CeSftpFile cef = new CeSftpFile(((ChannelSftp.LsEntry) obj));
	
				String filename = ((ChannelSftp.LsEntry) obj).getFilename();
				
				// check downloadable file
				if (cef.isUnrequestable()) {
					notRequatbleMsg(((ChannelSftp.LsEntry) obj).getFilename());
					continue;
				}
				
				
				String bid = cef.getBatch_number();
				fromFile = null;
				// The local name is always the listed file name here; a local name given in the
				// command is not used. Entries without a batch number are skipped.
				toFile = filename;

				if (bid != null) {
					fromFile = "$$bid=#" + bid;

					// add the id for paging
					if (id != null) {
						fromFile += " id=" + id;
					}
				}// end if bid not null
				log.debug("from file =" + fromFile + " to file=" + toFile);
				if (fromFile != null && toFile != null) {
					stime = System.currentTimeMillis();
					channel.get(fromFile, toFile);
					etime = System.currentTimeMillis();
					// display successful message
					displayOkMsg(channel, filename, toFile);

					// Do one get only no-list used
					if (isList) {
						// Only a successful download counts toward stopping. Unrequestable entries
						// and entries without a batch number do not end the loop.
						break;
					}
				}
			}// end if LSEntry

		}
	}

	/**
	 * get the files matching the batch id pattern
	 * 
	 * @param channel
	 *            ssh channel
	 * @param files
	 *            files listed for the get command
	 * @param bidvalue
	 *            batch id specified in get command, if any
	 * @param localFile
	 *            local file specified in get command, if any
	 * @param id
	 *            paging id
	 * @param isOne
	 *            true if only one file is to be fetched when several match
	 * @throws Exception
	 */
	protected void doCeGet(ChannelSftp channel, Vector files, String bidvalue,
			String localFile, String id, boolean isOne) throws Exception {
		log.debug("enter doCeGet");
		log.debug("id=" + id);
		Iterator iter = null;
		int files_found = 0;

		String bid = bidvalue;
		if (bid != null) {
			log.debug("batch id = " + bid);
		}
		
		// There are three ways to select files. No bid, or "*", takes every listed file. A bid
		// containing "*" is matched as a pattern. Any other bid must match a batch id exactly.
		if (bid == null || bid.equals("*")) {
			iter = files.iterator();
			files_found = files.size();
		} else if (bid.indexOf("*") >= 0 && !bid.equals("*")) {
			// match the pattern for * case
			Vector filelist = new MatchPattern(bid).getFileList(files.iterator());
			iter = filelist.iterator();
			files_found = filelist.size();
		}
		else {// match the pattern for batch id case
			
			Vector res = CommonUtils.matchBatchid(files.iterator(), bid);
			iter = res.iterator();
			files_found = res.size();
		}

		log.debug(" Total files that returned for get = " + files_found);

		// Several matches go through getAllFiles, which ignores localFile. Exactly one match goes
		// through getOneFile, which uses localFile.
		if (files_found > 1) {
			// now it is getAll
			getAllFiles(channel, iter, id, isOne);
		} else if (files_found == 1) {
			// only one file that will be downloaded now
			getOneFile(channel, iter, localFile, id);
		} else {
			log.debug("No file return for get");
		}
	}

	protected void displayOkMsg(ChannelSftp ch, String remote, String local) {
		// Output the info of downloading file locally
		String filename = remote;
		StringBuffer sb = new StringBuffer();
		sb.append(CesshsftpMain.getBundleMessage("info.download"));
		sb.append(" ");
		// Names that isDir accepts are printed as given. Other names get the remote working
		// directory put in front. If pwd fails, the path prefix is just left out.
		if (!CommonUtils.isDir(remote)) {
			try {
				sb.append(ch.pwd());
				sb.append("/");
				sb.append(remote);
			} catch (SftpException e) {
				log.error("pwd remote file failed: " + e.getLocalizedMessage());
			}
		} else {
			sb.append(remote);
		}
		sb.append(" ");
		sb.append(CesshsftpMain.getBundleMessage("info.to"));
		sb.append(" ");
		if (local != null) {
			sb.append(local);
		} else {
			sb.append(remote);
		}
		System.out.println(sb.toString());
		// print out downloading file info to log file
		String elapse = 	CommonUtils.getTwoDecimalPoint(this.etime - this.stime);
		
		try {
			log.info("SFTP download file: " + filename + ", saved as: " + local
					+ ", bytes: " + (new File(new File(local).isAbsolute() ? local
							: ch.lpwd() + File.separator + local)).length()
					+", in " + elapse + " seconds");
		} catch (Exception ee) {
			log.error("get file size failed: " + ee.getLocalizedMessage());
		}
	}

	protected void notRequatbleMsg(String filename) {
		log.debug(filename + " is not requestable");
		System.out.println(filename + " " //$NON-NLS-1$
				+ CesshsftpMain.getBundleMessage("warn.not_requestable"));
	}
	protected void deleteEmptyFile(ChannelSftp ftpClient, String file) {
		String realFile = null;
		if (!CommonUtils.isDir(file)) {
			// Names that isDir rejects are resolved against the channel's local directory (set by
			// lcd), not the JVM working directory.
			realFile = ftpClient.lpwd() + File.separator + file;
		} else {
			realFile = file;
		}

		File f = new File(realFile);
		// Only an empty file goes: a get that fails before it writes leaves a local file of that
		// name as it was.
		if (f.exists() && f.length() == 0) {
			boolean isSuc  = f.delete();
			log.debug("empty file deleted, return code=" + isSuc);
		}
	}

}
