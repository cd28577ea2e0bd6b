/*
 * Converts between bytes and standard Base64 text with '=' padding, one whole buffer per call.
 * encode packs each three input bytes into 24 bits and writes four characters through
 * FromIndexToValue. decode reads four-character groups through FromValueToIndex and unpacks them.
 * The static debug flag, set by setDebug, adds console output, and total counts decoded characters
 * across all calls. main encodes a file into 64-character lines or decodes such lines back into a
 * file.
 */
package com.obbenor.clc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * This is a non buffered Base64 encoder/decoder.
 */
public class Base64 {


    /**
     * Counts every character passed through FromValueToIndex since the class loaded; main prints
     * it in debug mode.
     */
    static int total = 0;
     static boolean debug = false;

    /**
     * Maps an ASCII code to its 6-bit index, for example 'a' (0x61) minus 0x47 gives 26 and '0'
     * (0x30) plus 4 gives 52; '=' and any byte outside the alphabet give 64, which decode treats
     * as the end of a group.
     */
    private static int FromValueToIndex(byte b) {
        byte index = 0;
        if (b >= 0x41 && b < (byte)0x5B) // A-Z
            index = (byte) (b - 0x41);
        else if (b >= (byte) 0x61 && b < (byte) 0x7b) // a-z
            index = (byte)(b - 0x47);
        else if (b >= 0x30 && b < 0x3a) // 0-9
            index = (byte)(b + 0x04);
        else if (b == 0x2b) // +
            index = 62;
        else if (b == 0x2f) // /
            index = 63;
        else if (b == 0x3d) // =
            index = 64;
        else
            index = 64;
        total++;
        return (index);
    }

    /**
     * Inverse of FromValueToIndex for 0 to 63, for example 26 plus 71 gives 'a'; any other value
     * yields the character 0.
     */
    private static char FromIndexToValue(int b) {
        char ret=0;
        if (b >= 0 && b < 26)
            ret = (char)(b + 65);  // 'A'
        else if (b >= 26 && b < 52)
            ret = (char)(b + 71);  // 'a'
        else if (b >= 52 && b < 62)
            ret = (char)(b - 4);  // '0'
        else if (b == 62) // +
            ret = (char) 43; // +
        else if (b == 63)
            ret = (char)(47); //  /
        return ret;
    }

    public static void setDebug(boolean dbgflag) {
        debug = dbgflag;
    }

    public static String encode(String data) {
        return encode(data.getBytes());
    }

    public static String encode(byte[] data) {
        return encode(data, data.length);
    }

    /**
     * Only the first len bytes of data are read. The array holds four characters per started group
     * of three, for example len 5 gives factor 1 and 8 characters: 4 for the full group and 4 for
     * the padded tail.
     */
    public static String encode(byte[] data, int len) {
        int totalRead = 0;
        int totalWrite = 0;
        int factor = (len-1) / 3;
        int estimatedLength = (factor + 1) * 4;
        int value = 0;
        if (debug)
            System.out.println("Estimated out " + estimatedLength);
        char ret[] = new char[estimatedLength];

        int tot = 0;
        // Each full group becomes four characters from bits 18, 12, 6 and 0 of the 24-bit value;
        // the bytes 0x4D 0x61 0x6E give indexes 19, 22, 5 and 46, that is TWFu.
        while (totalRead + 3 <= len) {
            value = ((data[totalRead++] & 0xff) << 16);
            value |= ((data[totalRead++] & 0xff) << 8);
            value |= ((data[totalRead++] & 0xff) << 0);
            for (int i = 18; i >= 0; ) {
                ret[tot++] = FromIndexToValue( ((byte)(value >> i) & (byte)0x3f));
                i -= 6;
                totalWrite++;
            }
        }
        // Handle the final block
        if ((len - totalRead) == 2){
            value = ((data[totalRead] & 0xff) << 16);
            value |= ((data[totalRead+1] & 0xff) << 8);
            for (int i = 18; i >= 6; ) {
                ret[tot++] = FromIndexToValue( ((byte)(value >> i) & (byte)0x3f));
                i -= 6;
                totalWrite++;
            }
            ret[tot++] = 0x3d;
            totalWrite++;
        }
        else if ((len - totalRead) == 1){
            value = ((data[totalRead] & 0xff) << 16);
            for (int i = 18; i >= 12; ) {
                ret[tot++] = FromIndexToValue( ((byte)(value >> i) & (byte)0x3f));
                i -= 6;
                totalWrite++;
            }
            ret[tot++] = 0x3d;
            totalWrite++;
            ret[tot++] = 0x3d;
            totalWrite++;
        }
        if (debug) {
            System.out.println("Total out " + totalWrite);
            System.out.println("Total In " + len);
        }
        return new String(ret);
    }


