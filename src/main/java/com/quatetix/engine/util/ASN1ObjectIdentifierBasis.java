/*
 * Holds a registry of ASN1ObjectIdentifier constants, all built once when the class initializes.
 * They are grouped as named: the SM2 key family, signature pairings, block ciphers, the SM3
 * digest, a PKCS#7-style content-type arc and an EC public key identifier. Most are parsed from
 * literal dotted strings. The six content-type identifiers are instead derived at run time from
 * SM2_PKCS7. CipherUtil in this package reads SM1 and SM4 from here to fill its lookup maps.
 */
package com.quatetix.engine.util;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class ASN1ObjectIdentifierBasis {
    /**
     * Each constructor parses and checks its dotted string during class initialization. A
     * malformed literal would throw there and make the whole class unusable, not just that one
     * field.
     */
    public static final ASN1ObjectIdentifier SM2 = new ASN1ObjectIdentifier("1.2.156.10197.1.301");
    /**
     * The three sub-identifiers repeat SM2's literal rather than branching from the SM2 object, so
     * editing SM2 does not move them.
     */
    public static final ASN1ObjectIdentifier SM2_1 = new ASN1ObjectIdentifier("1.2.156.10197.1.301.1");
    public static final ASN1ObjectIdentifier SM2_2 = new ASN1ObjectIdentifier("1.2.156.10197.1.301.2");
    public static final ASN1ObjectIdentifier SM2_3 = new ASN1ObjectIdentifier("1.2.156.10197.1.301.3");

    public static final ASN1ObjectIdentifier SM3WITHSM2SIGN = new ASN1ObjectIdentifier("1.2.156.10197.1.501");
    public static final ASN1ObjectIdentifier SHA1WITHSM2SIGN = new ASN1ObjectIdentifier("1.2.156.10197.1.502");
    public static final ASN1ObjectIdentifier SHA256WITHSM2SIGN = new ASN1ObjectIdentifier("1.2.156.10197.1.503");
    public static final ASN1ObjectIdentifier SM3WITHRSASIGN = new ASN1ObjectIdentifier("1.2.156.10197.1.504");
    public static final ASN1ObjectIdentifier SHA1WITHRSASIGN = new ASN1ObjectIdentifier("1.2.156.10197.1.505");
    public static final ASN1ObjectIdentifier SHA256WITHRSASIGN = new ASN1ObjectIdentifier("1.2.156.10197.1.506");

    public static final ASN1ObjectIdentifier SM1 = new ASN1ObjectIdentifier("1.2.156.10197.1.102");
    public static final ASN1ObjectIdentifier SM4 = new ASN1ObjectIdentifier("1.2.156.10197.1.104");
    public static final ASN1ObjectIdentifier SM6 = new ASN1ObjectIdentifier("1.2.156.10197.1.101");
    public static final ASN1ObjectIdentifier SM7 = new ASN1ObjectIdentifier("1.2.156.10197.1.105");
    public static final ASN1ObjectIdentifier SM8 = new ASN1ObjectIdentifier("1.2.156.10197.1.106");
    public static final ASN1ObjectIdentifier SSF33 = new ASN1ObjectIdentifier("1.2.156.10197.1.103");


    public static final ASN1ObjectIdentifier SM3 = new ASN1ObjectIdentifier("1.2.156.10197.1.401");
    public static final ASN1ObjectIdentifier SM3_1 = new ASN1ObjectIdentifier("1.2.156.10197.1.401.1");
    public static final ASN1ObjectIdentifier SM3_2 = new ASN1ObjectIdentifier("1.2.156.10197.1.401.2");

    /**
     * This must stay declared above the six identifiers below, because they call SM2_PKCS7.getId()
     * during static initialization. Static initialization runs in textual order, so moving this
     * line lower would make that call hit null.
     */
    public static final ASN1ObjectIdentifier SM2_PKCS7 = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2");

    //********************************* 国密PKCS /Cryptographic Message Syntax Standard *********************************/
    public static final ASN1ObjectIdentifier DATA = new ASN1ObjectIdentifier(SM2_PKCS7.getId() + ".1");
    /**
     * getId() returns the dotted form, so SIGNEDDATA becomes "1.2.156.10197.6.1.4.2.2" by
     * appending one arc.
     */
    public static final ASN1ObjectIdentifier SIGNEDDATA = new ASN1ObjectIdentifier(SM2_PKCS7.getId() + ".2");
    public static final ASN1ObjectIdentifier ENVELOPEDDATA = new ASN1ObjectIdentifier(SM2_PKCS7.getId() + ".3");
    public static final ASN1ObjectIdentifier SIGNEDANDENVELOPEDDATA = new ASN1ObjectIdentifier(SM2_PKCS7.getId() + ".4");
    public static final ASN1ObjectIdentifier ENCRYPTEDDATA = new ASN1ObjectIdentifier(SM2_PKCS7.getId() + ".5");
    public static final ASN1ObjectIdentifier KEYAGREEMENTINFO = new ASN1ObjectIdentifier(SM2_PKCS7.getId() + ".6");

    //********************************* 公钥Oid*********************************//
    public static final ASN1ObjectIdentifier ECPUBLICKEY = new ASN1ObjectIdentifier("1.2.840.10045.2.1");
}
