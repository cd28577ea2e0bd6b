/*
 * Keeps one shared trace writer for the client: messages are stamped with the current time and
 * written only when tracing is on and the debug level is at least the message's level. Output
 * starts on Console.out; openDebugFile points it, and through Console.switchIO the standard output
 * and error streams, at a file with a one-time identification header, and closeDebugFile switches
 * them back. cetrace also records the last error code it receives, even when nothing is printed.
 */
package com.obbenor.clc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Calendar;

/**
 * CError is the trace routine for CLC, It can be invoked from anywhere in
 * any component.
 */

public class CError {

    /**
     * Created eagerly and returned by every getInstance call, so all components share the same
     * flags and stream.
     */
    private static CError instance = new CError();

    protected boolean trace = false;
    protected int debug_level = 0;
    protected String db_file = null;
    protected boolean file_opened = false;
    protected boolean verbose_flag = false;
    /**
     * Once set, later openDebugFile calls write no header, since nothing resets it.
     */
    protected boolean header_emitted = false;
    protected PrintStream dbOut = Console.out;
    protected int error_code = 0;
    final protected String linefeed = System.getProperty("line.separator");

    private CError() {

    }

    public static CError getInstance() {
        return instance;
    }

    public void cetrace(String msg) {
        cetrace(0, msg, 0);
    }

    public void cetrace(int dl , String msg, int error_code) {
        String strError = null;

        // Stored before the filter below, so the code is kept even when the message is not traced.
        this.error_code = error_code;

        // For example, a level-3 message is dropped while the debug level is 2; cetrace(msg) uses
        // level 0.
        if (trace == false || getDebugLevel() < dl)
            return;

        String dt = Calendar.getInstance().getTime().toString();

        if (error_code == 0)
            strError = dt + " " +  msg;
        else
            strError = dt + " " + msg + ";error_code=" + error_code;

        dbOut.println(strError);
    }

        /**
         * Does nothing unless openDebugFile marked a file open.
         */
        public void closeDebugFile() {
               if(!getFileOpened())
                       return;
               if(!dbOut.equals(System.out)){
                       dbOut.close();
                       Console.reset();
               }
               setFileOpened(false);
        }

        public boolean openDebugFile(String dbfile) {

                db_file = dbfile;
                File dbf;
                FileOutputStream dbfs;
                final boolean AUTO_FLUSH = true;

                // A null name sends trace output to System.out and counts as success, with no file
                // marked open.
                if (dbfile == null) {
                        dbOut = System.out;
                        setFileOpened(false);
                        return true;
                }

                try{
                    dbf = new File(dbfile);
                    // An existing file is appended to rather than overwritten.
                    boolean append = dbf.exists();
                    dbfs = new FileOutputStream(dbfile, append);

                    // create PrintStream from FileOutputStream
                    dbOut = new PrintStream(dbfs, AUTO_FLUSH);

                    setFileOpened(true);
                    Console.switchIO(dbOut); // Redirect all IO to the file
                    if (header_emitted == false) {
                        // Lists every address the local host name resolves to; a failed lookup
                        // ends in the catch block below, after the streams were already
                        // redirected.
                        InetAddress addr[] = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
                        dbOut.println("------------ CLC Identification -----------------------");
                        dbOut.println("IBM(R) Sterling Connect:Enterprise(R) Command Line Client (Secure FTP)");
                        dbOut.println("Release=1.3.00 Build="+CeftpInternal.PROD_BLD);
                        dbOut.println("------------ Local Host Information -------------------");
                        for (int ct=0; ct < addr.length; ct++)
                            dbOut.println("NIC " + ct + " = " + addr[ct]);

                        dbOut.println("------------ System Properties ------------------------");
                        // Properties.store writes a date comment line followed by every system
                        // property as an escaped key=value line.
                        System.getProperties().store(dbOut, null);
                        dbOut.println("-------------End of System Properties -----------------");
                        header_emitted = true;

                    }
                }
                catch (Exception e) {
                        // the standard streams go back to the console and the file is closed
                        Console.reset();
                        if (dbOut != null && dbOut != System.out) dbOut.close();
                        System.out.println("Error opening debug file \"" + dbfile + "\": " + e.getMessage());
                        dbOut = System.out;
                        setFileOpened(false);
                }

                // True only when the file was opened and the header, if due, was written without
                // an exception.
                return  getFileOpened();

        }

        OutputStream getDebugOutputStream() {
                return dbOut;
        }

        PrintStream getDebugPrintStream() {
                return dbOut;
        }

        public void setTrace(boolean mode) {
            trace = mode;
        }

        public boolean getTrace() {
            return trace;
        }

        public void setVerbose(boolean mode) {
            verbose_flag = mode;
        }

        public boolean getVerbose() {
            return verbose_flag;
        }

        public void setDebugLevel(int level) {
            debug_level = level;
        }

        public int getDebugLevel() {
            return debug_level;
        }

        protected void setFileOpened(boolean mode) {
                file_opened = mode;
        }

        public boolean getFileOpened() {
                return(file_opened);
        }


        public void setDebugFile(String dbfile){
                String slash = System.getProperty("file.separator");

                // A name without a separator is placed in the working directory, so trace.log
                // becomes user.dir plus separator plus trace.log; the file is not opened here.
                db_file = (dbfile.indexOf(slash) < 0 ? System.getProperty("user.dir") + slash + dbfile : dbfile);
        }

        public String getDebugFile(){
                return(db_file);
        }

    /**
     * Same filter and timestamp as cetrace, but leaves the stored error code untouched.
     */
    private void trcout(int dl, String msg) {

        if (getTrace() == false || getDebugLevel() < dl)
            return;
        String dt = Calendar.getInstance().getTime().toString();

        String fmt = dt + " " + msg;
        dbOut.println(fmt);

    }

    void trcenter(int dl, String rtnNam) {
            trcout(dl, "->" + rtnNam);
    }

    /**********************************************************************
     * trcexit: return rtnVal. Also write an exit trace entry.
     *
     ***********************************************************************/
    int trcexit(int dl, String rtnNam, int rtnVal) {
            // Lets a caller trace the exit and return its value in one expression, as in return
            // ce.trcexit(2, "flist", rc).
            trcout(dl, "<-" + rtnNam);
            return rtnVal;
    }

}
