/*
 * Wraps SM2 public-key encryption and signing around the SM2 singleton, Cipher and SM3Digest.
 * encrypt splits input into 512-byte blocks and passes each to encryptblock, which yields a
 * 96-byte header (a 64-byte C1 point and a 32-byte C3 tag) followed by the block's encrypted
 * bytes; the results are joined, and decrypt walks them back in 608-byte steps. Signing hashes Z
 * (built from a user ID and the public key) followed by the data with SM3, then signs that 32-byte
 * digest, giving a 64-byte r||s value. Keys are raw bytes: private keys are big-endian integers,
 * and public keys are 64-byte X||Y or an encoded point. Other helpers generate key pairs, compute
 * the digest alone, and reorder ciphertext between the C1C3C2 and C1C2C3 layouts.
 */
package com.quatetix.engine.sm;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import com.quatetix.engine.util.Util;

import java.math.BigInteger;
import java.util.Arrays;

public class SM2Utils {
    /**
     * Largest plaintext encrypt accepts: 131072 bytes, which is 256 blocks of MAX_DATA_BLOCK_LEN.
     */
    public static final int MAX_DATA_LEN = 128 * 1024;
    public static final int MAX_DATA_BLOCK_LEN = 512;
    /**
     * Ciphertext size of one full block: 64-byte C1 plus 32-byte C3 plus 512 data bytes gives 608.
     */
    public static final int MAX_CIPHER_BLOCK_LEN = 608;
    /**
     * 131072 / 512 * 608 = 155648, the ciphertext size of a maximal plaintext; decrypt rejects
     * anything longer.
     */
    public static final int MAX_CIPHER_LEN = MAX_DATA_LEN / MAX_DATA_BLOCK_LEN * MAX_CIPHER_BLOCK_LEN;

    /**
     * Encrypts one block of any length into C1(64)||C3(32)||C2(data.length), and returns null for
     * a null or empty key or data.
     */
    public static byte[] encryptblock(byte[] publicKey, byte[] data) {
        if(null == publicKey || publicKey.length == 0) {
            return null;
        }

        if(null == data || data.length == 0) {
            return null;
        }

        byte[] bigC1C3C2 = null;
        bigC1C3C2 = new byte[64 + 32 + data.length];
        // Cipher.Encrypt works on this copy, whose bytes are then written out as C2, so the
        // caller's array keeps its contents.
        byte[] copyData = new byte[data.length];
        System.arraycopy(data, 0, copyData, 0, data.length);

        byte[] result;
        Cipher cipher = new Cipher();
        SM2 sm2 = SM2.Instance();
        // A bare 64-byte X||Y key gets the 0x04 uncompressed-point prefix so decodePoint can parse
        // it; keys of any other length go to decodePoint unchanged.
        if (publicKey.length == 64) {
            result = new byte[65];
            result[0] = 0x04;
            System.arraycopy(publicKey, 0, result, 1, publicKey.length);
        }
        else {
            result = publicKey;
        }
        ECPoint userKey = sm2.ecc_curve.decodePoint(result);
        // Init_enc must run before Encrypt and Dofinal. It returns C1, and Dofinal then fills the
        // 32-byte C3 tag.
        ECPoint c1 = cipher.Init_enc(sm2, userKey);
        cipher.Encrypt(copyData);
        byte[] c3 = new byte[32];
        cipher.Dofinal(c3);
        // The first encoded byte, the point-format prefix, is dropped, so with a 65-byte encoding
        // C1 fills bytes 0-63, C3 fills 64-95 and C2 starts at 96.
        System.arraycopy(c1.getEncoded(), 1, bigC1C3C2, 0, c1.getEncoded().length - 1); // C1
        System.arraycopy(c3, 0, bigC1C3C2, c1.getEncoded().length - 1, 32); // C3
        System.arraycopy(copyData, 0, bigC1C3C2, c1.getEncoded().length + 32 - 1, data.length);  // C2
        return bigC1C3C2;
    }

