package com.obbenor.clc;

import com.certicom.net.ssl.SSLSocket;
import com.certicom.net.ssl.SSLSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 *
 * This class is used to handle data transfers. Subclasses must override the
 * doIt method to actually transfer the data using the data socket opened
 * through either openDataConnection or openpsvDataConnection.
 */
public abstract class Transfer
{
    /**
     * Carriage Return character: 13 (0x0D)
     */
    protected static final int CR = 0x0D;

    /**
     * Line feed character: 10 (0x0A)
     */
    protected static final int LF = 0x0A;

    /**
     * Carriage Return and Line Feed characters
     */
    static final byte[] CRLF =
    {
        CR, LF
    };

    /**
     * Line separator -- the default is probably the right thing to do, but you
     * can override it if needed.
     */
    protected static final String LINESEP = System.getProperty(
            "line.separator",
            "\n");

    /**
     * Progress message interval
     */
    protected static final int PROGRESS_INTERVAL = 1000;

    /**
     * FTP instance to use for the data transfer.
     */
    protected CeftpInternal ftp;

    /**
     * Error log
     */
    protected CError ce;

    /**
     * Data connection socket
     */
    protected java.net.Socket dataSocket;

    /**
     * Data connection socket for SSL
     */
    protected SSLSocket dataSSLSocket;

    /**
     * FTP command to use to initiate the data transfer
     */
    protected String command;

    /**
     * Abort flag; set when we want to halt the data transfer
     */
    protected boolean aborted;

    /**
     * TransferEvent (state info about current file being transferred)
     */
    TransferEvent state;

    /**
     * Host address of data connection
     */
    InetAddress realHost;

    /**
     * Host port of data connection
     */
    int realPort;

    /**
     * Sets up a Transfer instance with the FTP object. The doIt method is
     * subsequently used to actually transfer data.
     */
    public Transfer(CError pce, CeftpInternal PFtp, String pCommand)
    {
        // pce must be non-null because the trace call uses it before any field is set.
        pce.cetrace(1, "Transfer calling command<" + pCommand + ">", 0);
        this.ftp = PFtp;
        this.command = pCommand;
        this.ce = pce;

    }

    /**
     * Aborts this file transfer
     */
    public void abort()
    {
        // The flag is set before the socket is closed, so start() sees it once doIt() fails or
        // returns. Only the socket matching the static security_active mode is closed, and close
        // errors are dropped because the socket may already be closed.
        aborted = true;
        try
        {
            if (CeftpInternal.security_active)
            {
                dataSSLSocket.close();
            }
            else
            {
                dataSocket.close();
            }
        }
        catch (Exception e)
        {
            // just ignore it
        }

        // Clearing the reference makes start()'s finally block skip this socket instead of closing
        // it again.
        if (CeftpInternal.security_active)
        {
            dataSSLSocket = null;
        }
        else
        {
            dataSocket = null;
        }
    }

    /**
     * subclasses can override this method if they need to perform any after
     * data transfer operations. It will be called after the transfer, before
     * the data connection is closed.
     */
    protected void after() throws FtpError, IOException
    {
    }

    /**
     * subclasses can override this method if they need to perform any after
     * data transfer operations using the given FTP instance.
     */
    protected void after(final CeftpInternal pFtp) throws FtpError, IOException
    {
        // nothing to do
    }

    /**
     * subclasses can override this method if they need to perform any before
     * data transfer operations. It will be called after the data connection
     * has been set up (PORT sent or passive connection opened), but before
     * the data transfer command is issued
     */
    protected void before(final CeftpInternal pFtp) throws FtpError, IOException
    {
        // nothing to do
    }

    /**
     * This method is called after the server's reply to the transfer has been
     * read. If the file transfer was aborted, it sends the abort command on
     * the control socket.
     *
     */
    protected void checkAborted() throws FtpError, IOException
    {
        // ABOR goes out only after an abort() call. An FtpError is swallowed, but an IOException
        // on the control connection still propagates.
        if (aborted)
        {
            try
            {
                ftp.command("ABOR");
            }
            catch (FtpError e)
            {
                // ignore the error; it's probably because we already
                // received the abort at the server

            }
        }
    }

    /**
     * Subclasses must override this method to implement the actual data
     * transfer, using the data connection socket opened by start().
     */
    protected abstract void doIt(CError PceLog, CeftpInternal ftp)
            throws IOException;

