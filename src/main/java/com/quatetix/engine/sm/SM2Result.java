/*
 * Holds values produced by the SM2 routines, mainly the signature pair r and s, and converts that
 * pair to and from one array with r's bytes followed by s's bytes. sm2Verify fills R.
 */
package com.quatetix.engine.sm;

import org.bouncycastle.math.ec.ECPoint;
import com.quatetix.engine.util.Util;

import java.math.BigInteger;
import java.util.Arrays;

public class SM2Result {
    public BigInteger r;
    public BigInteger s;
    public BigInteger R;
    public byte[] sa;
    public byte[] sb;
    public byte[] s1;
    public byte[] s2;
    public ECPoint keyra;
    public ECPoint keyrb;

    public SM2Result() {
    }

    public SM2Result(byte[] v) {
        // r comes from bytes 0 to 31 and s from bytes 32 to 63. copyOfRange pads with zeros if v
        // has 32 to 63 bytes and throws if it has fewer than 32.
        this(Arrays.copyOfRange(v, 0, 32), Arrays.copyOfRange(v, 32, 64));
    }

    public SM2Result(byte[] r, byte[] s) {
        this(Util.byteConvertInteger(r), Util.byteConvertInteger(s));
    }

    public SM2Result(BigInteger r, BigInteger s) {
        this.r = r;
        this.s = s;
    }

    public byte[] getValue() {
        // Returns null until both halves are set.
        if (r == null || s == null) {
            return null;
        }
        byte[] rBytes = Util.byteConvert32Bytes(r);
        byte[] sBytes = Util.byteConvert32Bytes(s);
        byte[] result = new byte[rBytes.length + sBytes.length];
        System.arraycopy(rBytes, 0, result, 0, rBytes.length);
        System.arraycopy(sBytes, 0, result, rBytes.length, sBytes.length);
        return result;
    }


}
