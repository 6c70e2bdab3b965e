/*
 * Keeps three lookup tables that put fills together in the static block: short name to OID, OID
 * back to short name, and short name to the MessageDigest name. Every lookup by name goes through
 * normalize, so "sha-256", "SHA256" and "Sha-256" reach the same entry. Unknown input falls back
 * to its own text instead of failing. SigUtil builds signature names from getAlgorithmName, which
 * is why the short names carry no hyphen.
 */
package com.quatetix.engine.util;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.util.Strings;

import java.util.HashMap;
import java.util.Map;

/**
 * 摘要算法名与OID之间的转换。
 * getAlgorithmName返回不带连字符的名字（SM3、SHA1、SHA256…），可直接拼成签名算法名（如SHA1WITHRSA）；
 * getStandardDigestName返回MessageDigest认可的名字（SM3、SHA-1、SHA-256…）。
 */
public class DigestUtil {

    public final static String SM3 = "SM3";
    public final static String MD5 = "MD5";
    public final static String SHA1 = "SHA1";
    public final static String SHA224 = "SHA224";
    public final static String SHA256 = "SHA256";
    public final static String SHA384 = "SHA384";
    public final static String SHA512 = "SHA512";

    /**
     * 算法名及相应的OID
     */
    public static Map<String, ASN1ObjectIdentifier> algorithms = new HashMap<>();

    /**
     * OID及相应的算法名
     */
    public static Map<ASN1ObjectIdentifier, String> oids = new HashMap<>();

    /**
     * 算法名及MessageDigest使用的标准名
     */
    public static Map<String, String> standardNames = new HashMap<>();

    static {
        put(SM3, ASN1ObjectIdentifierBasis.SM3, "SM3");
        put(MD5, PKCSObjectIdentifiers.md5, "MD5");
        put(SHA1, OIWObjectIdentifiers.idSHA1, "SHA-1");
        put(SHA224, NISTObjectIdentifiers.id_sha224, "SHA-224");
        put(SHA256, NISTObjectIdentifiers.id_sha256, "SHA-256");
        put(SHA384, NISTObjectIdentifiers.id_sha384, "SHA-384");
        put(SHA512, NISTObjectIdentifiers.id_sha512, "SHA-512");
    }

    /**
     * Filling all three maps in one call keeps them in step. If two names shared one OID, oids
     * would keep only the last name.
     */
    private static void put(String name, ASN1ObjectIdentifier oid, String standardName) {
        algorithms.put(name, oid);
        oids.put(oid, name);
        standardNames.put(name, standardName);
    }

    /**
     * 统一为大写且去掉连字符，如"sha-256"为"SHA256"
     */
    private static String normalize(String name) {
        return Strings.toUpperCase(name).replace("-", "");
    }

    /**
     * 取MessageDigest使用的标准名，如"SHA1"为"SHA-1"；不认识的名字原样转大写返回
     */
    public static String getStandardDigestName(String name) {
        String standard = standardNames.get(normalize(name));
        // The fallback upper-cases but keeps hyphens. For example, "sha3-256" is not in the table
        // and comes back as "SHA3-256".
        return standard != null ? standard : Strings.toUpperCase(name);
    }

    /**
     * 按名字取OID（不区分大小写，可带连字符）；不认识的名字当作OID文本
     */
    public static ASN1ObjectIdentifier getAlgorithmOID(String name) {
        ASN1ObjectIdentifier oid = algorithms.get(normalize(name));
        if (oid != null) {
            return oid;
        }
        // If a name is neither known nor dotted OID text, the ASN1ObjectIdentifier constructor
        // throws IllegalArgumentException.
        return new ASN1ObjectIdentifier(name);
    }

    /**
     * 按OID取名字；不认识的OID返回其文本
     */
    public static String getAlgorithmName(ASN1ObjectIdentifier algOid) {
        // The lookup works for OIDs parsed from certificates because ASN1ObjectIdentifier compares
        // by value.
        String name = oids.get(algOid);
        return name != null ? name : algOid.getId();
    }
}
