package com.obbenor.clc;

import java.io.File;
import java.io.IOException;

/**
 *  FileTransfer is a generic FTP file transfer.  It is an abstract base
 *  class for all of the classes that implement the file transfer commands.
 */
public abstract class FileTransfer extends Transfer
{
    protected File localFile;
    protected String remoteName;
    protected boolean restart = false;
    CeftpInternal ftp;
    public FileTransfer(CError ce,
                        CeftpInternal ftp,
                        File fs,
                        String rs,
                        String type)
    {
        super(ce, ftp, type);
        this.ftp = ftp;
        localFile = fs;
        remoteName = rs;
    }

    /**
     *  getHostFileSize uses the data from a RETR - to calculate the number
     *  of bytes to be retrieved from the host.
     */
    protected int getHostFileSize()
    {
        // Returns the number just before the last " bytes)" in the reply, e.g. "(1234 bytes)"
        // gives 1234. Returns -1 when it cannot be parsed.
        int length = -1;
        try {
            String msg = ftp.getReply().getMessage();
            //Get the size from the RETR reply.
            int en = msg.lastIndexOf(" bytes)");
            int sp = en-1;
            if (sp > 0) {
                for (; Character.isDigit(msg.charAt(sp)) ; sp--)
                    ;
            }
            length = Integer.parseInt(msg.substring(sp+1, en));
        }
        catch (Exception e) {
        }
        return length;
    }

    /**
     *  getHostFileSize uses the data from a RETR - to calculate the number
     *  of bytes to be retrieved from the host.
     */
    protected int getHostFileSize(CeftpInternal ftp)
    {
        // Same parse as above, on the given session. A parse failure is also logged to
        // Console.out.
        int length = -1;
        try {
            String msg = ftp.getReply().getMessage();
            //Get the size from the RETR reply.
            int en = msg.lastIndexOf(" bytes)");
            int sp = en-1;
            if (sp > 0) {
                while (Character.isDigit(msg.charAt(sp)))
                    sp--;
                length = Integer.parseInt(msg.substring(sp+1, en));
            }
        }
        catch (Exception e) {
            Console.out.println("Exception: getHostFileSize emsg:" + e.getMessage());
        }
        return length;
    }


    /**
     * Restart is allowed only when the transfer was aborted or failed.
     */
    public boolean isRestartable()
    {
        return (state.getState() == TransferEvent.ERROR ||
                state.getState() == TransferEvent.ABORTED);
    }

    /**
     * restart is set before start() so that start() can see it; otherwise nothing happens.
     */
    public void restart()
    throws IOException, FtpError
    {
        if (isRestartable()) {
            restart = true;
            start();
        }
    }
}
