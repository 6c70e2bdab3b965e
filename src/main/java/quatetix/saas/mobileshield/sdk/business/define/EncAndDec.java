/*
 * A set of static helpers that encrypt, decrypt, hash and re-encode data for SM4, AES, RSA, SM2
 * and SM3. Each public method checks its arguments itself and throws KeyOperateException with a
 * short message when one is wrong. It then hands the work either to the JCA Cipher, KeyFactory and
 * MessageDigest classes or to the com.quatetix engine classes. The class keeps no mutable state,
 * and no method depends on another having been called first. Loading the class does load a native
 * library.
 */
package quatetix.saas.mobileshield.sdk.business.define;

import org.bouncycastle.math.ec.ECPoint;
import com.quatetix.custom.cryptoSM.SM4SymCiph;
import com.quatetix.engine.pkcs.EnginePKCS7;
import com.quatetix.engine.sm.SM2;
import com.quatetix.engine.sm.SM2Utils;
import com.quatetix.engine.sm.SM3Digest;
import com.quatetix.engine.sm.SM3Utils;
import com.quatetix.engine.sm.SM4;
import com.quatetix.engine.sm.SM4_Context;
import com.quatetix.engine.util.Util;
import com.quatetix.engine.x509.EngineSM2CipherStructure;
import com.quatetix.engine.x509.EngineSM2PublicKey;
import com.quatetix.engine.x509.EngineX509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import quatetix.saas.mobileshield.sdk.KeyOperateException;
import quatetix.saas.mobileshield.sdk.business.utils.SM2SignatureDERUtil;

/**
 * 提供加密解密功能API。
 * <p>
 * 该类中的API目前用来处理以下类型加解密：
 * 1.国密4（128bit），包括ECB,CBC，OFB
 * 2.AES（128bit,256bit），包括ECB,CBC
 * 3.RSA（1024bit,2048bit），包括公私钥，X509 cert cipher
 * 4.国密2（256bit），包括公私钥，X509 cert cipher
 * 5.国密3（256bit），包括HMAC SM3，
 * 6.HASH（SM3)
 */
public class EncAndDec {

    /**
     * An SM2 public key is accepted in two sizes: 65 bytes with a leading 0x04, or the bare
     * 64-byte coordinate pair. A private key must be 32 bytes, and ciphertext shorter than 97
     * bytes is rejected before decryption.
     */
    private static final int SM2_PUB_KEY_LENGTH_WITH_L = 65;
    private static final int SM2_PUB_KEY_LENGTH_WITHOUT_L = 64;
    private static final int SM2_PRI_KEY_LENGTH = 32;
    private static final int SM2_ENC_DATA_NO_SHORTER = 97;

    /**
     * All three SM4 sizes are 16 bytes. Data length is checked against 16 only on the no-padding
     * paths, and on the padded CBC decrypt path.
     */
    private static final int SM4_KEY_BLOCK_SIZE = 16;
    private static final int SM4_DATA_BLOCK_SIZE = 16;
    private static final int SM4_IV_BLOCK_SIZE = 16;

    /**
     * AES takes a 16- or 32-byte key. Data and IV sizes are one 16-byte block.
     */
    private static final int AES_KEY_BLOCK_SIZE_16 = 16;
    private static final int AES_KEY_BLOCK_SIZE_32 = 32;
    private static final int AES_DATA_BLOCK_SIZE = 16;
    private static final int AES_IV_BLOCK_SIZE = 16;

    /**
     * These are the only RSA modulus sizes in bits that are accepted. Public-key encryption
     * compares the bit length directly. Private-key decryption compares bitLength >> 3 with the
     * byte sizes on the next lines.
     */
    private static final int RSA_1024_LENGTH = 1024;
    private static final int RSA_2048_LENGTH = 2048;
    /**
     * A modulus byte size is bitLength / 8: 1024 bits give 128 bytes and 2048 bits give 256 bytes.
     * Ciphertext must be exactly this long, and so must NoPadding plaintext.
     */
    private static final int RSA_1024_DATA_FOR_PROCESS_LENGTH = 128;
    private static final int RSA_2048_DATA_FOR_PROCESS_LENGTH = 256;
    /**
     * PKCS#1 v1.5 padding needs at least 11 bytes, so the plaintext limit is 128 - 11 = 117 bytes
     * for a 1024-bit key and 256 - 11 = 245 for a 2048-bit key.
     */
    private static final int RSA_P1_PADDING_MIX_DIFFER = 11;
    /**
     * With JCE's default OAEP, which uses SHA-1 (2 * 20 + 2 = 42 bytes of overhead), the plaintext
     * limit is 128 - 42 = 86 bytes for a 1024-bit key and 256 - 42 = 214 for a 2048-bit key.
     */
    private static final int RSA_OAEP_PADDING_MIX_DIFFER = 42;

    private static final String SM3_NAME = "SM3";
    /**
     * parseEncodedKeyToRSAPublicKey accepts only input of exactly this many bytes. The modulus
     * sits in the part that ends at offset 260, and the exponent in the part that ends at offset
     * 516.
     */
    private static final int MOBILE_SHIELD_ENCODED_RSA_KEY_LENGTH = 516;

    static {
        // The library is loaded once, when the class is initialised. If it cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError, class initialisation fails, and none of
        // the methods here can be called.
        System.loadLibrary("swsoftengine");
    }

    /**
     * 国密4加密操作，加密结果长度=输入数据长度
     *
     * @param key    密钥，长度128，16字节。
     * @param data   要加密的数据，长度任意。
     * @param vector iv，长度要求128，16字节。
     * @return 返回加密后的数据。
     * @throws Exception
     */
    public static byte[] SM4_OFBEncrypt(byte[] key, byte[] data, byte[] vector) throws Exception {
        // OFB output is the data XORed with a keystream, so "NOPAD" works for any length and the
        // output has exactly the input's length. Neither this method nor its decrypt partner
        // checks the key, the IV or the data.
        SM4SymCiph ciph = (new SM4SymCiph()).start("OFB/NOPAD");
        ciph.setKey(key);
        // The first argument is 1 here and 0 in SM4_OFBDecrypt; it is the only difference between
        // the two paths.
        ciph.init(1, vector);
        // The result goes to the return value after the hex dump on the next line.
        byte[] bResult = ciph.doFinal(data);

        System.out.println("check ECB ciph correct: " + Util.byteToHex(bResult));

        return bResult;
    }

