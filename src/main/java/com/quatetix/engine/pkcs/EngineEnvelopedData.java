/*
 * Builds a CMS EnvelopedData ContentInfo in which the data is SM4-encrypted under a session key,
 * and that session key is SM2-encrypted with the public key of one recipient certificate. The two
 * shorter getInstance overloads fill in a random 16-byte key or a null IV and delegate to the
 * four-argument one. That method encrypts the key, encrypts the data (ECB when the IV is null, CBC
 * otherwise) and wraps both in a single KeyTransRecipientInfo, which names the certificate by
 * issuer and serial number. main decrypts a base64 envelope with EngineEnvelopedDataParse and an
 * SM2 private key, then re-envelops the recovered plaintext under the same session key.
 */
package com.quatetix.engine.pkcs;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BERConstructedOctetString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.OriginatorInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import com.quatetix.engine.sm.EngineSM2Cipher;
import com.quatetix.engine.sm.SM4;
import com.quatetix.engine.sm.SM4_Context;
import com.quatetix.engine.util.ASN1ObjectIdentifierBasis;
import com.quatetix.engine.util.Util;
import com.quatetix.engine.x509.EngineSM2PrivateKey;
import com.quatetix.engine.x509.EngineX509Certificate;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;


/**
 * 国密加密消息 EnvelopedData 结构 一般用于密钥传递
 */

@SuppressWarnings("deprecation")
public class EngineEnvelopedData extends ContentInfo {

    /**
     * Content type written into EncryptedContentInfo; it is the standard PKCS#7 data OID.
     */
    private static final String ID_PKCS7_DATA = "1.2.840.113549.1.7.1";// 数据类型OID

    /**
     * Wraps an already-decoded ContentInfo sequence and leaves all parsing to the superclass.
     */
    public EngineEnvelopedData(ASN1Sequence seq) {
        super(seq);
    }

    /**
     * getInstance uses this with the envelopedData OID and a freshly built EnvelopedData.
     */
    public EngineEnvelopedData(ASN1ObjectIdentifier contentType,
                               ASN1Encodable content) {
        super(contentType, content);
    }

