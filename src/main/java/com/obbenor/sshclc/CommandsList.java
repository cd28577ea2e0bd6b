/*
 * Maps command names and their aliases to shared handler instances, and separately maps names to
 * the exit code used when a handler reports failure. doCmd looks up the lowercased first word with
 * lookupCmd, runs the handler, and on failure exits with lookupErrorCode for the same word.
 * Unknown names fall back to the help handler with a warning, and names missing from the error map
 * fall back to EXIT_NCMD.
 */
package com.obbenor.sshclc;

import java.util.HashMap;

/**
 * Store all command available, and using a hash map to lookup command
 */

public class CommandsList {
  /**
   * Keys are exact lowercase names; aliases point at the same object, so any state a handler keeps
   * is shared by all its names.
   */
  protected HashMap cmdMap;
  /**
   * Holds only names that need a specific failure code; help and ? are absent and get EXIT_NCMD.
   */
  protected HashMap cmdErroCode;

  public CommandsList() {
    initCmdMap();
    initCmdErroCode();
  }

  /**
   * get HashMap cmdMap
   */

  public HashMap getCmdMap() {
    return cmdMap;
  }

  /**
   * Replaces only the handler table and leaves the error-code map as it is, so new names fall back
   * to EXIT_NCMD; the new table must still hold 'help' for unknown names.
   */
  public void setCmdMap(HashMap map) {
    this.cmdMap = map;
  }

  public HashMap getCmdErrorCode() { // cmdErroCode
    return cmdErroCode;
  }

  /**
   * 
   * initialize command map , all command can be added into it. command name as index.
   */
  private void initCmdMap() {
    cmdMap = new HashMap();

    BaseCommand cmd = null;
    cmd = new PwdCommand();
    cmdMap.put("pwd", cmd);

    cmd = new LpwdCommand();
    cmdMap.put("lpwd", cmd);

    cmd = new LsCommand();
    cmdMap.put("ls", cmd);
    cmdMap.put("dir", cmd);

    cmd = new CdCommand();
    cmdMap.put("cd", cmd);

    cmd = new LcdCommand();
    cmdMap.put("lcd", cmd);

    cmd = new PutCommand();
    cmdMap.put("put", cmd);
    cmdMap.put("send", cmd);

    cmd = new GetCommand();
    cmdMap.put("get", cmd);
    cmdMap.put("recv", cmd);

    cmd = new MgetCommand();
    cmdMap.put("mget", cmd);

    cmd = new MputCommand();
    cmdMap.put("mput", cmd);

    cmd = new RenameCommand();
    cmdMap.put("rename", cmd);

    cmd = new DeleteCommand(); // delete
    cmdMap.put("rm", cmd);
    cmdMap.put("del", cmd);
    cmdMap.put("delete", cmd);

    // This entry is also the fallback that lookupCmd returns for unknown names.
    cmd = new HelpCommand();
    cmdMap.put("help", cmd);
    cmdMap.put("?", cmd);

  }

  /**
   * 
   * inital command name to error code map
   */
  private void initCmdErroCode() {
    cmdErroCode = new HashMap();

    cmdErroCode.put("pwd", new Integer(CommonAttributes.EXIT_NCMD));
    cmdErroCode.put("pwd", new Integer(CommonAttributes.EXIT_NCMD));
    cmdErroCode.put("lpwd", new Integer(CommonAttributes.EXIT_NCMD));
    cmdErroCode.put("ls", new Integer(CommonAttributes.EXIT_NCMD));
    cmdErroCode.put("dir", new Integer(CommonAttributes.EXIT_NCMD));
    cmdErroCode.put("cd", new Integer(CommonAttributes.EXIT_NCMD));
    cmdErroCode.put("lcd", new Integer(CommonAttributes.EXIT_NCMD));
    cmdErroCode.put("put", new Integer(CommonAttributes.EXIT_PCMD));
    cmdErroCode.put("send", new Integer(CommonAttributes.EXIT_PCMD));
    cmdErroCode.put("get", new Integer(CommonAttributes.EXIT_GCMD));
    cmdErroCode.put("recv", new Integer(CommonAttributes.EXIT_GCMD));
    cmdErroCode.put("mget", new Integer(CommonAttributes.EXIT_GCMD));
    cmdErroCode.put("mput", new Integer(CommonAttributes.EXIT_PCMD));
    cmdErroCode.put("rename", new Integer(CommonAttributes.EXIT_NCMD));
    cmdErroCode.put("rm", new Integer(CommonAttributes.EXIT_NCMD));
    cmdErroCode.put("del", new Integer(CommonAttributes.EXIT_NCMD));
    cmdErroCode.put("delete", new Integer(CommonAttributes.EXIT_NCMD));
  }

  /**
   * lookup command
   * 
   * @param cmdIn
   */
  public BaseCommand lookupCmd(String cmdIn) {
    BaseCommand cmd = null;

    // A null name is treated as 'help'.
    if (cmdIn == null)
      cmdIn = "help";
    // Lookup is case-sensitive, so 'LS' would not match; this is why doCmd lowercases the name
    // first.
    if (cmdMap.containsKey(cmdIn)) {
      cmd = (BaseCommand) cmdMap.get(cmdIn);
    }
    else {
      System.out.println(CesshsftpMain.getBundleMessage("warn.invalid_cmd") + ": " + cmdIn); // command
      System.out.println(CesshsftpMain.getBundleMessage("warn.valid_cmd")); // valid command:
      // Unknown names print two warnings and return the help handler, so doCmd runs help with the
      // full line instead of failing.
      cmd = (BaseCommand) cmdMap.get("help");
    }

    return cmd;
  }

  /**
   * Loop up proper error code for corresponding command
   * 
   * @param cmdIn
   */
  public int lookupErrorCode(String cmdIn) {
    // Default for names that have no entry.
    int code = CommonAttributes.EXIT_NCMD;

    if (cmdErroCode.containsKey(cmdIn)) {
      code = ((Integer) cmdErroCode.get(cmdIn)).intValue();
    }

    return code;
  }

}
