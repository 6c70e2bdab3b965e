/*
 * Translates between short cipher names and their ASN1ObjectIdentifier values using two raw static
 * HashMaps. A static block fills both maps once from ASN1ObjectIdentifierBasis and
 * CipherASN1ObjectIdentifier. getAlgorithmOID upper-cases a name and looks it up in algorithms;
 * failing that, it parses the name itself as a dotted OID. getAlgorithmName looks an OID up in
 * oids and otherwise returns its dotted string. The two maps are filled by separate puts, so they
 * are not exact inverses of each other.
 */
package com.quatetix.engine.util;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.util.Strings;

import java.util.HashMap;
import java.util.Map;

public class CipherUtil {

    public final static String SM1 = "SM1";

    public final static String SM4 = "SM4";

    public final static String AES = "AES";

    /**
     * 算法及相应的OID
     */
    public static Map algorithms = new HashMap(); // 名字 算法

    /**
     * OID及相应的算法名
     */
    public static Map oids = new HashMap(); // OID

    static {

        algorithms.put(SM1,ASN1ObjectIdentifierBasis.SM1);
        algorithms.put(SM4,ASN1ObjectIdentifierBasis.SM4);

        // The bare name AES is an alias for the 128-bit ECB identifier. So getAlgorithmOID("aes")
        // returns the same object as getAlgorithmOID("AES128ECB").
        algorithms.put(AES,CipherASN1ObjectIdentifier.id_AES128_ECB);
        algorithms.put(AES+"128"+"ECB",CipherASN1ObjectIdentifier.id_AES128_ECB);
        algorithms.put(AES+"128"+"CBC",CipherASN1ObjectIdentifier.id_AES128_CBC);
        algorithms.put(AES+"128"+"OFB",CipherASN1ObjectIdentifier.id_AES128_OFB);
        algorithms.put(AES+"128"+"CFB",CipherASN1ObjectIdentifier.id_AES128_CFB);
        algorithms.put(AES+"128"+"WRAP",CipherASN1ObjectIdentifier.id_AES128_WRAP);
        algorithms.put(AES+"128"+"GCM",CipherASN1ObjectIdentifier.id_AES128_GCM);
        algorithms.put(AES+"128"+"CCM",CipherASN1ObjectIdentifier.id_AES128_CCM);

        algorithms.put(AES+"192"+"ECB",CipherASN1ObjectIdentifier.id_AES192_ECB);
        algorithms.put(AES+"192"+"CBC",CipherASN1ObjectIdentifier.id_AES192_CBC);
        algorithms.put(AES+"192"+"OFB",CipherASN1ObjectIdentifier.id_AES192_OFB);
        algorithms.put(AES+"192"+"CFB",CipherASN1ObjectIdentifier.id_AES192_CFB);
        algorithms.put(AES+"192"+"WRAP",CipherASN1ObjectIdentifier.id_AES192_WRAP);
        algorithms.put(AES+"192"+"GCM",CipherASN1ObjectIdentifier.id_AES192_GCM);
        algorithms.put(AES+"192"+"CCM",CipherASN1ObjectIdentifier.id_AES192_CCM);

        algorithms.put(AES+"256"+"ECB",CipherASN1ObjectIdentifier.id_AES256_ECB);
        algorithms.put(AES+"256"+"CBC",CipherASN1ObjectIdentifier.id_AES256_CBC);
        algorithms.put(AES+"256"+"OFB",CipherASN1ObjectIdentifier.id_AES256_OFB);
        algorithms.put(AES+"256"+"CFB",CipherASN1ObjectIdentifier.id_AES256_CFB);
        algorithms.put(AES+"256"+"WRAP",CipherASN1ObjectIdentifier.id_AES256_WRAP);
        algorithms.put(AES+"256"+"GCM",CipherASN1ObjectIdentifier.id_AES256_GCM);
        algorithms.put(AES+"256"+"CCM",CipherASN1ObjectIdentifier.id_AES256_CCM);

        oids.put(ASN1ObjectIdentifierBasis.SM4,SM4);
        oids.put(ASN1ObjectIdentifierBasis.SM1,SM1);

        // The next put reuses this key and replaces the value. The stored name for the 128-bit ECB
        // identifier is therefore "AES128ECB", and a round trip starting from "AES" comes back as
        // "AES128ECB".
        oids.put(CipherASN1ObjectIdentifier.id_AES128_ECB,AES);
        oids.put(CipherASN1ObjectIdentifier.id_AES128_ECB,AES+"128"+"ECB");
        oids.put(CipherASN1ObjectIdentifier.id_AES128_CBC,AES+"128"+"CBC");
        oids.put(CipherASN1ObjectIdentifier.id_AES128_OFB,AES+"128"+"OFB");
        oids.put(CipherASN1ObjectIdentifier.id_AES128_CFB,AES+"128"+"CFB");
        oids.put(CipherASN1ObjectIdentifier.id_AES128_WRAP,AES+"128"+"WRAP");
        oids.put(CipherASN1ObjectIdentifier.id_AES128_GCM,AES+"128"+"GCM");
        oids.put(CipherASN1ObjectIdentifier.id_AES128_CCM,AES+"128"+"CCM");

        oids.put(CipherASN1ObjectIdentifier.id_AES192_ECB,AES+"192"+"ECB");
        oids.put(CipherASN1ObjectIdentifier.id_AES192_CBC,AES+"192"+"CBC");
        oids.put(CipherASN1ObjectIdentifier.id_AES192_OFB,AES+"192"+"OFB");
        oids.put(CipherASN1ObjectIdentifier.id_AES192_CFB,AES+"192"+"CFB");
        oids.put(CipherASN1ObjectIdentifier.id_AES192_WRAP,AES+"192"+"WRAP");
        oids.put(CipherASN1ObjectIdentifier.id_AES192_GCM,AES+"192"+"GCM");
        oids.put(CipherASN1ObjectIdentifier.id_AES192_CCM,AES+"192"+"CCM");

        oids.put(CipherASN1ObjectIdentifier.id_AES256_ECB,AES+"256"+"ECB");
        oids.put(CipherASN1ObjectIdentifier.id_AES256_CBC,AES+"256"+"CBC");
        oids.put(CipherASN1ObjectIdentifier.id_AES256_OFB,AES+"256"+"OFB");
        oids.put(CipherASN1ObjectIdentifier.id_AES256_CFB,AES+"256"+"CFB");
        oids.put(CipherASN1ObjectIdentifier.id_AES256_WRAP,AES+"256"+"WRAP");
        oids.put(CipherASN1ObjectIdentifier.id_AES256_GCM,AES+"256"+"GCM");
        oids.put(CipherASN1ObjectIdentifier.id_AES256_CCM,AES+"256"+"CCM");
    }

    public static ASN1ObjectIdentifier getAlgorithmOID(String name) {
        // Upper-casing makes the lookup case-insensitive against the all-upper-case keys. For
        // example, "aes256gcm" becomes "AES256GCM" and matches the 256-bit GCM entry.
        name = Strings.toUpperCase(name);
        if (algorithms.containsKey(name)) {
            return (ASN1ObjectIdentifier) algorithms.get(name);
        }
        // A name that is not in the map is treated as a dotted OID string. So "1.2.3" yields a new
        // identifier, while an unknown name such as "DES" is rejected by the ASN1ObjectIdentifier
        // constructor with an IllegalArgumentException.
        return new ASN1ObjectIdentifier(name);
    }

    public static String getAlgorithmName(ASN1ObjectIdentifier algOid) {
        // The lookup relies on ASN1ObjectIdentifier's value-based equals and hashCode. A freshly
        // parsed identifier with the same dotted string therefore finds the entry.
        if (oids.containsKey(algOid)) {
            return (String) oids.get(algOid);
        }
        // Unmapped identifiers come back in dotted form. This includes the DES and RC2 ones, which
        // are never put into oids; for example, triple-DES CBC returns "1.2.840.113549.3.7".
        return algOid.getId();
    }
}
