/*
 * Builds and checks PKCS#7 SignedData where the private-key operation happens outside this class.
 * To build, update buffers content, the signed attributes are fixed on first use, and
 * getHashValueEncoded or getContextHashValueEncoded hands out the value to sign. getEncoded then
 * wraps the returned signature with the certificates, any CRLs and, unless detached, the content.
 * To check, the byte-array constructor parses a ContentInfo, and verify compares the messageDigest
 * attribute with the content before checking the signature against the matching certificate.
 * verify throws on an instance made for building, and the building methods need certificates,
 * which the parsing constructor never sets.
 */
package com.quatetix.engine.pkcs;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.math.ec.ECPoint;
import com.quatetix.engine.sm.SM2;
import com.quatetix.engine.sm.SM2Utils;
import com.quatetix.engine.sm.SM3Digest;
import com.quatetix.engine.util.ASN1ObjectIdentifierBasis;
import com.quatetix.engine.util.DigestUtil;
import com.quatetix.engine.x509.EngineSM2PublicKey;
import com.quatetix.engine.x509.EngineSM2Result;
import com.quatetix.engine.x509.EngineX509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

/**
 * PKCS#7签名数据（SignedData）的编码与验证。
 * 签名在外部完成（协同签名）：先update原文，取getHashValueEncoded/getContextHashValueEncoded交给签名方，
 * 再把签名值交给getEncoded得到完整的PKCS#7。
 * 签名对带签名属性（contentType、signingTime、messageDigest）的DER编码进行；
 * SM2证书使用国密OID（GM/T 0010，1.2.156.10197.6.1.4.2.x），摘要为SM3(Z||签名属性)，Z按默认用户ID"1234567812345678"计算；
 * RSA证书使用PKCS#7的OID。
 */
public class EnginePKCS7 {

    /**
     * Used only by sm2Digest when computing Z.
     */
    private static final byte[] DEFAULT_USER_ID = "1234567812345678".getBytes();

    /**
     * Content buffer filled by update. When building, it is digested into messageDigest. In verify
     * it supplies the detached content, and the embedded content is used only when it is empty.
     */
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();

    /* 编码用 */
    private X509Certificate[] certificates;
    private X509CRL[] crls;
    private String digestAlgorithm;
    private Date signingTime;
    private boolean detached;
    /**
     * Cached by getSignedAttributes. Once set, later update calls no longer change the signed
     * digest.
     */
    private ASN1Set signedAttributes;

    /* 解析用 */
    private SignedData signedData;

    /**
     * @param data            原文，可为null，之后由update提供
     * @param certificates    签名证书在第0位
     * @param crls            随签名附带的CRL，可为null
     * @param digestAlgorithm 摘要算法名，如SM3、SHA1、SHA256
     * @param signingTime     写入签名属性的签名时间
     * @param detached        为true时不附带原文
     */
    public EnginePKCS7(byte[] data, X509Certificate[] certificates, X509CRL[] crls, String digestAlgorithm,
                       Date signingTime, boolean detached) throws IOException {
        // Checked here because isSM2 and getEncoded read certificates[0] without a guard.
        if (certificates == null || certificates.length == 0 || certificates[0] == null) {
            throw new IOException("signer certificate is null");
        }
        this.certificates = certificates;
        this.crls = crls;
        // The name is mapped to an OID and back, so later lookups use the name DigestUtil gives
        // for that OID instead of the caller's spelling.
        this.digestAlgorithm = DigestUtil.getAlgorithmName(DigestUtil.getAlgorithmOID(digestAlgorithm));
        // A null time means the time at construction, not the time of signing.
        this.signingTime = signingTime == null ? new Date() : signingTime;
        this.detached = detached;
        if (data != null) {
            update(data);
        }
    }

    /**
     * 附带原文的签名
     */
    public EnginePKCS7(byte[] data, X509Certificate[] certificates, String digestAlgorithm, Date signingTime) throws IOException {
        this(data, certificates, null, digestAlgorithm, signingTime, false);
    }

