package com.obbenor.sshclc;

import java.io.IOException;

public class PasswordField
{
   /**
    * Reads one line a byte at a time while MaskPwd hides the echo. Masking stops at the first byte
    * read. End of input ends the line too.
    */
   String getPassword(String promptMsg) throws IOException {
      
      String password = "";
      MaskPwd maskPwd = new MaskPwd(promptMsg);
      Thread mask = new Thread(maskPwd);
      mask.start();
 
      char c;
      
      while (true) {
         
    	 c = (char) System.in.read();
         // stop masking
         maskPwd.stopMasking();
         
         // check different carriage return patterns
         if (c == (char) -1) { // end of input: read returned -1
             break;
         } else if (c == '\r') {
             // After '\r' the next byte is read. It ends the input if it is '\n' and is discarded
             // otherwise.
             c = (char) System.in.read();
             if (c == '\n') {
                 break;
             } else {
                 continue;
             }
         } else if (c == '\n') {
             break;
         } else {
             password += c;
         }        
      }
      
      return password;
         
   }
  
}
