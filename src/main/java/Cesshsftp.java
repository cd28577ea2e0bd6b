import com.obbenor.clc.Buildinfo;
import com.obbenor.sshclc.CesshsftpMain;

public class Cesshsftp {
    /**
     * Prints the banner, then passes every argument unchanged to CesshsftpMain.main.
     */
    public static void main(String[] args) {
        // Don't change this
        System.out.println("======================================================================");
        // No space follows "Build", so buildnum "26" prints as "Build26".
        System.out.println("IBM(R) Sterling Connect:Enterprise(R) Command Line Client v1.3.00, Build" + Buildinfo.buildnum);
        System.out.println("(C) Copyright IBM Corp.  2003, 2011 All Rights Reserved.");
        System.out.println("IBM and the IBM logo are Trademarks of International Business Machines.");
        System.out.println("======================================================================");
        System.out.println("");

        CesshsftpMain.main(args);
    }
}
