/*
 * Turns strings and byte arrays into SM4 ciphertext and back, in ECB mode. Each call builds a
 * fresh SM4_Context and SM4, sets the key for one direction and then runs sm4_crypt_ecb. The
 * instance methods read the key from the secretKey and hexString fields, so setSecretKey, and
 * setHexString when needed, must come before encrypting or decrypting. Any failure shows up only
 * as a null result.
 */
package com.quatetix.engine.sm;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;

/**
 * SM4字符串加解密：密钥为16个字符（hexString为true时为32位十六进制），
 * 明文按UTF-8编码，ECB模式PKCS#7填充，密文为Base64字符串。
 */
public class SM4Utils {

    private String secretKey = "";
    private boolean hexString = false;

    public SM4Utils() {
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setHexString(boolean hexString) {
        this.hexString = hexString;
    }

    /**
     * A 32-character hex string decodes to 16 bytes. A 16-character ASCII key gives 16 bytes
     * through UTF-8, but each non-ASCII character takes two or more bytes.
     */
    private byte[] keyBytes() {
        return hexString ? Hex.decode(secretKey) : secretKey.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * @return 密文的Base64字符串，失败时返回null
     */
    public String encryptData_ECB(String plainText) {
        try {
            SM4_Context ctx = new SM4_Context();
            ctx.isPadding = true;
            SM4 sm4 = new SM4();
            sm4.sm4_setkey_enc(ctx, keyBytes());
            // A null plainText throws inside the try, so it also comes back as null.
            byte[] encrypted = sm4.sm4_crypt_ecb(ctx, plainText.getBytes(StandardCharsets.UTF_8));
            // Encodes to Base64 so the result can travel as text; decryptData_ECB decodes it
            // first.
            return Base64.toBase64String(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return 明文，密钥不对或密文有误时返回null
     */
    public String decryptData_ECB(String cipherText) {
        try {
            SM4_Context ctx = new SM4_Context();
            ctx.isPadding = true;
            SM4 sm4 = new SM4();
            sm4.sm4_setkey_dec(ctx, keyBytes());
            // Base64.decode runs inside the try, so malformed Base64 also ends in null rather than
            // an exception.
            byte[] decrypted = sm4.sm4_crypt_ecb(ctx, Base64.decode(cipherText));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * ECB模式不填充加密，数据长度须为16的整数倍
     *
     * @return 密文，失败时返回null
     */
    public static byte[] sm4_ecb_encrypt(byte[] key, byte[] data) {
        try {
            SM4_Context ctx = new SM4_Context();
            ctx.isPadding = false;
            SM4 sm4 = new SM4();
            sm4.sm4_setkey_enc(ctx, key);
            // With padding off, the caller's bytes go in unchanged, and the result has the same
            // length as the input.
            return sm4.sm4_crypt_ecb(ctx, data);
        } catch (Exception e) {
            return null;
        }
    }
}
