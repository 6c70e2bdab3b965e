/*
 * Converts between BigInteger, the 32-byte unsigned big-endian form and upper-case hex text.
 */
package com.quatetix.engine.util;

import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;

/**
 * 大整数与定长字节串、十六进制串之间的转换
 */
public class Util {

    /**
     * 非负大整数转为32字节大端字节串（不足左补0，去掉符号位的0）
     */
    public static byte[] byteConvert32Bytes(BigInteger n) {
        if (n == null) {
            return null;
        }
        // For example, the value 1 becomes 31 zero bytes followed by one 0x01 byte. A value that
        // needs more than 32 bytes makes BigIntegers throw.
        return BigIntegers.asUnsignedByteArray(32, n);
    }

    /**
     * 字节串按无符号大端数转为大整数
     */
    public static BigInteger byteConvertInteger(byte[] b) {
        // Signum 1 reads a leading 0xFF byte as 255, not as a negative number. An empty array
        // gives zero.
        return new BigInteger(1, b);
    }

    /**
     * 字节串转为大写十六进制串
     */
    public static String byteToHex(byte[] b) {
        return Hex.toHexString(b).toUpperCase();
    }
}
