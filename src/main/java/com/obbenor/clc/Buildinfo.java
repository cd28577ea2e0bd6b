package com.obbenor.clc;

 /**
 * Stores the Build numbers
 */

public class Buildinfo {


    /**
     * Appended verbatim after "Build" in both startup banners.
     */
    public static String buildnum = "26";
}
