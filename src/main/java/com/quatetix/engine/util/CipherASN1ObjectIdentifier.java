/*
 * Collects package-private ASN1ObjectIdentifier constants for AES in seven modes at three key
 * sizes, several single-DES variants, triple-DES CBC and RC2 CBC. The AES, triple-DES CBC and RC2
 * identifiers are built by appending one arc to a shared String prefix. The DES ones use full
 * literals. CipherUtil in the same package reads the AES entries to fill its name and OID maps.
 * Since the fields have no access modifier, code outside this package cannot reach them.
 */
package com.quatetix.engine.util;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class CipherASN1ObjectIdentifier {
    /**
     * The prefixes are compile-time constant Strings, so the concatenations below are fixed when
     * the code is built. Unlike a getId() call, they do not depend on the order of the
     * declarations.
     */
    static final String AES = "2.16.840.1.101.3.4.1";
    static final String encryptionAlgorithm = "1.2.840.113549.3";
    static final String nistAlgorithm = "2.16.840.1.101.3.4";


    //********************************* 密码算法  *********************************//
    //********************************* AES128/192/256 ECB CBC CFB OFB WRAP GCM CCM *********************************//
    static final ASN1ObjectIdentifier id_AES128_ECB = new ASN1ObjectIdentifier(AES + ".1");
    static final ASN1ObjectIdentifier id_AES128_CBC = new ASN1ObjectIdentifier(AES + ".2");
    static final ASN1ObjectIdentifier id_AES128_OFB = new ASN1ObjectIdentifier(AES + ".3");
    static final ASN1ObjectIdentifier id_AES128_CFB = new ASN1ObjectIdentifier(AES + ".4");
    static final ASN1ObjectIdentifier id_AES128_WRAP = new ASN1ObjectIdentifier(AES + ".5");
    static final ASN1ObjectIdentifier id_AES128_GCM = new ASN1ObjectIdentifier(AES + ".6");
    static final ASN1ObjectIdentifier id_AES128_CCM = new ASN1ObjectIdentifier(AES + ".7");

    static final ASN1ObjectIdentifier id_AES192_ECB = new ASN1ObjectIdentifier(AES + ".21");
    static final ASN1ObjectIdentifier id_AES192_CBC = new ASN1ObjectIdentifier(AES + ".22");
    static final ASN1ObjectIdentifier id_AES192_OFB = new ASN1ObjectIdentifier(AES + ".23");
    static final ASN1ObjectIdentifier id_AES192_CFB = new ASN1ObjectIdentifier(AES + ".24");
    static final ASN1ObjectIdentifier id_AES192_WRAP = new ASN1ObjectIdentifier(AES + ".25");
    static final ASN1ObjectIdentifier id_AES192_GCM = new ASN1ObjectIdentifier(AES + ".26");
    static final ASN1ObjectIdentifier id_AES192_CCM = new ASN1ObjectIdentifier(AES + ".27");

    static final ASN1ObjectIdentifier id_AES256_ECB = new ASN1ObjectIdentifier(AES + ".41");
    static final ASN1ObjectIdentifier id_AES256_CBC = new ASN1ObjectIdentifier(AES + ".42");
    static final ASN1ObjectIdentifier id_AES256_OFB = new ASN1ObjectIdentifier(AES + ".43");
    static final ASN1ObjectIdentifier id_AES256_CFB = new ASN1ObjectIdentifier(AES + ".44");
    static final ASN1ObjectIdentifier id_AES256_WRAP = new ASN1ObjectIdentifier(AES + ".45");
    static final ASN1ObjectIdentifier id_AES256_GCM = new ASN1ObjectIdentifier(AES + ".46");
    static final ASN1ObjectIdentifier id_AES256_CCM = new ASN1ObjectIdentifier(AES + ".47");

    //********************************* DES ECB CBC OFB CFB EDE EDE3_CBC *********************************//
    static final ASN1ObjectIdentifier id_desECB = new ASN1ObjectIdentifier("1.3.14.3.2.6");
    static final ASN1ObjectIdentifier id_desCBC = new ASN1ObjectIdentifier("1.3.14.3.2.7");
    static final ASN1ObjectIdentifier id_desOFB = new ASN1ObjectIdentifier("1.3.14.3.2.8");
    static final ASN1ObjectIdentifier id_desCFB = new ASN1ObjectIdentifier("1.3.14.3.2.9");
    static final ASN1ObjectIdentifier id_desEDE = new ASN1ObjectIdentifier("1.3.14.3.2.17");
    /**
     * encryptionAlgorithm + ".7" yields "1.2.840.113549.3.7", and the RC2 entry below uses ".2"
     * under the same prefix.
     */
    static final ASN1ObjectIdentifier id_des_EDE3_CBC = new ASN1ObjectIdentifier(encryptionAlgorithm + ".7");

    //********************************* RC2 CBC  *********************************//
    static final ASN1ObjectIdentifier id_RC2_CBC = new ASN1ObjectIdentifier(encryptionAlgorithm + ".2");

}