    /**
     * Opens the data connection through which all data will be sent or
     * received. This data connection takes place on a port supplied by
     * PortRangeSocketFactory on the same IP address used for the FTP control
     * connection.
     *
     * After the timeout specified in the controlling FTP instance
     * elapses, the ServerSocket's accept() call fails with a
     * SocketTimeoutException.
     *
     */
    protected ServerSocket openDataConnection() throws FtpError, IOException
    {
        // The listening socket must exist before PORT is sent, because the server connects to it
        // once the transfer command arrives.
        final ServerSocket dataFactory =
                PortRangeSocketFactory.PRServerSocket(ftp, ce);
        final int timeout = ftp.getTimeout();
        // A timeout of zero or less leaves the socket without a timeout, so accept() can block
        // indefinitely.
        if (timeout > 0)
        {
            dataFactory.setSoTimeout(timeout);
        }

        // The PORT address is the local side of the control connection, so the server connects
        // back through the same interface. It assumes a dotted IPv4 address, since only '.' is
        // turned into ','.
        final String localAddr =
                ftp.controlSocket.getLocalAddress().getHostAddress();
        final int localPort = dataFactory.getLocalPort();
        ftp.command("PORT " + localAddr.replace('.', ',') + ","
                + ((localPort & 0xff00) >> 8) + "," + (localPort & 0xff));
        return dataFactory;

    }

    /**
     * Retrieves the port and IP address of the SERVER side socket through which
     * the client socket will establish a data connection. This alternative to
     * openDataConnection is possible will a "PASV" command is sent.
     */
    protected Socket openpsvDataConnection() throws FtpError, IOException
    {
        ftp.command("PASV");
        final String replyStr = ftp.getReply().getMessage();
        // Takes the text between the first '(' and the first ')' and turns commas into dots. For
        // example, "(10,0,0,7,19,137)" becomes "10.0.0.7.19.137". A reply without ')' throws
        // StringIndexOutOfBoundsException here.
        final String hostport =
                replyStr.substring(replyStr.indexOf('(') + 1,
                        replyStr.indexOf(')')).replace(',', '.');
        // TODO I'm not sure if I handle the failure if this case is encountered
        // 227 Entering Passive Mode (0,0,0,0,0,0)
        int idx = 0;
        // After four scans, idx is the position of the fourth dot, which separates the address
        // from the two port bytes.
        for (int i = 0; i < 4; i++)
        {
            idx = hostport.indexOf('.', idx + 1);
        }
        final String remoteIP = hostport.substring(0, idx);

        idx++;
        final int nextdot = hostport.indexOf('.', idx);
        final int msb = Integer.parseInt(hostport.substring(idx, nextdot));
        final int lsb =
                Integer.parseInt(hostport.substring(nextdot + 1));
        // This rebuilds the port from its two bytes, for example 19*256+137 = 5001. A non-numeric
        // field makes the Integer parse above throw NumberFormatException.
        final int remotePort = msb * 256 + lsb;
        /*
         * Open a socket to the peer on its data exchange port.
         */
        final Socket ret = PortRangeSocketFactory.PRSocket(ftp.host, remotePort, ftp, ce);
        if(ret == null) Console.out.println("Transfer::openpsvDataConnection(): socket failed!!!!!!!");
        // A null socket is handed back to the caller unchanged.
        return ret;
    }

    /**
     * Promote a java.net.Socket to an SSLSocket. This method is called after
     * the socket is connected to the other side.
     */
    protected SSLSocket promoteSocketToSSLSocket(
            final Socket socket,
            final boolean isclient) throws IOException
    {
        final SSLSocketFactory factory =
                ftp.sslParams.getSSLContext().getSocketFactory();

        ce.cetrace("promoteSocketToSSLSocket: "
                + "handshake=" + isclient
                + " socket: " + socket);

        // Open a SSL socket layer on top of the normal socket.
        final SSLSocket mySocket = (SSLSocket) factory.createSocket(
                socket,
                socket.getInetAddress().toString(),
                socket.getPort(),
                true);

        // Set the "socket layer" socket to have the appropriate
        // ciphers and key exchanges enabled
        final String cCipher[] = ftp.sslParams.getSupportedCipherSuite();
        // This replaces the socket's enabled suites with the list configured in sslParams.
        mySocket.setEnabledCipherSuites(cCipher);

        // Add to the socket a class to be notified when SSL handshaking
        // completed.
        mySocket.addHandshakeCompletedListener(new SSLHandshakeListener(
                "Data Socket"));

        ce.cetrace("Transfer: promoteSocketToSSLSocket: returning socket: " + mySocket);
        return mySocket;
    }

