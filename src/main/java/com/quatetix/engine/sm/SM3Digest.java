package com.quatetix.engine.sm;

/**
 * SM3杂凑算法（GB/T 32905），运算由BouncyCastle的SM3Digest完成：
 * update(byte)、update(byte[], int, int)、doFinal(byte[], int)、getDigestSize()、reset()。
 */
public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest {

    public SM3Digest() {
        // Behaves as the BouncyCastle digest and gives a 32-byte output.
        super();
    }
}
