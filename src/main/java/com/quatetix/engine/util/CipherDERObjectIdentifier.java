/*
 * Mirrors CipherASN1ObjectIdentifier field for field, with the same prefixes and arcs, but typed
 * as DERObjectIdentifier and marked deprecated. All fields are package-private and built during
 * class initialization. Each is made either by appending one arc to a compile-time constant prefix
 * or, for the DES entries, from a full literal. Code that still needs the DERObjectIdentifier type
 * can read the same values here. CipherUtil takes its AES identifiers from
 * CipherASN1ObjectIdentifier instead.
 */
package com.quatetix.engine.util;

import org.bouncycastle.asn1.DERObjectIdentifier;

/**
 * Marked deprecated so that uses elsewhere get flagged and can move to the
 * ASN1ObjectIdentifier-typed twin. Nothing links the two classes, so any change to an arc here
 * must be matched there by hand.
 */
@Deprecated
public class CipherDERObjectIdentifier {
    static final String AES = "2.16.840.1.101.3.4.1";
    static final String encryptionAlgorithm = "1.2.840.113549.3";
    static final String nistAlgorithm = "2.16.840.1.101.3.4";


    //********************************* 密码算法  *********************************//
    //********************************* AES128/192/256 ECB CBC CFB OFB WRAP GCM CCM *********************************//
    static final DERObjectIdentifier id_AES128_ECB = new DERObjectIdentifier(AES+".1");
    static final DERObjectIdentifier id_AES128_CBC = new DERObjectIdentifier(AES+".2");
    static final DERObjectIdentifier id_AES128_OFB = new DERObjectIdentifier(AES+".3");
    static final DERObjectIdentifier id_AES128_CFB = new DERObjectIdentifier(AES+".4");
    static final DERObjectIdentifier id_AES128_WRAP = new DERObjectIdentifier(AES+".5");
    static final DERObjectIdentifier id_AES128_GCM = new DERObjectIdentifier(AES+".6");
    static final DERObjectIdentifier id_AES128_CCM = new DERObjectIdentifier(AES+".7");

    static final DERObjectIdentifier id_AES192_ECB = new DERObjectIdentifier(AES+".21");
    static final DERObjectIdentifier id_AES192_CBC = new DERObjectIdentifier(AES+".22");
    static final DERObjectIdentifier id_AES192_OFB = new DERObjectIdentifier(AES+".23");
    static final DERObjectIdentifier id_AES192_CFB = new DERObjectIdentifier(AES+".24");
    static final DERObjectIdentifier id_AES192_WRAP = new DERObjectIdentifier(AES+".25");
    static final DERObjectIdentifier id_AES192_GCM = new DERObjectIdentifier(AES+".26");
    static final DERObjectIdentifier id_AES192_CCM = new DERObjectIdentifier(AES+".27");

    static final DERObjectIdentifier id_AES256_ECB = new DERObjectIdentifier(AES+".41");
    static final DERObjectIdentifier id_AES256_CBC = new DERObjectIdentifier(AES+".42");
    static final DERObjectIdentifier id_AES256_OFB = new DERObjectIdentifier(AES+".43");
    static final DERObjectIdentifier id_AES256_CFB = new DERObjectIdentifier(AES+".44");
    static final DERObjectIdentifier id_AES256_WRAP = new DERObjectIdentifier(AES+".45");
    static final DERObjectIdentifier id_AES256_GCM = new DERObjectIdentifier(AES+".46");
    static final DERObjectIdentifier id_AES256_CCM = new DERObjectIdentifier(AES+".47");

    //********************************* DES ECB CBC OFB CFB EDE EDE3_CBC *********************************//
    static final DERObjectIdentifier id_desECB = new DERObjectIdentifier("1.3.14.3.2.6");
    static final DERObjectIdentifier id_desCBC = new DERObjectIdentifier("1.3.14.3.2.7");
    static final DERObjectIdentifier id_desOFB = new DERObjectIdentifier("1.3.14.3.2.8");
    static final DERObjectIdentifier id_desCFB = new DERObjectIdentifier("1.3.14.3.2.9");
    static final DERObjectIdentifier id_desEDE = new DERObjectIdentifier("1.3.14.3.2.17");
    /**
     * encryptionAlgorithm + ".7" yields "1.2.840.113549.3.7", and the RC2 entry below takes ".2"
     * under the same prefix.
     */
    static final DERObjectIdentifier id_des_EDE3_CBC = new DERObjectIdentifier(encryptionAlgorithm + ".7");

    //********************************* RC2 CBC  *********************************//
    static final DERObjectIdentifier id_RC2_CBC = new DERObjectIdentifier(encryptionAlgorithm + ".2");

}
