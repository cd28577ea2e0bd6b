package com.obbenor.clc;

//The password manager class
class PwdTerm {
     /**
      * Implemented in the library loaded by the constructor; calling it before any load throws
      * UnsatisfiedLinkError.
      */
     static public native String pwdstring();  
  
     //Loads the native library from the given path
     public PwdTerm( String path_to_dll ) {
      Runtime.getRuntime().load(path_to_dll);
     }
}
