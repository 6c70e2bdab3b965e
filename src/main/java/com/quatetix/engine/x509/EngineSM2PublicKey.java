/*
 * Represents an SM2 public point (x, y) and converts it between BigInteger coordinates, a raw
 * 64-byte X||Y, the 65-byte form 0x04||X||Y, and X.509 SubjectPublicKeyInfo DER. Parsing DER goes
 * through SubjectPublicKeyInfo to EngineSM2PublicKeyStructure, which splits the point bytes into
 * coordinates. Encoding builds the same structure back and places its 65-byte point in a
 * SubjectPublicKeyInfo whose algorithm is id-ecPublicKey with the SM2 OID as parameters. The
 * coordinates are public mutable fields, so setters and direct writes both change what later
 * encodings produce.
 */
package com.quatetix.engine.x509;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import com.quatetix.engine.util.Util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

/**
 * SM2公钥
 */
public class EngineSM2PublicKey implements PublicKey {
    /** SM2公钥长度*/
    public static final int SM2_PUBLICS_KEY_SIZE = 64;

    /**
     * SM2 is the parameter placed inside the id-ecPublicKey algorithm identifier; ecPublicKey
     * holds the same OID string.
     */
    public static final DERObjectIdentifier SM2 = new DERObjectIdentifier("1.2.156.10197.1.301");
    public static final DERObjectIdentifier SM2_WITH_SM3 = new DERObjectIdentifier("1.2.156.10197.1.501");
    public static final DERObjectIdentifier ecPublicKey  = new DERObjectIdentifier("1.2.156.10197.1.301");
    public BigInteger x;
    public BigInteger y;

    /**构造函数
     * @param x   SM2公钥X
     * @param y   SM2公钥Y
     */
    public EngineSM2PublicKey(BigInteger x, BigInteger y) {
        this.x = x;
        this.y = y;
    }
    public EngineSM2PublicKey(EngineSM2PublicKeyStructure publickey){
        this.x = publickey.getXCoord();
        this.y = publickey.getYCoord();
    }
    public EngineSM2PublicKey(byte[] ba) throws IOException {
        ASN1InputStream in = new ASN1InputStream(ba);
        SubjectPublicKeyInfo pki = SubjectPublicKeyInfo.getInstance(in.readObject());
        // getPublicKeyData returns the BIT STRING contents, expected as 0x04||X||Y, and the
        // structure's byte[] constructor skips the first byte.
        EngineSM2PublicKeyStructure sk = new EngineSM2PublicKeyStructure(pki.getPublicKeyData());
        this.x = sk.getXCoord();
        this.y = sk.getYCoord();
    }
    public EngineSM2PublicKey(ECPublicKeySpec ecSpec){
        x = ecSpec.getW().getAffineX();
        y = ecSpec.getW().getAffineY();
    }
    /**
     * Any failure, such as short key data, surfaces as IllegalArgumentException, which hides the
     * original cause.
     */
    public EngineSM2PublicKey(SubjectPublicKeyInfo info){
        try{
            EngineSM2PublicKeyStructure data = new EngineSM2PublicKeyStructure(info.getPublicKeyData());
            x = data.getQ().getAffineX();
            y = data.getQ().getAffineY();
        }catch (Exception  e){
            throw new IllegalArgumentException("invalid info structure in SM2 public key");
        }
    }

