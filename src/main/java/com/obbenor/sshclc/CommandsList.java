package com.obbenor.sshclc;

import java.util.HashMap;

/**
 * Store all command available, and using a hash map to lookup command
 */

public class CommandsList {
  protected HashMap cmdMap;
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

    cmdErroCode.put("pwd", new Integer(3));
    cmdErroCode.put("pwd", new Integer(3));
    cmdErroCode.put("lpwd", new Integer(3));
    cmdErroCode.put("ls", new Integer(3));
    cmdErroCode.put("dir", new Integer(3));
    cmdErroCode.put("cd", new Integer(3));
    cmdErroCode.put("lcd", new Integer(3));
    cmdErroCode.put("put", new Integer(4));
    cmdErroCode.put("send", new Integer(4));
    cmdErroCode.put("get", new Integer(5));
    cmdErroCode.put("recv", new Integer(5));
    cmdErroCode.put("mget", new Integer(5));
    cmdErroCode.put("mput", new Integer(4));
    cmdErroCode.put("rename", new Integer(3));
    cmdErroCode.put("rm", new Integer(3));
    cmdErroCode.put("del", new Integer(3));
    cmdErroCode.put("delete", new Integer(3));
  }

  /**
   * lookup command
   * 
   * @param cmdIn
   */
  public BaseCommand lookupCmd(String cmdIn) {
    BaseCommand cmd = null;

    if (cmdIn == null)
      cmdIn = "help";
    if (cmdMap.containsKey(cmdIn)) {
      cmd = (BaseCommand) cmdMap.get(cmdIn);
    }
    else {
      System.out.println(CesshsftpMain.getBundleMessage("warn.invalid_cmd") + ": " + cmdIn); // command
      System.out.println(CesshsftpMain.getBundleMessage("warn.valid_cmd")); // valid command:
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
    int code = 3;

    if (cmdErroCode.containsKey(cmdIn)) {
      code = ((Integer) cmdErroCode.get(cmdIn)).intValue();
    }

    return code;
  }

}
