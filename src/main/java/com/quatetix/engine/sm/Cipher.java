/*
 * Runs SM2 public-key encryption and decryption in steps, so data can be processed in chunks.
 * Init_enc or Init_dec derives the shared point and resets the KDF stream and the C3 hash. Encrypt
 * or Decrypt then XORs data in place and feeds the plaintext to the C3 hash. Dofinal finishes C3
 * and restarts the stream for the same point. One instance holds one point's state, so calls for
 * two messages must not interleave.
 */
package com.quatetix.engine.sm;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import com.quatetix.engine.util.Util;

import java.math.BigInteger;

/**
 * SM2公钥加密（GB/T 32918.4）的分步运算：
 * 加密 Init_enc 得到C1=[k]G，Encrypt 原地把明文变为C2，Dofinal 输出C3；
 * 解密 Init_dec(d, C1)，Decrypt 原地把C2还原为明文，Dofinal 输出C3供比对。
 * (x2, y2) = [k]P = [d]C1，t = KDF(x2 || y2)，C2 = M xor t，C3 = SM3(x2 || M || y2)。
 */
public class Cipher {

    private SM3Digest c3Digest;
    /**
     * Coordinates as fixed 32-byte arrays, which both the KDF and C3 consume.
     */
    private byte[] x2;
    private byte[] y2;
    /** KDF计数器，从1开始 */
    private int ct;
    /** 当前KDF输出块及已用字节数 */
    private final byte[] key = new byte[32];
    /**
     * keyOff equal to key.length means the block is used up, so the next byte triggers a new
     * block.
     */
    private int keyOff;

    public Cipher() {
    }

    private void reset(ECPoint p) {
        // Normalized so the affine coordinates are read.
        ECPoint point = p.normalize();
        this.x2 = Util.byteConvert32Bytes(point.getXCoord().toBigInteger());
        this.y2 = Util.byteConvert32Bytes(point.getYCoord().toBigInteger());
        restart();
    }

    /**
     * 以同一(x2, y2)重新开始KDF和C3的计算
     */
    private void restart() {
        this.c3Digest = new SM3Digest();
        this.c3Digest.update(this.x2, 0, this.x2.length);
        this.ct = 1;
        // The first KDF block is computed at once, so keyOff is 0 with 32 bytes ready.
        nextKey();
    }

    private void nextKey() {
        SM3Digest kdf = new SM3Digest();
        kdf.update(x2, 0, x2.length);
        kdf.update(y2, 0, y2.length);
        // The counter is fed as four big-endian bytes: ct 1 gives 00 00 00 01.
        kdf.update((byte) (ct >> 24 & 0xff));
        kdf.update((byte) (ct >> 16 & 0xff));
        kdf.update((byte) (ct >> 8 & 0xff));
        kdf.update((byte) (ct & 0xff));
        kdf.doFinal(key, 0);
        // Each block supplies 32 bytes, so a 70-byte message uses counters 1, 2 and 3.
        keyOff = 0;
        ct++;
    }

    private void xorKey(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            if (keyOff == key.length) {
                nextKey();
            }
            // keyOff carries over between calls, so splitting a message across several Encrypt
            // calls gives the same output as a single call.
            data[i] ^= key[keyOff++];
        }
    }

    /**
     * 以SM2曲线上的随机数加密
     *
     * @return C1
     */
    public ECPoint Init_enc(SM2 sm2, ECPoint userKey) {
        return Init_enc(sm2.ecc_key_pair_generator, userKey);
    }

    /**
     * @param keyPairGenerator 用于产生随机数k及C1=[k]G
     * @param userKey          接收方公钥P
     * @return C1
     */
    public ECPoint Init_enc(ECKeyPairGenerator keyPairGenerator, ECPoint userKey) {
        AsymmetricCipherKeyPair keypair = keyPairGenerator.generateKeyPair();
        BigInteger k = ((ECPrivateKeyParameters) keypair.getPrivate()).getD();
        ECPoint c1 = ((ECPublicKeyParameters) keypair.getPublic()).getQ().normalize();
        // The shared point is [k]P. C1 = [k]G goes to the receiver, who gets the same point as
        // [d]C1.
        reset(userKey.multiply(k));
        return c1;
    }

    public void Encrypt(byte[] data) {
        // Hashed before the XOR so C3 covers the plaintext. Decrypt does the XOR first for the
        // same reason.
        c3Digest.update(data, 0, data.length);
        xorKey(data);
    }

    public void Init_dec(BigInteger userD, ECPoint c1) {
        reset(c1.multiply(userD));
    }

    public void Decrypt(byte[] data) {
        xorKey(data);
        c3Digest.update(data, 0, data.length);
    }

    /**
     * 输出C3（32字节）
     */
    public void Dofinal(byte[] c3) {
        c3Digest.update(y2, 0, y2.length);
        c3Digest.doFinal(c3, 0);
        // After restarting, another message with the same point starts again at counter 1. Dofinal
        // must therefore come after all the data.
        restart();
    }
}
