/*
 * Uploads a local file over the data connection, sending APPE when restart is true and STOR
 * otherwise. before opens the local file as text lines for type A or raw bytes for other types.
 * doIt sends it through the plain or SSL socket, firing start, progress and end events through
 * CeftpInternal. It then closes the socket unless aborted and closes the local file in every case.
 */
package com.obbenor.clc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class StreamPut
	extends StreamTransfer {

	private FileInputStream			fis=null;
	private BufferedInputStream		binaryFile=null;
	private FileReader				fr=null;
	private BufferedReader			asciiFile=null;
	private boolean                 isBinaryTransfer = false;
	
	private void closeFile()
		throws IOException {
		
		// Closing the buffered reader also closes the underlying file stream; clearing both
		// references makes a repeat call do nothing.
		if (binaryFile != null) {
			binaryFile.close();
			binaryFile	= null;
			fis			= null;			
		}
				
		if (asciiFile != null) {
			asciiFile.close();
			asciiFile	= null;
			fr			= null;
		}
	}

	public StreamPut(CError ce, CeftpInternal aCeftpInternal, File localFile,  String remoteName, boolean restart) {
		super(ce, aCeftpInternal, localFile, remoteName, (restart ? "APPE " : "STOR ") + remoteName);
	}

	protected void before(CeftpInternal aCeftpInternal) throws FtpError, IOException {
		isBinaryTransfer = true;
		
		if(aCeftpInternal.getType() == "A"){
			isBinaryTransfer = false;
		}
		
		if( isBinaryTransfer )
		{
			fis = new FileInputStream(localFile);
			binaryFile	= new BufferedInputStream(fis, 65536);
		}
		else
		{
			fr = new FileReader(localFile);
			asciiFile = new BufferedReader( fr, 65536 );
		}
	}

	protected void asciiPut(BufferedOutputStream out, CeftpInternal aCeftpInternal, CError ce)
		throws IOException {

		String			inline=null;
			
		ce.trcenter(2, "StreamPut:asciiPut()");

		while ((inline = asciiFile.readLine()) != null) {
			// Each line is re-terminated with CRLF whatever the local line ending was, and total
			// counts its characters plus 2: a 10-character line adds 12.
			out.write(inline.getBytes());
			out.write(CRLF);
			total += inline.length() + 2;
            
            if (System.currentTimeMillis() > lastEvent + PROGRESS_INTERVAL) {
				lastEvent = System.currentTimeMillis();
				state.update(total, lastEvent - start);
				aCeftpInternal.fireTransferProgressEvent(state);
			}
        }

		// The buffered wrapper is never closed, so this flush pushes its last bytes to the socket
		// stream before doIt closes the socket.
		out.flush();
  		ce.cetrace(2, state.toString(), 0);

		ce.trcexit(2, "StreamPut:asciiPut()", 0);
  	}

  	protected void binaryPut(BufferedOutputStream out, CeftpInternal aCeftpInternal, CError ce)
		throws IOException {
  		
  		int			rc=0;
  		byte[]   	outbuf=new byte[aCeftpInternal.getBufferSize()];

		ce.trcenter(2, "StreamPut:binaryPut()");

		// Each chunk of up to getBufferSize bytes is written as read; -1 marks the end of the
		// file.
		while ((rc = binaryFile.read(outbuf)) != -1) {
			out.write(outbuf, 0, rc);			
			total += rc;

			if (System.currentTimeMillis() > lastEvent + PROGRESS_INTERVAL) {
				lastEvent = System.currentTimeMillis();
				state.update(total, lastEvent - start);
				aCeftpInternal.fireTransferProgressEvent(state);
			}
		}
		
		out.flush();

		ce.cetrace(2, state.toString(), 0);
		ce.trcexit(2, "StreamPut:binaryPut()", 0);
	}
  
	protected void doIt(CError ce, CeftpInternal aCeftpInternal) throws IOException {

		OutputStream					out=null;
		Socket                          writerSocket;

		// The socket is chosen once so the write, the close and the error path all use the same
		// one.
		writerSocket = ( (aCeftpInternal.security_active) ? dataSSLSocket : dataSocket ) ;

        try {

            out = writerSocket.getOutputStream();

			state = new TransferEvent(aCeftpInternal, TransferEvent.PUT, localFile.getName(), localFile.length());
			start = System.currentTimeMillis();
			lastEvent = start;
			aCeftpInternal.fireTransferStartedEvent(state);

			try {

				// For both types a zero-length local file skips the copy methods and only writes
				// zero bytes and flushes, so the upload is just opening and then closing the data
				// connection.
				if(aCeftpInternal.getType() == "A"){
					// Check for zero-length file
					if (localFile.length() > 0) 
						asciiPut( new BufferedOutputStream(out), aCeftpInternal, ce );
					else
					{
                        byte[] b0 = new byte[1];

						ce.cetrace("asciiPut: Zero length file encountered: " + localFile.getPath());
                        out.write(b0,0,0);
                        ce.cetrace("after zero length write");
                        out.flush();
                        ce.cetrace("after flush...");
					}
				}
				else{

					// Check for zero-length file
					if (localFile.length() > 0) 
						binaryPut(new BufferedOutputStream(out), aCeftpInternal, ce);
					else
					{
                         byte[] b0 = new byte[1];

						ce.cetrace("binaryPut: Zero length file encountered: " + localFile.getPath());
                        out.write(b0,0,0);
                        ce.cetrace("after zero length write");
                        out.flush();
                        ce.cetrace("after flush...");
					}
				}

				// Closing the data socket is what tells the server the stream has ended, so it
				// happens here on success; after an abort the socket and its references are left
				// as they are.
				if ( !aborted ) {
                    ce.cetrace("Calling close on writerSocket.");
					writerSocket.close();
                    ce.cetrace("After close on writerSocket.");
					writerSocket = null;
					dataSocket = null;
					dataSSLSocket = null;
				}
			
			} catch (SocketException e) {
				// On an unexpected SocketException the socket is closed before rethrowing,
				// ignoring any close failure; during an abort the exception is dropped and the
				// ended event reports ABORTED.
				if (!aborted) {
					ce.cetrace("StreamPut: SocketException in doIt: " + e.getMessage());
					try {
						writerSocket.close();
					} catch (Exception ex) {}
					
					throw e;
				}
			}

			state.update(total, System.currentTimeMillis() - start);
			state.setState(aborted ? TransferEvent.ABORTED : TransferEvent.COMPLETED);
			aCeftpInternal.fireTransferEndedEvent(state);

			if(total > 0){  
			 	Console.out.println(state.toString());
		  	 }
			else{
		  			 // Nothing transferred: no line break after the summary
		  			 Console.out.print(state.toString());    
		  	 }  			 
	
		} finally {
			// The local file is closed whatever happens, while the socket is closed only on the
			// paths above.
			closeFile();
		}
	}
}
