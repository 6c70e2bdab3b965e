/*
 * Encrypts a whole buffer with an SM2 public key or decrypts one with an SM2 private key. init
 * picks the mode and stores the matching key, and update replaces the pending input. A doFinal
 * overload then runs SM2Utils on that input; by default the ciphertext is re-encoded through
 * EngineSM2CipherStructure when encrypting and unwrapped the same way when decrypting. The mode,
 * the keys and the pending buffer are instance fields, so init must come before doFinal.
 */
package com.quatetix.engine.sm;

import com.quatetix.engine.x509.EngineSM2CipherStructure;
import com.quatetix.engine.x509.EngineSM2PrivateKey;
import com.quatetix.engine.x509.EngineSM2PublicKey;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.cert.Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class EngineSM2Cipher {
    /**
     * A value of -1 means not initialized; doFinal throws BadPaddingException until init sets 1 or
     * 2.
     */
    private int state = -1;
    public static final int ENCRYPT_MODE = 1;
    public static final int DECRYPT_MODE = 2;

    public static EngineSM2Cipher getInstance() {
        return new EngineSM2Cipher();
    }

    EngineSM2PublicKey pk;
    EngineSM2PrivateKey sk;

    public final void init(int state, Key key) throws InvalidKeyException {
        // The mode is stored before it is checked, so an invalid mode such as 3 still replaces the
        // previous mode before InvalidKeyException is thrown, and the object stays unusable until
        // a valid init.
        this.state = state;
        try {
            if (state == EngineSM2Cipher.ENCRYPT_MODE) {
                if (key instanceof EngineSM2PublicKey) {
                    this.pk = (EngineSM2PublicKey) key;
                } else {
                    // Keys of other classes are rebuilt from their encoding, and a parse failure
                    // surfaces as InvalidKeyException through the catch below. Only the field for
                    // the chosen mode is set; the other key is left as it was.
                    this.pk = EngineSM2PublicKey.getInstance(key.getEncoded());
                }
            } else if (state == EngineSM2Cipher.DECRYPT_MODE) {
                if (key instanceof EngineSM2PrivateKey) {
                    this.sk = (EngineSM2PrivateKey) key;
                } else {
                    this.sk = EngineSM2PrivateKey.getInstance(key.getEncoded());
                }
            } else {
                throw new InvalidKeyException("Invalid state:" + state);
            }
        } catch (IOException e) {
            throw new InvalidKeyException(e);
        }

    }

    public final void init(Certificate certificate) throws InvalidKeyException {
        init(EngineSM2Cipher.ENCRYPT_MODE, certificate.getPublicKey());
    }

    byte[] data;

    public final void update(byte[] bytes) {
        // Replaces the pending input rather than appending to it, and keeps the caller's array
        // itself, so changing that array before doFinal changes what is processed.
        data = bytes;
    }

    public final void update(byte[] data, int offset, int len) {
        // Copies len bytes starting at offset; System.arraycopy throws IndexOutOfBoundsException
        // if offset plus len runs past the source.
        this.data = new byte[len];
        System.arraycopy(data, offset, this.data, 0, len);
    }

    public final byte[] doFinal(byte[] data, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
        update(data, offset, len);
        return doFinal(true);
    }

    public final byte[] doFinal(byte[] data, boolean structure) throws IllegalBlockSizeException, BadPaddingException {
        update(data);
        return doFinal(structure);
    }

    public final byte[] doFinal() throws IllegalBlockSizeException, BadPaddingException {
        return doFinal(true);
    }

    public final byte[] doFinal(byte[] data) throws IllegalBlockSizeException, BadPaddingException {
        return doFinal(data, true);
    }

    public final byte[] doFinal(boolean withStructure) throws IllegalBlockSizeException, BadPaddingException {
        if (this.state == EngineSM2Cipher.ENCRYPT_MODE) {
            if (pk == null) throw new IllegalBlockSizeException("pk null");
            // Reads the pending data left by update. With withStructure set, the raw SM2Utils
            // output is parsed and re-encoded through EngineSM2CipherStructure.
            byte[] encrypted = SM2Utils.encryptblock(this.pk.getPublicKeyData(), data);
            if (withStructure) {
                try {
                    encrypted = EngineSM2CipherStructure.parse(encrypted).getEncoded();
                } catch (IOException e) {
                    throw new IllegalBlockSizeException(e.getMessage());
                }
            }
            return encrypted;
        } else if (this.state == DECRYPT_MODE) {
            if (sk == null) throw new IllegalBlockSizeException("sk null");
            if (withStructure) {
                try {
                    // The pending buffer is overwritten with the unwrapped value, so a later
                    // doFinal() without a new update would try to unwrap bytes that are already
                    // unwrapped.
                    EngineSM2CipherStructure engineSM2CipherStructure = EngineSM2CipherStructure.getInstance(this.data);
                    this.data = engineSM2CipherStructure.getCipherStructureValue();
                } catch (IOException e) {
                    throw new IllegalBlockSizeException(e.getMessage());
                }
            }
            return SM2Utils.decryptblock(this.sk.getEncoded(true), this.data);
        } else {
            throw new BadPaddingException("Illegal state:" + this.state);
        }
    }


}
