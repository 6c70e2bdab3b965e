/*
 * Decodes an 8-byte status block: an error code in bytes 0..3 and, when that code is zero, a
 * length in bytes 4..7.
 */
package com.quatetix.lightjce;

public class ErrorNum {
    /**
     * Bytes 0..3 hold an error code, bytes 4..7 the returned length.
     */
    public static int parseInfoArr(final byte[] bytes, final String info) throws Exception {
        int srr = 0;
        for (int i = 0; i < 4; i++) {
            if (bytes[i] != 0)
                srr |= (bytes[i] << (i * 8));
        }
        if (srr != 0) {
            if ( srr == 0x01000009 ) {
                throw new Exception("Err Decrypt: decrypted padding illegal.");
            } else {
                throw new Exception("Err " + info + ":" + Integer.toHexString(srr));
            }
        }
        // For an int, shift counts 32..56 wrap modulo 32, so byte 4 lands in bits 0..7 and byte 7
        // in bits 24..31. With bytes 4..7 set to 10 00 00 00 hex, the result is 16.
        for (int j = 4; j < 8; j++) {
            srr |= (((int) bytes[j] & 0x0FF) << (j * 8));
        }
        return srr;
    }
}
