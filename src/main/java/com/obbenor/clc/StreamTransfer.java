/*
 * Adds to FileTransfer the timing and byte-count state that StreamGet and StreamPut update while
 * copying: start time, time of the last progress event and running total.
 */
package com.obbenor.clc;

import java.io.File;

abstract public class StreamTransfer extends FileTransfer {
	
	protected long                  start;
	protected long                  lastEvent;
	protected long                  total = 0;
	protected CError				ce;

	public StreamTransfer(CError ce, CeftpInternal aCeftpInternal, File localFile,  String remoteName, String cmdString) {
		super(ce, aCeftpInternal, localFile, remoteName, cmdString);
		this.ce = ce;
	}	

}
