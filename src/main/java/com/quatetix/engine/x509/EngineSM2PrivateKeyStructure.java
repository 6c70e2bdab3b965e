/*
 * Wraps the ASN.1 EC private key SEQUENCE { INTEGER 1, D, [0] parameters OPTIONAL, [1] public key
 * OPTIONAL } used for SM2 keys. It either keeps a parsed sequence as given or builds one from D
 * and the optional parts. Its getters read D by position (index 1) and the optional parts by
 * searching context tags. toASN1Primitive returns the held sequence, so encoding yields exactly
 * what was parsed or built.
 */
package com.quatetix.engine.x509;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.util.Enumeration;

public class EngineSM2PrivateKeyStructure extends ASN1Object {
    private ASN1Sequence seq;
    /**
     * Chooses how D is stored at index 1: an unsigned OCTET STRING when true, an INTEGER when
     * false. getKey reads with the same switch, so the writer and the reader must agree on it.
     */
    private boolean isCA = false;

    /**
     * No checks are made here, so a malformed sequence only fails later, in getKey or in the tag
     * lookups.
     */
    public EngineSM2PrivateKeyStructure(ASN1Sequence seq) {
        this.seq = seq;
    }

    /**
     * 由私钥D构造SEQUENCE { 版本1, D }
     *
     * @param key  私钥D
     */
    public EngineSM2PrivateKeyStructure(BigInteger key) {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERInteger(1L));
        if(isCA){
            byte[] bytes = BigIntegers.asUnsignedByteArray(key);
            v.add(new DEROctetString(bytes));
        }else{
            v.add(new DERInteger(key));
        }
        seq =  new DERSequence(v);
    }
    public EngineSM2PrivateKeyStructure(BigInteger d, ASN1Encodable parameters)
    {
        // Delegates with no public key, so only the [0] tag can be added.
        this(d, null, parameters);
    }
    public EngineSM2PrivateKeyStructure(BigInteger key, DERBitString publicKey, ASN1Encodable parameters){
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(new DERInteger(1L));
        if(isCA){
            byte[] bytes = BigIntegers.asUnsignedByteArray(key);
            v.add(new DEROctetString(bytes));
        }else{
            v.add(new DERInteger(key));
        }
        // Optional parts are appended in the order [0] then [1], each explicitly tagged so the
        // inner object keeps its own tag.
        if (parameters != null)
        {
            v.add(new DERTaggedObject(true, 0, parameters));
        }
        if (publicKey != null)
        {
            v.add(new DERTaggedObject(true, 1, publicKey));
        }

        seq = new DERSequence(v);
    }

    public BigInteger getKey(){
        if(isCA){
            ASN1OctetString oct = (ASN1OctetString)seq.getObjectAt(1);
            // Octets are read as unsigned, so a leading high bit does not make D negative; for
            // example, 0x80 reads as 128.
            return new BigInteger(1,oct.getOctets());
        }else{
            return ((ASN1Integer)seq.getObjectAt(1)).getValue();
        }
    }

    public DERBitString getPublicKey()
    {
        // Returns null when no [1] tag exists, and the cast fails if tag 1 holds something other
        // than a BIT STRING.
        return (DERBitString)getObjectInTag(1);
    }

    /**
     * EC DOMAIN Parameters
     */
    public ASN1Object getParameters()
    {
        return getObjectInTag(0);
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return seq;
    }

    @SuppressWarnings("rawtypes")
    private ASN1Object getObjectInTag(int tagNo)
    {
        @SuppressWarnings("unchecked")
        Enumeration e = seq.getObjects();

        while (e.hasMoreElements())
        {
            // Linear scan over every element in which the first matching tag wins and untagged
            // elements, such as the version and D, are passed over.
            ASN1Primitive obj = (ASN1Primitive) e.nextElement();
            if (obj instanceof ASN1TaggedObject)
            {
                ASN1TaggedObject tag = (ASN1TaggedObject)obj;

                if (tag.getTagNo() == tagNo)
                {
                    return tag.getObject();
                }
            }
        }

        return null;
    }
}