    /**
     * The 16 random bytes match SM4's 128-bit key size. Because the IV is null, the data is
     * encrypted in ECB mode, and only the SM2-encrypted copy of the key leaves this method.
     */
    public static EngineEnvelopedData getInstance(EngineX509Certificate cert,
                                                  byte[] data) throws CertificateEncodingException,
            InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[16];
        random.nextBytes(key);
        return getInstance(cert, data, key, null);
    }

    /**
     * Lets the caller reuse a known session key, as main does with one recovered from another
     * envelope; ECB is still used because no IV is passed.
     */
    public static EngineEnvelopedData getInstance(EngineX509Certificate cert,
                                                  byte[] data, byte[] instanceKey)
            throws CertificateEncodingException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        return getInstance(cert, data, instanceKey, null);
    }

    /**
     * 打包生产EngineEnvelopedData
     *
     * @param cert        用户证书
     * @param data        待转换数据
     * @param instanceKey 本次会话密钥，使用用户证书中的公钥加密保护该密钥
     * @param sm4IV       sm4-CBC 的初始化向量，传入null时使用ecb模式
     */
    public static EngineEnvelopedData getInstance(EngineX509Certificate cert,
                                                  byte[] data, byte[] instanceKey, byte[] sm4IV)
            throws CertificateEncodingException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {

        // 1. 使用用户证书中的公钥加密保护该密钥
        EngineSM2Cipher cipher = EngineSM2Cipher.getInstance();
        // The session key is encrypted under the certificate's SM2 public key, and the result
        // becomes the recipient's encryptedKey.
        cipher.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
        cipher.update(instanceKey);
        byte[] instanceKeyEncoded = cipher.doFinal();

        // 2. 计算密文
        byte[] encrypedData = null;
        // The padding flag and mode are set on the context before the key is loaded; the same
        // context is then passed to both sm4_setkey_enc and the crypt call.
        SM4_Context sm4Context = new SM4_Context();
        sm4Context.isPadding = true;
        sm4Context.mode = 1;
        SM4 sm4 = new SM4();
        try {
            sm4.sm4_setkey_enc(sm4Context, instanceKey);
            // The IV is not recorded in the output, because the SM4 AlgorithmIdentifier below
            // carries DERNull, so a receiver must obtain any CBC IV separately.
            if (sm4IV == null)
                encrypedData = sm4.sm4_crypt_ecb(sm4Context, data);
            else
                encrypedData = sm4.sm4_crypt_cbc(sm4Context, sm4IV, data);
        } catch (Exception e) {
            // Any failure in SM4 key setup or encryption becomes an InvalidKeyException that
            // carries only the original message, not the cause.
            throw new InvalidKeyException(e.getMessage());
        }
        // 3 转换为p7结构
        IssuerAndSerialNumber issAndSer = new IssuerAndSerialNumber(cert.c.getIssuer(), cert.c.getSerialNumber().getValue());

        // Identifies the recipient by the certificate's issuer and serial number and marks the key
        // as SM2-encrypted with null parameters.
        KeyTransRecipientInfo keyTransInfo = new KeyTransRecipientInfo(new RecipientIdentifier(issAndSer),
                new AlgorithmIdentifier(ASN1ObjectIdentifierBasis.SM2, DERNull.INSTANCE),
                new DEROctetString(instanceKeyEncoded));
        RecipientInfo recipientInfo = new RecipientInfo(keyTransInfo);
        // The ciphertext is stored as a BER constructed octet string, under the data content type
        // and the SM4 algorithm with null parameters.
        EncryptedContentInfo encryptedContent = new EncryptedContentInfo(
                new ASN1ObjectIdentifier(ID_PKCS7_DATA), new AlgorithmIdentifier(
                ASN1ObjectIdentifierBasis.SM4, DERNull.INSTANCE),
                new BERConstructedOctetString(encrypedData));
        // Originator info and unprotected attributes are optional in EnvelopedData, so both are
        // passed as null.
        OriginatorInfo originatorInfo = null;
        ASN1Set unprotectedAttrs = null;
        // The recipient set always holds exactly one entry.
        EnvelopedData envelopedData = new EnvelopedData(originatorInfo,
                new DERSet(recipientInfo), encryptedContent, unprotectedAttrs);

        // The outer ContentInfo is tagged with the envelopedData OID so that parsers recognise the
        // wrapped structure.
        return new EngineEnvelopedData(PKCSObjectIdentifiers.envelopedData, envelopedData);
    }

    /**
     * Round-trip demonstration: parse and decrypt a sample envelope, print the session key and
     * plaintext, and re-envelop the plaintext.
     */
    public static void main(String[] args) throws IOException,
            BadPaddingException, InvalidKeyException,
            IllegalBlockSizeException, NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            CertificateEncodingException {
        // base64 格式证书
        java.util.Base64.Decoder base = java.util.Base64.getMimeDecoder();
        byte[] certBytes = base.decode("MIIDrjCCA1mgAwIBAgIUc3aQKIc1ZcX7xKZRe6cXn4kuTSkwDAYIKoEcz1UBg3UFADBFMQswCQYDVQQGEwJDTjENMAsGA1UECgwEU0NDQTEQMA4GA1UECwwHU00yVEVTVDEVMBMGA1UEAwwMU0NFR0IgQ0EgU00yMB4XDTE3MDkxNDA1NDA0NloXDTE3MDkxNTA1NDA0NlowggEQMQswCQYDVQQGEwJDTjFAMD4GA1UECgw3U2ljaHVhbiBEaWdpdGFsIENlcnRpZmljYXRlIEF1dGhvcml0eSBNYW5hZ2VtZW50IENlbnRlcjEVMBMGA1UECwwMU0NFR0JTTTJURVNUMRgwFgYDVQQLDA9QTjrmtYvor5Xpobnnm64xGzAZBgNVBAsMEklEMzpPcmdhbml6YXRpb25hbDEPMA0GA1UECwwGTk8uMzowMRIwEAYDVQQLDAlOTy4yOlNDQ0ExIDAeBgNVBAsMF05PLjE6MTIzNDU2Nzg5MDEyMzQ1Njc4MRswGQYDVQQEDBIxMjM0NTY3ODkwMTIzNDU2NzgxDTALBgNVBAMMBFNDQ0EwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAS+YOgy2B5GhuQ5htYMpS4NozsYxTyivddVkjc7SBRa1rykft6+O7hpiwwgx+1d6rom+RaCdvTwfR8AbZO/quGAo4IBVjCCAVIwCQYDVR0TBAIwADALBgNVHQ8EBAMCBsAwSQYIKwYBBQUHAQEEPTA7MDkGCCsGAQUFBzAChi1odHRwOi8vdG9wY2Euc2NjYS5jb20uY24vY2FjZXJ0L3NjZWdiX3NtMi5jcnQwbgYDVR0fBGcwZTBjoGGgX4ZdaHR0cDovLzE4Mi4xMzguMTAxLjE4Mjo1MDgxL1RvcENBL3B1YmxpYy9pdHJ1c2NybD9DQT0wNEZFRUQwMzBEQkVFRENFNTdBNEVBMzFCRjY2QTkwRTAxQUZGMEM5MB8GA1UdIwQYMBaAFEjJYOAumTpwk+ACQkaVYcol/9TqMB0GA1UdDgQWBBToHFmgzorfMBurFCJZUIdmBYKGoTA9BgNVHSAENjA0MDIGBiqBHIbwBjAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LnNjY2EuY29tLmNuL2NwczAMBggqgRzPVQGDdQUAA0EA6qIp0PWnC3VpQfwyXspw8Z0SWzohfeE/bxMzZevVAlCLQH9vayp7PsCU45408hMVkm6DvQhTEYw4L/Khvi46yQ==");
        //私钥
        byte[] filebytes = base.decode("MIGIAgEAMBMGByqGSM49AgEGCCqBHM9VAYItBG4wbAIBAQIhALnA7rq6r3wDvvyg4JAf2fNUX2B463DW5mR5eEMdErvToUQDQgAEvmDoMtgeRobkOYbWDKUuDaM7GMU8or3XVZI3O0gUWta8pH7evju4aYsMIMftXeq6JvkWgnb08H0fAG2Tv6rhgA==");
        byte[] P7 = Base64.decodeBase64("MIIBSwYJKoZIhvcNAQcDoIIBPDCCATgCAQAxgfYwgfMCAQAwXTBFMQswCQYDVQQGEwJDTjENMAsGA1UECgwEU0NDQTEQMA4GA1UECwwHU00yVEVTVDEVMBMGA1UEAwwMU0NFR0IgQ0EgU00yAhRzdpAohzVlxfvEplF7pxefiS5NKTATBgcqhkjOPQIBBggqgRzPVQGCLQR6MHgCINmp/b9eyrONeXLLK3plIyA6fjn0DzUyPpQ4N5FvYvUZAiAZi4iBU0SnxQ+TbBGtASzYM8pbbr2PSKl0wrLqoSG0gQQgtCeNlya2GUxohLzZXLasehSFGKbmr7ntOcWG21oYFwQEEEH77O96ts/SeNph+foiXq0wOgYJKoZIhvcNAQcBMAsGByqBHM9VAWgFAIAgyzVsh66ocj3Ts6cQHPblx3/h6LJE9VvM5LnAkAW6rYo=");
        P7 = Base64.decodeBase64("MIAGCSqGSIb3DQEHA6CAMIACAQAxgfAwge0CAQAwXTBFMQswCQYDVQQGEwJDTjENMAsGA1UECgwEU0NDQTEQMA4GA1UECwwHU00yVEVTVDEVMBMGA1UEAwwMU0NFR0IgQ0EgU00yAhRzdpAohzVlxfvEplF7pxefiS5NKTAMBggqgRzPVQGCLQUABHsweQIhAPLMbDKlkQKYVxM7yU8lF2nVneQYJnLZ/Mp7a4Mp2HIEAiAEE0+syg37iVbye/OkqDNcp+Ql0Uamd4IVRvucuRf2RQQgX06n+bGxlBdgMyvCKs50KDpTti8tc+zJKL09WxnyLHgEENrXaB6mkKpGGRnFJUjmAXkwgAYJKoZIhvcNAQcBMAsGByqBHM9VAWgFAKCABCDLNWyHrqhyPdOzpxAc9uXHf+HoskT1W8zkucCQBbqtigAAAAAAAAAAAAA=");

        // This parses the second P7 value, which replaces the first before it is used.
        EngineEnvelopedDataParse p = new EngineEnvelopedDataParse(P7);
        EngineSM2PrivateKey key = EngineSM2PrivateKey.getInstance(filebytes);
        // dofinal returns the decrypted content and leaves the recovered session key in p.key,
        // which the following lines print and then reuse.
        byte[] m = p.dofinal(key);
        System.out.println("key");
        System.out.println(Util.byteToHex(p.key));
        System.out.println("m");
        System.out.println(new String(m, "UTF-8"));
        System.out.println("ok");
        // Re-envelopes the recovered plaintext for the decoded certificate under the same session
        // key, in ECB mode because no IV is given.
        EngineEnvelopedData enve = EngineEnvelopedData.getInstance(EngineX509Certificate.getInstance(certBytes), m, p.key);
        System.out.println(Base64.encodeBase64String(enve.getEncoded()));
    }
}
