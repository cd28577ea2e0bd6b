/*
 * Downloads a remote file over the data connection, with RETR and the remote name as the command.
 * before deletes an old local file unless restarting, then opens a buffered character writer for
 * type A or a byte stream otherwise. doIt needs those writers: it picks the plain or SSL socket,
 * fires start, progress and end events through CeftpInternal, and copies the data. It then closes
 * the socket and the file, and after closes the file again if still open.
 */
package com.obbenor.clc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;

public class StreamGet
	extends StreamTransfer {

	private FileOutputStream		fos = null;
	private BufferedOutputStream	binaryFile = null;
	private FileWriter				fw = null;
	private BufferedWriter			asciiFile = null;
	private	boolean					isBinaryTransfer = false;

	private void CloseFile()
		throws IOException {
		
		// Closing the buffered wrapper also closes the file stream beneath it, so only the
		// references are cleared; nulling them makes a later call, such as from after once doIt's
		// finally has run, do nothing.
		if (binaryFile != null) {
			binaryFile.close();
			binaryFile	= null;
			fos			= null;			
		}
		
		if (asciiFile != null) {
			asciiFile.close();
			asciiFile	= null;
			fw			= null;
		}
	}
		
	public StreamGet(CError ce, CeftpInternal aCeftpInternal, File localFile, String remoteName) {

		super(ce, aCeftpInternal, localFile, remoteName, "RETR " + remoteName);
	}

	protected void asciiGet(BufferedReader in, CeftpInternal aCeftpInternal, CError ce) throws IOException { 

		String			inlines		= null;

		ce.trcenter(2, "StreamGet:asciiGet()");

		// readLine strips the line ending, so each line is written back with LINESEP and total
		// adds 2 for it: a 10-character line adds 12.
		while ((inlines = in.readLine()) != null) {
			asciiFile.write(inlines, 0, inlines.length());
			asciiFile.write(LINESEP, 0, LINESEP.length());
			total += inlines.length() + 2;

			// Progress events are throttled: one fires only when more than PROGRESS_INTERVAL ms
			// have passed since the last, with elapsed time measured from start.
			if (System.currentTimeMillis() > lastEvent + PROGRESS_INTERVAL) {
				lastEvent = System.currentTimeMillis();
				state.update(total, lastEvent - start);
				aCeftpInternal.fireTransferProgressEvent(state);
			}
		}

		ce.cetrace(2, state.toString(), 0);
		ce.trcexit(2, "StreamGet: asciiGet()", 0);
	}

	protected void binaryGet(BufferedInputStream in, CeftpInternal aCeftpInternal, CError ce) throws IOException { 

		int		rc	= 0;
		// The debug level is read once; per-read tracing and the total_bytes_read counter run only
		// at level 5 or above, so that counter stays 0 otherwise.
		int     access_log_level = ce.getDebugLevel();
		long    total_bytes_read = 0;

		ce.trcenter(2, "StreamGet:binaryGet()");		

		byte[]  inbuf	= new byte[aCeftpInternal.getBufferSize()];

		// read returns -1 only at end of stream, which ends the copy; each chunk is written with
		// its actual length rc.
		while ((rc = in.read(inbuf)) > -1) {
			
			if(access_log_level >= 5)
			{
				ce.cetrace(5,"binaryGet: read "+rc+" bytes...", 0);
				total_bytes_read += rc;
			}
            binaryFile.write(inbuf, 0, rc);
            total += rc;

            if (System.currentTimeMillis() > lastEvent + PROGRESS_INTERVAL) {
                lastEvent = System.currentTimeMillis();
                state.update(total, lastEvent - start);
                aCeftpInternal.fireTransferProgressEvent(state);
            }
        }

		if(access_log_level >= 5) ce.cetrace(5,"binaryGet: total read: "+total_bytes_read+" bytes...", 0);

		ce.trcexit(2, "StreamGet:binaryGet()", 0);

	}

	protected void before(CeftpInternal aCeftpInternal) throws IOException {
		// Unless restarting, an existing writable local file is deleted before being reopened
		// below.
		if (!restart && localFile.exists() && localFile.canWrite()) {
			localFile.delete();
		}
		
		isBinaryTransfer = true;
	  	// Type "A" selects a character writer fed by text lines; any other type writes raw bytes.
	  	// Both use 64 KiB buffers.
	  	if(aCeftpInternal.type == "A"){
	  		isBinaryTransfer = false;
	  	}
	  	
	  	if( isBinaryTransfer )
	  	{
			fos			= new FileOutputStream(localFile);
			binaryFile	= new BufferedOutputStream(fos, 65536);
	  	}
	  	else
	  	{
			fw 			= new FileWriter(localFile);
			asciiFile	= new BufferedWriter(fw, 65536);
	  	}
	}

	protected void doIt(CError ce, CeftpInternal aCeftpInternal) throws IOException {

		InputStream						in=null;
		BufferedReader					asciiReader=null;
		BufferedInputStream				binaryReader=null;

		ce.trcenter(2, "StreamGet:doIt()");

        try {

            // security_active decides which data socket is read from, and the same flag picks the
            // one closed in finally.
            if (aCeftpInternal.security_active == true) {
                in = dataSSLSocket.getInputStream();
            } else {
                in = dataSocket.getInputStream();
            }
            
            long size = getHostFileSize(aCeftpInternal);
            state = new TransferEvent(aCeftpInternal, TransferEvent.GET, remoteName, size);

            // On restart, the current total is recorded as the start size of the transfer event.
            if (restart) {
   				ce.cetrace(2, "StreamGet:state.setStartsize(" + total + ")", 0);
               state.setStartsize(total);
            }

            start = System.currentTimeMillis();
            lastEvent = start;
            aCeftpInternal.fireTransferStartedEvent(state);
            
            try {
                if(aCeftpInternal.type == "A"){
                	asciiReader = new BufferedReader(new InputStreamReader(in), 65536);
                    asciiGet(asciiReader,aCeftpInternal,ce);
                }
                else{
                	binaryReader = new BufferedInputStream(in, 65536);
                    binaryGet(binaryReader,aCeftpInternal,ce);
                }
            } catch (SocketException e) {
                if (aborted == false) { // should only get this exception if it is during abort process
                    throw e;
                }
            }

            state.update(total, System.currentTimeMillis() - start);
            state.setState(aborted ? TransferEvent.ABORTED : TransferEvent.COMPLETED);
            aCeftpInternal.fireTransferEndedEvent(state);

            String transfer_info = state.toString();

            // The summary is traced at level 1 only when debugging is off, then printed to the
            // console.
            if(ce.getDebugLevel() == 0)
            {
                ce.cetrace(1,transfer_info, 0);
            } 

            Console.out.println(transfer_info);

        } finally {
            if (aCeftpInternal.security_active == true) {
				dataSSLSocket.close();
                dataSSLSocket = null;
			} else {
				dataSocket.close();
				dataSocket = null;
			}
            
            in = null;
            asciiReader = null;
            binaryReader = null;
            
            CloseFile();
        }

		ce.trcexit(2, "StreamGet:doIt()", 0);

	}

	protected void after() throws IOException {
		CloseFile();
	}

}
