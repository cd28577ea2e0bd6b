package com.obbenor.sshclc;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

import java.io.BufferedReader;
import java.util.StringTokenizer;

/**
 *  Delete command class
 */
public class DeleteCommand implements BaseCommand {

    
  /**
   * The logger is static but every constructor replaces it, so all instances share the logger
   * created last.
   */
  protected static SftpLogger log = null;
  protected boolean forceFlag = false;
  protected boolean recurseFlag = false;

  public DeleteCommand() {
   log = new SftpLogger(DeleteCommand.class.getSimpleName());
  }
  
  /**
   * Delete a file
   *@param delCmd
   *  delete command entered by user
   *@return
   *  true if delete command successful, 
   *  false if delete command fail but system property 
   *  (FAILEXIT=true/false) is defined
   */

  public boolean doIt(String delCmd, ChannelSftp channel) {
    
    log.debug("enter doIt");
    // check unix CE format first
    
    if (CommonUtils.isCEFormat(delCmd)){
      // The CE form is checked first, so a line that matches both forms is always handled by
      // doUnix.
      return doUnix(delCmd,channel);
    }
    
    return doStandard(delCmd,channel);
  }
  
  /**
   * CE server command
   * @param delCmd
   * @param channel
   * @return
   */
  public boolean doUnix(String delCmd, ChannelSftp channel){
      
      log.debug("enter doUnix");
      
      // get string start with unix command flag $$ 
      int p  = 0;
      // The name starts at "$$", and the marker is kept in the path passed to rm. For rm
      // "$$bid=#12" the name sent is $$bid=#12.
      p = delCmd.indexOf("$$");
      
      // get string end with ", means this is last string for command line
      int len = 0;
      // Only one trailing double quote is dropped. A quote before "$$" is already left out because
      // the substring starts at p.
      if (delCmd.endsWith("\"")){
          len = delCmd.length() - 1;
      }else {
          len = delCmd.length();
      }
      
      
      String rmFile = null;
      try {

        rmFile = delCmd.substring(p, len);
        channel.rm(rmFile);

      } catch (SftpException e) {
          System.out.println(e.getLocalizedMessage());
          log.error(e.getMessage());
          // Errors are printed and logged, never rethrown. The result is false only when the
          // FAILEXIT property is set, whatever its value, so by default the session goes on.
          if (System.getProperty("FAILEXIT") != null){
              return false;
          }
          return true;
      } catch (Exception e){
          log.error(e.getLocalizedMessage());
          if (System.getProperty("FAILEXIT") != null){
              return false;
          }
          return true;
      }
      

      return true;
  }
  
  /**
   * delete command based on standard sftp
   */

  public boolean doStandard(String delCmd, ChannelSftp channel) {
    
    log.debug("doStandard");
    String rmtFile = null;
    int ind = 0;

    try {
      // verify commands for delete
      StringTokenizer token = new StringTokenizer(delCmd, " =\n\r\t");
      while (token.hasMoreTokens()) {
        String t = token.nextToken();
        if (ind == 1)
          rmtFile = t;
        ind++;
      }
      
      // if rm or delete with out file name, get it in prompt way
      if (rmtFile == null) {
        // user entered delete command but not file name
        System.out.println(CesshsftpMain
                        .getBundleMessage("input.filename")
                        + ": ");
        // Get user input file name  
        BufferedReader inBR = CesshsftpMain.stdIn;
        // The prompted line is used whole, without tokenizing, so names with spaces are only
        // possible this way.
        rmtFile = inBR.readLine();
      }
      log.debug("deleted file = " + rmtFile);
      channel.rm(rmtFile);

    } catch (SftpException e) {
        System.out.println(e.getLocalizedMessage());
        log.error(e.getMessage());
        if (System.getProperty("FAILEXIT") != null){
            return false;
        }
        return true;
    } catch (Exception e){
        log.error(e.getLocalizedMessage());
        if (System.getProperty("FAILEXIT") != null){
            return false;
        }
        return true;
    }

    return true;
  }
  
  /**
   * Each setter receives the text from its key to the end of the command, so any following words
   * are included.
   */
  protected void parseFlags(String delCmd){
      //get the flags first
      
      int forcePos = 0;
      int recursePos = 0;
      forcePos = delCmd.indexOf("force=");
      recursePos = delCmd.indexOf("recurse=");
      if (forcePos >= 0){
          setForceFlag(delCmd.substring(forcePos));
      }
      
      if (recursePos >=0 ){
          setRecurseFlag(delCmd.substring(recursePos));
      }
  }
  
  protected void setForceFlag(String subcmd){
      
      log.debug("in setForceFlag: subcmd=" + subcmd );
      
      int valueStart = 0;
      String value = "";
            
      // The +1 skips the '='. For "force=TRUE x" the value is "TRUE x", which matches without
      // regard to case. The flag is only ever set, never reset to false.
      valueStart = subcmd.indexOf("=") + 1;
      value = subcmd.substring(valueStart);
      
      log.debug("after parse: subcmd=" + subcmd );
      
      if (value.toLowerCase().indexOf("true")>=0){
          forceFlag = true;
      }
  }
  
  protected void setRecurseFlag(String subcmd){
      
      log.debug("in setRecurseFlag: subcmd=" + subcmd );
      
      int equalsPos = 0;
      String value = "";
            
      // The value keeps the '=', but the substring search still finds "true" in "=true".
      equalsPos = subcmd.indexOf("=");
      value = subcmd.substring(equalsPos);
      
      log.debug("after parse: subcmd=" + subcmd );
      
      if (value.toLowerCase().indexOf("true")>=0){
          recurseFlag = true;
      }
  }

}
