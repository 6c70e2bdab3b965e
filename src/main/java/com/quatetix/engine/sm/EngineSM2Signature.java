/*
 * Signs and verifies with SM2, either over an SM3 digest or, when withPreTreat is false, over a
 * 32-byte digest the caller supplies. initSign or initVerify fixes the key and the mode; in
 * pre-treat mode it also starts a fresh SM3 seeded with the Z value of userId and the public
 * point. update feeds message bytes into that digest, and sign or verify finishes it and calls
 * SM2. In raw mode update(byte[]) only stores the digest array, which must be exactly 32 bytes.
 */
package com.quatetix.engine.sm;

import org.bouncycastle.math.ec.ECPoint;
import com.quatetix.engine.x509.EngineSM2PrivateKey;
import com.quatetix.engine.x509.EngineSM2PublicKey;
import com.quatetix.engine.x509.EngineSM2Result;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;

public class EngineSM2Signature {

    protected static final int UNINITIALIZED = 0;
    protected static final int SIGN = 2;
    protected static final int VERIFY = 3;

    protected int state = UNINITIALIZED;

    /**
     * Set at construction: sm3 exists only when this is true, and both the output format of sign
     * and the input format of verify depend on it.
     */
    public boolean withPreTreat = true;
    /**
     * Hashed into Z during initSign and initVerify, so a different ID must be assigned before init
     * to take effect.
     */
    public byte[] userId = "1234567812345678".getBytes();


    public SM2 sm2;
    public ECPoint userKey;
    public EngineSM2PublicKey engineSM2PublicKey;
    public EngineSM2PrivateKey engineSM2PrivateKey;
    public SM3Digest sm3;
    /**
     * Input for raw mode: the caller's 32-byte digest, stored without copying.
     */
    public byte[] bytes;

    public EngineSM2Signature(boolean bol) {
        this.withPreTreat = bol;
        sm2 = SM2.Instance();
        if (this.withPreTreat) {
            sm3 = new SM3Digest();
        }
    }

    public EngineSM2Signature() {
        this(true);
    }

    public static EngineSM2Signature getInstance() {
        return new EngineSM2Signature();
    }

    public static EngineSM2Signature getInstance(boolean withPreTreat) {
        return new EngineSM2Signature(withPreTreat);
    }

    public final void initSign(PrivateKey privateKey) throws InvalidKeyException {
        if (privateKey instanceof EngineSM2PrivateKey) {
            engineSM2PrivateKey = (EngineSM2PrivateKey) privateKey;
        } else {
            try {
                engineSM2PrivateKey = EngineSM2PrivateKey.getInstance(privateKey.getEncoded());
            } catch (IOException e) {
                throw new InvalidKeyException("Neither a public nor a private pk");
            }
        }
        // Signing still needs the public point for Z, so it is derived as d·G and normalized to
        // affine coordinates.
        ECPoint ecPoint = sm2.ecc_point_g.multiply(engineSM2PrivateKey.d).normalize();
        this.userKey = ecPoint;
        if (this.withPreTreat) {
            // A new digest per init drops any bytes fed in an earlier session. Z goes in first so
            // that the message bytes follow it.
            sm3 = new SM3Digest();
            byte[] Z = sm2.sm2GetZ(this.userId, ecPoint);
            sm3.update(Z, 0, Z.length);
        }
        // Clearing the other key leaves only the key that matches the state.
        engineSM2PublicKey = null;
        state = SIGN;
    }


    public final void initVerify(PublicKey publicKey) throws InvalidKeyException {
        if (publicKey instanceof EngineSM2PublicKey) {
            engineSM2PublicKey = (EngineSM2PublicKey) publicKey;
        } else {
            try {
                engineSM2PublicKey = EngineSM2PublicKey.getInstance(publicKey.getEncoded());
            } catch (IOException e) {
                throw new InvalidKeyException("Neither a public nor a private pk");
            }
        }
        // The public key bytes are decoded into a curve point; verify uses this point directly and
        // Z hashes it.
        ECPoint ecPoint = sm2.ecc_curve.decodePoint(engineSM2PublicKey.getPublicKeyData());
        this.userKey = ecPoint;
        if (this.withPreTreat) {
            sm3 = new SM3Digest();
            byte[] Z = sm2.sm2GetZ(this.userId, ecPoint);
            sm3.update(Z, 0, Z.length);
        }
        engineSM2PrivateKey = null;
        state = VERIFY;
    }