    /**
     * Reverses encryptblock: it splits the input at 64 and 96, puts the 0x04 prefix back on C1,
     * decrypts C2 and recomputes C3. Input shorter than 96 bytes gives a negative array size and
     * throws.
     */
    public static byte[] decryptblock(byte[] privateKey, byte[] bigC1C3C2) {
        if(null == privateKey || privateKey.length == 0) {
            return null;
        }

        if(null == bigC1C3C2 || bigC1C3C2.length == 0) {
            return null;
        }

        byte[] copyData = new byte[bigC1C3C2.length];
        System.arraycopy(bigC1C3C2, 0, copyData, 0, copyData.length);

        byte[] c1 = new byte[65];
        byte[] c3 = new byte[32];
        byte[] data = new byte[bigC1C3C2.length - 96];
        c1[0] = 0x04;
        System.arraycopy(bigC1C3C2, 0, c1, 1, 64);
        System.arraycopy(bigC1C3C2, 64, c3, 0, 32);
        System.arraycopy(bigC1C3C2, 96, data, 0, data.length);

        SM2 sm2 = SM2.Instance();
        // The key is read as unsigned big-endian, so a leading byte of 0x80 or more is not taken
        // as a sign.
        BigInteger userD = new BigInteger(1, privateKey);
        ECPoint userC1 = sm2.ecc_curve.decodePoint(c1);

        Cipher cipher = new Cipher();
        cipher.Init_dec(userD, userC1);
        cipher.Decrypt(data);
        byte[] uc3 = new byte[32];
        cipher.Dofinal(uc3);

        // If the stored C3 differs from the recomputed tag, the method returns null instead of
        // partly decrypted bytes.
        if (!Arrays.equals(c3, uc3)) {
            return null;
        }

        return data;
    }

    /**
     * Encrypts up to MAX_DATA_LEN bytes block by block, and returns null for the whole input if
     * any block fails.
     */
    public static byte[] encrypt(byte[] publicKey, byte[] data) {
        if(null == publicKey || publicKey.length == 0) {
            return null;
        }

        if(null == data || data.length == 0) {
            return null;
        }

        if(data.length > MAX_DATA_LEN) {
            return null;
        }
        // Ceiling division. For example, 1000 bytes gives (1000+511)/512 = 2 blocks, dataPadLen
        // 1024-1000 = 24 and cipherLen 2*608-24 = 1192, which is 608 for the full block plus
        // 96+488 for the short last block. No padding bytes are encrypted; dataPadLen only
        // measures the shortfall of the last block.
        int dataBlockNum = (data.length + MAX_DATA_BLOCK_LEN - 1) / MAX_DATA_BLOCK_LEN;
        int dataPadLen = dataBlockNum * MAX_DATA_BLOCK_LEN - data.length;
        int cipherLen = dataBlockNum * MAX_CIPHER_BLOCK_LEN - dataPadLen;

        byte[] cipher = new byte[cipherLen];

        int cblockofs = 0; // cipher with block as offset
        // This buffer is reused for each full block, because encryptblock copies its input before
        // encrypting and keeps no reference to it.
        byte[] dataBlock = new byte[MAX_DATA_BLOCK_LEN];
        for (int i = 0; i < dataBlockNum; i++) {
            if (i != dataBlockNum - 1) {
                System.arraycopy(data, i * MAX_DATA_BLOCK_LEN, dataBlock, 0, MAX_DATA_BLOCK_LEN);
            } else {
                // The last block is sized to the bytes that remain, 488 in the example above, so
                // its ciphertext is 96+488 bytes.
                dataBlock = new byte[MAX_DATA_BLOCK_LEN - dataPadLen];
                System.arraycopy(data, i * MAX_DATA_BLOCK_LEN, dataBlock, 0, MAX_DATA_BLOCK_LEN - dataPadLen);
            }
            byte[] cipherBlock = encryptblock(publicKey, dataBlock);
            if (null == cipherBlock) {
                return null;
            }
            System.arraycopy(cipherBlock, 0, cipher, cblockofs, cipherBlock.length);
            cblockofs += cipherBlock.length;
        }
        return cipher;
    }

