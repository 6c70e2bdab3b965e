/*
 * Declares the same identifier set as ASN1ObjectIdentifierBasis, with identical dotted strings,
 * but as constants of a deprecated interface typed DERObjectIdentifier. Every field is implicitly
 * public, static and final and is created when the interface initializes. The six content-type
 * identifiers are derived from SM2_PKCS7 at that time.
 */
package com.quatetix.engine.util;

import org.bouncycastle.asn1.DERObjectIdentifier;

/**
 * Nothing ties this interface to ASN1ObjectIdentifierBasis, so a literal changed in one must be
 * copied to the other by hand.
 */
@Deprecated
public interface DERObjectIdentifierBasis {


    DERObjectIdentifier SM2 = new DERObjectIdentifier("1.2.156.10197.1.301");
    DERObjectIdentifier SM2_1 = new DERObjectIdentifier("1.2.156.10197.1.301.1");
    DERObjectIdentifier SM2_2 = new DERObjectIdentifier("1.2.156.10197.1.301.2");
    DERObjectIdentifier SM2_3 = new DERObjectIdentifier("1.2.156.10197.1.301.3");

    DERObjectIdentifier SM3WITHSM2SIGN = new DERObjectIdentifier("1.2.156.10197.1.501");
    DERObjectIdentifier SHA1WITHSM2SIGN = new DERObjectIdentifier("1.2.156.10197.1.502");
    DERObjectIdentifier SHA256WITHSM2SIGN = new DERObjectIdentifier("1.2.156.10197.1.503");
    DERObjectIdentifier SM3WITHRSASIGN = new DERObjectIdentifier("1.2.156.10197.1.504");
    DERObjectIdentifier SHA1WITHRSASIGN = new DERObjectIdentifier("1.2.156.10197.1.505");
    DERObjectIdentifier SHA256WITHRSASIGN = new DERObjectIdentifier("1.2.156.10197.1.506");

    DERObjectIdentifier SM1 = new DERObjectIdentifier("1.2.156.10197.1.102");
    DERObjectIdentifier SM4 = new DERObjectIdentifier("1.2.156.10197.1.104");
    DERObjectIdentifier SM6 = new DERObjectIdentifier("1.2.156.10197.1.101");
    DERObjectIdentifier SM7 = new DERObjectIdentifier("1.2.156.10197.1.105");
    DERObjectIdentifier SM8 = new DERObjectIdentifier("1.2.156.10197.1.106");
    DERObjectIdentifier SSF33 = new DERObjectIdentifier("1.2.156.10197.1.103");


    DERObjectIdentifier SM3 = new DERObjectIdentifier("1.2.156.10197.1.401");
    DERObjectIdentifier SM3_1 = new DERObjectIdentifier("1.2.156.10197.1.401.1");
    DERObjectIdentifier SM3_2 = new DERObjectIdentifier("1.2.156.10197.1.401.2");

    /**
     * This must stay above the derived identifiers, because interface fields are initialized in
     * textual order. Those identifiers call getId() on this value during that step.
     */
    DERObjectIdentifier SM2_PKCS7 = new DERObjectIdentifier("1.2.156.10197.6.1.4.2");

    //********************************* 国密PKCS /Cryptographic Message Syntax Standard *********************************/
    static final DERObjectIdentifier DATA = new DERObjectIdentifier(SM2_PKCS7.getId() + ".1");
    static final DERObjectIdentifier SIGNEDDATA = new DERObjectIdentifier(SM2_PKCS7.getId() + ".2");
    static final DERObjectIdentifier ENVELOPEDDATA = new DERObjectIdentifier(SM2_PKCS7.getId() + ".3");
    static final DERObjectIdentifier SIGNEDANDENVELOPEDDATA = new DERObjectIdentifier(SM2_PKCS7.getId() + ".4");
    static final DERObjectIdentifier ENCRYPTEDDATA = new DERObjectIdentifier(SM2_PKCS7.getId() + ".5");
    static final DERObjectIdentifier KEYAGREEMENTINFO = new DERObjectIdentifier(SM2_PKCS7.getId() + ".6");

    //********************************* 公钥Oid*********************************//
    DERObjectIdentifier ECPUBLICKEY = new DERObjectIdentifier("1.2.840.10045.2.1");
}
