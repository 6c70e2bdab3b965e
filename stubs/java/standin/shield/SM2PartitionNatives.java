// Stand-in for the maths of libSM2Partition.so, the native half of
// quatetix.saas.mobileshield.sdk.business.utils.RequestMethodSM2: the phone's side of two-party SM2
// (sm2p256v1). stubs/native/SM2Partition.c forwards each native method here. Layouts are the SDK's:
// a "key pair" is 100 bytes = int32 bits (little-endian, 256) + three 32-byte big-endian values;
// a point is X||Y (64 bytes); ciphertexts are 04||C1||C2||C3.
// Keys: phone d1 with P1 = d1^-1·G; server d2; joint P = d2^-1·P1 - G, so (1+d)^-1 = d1·d2 for the
// joint private key d. Signing: the server answers r = (x1+e) mod n, s2 = d2·k3, s3 = d2·(r+k2) for the
// phone's Q1 = k1·G; the phone makes s = d1·k1·s2 + d1·s3 - r, a plain SM2 signature under P.
package standin.shield;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

public final class SM2PartitionNatives {
    public static final X9ECParameters X9 = GMNamedCurves.getByName("sm2p256v1");
    public static final ECDomainParameters DOMAIN = new ECDomainParameters(X9.getCurve(), X9.getG(), X9.getN(), X9.getH());
    public static final BigInteger N = X9.getN();
    static final SecureRandom RANDOM = new SecureRandom();

    private SM2PartitionNatives() {
    }

    /** A random scalar in [1, n-1]. */
    public static BigInteger scalar() {
        BigInteger k;
        do {
            k = new BigInteger(256, RANDOM);
        } while (k.signum() == 0 || k.compareTo(N) >= 0);
        return k;
    }

    public static byte[] b32(BigInteger v) {
        return BigIntegers.asUnsignedByteArray(32, v);
    }

    public static BigInteger num(byte[] b, int off) {
        return new BigInteger(1, Arrays.copyOfRange(b, off, off + 32));
    }

    /** X||Y of a point. */
    public static byte[] xy(ECPoint p) {
        p = p.normalize();
        byte[] out = new byte[64];
        System.arraycopy(b32(p.getAffineXCoord().toBigInteger()), 0, out, 0, 32);
        System.arraycopy(b32(p.getAffineYCoord().toBigInteger()), 0, out, 32, 32);
        return out;
    }

    /** The point of X||Y at off (checked to be on the curve). */
    public static ECPoint point(byte[] b, int off) {
        return X9.getCurve().validatePoint(num(b, off), num(b, off + 32));
    }

    private static byte[] pair(BigInteger d, ECPoint q) {
        byte[] out = new byte[100];
        out[0] = (byte) 0x00;
        out[1] = (byte) 0x01; // 256, little-endian
        System.arraycopy(b32(d), 0, out, 4, 32);
        System.arraycopy(xy(q), 0, out, 36, 64);
        return out;
    }

    /** The phone's key share: d1 and P1 = d1^-1·G. */
    public static byte[] clientRegister(byte[] unused) {
        BigInteger d1 = scalar();
        return pair(d1, X9.getG().multiply(d1.modInverse(N)));
    }

    /** A per-signature nonce: k1 and Q1 = k1·G. */
    public static byte[] clientBusiness(byte[] unused) {
        BigInteger k1 = scalar();
        return pair(k1, X9.getG().multiply(k1));
    }

    /** s = d1·k1·s2 + d1·s3 - r (mod n) from the server's r, s2, s3; returns r||s, or null. */
    public static byte[] combineSign(byte[] d1Bytes, byte[] k1Bytes, byte[] rs2s3) {
        if (d1Bytes == null || k1Bytes == null || rs2s3 == null || rs2s3.length < 100) {
            return null;
        }
        BigInteger d1 = new BigInteger(1, d1Bytes);
        BigInteger k1 = new BigInteger(1, k1Bytes);
        BigInteger r = num(rs2s3, 4), s2 = num(rs2s3, 36), s3 = num(rs2s3, 68);
        BigInteger s = d1.multiply(k1).multiply(s2).add(d1.multiply(s3)).subtract(r).mod(N);
        if (r.signum() == 0 || s.signum() == 0 || s.add(r).equals(N)) {
            return null;
        }
        byte[] out = new byte[64];
        System.arraycopy(b32(r), 0, out, 0, 32);
        System.arraycopy(b32(s), 0, out, 32, 32);
        return out;
    }