    /**
     * Inverse of encrypt: it splits the input at 608-byte boundaries, with a possibly shorter last
     * block, and joins the decrypted blocks. It returns null if any block fails its C3 check.
     */
    public static byte[] decrypt(byte[] privateKey, byte[] cipher) {
        if(null == privateKey || privateKey.length == 0) {
            return null;
        }

        if(null == cipher || cipher.length == 0) {
            return null;
        }
        if(cipher.length > MAX_CIPHER_LEN) {
            return null;
        }
        // For example, 1192 bytes gives 2 blocks, cipherPadLen 1216-1192 = 24 and dataLen 1024-24
        // = 1000, which matches the encrypt example.
        int cipherBlockNum = (cipher.length + MAX_CIPHER_BLOCK_LEN - 1) / MAX_CIPHER_BLOCK_LEN;
        int cipherPadLen = cipherBlockNum * MAX_CIPHER_BLOCK_LEN - cipher.length;
        // A pad of 512 or more means the last block has 96 bytes or fewer and so no data after C1
        // and C3; encrypt never produces such a length.
        if (cipherPadLen >= MAX_DATA_BLOCK_LEN) {
            return null;
        }
        int dataLen = cipherBlockNum * MAX_DATA_BLOCK_LEN - cipherPadLen;

        byte[] data = new byte[dataLen];

        int dblockofs = 0; // data with block as offset
        byte[] cipherBlock = new byte[MAX_CIPHER_BLOCK_LEN];
        for (int i = 0; i < cipherBlockNum; i++) {
            if (i != cipherBlockNum - 1) {
                System.arraycopy(cipher, i * MAX_CIPHER_BLOCK_LEN, cipherBlock, 0, MAX_CIPHER_BLOCK_LEN);
            } else {
                cipherBlock = new byte[MAX_CIPHER_BLOCK_LEN -cipherPadLen];
                System.arraycopy(cipher, i * MAX_CIPHER_BLOCK_LEN, cipherBlock, 0, MAX_CIPHER_BLOCK_LEN - cipherPadLen);
            }
            byte[] dataBlock = decryptblock(privateKey, cipherBlock);
            if (null == dataBlock) {
                return null;
            }
            System.arraycopy(dataBlock, 0, data, dblockofs, dataBlock.length);
            dblockofs += dataBlock.length;
        }
        return data;
    }

    /**
     * Returns encryptblock's C1C3C2 output with a 0x04 byte in front, so C1 reads as a full
     * uncompressed point.
     */
    public static byte[] encrypt_nocut(byte[] publicKey, byte[] data) {
        byte[] c1c2c3 = encryptblock(publicKey, data);
        byte[] result = new byte[c1c2c3.length + 1];
        result[0] = 0x04;
        System.arraycopy(c1c2c3, 0, result, 1, c1c2c3.length);

        return result;
    }

    public static byte[] decrypt_nocut(byte[] privateKey, byte[] cipher) {
        // Drops that leading byte before decrypting, so the input must carry it.
        byte[] bigC1C3C2 = Arrays.copyOfRange(cipher, 1, cipher.length);
        return decryptblock(privateKey, bigC1C3C2);
    }

    public static byte[] sign(byte[] privateKey, byte[] data) {
        // A fixed 16-byte user ID goes into Z when the caller supplies none. verifySign uses the
        // same ID, so these signatures verify only against that ID.
        String strUserId = "1234567812345678";
        return sign(strUserId.getBytes(), privateKey, data);
    }

