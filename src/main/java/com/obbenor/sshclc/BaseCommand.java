package com.obbenor.sshclc;

import com.jcraft.jsch.ChannelSftp;

public  interface BaseCommand extends CommonAttributes {
     /**
      * Interface fields are implicitly public static final, so cmd is a constant that always stays
      * null.
      */
     static public String   cmd = null;
   
    /**
     *  Executes the given sftp command.
     *  @param  command  A complete sftp command to be executed. 
     *  @param sftp   A connection to the SFTP Server.
     *  @return boolean Returns false if processing should stop, true otherwise
     *                  
     */
    public abstract boolean doIt( String command, ChannelSftp sftp);
}