    public final void initVerify(Certificate certificate) throws InvalidKeyException {
        initVerify(certificate.getPublicKey());
    }

    public final void update(byte b) throws SignatureException {
        // With withPreTreat false, the byte is neither checked against the state nor kept.
        if (this.withPreTreat) {
            switch (state) {
                case VERIFY:
                case SIGN:
                    break;
                default:
                    throw new SignatureException("object not initialized for signature or verification");
            }
            if (this.withPreTreat) {
                sm3.update(b);
            }
        }
    }

    public final void update(byte[] data) throws SignatureException {
        if (withPreTreat) {
            update(data, 0, data.length);
        } else {
            // Raw mode skips the state check and treats the whole array as the digest.
            bytes = data;
        }
    }

    public final void update(byte[] data, int off, int len) throws SignatureException {
        switch (state) {
            case SIGN:
            case VERIFY:
                if (data == null) {
                    throw new IllegalArgumentException("data is null");
                }
                if ((off < 0) || (len < 0)) {
                    throw new IllegalArgumentException("off or len is less than 0");
                }
                if ((data.length - off) < len) {
                    throw new IllegalArgumentException("data too small for specified offset and length");
                }
                // Bounds are checked in both modes, but only pre-treat mode consumes the bytes.
                // For example, off 4 and len 8 on a 10-byte array fail because 10 minus 4 is less
                // than 8.
                if (this.withPreTreat) {
                    sm3.update(data, off, len);
                }
                break;
            default:
                throw new SignatureException("object not initialized for signature or verification");
        }
    }

    public final byte[] sign() throws SignatureException {
        if (this.state == SIGN) {
            if (withPreTreat) {
                // SM2 signs this 32-byte digest, not the message. This branch returns
                // EngineSM2Result.getEncoded, while raw mode returns getResultValue, so the two
                // modes produce different formats.
                byte[] digest = new byte[32];
                sm3.doFinal(digest, 0);
                SM2Result sm2Result = new SM2Result();
                sm2.sm2Sign(digest, this.engineSM2PrivateKey.d, sm2Result);
                EngineSM2Result engineSM2Result = new EngineSM2Result(sm2Result.r, sm2Result.s);
                try {
                    return engineSM2Result.getEncoded();
                } catch (IOException e) {
                    throw new SignatureException("object not initialized for signing");
                }
            } else {
                // Raw input that is not exactly 32 bytes, including no input at all, falls through
                // to the exception below.
                if (this.bytes != null && this.bytes.length == 32) {
                    SM2Result sm2Result = new SM2Result();
                    sm2.sm2Sign(this.bytes, this.engineSM2PrivateKey.d, sm2Result);
                    EngineSM2Result engineSM2Result = new EngineSM2Result(sm2Result.r, sm2Result.s);
                    return engineSM2Result.getResultValue();
                }
            }
        }
        throw new SignatureException("object not initialized for signing");
    }

    public final boolean verify(byte[] sign) throws SignatureException {
        if (this.state == VERIFY) {
            EngineSM2Result engineSM2Result;
            byte[] digest;
            if (withPreTreat) {
                try {
                    engineSM2Result = EngineSM2Result.getInstance(sign);
                } catch (IOException e) {
                    throw new SignatureException("object not initialized for verification");
                }
                digest = new byte[32];
                sm3.doFinal(digest, 0);
            } else {
                if (this.bytes != null && this.bytes.length == 32) {
                    // Raw mode reads the signature with parse, the counterpart of getResultValue,
                    // instead of getInstance.
                    engineSM2Result = EngineSM2Result.parse(sign);
                    digest = this.bytes;
                } else {
                    throw new SignatureException("object not initialized for verification");
                }
            }
            // userKey is the point decoded in initVerify.
            return sm2.sm2Verify(digest, this.userKey, engineSM2Result.r, engineSM2Result.s);
        }
        throw new SignatureException("object not initialized for verification");
    }


}