    /**
     * Computes e = SM3(Z || data), with Z built from userId and the public key d*G, then signs e.
     * The 64-byte result is r followed by s, each passed through byteConvert32Bytes into 32 bytes.
     */
    public static byte[] sign(byte[] userId, byte[] privateKey, byte[] data) {
        if(null == privateKey || privateKey.length == 0) {
            return null;
        }

        if(null == data || data.length == 0) {
            return null;
        }

        byte[] result = new byte[64];
        SM2 sm2 = SM2.Instance();
        BigInteger userD;
        // A set top bit would make BigInteger read the key as negative; the extra leading zero
        // byte keeps it positive.
        if (privateKey[0] < 0) {
            byte[] signer = new byte[privateKey.length + 1];
            signer[0] = 0x00;
            System.arraycopy(privateKey, 0, signer, 1, privateKey.length);
            userD = new BigInteger(signer);
        }
        else {
            userD = new BigInteger(privateKey);
        }
        // The public key needed for Z is recomputed from d, so callers pass only the private key.
        ECPoint userKey = sm2.ecc_point_g.multiply(userD).normalize();

        SM3Digest sm3 = new SM3Digest();
        byte[] z = sm2.sm2GetZ(userId, userKey);
        sm3.update(z, 0, z.length);
        sm3.update(data, 0, data.length);
        byte[] e = new byte[32];
        sm3.doFinal(e, 0);

        SM2Result sm2Result = new SM2Result();
        sm2.sm2Sign(e, userD, userKey, sm2Result);
        System.arraycopy(Util.byteConvert32Bytes(sm2Result.r), 0, result, 0, 32);
        System.arraycopy(Util.byteConvert32Bytes(sm2Result.s), 0, result, 32, 32);
        return result;
    }

    /**
     * Verifies with the same fixed user ID that sign(byte[], byte[]) uses.
     */
    public static boolean verifySign(byte[] publicKey, byte[] data, byte[] sign) {
        String strUserId = "1234567812345678";
        return verifySign(strUserId.getBytes(), publicKey, data, sign);
    }

    /**
     * sign must hold at least 64 bytes, with r in the first 32 and s in the next 32. A null or
     * shorter array throws instead of returning false.
     */
    public static boolean verifySign(byte[] userId, byte[] publicKey, byte[] data, byte[] sign) {
        if(null == publicKey || publicKey.length == 0) {
            return false;
        }

        if(null == data || data.length == 0) {
            return false;
        }

        byte[] derValue_r = new byte[32];
        byte[] derValue_s = new byte[32];
        System.arraycopy(sign, 0, derValue_r, 0, 32);
        System.arraycopy(sign, 32, derValue_s, 0, 32);
        BigInteger r = Util.byteConvertInteger(derValue_r);
        BigInteger s = Util.byteConvertInteger(derValue_s);

        byte[] result;
        if (publicKey.length == 64) {
            result = new byte[65];
            result[0] = 0x04;
            System.arraycopy(publicKey, 0, result, 1, publicKey.length);
        }
        else {
            result = publicKey;
        }

        SM2 sm2 = SM2.Instance();
        ECPoint userKey = sm2.ecc_curve.decodePoint(result);

        // Rebuilds the digest e that sign computed, so both the user ID and the data must match
        // what was signed.
        SM3Digest sm3 = new SM3Digest();
        byte[] z = sm2.sm2GetZ(userId, userKey);
        sm3.update(z, 0, z.length);
        sm3.update(data, 0, data.length);
        byte[] e = new byte[32];
        sm3.doFinal(e, 0);

        return sm2.sm2Verify(e, userKey, r, s);
    }

    /**
     * Produces a random pair, with the private key as 32 bytes from byteConvert32Bytes and the
     * public key as 64-byte X||Y.
     */
    public static Sm2KeyPair generateKeyPair() {
        SM2 sm2 = SM2.Instance();
        AsymmetricCipherKeyPair keypair = sm2.ecc_key_pair_generator.generateKeyPair();
        ECPrivateKeyParameters priKey = (ECPrivateKeyParameters) keypair.getPrivate();
        ECPublicKeyParameters pubKey = (ECPublicKeyParameters) keypair.getPublic();

        byte[] priBytes = Util.byteConvert32Bytes(priKey.getD());
        byte[] publicKey = new byte[64];
        // Skips the one-byte prefix of the encoded Q and keeps X||Y.
        System.arraycopy(pubKey.getQ().getEncoded(), 1, publicKey, 0, 64);

        return new Sm2KeyPair(priBytes, publicKey);
    }

