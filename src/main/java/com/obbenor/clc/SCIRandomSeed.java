/*
 * Builds seed bytes by concatenating tagged runtime values, namely an identity hash, free memory,
 * the current time and every system property value. It then appends a hash of the text so far and
 * encodes the result with the platform default charset.
 */
package com.obbenor.clc;

import java.util.Enumeration;

class SCIRandomSeed
{
	static byte[] generateSeed()
    {
        StringBuffer seedBuf = new StringBuffer(4096);
        seedBuf.append("IDH");
        seedBuf.append(System.identityHashCode(seedBuf));

        Runtime rt = Runtime.getRuntime();

        seedBuf.append("FM");
        seedBuf.append(rt.freeMemory());
        seedBuf.append("CT");
        seedBuf.append(System.currentTimeMillis());

        Enumeration e = System.getProperties().elements();
        while(e.hasMoreElements()) {
            seedBuf.append( e.nextElement().toString());
        }

        seedBuf.append("VHC");
        seedBuf.append( seedBuf.hashCode() );

        byte seed[] = seedBuf.toString().getBytes();
        return seed;
    }

}