    /**
     * 解析PKCS#7签名数据，用于verify
     */
    public EnginePKCS7(byte[] encoded) throws IOException {
        ASN1InputStream in = new ASN1InputStream(encoded);
        try {
            ContentInfo contentInfo = ContentInfo.getInstance(in.readObject());
            this.signedData = SignedData.getInstance(contentInfo.getContent());
        } catch (IllegalArgumentException | ClassCastException e) {
            throw new IOException("not a PKCS#7 signed data: " + e.getMessage());
        } finally {
            in.close();
        }
    }

    public void update(byte[] data) {
        // Appends, so several calls join in order. Data added after the signed attributes are
        // first built is not covered by messageDigest, but it is still embedded when not detached.
        content.write(data, 0, data.length);
    }

    private boolean isSM2() {
        // The signer certificate's key type picks the SM2 or RSA branch when building: content
        // types, digest path and algorithm identifiers.
        return certificates[0].getPublicKey() instanceof EngineSM2PublicKey;
    }

    private ASN1ObjectIdentifier dataType() {
        return isSM2() ? ASN1ObjectIdentifierBasis.DATA : PKCSObjectIdentifiers.data;
    }

    private static byte[] digest(String digestName, byte[] data) throws IOException {
        // SM3 is computed directly. Other names go through the JCA under their standard name, and
        // any lookup failure, including an unknown name, becomes an IOException.
        if ("SM3".equals(digestName)) {
            SM3Digest sm3 = new SM3Digest();
            sm3.update(data, 0, data.length);
            byte[] out = new byte[sm3.getDigestSize()];
            sm3.doFinal(out, 0);
            return out;
        }
        try {
            return MessageDigest.getInstance(DigestUtil.getStandardDigestName(digestName)).digest(data);
        } catch (Exception e) {
            throw new IOException("digest algorithm not supported: " + digestName);
        }
    }

    /**
     * SM2签名的摘要e = SM3(Z || data)
     */
    private static byte[] sm2Digest(EngineSM2PublicKey publicKey, byte[] data) {
        // Z depends on the signer's public point and the user ID. e then hashes Z followed by the
        // data.
        SM2 sm2 = SM2.Instance();
        ECPoint userKey = sm2.ecc_curve.decodePoint(publicKey.getPublicKeyData());
        byte[] z = sm2.sm2GetZ(DEFAULT_USER_ID, userKey);
        SM3Digest sm3 = new SM3Digest();
        sm3.update(z, 0, z.length);
        sm3.update(data, 0, data.length);
        // 32 bytes is the SM3 output size.
        byte[] e = new byte[32];
        sm3.doFinal(e, 0);
        return e;
    }

