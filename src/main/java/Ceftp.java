import com.obbenor.clc.Buildinfo;
import com.obbenor.clc.CeftpInternal;

/**
 * Main driver for the Text Interface (ceftp)
 */
class Ceftp {
   /**
    * Prints the copyright information and invokes CeftpInternal.main().
    *
    * @param args   arguments
    *
    */

   public static void main(String[] args)
   {
       // Don't change this
       System.out.println("==============================================================================");
       // The build number is appended directly after "Build", so buildnum "26" prints as
       // "Build26".
       System.out.println("IBM(R) Sterling Connect:Enterprise(R) Command Line Client (Secure FTP) v1.3.00, Build" + Buildinfo.buildnum);
       System.out.println("(C) Copyright IBM Corp.  2003, 2011 All Rights Reserved.");
       System.out.println("IBM and the IBM logo are Trademarks of International Business Machines.");
       System.out.println("==============================================================================");
       System.out.println("");

       // The banner is printed before any argument handling, all of which happens in
       // CeftpInternal.main.
       CeftpInternal.main(args);
   }


}
