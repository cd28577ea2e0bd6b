/*
 * Expands a local file specification for a multiple put. flist first classifies it: a whole local
 * directory is mirrored by changing into, or creating, a remote directory of the same name; a last
 * segment of '*' selects every entry of its directory; any other last segment is a '*' pattern
 * matched case-insensitively against the local listing; a specification with no separator that
 * fits none of these is reported as missing. Matching files go through the inherited mput_files on
 * the given session, and subdirectories go to a fresh Filelist whose flist repeats the process.
 * For a whole directory the remote working directory is taken from the PWD reply and changed back
 * after the contents are sent.
 */
package com.obbenor.clc;

import java.io.File;
import java.util.StringTokenizer;

public class Filelist extends CeftpInternal
{

    /**
     * Takes no arguments and only calls super(); flist creates one for each subdirectory it
     * recurses into.
     */
    public Filelist()
    {
        super();
    }



    /**
     *  flist is used (recursively) to assist mput in sending the files that
     *  match a wildcard file specification.
     *
     *  @param ce      The trace object
     *  @param ftp     The ftp session used for the transfer
     *  @param fs      The local file specification
     *  @param rfs     This is the remote filename specification
     *  @param confirm User wants to confirm the putting of files
     */
    public int flist(CError ce, CeftpInternal ftp, String fs, String rfs, boolean confirm)
    {
        String fs0 = File.separator;
        String preStr = null;
        String postStr = null;
        StringTokenizer preStrToks0 = null;
        String savedDirectory = null;
        int theState = 0;
        int rc=0;
        int pieceCount = 0;
        boolean found = false; // Set once at least one file has been processed
        boolean ok1 = true;  // Set while the current file matches the pattern

        ce.trcenter(2, "flist");
        if (fs == null) {
            ce.cetrace(2, "fs=null", 0);
            return ce.trcexit(2, "flist", 1);
        }


        // A bare separator, meaning the root directory, becomes separator plus '*', so it is
        // handled as all entries of the root.
        if (fs.equals( fs0)) {
            fs = fs + "*";
        }

        String fseg = "*";

        // The last segment is split on '*' into the literal pieces that case 1 matches; for
        // "dir/rep*.txt" the pieces are rep and .txt.
        int fsLastIdx0 = fs.lastIndexOf(fs0);
        preStrToks0 = new StringTokenizer( fs.substring(fsLastIdx0+1,fs.length()), fseg);

        // A name without '*' that is a local directory, or a path ending in a separator that is a
        // directory, is put as a whole directory; for "/home/u/docs" the remote side changes into
        // docs and the contents of /home/u/docs/ are sent.
        if ((fs.indexOf("*") < 0 && new File(fs).isDirectory() ) ||
            (fs.endsWith(fs0) && new File(fs).isDirectory())) {
            boolean putdir = true;
            if (confirm) {
               Console.out.print(fs + " is a directory.\nWould you like to ");
                      Console.out.print("put the directory and it's contents? ");
                      try {
                            // Only y or Y agrees; any other answer skips the directory and returns
                            // 0, while a read failure returns 3.
                            String response = recin.readLine();
                            if (response.equals("y") || response.equals("Y"))
                                   putdir = true;
                            else
                                   putdir=false;
                      }
                      catch (Exception e) {
                            ce.cetrace(4,"Reading from standard in failed",3);
                            return 3;
                      }
            }
            if (!putdir)
                    return 0;
            // Drops the last character, which is the trailing separator in the only branches that
            // use it.
            String truncatedDirName = fs.substring(0, fs.length()-1);
            try {
                // trcDest is cleared around the directory commands and set again on every way out
                // of this block.
                ftp.trcDest = false;  //quiet
                ftp.command("PWD");
                savedDirectory = ftp.getReply().getMessage();
                // The text between the first two double quotes is kept as the path, e.g.
                // "257 \"/in\" is current" gives /in. It is restored after the contents are sent.
                savedDirectory = savedDirectory.substring(savedDirectory.indexOf('"') + 1, savedDirectory.indexOf('"', savedDirectory.indexOf('"') + 1));
                                // change remote directory
                if( fs.endsWith( fs0)) {
                   if (fs.indexOf(fs0) < fsLastIdx0) {
                        // With an earlier separator only the last directory name is sent, for
                        // example "/a/docs/" gives CWD docs; a single-segment path such as "docs/"
                        // is sent without its separator.
                        ftp.command("CWD " + fs.substring(truncatedDirName.lastIndexOf(fs0) + 1, fs.length() - 1));
                   } else {
                          ftp.command("CWD " + truncatedDirName);
                   }
                   // preStr becomes the local directory with its trailing separator and fs gains
                   // '*', so case 0 lists every entry.
                   preStr = fs;
                   fs = fs + "*";
                } else{
                   ftp.command("CWD " + fs.substring(fsLastIdx0+1,fs.length()));
                   preStr = fs + fs0;
                   fs = fs + fs0 + "*";
                }
            }
            catch (Exception e) {
                // Any exception from the commands above or from parsing the PWD reply leads here;
                // the same remote name is then created with MKD and entered with CWD.
                ce.cetrace(4, "CWD failed, trying MKD", 0);
                                // create and change to the remote directory
                try {
                   if( fs.endsWith( fs0)) {
                      if (fs.indexOf(fs0) < fsLastIdx0) {
                           ftp.command("MKD " + fs.substring(truncatedDirName.lastIndexOf(fs0) + 1, fs.length() - 1));
                           ftp.command("CWD " + fs.substring(truncatedDirName.lastIndexOf(fs0) + 1, fs.length() - 1));
                      } else {
                             ftp.command("MKD " + truncatedDirName);
                             ftp.command("CWD " + truncatedDirName);
                      }
                      preStr = fs;
                      fs = fs + "*";
                   } else{
                          ftp.command("MKD " + fs.substring(fsLastIdx0+1,fs.length()));
                          ftp.command("CWD " + fs.substring(fsLastIdx0+1,fs.length()));
                          preStr = fs + fs0;
                          fs = fs + fs0 + "*";
                    }
                }
                catch (Exception e2) {
                    ce.cetrace(4, "MKD command failed", 0);
                    Console.out.println("Put Failed: Cannot make directory");
                    ftp.trcDest = true;
                    // trcDest is restored before giving up; 3 is the failure code, as for a failed
                    // read.
                    return 3;
                }
            }
            ftp.trcDest = true;
            theState = 0;
        } else if (fs.substring(fsLastIdx0+1,fs.length()).equals(fseg)) {
               if (fsLastIdx0 == 0){
                  preStr = fs.substring(0,1);
               }else
                  preStr = fs.substring(0,fsLastIdx0+1);
               postStr = fseg;
               theState = 0;
        } else if (fsLastIdx0 >= 0 ) {
               if (fsLastIdx0 == 0){
                  preStr = fs.substring(0,1);
               }else
                  preStr = fs.substring(0,fsLastIdx0+1);
               if (preStrToks0.hasMoreTokens()) {
                          postStr = preStrToks0.nextToken();
               }
               theState = 1;
        }else
               theState = 2;

        switch (theState){
            case 0:
                 ce.cetrace(2, "Doing case 0", 0);

                 if ( fs.length()>0 ){
                        File tmpFile2 = new File(preStr);
                        if (tmpFile2.isDirectory ()) {
                            ce.cetrace(2, "Now inside case 0", 0);
                            String[] names = tmpFile2.list ();
                            // Subdirectories recurse through a new Filelist without a trailing
                            // separator, so the recursion takes the whole-directory branch; files
                            // go to mput_files. rc is overwritten each time, so it holds the
                            // result of the last entry.
                            for( int i = 0 ; i < names.length ; i++ ) {
                                   if (new File(preStr + names [ i ]).isDirectory()) {
                                     rc = new Filelist().flist(ce, ftp, preStr + names [ i ], rfs, confirm);
                                   }
                                   else{
                                        rc = mput_files(ce, ftp, preStr + names [ i ], names [ i ], confirm);
                                   }
                                   found = true; // Files found
                            }
                            // An empty directory is reported as not existing.
                            if (!found)
                                 Console.out.println(fs + " does not exist");

                            // restore the remote directory that was current
                            // before changing into this directory
                            if (savedDirectory != null) {
                                // Errors from the CWD back are ignored, and trcDest is set again
                                // either way.
                                try{
                                    ftp.trcDest = false;
                                    ftp.command("CWD " + savedDirectory);
                                }
                                catch(Exception e) {
                                }
                                ftp.trcDest = true; // return back dest to last set state
                            }
                       }
                        else{
                                Console.out.println(fs + " does not exist");
                        }
                 }
                 break;

           case 1:
                  ce.cetrace(2, "Doing case 1", 0);

                  if ( fs.length()>0 ){
                       File tmpFile2 = new File(preStr);
                       if (tmpFile2.isDirectory ()) {
                              ce.cetrace(2, "Now inside case 1", 0);
                              String [] names = tmpFile2.list ();
                              // len is the length of the piece just matched; it marks where the
                              // search for the next piece starts.
                              int len  = postStr.length ();
                              String myStr = postStr.toUpperCase ();
                              for( int gc = 0 ; gc < names.length ; gc++ ){
                                           String upperName = names [ gc ].toUpperCase ();
                                    // A pattern starting with '*' may place its first piece
                                    // anywhere in the name; otherwise the name must start with it.
                                    // Both sides are upper-cased, so case does not matter.
                                    if (fs.substring(fsLastIdx0+1,fs.length()).startsWith(fseg)) {
                                        int ix7 = upperName.indexOf( myStr );
                                        if (ix7 >= 0) {
                                           while (preStrToks0.hasMoreTokens() && ok1 == true) {
                                               pieceCount++;
                                               myStr = preStrToks0.nextToken().toUpperCase();
                                                              int ix6 = ix7;
                                               // For the last piece of a pattern that does not end
                                               // in '*', the rest of the name after the previous
                                               // piece must end with it; other pieces must appear
                                               // somewhere after the previous one.
                                               if (!(preStrToks0.hasMoreTokens()) &&  !fs.endsWith(fseg) && !upperName.substring(ix7+len,upperName.length()).endsWith(myStr)){
                                                  ok1 = false;
                                                            }
                                                                              else{
                                                  // indexOf runs on the rest of the name, so the
                                                  // previous start and length are added back to give
                                                  // an absolute position. For REPORT.TXT and
                                                  // "*ep*.txt": EP is at 1, the rest after it is
                                                  // ORT.TXT, .TXT is found there at 3, giving 6.
                                                  ix7 = upperName.substring(ix7+len,upperName.length()).indexOf(myStr);
                                                  if(ix7 >= 0) ix7 += ix6 + len;
                                               }
                                               if( ix7 < 0 ){
                                                  ok1 = false;
                                               }
                                               len = myStr.length();
                                           }
                                           // pieceCount is 0 for a single-piece pattern such as "*log".
                                           // Unless the pattern ends in '*', the name must then
                                           // end with LOG.
                                           if (pieceCount == 0 && !fs.endsWith(fseg) && !upperName.endsWith(myStr)){
                                              ok1 = false;
                                                            }
                                        }else{
                                           ok1 = false;
                                        }
                                    }else if(upperName.startsWith(myStr)) {
                                              int ix8 = 0;
                                              while (preStrToks0.hasMoreTokens() && ok1 == true) {
                                                  pieceCount++;
                                                  myStr = preStrToks0.nextToken().toUpperCase();
                                                              int ix6 = ix8;
                                                              if (!(preStrToks0.hasMoreTokens()) &&  !fs.endsWith(fseg) && !upperName.substring(ix8+len,upperName.length()).endsWith(myStr)){
                                                                  ok1 = false;
                                                            }else{
                                                  ix8 = upperName.substring(ix8+len,upperName.length()).indexOf(myStr);
                                                  if(ix8 >= 0) ix8 += ix6 + len;
                                               }
                                               if( ix8 < 0 ){
                                                  ok1 = false;
                                               }
                                               len = myStr.length();
                                              }
                                              if (pieceCount == 0 && !fs.endsWith(fseg) && !upperName.endsWith(myStr)){
                                                  ok1 = false;
                                              }
                                    }else{
                                              ok1 = false;
                                    }
                                    if( ok1 == true ){
                                           // Matching directories are processed recursively in the
                                           // same way as in case 0.
                                           if (new File(preStr + names [ gc ]).isDirectory()) {
                                              rc = new Filelist().flist(ce, ftp, preStr + names [ gc ], rfs, confirm);
                                           }
                                           else{
                                                  rc = mput_files( ce,ftp,preStr + names [ gc ], names [ gc ], confirm);
                                           }
                                       found = true; // Files found
                                    }
                                    // The loops above consumed tokens, so the tokenizer is rebuilt
                                    // and the first piece and its length reloaded for the next entry.
                                    ok1 = true;
                                    pieceCount = 0;
                                    preStrToks0 = new StringTokenizer( fs.substring(fsLastIdx0+1,fs.length()), fseg);
                                    myStr = preStrToks0.nextToken().toUpperCase();
                                    len = myStr.length();
                          }
                          // No matching entry at all is reported as the specification not
                          // existing.
                          if (!found)
                             Console.out.println(fs + " does not exist");


                       }
                       else{
                               Console.out.println(fs + " does not exist");
                       }
                }
                break;

           case 2:
                  // The specification is reported as missing without touching the server.
                  Console.out.println(fs + " does not exist");
                  break;

           default:
                  Console.err.println(fs + " not supported.");
        }
        // Returns the result of the last entry processed, or 0 when none matched.
        return ce.trcexit(2, "flist", rc);
    }

    public static void here(String where) {
         Console.out.println( where );
    }

}
