/*
 * Encrypts or decrypts with SM4 in ECB or CBC mode, using an SM4_Context that carries the key, the
 * direction and a padding flag. A setkey method must run first to store a copy of the 16-byte key
 * and the direction. Each crypt call then builds a fresh BouncyCastle cipher, so no block state
 * survives between calls. With isPadding set, PKCS#7 padding is added on encryption and stripped
 * on decryption; without it, the input length must be a multiple of 16.
 */
package com.quatetix.engine.sm;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SM4分组密码（GB/T 32907）的ECB、CBC模式，分组运算由BouncyCastle的SM4Engine完成
 */
public class SM4 {

    public static final int SM4_ENCRYPT = 1;
    public static final int SM4_DECRYPT = 0;

    private static final int BLOCK_SIZE = 16;

    public void sm4_setkey_enc(SM4_Context ctx, byte[] key) throws Exception {
        setKey(ctx, key, SM4_ENCRYPT);
    }

    public void sm4_setkey_dec(SM4_Context ctx, byte[] key) throws Exception {
        setKey(ctx, key, SM4_DECRYPT);
    }

    private void setKey(SM4_Context ctx, byte[] key, int mode) throws Exception {
        if (ctx == null) {
            throw new Exception("ctx is null!");
        }
        if (key == null || key.length != BLOCK_SIZE) {
            throw new Exception("key error!");
        }
        // The direction is stored in ctx, so one context cannot both encrypt and decrypt without
        // another setkey call.
        ctx.mode = mode;
        // Copied so later changes to the caller's array do not reach the context.
        ctx.key = key.clone();
    }

    public byte[] sm4_crypt_ecb(SM4_Context ctx, byte[] input) throws Exception {
        return crypt(ctx, new SM4Engine(), null, input);
    }

    public byte[] sm4_crypt_cbc(SM4_Context ctx, byte[] iv, byte[] input) throws Exception {
        if (iv == null || iv.length != BLOCK_SIZE) {
            throw new Exception("iv error!");
        }
        // Each call starts its chain from the given iv; no chaining carries across calls.
        return crypt(ctx, new CBCBlockCipher(new SM4Engine()), iv, input);
    }

    private byte[] crypt(SM4_Context ctx, BlockCipher engine, byte[] iv, byte[] input) throws Exception {
        if (input == null) {
            throw new Exception("input is null!");
        }
        if (ctx.key == null) {
            throw new Exception("key not set!");
        }
        if (!ctx.isPadding && input.length % BLOCK_SIZE != 0) {
            throw new Exception("input length is not a multiple of " + BLOCK_SIZE);
        }
        BufferedBlockCipher cipher = ctx.isPadding
                ? new PaddedBufferedBlockCipher(engine, new PKCS7Padding())
                : new BufferedBlockCipher(engine);
        KeyParameter keyParameter = new KeyParameter(ctx.key);
        // ECB passes the bare key, and CBC wraps the key with the iv.
        cipher.init(ctx.mode == SM4_ENCRYPT, iv == null ? keyParameter : new ParametersWithIV(keyParameter, iv));
        // getOutputSize is an upper bound. When decrypting with padding, 32 bytes of ciphertext
        // whose last block is all padding give 16 bytes of output.
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        int len = cipher.processBytes(input, 0, input.length, out, 0);
        len += cipher.doFinal(out, len);
        // The output is trimmed only when fewer bytes were written than the buffer holds.
        if (len == out.length) {
            return out;
        }
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        return result;
    }
}
