/*
 * Runs SM4 through Bouncy Castle's buffered cipher classes. setKeyRef checks and stores the key
 * and the mode string. init builds a new engine chain for that mode and keys it with key.getKey().
 * update and doFinal then push data through it. The calls must come in that order, and each init
 * discards the previous cipher state. Padding applies only to ECB and CBC; CTR and OFB run
 * unpadded whatever the padding part says.
 */
package com.quatetix.lightjce;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.security.NoSuchAlgorithmException;

/**
 * Symmetric cipher over the raw bytes of an SM4 Key ("SM4/COMMON", the only key type used with
 * it). The block work is done by BouncyCastle's SM4Engine. The model is "MODE[/PADDING]" as read
 * by ParseParam.parseSymMode: ECB, CBC, CTR or OFB, and NOPAD or PKCS#5 padding (ECB and CBC
 * only). init(1, iv) encrypts and init(0, iv) decrypts.
 */
public class SymCipher {
    private Key key;
    private String mode;
    private boolean padding;
    private BufferedBlockCipher cipher;

    public SymCipher setKeyRef(Key key, String model) throws Exception {
        // validates the model string the same way as the rest of the engine
        ParseParam.parseSymMode(model);
        // After validation the string is split on "/". "CBC/PKCS5" gives CBC with padding,
        // "ECB/NOPAD" gives ECB without, and a bare "CTR" leaves padding true, which init ignores
        // for CTR.
        String[] parm = model.toUpperCase().split("/");
        this.key = key;
        this.mode = parm[0].trim();
        this.padding = parm.length < 2 || !"NOPAD".equals(parm[1].trim());
        // Clearing the cipher forces init to run again after a key or mode change.
        this.cipher = null;
        return this;
    }

    public SymCipher init(int mode, byte[] iv) throws Exception {
        if (key == null)
            throw new Exception("Err setKeyRef() not called.");
        BlockCipher engine;
        switch (this.mode) {
            case "ECB":
                engine = new SM4Engine();
                break;
            case "CBC":
                engine = new CBCBlockCipher(new SM4Engine());
                break;
            case "CTR":
                engine = new SICBlockCipher(new SM4Engine());
                break;
            case "OFB":
                // The 128-bit feedback size makes each OFB step use a whole SM4 block.
                engine = new OFBBlockCipher(new SM4Engine(), 128);
                break;
            default:
                throw new NoSuchAlgorithmException("Unsupported mode: " + this.mode);
        }
        // With padding, encrypting 20 bytes gives 32. Without padding, ECB and CBC input must be a
        // multiple of 16 bytes, or doFinal throws.
        boolean blockMode = "ECB".equals(this.mode) || "CBC".equals(this.mode);
        cipher = blockMode && padding ? new PaddedBufferedBlockCipher(engine, new PKCS7Padding())
                : new BufferedBlockCipher(engine);
        KeyParameter keyParameter = new KeyParameter(key.getKey());
        // Passing true encrypts, so mode 1 encrypts and any other value decrypts. ECB takes no IV;
        // CBC needs a 16-byte iv.
        cipher.init(mode == 1, "ECB".equals(this.mode) ? keyParameter : new ParametersWithIV(keyParameter, iv));
        return this;
    }

    public byte[] update(byte[] data) throws Exception {
        if (cipher == null)
            throw new Exception("Err init() not called.");
        // processBytes releases only whole blocks, so update can return fewer bytes than it was
        // given, even none. The rest waits for doFinal.
        byte[] out = new byte[cipher.getUpdateOutputSize(data.length)];
        return trim(out, cipher.processBytes(data, 0, data.length, out, 0));
    }

    public byte[] doFinal() throws Exception {
        if (cipher == null)
            throw new Exception("Err init() not called.");
        byte[] out = new byte[cipher.getOutputSize(0)];
        // getOutputSize(0) leaves room for the buffered remainder plus any padding block.
        return trim(out, cipher.doFinal(out, 0));
    }

    public byte[] doFinal(byte[] data) throws Exception {
        if (cipher == null)
            throw new Exception("Err init() not called.");
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int len = cipher.processBytes(data, 0, data.length, out, 0);
        // Bouncy Castle's doFinal resets the cipher, so the next update starts again from the IV
        // given to init. A bad padding block on decryption throws here.
        len += cipher.doFinal(out, len);
        return trim(out, len);
    }

    private static byte[] trim(byte[] out, int len) {
        // When the size estimate was exact the array is returned without a copy. For example,
        // decrypting 32 bytes whose last block holds 12 padding bytes reserves 32 and trims to 20.
        if (len == out.length)
            return out;
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        return result;
    }
}
