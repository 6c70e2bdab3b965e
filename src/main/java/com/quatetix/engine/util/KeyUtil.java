/*
 * Maps key algorithm names to OIDs and back; EngineX509Certificate and SigUtil use the results.
 * The forward table has one OID per name. The reverse table also folds the three SM2 sub-algorithm
 * OIDs into "SM2", so parsing accepts more OIDs than getAlgorithmOID returns. Unknown values fall
 * back to their text.
 */
package com.quatetix.engine.util;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.util.Strings;

import java.util.HashMap;
import java.util.Map;

/**
 * 密钥算法名与OID之间的转换
 */
public class KeyUtil {

    public final static String SM2 = "SM2";
    public final static String RSA = "RSA";
    public final static String EC = "EC";

    /**
     * 算法名及相应的OID
     */
    public static Map<String, ASN1ObjectIdentifier> algorithms = new HashMap<>();

    /**
     * OID及相应的算法名
     */
    public static Map<ASN1ObjectIdentifier, String> oids = new HashMap<>();

    static {
        algorithms.put(SM2, ASN1ObjectIdentifierBasis.SM2);
        algorithms.put(RSA, PKCSObjectIdentifiers.rsaEncryption);
        algorithms.put(EC, X9ObjectIdentifiers.id_ecPublicKey);

        oids.put(ASN1ObjectIdentifierBasis.SM2, SM2);
        // SM2签名、密钥交换、加密三个子算法
        oids.put(ASN1ObjectIdentifierBasis.SM2_1, SM2);
        oids.put(ASN1ObjectIdentifierBasis.SM2_2, SM2);
        oids.put(ASN1ObjectIdentifierBasis.SM2_3, SM2);
        oids.put(PKCSObjectIdentifiers.rsaEncryption, RSA);
        oids.put(X9ObjectIdentifiers.id_ecPublicKey, EC);
    }

    /**
     * 按名字取OID（不区分大小写）；不认识的名字当作OID文本
     */
    public static ASN1ObjectIdentifier getAlgorithmOID(String name) {
        // Only case is ignored here; unlike DigestUtil, hyphens are kept. So "sm2" finds SM2.
        ASN1ObjectIdentifier oid = algorithms.get(Strings.toUpperCase(name));
        if (oid != null) {
            return oid;
        }
        // As in DigestUtil, text that is not a valid dotted OID throws here.
        return new ASN1ObjectIdentifier(name);
    }

    /**
     * 按OID取名字；不认识的OID返回其文本
     */
    public static String getAlgorithmName(ASN1ObjectIdentifier algOid) {
        // EngineX509Certificate passes this result to KeyFactory.getInstance, so an unmapped OID
        // reaches KeyFactory as dotted text.
        String name = oids.get(algOid);
        return name != null ? name : algOid.getId();
    }
}