    /**
     * Retrieves the port and IP address of the SERVER side socket through which
     * the client socket will establish a data connection. This alternative to
     * openDataConnection is possible will a "PASV" command is sent.
     */
    protected SSLSocket openpsvSSLDataConnection() throws FtpError, IOException
    {
        // Passive SSL first opens a plain TCP connection and then layers SSL over it.
        final Socket retSocket = openpsvDataConnection();
        return promoteSocketToSSLSocket(retSocket, false);
    }

    /**
     * This method is called when the data transfer should begin. You can
     * override this if you need to do some additional setup for the FTP
     * command.
     */
    public void start() throws FtpError, IOException
    {

        // The flag is reset so an abort() from an earlier run does not trigger ABOR on this one.
        // exception records the failure kind: 0 for none, 1 for FtpError, 2 for any other failure.
        aborted = false;
        int exception = 0;
        ServerSocket dataFactory = null;
        String exceptMsg = "";
        ce.trcenter(2, "start()");
        try
        {
            if (!ftp.pasvmode)
            {
                ce.cetrace(3, "IPC: Opening a regdataConnection", 0);
                // Active mode order: listen and send PORT, then call before(), then send the
                // command, and only then accept the server's inbound connection.
                dataFactory = openDataConnection();
                before(ftp);
                ftp.command(command);
                ce.cetrace(3, "IPC: "
                        + "Issuing accept to listen for server connection",
                        0);
                if (CeftpInternal.security_active)
                {
                    final Socket retSocket = dataFactory.accept();
                    ce.cetrace("Transfer: accept "
                            + "got socket: " + retSocket.toString());
                    dataSSLSocket = promoteSocketToSSLSocket(retSocket, false);
                    ce.cetrace("Transfer: returning socket: "
                            + (dataSSLSocket == null ? "null" :
                                    dataSSLSocket.toString()));
                }
                else
                {
                    // After a 550 reply the server will not connect, so accept() is skipped rather
                    // than left to block until the timeout.
                    if (CeftpInternal.command_code == 550)
                    {
                        exception = 2;
                    }
                    else
                    {
                        dataSocket = dataFactory.accept();
                    }
                }
            }
            else
            {
                ce.cetrace(3, "IPC: Opening a pasvdataConnection", 0);
                // Passive mode order: connect to the server first, then send the command.
                if (CeftpInternal.security_active)
                {
                    dataSSLSocket = openpsvSSLDataConnection();
                }
                else
                {
                    dataSocket = openpsvDataConnection();
                }
                before(ftp);
                ftp.command(command);
            }
            if (!CeftpInternal.security_active && dataSocket != null
                    && ftp.getTrace())
            {
                final String dataServerIp =
                        dataSocket.getInetAddress().toString();
                final String dataClientIp =
                        dataSocket.getLocalAddress().toString();
                final int dataServerPort = dataSocket.getPort();
                final int dataClientPort = dataSocket.getLocalPort();
                ce.cetrace(3,
                        "IPC:\n" + "\t\t:Host_addr=" + dataServerIp + "; "
                                + "Hport=" + dataServerPort + "\n" + "\t\t:"
                                + "Client_addr=" + dataClientIp + "; Cport="
                                + dataClientPort + "\n\t\t:",
                        0);
            }
            else if (CeftpInternal.security_active && dataSSLSocket != null
                    && ftp.getTrace())
            {
                final String dataServerIp =
                        dataSSLSocket.getInetAddress().toString();
                final String dataClientIp =
                        dataSSLSocket.getLocalAddress().toString();
                final int dataServerPort = dataSSLSocket.getPort();
                final int dataClientPort = dataSSLSocket.getLocalPort();
                ce.cetrace(3,
                        "IPC (Secure):\n" + "\t\t:Host_addr=" + dataServerIp + "; "
                                + "Hport=" + dataServerPort + "\n" + "\t\t:"
                                + "Client_addr=" + dataClientIp + "; Cport="
                                + dataClientPort + "\n\t\t:",
                        0);
            }
            else if (dataSocket == null && dataSSLSocket == null
                    && ftp.getTrace())
            {
                ce.cetrace(3, "IPC: data connection closed prematurely", 1);
            }
            ce.cetrace(3, "start: ftp.getTimeout", 0);
            // The control timeout is also applied to data reads and writes, but only when it is
            // positive.
            final int timeout = ftp.getTimeout();
            if (timeout > 0)
            {
                ce.cetrace(3, "start: dataSocket.setSoTimeout", 0);
                if (CeftpInternal.security_active)
                {
                    dataSSLSocket.setSoTimeout(timeout);
                }
                else
                {
                    dataSocket.setSoTimeout(timeout);
                }

            }
            ce.cetrace(3, "Transfer:start:doIt", 0);
            try
            {
                // readReply() consumes the server's completion reply for the transfer. ABOR is
                // sent only after that reply, so both replies stay in order on the control
                // connection.
                doIt(ce, ftp);
                ce.cetrace(2, "start: readReply()", 0);
                ftp.readReply();
                if (aborted)
                {
                    ce.cetrace(2, "start: checkAborted", 1);
                    checkAborted();
                }
            }
            catch (FtpError e)
            {
                // Failures from doIt() are recorded rather than thrown, so the finally block can
                // close the sockets before deciding what to throw.
                exception = 1;
                exceptMsg =
                        "Ftp Code:" + e.getReplyCode() + " msg:" + e.getMessage();
                ce.cetrace(2, "NOTE:FtpError_Exception in doIt:"
                        + exceptMsg, 1);
            }
            catch (Exception e)
            {
                ce.cetrace(2, "Transfer: exception"
                        +" is a "+e.getClass().getName(), 0);
                exceptMsg = e.getMessage() + " ";
                ce.cetrace(2, "Transfer: NOTE: Exception in doIt:"
                        + exceptMsg, 1);
                exception = 2;
                // An abort() that made doIt() fail still reads the transfer reply and sends ABOR.
                if (aborted)
                {
                    ftp.readReply();
                    checkAborted();
                }
            }
        }
        catch (FtpError e)
        {
            exception = 1;
            exceptMsg =
                    "Ftp Code:" + e.getReplyCode() + " msg:" + e.getMessage();
            ce.cetrace(2, "NOTE:FtpError_Exception in doIt:" + exceptMsg,
                    1);
        }
        catch (Exception e)
        {
            exception = 2;
            // Setup failures force command_code to 500 so that the 226 check below cannot hide
            // them.
            CeftpInternal.command_code = 500;
            exceptMsg = e.getMessage() + " ";
            ce.cetrace(2, "Exception in start() " + "reason:" + exceptMsg, 1);
        }
        finally
        {
            try
            {
                // after() runs before the data sockets are closed, and any exception it throws is
                // discarded.
                after();
            }
            catch (Exception e)
            {
                // just ignore it
            }
            // Only the socket for the current security mode is closed and cleared.
            if (!CeftpInternal.security_active && dataSocket != null)
            {
                try
                {
                    dataSocket.close();
                }
                catch (Exception e)
                {
                    // just ignore it
                }
                dataSocket = null;
            }
            if (CeftpInternal.security_active && dataSSLSocket != null)
            {
                try
                {
                    dataSSLSocket.close();
                }
                catch (Exception e)
                {
                    // just ignore it
                }
                dataSSLSocket = null;
            }
            if (dataFactory != null)
            {
                try
                {
                    dataFactory.close();
                }
                catch (Exception e)
                {
                    // just ignore it
                }
                dataFactory = null;
            }
            // e.getMessage() + " " turns a null message into "null ". These checks replace it, and
            // any message containing "null" after its first character, with a generic text.
            if (exceptMsg == null)
            {
                exceptMsg = "DataTransfer failed; reason unknown";
            }
            if (exceptMsg.indexOf("null") > 0)
            {
                exceptMsg = "DataTransfer failed; reason unknown";
            }
            if (exceptMsg.equals("null"))
            {
                exceptMsg = "DataTransfer failed; reason unknown";
            }
            if (exceptMsg.equals("null "))
            {
                exceptMsg = "DataTransfer failed; reason unknown";
            }
            ce.cetrace(3, "start():Exception=" + exception +
                    ";Exception mesg=" + exceptMsg +
                    ";Command_code=" + CeftpInternal.command_code, 0);
            // A 226 reply means the server completed the transfer, so recorded failures are not
            // rethrown. exception 1 is rethrown as an FtpError built from the last reply, and 2 as
            // an IOException.
            if (CeftpInternal.command_code != 226)
            {
                if (exception == 1)
                {
                    throw new FtpError(ftp.getReply());
                }
                else if (exception == 2)
                {
                    throw new IOException(exceptMsg);
                }
            }
        }
        // This exit trace is reached only when start() returns normally.
        ce.trcexit(2, "start()", 0);
    }

}
