/*
 * Loads a native library through PwdTerm at pathname, with loadLib reporting a thrown Exception as
 * false; getMaskedPwd then calls its native pwdstring.
 */
package com.obbenor.clc;

//Wrapper of PwdTerm class
public class SSHPwd {
public String pathname;
public PwdTerm pwd_term;

public SSHPwd(String pathname) {
	this.pathname=pathname;
}


public boolean loadLib() {
try{
pwd_term = new PwdTerm( this.pathname );
}catch(Exception e){return false;}
return true;
}
  
public String getMaskedPwd() {
 return(pwd_term.pwdstring());
 }
}
