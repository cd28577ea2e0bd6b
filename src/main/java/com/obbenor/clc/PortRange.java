/*
 * Parses a port specification once, then serves ports one at a time through the range and port
 * cursor, which only start and next move. The retry count and wait are stored for callers, and
 * toString writes the spec back with an explicit prefix, such as 0/0/5000-5009.
 */
package com.obbenor.clc;

/**
 * The local ports that data connections may use, parsed from "[retries/retrywait/]range[,range]"
 * where each range is low-high. start() and next() walk the ports of all ranges in order.
 */
public class PortRange {

	protected int retries = 0;
	protected int retryTime = 0;
	protected int[] low;
	protected int[] high;
	protected int range;
	protected int port;

	public PortRange(String spec) {
		String ranges = spec.trim();
		// lastIndexOf lets the prefix hold exactly two numbers: '3/10/5000-5009' yields retries 3
		// and retrywait 10, while '1/2/3/5-6' splits into three and is rejected.
		int slash = ranges.lastIndexOf('/');
		if (slash >= 0) {
			String[] rw = ranges.substring(0, slash).split("/", -1);
			if (rw.length != 2)
				throw new IllegalArgumentException("expected retries/retrywait/ before the ranges");
			retries = number(rw[0], "retries");
			retryTime = number(rw[1], "retrywait");
			ranges = ranges.substring(slash + 1);
		}
		// The -1 limit keeps empty pieces, so a trailing comma produces an empty range that fails
		// the dash test.
		String[] parts = ranges.split(",", -1);
		low = new int[parts.length];
		high = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			int dash = parts[i].indexOf('-');
			if (dash < 0)
				throw new IllegalArgumentException("range \"" + parts[i] + "\" is not low-high");
			low[i] = number(parts[i].substring(0, dash), "port");
			// Negative values are refused by number, so '5--6' fails on its high part.
			high[i] = number(parts[i].substring(dash + 1), "port");
			if (low[i] < 1 || high[i] > 65535 || low[i] > high[i])
				throw new IllegalArgumentException("range \"" + parts[i] + "\" must have 1 <= low <= high <= 65535");
		}
	}

	private static int number(String s, String what) {
		try {
			int v = Integer.parseInt(s.trim());
			if (v >= 0)
				return v;
		} catch (NumberFormatException e) {
		}
		throw new IllegalArgumentException(what + " \"" + s + "\" is not a number");
	}

	/** Begins the walk and returns the first port. */
	public int start() {
		range = 0;
		port = low[0];
		return port;
	}

	/** Returns the next port, or -1 when all ranges are spent. */
	public int next() {
		// Walk for 5000-5001,6000-6000: start gives 5000, then next gives 5001, 6000 and -1; once
		// spent it keeps returning -1.
		if (range >= low.length)
			return -1;
		if (port < high[range])
			return ++port;
		if (++range >= low.length)
			return -1;
		port = low[range];
		return port;
	}

	public int getRetries() {
		return retries;
	}

	/** The pause between passes over the ranges, in seconds. */
	public int getRetryTime() {
		return retryTime;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(retries).append('/').append(retryTime).append('/');
		for (int i = 0; i < low.length; i++)
			buf.append(i > 0 ? "," : "").append(low[i]).append('-').append(high[i]);
		return buf.toString();
	}
}
