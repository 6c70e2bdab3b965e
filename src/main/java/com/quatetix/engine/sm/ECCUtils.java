/*
 * Provides SM2 signing, verification, public-key encryption and decryption over a prime-field
 * curve built from six hex strings. The constructor turns those strings into the curve, its base
 * point, domain parameters and one key pair generator seeded by SecureRandom. That generator is
 * shared state: it supplies the random k for each signature, is passed to Cipher.Init_enc for
 * encryption, and produces new key pairs. The byte-array overloads at the end convert keys and
 * signatures to fixed-width big-endian form sized by n, then delegate to the BigInteger and
 * ECPoint methods.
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

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class ECCUtils {
	/**
	 * SM2非压缩算法
	 **/

	public static String[] ecc_param = { 
		"FFFFFFFFFFFFFFC5",
		"03", 
		"0A", 
		"FFFFFFFF581EDF7D", 
		"11B6C7856B43636C", 
		"7BFF0C34B2B672F2"
	};
	public BigInteger ecc_p;
	public BigInteger ecc_a;
	public BigInteger ecc_b;
	public BigInteger ecc_n;
	public BigInteger ecc_gx;
	public BigInteger ecc_gy;
	public ECFieldElement ecc_gx_fieldelement;
	public ECFieldElement ecc_gy_fieldelement;

	public ECCurve ecc_curve;
	public ECPoint ecc_point_g;
	public ECDomainParameters ecc_bc_spec;
	public ECKeyPairGenerator ecc_key_pair_generator;

	public static ECCUtils Instance(String[] param) {
		return new ECCUtils(param);
	}

	public static ECCUtils Instance() {
		return Instance(SM2.ecc_param);
	}

	/**
	 * Strings are read strictly in order p, a, b, n, Gx, Gy as hex, so a reordered or short array
	 * gives a different curve or an ArrayIndexOutOfBoundsException. Every later method depends on
	 * the fields set here.
	 */
	public ECCUtils(String[] param) {
		ecc_p = new BigInteger(param[0], 16);
		ecc_a = new BigInteger(param[1], 16);
		ecc_b = new BigInteger(param[2], 16);
		ecc_n = new BigInteger(param[3], 16);
		ecc_gx = new BigInteger(param[4], 16);
		ecc_gy = new BigInteger(param[5], 16);

		ecc_gx_fieldelement = new ECFieldElement.Fp(ecc_p, ecc_gx);
		ecc_gy_fieldelement = new ECFieldElement.Fp(ecc_p, ecc_gy);

		ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b);
		ecc_point_g = new ECPoint.Fp(ecc_curve, ecc_gx_fieldelement, ecc_gy_fieldelement, false);

		ecc_bc_spec = new ECDomainParameters(ecc_curve, ecc_point_g, ecc_n);
		ECKeyGenerationParameters ecc_ecgenparam = new ECKeyGenerationParameters(ecc_bc_spec, new SecureRandom());
		ecc_key_pair_generator = new ECKeyPairGenerator();
		ecc_key_pair_generator.init(ecc_ecgenparam);
	}

	/**
	 * Computes r = (e + x1) mod n and s = (1 + dA)^-1 * (k - r*dA) mod n, where x1 is the
	 * x-coordinate of k*G. It returns null when r is 0, r + k equals n, or s is 0, so the caller
	 * can retry with a fresh k. modInverse throws ArithmeticException when dA + 1 shares a factor
	 * with n.
	 */
	public BigInteger[] sign(byte[] e_byte, BigInteger dA, BigInteger k, BigInteger Qx1) {
		BigInteger e = new BigInteger(1, e_byte);

		BigInteger r = e.add(Qx1).mod(ecc_n);

		if (r.equals(BigInteger.ZERO)) {
			return null;
		}
		if (r.add(k).equals(ecc_n)) {
			return null;
		}

		BigInteger s = dA.add(BigInteger.ONE).modInverse(ecc_n);
		BigInteger sr = r.multiply(dA);
		BigInteger sk = k.subtract(sr);
		// Reducing before the multiply keeps a negative k - r*dA in the range 0..n-1.
		sk = sk.mod(ecc_n);
		s = s.multiply(sk).mod(ecc_n);

		if (s.equals(BigInteger.ZERO)) {
			return null;
		}

		BigInteger[] sign = { r, s };
		return sign;
	}

	public void sign(byte[] e_byte, BigInteger dA, SM2Result out_result) {
		BigInteger[] sign = null;
		// Each pass draws a new key pair, whose private part is the random k and whose public
		// point gives x1. The loop repeats until the checks in the four-argument sign pass.
		do {
			AsymmetricCipherKeyPair ecc_key = ecc_key_pair_generator.generateKeyPair();
			ECPrivateKeyParameters ecpriv = (ECPrivateKeyParameters) ecc_key.getPrivate();
			ECPublicKeyParameters ecpub = (ECPublicKeyParameters) ecc_key.getPublic();

			BigInteger k = ecpriv.getD();
			sign = sign(e_byte, dA, k, ecpub.getQ().getXCoord().toBigInteger());
		} while (sign == null);

		out_result.r = sign[0];
		out_result.s = sign[1];
	}

	public void sign(byte[] e_byte, BigInteger dA, ECPoint P, SM2Result out_result) {
		sign(e_byte, dA, out_result);
	}

	/**
	 * Performs the same computation as the looping sign but inline, using continue to draw a new k
	 * whenever r or s is rejected.
	 */
	public void sm2Sign_old(byte[] e_byte, BigInteger dA, ECPoint P, SM2Result out_result) {
		BigInteger e = new BigInteger(1, e_byte);

		BigInteger r;
		BigInteger s;
		while (true) {
			// A2,A3
			AsymmetricCipherKeyPair ecc_key = ecc_key_pair_generator.generateKeyPair();
			ECPrivateKeyParameters ecpriv = (ECPrivateKeyParameters) ecc_key.getPrivate();
			ECPublicKeyParameters ecpub = (ECPublicKeyParameters) ecc_key.getPublic();
			// A4
			BigInteger k = ecpriv.getD();

			// A5
			r = e.add(ecpub.getQ().getXCoord().toBigInteger()).mod(ecc_n);
			if (r.equals(BigInteger.ZERO)) {
				continue;
			}
			// A5
			if (r.add(k).equals(ecc_n)) {
				continue;
			}
			// A6
			s = dA.add(BigInteger.ONE).modInverse(ecc_n);
			BigInteger sr = r.multiply(dA);
			BigInteger sk = k.subtract(sr);
			sk = sk.mod(ecc_n);
			s = s.multiply(sk).mod(ecc_n);

			if (s.equals(BigInteger.ZERO)) {
				continue;
			} else {
				break;
			}
		}
		out_result.r = r;
		out_result.s = s;
	}

	public boolean verify(byte[] e_byte, BigInteger Qx, BigInteger Qy, BigInteger r, BigInteger s) {
		ECPoint P = ecc_curve.createPoint(Qx, Qy, false);

		return verify(e_byte, P, r, s);
	}

	public boolean verify(byte[] e_byte, ECPoint P, BigInteger r, BigInteger s) {
		// Both signature components must lie in 1..n-1. A value outside that range is rejected
		// before any point arithmetic is done.
		if (r.signum() <= 0 || r.compareTo(ecc_n) >= 0 || s.signum() <= 0 || s.compareTo(ecc_n) >= 0)
			return false;
		// A1
		BigInteger e = new BigInteger(1, e_byte);

		BigInteger t = r.add(s);
		t = t.mod(ecc_n);

		// A3
		if (t.equals(BigInteger.ZERO)) {
			return false;
		}

		// A4
		ECPoint point1 = ecc_point_g.multiply(s);
		point1 = point1.normalize();

		ECPoint point2 = P.multiply(t);

		ECPoint point_xy = point1.add(point2);
		point_xy = point_xy.normalize();

		BigInteger x1 = point_xy.getXCoord().toBigInteger();

		// A5
		BigInteger R = e.add(x1);
		R = R.mod(ecc_n);

		// A6,A7
		return r.equals(R);
	}

	/**
	 * 验证签名，计算出的 R 写入 out_result，比较在调用方进行
	 */
	public void verify(byte[] e_byte, ECPoint P, BigInteger r, BigInteger s, SM2Result out_result) {
		// Leaving R null on every early return makes the caller's r.equals(R) false for rejected
		// signatures.
		out_result.R = null;
		if (r.signum() <= 0 || r.compareTo(ecc_n) >= 0 || s.signum() <= 0 || s.compareTo(ecc_n) >= 0)
			return;
		// A1
		BigInteger e = new BigInteger(1, e_byte);

		BigInteger t = r.add(s);
		t = t.mod(ecc_n);

		// A3
		if (t.equals(BigInteger.ZERO)) {
			return;
		}

		// A4
		ECPoint point1 = ecc_point_g.multiply(s);
		point1 = point1.normalize();

		ECPoint point2 = P.multiply(t);

		ECPoint point_xy = point1.add(point2);
		point_xy = point_xy.normalize();

		BigInteger x1 = point_xy.getXCoord().toBigInteger();

		// A5
		BigInteger R = e.add(x1);
		R = R.mod(ecc_n);

		// A6,A7 done out of this function
		out_result.R = R;
	}

	/**
	 * 椭圆曲线公钥加密算法 入参：接收方的公钥 P、消息 M 出参：密文 C=C1||C3||C2
	 */
	public byte[] encrypt(ECPoint P, byte[] M) {
		int M_len = M.length;
		// The output length is M.length + 32 + the encoded G length - 1, because C1 is stored
		// without its prefix byte. For a 65-byte encoding this is 96 + M.length.
		byte[] C1_C3_C2 = new byte[M.length + 32 + ecc_point_g.getEncoded().length - 1];

		// Encrypt works on the copy M2, which is then written out as C2.
		byte[] M2 = new byte[M_len];
		System.arraycopy(M, 0, M2, 0, M.length);

		Cipher cipher = new Cipher();
		ECPoint C1 = cipher.Init_enc(ecc_key_pair_generator, P);
		cipher.Encrypt(M2);

		byte[] C3 = new byte[32];
		cipher.Dofinal(C3);

		// Each copy skips or subtracts one byte so that C1's leading format byte is dropped. C3
		// starts at offset encodedLength - 1, and C2 follows 32 bytes later.
		System.arraycopy(C1.getEncoded(), 1, C1_C3_C2, 0, C1.getEncoded().length - 1);
		System.arraycopy(C3, 0, C1_C3_C2, C1.getEncoded().length - 1, 32);
		System.arraycopy(M2, 0, C1_C3_C2, C1.getEncoded().length + 32 - 1, M_len);
		return C1_C3_C2;
	}

	/**
	 * 椭圆曲线公钥解密算法 入参：私钥 d、密文 C=C1||C3||C2 出参：消息 M
	 */
	public byte[] decrypt(BigInteger d, byte[] C1_C3_C2) {
		byte[] C1_C3_C2_2 = new byte[C1_C3_C2.length];
		System.arraycopy(C1_C3_C2, 0, C1_C3_C2_2, 0, C1_C3_C2.length);

		byte[] C1 = new byte[ecc_point_g.getEncoded().length];
		byte[] C3 = new byte[32];
		// The C2 length is the input length minus 32 and minus C1's stored length, encodedLength -
		// 1. Input shorter than those two parts gives a negative size, and this allocation throws.
		byte[] M = new byte[C1_C3_C2.length - C3.length - C1.length + 1];

		// C1 is stored without its 0x04 prefix
		C1[0] = 4;
		System.arraycopy(C1_C3_C2, 0, C1, 1, C1.length - 1);
		System.arraycopy(C1_C3_C2, C1.length - 1, C3, 0, C3.length);
		System.arraycopy(C1_C3_C2, C1.length + C3.length - 1, M, 0, M.length);

		ECPoint _C1 = ecc_curve.decodePoint(C1);
		Cipher cipher = new Cipher();
		cipher.Init_dec(d, _C1);

		cipher.Decrypt(M);

		byte[] _C3 = new byte[32];
		cipher.Dofinal(_C3);

		// If the recomputed 32-byte C3 differs from the stored one, the method returns null and no
		// plaintext is released.
		if (!MessageDigest.isEqual(C3, _C3)) {
			return null;
		}

		return M;
	}

	public Sm2KeyPair generateKeyPair() {
		// A2,A3
		AsymmetricCipherKeyPair ecc_key = ecc_key_pair_generator.generateKeyPair();
		ECPrivateKeyParameters ecpriv = (ECPrivateKeyParameters) ecc_key.getPrivate();
		ECPublicKeyParameters ecpub = (ECPublicKeyParameters) ecc_key.getPublic();

		byte[] d = privateBigIntegerToBytes(ecpriv.getD());
		byte[] Q = publicBigIntegerToBytes(ecpub.getQ());

		return new Sm2KeyPair(d, Q);
	}

	public byte[] privateBigIntegerToBytes(BigInteger v) {
		// The width is the byte length of n. For a 256-bit n this is 32, so a value whose
		// toByteArray has 33 bytes, because of a leading sign byte, drops its first byte. Shorter
		// values are left-padded with zeros.
		int len = (ecc_n.bitLength() + 7) / 8;
		int len2 = v.toByteArray().length;
		byte[] data = new byte[len];
		if (len2 <= len) {
			System.arraycopy(v.toByteArray(), 0, data, (len - len2), len2);
		} else if (len2 == len + 1) {
			System.arraycopy(v.toByteArray(), len2 - len, data, 0, len);
		} else {
			return null;
		}
		return data;
	}

	public BigInteger privateBytesToBigInteger(byte[] v) {
		return new BigInteger(1, v);
	}

	public byte[] publicBigIntegerToBytes(ECPoint v) {
		int len = (ecc_n.bitLength() + 7) / 8;
		byte[] data = new byte[len * 2];
		// The first encoded byte is skipped and X||Y is copied, with each coordinate expected to
		// be len bytes.
		System.arraycopy(v.getEncoded(), 1, data, 0, len * 2);
		return data;
	}

	public ECPoint publicBytesToBigInteger(byte[] v) {
		int len = (ecc_n.bitLength() + 7) / 8;
		int l = v.length;
		byte[] p = v;
		// Raw X||Y input gets a 0x04 prefix added. Input one byte longer is passed to decodePoint
		// with its own prefix, and any other length returns null.
		if (l == len * 2) {
			p = new byte[len * 2 + 1];
			p[0] = 0x04;
			System.arraycopy(v, 0, p, 1, v.length);
		} else if (l == len * 2 + 1) {
			// already carries the prefix byte
		} else {
			return null;
		}
		return ecc_curve.decodePoint(p);
	}

	public byte[] resultBigIntegerToBytes(SM2Result r) {
		byte[] rv1 = privateBigIntegerToBytes(r.r);
		byte[] rv2 = privateBigIntegerToBytes(r.s);
		// The signature is r||s, each part at the fixed width from privateBigIntegerToBytes.
		byte[] re = new byte[rv1.length + rv2.length];
		System.arraycopy(rv1, 0, re, 0, rv1.length);
		System.arraycopy(rv2, 0, re, rv1.length, rv2.length);
		return re;
	}

	public SM2Result resultBytesToBigInteger(byte[] r) {
		int len = (ecc_n.bitLength() + 7) / 8;
		if(r.length != len*2)return null;
		byte[] rv = new byte[len];
		SM2Result result = new SM2Result();
		// The same buffer is reused for both halves. Each BigInteger is built from it before the
		// second copy overwrites it.
		System.arraycopy(r, 0*len, rv, 0, rv.length);
		result.r = privateBytesToBigInteger(rv);
		System.arraycopy(r, 1*len, rv, 0, rv.length);
		result.s = privateBytesToBigInteger(rv);
		return result;
	}

	/**
	 * k holds the private key as unsigned big-endian bytes, and value is signed as e directly.
	 */
	public byte[] sign(byte[] k, byte[] value) {
		SM2Result r = new SM2Result();
		sign(value, privateBytesToBigInteger(k), r);
		return resultBigIntegerToBytes(r);
	}
	
	/**
	 * A public key or signature of the wrong length yields false without any curve arithmetic.
	 */
	public boolean verify(byte[] k, byte[] value, byte[] sign) {
		ECPoint Q = publicBytesToBigInteger(k);
		if(Q == null)return false;
		SM2Result r = resultBytesToBigInteger(sign);
		if(r == null)return false;
		verify(value,Q,r.r,r.s,r);
		return r.r.equals(r.R);
	}

	public byte[] encrypt(byte[] pub, byte[] value) {
		ECPoint P = publicBytesToBigInteger(pub);
		if(P == null)return null;
		return encrypt(P, value);
	}

	public byte[] decrypt(byte[] k, byte[] hex2byte) {
		return decrypt(privateBytesToBigInteger(k), hex2byte);
	}
}
