/*
 * Carries SM2 public point coordinates and moves them between byte layouts. It reads a 65-byte
 * prefixed point from a BIT STRING or byte array, or a 64-byte X||Y from the first OCTET STRING of
 * a SEQUENCE. Its ASN.1 form is a 64-byte OCTET STRING X||Y, while getPublicKey gives the 65-byte
 * 0x04-prefixed form that EngineSM2PublicKey puts into SubjectPublicKeyInfo. Because the two
 * outputs differ in layout, callers must pick the one their reader expects.
 */
package com.quatetix.engine.x509;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import com.quatetix.engine.util.Util;

import java.math.BigInteger;
import java.security.spec.ECPoint;

public class EngineSM2PublicKeyStructure extends ASN1Object {
    private BigInteger x;
    private BigInteger y;

    public EngineSM2PublicKeyStructure(BigInteger x,BigInteger y) {
        this.x = x;
        this.y = y;
    }
    public static EngineSM2PublicKeyStructure getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
     }

    public static EngineSM2PublicKeyStructure getInstance(Object obj) {
        // An existing structure is returned as the same instance, and a null obj throws
        // NullPointerException at getClass.
        if (obj instanceof EngineSM2PublicKeyStructure) {
            return (EngineSM2PublicKeyStructure) obj;
        } else if (obj instanceof ASN1Sequence) {
            return new EngineSM2PublicKeyStructure((ASN1Sequence) obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    public EngineSM2PublicKeyStructure(ECPoint point){
        this.x = point.getAffineX();
        this.y = point.getAffineY();
    }
    public EngineSM2PublicKeyStructure(ASN1Sequence seq){
        // Only the first element is read, and it must be a DEROctetString holding at least 64
        // bytes X||Y with no prefix byte.
        DEROctetString  octets = (DEROctetString) seq.getObjects().nextElement();
        byte[] keyStructure = octets.getOctets();
        byte[] destKey = new byte[32];
        // One 32-byte buffer holds X and then Y, and X is converted before the buffer is refilled.
        System.arraycopy(keyStructure,0,destKey,0,32);
        x = Util.byteConvertInteger(destKey);
        System.arraycopy(keyStructure,32,destKey,0,32);
        y = Util.byteConvertInteger(destKey);
    }
    public EngineSM2PublicKeyStructure(DERBitString bitString){
        // Byte 0, the point-format prefix, is skipped, then X comes from bytes 1 to 32 and Y from
        // bytes 33 to 64.
        byte[] keyStructure = bitString.getBytes();
        byte[] destKey = new byte[32];
        System.arraycopy(keyStructure,1,destKey,0,32);
        x = Util.byteConvertInteger(destKey);
        System.arraycopy(keyStructure,33,destKey,0,32);
        y = Util.byteConvertInteger(destKey);
    }
    public EngineSM2PublicKeyStructure(byte[] keyStructure){
        byte[] destKey = new byte[32];
        System.arraycopy(keyStructure,1,destKey,0,32);
        x = Util.byteConvertInteger(destKey);
        System.arraycopy(keyStructure,33,destKey,0,32);
        y = Util.byteConvertInteger(destKey);
    }
    public ECPoint getQ() {
        return new ECPoint(x, y);
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The ASN.1 form drops the 0x04 prefix, unlike getPublicKey, so it cannot be fed back to
        // the BIT STRING or byte[] constructors.
        byte[] keyStructure = new byte[64];
        System.arraycopy(Util.byteConvert32Bytes(x),0,keyStructure,0,32);
        System.arraycopy(Util.byteConvert32Bytes(y),0,keyStructure,32,32);
        return new DEROctetString(keyStructure);
    }

    public byte[] getPublicKey(){
        byte[] publicKey = new byte[65];
        // 0x04 marks the uncompressed point form, and X and Y follow at offsets 1 and 33.
        publicKey[0] = 0x04;
        System.arraycopy(Util.byteConvert32Bytes(x),0,publicKey,1,32);
        System.arraycopy(Util.byteConvert32Bytes(y),0,publicKey,33,32);
        return publicKey;
    }
    public BigInteger getXCoord() {
        return x;
    }
    public void setX(BigInteger x) {
        this.x = x;
    }
    public BigInteger getYCoord() {
        return y;
    }
    public void setY(BigInteger y) {
        this.y = y;
    }
}