    /**
     * Decode the base64 stream. Since the string might be broken
     * across many lines it might not be in a Block
     * Stream.
     *
     * @param dataIn  The string to decode as a base64stream
     * @return the decoded bytes
     */
    public static byte[] decode(String dataIn) {
        char data[] = dataIn.toCharArray();
        int value = 0;
        int i=0;
        Vector Vret = new Vector();
        // Only complete four-character groups are read; up to three trailing characters are
        // ignored, so a line must not split a group.
        while ((i+4) <= data.length) {
            int k;
            for(k=0; k<4; k++ ){
                int index = FromValueToIndex((byte)data[i + k]);
                if (debug)
                    System.out.println("index " + index);
                if (index >= 64)
                    break;
                value = value + (index << ((3-k) * 6));
            }
            // k counts valid characters before the first '=' or foreign byte: 2 yield one byte, 3
            // yield two, 4 yield three, and 0 or 1 yield nothing. For TQ==, T (19) and Q (16) give
            // 0x4D0000, so the single byte is 0x4D.
            if (k == 2) {
                Vret.addElement(new Byte((byte)((value >> 16) & 0x000000ff)));
            }
            else if (k == 3){
                int shift=16;
                while (shift >= 8) {
                    Vret.addElement(new Byte((byte)((value >> shift) & 0x000000ff)));
                    shift-=8;
                }
            }
            else if (k == 4) {
                int shift=16;
                while (shift >= 0) {
                    Vret.addElement(new Byte((byte)((value >> shift) & 0x000000ff)));
                    shift-=8;
                }
            }
            // value is built by addition, so it must start from zero for each group.
            value = 0;
            i += 4;
        }
        byte ret[] = new byte[Vret.size()];
        for (i=0;i<Vret.size(); i++) {
            ret[i] = ((Byte)Vret.elementAt(i)).byteValue();
        }
        return ret;
    }

    /**
     * Arguments are input file, output file and an optional mode. Mode "decode" decodes line by
     * line; anything else, or no mode, encodes. Any exception only prints a stack trace.
     */
    public static void main(String args[]) {
        FileInputStream dataIn = null;
        PrintWriter out = null;
        FileOutputStream out2 = null;
        BufferedReader in = null;
        // 48 bytes is 16 full groups, so each encoded line except possibly the last is 64
        // characters.
        byte buf[] = new byte[48];
        try {
            if (args.length > 2 && args[2].equals("decode")) {
                in = new BufferedReader(new FileReader(new File(args[0])));
                out2 = new FileOutputStream(args[1]);
                String line = null;
                // readLine drops the separators that println wrote, so each line decodes on its
                // own.
                while ((line = in.readLine()) != null) {
                    out2.write(decode(line));
                }
                in.close();
                out2.close();
                return;
            }

            dataIn = new FileInputStream(args[0]);
            out = new PrintWriter(new FileOutputStream(args[1]));
            int nbr = 0;
            while ((nbr = dataIn.read(buf)) != -1) {
                if (debug) {
                    System.out.println("Read " + new String(buf));
                    System.out.println(encode(buf, nbr));
                }
                out.println(encode(buf, nbr));
                out.flush();
            }
            dataIn.close();
            out.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        if (debug)
            System.out.println("The total byte read is " + total);
    }
}
