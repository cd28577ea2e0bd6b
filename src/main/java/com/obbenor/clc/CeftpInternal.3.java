package com.obbenor.clc;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Interactive ceftp client. Most session state is static and shared by every instance: connection
 * flag, host, local directories, prompting and the ftp instance used by close.
 */
public class CeftpInternal implements FtpClient, Serializable
{
  public static String INT_SRV = null;

  public static String host = null;
  public FtpSSLParams sslParams = null;
  /**
   * Current local directory; relative local paths in get, put, mget, mput and lcd are joined to it
   * with ceflsep.
   */
  public static String user_dir = "";

  /**
   * Last directory accepted by lcd, restored when an lcd target is not a directory.
   */
  public static String org_user_dir = "";

  /**
   * Passed to mget_files, mdel_files and Filelist.flist; toggled by the prompt command.
   */
  protected static boolean prompt_flag = true;

  protected boolean append = false;

  public static int startup_val = 0;
  protected static CeftpInternal ftp;
  /**
   * Gates the prompts and most remote commands; while true, open, user and locsite are refused.
   */
  public static boolean conn_host = false;

  protected String type = "A";

  protected static boolean ce_serv = false;

  public boolean result_exit_flag = false;
  /**
   * When true, a failed get keeps the local file; the get handler resets it to false.
   */
  public static boolean f_exists_failure = false;

  boolean trcDest = true;

  /**
   * Transient fields are not serialized, so after deserialization reply is null and pasvmode is
   * false.
   */
  protected transient FtpReply reply;
  protected transient boolean pasvmode = false;
  protected static String ceflsep;
  protected static String ceudir;

