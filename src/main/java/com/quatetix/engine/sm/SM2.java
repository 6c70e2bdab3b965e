/*
 * Performs SM2 arithmetic over one fixed prime curve: it computes the Z prefix hash, signs with
 * random per-signature scalars and checks signatures. The curve, base point and group order are
 * built from the hex constants when an instance is created. A Bouncy Castle key pair generator on
 * that domain supplies each scalar k together with k·G. Signing loops until the core formula
 * yields an acceptable (r, s), and verification recomputes r from s·G + t·P and compares it.
 */
package com.quatetix.engine.sm;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;
import com.quatetix.engine.util.Util;

import java.math.BigInteger;
import java.security.SecureRandom;

public class SM2 {

    /**
     * Parsed below, in this order and in base 16, as p, a, b, n, Gx and Gy.
     */
    public static String[] ecc_param = {
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF",
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC",
            "28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93",
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123",
            "32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7",
            "BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0",
    };
    public final BigInteger ecc_p = new BigInteger(ecc_param[0], 16);
    public final BigInteger ecc_a = new BigInteger(ecc_param[1], 16);
    public final BigInteger ecc_b = new BigInteger(ecc_param[2], 16);
    public final BigInteger ecc_n = new BigInteger(ecc_param[3], 16);
    public final BigInteger ecc_gx = new BigInteger(ecc_param[4], 16);
    public final BigInteger ecc_gy = new BigInteger(ecc_param[5], 16);

