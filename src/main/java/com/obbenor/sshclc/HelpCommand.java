/*
 * Answers the help command: doIt takes the second token of the command line as a topic, then
 * either prints that command's extended text from the shared helpMap or falls back to the fixed
 * menu. Both helpMap and log are static, so every construction refreshes them for all instances.
 * The constructor must run before doIt, since log stays null until then and displayCmdInfo reads
 * the map that initMap fills.
 */
package com.obbenor.sshclc;

import com.jcraft.jsch.ChannelSftp;

import java.util.HashMap;
import java.util.StringTokenizer;

public class HelpCommand implements BaseCommand{

	protected static SftpLogger log = null ;
	/**
	 * Keyed by lower-case command word, with aliases (rm/delete, ls/dir, quit/bye, ?/help) sharing
	 * one bundle text; each constructor refills it, and put simply replaces the existing values.
	 */
	public static HashMap helpMap = new HashMap();
	
	public HelpCommand() {
		log = new SftpLogger("HelpCommand");
		initMap();
	}
    
    /**
     * This method makes decision which extended help info
     * @param lineCmd help command issued by user
     * @param sftpChannel sftp channel
     * @return true if help command successful, false if help command fail but system property (FAILEXIT=true/false) is defined
     */
    public boolean doIt(String lineCmd, ChannelSftp sftpChannel){
        log.debug("enter doIt");
        int ind = 0;
        String hcmd = null;
        try {
            // The equals sign is a delimiter, so "help=get" gives the same tokens as "help get".
            // Only the token at index 1 is kept, so for "help get put" the topic is "get" and
            // "put" is ignored.
            StringTokenizer token = new StringTokenizer(lineCmd, " =\n\r\t");
            while (token.hasMoreTokens()) {
                String t = token.nextToken();
                if (ind == 1)
                    hcmd = t;
                ind ++;
            }
            log.debug("help command=" + hcmd);
            // A missing topic, or a word that CommonUtils.isCommand rejects, shows the full menu
            // rather than an error.
            if (hcmd == null || !CommonUtils.isCommand(hcmd)) {
                displayHelpMenu();
            }
            else {
            	displayCmdInfo(hcmd);
            }
        }
        catch (Exception e) {
            log.error(e.getLocalizedMessage());
            // Only the presence of FAILEXIT is checked and its value is never read, so
            // FAILEXIT=false still makes a failure return false.
            if (System.getProperty("FAILEXIT") != null){
                return false;
            }
            return true;
        }
        return true;
    }
    /**
     * Display help menu
     */
    public void displayHelpMenu(){
        // Each syntax text is padded to the same width so the descriptions line up; alias rows
        // reuse one bundle key.
        System.out.println("cd path                      " + CesshsftpMain.getBundleMessage("help.cd"));
        System.out.println("lcd path                     " + CesshsftpMain.getBundleMessage("help.lcd"));
        System.out.println("help                         " + CesshsftpMain.getBundleMessage("help.help"));
        System.out.println("?                            " + CesshsftpMain.getBundleMessage("help.help"));
        System.out.println("get remote-path [local-path] " + CesshsftpMain.getBundleMessage("help.get"));
        System.out.println("ls [path]                    " + CesshsftpMain.getBundleMessage("help.ls"));
        System.out.println("dir [path]                   " + CesshsftpMain.getBundleMessage("help.ls"));
        System.out.println("pwd                          " + CesshsftpMain.getBundleMessage("help.pwd"));
        System.out.println("lpwd                         " + CesshsftpMain.getBundleMessage("help.lpwd"));
        System.out.println("put local-path [remote-path] " + CesshsftpMain.getBundleMessage("help.put"));
        System.out.println("rename oldpath newpath       " + CesshsftpMain.getBundleMessage("help.rename"));
        System.out.println("rm filename                  " + CesshsftpMain.getBundleMessage("help.rm"));
        System.out.println("delete filename              " + CesshsftpMain.getBundleMessage("help.rm"));
        System.out.println("bye                          " + CesshsftpMain.getBundleMessage("help.quit"));
        System.out.println("quit                         " + CesshsftpMain.getBundleMessage("help.quit"));
    }
    /**
     * Display extended help info for some command
     * @param hcmd the command to be displayed
     */
    public void displayCmdInfo(String hcmd){
    	log.debug("enter displayCmdInfo");
    	
    	// Lower-casing lets "GET" find the "get" entry. A topic that passed isCommand but has no
    	// map entry falls back to the menu.
    	String key = hcmd.toLowerCase();
    	String help = (String)helpMap.get(key);
    	if (help != null)
    		System.out.println(key + " - " + help);
    	else {
    	 displayHelpMenu();
    	}
    	
    }

	/**
	 * Texts are copied from the bundle at construction, so the map keeps them until another
	 * HelpCommand is created.
	 */
	private void initMap() {
		helpMap.put("get",CesshsftpMain.getBundleMessage("help.ce_get"));
		helpMap.put("rename",CesshsftpMain.getBundleMessage("help.ce_rename"));
		helpMap.put("put",CesshsftpMain.getBundleMessage("help.ce_put"));
		helpMap.put("mput",CesshsftpMain.getBundleMessage("help.ce_mput"));
		helpMap.put("mget",CesshsftpMain.getBundleMessage("help.ce_mget"));
		helpMap.put("cd",CesshsftpMain.getBundleMessage("help.ce_cd"));
		helpMap.put("rm",CesshsftpMain.getBundleMessage("help.ce_del"));
		helpMap.put("delete",CesshsftpMain.getBundleMessage("help.ce_del"));
		helpMap.put("ls",CesshsftpMain.getBundleMessage("help.ce_ls"));
		helpMap.put("dir",CesshsftpMain.getBundleMessage("help.ce_ls"));
		helpMap.put("pwd",CesshsftpMain.getBundleMessage("help.ce_pwd"));
		helpMap.put("lpwd",CesshsftpMain.getBundleMessage("help.ce_lpwd"));
		helpMap.put("quit",CesshsftpMain.getBundleMessage("help.ce_bye"));
		helpMap.put("bye",CesshsftpMain.getBundleMessage("help.ce_bye"));
		helpMap.put("open",CesshsftpMain.getBundleMessage("help.ce_open"));
		helpMap.put("lcd",CesshsftpMain.getBundleMessage("help.ce_lcd"));
		helpMap.put("?",CesshsftpMain.getBundleMessage("help.ce_help"));
		helpMap.put("help",CesshsftpMain.getBundleMessage("help.ce_help"));
		
	}
}