    public static EngineSM2PublicKey getInstance(EngineSM2PublicKeyStructure bcSm2PublicKey) throws IOException {
        return new EngineSM2PublicKey(bcSm2PublicKey);
    }
    @SuppressWarnings("deprecation")
    public static EngineSM2PublicKey getInstance(PublicKey pubKey) throws IOException {
        // pubKey.getEncoded() must be SubjectPublicKeyInfo DER for the byte[] constructor to parse
        // it.
        return getInstance(pubKey.getEncoded());
    }
    public static EngineSM2PublicKey getInstance(byte[] encodeBytes) throws IOException{
        return new EngineSM2PublicKey(encodeBytes);
    }
    public static EngineSM2PublicKey parseEncode(byte[] encodeBytes){
        // Expects a prefix byte followed by X and Y of 32 bytes each. The prefix is not checked:
        // bytes 1 to 32 become X and bytes 33 to 64 become Y.
        if(encodeBytes.length != 65){
            throw new IllegalArgumentException("bytes lenth is not suit 65 bytes:" + encodeBytes.length);
        }
        byte[] x = new byte[32];
        byte[] y = new byte[32];
        System.arraycopy(encodeBytes,1,x,0,32);
        System.arraycopy(encodeBytes,33,y,0,32);
        return getInstance(Util.byteConvertInteger(x),Util.byteConvertInteger(y));
    }
    public static EngineSM2PublicKey parse(byte[] publicKey){
        // Raw layout with no prefix: bytes 0 to 31 are X and bytes 32 to 63 are Y.
        if(publicKey.length != SM2_PUBLICS_KEY_SIZE){
            throw new IllegalArgumentException("bytes lenth is not suit 64 bytes:" + publicKey.length);
        }
        byte[] x = new byte[32];
        byte[] y = new byte[32];
        System.arraycopy(publicKey,0,x,0,32);
        System.arraycopy(publicKey,32,y,0,32);
        return getInstance(Util.byteConvertInteger(x),Util.byteConvertInteger(y));
    }
    public static EngineSM2PublicKey getInstance(BigInteger x, BigInteger y) {
        return new EngineSM2PublicKey(x,y);
    }

    public byte[] getPublicKeyData(){
        byte[] publicKeyData = new byte[65];
        publicKeyData[0] = 0x04;
        byte[] x = Util.byteConvert32Bytes(this.x);
        byte[] y = Util.byteConvert32Bytes(this.y);
        // Offset 33 - x.length right-aligns X so that it ends at byte 32. A 32-byte array starts
        // at offset 1, and a shorter one leaves zero bytes ahead of it.
        System.arraycopy(x,0,publicKeyData,33-x.length,x.length);
        System.arraycopy(y,0,publicKeyData,65-y.length,y.length);
        return publicKeyData;
    }
    /**
     * Same 64-byte X||Y layout as getEncoded(true) and the input of parse.
     */
    public byte[] getPublicKeyValue(){
        byte[] publicKey = new byte[SM2_PUBLICS_KEY_SIZE];
        byte[] x = Util.byteConvert32Bytes(this.x);
        byte[] y = Util.byteConvert32Bytes(this.y);
        System.arraycopy(x,0,publicKey,0,32);
        System.arraycopy(y,0,publicKey,32,32);
        return publicKey;
    }
    @Override
    public String getAlgorithm() {
        return "SM2";
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public byte[] getEncoded(){
        try{
            ECPoint ecPoint = new ECPoint(x,y);
            // The BIT STRING holds the 65-byte uncompressed point from
            // EngineSM2PublicKeyStructure.getPublicKey, which is the layout the byte[] constructor
            // expects back.
            SubjectPublicKeyInfo publicKeyInfo = new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, EngineSM2PublicKey.SM2),new EngineSM2PublicKeyStructure(ecPoint).getPublicKey());
            return publicKeyInfo.getEncoded();
        }catch (IOException e){
            return null;
        }
    }
    public byte[] getEncoded(boolean raw){
        if(raw){
            byte[] key = new byte[SM2_PUBLICS_KEY_SIZE];
            System.arraycopy(Util.byteConvert32Bytes(x),0,key,0,32);
            System.arraycopy(Util.byteConvert32Bytes(y),0,key,32,32);
            return key;
        }else{
            return getEncoded();
        }
    }
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        String nl = "\n";
        // The number printed after the name is x's bit length, not a fixed key size; for example,
        // it is 255 when X's top bit is zero.
        buffer.append("SM2 public key").append(", ").append(x.bitLength()).append(nl);
        buffer.append("  x exponent: ").append(x).append(nl);
        buffer.append("  y exponent: ").append(y);
        return buffer.toString();
    }

    public BigInteger getXCoord() {
        return x;
    }
    public void setX(byte[] x){
        setX(Util.byteConvertInteger(x));
    }
    public void setX(BigInteger x) {
        this.x = x;
    }
    public BigInteger getYCoord() {
        return y;
    }
    public void setY(byte[] y){
        setY(Util.byteConvertInteger(y));
    }

    public void setY(BigInteger y) {
        this.y = y;
    }
}