  /**
   * Runs one command line typed at the ceftp prompt and returns a status. The status is 0 when
   * nothing failed, 1 when a "!" shell command threw, 10 for close, quit or bye, and 15 when a
   * subcommand threw. For mget, mdel, mdelete and mput it is whatever mget_files, mdel_files or
   * Filelist.flist returned. An FtpError caught inside a branch is printed and traced but leaves
   * the status unchanged. With cmdftp.result_exit_flag set, failures end the process instead: exit
   * 5 for get, 4 for put, 0 for an FtpError reaching the outer handler, and 3 for the rest. Every
   * branch that handles the line sets cmdexe; a line no branch claims goes to syntax_ce.
   */
  public static int cmdIssued(String cmdAction, CeftpInternal cmdftp)
  {
    CError cetrc = CError.getInstance();
    StringTokenizer tokens = null;
    String delimiter = " ";
    String subcmd = null;
    String src = null;
    String destFile = null;
    String f_file = null;

    String[] fileList = null;

    int n_ptr = 0;

    int askedInput = 0;
    int no_wild = 0;

    int cmdexe = 0;

    int error_cep = 0;

    // working directory as it was when the command started; lcd only changes the static field
    String dir = user_dir;

    // A connected session rejects open and user here. cmdexe is set so the line counts as handled;
    // no branch below matches these words.
    if (cmdAction.length() >= 4)
    {
      if ((conn_host) && (cmdAction.substring(0, 4).equals("open")))
      {
        Console.out.println((new StringBuilder()).append("Already connected to ").append(host).append(", use close first").toString());
        cmdexe = 1;
      }
      else
      {
        if ((conn_host) && (cmdAction.substring(0, 4).equals("user")))
        {
          Console.out.println((new StringBuilder()).append("Already logged in to ").append(host).toString());
        cmdexe = 1;
        }
      }
    }


    if (cmdAction.length() >= 7)
    {
      if ((conn_host) && ((cmdAction.substring(0, 7).equals("locsite")) || (cmdAction.substring(0, 7).equals("LOCSITE"))))
      {
        {
          Console.out.println((new StringBuilder()).append("You must close the connection before using this command").toString());
          cmdexe = 1;
        }
      }
    }
    else
    {
      // Only lines shorter than 7 characters get here, so this catches a bare close while
      // disconnected.
      if ((cmdAction.length() >= 5) && (!conn_host) && (cmdAction.substring(0, 5).equals("close")))
      {
        Console.out.println((new StringBuilder()).append("Already closed, use open first").toString());
        cmdexe = 1;
      }
    }

    if ((cmdAction.length() > 1) && (cmdAction.substring(0, 1).equals("!")))
    {
      try
      {
        String sysCmd = cmdAction.substring(1, cmdAction.length());
        cetrc.cetrace(2, (new StringBuilder()).append("Send cmd<").append(sysCmd).append("> to system").toString(), 0);

        if (sysCmd.equals("pwd"))
        {
          // !pwd prints the local directory held in dir instead of running a shell command.
          Console.out.println(dir);
        }
        else
        {
          if (sysCmd.equals("ls"))
          {
            String lsCmd;
            // The directory is wrapped in double quotes only when ceflsep is a backslash.
            if (ceflsep.equals("\\"))
              lsCmd = (new StringBuilder()).append(sysCmd).append(" \"").append(dir).append("\"").toString();
            else
              lsCmd = (new StringBuilder()).append(sysCmd).append(" ").append(dir).toString();
            Console.out.println(unxsyscmd(lsCmd));
          }
          else
          {
            if ((sysCmd.length() > 1) && (sysCmd.substring(0, 2).equals("cd")))
            {
              // Turns "!cd dir" into "lcd dir" so the lcd branch below changes the local
              // directory. The test matches any shell command starting with cd.
              cmdAction = (new StringBuilder()).append("l").append(sysCmd).toString();
            }
            else
            {
              Console.out.println(unxsyscmd(sysCmd));
            }
          }
        }
        cmdexe = 1;
      }
      catch (Exception ex) {
        // A shell command that throws gives status 1, the only place that status is set.
        error_cep = 1;

        if (cmdftp.result_exit_flag)
          System.exit(3);
      }
      // Only a "!cd" rewritten to "lcd" continues into the tokenized dispatch below; every other
      // shell line returns here. A two-character line such as "!x" also continues, with cmdexe
      // already set, so it never reaches syntax_ce.
      if ((cmdAction.length() > 2) && (!cmdAction.substring(0, 3).equals("lcd")))
      {
        return error_cep;
      }
    }

    try
    {
      // Arguments are split on single spaces. An argument holding a double quote is passed with
      // the remaining tokens to extract_cmd_parm, and most branches then drop the first and last
      // characters of the result as the enclosing quotes; site and account keep them.
      tokens = new StringTokenizer(cmdAction, delimiter);
      if (tokens.hasMoreTokens())
      {
        subcmd = tokens.nextToken();

        cetrc.cetrace(2, (new StringBuilder()).append("Inside cmdIssued:(").append(subcmd).append(") with cmdAction:").append(cmdAction).toString(), 0);

        if ((subcmd.equals("get")) || (subcmd.equals("recv")))
        {
          // The prompt appears only when connected. Disconnected with no argument, nothing here
          // sets cmdexe and the line goes to syntax_ce.
          if ((tokens.hasMoreTokens() == false) && (conn_host))
          {
            Console.out.print("(Remote File) ");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

            String inputLine = in.readLine();
            tokens = new StringTokenizer(inputLine, delimiter);
            askedInput = 1;
          }

          if ((tokens.hasMoreTokens()) && (conn_host))
          {
            cmdexe = 1;
            src = tokens.nextToken();
            if (src.indexOf('"') >= 0)
            {
              src = extract_cmd_parm(cetrc, cmdftp, src, tokens);
              src = src.substring(1, src.length() - 1);
              cetrc.cetrace(2, (new StringBuilder()).append("extract_cmd_parm--> <").append(src).append(">").toString(), 0);
            }

            if (tokens.hasMoreTokens())
            {
              destFile = tokens.nextToken();

              if (destFile.indexOf((char)34) >= 0)
              {
                destFile = extract_cmd_parm(cetrc, cmdftp, destFile, tokens);
                destFile = destFile.substring(1, destFile.length() - 1);
                cetrc.cetrace(2, (new StringBuilder()).append("extract_cmd_parm--> <").append(destFile).append(">").toString(), 0);
              }

              // A local name counts as absolute when it starts with / or \ or has a colon in
              // position 1, like C:\in\a.txt. Otherwise it is joined to dir: with dir /home/u and
              // ceflsep /, out/a.txt becomes /home/u/out/a.txt.
              if ((!destFile.startsWith("/")) && (!destFile.startsWith("\\")) && ((destFile.length() <= 1) || (destFile.charAt(1) != ':')))
                destFile = (new StringBuilder()).append(dir).append(ceflsep).append(destFile).toString();
              cetrc.cetrace(2, (new StringBuilder()).append("got localfile:").append(destFile).toString(), 0);
            }
            else
            {
              // With no local name, the last component of the remote name is saved under dir.
              // /box/in/f1 gives n_ptr 7 and dir/f1, and a\b gives dir/b. /f1 has its only slash
              // at 0 and falls to the else, still giving dir/f1; a plain f1 gives dir/f1.
              if (src.startsWith("/"))
                n_ptr = src.lastIndexOf("/");
              else {
                n_ptr = src.lastIndexOf("\\");
              }
              if (n_ptr > 0)
              {
                destFile = src.substring(n_ptr + 1, src.length());
                destFile = (new StringBuilder()).append(dir).append(ceflsep).append(destFile).toString();
              }
              else
              {
                n_ptr = src.lastIndexOf("/");
                if (n_ptr == -1)
                {
                  destFile = (new StringBuilder()).append(dir).append(ceflsep).append(src).toString();
                }
                else
                {
                  destFile = (new StringBuilder()).append(dir).append(ceflsep).append(src.substring(n_ptr + 1)).toString();
                }
              }
            }

            try
            {
              cetrc.cetrace(2, (new StringBuilder()).append("Command Struc<").append(src).append(" ").append(destFile).append(">").toString(), 0);

              cmdftp.get(cetrc, src, destFile);
            }
            catch (Exception ex)
            {
              // Status 15 marks the failed transfer. The local file is removed unless
              // f_exists_failure is set, and the flag is cleared either way so it only affects
              // this one failure.
              error_cep = 15;
              if (!f_exists_failure) {
                new File(destFile).delete();
              }
              f_exists_failure = false;
              String errmsg = ex.getMessage();
              if (errmsg.indexOf("null") > 0)
                Console.out.println("Bad source or destination file; please check both.");
              else {
                Console.out.println(errmsg);
              }
              cetrc.cetrace(2, (new StringBuilder()).append("Exception_GCMD: ").append(errmsg).toString(), 5);

              if (errmsg.indexOf("not a plain file") >= 0) {
                Console.out.println("Please use mget to get a directory.");
              }
              // Shown only when the exception carried an empty message and file_exists reports the
              // local target missing.
              if ((errmsg.length() <= 0) && (!file_exists(destFile))) {
                Console.out.println((new StringBuilder()).append(destFile).append(": A file or directory in the path name does not exist.").toString());
              }

              if (cmdftp.result_exit_flag) {
                cetrc.cetrace(2, "Subcommand get(RETR) Failure occurred", 5);
                System.exit(5);
              }
            }
          }
          else if (askedInput != 0)
          {
            // askedInput records that the prompt was shown, so only an empty reply to it prints
            // usage.
            Console.out.println((new StringBuilder()).append("usage:").append(subcmd).append(" remote-file  [ local-file ] ").toString());

            cmdexe = 1;
            askedInput = 0;
          }
        }

        if ((subcmd.equals("put")) || (subcmd.equals("send")))
        {
          if ((tokens.hasMoreTokens() == false) && (conn_host))
          {
            Console.out.print("(Local File) ");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

            String inputLine = in.readLine();
            tokens = new StringTokenizer(inputLine, delimiter);
            askedInput = 1;
          }
          if ((tokens.hasMoreTokens()) && (conn_host))
          {
            cmdexe = 1;
            src = tokens.nextToken();

            if (src.indexOf('"') >= 0)
            {
              src = extract_cmd_parm(cetrc, cmdftp, src, tokens);

              src = src.substring(1, src.length() - 1);
              cetrc.cetrace(2, (new StringBuilder()).append("extract_cmd_parm--> <").append(src).append(">").toString(), 0);
            }

            cetrc.cetrace((new StringBuilder()).append("before fixup: cmdstring path set to: ").append(src).toString());

            // Relative local sources are joined to dir before the existence checks, e.g. a.txt
            // with dir /home/u becomes /home/u/a.txt.
            if ((!src.startsWith("/")) && (!src.startsWith("\\")) && ((src.length() <= 1) || (src.charAt(1) != ':')))
            {
              cetrc.cetrace("Appears relative path was specified.");
              src = (new StringBuilder()).append(dir).append(ceflsep).append(src).toString();
            }
            else
            {
              cetrc.cetrace("Appears full path was specified.");
            }

            if (tokens.hasMoreTokens())
            {
              destFile = tokens.nextToken();
              if (destFile.indexOf((char)34) >= 0)
              {
                destFile = extract_cmd_parm(cetrc, cmdftp, destFile, tokens);

                destFile = destFile.substring(1, destFile.length() - 1);
                cetrc.cetrace(2, (new StringBuilder()).append("extract_cmd_parm--> <").append(destFile).append(">").toString(), 0);
              }
            }
            else
            {
              cetrc.cetrace(2, "Cmd getting file structure", 0);

              // With no remote name given, the last component of the local path becomes the remote
              // name. Relative sources were already joined to dir, so /home/u/a.txt gives a.txt.
              if (src.startsWith("/"))
                n_ptr = src.lastIndexOf("/");
              else {
                n_ptr = src.lastIndexOf("\\");
              }
              if (n_ptr > 0)
              {
                destFile = src.substring(n_ptr + 1, src.length());
              }
              else
              {
                if (ceflsep.equals("/"))
                  n_ptr = src.lastIndexOf("/");
                else {
                  n_ptr = src.lastIndexOf("\\");
                }
                if (n_ptr == -1)
                {
                  destFile = src;
                }
                else {
                  destFile = src.substring(n_ptr + 1, src.length());
                }
              }
            }
            try
            {
              // The source is checked here so a missing file or a directory is reported through
              // the same handler as a failed transfer, with status 15 and exit code 4. put
              // receives the canonical path, not the typed one.
              File tmp_f = new File(src);
              String cPath = tmp_f.getCanonicalPath();
              cetrc.cetrace(2, (new StringBuilder()).append("Command Struc<").append(cPath).append(" ").append(destFile).append(">").toString(), 0);

              if (!tmp_f.exists()) {
                throw new FileNotFoundException((new StringBuilder()).append("Chosen file does not exist: ").append(cPath).toString());
              }
              if (!tmp_f.isFile()) {
                throw new FileNotFoundException((new StringBuilder()).append("Chosen path is not a regular file: ").append(cPath).toString());
              }

              cetrc.cetrace((new StringBuilder()).append("put( ").append(cPath).append(", ").append(destFile).append(" )").toString());

              cmdftp.put(cetrc, cPath, destFile, cmdftp.append);
            }
            catch (Exception ex)
            {
              error_cep = 15;
              String errmsg = ex.getMessage();

              if (errmsg != null)
              {
                errmsg = errmsg.trim();
                if (errmsg.indexOf("null") > 0)
                {
                  Console.out.println("Bad source or destination file; please check both.");
                }
                else
                {
                  Console.out.println(errmsg);
                }
              }
              cetrc.cetrace(2, (new StringBuilder()).append("Exception_PCMD: ").append(errmsg).toString(), 4);

              // Shows any reply the server has already sent about the failure.
              FtpReply reply = cmdftp.readReplyIfAvailable();
              if (reply != null) {
                Console.out.println(reply.getMessage());
              }

              if (cmdftp.result_exit_flag) {
                cetrc.cetrace(2, "Subcommand put(STOR) Failure occurred", 4);
                System.exit(4);
              }

            }

          }
          else if (askedInput != 0)
          {
            Console.out.println((new StringBuilder()).append("usage:").append(subcmd).append(" local-file remote-file").toString());

            cmdexe = 1;
            askedInput = 0;
          }
        }

        if ((subcmd.equals("mget")) || (subcmd.equals("mput")) || (subcmd.equals("mdelete")) || (subcmd.equals("mdel")))
        {
          f_file = null;
          // Local target directory for mget, always ending in ceflsep.
          String destn_path = (new StringBuilder()).append(dir).append(ceflsep).toString();

          if ((tokens.hasMoreTokens() == false) && (conn_host))
          {
            if ((subcmd.equals("mget")) || (subcmd.equals("mdelete")) || (subcmd.equals("mdel")))
            {
              Console.out.print("(Remote Files) ");
            } else {
              Console.out.print("(Local Files) ");
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

            String inputLine = in.readLine();
            tokens = new StringTokenizer(inputLine, delimiter);
            // Unlike the single-file commands, the m-commands treat only an empty typed reply as
            // needing usage.
            if (!tokens.hasMoreTokens())
              askedInput = 1;
            else {
              askedInput = 0;
            }
          }

          if (conn_host)
          {
            // Each token is one file or pattern, and f_file, mfile and fileList are recomputed for
            // it before the handlers below run.
            while (tokens.hasMoreTokens())
            {
              String mfile = null;
              int quoted = 0;
              if (tokens.hasMoreTokens())
              {
                cetrc.cetrace(2, "cmdIssued has more tokens", 0);
                cmdexe = 1;

                mfile = (src = tokens.nextToken());
                cetrc.cetrace(2, (new StringBuilder()).append("mget|mdel this->").append(src).toString(), 0);
                if (src.indexOf('"') >= 0)
                {
                  String quotedArg = extract_cmd_parm(cetrc, cmdftp, src, tokens);
                  mfile = (src = quotedArg.substring(1, quotedArg.length() - 1));
                  cetrc.cetrace(2, (new StringBuilder()).append("extract_cmd_parm--> <").append(mfile).append(">").toString(), 0);

                  quoted = 1;
                }

                // A name with no separator takes its remote directory from pwd(); mput skips this
                // because its sources are local.
                if ((src.lastIndexOf("\\") < 0) && (src.lastIndexOf("/") < 0))
                {
                  if (!subcmd.equals("mput"))
                  {
                    if (quoted != 0)
                    {
                      if ((subcmd.equals("mget")) || (subcmd.equals("mdelete")) || (subcmd.equals("mdel")))
                      {
                        if ((mfile.indexOf(' ') <= 0) && (mfile.indexOf("\\") >= 0) && (mfile.indexOf("/") >= 0))
                        {
                          f_file = mfile;
                        }
                        else {
                          f_file = cmdftp.pwd();
                        }

                        cetrc.cetrace(2, (new StringBuilder()).append("From with $ $ filename specified\n:").append(f_file).toString(), 0);
                      }

                    }
                    else if ((subcmd.equals("mget")) || (subcmd.equals("mdelete")) || (subcmd.equals("mdel")))
                    {
                      // trcDest is cleared only for this pwd call and set back right after.
                      cmdftp.trcDest = false;
                      f_file = cmdftp.pwd();
                      cmdftp.trcDest = true;
                      cetrc.cetrace(2, (new StringBuilder()).append("From path when only filename specified\n:").append(f_file).toString(), 0);
                    }

                    // Makes f_file end with the separator it already uses: /mbox becomes /mbox/. A
                    // value with neither separator is left unchanged.
                    if ((f_file.lastIndexOf("/") >= 0) && (!f_file.endsWith("/")))
                      f_file = (new StringBuilder()).append(f_file).append("/").toString();
                    else if ((f_file.lastIndexOf("\\") >= 0) && (!f_file.endsWith("\\")))
                      f_file = (new StringBuilder()).append(f_file).append("\\").toString();
                  }
                }
                else {
                  if ((subcmd.equals("mget")) || (subcmd.equals("mdelete")) || (subcmd.equals("mdel")))
                  {
                    int f_char_loc = src.lastIndexOf("/");
                    if (f_char_loc < 0) {
                      f_char_loc = src.lastIndexOf("\\");
                    }
                    f_file = src.substring(0, f_char_loc + 1);
                    cetrc.cetrace(2, (new StringBuilder()).append("From path:").append(f_file).append("\n").append("To path:").append(destn_path).toString(), 0);
                  }

                }

                if ((!subcmd.equals("mget")) && (!subcmd.equals("mdelete")) && (!subcmd.equals("mdel")))
                {
                  // mput builds no remote listing; Filelist.flist handles its sources below.
                  fileList = null;
                }
                else
                {
                  String qualifier = "<>";
                  if (mfile.indexOf("\\") >= 0)
                  {
                    qualifier = "\\";
                  }
                  else if (mfile.indexOf("/") >= 0)
                  {
                    qualifier = "/";
                  }
                  if ((no_wild != 0) && (!ce_serv))
                  {
                    if ((mfile.lastIndexOf(qualifier) >= 0) && (mfile.indexOf('*') < 0))
                    {
                      if (mfile.indexOf(' ') < mfile.lastIndexOf(qualifier))
                        mfile = mfile.replace(' ', '*');
                      if (mfile.lastIndexOf(qualifier) == 0) {
                        fileList = cmdftp.ndir(cetrc, (new StringBuilder()).append("-F ").append(mfile.substring(0, 1)).toString());
                        if (mfile.length() == 1)
                          mfile = "a_l_l";
                        else {
                          mfile = mfile.substring(1, mfile.length());
                        }
                      }
                      else if (mfile.lastIndexOf(qualifier) < mfile.length() - 1)
                      {
                        fileList = cmdftp.ndir(cetrc, (new StringBuilder()).append("-F ").append(mfile.substring(0, mfile.lastIndexOf(qualifier))).toString());
                      }
                      else if (mfile.lastIndexOf(qualifier) != mfile.indexOf(qualifier))
                      {
                        String parentDir = mfile.substring(0, mfile.lastIndexOf(qualifier));

                        parentDir = mfile.substring(0, parentDir.lastIndexOf(qualifier));
                        fileList = cmdftp.ndir(cetrc, (new StringBuilder()).append("-F ").append(parentDir).toString());
                      }
                      else {
                        fileList = cmdftp.ndir(cetrc, "-F");
                      }

                      if (mfile.indexOf('*') >= 0)
                        mfile = mfile.replace('*', ' ');
                    }
                    else {
                      if (mfile.indexOf('*') < 0)
                        fileList = cmdftp.ndir(cetrc, "-F");
                      else
                        fileList = cmdftp.ndir(cetrc, (new StringBuilder()).append("-F ").append(mfile.replace(' ', '*')).toString());
                    }
                  }
                  else {
                    fileList = cmdftp.ndir(cetrc, mfile);
                  }
                }
              }

              // Java precedence groups this as (fileList != null && mget) || mdelete || mdel. So
              // mdelete and mdel reach mdel_files even when no listing was made; only mget needs a
              // non-null listing.
              if (((fileList != null) && (subcmd.equals("mget"))) || (subcmd.equals("mdelete")) || (subcmd.equals("mdel")))
              {
                // When the saved type is not A, it is sent again after the listing, with verbose
                // switched off for that one call and restored after.
                String origType = cmdftp.type;

                if (!origType.equals("A"))
                {
                  boolean verbose = false;
                  // Assigns and tests in one step: verbose holds whether verbose mode was on.
                  if (verbose = cmdftp.getVerbose() == true)
                    cmdftp.setVerbose(false);
                  cmdftp.setType(origType);
                  if (verbose)
                    cmdftp.setVerbose(true);
                }

                if (subcmd.equals("mget"))
                  error_cep = mget_files(cetrc, cmdftp, fileList, f_file, destn_path, prompt_flag, mfile);
                if ((subcmd.equals("mdelete")) || (subcmd.equals("mdel")))
                {
                  error_cep = mdel_files(cetrc, cmdftp, fileList, f_file, prompt_flag, mfile);
                }

              }
              else if (subcmd.equals("mput"))
              {
                if ((src.indexOf("\\", 0) <= 0) && (src.indexOf("/", 0) <= 0) && (src.indexOf(ceflsep, 0) <= 0) && (!src.startsWith(ceflsep)) && (!src.startsWith(ceflsep, 0)))
                {
                  src = (new StringBuilder()).append(dir).append(ceflsep).append(src).toString();
                  cetrc.cetrace(2, "chaning local file", 0);
                }

                Filelist pt = new Filelist();
                cetrc.cetrace(2, (new StringBuilder()).append("local_file=").append(src).toString(), 0);
                cetrc.cetrace(2, (new StringBuilder()).append("local_dir=").append(dir).toString(), 0);

                // flist gets both the source and dir, and its result becomes the status.
                error_cep = pt.flist(cetrc, cmdftp, src, dir, prompt_flag);
              }
              else
              {
                // Reached by mget when fileList is null; the line still counts as handled, so
                // syntax_ce is not called.
                cmdexe = 1;
              }
            }
          }

          if (askedInput != 0)
          {
            if ((subcmd.equals("mget")) || (subcmd.equals("mdelete")) || (subcmd.equals("mdel")))
            {
              Console.out.println((new StringBuilder()).append("usage: ").append(subcmd).append(" remote-files").toString());
            }
            else
            {
              Console.out.println("usage: mput local-files");
            }

            cmdexe = 1;
            askedInput = 0;
          }
        }

        if ((subcmd.equals("delete")) || (subcmd.equals("del")))
        {
          if ((!tokens.hasMoreTokens()) && (conn_host))
          {
            Console.out.print("Remote File ");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

            String inputLine = in.readLine();
            tokens = new StringTokenizer(inputLine, delimiter);
            askedInput = 1;
          }

          if (tokens.hasMoreTokens())
          {
            cmdexe = 1;
            String remoteFile = tokens.nextToken();

            if (remoteFile.indexOf('"') >= 0)
            {
              remoteFile = extract_cmd_parm(cetrc, cmdftp, remoteFile, tokens);
              remoteFile = remoteFile.substring(1, remoteFile.length() - 1);
              cetrc.cetrace(2, (new StringBuilder()).append("extract_cmd_parm--> <").append(remoteFile).append(">").toString(), 0);
            }

            try
            {
              cetrc.cetrace(2, (new StringBuilder()).append("Command Struc<").append(remoteFile).append(">").toString(), 0);

              cmdftp.delete(remoteFile);
            }
            catch (FtpError x)
            {
              String errmsg = x.getReplyCode() + " " + x.getMessage();
              // For an FtpError the text is the reply code, a space and the message, so a missing
              // message shows as "550 null" and the generic line is printed instead. The same test
              // appears in each handler below; "null" at position 0 does not trigger it.
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else
              {
                Console.out.println("Bad Destination File; please check.");
              }
              cetrc.cetrace(2, (new StringBuilder()).append("FtpError, code = ").append(x.getReplyCode()).append(" Reason: ").append(x.getMessage()).toString(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(3);
            }
            catch (Exception ex)
            {
              error_cep = 15;
              String errmsg = (new StringBuilder()).append(ex.getMessage()).append(" ").toString();
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else
              {
                Console.out.println("Bad Destination File; please check both.");
              }
              cetrc.cetrace(2, (new StringBuilder()).append("Exception_DELC: ").append(errmsg).toString(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(3);
            }
          }
          else if (askedInput != 0)
          {
            if (subcmd.equals("delete"))
              Console.out.println("usage: delete remote-file");
            else {
              Console.out.println("usage: del remote-file");
            }

            cmdexe = 1;
            askedInput = 0;
          }
        }

        if (subcmd.equals("site"))
        {
          if ((!tokens.hasMoreTokens()) && (conn_host))
          {
            Console.out.print("(Remote Site Information) ");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

            String inputLine = in.readLine();
            tokens = new StringTokenizer(inputLine, delimiter);
            askedInput = 1;
          }

          if (tokens.hasMoreTokens())
          {
            cmdexe = 1;
            String siteCmd = tokens.nextToken();

            // A quoted site argument keeps its quotes. An unquoted one is rejoined with every
            // remaining token, so multi-word site commands work without quotes.
            if (siteCmd.indexOf('"') >= 0)
            {
              siteCmd = extract_cmd_parm(cetrc, cmdftp, siteCmd, tokens);

              cetrc.cetrace(2, (new StringBuilder()).append("extract_cmd_parm--> <").append(siteCmd).append(">").toString(), 0);
            }
            else
            {
              while (tokens.hasMoreTokens())
              {
                siteCmd = (new StringBuilder()).append(siteCmd).append(" ").append(tokens.nextToken()).toString();
              }

            }

            cetrc.cetrace(2, (new StringBuilder()).append("Command Struc<").append(siteCmd).append(">").toString(), 0);
            try
            {
              cmdftp.site(cetrc, siteCmd);
            }
            catch (FtpError x)
            {
              String errmsg = x.getReplyCode() + " " + x.getMessage();
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else {
                Console.out.println("Bad site command syntax; please check.");
              }
              cetrc.cetrace(2, (new StringBuilder()).append("FtpError, code = ").append(x.getReplyCode()).append(" Message: ").append(x.getMessage()).toString(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(3);
            }
            catch (Exception ex)
            {
              error_cep = 15;
              String errmsg = (new StringBuilder()).append(ex.getMessage()).append(" ").toString();
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                cetrc.cetrace(2, (new StringBuilder()).append("Exception_SITE: ").append(ex.getMessage()).toString(), 3);
              }
              else {
                Console.out.println("Bad site command syntax; please check.");
              }
              if (cmdftp.result_exit_flag)
                System.exit(3);
            }
          }
          else if (askedInput != 0)
          {
            Console.out.println((new StringBuilder()).append("usage:").append(subcmd).append(" Remote Site Information").toString());
            cmdexe = 1;
            askedInput = 0;
          }
        }
        if (subcmd.equals("cd"))
        {
          if ((tokens.hasMoreTokens() == false) && (conn_host))
          {
            Console.out.print("(Remote directory) ");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

            String inputLine = in.readLine();
            tokens = new StringTokenizer(inputLine, delimiter);
            askedInput = 1;
          }
          // cd is always treated as handled, even when disconnected with no argument, so it never
          // reaches syntax_ce.
          cmdexe = 1;

          if (tokens.hasMoreTokens())
          {
            String remoteDir = tokens.nextToken();

            if (remoteDir.indexOf('"') >= 0)
            {
              remoteDir = extract_cmd_parm(cetrc, cmdftp, remoteDir, tokens);
              remoteDir = remoteDir.substring(1, remoteDir.length() - 1);
              cetrc.cetrace(2, (new StringBuilder()).append("extract_cmd_parm--> <").append(remoteDir).append(">").toString(), 0);
            }

            cetrc.cetrace(2, (new StringBuilder()).append("Command Struc<").append(remoteDir).append(">").toString(), 0);
            try
            {
              cmdftp.cd(remoteDir);
            }
            catch (Exception ex)
            {
              error_cep = 15;
              String errmsg = (new StringBuilder()).append(ex.getMessage()).append(" ").toString();
              if (errmsg.indexOf("null") > 0)
              {
                Console.out.println("Bad Destination File; please check both.");
              }
              else
              {
                Console.out.println(errmsg);
              }
              cetrc.cetrace(2, (new StringBuilder()).append("Exception_CWD: ").append(errmsg).toString(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(3);
            }
          }
          else if (askedInput != 0)
          {
            Console.out.println("usage: cd remote-directory");
            askedInput = 0;
          }
        }

        if ((subcmd.equals("binary")) || (subcmd.equals("bin")) || (subcmd.equals("b")))
        {
          cmdexe = 1;
          if (conn_host)
          {
            cmdftp.setType("I");
          }
          else
          {
            Console.out.println("Connect to remote host before issuing this command.");
          }
        }

        if ((subcmd.equals("ascii")) || (subcmd.equals("asc")) || (subcmd.equals("a")))
        {
          cmdexe = 1;
          if (conn_host)
          {
            cmdftp.setType("A");
          }
          else
          {
            Console.out.println("Connect to remote host before issuing this command.");
          }
        }
        if (subcmd.equals("debug"))
        {
          cmdexe = 1;
          if (tokens.hasMoreTokens())
          {
            String targ1 = tokens.nextToken();
            // A first argument starting with a digit sets the level. One starting with a letter,
            // or a number too large for an int such as 99999999999, sets level 0, which turns
            // debugging off below. debug with no argument raises the level by one.
            if (Character.isDigit(targ1.charAt(0)))
            {
              try {
                cetrc.setDebugLevel(Integer.parseInt(targ1));
              } catch (NumberFormatException e) {
                cetrc.setDebugLevel(0);
              }
            }
            else {
              cetrc.setDebugLevel(0);
            }
            if (tokens.hasMoreTokens()) {
              String debugFile = tokens.nextToken();
              // A second argument names the debug file, but it is ignored while a file is already
              // open.
              if ((cetrc.getDebugFile() != null) && (cetrc.getFileOpened()))
              {
                Console.out.println((new StringBuilder()).append("Debug File already set to \"").append(cetrc.getDebugFile()).append("\".").toString());
              }
              else {
                cetrc.setDebugFile(debugFile);
              }

            }

          }
          else
          {
            cetrc.setDebugLevel(cetrc.getDebugLevel() + 1);
          }

          // Any level above 0 enables tracing and opens the debug file if none is open; level 0
          // disables tracing and closes the file.
          if (cetrc.getDebugLevel() > 0)
          {
            Console.out.println((new StringBuilder()).append("Debugging Enabled (level=").append(cetrc.getDebugLevel()).append(").").toString());

            if (!cetrc.getFileOpened())
              cetrc.openDebugFile(cetrc.getDebugFile());
            cmdftp.setTrace(true);
            if (cmdftp.sslParams != null)
              cmdftp.sslParams.setDebugFlag();

            if (cetrc.getFileOpened())
            {
              Console.out.println((new StringBuilder()).append("Debugging Output to file \"").append(cetrc.getDebugFile()).append("\".").toString());

            }
            else {
              Console.out.println("Debugging Output to standard output stream.");
            }

          }
          else
          {
            cmdftp.setTrace(false);
            cetrc.setDebugLevel(0);
            if (cetrc.getFileOpened())
            {
              cetrc.closeDebugFile();
            }
            Console.out.println("CEFTP Debugging Off.");
          }

        }

        if (subcmd.equals("passive"))
        {
          cmdexe = 1;
          if (cmdftp.pasvmode)
          {
            cetrc.cetrace(2, "Passive mode off.", 0);
            Console.out.println("Passive mode off.");
            cmdftp.pasvmode = false;
          }
          else
          {
            cetrc.cetrace(2, "Passive mode on.", 0);
            Console.out.println("Passive mode on.");
            cmdftp.pasvmode = true;
          }
        }

        if (subcmd.equals("lcd"))
        {
          cmdexe = 1;
          if (tokens.hasMoreTokens())
          {
            user_dir = tokens.nextToken();
            // Foreign separators are converted only when one appears after position 0, and before
            // quote handling, so tokens rejoined by extract_cmd_parm are not converted. When
            // ceflsep is a backslash, C:/tmp/x becomes C:\tmp\x.
            if ((ceflsep.equals("/")) && (user_dir.lastIndexOf("\\") > 0))
              user_dir = user_dir.replace('\\', '/');
            else if ((ceflsep.equals("\\")) && (user_dir.lastIndexOf("/") > 0)) {
              user_dir = user_dir.replace('/', '\\');
            }
            if (user_dir.indexOf('"') >= 0)
            {
              user_dir = extract_cmd_parm(cetrc, cmdftp, user_dir, tokens);
              user_dir = user_dir.substring(1, user_dir.length() - 1);

              cetrc.cetrace(1, (new StringBuilder()).append("extract_cmd_parm--> <").append(user_dir).append(">").toString(), 0);
            }

            // Relative targets resolve against dir, the directory as it was when this command
            // started.
            if ((!user_dir.startsWith("/")) && (!user_dir.startsWith("\\")) && ((user_dir.length() <= 1) || (user_dir.charAt(1) != ':')))
            {
              user_dir = (new StringBuilder()).append(dir).append(ceflsep).append(user_dir).toString();
            }

            File dest = new File(user_dir);
            // Only an existing directory is accepted. It also becomes org_user_dir, the value
            // restored when a later lcd target is not a directory, and a trailing ceflsep from
            // getAbsolutePath is trimmed.
            if (dest.isDirectory())
            {
              user_dir = dest.getAbsolutePath();
              if (user_dir.endsWith(ceflsep))
                user_dir = user_dir.substring(0, user_dir.length() - 1);
              org_user_dir = user_dir;
              Console.out.println((new StringBuilder()).append("Local directory now  ").append(user_dir).toString());
              cetrc.cetrace(1, (new StringBuilder()).append("Local directory now ").append(user_dir).toString(), 0);
            }
            else
            {
              Console.out.println((new StringBuilder()).append(user_dir).append(" is not a directory.").toString());
              user_dir = org_user_dir;
            }
          }
          else
          {
            // lcd with no argument returns to ceudir without updating org_user_dir.
            user_dir = ceudir;
            Console.out.println((new StringBuilder()).append("Local directory now  ").append(user_dir).toString());
          }

        }

        if (subcmd.equals("pwd"))
        {
          cmdexe = 1;
          cetrc.cetrace(2, "pwd subcommand", 0);
          try
          {
            cmdftp.pwd();
          }
          catch (FtpError x)
          {
            String errmsg = x.getReplyCode() + " " + x.getMessage();
            if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
            {
              Console.out.println(errmsg);
            }
            else {
              Console.out.println("Bad site command syntax; please check.");
            }
            cetrc.cetrace(2, (new StringBuilder()).append("FtpError, code = ").append(x.getReplyCode()).append(" Message: ").append(x.getMessage()).toString(), 3);

            if (cmdftp.result_exit_flag)
              System.exit(3);
          }
          catch (Exception ex)
          {
            error_cep = 15;
            String errmsg = (new StringBuilder()).append(ex.getMessage()).append(" ").toString();
            if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
            {
              Console.out.println(errmsg);
            }
            else {
              Console.out.println("Bad site command syntax; please check.");
            }
            cetrc.cetrace(2, (new StringBuilder()).append("Exception_SITE: ").append(ex.getMessage()).toString(), 3);

            if (cmdftp.result_exit_flag)
              System.exit(3);
          }
        }
        if ((subcmd.equals("dir")) || (subcmd.equals("ls")) || (subcmd.equals("ndir")) || (subcmd.equals("nls")) || (subcmd.equals("nlist")))
        {
          String origtyp = cmdftp.type;
          cmdexe = 1;
          String display = "y";
          boolean dirlist = false;

          if (subcmd.equals("dir"))
            dirlist = true;

          cetrc.cetrace(1, (new StringBuilder()).append("In DIR - dirlist = ").append(dirlist).toString(), 0);
          if (!conn_host) {
            Console.out.println("Not logged in.");
          }
          else {
            try {
              String[] listing;
              if (tokens.hasMoreTokens())
              {
                String dirarg = tokens.nextToken();

                if (dirarg.indexOf('"') >= 0)
                {
                  dirarg = extract_cmd_parm(cetrc, cmdftp, dirarg, tokens);
                  dirarg = dirarg.substring(1, dirarg.length() - 1);

                  cetrc.cetrace(2, (new StringBuilder()).append("extract_cmd_parm--> <").append(dirarg).append(">").toString(), 0);
                }

                // A second argument names a local file, and the listing goes there only if the
                // user answers y or Y. FileWriter resolves a relative name against the process
                // working directory, not against dir as get does.
                if (tokens.hasMoreTokens())
                {
                  destFile = tokens.nextToken();

                  Console.out.print((new StringBuilder()).append("output to local-file:").append(destFile).append(" ? ").toString());
                  BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                  String inputLine = in.readLine();
                  if ((inputLine.equals("y")) || (inputLine.equals("Y")))
                    display = "n";
                }

                if (dirlist)
                  listing = cmdftp.dir(cetrc, dirarg);
                else
                  listing = cmdftp.ndir(cetrc, dirarg);
              }
              else {
                cetrc.cetrace(1, (new StringBuilder()).append("Calling cmdftp.dir=").append(cmdftp == null ? "NULL" : "NOT NULL").toString(), 0);

                if (dirlist) {
                  listing = cmdftp.dir(cetrc);
                }
                else
                  listing = cmdftp.ndir(cetrc);
                cetrc.cetrace(1, "Done Calling cmdftp.dir...", 0);
              }
              if (!origtyp.equals("A"))
              {
                boolean verbose = false;
                if (verbose = cmdftp.getVerbose() == true)
                  cmdftp.setVerbose(false);
                cmdftp.setType(origtyp);
                if (verbose)
                  cmdftp.setVerbose(true);
              }
              // display stays y unless the user chose a file, so a null listing with display y
              // reports that no data arrived.
              if ((listing != null) && (display.equals("y")))
              {
                for (int i = 0; i < listing.length; i++)
                  Console.out.println(listing[i]);
              }
              else if (display.equals("n"))
              {
                PrintWriter wrt = new PrintWriter(new BufferedWriter(
                  new FileWriter(destFile)));
                for (int i = 0; i < listing.length; i++)
                  wrt.println(listing[i]);
                wrt.close();
              }
              else
              {
                cetrc.cetrace(2, (new StringBuilder()).append("Client SubCommand (none-copy) Failure occurred\n display=").append(display).append("and dir=").append(listing).toString(), 3);
                if (display.equals("y"))
                {
                  Console.err.println("No data bytes were received");
                }
              }
            }
            catch (Exception ex) {
              error_cep = 15;
              String errmsg = (new StringBuilder()).append(ex.getMessage()).append(" ").toString();
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else
              {
                Console.out.println("Remote Server did not respond; please check connection");
              }
              cetrc.cetrace(2, (new StringBuilder()).append("Exception_LIST: ").append(errmsg).toString(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(3);
            }
          }
        }

        if ((subcmd.equals("close")) || (subcmd.equals("quit")) || (subcmd.equals("bye")))
        {
          cmdexe = 1;
          // Status 10 marks close, quit and bye, whether or not a connection was open.
          error_cep = 10;

          if ((subcmd.equals("quit")) || (subcmd.equals("bye")))
          {
            // quit and bye first run a nested close. When not connected, that nested call prints
            // "Already closed, use open first" before the process exits with 0.
            cmdIssued("close", cmdftp);
            cetrc.cetrace(2, "Quit connection in cmdIssued()", 0);
            quit_conn(cmdftp, true);
            endmsg();
            System.exit(0);
          }
          else if (conn_host) {
            cetrc.cetrace(2, "Close connection in cmdIssued()", 0);
            // close acts on the static ftp instance, not on cmdftp; quit instead calls quit_conn
            // on cmdftp after the nested close.
            quit_conn(ftp, true);
            close_msg(ftp);
            startup_val = 0;
          }
        }

        if (subcmd.equals("prompt"))
        {
          cmdexe = 1;
          if (prompt_flag)
          {
            prompt_flag = false;
            Console.out.println("Interactive mode off.");
          }
          else
          {
            prompt_flag = true;
            Console.out.println("Interactive mode on.");
          }
          cetrc.cetrace(2, (new StringBuilder()).append("Interactive mode:").append(prompt_flag).toString(), 0);
        }
        if (subcmd.equals("verbose"))
        {
          cmdexe = 1;
          if (cmdftp.getVerbose())
          {
            cmdftp.setVerbose(false);
            Console.out.println("Verbose mode off.");
          }
          else
          {
            cmdftp.setVerbose(true);
            Console.out.println("Verbose mode on.");
          }
          cetrc.cetrace(2, (new StringBuilder()).append("Verbose mode:").append(cmdftp.getVerbose()).toString(), 0);
        }

        if (subcmd.equals("type"))
        {
          cmdexe = 1;
          if (conn_host)
          {
            cmdftp.showType(cmdftp.type);
          }
          else {
            Console.out.println("Connect to remote host before issuing this command.");
          }
        }
        if (subcmd.equals("status"))
        {
          cmdexe = 1;
          if (!conn_host)
            Console.out.println("Not connected");
          else {
            Console.out.println((new StringBuilder()).append("Connected to ").append(host).toString());
          }
          Console.out.print("Type: ");
          if (cmdftp.type.equals("I"))
            Console.out.print("binary");
          else if (cmdftp.type.equals("A"))
            Console.out.print("ascii");
          else
            Console.out.print(cmdftp.type);
          Console.out.print("; Verbose: ");
          if (cmdftp.getVerbose())
            Console.out.print("On");
          else
            Console.out.print("Off");
          Console.out.print("; Prompting: ");
          if (prompt_flag)
            Console.out.print("On");
          else
            Console.out.print("Off");
          Console.out.println((new StringBuilder()).append("; Debugging: ").append(cetrc.getDebugLevel()).toString());
        }
        if (subcmd.equals("quote"))
        {
          if ((tokens.hasMoreTokens() == false) && (conn_host))
          {
            Console.out.print("(Command line to send) ");

            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

            String inputLine = in.readLine();
            tokens = new StringTokenizer(inputLine, delimiter);
            askedInput = 1;
          }

          if (tokens.hasMoreTokens())
          {
            cmdexe = 1;
            String cmdLine = tokens.nextToken();
            if (cmdLine.indexOf('"') >= 0)
            {
              cmdLine = extract_cmd_parm(cetrc, cmdftp, cmdLine, tokens);

              cmdLine = cmdLine.substring(1, cmdLine.length() - 1);

              cetrc.cetrace(2, (new StringBuilder()).append("extract_cmd_parm--> <").append(cmdLine).append(">").toString(), 0);
            }

            // quote sends the first argument plus at most one more token; further words on the
            // line are not sent.
            if (tokens.hasMoreTokens())
              cmdLine = (new StringBuilder()).append(cmdLine).append(" ").append(tokens.nextToken()).toString();
            cetrc.cetrace(2, (new StringBuilder()).append("Command Struc<").append(cmdLine).append(">").toString(), 0);
            try
            {
              cmdftp.command(cmdLine);
            }
            catch (FtpError x)
            {
              String errmsg = x.getReplyCode() + " " + x.getMessage();
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else {
                Console.out.println("Bad command syntax; please check.");
              }
              cetrc.cetrace(2, (new StringBuilder()).append(subcmd).append(" FtpError, code = ").append(x.getReplyCode()).append(" Message: ").append(x.getMessage()).toString(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(3);
            }
            catch (Exception ex)
            {
              error_cep = 15;
              String errmsg = (new StringBuilder()).append(ex.getMessage()).append(" ").toString();
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else {
                Console.out.println("Bad command syntax; please check.");
              }
              cetrc.cetrace(2, (new StringBuilder()).append(subcmd).append(" Exception: ").append(ex.getMessage()).toString(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(3);
            }
          }
          else if (askedInput != 0)
          {
            Console.out.println((new StringBuilder()).append("usage:").append(subcmd).append(" command line to send").toString());
            cmdexe = 1;
            askedInput = 0;
          }
        }

        // account has no prompt: without an argument nothing sets cmdexe and the line goes to
        // syntax_ce. The whole command, argument included, is sent in upper case.
        if ((subcmd.equals("account")) && 
          (tokens.hasMoreTokens()))
        {
          cmdexe = 1;
          String acctCmd = tokens.nextToken();
          if (acctCmd.indexOf('"') >= 0)
          {
            acctCmd = extract_cmd_parm(cetrc, cmdftp, acctCmd, tokens);

            cetrc.cetrace(2, (new StringBuilder()).append("extract_cmd_parm--> <").append(acctCmd).append(">").toString(), 0);
          }

          if (tokens.hasMoreTokens())
            acctCmd = (new StringBuilder()).append(acctCmd).append(" ").append(tokens.nextToken()).toString();
          cetrc.cetrace(2, (new StringBuilder()).append("Command Struc<").append(acctCmd).append(">").toString(), 0);

          try
          {
            cmdftp.command(acctCmd.toUpperCase());
          }
          catch (FtpError x)
          {
            String errmsg = x.getReplyCode() + " " + x.getMessage();
            if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
            {
              Console.out.println(errmsg);
            }
            else
            {
              Console.out.println("Bad command syntax; please check.");
            }
            cetrc.cetrace(2, (new StringBuilder()).append(subcmd).append(" FtpError, code = ").append(x.getReplyCode()).append(" Message: ").append(x.getMessage()).toString(), 3);

            if (cmdftp.result_exit_flag)
              System.exit(3);
          }
          catch (Exception ex)
          {
            error_cep = 15;
            String errmsg = (new StringBuilder()).append(ex.getMessage()).append(" ").toString();
            if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
            {
              cetrc.cetrace(2, (new StringBuilder()).append(subcmd).append(" Exception_QUOTE: ").append(errmsg).toString(), 3);
            }
            else
            {
              Console.out.println("Bad command syntax; please check.");
            }

            if (cmdftp.result_exit_flag) {
              System.exit(3);
            }

          }

        }

        if (subcmd.equals("mkdir"))
        {
          if ((!tokens.hasMoreTokens()) && (conn_host))
          {
            Console.out.print("Directory name ");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

            String inputLine = in.readLine();
            tokens = new StringTokenizer(inputLine, delimiter);

            askedInput = 1;
          }
          if (tokens.hasMoreTokens())
          {
            cmdexe = 1;
            String dirName = tokens.nextToken();
            if (dirName.indexOf('"') >= 0)
            {
              dirName = extract_cmd_parm(cetrc, cmdftp, dirName, tokens);

              dirName = dirName.substring(1, dirName.length() - 1);
              cetrc.cetrace(2, (new StringBuilder()).append("extract_cmd_parm--> <").append(dirName).append(">").toString(), 0);
            }

            // mkdir and rmdir send MKD and RMD with the name as typed, apart from removed quotes.
            String ftpCmd = (new StringBuilder()).append("MKD ").append(dirName).toString();
            cetrc.cetrace(2, (new StringBuilder()).append("Command Struc<").append(ftpCmd).append(">").toString(), 0);

            try
            {
              cmdftp.command(ftpCmd);
            }
            catch (FtpError x)
            {
              String errmsg = x.getReplyCode() + " " + x.getMessage();
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else
              {
                Console.out.println("Bad command syntax; please check.");
              }

              cetrc.cetrace(2, (new StringBuilder()).append(subcmd).append(" FtpError, code = ").append(x.getReplyCode()).append(" Message: ").append(x.getMessage()).toString(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(3);
            }
            catch (Exception ex)
            {
              error_cep = 15;
              String errmsg = (new StringBuilder()).append(ex.getMessage()).append(" ").toString();
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else
              {
                Console.out.println("Bad command syntax; please check.");
              }
              cetrc.cetrace(2, (new StringBuilder()).append(subcmd).append(" Exception: ").append(ex.getMessage()).toString(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(3);
            }
          }
          else if (askedInput != 0)
          {
            Console.out.println((new StringBuilder()).append("usage: ").append(subcmd).append(" directory-name").toString());
            cmdexe = 1;
            askedInput = 0;
          }
        }

        if (subcmd.equals("rmdir"))
        {
          if ((!tokens.hasMoreTokens()) && (conn_host))
          {
            Console.out.print("Directory name ");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

            String inputLine = in.readLine();
            tokens = new StringTokenizer(inputLine, delimiter);

            askedInput = 1;
          }

          if (tokens.hasMoreTokens())
          {
            cmdexe = 1;
            String dirName = tokens.nextToken();
            if (dirName.indexOf('"') >= 0)
            {
              dirName = extract_cmd_parm(cetrc, cmdftp, dirName, tokens);

              dirName = dirName.substring(1, dirName.length() - 1);
              cetrc.cetrace(2, (new StringBuilder()).append("extract_cmd_parm--> <").append(dirName).append(">").toString(), 0);
            }

            String ftpCmd = (new StringBuilder()).append("RMD ").append(dirName).toString();
            cetrc.cetrace(2, (new StringBuilder()).append("Command Struc<").append(ftpCmd).append(">").toString(), 0);

            try
            {
              cmdftp.command(ftpCmd);
            }
            catch (FtpError x)
            {
              String errmsg = x.getReplyCode() + " " + x.getMessage();
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else
              {
                Console.out.println("Bad command syntax; please check.");
              }

              cetrc.cetrace(2, (new StringBuilder()).append(subcmd).append(" FtpError, code = ").append(x.getReplyCode()).append(" Message: ").append(x.getMessage()).toString(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(3);
            }
            catch (Exception ex)
            {
              error_cep = 15;
              String errmsg = (new StringBuilder()).append(ex.getMessage()).append(" ").toString();
              if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
              {
                Console.out.println(errmsg);
              }
              else
              {
                Console.out.println("Bad command syntax; please check.");
              }
              cetrc.cetrace(2, (new StringBuilder()).append(subcmd).append(" Exception: ").append(ex.getMessage()).toString(), 3);

              if (cmdftp.result_exit_flag)
                System.exit(3);
            }
          }
          else if (askedInput != 0)
          {
            Console.out.println((new StringBuilder()).append("usage: ").append(subcmd).append(" directory-name").toString());
            cmdexe = 1;
            askedInput = 0;
          }
        }

        if (subcmd.equals("rename"))
        {
          // step 0 sends RNFR, step 1 sends RNTO; a failure skips the remaining step
          for (int step = 0; step < 2; step++)
          {
            // Both names may come from one line or from one prompt reply. Typing "rename" and then
            // "a b" at the From prompt uses b for RNTO without asking again.
            if ((tokens.hasMoreTokens() == false) && (conn_host))
            {
              if (step == 0)
                Console.out.print("From name ");
              else {
                Console.out.print("To name ");
              }

              BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

              String inputLine = in.readLine();
              tokens = new StringTokenizer(inputLine, delimiter);

              askedInput = 1;
            }

            if (tokens.hasMoreTokens())
            {
              cmdexe = 1;
              String fileName = tokens.nextToken();
              if (fileName.indexOf('"') >= 0)
              {
                fileName = extract_cmd_parm(cetrc, cmdftp, fileName, tokens);
                fileName = fileName.substring(1, fileName.length() - 1);
                cetrc.cetrace(2, (new StringBuilder()).append("extract_cmd_parm--> <").append(fileName).append(">").toString(), 0);
              }

              String ftpCmd;
              if (step == 0)
                ftpCmd = (new StringBuilder()).append("RNFR ").append(fileName).toString();
              else {
                ftpCmd = (new StringBuilder()).append("RNTO ").append(fileName).toString();
              }

              cetrc.cetrace(2, (new StringBuilder()).append("Command Struc<").append(ftpCmd).append(">").toString(), 0);

              try
              {
                cmdftp.command(ftpCmd);
              }
              catch (FtpError x)
              {
                step++;
                String erstmsg = x.getReplyCode() + " " + x.getMessage();
                if ((erstmsg.indexOf("null") <= 0) && (erstmsg.lastIndexOf("null") <= 0))
                {
                  Console.out.println(erstmsg);
                }
                else {
                  Console.out.println("Bad command syntax; please check.");
                }
                cetrc.cetrace(2, (new StringBuilder()).append(subcmd).append(" FtpError, code = ").append(x.getReplyCode()).append(" Message: ").append(x.getMessage()).toString(), 3);

                if (cmdftp.result_exit_flag)
                  System.exit(3);
              }
              catch (Exception ex)
              {
                step++;
                error_cep = 15;
                String errmsg = (new StringBuilder()).append(ex.getMessage()).append(" ").toString();
                if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
                {
                  Console.out.println(errmsg);
                }
                else
                {
                  Console.out.println("Bad command syntax; please check.");
                }
                cetrc.cetrace(2, (new StringBuilder()).append(subcmd).append(" Exception: ").append(ex.getMessage()).toString(), 3);

                if (cmdftp.result_exit_flag)
                  System.exit(3);
              }
            }
            else if (askedInput != 0)
            {
              // An empty reply at either prompt ends the loop with a usage line.
              step = 2;
              Console.out.println((new StringBuilder()).append("usage: ").append(subcmd).append(" from-name to-name").toString());
              cmdexe = 1;
              askedInput = 0;
            }
          }
        }
        if (subcmd.equals("remotehelp"))
        {
          cmdexe = 1;
          cetrc.cetrace(2, "Command Struc<HELP>", 0);
          try
          {
            cmdftp.command("HELP");
          }
          catch (FtpError x)
          {
            String errmsg = x.getReplyCode() + " " + x.getMessage();
            if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
            {
              Console.out.println(errmsg);
            }
            else {
              Console.out.println("Bad command syntax; please check.");
            }
            cetrc.cetrace(2, (new StringBuilder()).append(subcmd).append(" FtpError, code = ").append(x.getReplyCode()).append(" Message: ").append(x.getMessage()).toString(), 3);

            if (cmdftp.result_exit_flag)
              System.exit(3);
          }
          catch (Exception ex)
          {
            error_cep = 15;
            String errmsg = (new StringBuilder()).append(ex.getMessage()).append(" ").toString();
            if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
            {
              Console.out.println(errmsg);
            }
            else {
              Console.out.println("Bad command syntax; please check.");
            }
            cetrc.cetrace(2, (new StringBuilder()).append(subcmd).append(" Exception: ").append(ex.getMessage()).toString(), 3);

            if (cmdftp.result_exit_flag)
              System.exit(3);
          }
        }
        if ((subcmd.equals("help")) || (subcmd.equals("?")))
        {
          cmdexe = 1;
          if (tokens.hasMoreTokens())
          {
            String topic = tokens.nextToken();
            if ((topic.equals("get")) || (topic.equals("recv")))
              Console.out.println((new StringBuilder()).append(topic).append(" - requests a formatted document of data from the host site").toString());
            else if ((topic.equals("put")) || (topic.equals("send")))
              Console.out.println((new StringBuilder()).append(topic).append(" - sends a document of data to the host site").toString());
            else if (topic.equals("mput"))
              Console.out.println((new StringBuilder()).append(topic).append(" -  sends multiple documents of data from the host site").toString());
            else if (topic.equals("mget"))
              Console.out.println((new StringBuilder()).append(topic).append(" - receives multiple documents of data from the host site").toString());
            else if (topic.equals("cd"))
              Console.out.println((new StringBuilder()).append(topic).append(" - changes the working mailbox ID").toString());
            else if ((topic.equals("delete")) || (topic.equals("del")))
              Console.out.println((new StringBuilder()).append(topic).append(" - flags a document of data as deleted").toString());
            else if ((topic.equals("dir")) || (topic.equals("ls")))
              Console.out.println((new StringBuilder()).append(topic).append(" - requests a formatted listing of documents from the host site").toString());
            else if (topic.equals("debug"))
              Console.out.println((new StringBuilder()).append(topic).append(" - toggles debug to Standard Output or to a file").toString());
            else if ((topic.equals("mdelete")) || (topic.equals("mdel")))
              Console.out.println((new StringBuilder()).append(topic).append(" - flags multiple documents of data as deleted").toString());
            else if (topic.equals("pwd"))
              Console.out.println((new StringBuilder()).append(topic).append(" - prints the working mailbox ID").toString());
            else if (topic.equals("user"))
              Console.out.println((new StringBuilder()).append(topic).append(" - send new user information to host site (Ex. ceftp>user userid userpwd)").toString());
            else if ((topic.equals("quit")) || (topic.equals("bye")))
              Console.out.println((new StringBuilder()).append(topic).append(" - close all connections and exit").toString());
            else if ((topic.equals("binary")) || (topic.equals("bin")) || (topic.equals("b")))
              Console.out.println((new StringBuilder()).append(topic).append(" - set binary transfer type").toString());
            else if ((topic.equals("ascii")) || (topic.equals("asc")) || (topic.equals("a")))
              Console.out.println((new StringBuilder()).append(topic).append(" - set ascii transfer type").toString());
            else if (topic.equals("prompt"))
              Console.out.println((new StringBuilder()).append(topic).append(" - forces interactive prompting on multiple commands").toString());
            else if (topic.equals("passive"))
              Console.out.println((new StringBuilder()).append(topic).append(" - notifies the server of a passive mode connection").toString());
            else if (topic.equals("verbose"))
              Console.out.println((new StringBuilder()).append(topic).append(" - toggles verbose mode (default on)").toString());
            else if (topic.equals("open"))
              Console.out.println((new StringBuilder()).append(topic).append(" - notifies the client to connect to a remote ftp server").toString());
            else if (topic.equals("locsite"))
              Console.out.println((new StringBuilder()).append(topic).append(" - sets the security configuration parameters").toString());
            else if (topic.equals("close"))
              Console.out.println((new StringBuilder()).append(topic).append(" - terminate ftp session").toString());
            else if (topic.equals("lcd"))
              Console.out.println((new StringBuilder()).append(topic).append(" - change local working directory").toString());
            else if (topic.equals("site"))
              Console.out.println((new StringBuilder()).append(topic).append(" - site specific commands").toString());
            else if (topic.equals("status"))
              Console.out.println((new StringBuilder()).append(topic).append(" - show current status").toString());
            else if (topic.equals("portrange")) {
              Console.out.println((new StringBuilder()).append(topic).append(" - display setting or create new.").toString());
              Console.out.println("  format=[retries/retrywait/]range[,range]");
            }
            else if ((topic.equals("?")) || (topic.equals("help")))
              Console.out.println((new StringBuilder()).append(topic).append(" - print local help information").toString());
            else if (topic.equals("rename"))
              Console.out.println((new StringBuilder()).append(topic).append(" - rename a file to a new name").toString());
            else if (topic.equals("type"))
              Console.out.println((new StringBuilder()).append(topic).append(" - print transfer data type").toString());
            else {
              Console.out.println("help not found");
            }

          }
          else
          {
            Console.out.println(supphelp);
          }

        }

        // No branch above claimed the line, so syntax_ce handles it.
        if (cmdexe == 0)
        {
          cetrc.cetrace(10, (new StringBuilder()).append("cmdexe == 0, calling syntax_ce, subcommand=").append(subcmd).toString(), 0);
          syntax_ce(subcmd, cmdftp);
        }
        else {
          // With INT_SRV set, a handled command only writes trace lines naming it.
          if (INT_SRV != null)
          {
            cetrc.cetrace(2, (new StringBuilder()).append("Sending logData to:").append(INT_SRV).toString(), 3);
            if (INT_SRV.equals("Enterprise NT"))
            {
            }
            cetrc.cetrace(2, (new StringBuilder()).append("Finished sending logData to:").append(INT_SRV).toString(), 3);
          }
        }

      }

    }
    catch (FtpError x)
    {
      String errmsg = x.getReplyCode() + " " + x.getMessage();
      if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
      {
        Console.out.println(errmsg);
      }
      else
      {
        Console.out.println((new StringBuilder()).append("(").append(subcmd).append(") SubCommand failed.").toString());
      }
      cetrc.cetrace(2, (new StringBuilder()).append("FtpError, code = ").append(x.getReplyCode()).append(" Message: ").append(x.getMessage()).toString(), 0);

      // An FtpError reaching here leaves the status unchanged, and with result_exit_flag it exits
      // with 0 rather than 3.
      if (cmdftp.result_exit_flag)
        System.exit(0);
    }
    catch (IOException x)
    {
      error_cep = 15;
      String errmsg = (new StringBuilder()).append(x.getMessage()).append(" ").toString();
      if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
      {
        Console.out.println(errmsg);
      }
      else
      {
        Console.out.println((new StringBuilder()).append("(").append(subcmd).append(") SubCommand failed.").toString());
      }
      cetrc.cetrace(2, (new StringBuilder()).append("IOException: ").append(errmsg).toString(), 3);

      if (cmdftp.result_exit_flag)
        System.exit(3);
    }
    catch (Exception ex)
    {
      error_cep = 15;
      String errmsg = (new StringBuilder()).append(ex.getMessage()).append(" ").toString();
      if ((errmsg.indexOf("null") <= 0) && (errmsg.lastIndexOf("null") <= 0))
      {
        Console.out.println(errmsg);
      }
      else {
        Console.out.println((new StringBuilder()).append("(").append(subcmd).append(") SubCommand failed.").toString());
      }
      cetrc.cetrace(2, (new StringBuilder()).append("Exception: ").append(errmsg).toString(), 3);

      if (cmdftp.result_exit_flag) {
        System.exit(3);
      }
    }

    // Requests a collection after every command; the JVM may ignore it.
    System.gc();
    return error_cep;
  }
}
