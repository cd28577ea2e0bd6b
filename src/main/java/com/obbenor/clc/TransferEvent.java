package com.obbenor.clc;

import java.util.EventObject;

/**
 *
 * Passed to TransferListeners as notification of a transfer state
 * change.
 *
 */
public class TransferEvent extends EventObject {

	/**
	 * Type of transfer, a GET
	 */
	public static final int GET = 1;

	/**
	 * Type of transfer, a PUT
	 */
	public static final int PUT = 2;



	/**
	 * State of transfer, active (in progress)
	 */
	public static final int ACTIVE = 1;

	/**
	 * State of transfer, completed (transfer finished)
	 */
	public static final int COMPLETED = 2;

	/**
	 * State of transfer, aborted
	 */
	public static final int ABORTED = 3;

	/**
	 * State of transfer, error
	 */
	public static final int ERROR = 4;



	/**
	 * byteCount is measured from the file's start. startsize is subtracted where bytes moved by
	 * this transfer alone are reported.
	 */
	protected String filename;
	protected int type;
	protected int state;
	protected long startsize;
	protected long byteCount;
	long filesize;
	protected long duration;

	/**
	 * Constructs a TransferEvent. Not to be called by CE FTP client user.
	 */
	public TransferEvent(Object source, int type, String filename, long filesize) {
		super(source);
		this.type = type;
		this.filename = filename;
		this.filesize = filesize;
		this.state = ACTIVE;
		byteCount = 0;
		duration = 0;
		startsize = 0;
	}

	/**
	 * Returns the number of bytes transferred so far.  After the transfer has completed, this method will return the number of bytes transferred.
	 *
	 * @return the number of bytes transferred so far
	 */
	public long getByteCount() {
		return byteCount;
	}
	/**
	 * Returns the duration of the transfer (ms).
	 *
	 * @return the duration of the transfer (ms)
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * Returns the name of the file being transferred.
	 *
	 * @return the name of the file being transferred
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Returns the total length (in bytes) of the file being transferred.
	 *
	 * @return the size of the file
	 */
	public long getFilesize() {
		return filesize;
	}

	/**
	 * Returns the percent of the file or data transferred (0-100 inclusive).  If the file's size is known, the percent value is computed based on the file's size and the data's transferred so far.  If the file's size is unknown, -1 will be returned
	 *
	 * @return the percent of data transferred (0-100)
	 */
	public int getPercent()
	{
		int percent;
		// A filesize of zero or less gives -1. Otherwise the result is long division truncated,
		// for example 512 of 2048 bytes gives 25, and it is not capped at 100.
		if (filesize > 0) {
			if (state == COMPLETED) {
				percent = 100;
			} else {
				percent = (int) (100 * byteCount / filesize);
			}
		} else {
			percent = -1;
		}
		return percent;
	}

	/**
	 * Returns the current state of this transfer, defined by TransferEvent constants.
	 *
	 * @return the current state of this transfer
	 */
	public int getState() {
		return state;
	}

	/**
	 * Returns the current throughput of the transfer in Kbytes/second.  While a transfer is active, the throughput returned is the average for the transfer so far.  If the duration is 0, this method will return a value of 0.
	 *
	 * @return the current throughput of the transfer (in Kbytes/second)
	 */
	public double getTransferRate() {
		// A zero duration returns 0.0 instead of dividing by zero.
		if (duration == 0) return 0.0;

		// The cast truncates to whole Kbytes/s, and the following *1000/100/10.0 gives back the
		// same value as a double. For example, 3145728 bytes in 2000 ms gives 1536.0.
		return (long) ((((double)byteCount - startsize) * 1000 / duration / 1024.0))
				* 1000 / 100 / 10.0;
	}

	public int getType() {
		return type;
	}

	/**
	 * Sets the amount of data transfered return value for getByteCount()
	 *
	 * @param bc Bytes transfered to be returned by getByteCount()
	 */
	protected void setByteCount(long bc) {
		byteCount = bc;
	}

	/**
	 * Sets the duration (in ms) to be returned by TransferEvent's getDuration method
	 *
	 * @param timeInMs Duration in ms to be returned by getDuration
	 */
	protected void setDuration(long timeInMs) {
		duration = timeInMs;
	}

	/*
	 * Set the starting point of byte count
	 */
	protected void setStartsize(long st) {
		startsize = st;
	}

	/**
	 * Sets the state of this transfer; changes state returned by getState
	 * @param s new state to be returned by getState
	 */
	protected void setState(int s)
	{
		state = s;
	}

	/**
	 * Returns a string representation of this transfer based on the state of the transfer.  Message content may include the number of bytes transferred and the transfer duration.
	 */
	public String toString()
	{
		switch(state) {
			case ACTIVE:
				return "Active Transfer in Progress";
			case COMPLETED:
				// A completed transfer with no bytes yields an empty string.
				if (byteCount <= 0) return "";
				// Milliseconds are converted to seconds truncated to two decimals, for example
				// 1234 ms becomes 1.23.
				double duration = (long) (((double)this.getDuration() / 1000) * 100) / 100.0;
				return "Transferred " + (byteCount - startsize) + " bytes in "
						+ duration + " seconds (" + this.getTransferRate() + " Kbytes/sec)";
			case ABORTED:
				return "" + (float) byteCount + " bytes";
			case ERROR:
				// For errors, a filesize of zero or more is reported as the size; only a negative
				// filesize reports the byte count reached.
				if (filesize >= 0) {
					return "" + (float) filesize + " bytes";
				} else {
					return " failed after " + (float) byteCount + " bytes";
				}
			default:
				return "Bad State: " + state;
		}
	}

	/**
	 * update(long byteCount, long duration) protected method
	 * to provide information to TransferEvent
	 * to be used in subsequent call to the application callback update method
	 */
	protected void update(long byteCount, long duration) {
		this.byteCount = byteCount;
		this.duration = duration;
		// Calling the setters as well lets a subclass that overrides them see each update.
		setDuration(duration);
		setByteCount(byteCount);
	}

}