    /**
     * 国密4解密操作，解密结果长度=输入数据长度
     *
     * @param key    密钥，长度要求 128，16字节。
     * @param data   要解密的数据。
     * @param vector iv，长度要求128，16字节。
     * @return 返回解密后的数据。
     * @throws Exception
     */
    public static byte[] SM4_OFBDecrypt(byte[] key, byte[] data, byte[] vector) throws Exception {
        SM4SymCiph ciph = (new SM4SymCiph()).start("OFB/NOPAD");
        ciph.setKey(key);
        // This is the same setup as the encrypt path except for the 0 flag. Because OFB is
        // symmetric, the key and IV used to encrypt must be passed here unchanged.
        ciph.init(0, vector);
        byte[] bResult = ciph.doFinal(data);
        return bResult;
    }

    /**
     * 国密3计算HMAC。
     *
     * @param key  密钥
     * @param data 消息数据
     * @return HMAC结果。
     */
    public static byte[] SM3DataHMAC(byte[] key, byte[] data) {
        // Both key and data are handed straight to SM3Utils.hmac_sm3 with no null or length checks
        // in this method.
        byte[] mac = SM3Utils.hmac_sm3(key, data);
        return mac;
    }

    /**
     * 使用AES 密钥对数据进行ECB模式加密
     *
     * @param data4Encrypt   要加密的数据。
     * @param key            密钥，长度要求128与256，16字节/32字节
     * @param enc_Padding_Model 当前仅支持 32（无填充，数据长度需为16的倍数）与 33（PKCS5Padding，长度任意）
     * @return 返回加密后的数据。
     * @throws Exception
     */
    public static byte[] aesEncryptECB(byte[] data4Encrypt,
                                       byte[] key, int enc_Padding_Model) throws Exception {

        // The order of checks decides which error the caller sees. Null or empty inputs are
        // reported first, then the key size, then the padding mode, and for mode 32 the data
        // length.
        if (data4Encrypt == null || key == null || data4Encrypt.length == 0
                || key.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }

        if (key.length != AES_KEY_BLOCK_SIZE_16
                && key.length != AES_KEY_BLOCK_SIZE_32) {
            throw new KeyOperateException(
                    "length of key is incorrect: length = " + key.length);
        }
        // Mode 33 pads to a block boundary, so a 20-byte input encrypts to 32 bytes. A 16-byte
        // input also encrypts to 32 bytes, because a full padding block is added.
        if (enc_Padding_Model == 33) {
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, spec);
            return c.doFinal(data4Encrypt);
        } else if (enc_Padding_Model == 32) {
            // Without padding the cipher cannot complete a partial block, so lengths like 20 are
            // rejected here before Cipher sees them.
            if (data4Encrypt.length % AES_DATA_BLOCK_SIZE != 0) {
                throw new KeyOperateException(
                        "length of data4Encrypt is "
                                + data4Encrypt.length
                                + ".  data4Encrypt must on a multiple of "
                                + "16 without Padding ");
            }
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, spec);
            return c.doFinal(data4Encrypt);
        } else {
            throw new KeyOperateException("unSupported paddingModel");
        }

    }

    /**
     * 使用AES 密钥对数据进行ECB模式解密
     *
     * @param data4Decrypt   要解密的数据。长度要求为16的整数倍。
     * @param key            密钥，长度要求128与256，16字节/32字节
     * @param enc_Padding_Model 当前仅支持 32（无填充）与 33（PKCS5Padding）
     * @return 返回解密后的数据。
     * @throws Exception
     */
    public static byte[] aesDecryptECB(byte[] data4Decrypt,
                                       byte[] key, int enc_Padding_Model) throws Exception {
        if (data4Decrypt == null || key == null || data4Decrypt.length == 0
                || key.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        if (key.length != AES_KEY_BLOCK_SIZE_16
                && key.length != AES_KEY_BLOCK_SIZE_32) {
            throw new KeyOperateException(
                    "length of key is incorrect: length = " + key.length);
        }

        // Ciphertext from either padding mode is whole 16-byte blocks, so this check runs before
        // the mode is chosen. A 30-byte input fails here even with mode 33.
        if (data4Decrypt.length % AES_DATA_BLOCK_SIZE != 0) {
            throw new KeyOperateException("length of data4Decrypt is "
                    + data4Decrypt.length
                    + ".  data4Decrypt must on a multiple of "
                    + AES_DATA_BLOCK_SIZE + " ");
        }
        if (enc_Padding_Model == 33) {
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, spec);
            // A wrong key or corrupted ciphertext usually shows up as bad PKCS5 padding after
            // decryption. That case is reported as KeyOperateException, not as the JCE exception.
            try {
                return c.doFinal(data4Decrypt);
            } catch (BadPaddingException e) {
                throw new KeyOperateException("Invalid format of padding");
            }
        } else if (enc_Padding_Model == 32) {
            // This condition was already rejected above, so for mode 32 it cannot fire again.
            if (data4Decrypt.length % AES_DATA_BLOCK_SIZE != 0) {
                throw new KeyOperateException(
                        "length of data4Decrypt is "
                                + data4Decrypt.length
                                + ".  data4Decrypt must on a multiple of "
                                + AES_DATA_BLOCK_SIZE + " without Padding ");
            }
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.DECRYPT_MODE, spec);
            return c.doFinal(data4Decrypt);
        } else {
            throw new KeyOperateException("unSupported paddingModel");
        }

    }

    /**
     * 使用AES 密钥对数据进行CBC模式加密
     *
     * @param data4Encrypt   要加密的数据。
     * @param key            密钥，长度要求128与256，16字节/32字节
     * @param iv             iv，长度要求128, 16字节
     * @param enc_Padding_Model 当前仅支持 32（无填充，数据长度需为16的倍数）与 33（PKCS5Padding，长度任意）
     * @return 返回加密后的数据。
     * @throws Exception
     */
    public static byte[] aesEncryptCBC(byte[] data4Encrypt,
                                       byte[] key, byte[] iv, int enc_Padding_Model)
            throws Exception {
        if (data4Encrypt == null || key == null || data4Encrypt.length == 0
                || key.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        if (key.length != AES_KEY_BLOCK_SIZE_16
                && key.length != AES_KEY_BLOCK_SIZE_32) {
            throw new KeyOperateException(
                    "length of key is incorrect: length = " + key.length);
        }
        // The IV has no null check of its own. A null iv reaches iv.length here and fails with a
        // NullPointerException, not KeyOperateException.
        if (iv.length != AES_IV_BLOCK_SIZE) {
            throw new KeyOperateException(
                    "length of iv is incorrect: length = " + iv.length);
        }
        // The IV bytes are wrapped in an IvParameterSpec. Encrypting the same data with the same
        // key and IV gives the same ciphertext.
        if (enc_Padding_Model == 33) {
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
            return c.doFinal(data4Encrypt);

        } else if (enc_Padding_Model == 32) {
            if (data4Encrypt.length % AES_DATA_BLOCK_SIZE != 0) {
                throw new KeyOperateException(
                        "length of data4Encrypt is "
                                + data4Encrypt.length
                                + ".  data4Encrypt must on a multiple of "
                                + AES_DATA_BLOCK_SIZE + " without Padding ");
            }
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
            return c.doFinal(data4Encrypt);
        } else {
            throw new KeyOperateException("unSupported paddingModel");
        }

    }

    /**
     * 使用AES 密钥对数据进行CBC模式解密
     *
     * @param data4Decrypt   要解密的数据。长度要求为16的整数倍。
     * @param key            密钥，长度要求128与256，16字节/32字节
     * @param iv             iv，长度要求128, 16字节
     * @param enc_Padding_Model 当前仅支持 32（无填充）与 33（PKCS5Padding）
     * @return 返回解密后的数据。
     * @throws Exception
     */
    public static byte[] aesDecryptCBC(byte[] data4Decrypt,
                                       byte[] key, byte[] iv, int enc_Padding_Model)
            throws Exception {
        if (data4Decrypt == null || key == null || data4Decrypt.length == 0
                || key.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        if (key.length != AES_KEY_BLOCK_SIZE_16
                && key.length != AES_KEY_BLOCK_SIZE_32) {
            throw new KeyOperateException(
                    "length of key is incorrect: length = " + key.length);
        }
        if (iv.length != AES_IV_BLOCK_SIZE) {
            throw new KeyOperateException(
                    "length of iv is incorrect: length = " + iv.length);
        }
        // As in ECB decrypt, ciphertext from both padding modes must be whole blocks. For example,
        // 48 bytes passes and 47 bytes is rejected here.
        if (data4Decrypt.length % AES_DATA_BLOCK_SIZE != 0) {
            throw new KeyOperateException("length of data4Decrypt is "
                    + data4Decrypt.length
                    + ".  data4Decrypt must on a multiple of "
                    + AES_DATA_BLOCK_SIZE + " ");
        }
        if (enc_Padding_Model == 33) {
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(iv));
            try {
                return c.doFinal(data4Decrypt);
            } catch (BadPaddingException e) {
                throw new KeyOperateException("Invalid format of padding");
            }
        } else if (enc_Padding_Model == 32) {
            if (data4Decrypt.length % AES_DATA_BLOCK_SIZE != 0) {
                throw new KeyOperateException(
                        "length of data4Decrypt is "
                                + data4Decrypt.length
                                + ".  data4Decrypt must on a multiple of "
                                + AES_DATA_BLOCK_SIZE + " without Padding ");
            }
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(iv));
            return c.doFinal(data4Decrypt);
        } else {
            throw new KeyOperateException("unSupported paddingModel");
        }

    }

    /**
     * 使用SM4 密钥对数据进行ECB模式加密，无填充。
     *
     * @param data4Encrypt 要加密的数据，必须需要为16的整数倍。
     * @param key          密钥，长度要求128，16字节
     * @return 返回加密后的数据。
     * @throws Exception
     */
    public static byte[] sm4EncryptECB(byte[] data4Encrypt, byte[] key)
            throws Exception {
        if (data4Encrypt == null || key == null || data4Encrypt.length == 0
                || key.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        // No padding is added on this path, so the data must already fill whole 16-byte blocks,
        // for example 32 bytes and not 33.
        if (data4Encrypt.length % SM4_DATA_BLOCK_SIZE != 0) {
            throw new KeyOperateException("length of data4Encrypt is "
                    + data4Encrypt.length
                    + ".  data4Encrypt must on a multiple of "
                    + SM4_DATA_BLOCK_SIZE + " ");
        }
        if (key.length != SM4_KEY_BLOCK_SIZE) {
            throw new KeyOperateException(
                    "length of key is incorrect: length = " + key.length);
        }
        // The SM4_Context carries the padding flag and the direction into sm4_crypt_ecb. Both
        // fields are set before the key schedule is built from the key.
        byte[] enc_BRet = null;
        SM4_Context ctx_en = new SM4_Context();
        ctx_en.isPadding = false;
        // This path sets mode 1 and calls sm4_setkey_enc. The decrypt methods set mode 0 and call
        // sm4_setkey_dec. Each pair is used together in this class.
        ctx_en.mode = 1;
        SM4 sm4 = new SM4();
        sm4.sm4_setkey_enc(ctx_en, key);
        enc_BRet = sm4.sm4_crypt_ecb(ctx_en, data4Encrypt);
        return enc_BRet;
    }

    /**
     * 使用SM4 密钥对数据进行ECB模式加密，有填充。
     *
     * @param data4Encrypt 要加密的原始数据。
     * @param key          密钥，长度要求128，16字节
     * @return 返回加密后的数据。
     * @throws Exception
     */
    public static byte[] sm4EncryptECBWithPadding(byte[] data4Encrypt,
                                                  byte[] key) throws Exception {
        if (data4Encrypt == null || key == null || data4Encrypt.length == 0
                || key.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        if (key.length != SM4_KEY_BLOCK_SIZE) {
            throw new KeyOperateException(
                    "length of key is incorrect: length = " + key.length);
        }
        byte[] enc_BRet = null;
        SM4_Context ctx_en = new SM4_Context();
        // With isPadding true there is no length check on the data, because the engine is left to
        // pad any length up to the block size.
        ctx_en.isPadding = true;
        ctx_en.mode = 1;
        SM4 sm4 = new SM4();
        sm4.sm4_setkey_enc(ctx_en, key);
        enc_BRet = sm4.sm4_crypt_ecb(ctx_en, data4Encrypt);
        return enc_BRet;
    }

    /**
     * 使用SM4 密钥对数据进行ECB模式解密，无填充。
     *
     * @param data4Decrypt 要解密的数据。必须需要为16的整数倍。
     * @param key          密钥，长度要求128，16字节
     * @return 返回解密后的数据。
     * @throws Exception
     */
    public static byte[] sm4DecryptECB(byte[] data4Decrypt, byte[] key)
            throws Exception {

        if (data4Decrypt == null || key == null || data4Decrypt.length == 0
                || key.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        if (data4Decrypt.length % SM4_DATA_BLOCK_SIZE != 0) {
            throw new KeyOperateException("length of data4Decrypt is "
                    + data4Decrypt.length
                    + ".  data4Decrypt must on a multiple of "
                    + SM4_DATA_BLOCK_SIZE + " ");
        }
        if (key.length != SM4_KEY_BLOCK_SIZE) {
            throw new KeyOperateException(
                    "length of key is incorrect: length = " + key.length);
        }
        byte[] dec_BRet = null;
        SM4_Context ctx_de = new SM4_Context();
        ctx_de.isPadding = false;
        ctx_de.mode = 0;
        SM4 sm4 = new SM4();
        // The decrypt key schedule is built from the same 16-byte key that was used to encrypt.
        sm4.sm4_setkey_dec(ctx_de, key);
        dec_BRet = sm4.sm4_crypt_ecb(ctx_de, data4Decrypt);
        return dec_BRet;
    }

    /**
     * 使用SM4 密钥对数据进行ECB模式解密，有填充。
     *
     * @param data4Decrypt 要解密的数据。
     * @param key          密钥，长度要求128，16字节
     * @return 返回解密后的数据。
     * @throws Exception
     */
    public static byte[] sm4DecryptECBWithPadding(byte[] data4Decrypt,
                                                  byte[] key) throws Exception {
        if (data4Decrypt == null || key == null || data4Decrypt.length == 0
                || key.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        if (key.length != SM4_KEY_BLOCK_SIZE) {
            throw new KeyOperateException(
                    "length of key is incorrect: length = " + key.length);
        }
        byte[] dec_BRet = null;
        SM4_Context ctx_de = new SM4_Context();
        // For padded ECB decryption this method does not check that the length is a multiple of
        // 16; that check is left to the engine. The padded CBC decrypt method does check it.
        ctx_de.isPadding = true;
        ctx_de.mode = 0;
        SM4 sm4 = new SM4();
        sm4.sm4_setkey_dec(ctx_de, key);
        dec_BRet = sm4.sm4_crypt_ecb(ctx_de, data4Decrypt);
        return dec_BRet;
    }

    /**
     * 使用SM4 密钥对数据进行CBC模式加密，无填充。
     *
     * @param data4Encrypt 要加密的数据，必须需要为16的整数倍。
     * @param key          密钥，长度要求128，16字节
     * @param iv           iv，长度要求128, 16字节
     * @return 返回加密后的数据。
     * @throws Exception
     */
    public static byte[] sm4EncryptCBC(byte[] data4Encrypt, byte[] key,
                                       byte[] iv) throws Exception {
        if (data4Encrypt == null || key == null || data4Encrypt.length == 0
                || key.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        if (data4Encrypt.length % SM4_DATA_BLOCK_SIZE != 0) {
            throw new KeyOperateException("length of data4Encrypt is "
                    + data4Encrypt.length
                    + ".  data4Encrypt must on a multiple of "
                    + SM4_DATA_BLOCK_SIZE + " ");
        }
        if (key.length != SM4_KEY_BLOCK_SIZE) {
            throw new KeyOperateException(
                    "length of key is incorrect: length = " + key.length);
        }
        // Both key and IV must be exactly 16 bytes. A 32-byte key that AES would accept is
        // rejected here.
        if (iv.length != SM4_IV_BLOCK_SIZE) {
            throw new KeyOperateException(
                    "length of iv is incorrect: length = " + iv.length);
        }
        // 使用iv的副本，避免调用方传入的iv被修改
        byte[] ivParam = iv.clone();
        byte[] enc_BRet = null;
        SM4_Context ctx_en = new SM4_Context();
        SM4 sm4 = new SM4();
        ctx_en.isPadding = false;
        ctx_en.mode = 1;
        sm4.sm4_setkey_enc(ctx_en, key);
        // CBC chains each block with the one before it, starting from the IV, so decrypting needs
        // the same IV.
        enc_BRet = sm4.sm4_crypt_cbc(ctx_en, ivParam, data4Encrypt);
        return enc_BRet;
    }

    /**
     * 使用SM4 密钥对数据进行CBC模式加密，有填充。
     *
     * @param data4Encrypt 要加密的原始数据。
     * @param key          密钥，长度要求128，16字节
     * @param iv           iv，长度要求128, 16字节
     * @return 返回加密后的数据。
     * @throws Exception
     */
    public static byte[] sm4EncryptCBCWithPadding(byte[] data4Encrypt,
                                                  byte[] key, byte[] iv) throws Exception {
        if (data4Encrypt == null || key == null || data4Encrypt.length == 0
                || key.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        if (key.length != SM4_KEY_BLOCK_SIZE) {
            throw new KeyOperateException(
                    "length of key is incorrect: length = " + key.length);
        }
        if (iv.length != SM4_IV_BLOCK_SIZE) {
            throw new KeyOperateException(
                    "length of iv is incorrect: length = " + iv.length);
        }
        // 使用iv的副本，避免调用方传入的iv被修改
        byte[] ivParam = iv.clone();
        byte[] enc_BRet = null;
        SM4_Context ctx_en = new SM4_Context();
        SM4 sm4 = new SM4();
        ctx_en.isPadding = true;
        ctx_en.mode = 1;
        sm4.sm4_setkey_enc(ctx_en, key);
        enc_BRet = sm4.sm4_crypt_cbc(ctx_en, ivParam, data4Encrypt);
        return enc_BRet;
    }

    /**
     * 使用SM4 密钥对数据进行CBC模式解密，无填充。
     *
     * @param data4Decrypt 要解密的数据。必须需要为16的整数倍。
     * @param key          密钥，长度要求128，16字节
     * @param iv           iv，长度要求128, 16字节
     * @return 返回解密后的数据。
     * @throws Exception
     */
    public static byte[] sm4DecryptCBC(byte[] data4Decrypt, byte[] key,
                                       byte[] iv) throws Exception {
        if (data4Decrypt == null || key == null || data4Decrypt.length == 0
                || key.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        if (data4Decrypt.length % SM4_DATA_BLOCK_SIZE != 0) {
            throw new KeyOperateException("length of data4Decrypt is "
                    + data4Decrypt.length
                    + ".  data4Decrypt must on a multiple of "
                    + SM4_DATA_BLOCK_SIZE + " ");
        }
        if (key.length != SM4_KEY_BLOCK_SIZE) {
            throw new KeyOperateException(
                    "length of key is incorrect: length = " + key.length);
        }
        if (iv.length != SM4_IV_BLOCK_SIZE) {
            throw new KeyOperateException(
                    "length of iv is incorrect: length = " + iv.length);
        }
        // 使用iv的副本，避免调用方传入的iv被修改
        byte[] ivParam = iv.clone();
        byte[] dec_BRet = null;
        SM4_Context ctx_de = new SM4_Context();
        SM4 sm4 = new SM4();
        ctx_de.isPadding = false;
        ctx_de.mode = 0;
        sm4.sm4_setkey_dec(ctx_de, key);
        dec_BRet = sm4.sm4_crypt_cbc(ctx_de, ivParam, data4Decrypt);
        return dec_BRet;
    }

    /**
     * 使用SM4 密钥对数据进行CBC模式解密，有填充。
     *
     * @param data4Decrypt 要解密的数据。必须需要为16的整数倍。
     * @param key          密钥，长度要求128，16字节
     * @param iv           iv，长度要求128, 16字节
     * @return 返回解密后的数据。
     * @throws Exception
     */
    public static byte[] sm4DecryptCBCWithPadding(byte[] data4Decrypt,
                                                  byte[] key, byte[] iv) throws Exception {
        if (data4Decrypt == null || key == null || data4Decrypt.length == 0
                || key.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        // Padded ciphertext is still whole blocks, so a wrong length fails here before any
        // decryption is tried.
        if (data4Decrypt.length % SM4_DATA_BLOCK_SIZE != 0) {
            throw new KeyOperateException("length of data4Decrypt is "
                    + data4Decrypt.length
                    + ".  data4Decrypt must on a multiple of "
                    + SM4_DATA_BLOCK_SIZE + " ");
        }
        if (key.length != SM4_KEY_BLOCK_SIZE) {
            throw new KeyOperateException(
                    "length of key is incorrect: length = " + key.length);
        }
        if (iv.length != SM4_IV_BLOCK_SIZE) {
            throw new KeyOperateException(
                    "length of iv is incorrect: length = " + iv.length);
        }
        // 使用iv的副本，避免调用方传入的iv被修改
        byte[] ivParam = iv.clone();
        byte[] dec_BRet = null;
        SM4_Context ctx_de = new SM4_Context();
        SM4 sm4 = new SM4();
        ctx_de.isPadding = true;
        ctx_de.mode = 0;
        sm4.sm4_setkey_dec(ctx_de, key);
        dec_BRet = sm4.sm4_crypt_cbc(ctx_de, ivParam, data4Decrypt);
        return dec_BRet;
    }

    /**
     * 使用SM2公钥进行加密
     *
     * @param data4Encrypt 要加密的数据。
     * @param publicKey     SM2公钥，64字节，或带0x04前缀的65字节。
     * @return 加密后的密文数据。
     * @throws KeyOperateException
     */
    public static byte[] sm2PublicKeyEncrypt(byte[] data4Encrypt,
                                             byte[] publicKey) throws KeyOperateException {
        // An empty publicKey gets past this check, but it then fails the length test that follows.
        if (data4Encrypt == null || publicKey == null
                || data4Encrypt.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        if (publicKey.length != SM2_PUB_KEY_LENGTH_WITH_L
                && publicKey.length != SM2_PUB_KEY_LENGTH_WITHOUT_L) {
            throw new KeyOperateException(
                    "length of publicKey is incorrect: length = "
                            + publicKey.length);
        }

        EngineSM2PublicKey pubKey16 = null;
        EngineSM2PublicKey pubKey32 = null;
        // The two lengths cannot both match, so exactly one of pubKey16 and pubKey32 is set. The
        // 65-byte form goes through parseEncode and the 64-byte form through parse.
        if (publicKey.length == SM2_PUB_KEY_LENGTH_WITH_L) {
            pubKey16 = EngineSM2PublicKey.parseEncode(publicKey); // 带0x04
        }
        if (publicKey.length == SM2_PUB_KEY_LENGTH_WITHOUT_L) {
            pubKey32 = EngineSM2PublicKey.parse(publicKey); // 只要64不要0x04
        }

        // The 64-byte parse result is used when present; otherwise the 65-byte one is. If the
        // matching parser returns null, getPublicKeyData below throws a NullPointerException.
        EngineSM2PublicKey pubKey = pubKey32;
        if (pubKey32 == null) {
            pubKey = pubKey16;
        }
        byte[] pubkeyBytes = pubKey.getPublicKeyData();
        // Whichever input form was given, the engine receives the key bytes from getPublicKeyData,
        // so both forms encrypt the same way.
        byte[] enc = SM2Utils.encryptblock(pubkeyBytes, data4Encrypt);
        return enc;
    }

    /**
     * 使用SM2私钥对数据进行解密。
     *
     * @param data4Decrypt SM2加密后的密文数据，长度不小于97字节。
     * @param privateKey    SM2的privateKey，32字节。
     * @return 解密后的原始数据，字节数组类型
     * @throws KeyOperateException
     */
    public static byte[] sm2PrivateKeyDecrypt(byte[] data4Decrypt,
                                              byte[] privateKey) throws KeyOperateException {
        // Empty arrays are not caught here, but they still fail: an empty key fails the 32-byte
        // test and empty data fails the 97-byte minimum.
        if (privateKey == null || data4Decrypt == null) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        if (privateKey.length != SM2_PRI_KEY_LENGTH) {
            throw new KeyOperateException(
                    "length of privateKey is incorrect: length = "
                            + privateKey.length);
        }
        // The limit is inclusive at 97: a 96-byte input is rejected and a 97-byte one is passed
        // on. The message reports the same bound as "longer than 96".
        if (data4Decrypt.length < SM2_ENC_DATA_NO_SHORTER) {
            throw new KeyOperateException("length of data4Decrypt is "
                    + data4Decrypt.length + ".  data4Decrypt must be longer than "
                    + (SM2_ENC_DATA_NO_SHORTER - 1));
        }
        // Decryption is left to SM2Utils.decryptblock. This method checks only the sizes.
        byte[] ret = SM2Utils.decryptblock(privateKey, data4Decrypt);
        return ret;
    }

    /**
     * 使用X509 cert证书对原文进行SM2加密
     *
     * @param data4Encrypt 要加密的数据。
     * @param certData     X509证书数据。
     * @return 加密后的密文数据
     * @throws KeyOperateException
     */
    public static byte[] sm2CertEncrypt(byte[] data4Encrypt, byte[] certData)
            throws KeyOperateException {

        if (data4Encrypt == null || certData == null
                || data4Encrypt.length == 0 || certData.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");

        }
        EngineSM2PublicKey pk;
        EngineX509Certificate cert;
        try {
            // Any failure while parsing the certificate, checked or unchecked, becomes the same
            // "format of cert" KeyOperateException.
            cert = EngineX509Certificate.getInstance(certData);
        } catch (Exception e) {
            throw new KeyOperateException(
                    "the format of cert is incorrect,please check the format");
        }

        try {
            // The certificate's encoded public key is read back as an SM2 key. Only IOException is
            // turned into "key transform error"; other exceptions pass through.
            pk = EngineSM2PublicKey.getInstance(cert.getPublicKey()
                    .getEncoded());
        } catch (IOException e) {
            throw new KeyOperateException("key transform error");
        }
        // From here on this is the same engine call that sm2PublicKeyEncrypt makes after it parses
        // a raw key.
        return SM2Utils.encryptblock(pk.getPublicKeyData(), data4Encrypt);
    }

    /**
     * 从X509 cert证书中取出SM2公钥64字节格式
     *
     * @param certData X509证书数据。
     * @return SM2公钥64字节数据
     * @throws KeyOperateException
     */
    static byte[] sm2CertGetPublicKey64(byte[] certData)
            throws KeyOperateException {
        if (certData == null || certData.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        EngineX509Certificate cert;
        try {
            // The certificate is parsed with the engine's own X.509 class, not the JCA
            // CertificateFactory that the RSA path uses.
            cert = EngineX509Certificate.getInstance(certData);
        } catch (Exception e) {
            throw new KeyOperateException(
                    "the format of cert is incorrect,please check the format");
        }
        EngineSM2PublicKey pk;
        try {
            pk = EngineSM2PublicKey.getInstance(cert.getPublicKey()
                    .getEncoded());

        } catch (IOException e) {
            throw new KeyOperateException("key transform error");
        }
        // This method returns getPublicKeyValue, while the encrypt paths hand getPublicKeyData to
        // the engine. The two are used for different purposes here.
        return pk.getPublicKeyValue();

    }

    /**
     * 使用RSA X509 cert证书中的公钥加密，可以指定填充模式
     *
     * @param data4Encrypt    要加密的数据
     * @param certData        X509证书数据
     * @param enc_Padding_Model 填充模式：16(NoPadding)、17(PKCS1Padding)、18(OAEPPadding)
     * @return 加密后的数据
     * @throws Exception
     */
    public static byte[] rsaCertEncrypt(byte[] data4Encrypt, byte[] certData,
                                        int enc_Padding_Model) throws Exception {
        if (data4Encrypt == null || certData == null
                || data4Encrypt.length == 0 || certData.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        // The padding mode is checked before the certificate is parsed, so an unsupported mode is
        // reported even when the certificate is bad too.
        if (enc_Padding_Model != 16
                && enc_Padding_Model != 17
                && enc_Padding_Model != 18) {
            throw new KeyOperateException("unSupported paddingModel");
        }


        // The JCA X.509 factory parses the certificate. Only CertificateException is mapped to a
        // KeyOperateException.
        CertificateFactory certFactory = CertificateFactory.getInstance("X509");
        Certificate cert;
        try {
            cert = certFactory
                    .generateCertificate(new ByteArrayInputStream(certData));
        } catch (CertificateException e) {
            throw new KeyOperateException("certificate could not be parsed");
        }
        PublicKey publicKey = cert.getPublicKey();
        // getEncoded gives the X.509 SubjectPublicKeyInfo form, which is what rsaPublicKeyEncrypt
        // expects. A certificate that carries a non-RSA key therefore fails in loadPublicKeyByStr.
        return rsaPublicKeyEncrypt(data4Encrypt, publicKey.getEncoded(),
                enc_Padding_Model);
    }

    /**
     * 使用RSA私钥进行解密，可以指定填充模式
     *
     * @param data4Decrypt    要解密的数据
     * @param privateKey      PKCS8编码的RSA私钥
     * @param enc_Padding_Model 填充模式：16(NoPadding)、17(PKCS1Padding)、18(OAEPPadding)
     * @return 解密后的数据
     * @throws Exception
     */
    public static byte[] rsaPrivateKeyDecrypt(byte[] data4Decrypt,
                                              byte[] privateKey, int enc_Padding_Model) throws Exception {
        if (privateKey == null || data4Decrypt == null) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }

        if (enc_Padding_Model != 16
                && enc_Padding_Model != 17
                && enc_Padding_Model != 18) {
            throw new KeyOperateException("unSupported paddingModel");
        }
        // A key that is not valid PKCS#8 RSA is reported as "PrivateKey Invalid." before any size
        // check runs.
        RSAPrivateKey rsaPrivateKey = loadPrivateKeyByStr(privateKey);


        Cipher c;
        int rsa_bits = 0;
        int blockSize = 0;
        rsa_bits = rsaPrivateKey.getModulus()
                .bitLength();
        // The byte size comes from the bit length by shifting right by 3, which is the same as
        // dividing by 8. For example, 2048 >> 3 = 256. A 2047-bit modulus gives 255 and is
        // rejected below.
        blockSize = (rsa_bits >> 3);
        if (blockSize != RSA_1024_DATA_FOR_PROCESS_LENGTH
                && blockSize != RSA_2048_DATA_FOR_PROCESS_LENGTH) {
            throw new KeyOperateException("unSupported privateKey 's bitLength:" + rsaPrivateKey.getModulus()
                    .bitLength());
        }
        // RSA ciphertext is always exactly one modulus in length, whatever the padding. A 1024-bit
        // key needs exactly 128 bytes of input, so shorter or longer input never reaches the
        // Cipher.
        if (data4Decrypt.length != blockSize) {
            throw new KeyOperateException("length of data4Decrypt is unSupported. length should be " + blockSize + ". length = " + data4Decrypt.length);
        }
        // 16, 17 and 18 stand for NoPadding, PKCS1Padding and OAEPPadding, as listed in the
        // javadoc above. The default branch cannot be reached, because the mode was checked
        // earlier.
        switch (enc_Padding_Model) {
            case 16:
                c = Cipher.getInstance("RSA/ECB/NoPadding");
                break;
            case 17:
                c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                break;
            case 18:
                c = Cipher.getInstance("RSA/ECB/OAEPPadding");
                break;
            default:
                throw new Exception("unsupported padding model "
                        + enc_Padding_Model);
        }

        c.init(Cipher.DECRYPT_MODE, rsaPrivateKey);
        // The RSA Cipher buffers what update receives, so the whole result comes from doFinal().
        // The return value of update can be ignored.
        c.update(data4Decrypt);
        // If the wrong padding mode is used, or a private key that does not match, the padding
        // check fails. Only that case becomes a KeyOperateException with a readable message.
        try {
            return c.doFinal();
        } catch (BadPaddingException e) {
            throw new KeyOperateException("decrypt padding is different with encrypt Or bad padding");
        }
    }

    /**
     * 使用RSA公钥加密，可以指定填充模式
     *
     * @param data4Encrypt    要加密的数据
     * @param publicKey       X509编码的公钥数据
     * @param enc_Padding_Model 填充模式：16(NoPadding)、17(PKCS1Padding)、18(OAEPPadding)
     * @return 加密后的数据
     * @throws Exception
     */
    public static byte[] rsaPublicKeyEncrypt(byte[] data4Encrypt,
                                             byte[] publicKey, int enc_Padding_Model) throws Exception {
        if (data4Encrypt == null || publicKey == null
                || data4Encrypt.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        if (enc_Padding_Model != 16
                && enc_Padding_Model != 17
                && enc_Padding_Model != 18) {
            throw new KeyOperateException("unSupported paddingModel");
        }
        RSAPublicKey rsaPublicKey = loadPublicKeyByStr(publicKey);


        Cipher c;
        int rsa_bits = 0;
        int blockSize = 0;
        rsa_bits = rsaPublicKey.getModulus()
                .bitLength();
        // Unlike decrypt, this compares the bit length itself, so a modulus of any size other than
        // exactly 1024 or 2048 bits is refused.
        if (rsa_bits != RSA_1024_LENGTH && rsa_bits != RSA_2048_LENGTH) {
            throw new KeyOperateException("bitLength of publicKey  is incorrect. bitLength = " + rsa_bits + ". this method only support 1024 and 2048");
        }
        blockSize = (rsa_bits >> 3);
        switch (enc_Padding_Model) {
            case 16:
                c = Cipher.getInstance("RSA/ECB/NoPadding");
                // NoPadding does raw RSA on one full block, so the plaintext must equal the
                // modulus size: 128 or 256 bytes.
                if (data4Encrypt.length != blockSize) {
                    throw new KeyOperateException("length of data4Encrypt is " + data4Encrypt.length + ".  data4Encrypt must be " + blockSize + " with NoPadding model ");
                }
                break;
            case 17:
                c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                // This applies the 11-byte PKCS#1 overhead. For example, 245 bytes is accepted
                // with a 2048-bit key, and 246 bytes is rejected.
                if (data4Encrypt.length > blockSize - RSA_P1_PADDING_MIX_DIFFER) {
                    throw new KeyOperateException("length of data4Encrypt is " + data4Encrypt.length + ".  data4Encrypt must not be longer than " + (blockSize - RSA_P1_PADDING_MIX_DIFFER)
                            + " with PKCS1Padding model ");
                }
                break;
            case 18:
                // This applies the 42-byte OAEP overhead. For example, with a 1024-bit key the
                // largest plaintext is 86 bytes.
                if (data4Encrypt.length > blockSize - RSA_OAEP_PADDING_MIX_DIFFER) {
                    throw new KeyOperateException("length of data4Encrypt is " + data4Encrypt.length + ".  data4Encrypt must not be longer than " + (blockSize - RSA_OAEP_PADDING_MIX_DIFFER)
                            + " with OAEPPadding model ");
                }
                c = Cipher.getInstance("RSA/ECB/OAEPPadding");
                break;
            default:
                throw new Exception("unsupported padding model "
                        + enc_Padding_Model);
        }
        // The length checks above mean that doFinal will not fail on data size for these three
        // paddings.
        c.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
        c.update(data4Encrypt);
        return c.doFinal();
    }

    /**
     * The bytes must be an X.509 SubjectPublicKeyInfo encoding. Each JCA failure is mapped to its
     * own KeyOperateException message, and a null array ends up in the NullPointerException
     * branch.
     */
    private static RSAPublicKey loadPublicKeyByStr(byte[] publicKey)
            throws KeyOperateException {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKey);
            return (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new KeyOperateException(
                    "No Such Algorithm.");
        } catch (InvalidKeySpecException e) {
            throw new KeyOperateException(
                    "PublicKey Invalid.");
        } catch (NullPointerException e) {
            throw new KeyOperateException(
                    "PublicKey Is Null Or Empty.");
        }
    }

    /**
     * The bytes must be a PKCS#8 encoding. A null array makes PKCS8EncodedKeySpec throw
     * NullPointerException, which becomes the "Is Null Or Empty" message.
     */
    private static RSAPrivateKey loadPrivateKeyByStr(byte[] privateKey)
            throws KeyOperateException {
        try {
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(
                    privateKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return (RSAPrivateKey) keyFactory.generatePrivate(pkcs8KeySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new KeyOperateException(
                    "No Such Algorithm.");
        } catch (InvalidKeySpecException e) {
            throw new KeyOperateException(
                    "PrivateKey Invalid.");
        } catch (NullPointerException e) {
            throw new KeyOperateException(
                    "PrivateKey Is Null Or Empty.");
        }
    }

    /**
     * 计算数据的SM3摘要
     *
     * @param data 要计算摘要的数据
     * @return 32字节的SM3摘要
     */
    public static byte[] sm3Data(byte[] data) {
        // The output buffer is fixed at 32 bytes, the SM3 digest size. Passing null data fails
        // with a NullPointerException at data.length.
        byte[] digestByte = new byte[32];
        SM3Digest digester = new SM3Digest();
        digester.update(data, 0, data.length);
        digester.doFinal(digestByte, 0);
        return digestByte;
    }

    /**
     * 计算HASH之前的数据预处理SM3，userId使用默认值"1234567812345678"
     *
     * @param signerPublicKey SM2的私钥签名对应的公钥，64字节或带0x04前缀的65字节。
     * @param data            数据的byte
     * @return 返回 SM3(Z||data) 的32字节结果，参数为空或出错时返回null
     */
    public static byte[] dataPreProcessSM3(byte[] signerPublicKey, byte[] data) {
        // When the caller gives no user ID, this fixed value is used for the Z computation.
        // Signatures must be checked with the same ID, or the digests will differ.
        byte[] userId = "1234567812345678".getBytes();
        try {
            // Empty or null inputs return null instead of throwing, as does any later exception,
            // so callers must check for null.
            if (signerPublicKey == null || signerPublicKey.length == 0 || data == null || data.length == 0) {
                return null;
            }
            byte[] preSignerPublicKey = signerPublicKey;
            // A 64-byte key gets a 0x04 prefix in a new 65-byte array, the uncompressed point
            // encoding that decodePoint expects. The caller's array is left unchanged. Keys of
            // other lengths go to decodePoint as they are.
            if (signerPublicKey.length == 64) {
                signerPublicKey = new byte[65];
                signerPublicKey[0] = 0x04;
                System.arraycopy(preSignerPublicKey, 0,
                        signerPublicKey, 1, preSignerPublicKey.length);
            }

            SM2 sm2 = SM2.Instance();
            ECPoint pukPoint = sm2.ecc_curve.decodePoint(signerPublicKey);
            byte[] z;
            SM3Digest digester = new SM3Digest();

            // Z is derived from the user ID and the public key point, and the digest computed over
            // Z followed by the data is returned.
            z = sm2.sm2GetZ(userId, pukPoint);
            digester.update(z, 0, z.length);
            digester.update(data, 0, data.length);
            byte[] digestByte = new byte[32];
            digester.doFinal(digestByte, 0);
            return digestByte;
        } catch (Exception e) {
            // Every failure, including a key that is not a point on the curve, is reported only as
            // null.
            return null;
        }
    }

    /**
     * 计算HASH之前的数据预处理SM3
     *
     * @param signerPublicKey SM2的私钥签名对应的公钥，64字节或带0x04前缀的65字节。
     * @param data            数据的byte
     * @param userid          userid
     * @return 返回 SM3(Z||data) 的32字节结果，参数为空或出错时返回null
     */
    public static byte[] dataPreProcessSM3(byte[] signerPublicKey, byte[] data, byte[] userid) {
        try {
            if (signerPublicKey == null || signerPublicKey.length == 0 || data == null || data.length == 0) {
                return null;
            }
            byte[] preSignerPublicKey = signerPublicKey;
            if (signerPublicKey.length == 64) {
                signerPublicKey = new byte[65];
                signerPublicKey[0] = 0x04;
                System.arraycopy(preSignerPublicKey, 0,
                        signerPublicKey, 1, preSignerPublicKey.length);
            }

            // This overload differs from the one above only in taking the user ID from the caller.
            // A null userid fails inside sm2GetZ and comes back as null.
            byte[] original = data;
            SM2 sm2 = SM2.Instance();
            ECPoint pukPoint = sm2.ecc_curve.decodePoint(signerPublicKey);
            byte[] z;
            SM3Digest digester = new SM3Digest();

            z = sm2.sm2GetZ(userid, pukPoint);
            digester.update(z, 0, z.length);
            digester.update(original, 0, original.length);
            byte[] digestByte = new byte[32];
            digester.doFinal(digestByte, 0);
            return digestByte;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 对摘要数据进行DigestInfo编码
     *
     * @param hash_Data    byte[] 要编码的数据
     * @param hash_AlgName 算法名称 需要大驼峰格式
     * @return 返回编码后的结果
     * @throws IOException
     */
    public static byte[] encodeDigestValue(byte[] hash_Data, String hash_AlgName) throws IOException {
        // SM3 is refused whatever its case, for example "sm3" or "Sm3". Any other name goes to
        // EnginePKCS7, which decides whether it is known.
        if (SM3_NAME.equalsIgnoreCase(hash_AlgName)) {
            throw new IOException("hash alg SM3 doesn't need encoded Digest info .");
        }
        byte[] encodedInfo = EnginePKCS7.encodeDigestValue(hash_Data, hash_AlgName);
        return encodedInfo;
    }

    /**
     * 对原始数据进行文摘
     *
     * @param data     byte[] 要编码的数据
     * @param hashAlg 算法名称 需要大驼峰格式
     * @return 返回文摘后的数据
     * @throws NoSuchAlgorithmException
     */
    public static byte[] digestMessage(byte[] data, String hashAlg) throws NoSuchAlgorithmException {
        // The name must be one that MessageDigest knows, for example "SHA-256". Otherwise
        // NoSuchAlgorithmException propagates to the caller.
        final MessageDigest md = MessageDigest.getInstance(hashAlg);
        md.update(data);
        return md.digest();
    }

    /**
     * 将MOBILE SHIELD 516字节编码的rsa公钥转换成标准的RSAPublicKey
     *
     * @param encodedRSAPublicKey mobile shield生成encode格式的公钥
     * @return java的RSA公钥
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    public static RSAPublicKey parseEncodedKeyToRSAPublicKey(byte[] encodedRSAPublicKey) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        // Only the total length is checked; the layout inside is read from fixed offsets below.
        if (encodedRSAPublicKey.length != MOBILE_SHIELD_ENCODED_RSA_KEY_LENGTH) {
            throw new IOException("length err");
        }
        // The component size comes from byte 1 times 32. A value of 8 gives 256 bytes and a value
        // of 4 gives 128. Only values from 1 to 8 keep the offsets that follow inside the 516-byte
        // array.
        int components_length = encodedRSAPublicKey[1] << 5;
        byte[] modulus = new byte[components_length];
        byte[] publicExponent = new byte[components_length];

        // modulus右对齐结束于偏移260，publicExponent右对齐结束于末尾
        System.arraycopy(encodedRSAPublicKey, 260 - components_length, modulus, 0, components_length);
        // For example, with a 256-byte size the modulus is read from bytes 4 to 259 and the
        // exponent from bytes 260 to 515. With 128 it is 132 to 259 and 388 to 515.
        System.arraycopy(encodedRSAPublicKey, MOBILE_SHIELD_ENCODED_RSA_KEY_LENGTH - components_length, publicExponent,
                0, components_length);
        // BigInteger with signum 1 reads both arrays as unsigned, so a high top bit in the modulus
        // does not make it negative.
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(
                        new RSAPublicKeySpec(new BigInteger(1, modulus),
                                new BigInteger(1, publicExponent)));
        return (RSAPublicKey) publicKey;
    }

    /**
     * preSignature DER编码
     *
     * @param preSignature byte[] DER解码后的SM2签名
     * @return DER编码后的SM2签名
     */
    public static byte[] derEncodeSM2Signature(byte[] preSignature) {
        try {
            // Any failure while parsing or encoding becomes a null return, so a null result is the
            // only sign that the input was malformed.
            SM2SignatureDERUtil sm2DERSign = SM2SignatureDERUtil.initRSNormalData(preSignature);
            return sm2DERSign.getDerEncode();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * preSignature DER解码
     *
     * @param preSignature byte[] DER编码后的SM2签名
     * @return DER解码后的SM2签名
     */
    public static byte[] derDecodeSM2Signature(byte[] preSignature) {
        try {
            // This is the reverse of derEncodeSM2Signature, and it also returns null for any
            // failure.
            SM2SignatureDERUtil sm2DERSign = SM2SignatureDERUtil.initRSDerObjectData(preSignature);
            return sm2DERSign.getRSData();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The bytes are parsed as an SM2 cipher structure and re-encoded through getEncoded. Any
     * exception gives null.
     */
    public static byte[] parse(byte[] value) {
        try {
            return EngineSM2CipherStructure.parse(value).getEncoded();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only IOException is caught, printed and turned into null. Any other exception from the
     * engine reaches the caller.
     */
    public static byte[] getCipherStructureValue(byte[] encoded) {
        try {
            return EngineSM2CipherStructure.getInstance(encoded).getCipherStructureValue();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

}
