/*
 * Implements the JCA RSAPublicKey interface over a modulus and a public exponent, so these keys
 * can be passed to the platform's Signature and KeyFactory. parse accepts either a full
 * SubjectPublicKeyInfo or a bare PKCS#1 RSAPublicKey, and keeps only the two numbers. getEncoded
 * rebuilds the SubjectPublicKeyInfo form from those numbers, which matches the "X.509" format
 * reported by getFormat.
 */
package com.quatetix.engine.x509;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.io.IOException;
import java.math.BigInteger;

/**
 * RSA公钥，编码为X.509 SubjectPublicKeyInfo
 */
public class EngineRSAPublicKey implements java.security.interfaces.RSAPublicKey {

    private final BigInteger modulus;
    private final BigInteger publicExponent;

    public EngineRSAPublicKey(BigInteger modulus, BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    /**
     * @param encoded SubjectPublicKeyInfo，或PKCS#1的RSAPublicKey结构
     */
    public static EngineRSAPublicKey parse(byte[] encoded) throws IOException {
        ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(encoded));
        RSAPublicKey key;
        // The first element tells the two layouts apart. A SubjectPublicKeyInfo starts with its
        // AlgorithmIdentifier SEQUENCE, while a PKCS#1 key starts with the modulus INTEGER.
        if (seq.getObjectAt(0) instanceof ASN1Sequence) {
            key = RSAPublicKey.getInstance(SubjectPublicKeyInfo.getInstance(seq).parsePublicKey());
        } else {
            key = RSAPublicKey.getInstance(seq);
        }
        // Both paths end with only the modulus and exponent, so the input's algorithm identifier
        // is not kept.
        return new EngineRSAPublicKey(key.getModulus(), key.getPublicExponent());
    }

    @Override
    public BigInteger getModulus() {
        return modulus;
    }

    @Override
    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public byte[] getEncoded() {
        try {
            // The encoding is always built with rsaEncryption and NULL parameters. An encoding
            // failure returns null, because getEncoded cannot throw a checked exception.
            return new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    new RSAPublicKey(modulus, publicExponent)).getEncoded();
        } catch (IOException e) {
            return null;
        }
    }
}