    /**
     * 签名属性，第一次取用时按当前原文生成，之后固定
     */
    private ASN1Set getSignedAttributes() throws IOException {
        // The value to sign and getEncoded both read this one set, so the bytes signed and the
        // attributes embedded stay identical.
        if (signedAttributes == null) {
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new Attribute(CMSAttributes.contentType, new DERSet(dataType())));
            v.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signingTime))));
            v.add(new Attribute(CMSAttributes.messageDigest,
                    new DERSet(new DEROctetString(digest(digestAlgorithm, content.toByteArray())))));
            signedAttributes = new DERSet(v);
        }
        return signedAttributes;
    }

    /**
     * 待签名的摘要：SM2为SM3(Z || 签名属性)，RSA为签名属性的摘要
     */
    public byte[] getHashValueEncoded() throws IOException {
        // The signature covers the DER encoding of the attribute set, not the raw content. The
        // content is bound through messageDigest.
        byte[] toBeSigned = getSignedAttributes().getEncoded(ASN1Encoding.DER);
        if (isSM2()) {
            return sm2Digest((EngineSM2PublicKey) certificates[0].getPublicKey(), toBeSigned);
        }
        return digest(digestAlgorithm, toBeSigned);
    }

    /**
     * 交给签名方的值：SM2为待签名摘要e，RSA为DER编码的DigestInfo（再做PKCS#1填充后签名）
     */
    public byte[] getContextHashValueEncoded() throws IOException {
        if (isSM2()) {
            return getHashValueEncoded();
        }
        return encodeDigestValue(getHashValueEncoded(), digestAlgorithm);
    }

    /**
     * @param signature 签名值：SM2为DER编码的SEQUENCE{r, s}，RSA为签名结果
     * @return DER编码的PKCS#7签名数据
     */
    public byte[] getEncoded(byte[] signature) throws IOException {
        boolean sm2 = isSM2();
        // RSA identifiers carry an explicit NULL parameter. SM2 identifiers leave out the
        // parameters.
        AlgorithmIdentifier digestAlgId = sm2
                ? new AlgorithmIdentifier(DigestUtil.getAlgorithmOID(digestAlgorithm))
                : new AlgorithmIdentifier(DigestUtil.getAlgorithmOID(digestAlgorithm), DERNull.INSTANCE);
        AlgorithmIdentifier encAlgId = sm2
                ? new AlgorithmIdentifier(ASN1ObjectIdentifierBasis.SM2_1)
                : new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);

        Certificate signer;
        ASN1EncodableVector certs = new ASN1EncodableVector();
        try {
            // The issuer and serial in SignerInfo come from the first certificate. Null entries
            // among the rest are skipped in the certificate set.
            signer = Certificate.getInstance(certificates[0].getEncoded());
            for (X509Certificate certificate : certificates) {
                if (certificate != null) {
                    certs.add(Certificate.getInstance(certificate.getEncoded()));
                }
            }
        } catch (CertificateEncodingException e) {
            throw new IOException(e.getMessage());
        }
        ASN1Set crlSet = null;
        // A null or empty CRL array leaves the optional CRL field out entirely.
        if (crls != null && crls.length > 0) {
            ASN1EncodableVector v = new ASN1EncodableVector();
            try {
                for (X509CRL crl : crls) {
                    v.add(ASN1Primitive.fromByteArray(crl.getEncoded()));
                }
            } catch (CRLException e) {
                throw new IOException(e.getMessage());
            }
            crlSet = new DERSet(v);
        }

        // The final null leaves out unsigned attributes.
        SignerInfo signerInfo = new SignerInfo(
                new SignerIdentifier(new IssuerAndSerialNumber(signer.getIssuer(), signer.getSerialNumber().getValue())),
                digestAlgId, getSignedAttributes(), encAlgId, new DEROctetString(signature), null);

        // Detached output keeps the content type but drops the content, so a verifier must supply
        // it through update.
        ContentInfo encapContent = new ContentInfo(dataType(), detached ? null : new DEROctetString(content.toByteArray()));
        SignedData data = new SignedData(new DERSet(digestAlgId), encapContent, new DERSet(certs), crlSet,
                new DERSet(signerInfo));
        // The outer type uses the same OID family that dataType picks for the content.
        ASN1ObjectIdentifier signedDataType = sm2 ? ASN1ObjectIdentifierBasis.SIGNEDDATA : PKCSObjectIdentifiers.signedData;
        return new ContentInfo(signedDataType, data).getEncoded(ASN1Encoding.DER);
    }

    /**
     * 验证解析得到的PKCS#7签名：原文取update提供的数据，没有时取签名数据中附带的原文
     */
    public boolean verify() throws IOException {
        if (signedData == null) {
            throw new IOException("no signed data to verify");
        }
        byte[] data = content.toByteArray();
        if (data.length == 0) {
            ASN1Encodable embedded = signedData.getEncapContentInfo().getContent();
            if (embedded == null) {
                throw new IOException("no content to verify");
            }
            // Embedded content must be an OCTET STRING; any other type makes getInstance throw.
            data = ASN1OctetString.getInstance(embedded).getOctets();
        }
        // No signer or no certificates gives false rather than an exception.
        if (signedData.getSignerInfos().size() == 0 || signedData.getCertificates() == null) {
            return false;
        }
        // Only the first SignerInfo is checked; any others are ignored.
        SignerInfo signerInfo = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
        EngineX509Certificate certificate = findSigner(signerInfo);
        if (certificate == null) {
            return false;
        }
        // The digest algorithm comes from the signature data itself, not from anything set on this
        // object.
        String digestName = DigestUtil.getAlgorithmName(signerInfo.getDigestAlgorithm().getAlgorithm());

        byte[] toBeSigned = data;
        ASN1Set attributes = signerInfo.getAuthenticatedAttributes();
        // With signed attributes, the content is checked against messageDigest and the signature
        // covers the attribute set. Without them, the signature covers the content directly.
        if (attributes != null) {
            byte[] messageDigest = null;
            // If messageDigest appears more than once, the last one is used.
            for (int i = 0; i < attributes.size(); i++) {
                Attribute attribute = Attribute.getInstance(attributes.getObjectAt(i));
                if (CMSAttributes.messageDigest.equals(attribute.getAttrType())) {
                    messageDigest = ASN1OctetString.getInstance(attribute.getAttrValues().getObjectAt(0)).getOctets();
                }
            }
            if (messageDigest == null || !Arrays.equals(messageDigest, digest(digestName, data))) {
                return false;
            }
            // The parsed set is encoded again as DER. This equals the signed bytes as long as the
            // signer produced DER.
            toBeSigned = attributes.getEncoded(ASN1Encoding.DER);
        }

        byte[] signature = signerInfo.getEncryptedDigest().getOctets();
        PublicKey publicKey = certificate.getPublicKey();
        if (publicKey instanceof EngineSM2PublicKey) {
            byte[] rs = EngineSM2Result.getInstance(signature).getResultValue();
            return SM2Utils.verifySign(((EngineSM2PublicKey) publicKey).getPublicKeyData(), toBeSigned, rs);
        }
        try {
            // The JCA name is built from both parts: SHA256 and RSA give SHA256WITHRSA.
            Signature verifier = Signature.getInstance(digestName + "WITH" + publicKey.getAlgorithm());
            verifier.initVerify(publicKey);
            verifier.update(toBeSigned);
            return verifier.verify(signature);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private EngineX509Certificate findSigner(SignerInfo signerInfo) {
        // A tagged SID is the key-identifier form, which is not matched here. sid stays null, and
        // the first certificate entry is taken.
        IssuerAndSerialNumber sid = signerInfo.getSID().isTagged() ? null
                : IssuerAndSerialNumber.getInstance(signerInfo.getSID().getId());
        ASN1Set certs = signedData.getCertificates();
        for (int i = 0; i < certs.size(); i++) {
            // Entries that are not SEQUENCEs, such as tagged other-certificate formats, are
            // skipped.
            if (!(certs.getObjectAt(i) instanceof ASN1Sequence)) {
                continue;
            }
            Certificate c = Certificate.getInstance(certs.getObjectAt(i));
            // A match needs both the issuer name and the serial number value to be equal.
            if (sid == null || (sid.getName().equals(c.getIssuer())
                    && sid.getSerialNumber().getValue().equals(c.getSerialNumber().getValue()))) {
                return new EngineX509Certificate(c);
            }
        }
        return null;
    }

    /**
     * 把摘要编码为DER的DigestInfo（RSA签名用）
     *
     * @param hash_Data    摘要值
     * @param hash_AlgName 摘要算法名，如SHA1、SHA256
     */
    public static byte[] encodeDigestValue(byte[] hash_Data, String hash_AlgName) throws IOException {
        // Same DigestInfo layout that getContextHashValueEncoded returns for RSA, with a NULL
        // parameter.
        AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(DigestUtil.getAlgorithmOID(hash_AlgName), DERNull.INSTANCE);
        return new DigestInfo(algorithmIdentifier, hash_Data).getEncoded(ASN1Encoding.DER);
    }
}