    /**
     * Derives the public key d*G for a given private key; the public half is the bytes
     * SM2Result.getValue builds from X and Y.
     */
    public static Sm2KeyPair generateKeyPair(byte[] privateKey) {
        SM2 sm2 = SM2.Instance();
        BigInteger priKey = Util.byteConvertInteger(privateKey);
        ECPoint pubkey = sm2.ecc_point_g.multiply(priKey).normalize();
        SM2Result sm2Result = new SM2Result(pubkey.getXCoord().toBigInteger(), pubkey.getYCoord().toBigInteger());
        return new Sm2KeyPair(Util.byteConvert32Bytes(priKey), sm2Result.getValue());
    }

    /**
     * Computes only the digest e = SM3(Z || data) that sign would sign, deriving the public key
     * from the private one to build Z. The 32-byte result has the shape signWithSM3 requires.
     */
    public static byte[] preWithPrivateKey(byte[] userId, byte[] privateKey, byte[] data) {
        if(null == privateKey || privateKey.length == 0) {
            return null;
        }

        if(null == data || data.length == 0) {
            return null;
        }

        SM2 sm2 = SM2.Instance();
        BigInteger userD;
        if (privateKey[0] < 0) {
            byte[] signer = new byte[privateKey.length + 1];
            signer[0] = 0x00;
            System.arraycopy(privateKey, 0, signer, 1, privateKey.length);
            userD = new BigInteger(signer);
        }
        else {
            userD = new BigInteger(privateKey);
        }
        ECPoint userKey = sm2.ecc_point_g.multiply(userD).normalize();

        SM3Digest sm3 = new SM3Digest();
        byte[] z = sm2.sm2GetZ(userId, userKey);
        sm3.update(z, 0, z.length);
        sm3.update(data, 0, data.length);
        byte[] e = new byte[32];
        sm3.doFinal(e, 0);

        return e;
    }

    /**
     * Computes the same digest from the public key side, as verifySign builds it; the 32-byte
     * result has the shape verifySignWithSM3 requires.
     */
    public static byte[] preWithPublicKey(byte[] userId, byte[] publicKey, byte[] data) {
        if(null == publicKey || publicKey.length == 0) {
            return null;
        }

        if(null == data || data.length == 0) {
            return null;
        }

        byte[] result;
        if (publicKey.length == 64) {
            result = new byte[65];
            result[0] = 0x04;
            System.arraycopy(publicKey, 0, result, 1, publicKey.length);
        }
        else {
            result = publicKey;
        }

        SM2 sm2 = SM2.Instance();
        ECPoint userKey = sm2.ecc_curve.decodePoint(result);

        SM3Digest sm3 = new SM3Digest();
        byte[] z = sm2.sm2GetZ(userId, userKey);
        sm3.update(z, 0, z.length);
        sm3.update(data, 0, data.length);
        byte[] e = new byte[32];
        sm3.doFinal(e, 0);

        return e;
    }

    /**
     * Signs an already computed 32-byte digest with a 32-byte private key, skipping the Z and SM3
     * step; input of any other length gives null.
     */
    public static byte[] signWithSM3(byte[] privateKey, byte[] e) {
        if(null == privateKey || privateKey.length != 32) {
            return null;
        }
        if(null == e || e.length != 32) {
            return null;
        }
        SM2 sm2 = new SM2();

        SM2Result sm2Result = new SM2Result();
        BigInteger userD = Util.byteConvertInteger(privateKey);
        sm2.sm2Sign(e, userD, sm2Result);

        return sm2Result.getValue();
    }

    /**
     * Checks a 64-byte signature over a 32-byte digest, returning false for inputs of the wrong
     * size.
     */
    public static boolean verifySignWithSM3(byte[] publicKey, byte[] e, byte[] signature) {
        if(null == e || e.length != 32) {
            return false;
        }
        if(null == signature || signature.length != 64) {
            return false;
        }

        if(null == publicKey || publicKey.length < 64) {
            return false;
        }

        // Only the last 64 bytes are read as X and Y, so both a 64-byte X||Y key and a 65-byte key
        // with a prefix byte work.
        BigInteger x = Util.byteConvertInteger(Arrays.copyOfRange(publicKey, publicKey.length - 64, publicKey.length - 32));
        BigInteger y = Util.byteConvertInteger(Arrays.copyOfRange(publicKey, publicKey.length - 32, publicKey.length));

        SM2 sm2 = new SM2();
        SM2Result sm2Result = new SM2Result(signature);

        return sm2.sm2Verify(e, x, y, sm2Result.r, sm2Result.s);
    }