    /** Plain SM2 check of r||s over the 32-byte digest e (Z already in it) under the public key. */
    public static boolean verify(byte[] e, byte[] rs, byte[] publicKey) {
        if (e == null || rs == null || rs.length != 64 || publicKey == null || publicKey.length < 64) {
            return false;
        }
        ECPoint pub = point(publicKey, publicKey.length - 64);
        BigInteger r = num(rs, 0), s = num(rs, 32);
        if (r.signum() <= 0 || r.compareTo(N) >= 0 || s.signum() <= 0 || s.compareTo(N) >= 0) {
            return false;
        }
        BigInteger t = r.add(s).mod(N);
        if (t.signum() == 0) {
            return false;
        }
        ECPoint p = X9.getG().multiply(s).add(pub.multiply(t)).normalize();
        return new BigInteger(1, e).add(p.getAffineXCoord().toBigInteger()).mod(N).equals(r);
    }

    /** SM2 encryption to a public key given as bits(4)||X||Y (or X||Y): 04||C1||C2||C3. */
    public static byte[] encrypt(byte[] publicKey, byte[] plain) {
        try {
            SM2Engine engine = new SM2Engine();
            ECPoint pub = point(publicKey, publicKey.length - 64);
            engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(pub, DOMAIN), RANDOM));
            return engine.processBlock(plain, 0, plain.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** Phone's first step of decryption: T1 = d1^-1·C1, as X||Y. */
    public static byte[] clientDecrypt(byte[] d1Bytes, byte[] cipher) {
        try {
            return xy(point(cipher, 1).multiply(new BigInteger(1, d1Bytes).modInverse(N)));
        } catch (Exception e) {
            return null;
        }
    }

    /** A key share's step on a partial point: share^-1·T (the server's step with d2). */
    public static byte[] stepDecrypt(byte[] share, byte[] partial) {
        try {
            return xy(point(partial, 0).multiply(new BigInteger(1, share).modInverse(N)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Finishes decryption with the server's T2: d·C1 = T2 - C1, then KDF, and checks C3. */
    public static byte[] combineDecrypt(byte[] second, byte[] cipher) {
        try {
            ECPoint c1 = point(cipher, 1);
            byte[] x2y2 = xy(point(second, 0).subtract(c1));
            int len = cipher.length - 97;
            byte[] m = Arrays.copyOfRange(cipher, 65, 65 + len);
            byte[] t = kdf(x2y2, len);
            for (int i = 0; i < len; i++) {
                m[i] ^= t[i];
            }
            SM3Digest d = new SM3Digest();
            d.update(x2y2, 0, 32);
            d.update(m, 0, len);
            d.update(x2y2, 32, 32);
            byte[] c3 = new byte[32];
            d.doFinal(c3, 0);
            return Arrays.equals(c3, Arrays.copyOfRange(cipher, 65 + len, cipher.length)) ? m : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] kdf(byte[] z, int len) {
        byte[] out = new byte[len];
        SM3Digest d = new SM3Digest();
        byte[] h = new byte[32];
        for (int ct = 1, off = 0; off < len; ct++, off += 32) {
            d.update(z, 0, z.length);
            d.update(new byte[]{(byte) (ct >>> 24), (byte) (ct >>> 16), (byte) (ct >>> 8), (byte) ct}, 0, 4);
            d.doFinal(h, 0);
            System.arraycopy(h, 0, out, off, Math.min(32, len - off));
        }
        return out;
    }
}
