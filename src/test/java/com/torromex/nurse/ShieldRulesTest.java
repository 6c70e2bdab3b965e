/*
 * Checks the shield SDK's local cryptography without any server: the pin hash it sends, SM2
 * signing and verifying against BouncyCastle, the conversion of signatures between raw r||s and
 * DER, and SM4 protection of a stored key share. The sm3 helper builds the expected digests. The
 * der and rs helpers translate between the 64-byte r||s form the SDK uses and the DER form that
 * BouncyCastle's SM2Signer reads and writes by default. Private SDK methods are reached through
 * reflection, so renaming them or changing their parameter types breaks these tests when the
 * method is looked up, not at compile time.
 */
package com.torromex.nurse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.quatetix.engine.sm.SM2Utils;
import com.quatetix.engine.sm.SM3Digest;
import com.quatetix.engine.sm.SM4;
import com.quatetix.engine.sm.SM4_Context;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.SM2SignatureDERUtil;
import quatetix.saas.mobileshield.sdk.cert.base.presenter.SDCACertRequestPresenter;

/** The shield SDK's own rules that need no server, against published vectors and BouncyCastle. */
public class ShieldRulesTest {
    /**
     * Named SM2 curve parameters; only the SM2 signature test builds its domain from them.
     */
    private static final X9ECParameters SM2P256 = GMNamedCurves.getByName("sm2p256v1");

    /** The server gets Base64(SM3(pin + username)), never the pin; SM3 as in GB/T 32905 ("abc"). */
    @Test
    public void pinHashIsBase64OfSm3OfPinAndUsername() throws Exception {
        // Pins the sm3 helper to a known digest first, so a later failure in an expectation built
        // with it points at the SDK rather than at the helper.
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", Hex.toHexString(sm3("abc")));
        // pinForServer is private and takes the pin first, then the user name; the lookup throws
        // NoSuchMethodException if that signature changes.
        Method pinForServer = SDCACertRequestPresenter.class.getDeclaredMethod("pinForServer", String.class, String.class);
        pinForServer.setAccessible(true);
        // the constructor reads device facts (Android); the hash needs none of them
        java.lang.reflect.Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        // allocateInstance makes the object without running any constructor, so pinForServer sees
        // only default (null or zero) field values here.
        Object presenter = ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(SDCACertRequestPresenter.class);
        String hash = (String) pinForServer.invoke(presenter, "123456", "N1001");
        // Expected value: SM3 over the pin followed directly by the user name, here the UTF-8
        // bytes of "123456N1001", then standard Base64 of the 32-byte digest.
        assertEquals(Base64.getEncoder().encodeToString(sm3("123456N1001")), hash);
        // The same pin with another user name must give another hash, which shows that the user
        // name takes part in it.
        assertNotEquals(hash, pinForServer.invoke(presenter, "123456", "N1002"));
    }