    /**
     * Moves C3 from after C1 to the end. For a 100-byte input, C1 stays at 0-63, C2 moves from
     * 96-99 to 64-67, and C3 moves from 64-95 to 68-99. The input must exceed 96 bytes, that is,
     * carry at least one C2 byte.
     */
    public static byte[] c1c3c2_2_c1c2c3(byte[] bigC1C3C2) {
        if(null == bigC1C3C2 || bigC1C3C2.length <= 96) {
            return null;
        }
        byte[] bigC1C2C3 = new byte[bigC1C3C2.length];
        System.arraycopy(bigC1C3C2, 0, bigC1C2C3, 0, 64);   // C1
        System.arraycopy(bigC1C3C2, 96, bigC1C2C3, 64, bigC1C3C2.length - 96);  // C2
        System.arraycopy(bigC1C3C2, 64, bigC1C2C3, bigC1C3C2.length - 32, 32);  // C3
        return bigC1C2C3;
    }

    /**
     * Inverse of c1c3c2_2_c1c2c3: the last 32 bytes become C3 at 64-95, and the bytes between C1
     * and C3 become C2 from 96 on.
     */
    public static byte[] c1c2c3_2_c1c3c2(byte[] bigC1C2C3) {
        if(null == bigC1C2C3 || bigC1C2C3.length <= 96) {
            return null;
        }
        byte[] bigC1C3C2 = new byte[bigC1C2C3.length];
        System.arraycopy(bigC1C2C3, 0, bigC1C3C2, 0, 64);
        System.arraycopy(bigC1C2C3, 64, bigC1C3C2, 96, bigC1C2C3.length - 96);
        System.arraycopy(bigC1C2C3, bigC1C2C3.length - 32, bigC1C3C2, 64, 32);
        return bigC1C3C2;
    }

    /**
     * Applies the same reordering to ciphertext that starts with a one-byte prefix: it strips the
     * prefix, reorders the rest and writes 0x04 back in front.
     */
    public static byte[] c1c3c2_2_c1c2c3_nocut(byte[] bigC1C3C2) {
        if(null == bigC1C3C2 || bigC1C3C2.length <= 96) {
            return null;
        }
        byte[] bigC1C2C3 = new byte[bigC1C3C2.length];
        byte[] result = new byte[bigC1C3C2.length - 1];
        System.arraycopy(bigC1C3C2, 1, result, 0, bigC1C3C2.length - 1);
        byte[] converst = c1c3c2_2_c1c2c3(result);

        bigC1C2C3[0] = 0x04;
        System.arraycopy(converst, 0, bigC1C2C3, 1, bigC1C3C2.length - 1);
        return bigC1C2C3;
    }

    /**
     * Prefixed counterpart of c1c2c3_2_c1c3c2; it writes 0x04 as the first byte whatever the input
     * had there.
     */
    public static byte[] c1c2c3_2_c1c3c2_nocut(byte[] bigC1C2C3) {
        if(null == bigC1C2C3 || bigC1C2C3.length <= 96) {
            return null;
        }
        byte[] bigC1C3C2 = new byte[bigC1C2C3.length];

        byte[] converC1C3C2 = Arrays.copyOfRange(bigC1C2C3, 1, bigC1C2C3.length);
        byte[] converC1C2C3 = c1c2c3_2_c1c3c2(converC1C3C2);

        bigC1C3C2[0] = 0x04;
        System.arraycopy(converC1C2C3, 0, bigC1C3C2, 1, bigC1C2C3.length - 1);
        return bigC1C3C2;
    }
}