    public final ECFieldElement ecc_gx_fieldelement = new ECFieldElement.Fp(ecc_p, ecc_gx);
    public final ECFieldElement ecc_gy_fieldelement = new ECFieldElement.Fp(ecc_p, ecc_gy);
    /**
     * The curve y² = x³ + ax + b over the prime field p.
     */
    public final ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b);
    public final ECPoint ecc_point_g = new ECPoint.Fp(ecc_curve, ecc_gx_fieldelement, ecc_gy_fieldelement, false);
    /**
     * Bundles the curve, the base point and the order n for key generation.
     */
    public final ECDomainParameters ecc_bc_spec = new ECDomainParameters(ecc_curve, ecc_point_g, ecc_n);
    public final ECKeyPairGenerator ecc_key_pair_generator;

    public static SM2 Instance() {
        return new SM2();
    }

    public SM2() {
        // Uses a new SecureRandom per instance; since Instance() builds a fresh object, each
        // caller gets its own generator.
        ECKeyGenerationParameters ecc_ec = new ECKeyGenerationParameters(ecc_bc_spec, new SecureRandom());
        ecc_key_pair_generator = new ECKeyPairGenerator();
        ecc_key_pair_generator.init(ecc_ec);
    }

    public byte[] sm2GetZ(byte[] dp_id, ECPoint za) {
        SM3Digest sm3 = new SM3Digest();

        byte[] p;
        // The ID length is hashed in bits as two big-endian bytes. A 16-byte ID gives 128, written
        // as 0x00 then 0x80; for lengths of 8192 bytes or more only the low 16 bits are kept.
        int len = dp_id.length * 8;
        sm3.update((byte) (len >> 8 & 0xFF));
        sm3.update((byte) (len & 0xFF));
        sm3.update(dp_id, 0, dp_id.length);
        // Curve a, b, the base point and then the user's point follow, each passed through
        // Util.byteConvert32Bytes. The signing and verifying sides depend on this exact order.
        p = Util.byteConvert32Bytes(ecc_a);
        sm3.update(p, 0, p.length);
        p = Util.byteConvert32Bytes(ecc_b);
        sm3.update(p, 0, p.length);
        p = Util.byteConvert32Bytes(ecc_gx);
        sm3.update(p, 0, p.length);
        p = Util.byteConvert32Bytes(ecc_gy);
        sm3.update(p, 0, p.length);
        // Both callers in this document pass normalized points, so these are the affine x and y.
        BigInteger xa = za.getXCoord().toBigInteger();
        p = Util.byteConvert32Bytes(xa);
        sm3.update(p, 0, p.length);

        BigInteger ya = za.getYCoord().toBigInteger();
        p = Util.byteConvert32Bytes(ya);
        sm3.update(p, 0, p.length);

        byte[] md = new byte[sm3.getDigestSize()];
        sm3.doFinal(md, 0);

        return md;
    }

    public BigInteger[] sm2Sign(byte[] md, BigInteger d, BigInteger k, BigInteger e1) {
        // r = (e + x1) mod n, where e is md read as an unsigned big-endian integer. Returning null
        // tells the caller to retry with a new k; for example, if e + x1 equals n exactly, r is 0
        // and null is returned.
        BigInteger r = new BigInteger(1, md).add(e1);
        r = r.mod(ecc_n);
        if (r.equals(BigInteger.ZERO)) {
            return null;
        }
        // Rejects r = n − k, the case where r + k ≡ 0 mod n.
        if (r.add(k).equals(ecc_n)) {
            return null;
        }
        // s = (1 + d)⁻¹ · (k − r·d) mod n. modInverse throws ArithmeticException if d = n − 1,
        // because 1 + d is then n.
        BigInteger d1 = d.add(BigInteger.ONE);
        d1 = d1.modInverse(ecc_n);
        BigInteger t = r.multiply(d).mod(ecc_n);
        t = k.subtract(t).mod(ecc_n);
        BigInteger s = d1.multiply(t).mod(ecc_n);
        if (s.equals(BigInteger.ZERO)) {
            return null;
        }
        return new BigInteger[]{r, s};
    }

    public void sm2Sign(byte[] md, BigInteger d, SM2Result ret) {
        while (true) {
            // Each generated pair gives a fresh scalar k and the point k·G; the x-coordinate of
            // that point feeds r.
            AsymmetricCipherKeyPair ecc_key_pair_genrator_ret = ecc_key_pair_generator.generateKeyPair();
            ECPrivateKeyParameters ecpriv = (ECPrivateKeyParameters) ecc_key_pair_genrator_ret.getPrivate();
            ECPublicKeyParameters ecpub = (ECPublicKeyParameters) ecc_key_pair_genrator_ret.getPublic();

            BigInteger k = ecpriv.getD();
            BigInteger x1 = ecpub.getQ().getXCoord().toBigInteger();
            BigInteger[] rs = sm2Sign(md, d, k, x1);

            // Null means r or s was rejected, so another k is drawn; the loop ends on the first
            // accepted pair.
            if (rs == null)
                continue;
            ret.r = rs[0];
            ret.s = rs[1];
            return;
        }
    }

    public void sm2Sign(byte[] md, BigInteger d, ECPoint publicKey, SM2Result ret) {
        sm2Sign(md, d, ret);
    }

    public void sm2Sign_old(byte[] md, BigInteger d, ECPoint publicKey, SM2Result ret) {
        BigInteger r;
        BigInteger e = new BigInteger(1, md);

        while (true) {
            AsymmetricCipherKeyPair ecc_key_pair_genrator_ret = ecc_key_pair_generator.generateKeyPair();
            ECPrivateKeyParameters ecpriv = (ECPrivateKeyParameters) ecc_key_pair_genrator_ret.getPrivate();
            ECPublicKeyParameters ecpub = (ECPublicKeyParameters) ecc_key_pair_genrator_ret.getPublic();
            BigInteger k = ecpriv.getD();
            BigInteger px = ecpub.getQ().getXCoord().toBigInteger();

            // Uses the same formula as the four-argument sm2Sign, written inline and retried on
            // each rejected case.
            r = e.add(px);
            r = r.mod(ecc_n);
            if (r.equals(BigInteger.ZERO)) {
                continue;
            }
            if (r.add(k).equals(ecc_n)) {
                continue;
            }

            BigInteger d1 = d.add(BigInteger.ONE);
            d1 = d1.modInverse(ecc_n);
            BigInteger t = r.multiply(d).mod(ecc_n);
            t = k.subtract(t).mod(ecc_n);
            BigInteger s = d1.multiply(t).mod(ecc_n);
            if (s.equals(BigInteger.ZERO)) {
                continue;
            }

            ret.r = r;
            ret.s = s;
            return;
        }
    }

    public boolean sm2Verify(byte[] md, BigInteger px, BigInteger py, BigInteger r, BigInteger s) {
        // Builds the point from affine x and y without compression.
        ECPoint ppublic = ecc_curve.createPoint(px, py, false);
        return sm2Verify(md, ppublic, r, s);
    }

    public boolean sm2Verify(byte[] md, ECPoint ppublic, BigInteger r, BigInteger s) {
        ECPoint sG;
        ECPoint tP;

        // r and s must each lie in 1 to n−1, so r = n or s = 0 fails at once.
        if (r.signum() <= 0 || r.compareTo(ecc_n) >= 0 || s.signum() <= 0 || s.compareTo(ecc_n) >= 0) {
            return false;
        }
        BigInteger e = new BigInteger(1, md);
        // t = (r + s) mod n; for example, r + s = n gives t = 0, and the signature is rejected.
        BigInteger t = r.add(s).mod(ecc_n);

        if (t.equals(BigInteger.ZERO)) {
            return false;
        }

        sG = ecc_point_g.multiply(s).normalize();
        tP = ppublic.multiply(t);
        sG = sG.add(tP).normalize();

        // The recomputed R = (e + x of s·G + t·P) mod n equals r exactly when the signature
        // matches md and the key.
        BigInteger R = e.add(sG.getXCoord().toBigInteger()).mod(ecc_n);

        return r.equals(R);
    }

    public void sm2Verify(byte[] md, ECPoint ppublic, BigInteger r, BigInteger s, SM2Result ret) {
        ECPoint sG;
        ECPoint tP;

        // R stays null when r or s is out of range or t is zero.
        ret.R = null;

        if (r.signum() <= 0 || r.compareTo(ecc_n) >= 0 || s.signum() <= 0 || s.compareTo(ecc_n) >= 0)
            return;
        BigInteger e = new BigInteger(1, md);
        BigInteger t = r.add(s).mod(ecc_n);

        if (t.equals(BigInteger.ZERO))
            return;

        sG = ecc_point_g.multiply(s).normalize();
        tP = ppublic.multiply(t);
        sG = sG.add(tP).normalize();

        // The caller compares R with r itself.
        ret.R = e.add(sG.getXCoord().toBigInteger()).mod(ecc_n);
    }

}
