/*
 * Keeps the release, build number and product name in static fields and joins them into one
 * version string, "name release,build".
 */
package com.obbenor.sshclc;

import com.obbenor.clc.Buildinfo;

/**
 * @version        1.3.00
 */
public class CesftpVersion {
    protected static String release = "1.3.00"; //$NON-NLS-1$
    /**
     * This value is read from Buildinfo once, when the class is initialized.
     */
    protected static String build = Buildinfo.buildnum;
    protected static String productname = "IBM(R) Sterling Connect:Enterprise(R) Command Line Client"; //$NON-NLS-1$
    protected static String verStr;

    
    public String getRelease() {
        return release;
    }
    public void setRelease(String release) {
        // The instance setters write the static fields, so a change made through any instance is
        // seen by every caller, including getVerStr.
        CesftpVersion.release = release;
    }
    public String getBuild() {
        return build;
    }
    public void setBuild(String build) {
        CesftpVersion.build = build;
    }
    public String getProductname() {
        return productname;
    }
    public void setProductname(String productname) {
        CesftpVersion.productname = productname;
    }
    
    public static String getVerStr() {
            // The string is rebuilt on every call, so it reflects the latest setter values. For
            // example, release "1.3.00" with build "42" gives "<name> 1.3.00,42".
            verStr = productname + " " + release + "," + build; //$NON-NLS-1$ //$NON-NLS-2$
        return verStr;
    }
    public void setVerStr(String verStr) {
        CesftpVersion.verStr = productname + " " + release + "," + build;; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String toString() {
        return productname + " " + release + "," + build; //$NON-NLS-1$ //$NON-NLS-2$
        
    }
}