    /** Z (ID 1234567812345678, curve and key) is the same as BouncyCastle's: each side verifies the other's signature. */
    @Test
    public void sm2SignaturesUseTheStandardZ() throws Exception {
        // No cofactor argument is given, so BouncyCastle takes it as one, which is correct for
        // this curve.
        ECDomainParameters domain = new ECDomainParameters(SM2P256.getCurve(), SM2P256.getG(), SM2P256.getN());
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(domain, new SecureRandom()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        BigInteger d = ((ECPrivateKeyParameters) pair.getPrivate()).getD();
        byte[] pub = ((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false);
        byte[] text = "护理记录 R1001".getBytes(StandardCharsets.UTF_8);

        // The SDK's sign takes the private scalar as exactly 32 unsigned big-endian bytes, so d is
        // left-padded with zeros when its top bytes are zero. It returns r||s, which der turns
        // into the DER form the verifier reads.
        byte[] sdkSig = SM2Utils.sign(BigIntegers.asUnsignedByteArray(32, d), text);
        SM2Signer verifier = new SM2Signer();
        // Without ParametersWithID, BouncyCastle falls back to its default user ID, and the SDK's
        // Z must match it for this check to pass.
        verifier.init(false, pair.getPublic());
        verifier.update(text, 0, text.length);
        assertTrue(verifier.verifySignature(der(sdkSig)));

        SM2Signer signer = new SM2Signer();
        signer.init(true, new ParametersWithRandom(pair.getPrivate(), new SecureRandom()));
        signer.update(text, 0, text.length);
        // generateSignature returns DER by default; rs unpacks it into the 64 bytes that the SDK's
        // verifySign takes.
        byte[] bcSig = rs(signer.generateSignature());
        assertTrue(SM2Utils.verifySign(pub, text, bcSig));
        // A changed text must fail, which shows that verifySign checks the message and not only
        // the format.
        assertFalse(SM2Utils.verifySign(pub, "护理记录 R1002".getBytes(StandardCharsets.UTF_8), bcSig));
    }

    /** r||s to DER SEQUENCE{INTEGER r, INTEGER s} and back, whether or not the values need a leading zero byte. */
    @Test
    public void signatureDerEncodingRoundTrips() throws Exception {
        // Case 1: both values have the top bit set, so each DER INTEGER needs a leading zero. That
        // is 2 header bytes, the 0x00 and 32 value bytes, 35 in all; twice that is 70, and the
        // 2-byte SEQUENCE header makes 72. Case 3: r has only 31 bytes, so its raw slot starts
        // with a zero byte that DER drops and the decoder must restore.
        BigInteger[][] cases = {
                {new BigInteger("F1" + "11".repeat(31), 16), new BigInteger("E2" + "22".repeat(31), 16)},  // 72 bytes
                {new BigInteger("71" + "11".repeat(31), 16), new BigInteger("62" + "22".repeat(31), 16)},  // 68 bytes
                {new BigInteger("11".repeat(31), 16), new BigInteger("A2" + "22".repeat(31), 16)},         // r is short
        };
        for (BigInteger[] c : cases) {
            // Raw layout: r in bytes 0 to 31 and s in bytes 32 to 63, each left-padded to 32
            // bytes.
            byte[] raw = new byte[64];
            System.arraycopy(BigIntegers.asUnsignedByteArray(32, c[0]), 0, raw, 0, 32);
            System.arraycopy(BigIntegers.asUnsignedByteArray(32, c[1]), 0, raw, 32, 32);
            // BouncyCastle's encoding is the reference; ASN1Integer adds the leading zero byte
            // only where the top bit is set.
            byte[] der = new DERSequence(new ASN1Integer[]{new ASN1Integer(c[0]), new ASN1Integer(c[1])}).getEncoded();
            assertArrayEquals(der, SM2SignatureDERUtil.initRSNormalData(raw).getDerEncode());
            // The reverse direction must give back all 64 bytes, padding zeros included.
            assertArrayEquals(raw, SM2SignatureDERUtil.initRSDerObjectData(der).getRSData());
        }
    }

    /** SM4 as in GB/T 32907 (example 1), and the stored key share: not readable as stored, opened only by the right key. */
    @Test
    public void storedShareIsSm4ProtectedUnderThePinKey() throws Exception {
        // The same 16 bytes serve as the key and, in the encryption below, as the single plaintext
        // block.
        byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
        SM4_Context ctx = new SM4_Context();
        // Padding is off so that the output for a 16-byte input can be compared with one 16-byte
        // block.
        ctx.isPadding = false;
        // The key schedule is kept in ctx, which is why a fresh SM4 object can do the encryption
        // on the next line.
        new SM4().sm4_setkey_enc(ctx, key);
        assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(new SM4().sm4_crypt_ecb(ctx, key)));

        // Private static methods taking text and then key; they are invoked with a null target
        // below.
        Method encrypt = BusinessLocalPublicUtils.class.getDeclaredMethod("encrypt", String.class, String.class);
        Method decrypt = BusinessLocalPublicUtils.class.getDeclaredMethod("decrypt", String.class, String.class);
        encrypt.setAccessible(true);
        decrypt.setAccessible(true);
        // A plain share: Base64 of ten bytes followed by a 16-character suffix, whose first eight
        // characters are searched for in the stored form.
        String share = Base64.getEncoder().encodeToString(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}) + "5f3c9a7e21d04b68";
        // Each key is the first 16 characters of the Base64 of an SM3 digest; the wrong key's
        // hashed text differs only in its leading six digits.
        String pinKey = Base64.getEncoder().encodeToString(sm3("1234560N1001")).substring(0, 16);
        String wrongKey = Base64.getEncoder().encodeToString(sm3("6543210N1001")).substring(0, 16);
        String stored = (String) encrypt.invoke(null, share, pinKey);
        // ISO-8859-1 maps each stored byte to one character, so a copy of the plaintext suffix in
        // the ciphertext would show up as a substring.
        assertFalse(new String(Base64.getDecoder().decode(stored), StandardCharsets.ISO_8859_1).contains("5f3c9a7e"));
        assertEquals(share, decrypt.invoke(null, stored, pinKey));
        // decrypt must return a different value for the wrong key; if it threw instead, invoke
        // would throw and the test would fail.
        assertNotEquals(share, decrypt.invoke(null, stored, wrongKey));
    }

    /**
     * Takes the text's UTF-8 bytes and returns their 32-byte SM3 digest.
     */
    private static byte[] sm3(String text) {
        byte[] in = text.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[32];
        SM3Digest digest = new SM3Digest();
        digest.update(in, 0, in.length);
        digest.doFinal(out, 0);
        return out;
    }

    /**
     * Splits r||s into two integers read as positive (signum 1, so a set top bit is not taken as a
     * sign) and wraps them in a DER SEQUENCE.
     */
    private static byte[] der(byte[] rs) throws Exception {
        return new DERSequence(new ASN1Integer[]{new ASN1Integer(new BigInteger(1, java.util.Arrays.copyOf(rs, 32))),
                new ASN1Integer(new BigInteger(1, java.util.Arrays.copyOfRange(rs, 32, 64)))}).getEncoded();
    }

    /**
     * Inverse of der: asUnsignedByteArray(32, …) drops any sign byte and left-pads short values,
     * so each value fills its 32-byte half.
     */
    private static byte[] rs(byte[] der) {
        ASN1Sequence seq = ASN1Sequence.getInstance(der);
        byte[] out = new byte[64];
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(0)).getValue()), 0, out, 0, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(1)).getValue()), 0, out, 32, 32);
        return out;
    }
}
