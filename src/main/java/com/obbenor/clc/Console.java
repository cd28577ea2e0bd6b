package com.obbenor.clc;

import java.io.PrintStream;

public class Console {
 
    /**
     * Saved at class load so that reset can restore the original streams after switchIO.
     */
    static PrintStream out = System.out; 
    static PrintStream err = System.err;
    
    private static boolean switched = false;
    
    private static CError ce = CError.getInstance();

    static void switchIO(PrintStream ps){
        System.setOut(ps);  // From here on standard output goes to the file
        System.setErr(ps);   // All writes to the error stream will end up in the file
        switched = true;
    }
    
    static void reset(){
        System.setOut(out);
        System.setErr(err);
        switched = false;
        
    }
    
    static boolean isSwitched(){
        return switched;
    }

    /**
     * Writes to the saved original stdout, not the redirected one, after a level-0 trace.
     */
    static void println( String msg ) {
        ce.cetrace(msg); 
        out.println(msg);
    }

}
