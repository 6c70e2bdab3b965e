/*
 * Translates signature algorithm names such as "SHA256WITHRSA" to OIDs and back, and splits them
 * again. getCombineAlgorithmName joins the names from DigestUtil and KeyUtil with "WITH" and looks
 * up the result, so it succeeds only for pairs registered in the static block. getDigAlgFromSigAlg
 * cuts the name at "WITH" and asks DigestUtil for the MessageDigest name. EngineX509Certificate
 * uses getAlgorithmName to choose between SM2 verification and the platform Signature.
 */
package com.quatetix.engine.util;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

import java.util.HashMap;
import java.util.Map;

/**
 * 签名算法（摘要算法+密钥算法）名与OID之间的转换，名字形如"SM3WITHSM2"、"SHA256WITHRSA"
 */
public class SigUtil {

    private static final String WITH = "WITH";

    /**
     * 签名算法名及相应的OID
     */
    public static Map<String, ASN1ObjectIdentifier> algorithms = new HashMap<>();

    /**
     * OID及相应的签名算法名
     */
    public static Map<ASN1ObjectIdentifier, String> oids = new HashMap<>();

    static {
        put("SM3WITHSM2", ASN1ObjectIdentifierBasis.SM3WITHSM2SIGN);
        put("SHA1WITHSM2", ASN1ObjectIdentifierBasis.SHA1WITHSM2SIGN);
        put("SHA256WITHSM2", ASN1ObjectIdentifierBasis.SHA256WITHSM2SIGN);
        put("SM3WITHRSA", ASN1ObjectIdentifierBasis.SM3WITHRSASIGN);
        put("MD5WITHRSA", PKCSObjectIdentifiers.md5WithRSAEncryption);
        put("SHA1WITHRSA", PKCSObjectIdentifiers.sha1WithRSAEncryption);
        put("SHA224WITHRSA", PKCSObjectIdentifiers.sha224WithRSAEncryption);
        put("SHA256WITHRSA", PKCSObjectIdentifiers.sha256WithRSAEncryption);
        put("SHA384WITHRSA", PKCSObjectIdentifiers.sha384WithRSAEncryption);
        put("SHA512WITHRSA", PKCSObjectIdentifiers.sha512WithRSAEncryption);
        // 国密标准中的RSA签名OID，仅用于解析
        oids.put(ASN1ObjectIdentifierBasis.SHA1WITHRSASIGN, "SHA1WITHRSA");
        oids.put(ASN1ObjectIdentifierBasis.SHA256WITHRSASIGN, "SHA256WITHRSA");
    }

    private static void put(String name, ASN1ObjectIdentifier oid) {
        algorithms.put(name, oid);
        oids.put(oid, name);
    }

    /**
     * 由摘要算法OID和密钥算法OID得到签名算法OID，如SM3、SM2得到1.2.156.10197.1.501
     */
    public static ASN1ObjectIdentifier getCombineAlgorithmName(ASN1ObjectIdentifier digestOid, ASN1ObjectIdentifier keyOid) {
        // For example, the SHA-256 OID gives "SHA256" and rsaEncryption gives "RSA", so the key is
        // "SHA256WITHRSA". An unknown digest or key OID adds its dotted text, the lookup misses,
        // and the exception below is thrown.
        String name = DigestUtil.getAlgorithmName(digestOid) + WITH + KeyUtil.getAlgorithmName(keyOid);
        ASN1ObjectIdentifier oid = algorithms.get(name);
        if (oid == null) {
            throw new IllegalArgumentException("unsupported signature algorithm: " + name);
        }
        return oid;
    }

    /**
     * 按签名算法OID取名字；不认识的OID返回其文本
     */
    public static String getAlgorithmName(ASN1ObjectIdentifier sigOid) {
        // An OID found in neither table comes back as dotted text. EngineX509Certificate then
        // passes that text to Signature.getInstance.
        String name = oids.get(sigOid);
        return name != null ? name : sigOid.getId();
    }

    /**
     * 从签名算法名中取出摘要算法的标准名，如"SM3WITHSM2"为"SM3"，"SHA1WITHRSA"为"SHA-1"
     */
    public static String getDigAlgFromSigAlg(String sigAlgName) {
        // "sha256withRSA" gives index 6, the prefix "sha256", and then "SHA-256". When "WITH" is
        // absent or sits at index 0, the whole string goes to DigestUtil.
        int index = sigAlgName.toUpperCase().indexOf(WITH);
        String digest = index > 0 ? sigAlgName.substring(0, index) : sigAlgName;
        return DigestUtil.getStandardDigestName(digest);
    }
}
