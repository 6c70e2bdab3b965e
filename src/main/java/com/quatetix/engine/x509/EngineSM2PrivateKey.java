/*
 * Holds an SM2 private scalar D with its public point, and converts it to and from a 32-byte raw
 * D, a PKCS#8 PrivateKeyInfo, or the bare EC private key SEQUENCE that
 * EngineSM2PrivateKeyStructure builds. Parsing goes through EngineSM2PrivateKeyStructure, whose
 * tag-1 public key becomes an EngineSM2PublicKey. Encoding runs the other way: D and the public
 * point are wrapped back into that structure. keyType picks the output form, and getEncoded()
 * reads the attached public key, so a key made from D alone cannot be fully encoded.
 */
package com.quatetix.engine.x509;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import com.quatetix.engine.util.Util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;

public class EngineSM2PrivateKey implements PrivateKey {
    public BigInteger d; // SM2 D参数
    public EngineSM2PublicKey engineSM2PublicKey;
    /**
     * Selects what getEncoded() returns: 2 gives the bare EC private key SEQUENCE, and any other
     * value, including the default 0, gives PKCS#8 PrivateKeyInfo.
     */
    public int keyType;//密钥类型
    public static final int SM2_KEY_SIZE = 32;
    //解析PKCS8密钥
    public EngineSM2PrivateKey(EngineSM2PrivateKeyStructure priKey) {
        d = priKey.getKey();
        // The tag-1 BIT STRING carries the point as 0x04||X||Y, and the public key structure
        // constructor skips that first byte when splitting X and Y.
        engineSM2PublicKey = new EngineSM2PublicKey(new EngineSM2PublicKeyStructure(priKey.getPublicKey()));
    }
    public EngineSM2PrivateKey(byte[] d, byte[] publicKey){
        //解析原始格式的私钥D和64字节公钥
        this.d = Util.byteConvertInteger(d);
        // publicKey must be exactly 64 bytes laid out as X||Y, or parse throws
        // IllegalArgumentException.
        this.engineSM2PublicKey = EngineSM2PublicKey.parse(publicKey);
    }
    /**
     * Leaves engineSM2PublicKey null, so only getEncoded(true) works until setEngineSM2PublicKey
     * supplies the point.
     */
    public EngineSM2PrivateKey(BigInteger d) {
        this.d = d;
    }
    public EngineSM2PrivateKey(BigInteger d, EngineSM2PublicKey pubKey) {
        this.d = d;
        this.engineSM2PublicKey = pubKey;
    }

    public static EngineSM2PrivateKey getInstance(PrivateKey priKey) throws IOException {
        return getInstance(priKey.getEncoded());
    }

    public static EngineSM2PrivateKey getInstance(byte[] privBytes) throws IOException {
        // Expects PKCS#8 PrivateKeyInfo DER; parsePrivateKey yields the inner EC private key, cast
        // directly, so any other inner type raises ClassCastException.
        ASN1InputStream asn1In = new ASN1InputStream(privBytes);
        PrivateKeyInfo pki = PrivateKeyInfo.getInstance(asn1In.readObject());
        EngineSM2PrivateKeyStructure ask = new EngineSM2PrivateKeyStructure(
                (ASN1Sequence) pki.parsePrivateKey());
        return new EngineSM2PrivateKey(ask);
    }
    //由32字节原始密钥取得EngineSM2PrivateKey
    public static EngineSM2PrivateKey parse(byte[] d){
        // Only the exact 32-byte raw form is accepted; for example, a 33-byte value carrying a
        // sign byte is rejected.
        if(d.length != SM2_KEY_SIZE){
            throw new IllegalArgumentException("bytes lenth is not suit 32 bytes:" + d.length);
        }
        return parse(Util.byteConvertInteger(d));
    }
    public static EngineSM2PrivateKey parse(BigInteger d){
        return new EngineSM2PrivateKey(d);
    }
    /**
     * raw为true时返回32字节D，否则返回编码后的私钥
     * @param raw
     * @return
     */
    public byte[] getEncoded(boolean raw){
        // The raw path uses only D, so it needs no public key.
        if(raw) {
            return Util.byteConvert32Bytes(d);
        } else {
            return getEncoded();
        }
    }
    @Override
    public byte[] getEncoded() {
        try{
            byte[] encode = null;
            // Both coordinates are required; otherwise encode stays null and null is returned.
            if(engineSM2PublicKey.x != null && engineSM2PublicKey.y != null) {
                DERBitString pubKey = new DERBitString(new EngineSM2PublicKeyStructure(engineSM2PublicKey.x,engineSM2PublicKey.y));
                EngineSM2PrivateKeyStructure keyStructure = new EngineSM2PrivateKeyStructure(d,pubKey,null);
                if(keyType == 2){
                    encode = keyStructure.getEncoded();
                }else {
                    // The algorithm identifier is the generic id-ecPublicKey OID, with the SM2 OID
                    // carried as its parameters.
                    AlgorithmIdentifier algId = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, EngineSM2PublicKey.SM2);
                    encode = new PrivateKeyInfo(algId, keyStructure).getEncoded();
                }
            }
            return encode;
        }catch (IOException e){
            return null;
        }
    }
    @Override
    public String getAlgorithm() {
        return "SM2";
    }
    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    public BigInteger getD() {
        return d;
    }

    public void setD(byte[] d) {
        setD(Util.byteConvertInteger(d));
    }
    public void setD(BigInteger d) {
        this.d = d;
    }

    public EngineSM2PublicKey getEngineSM2PublicKey() {
        return engineSM2PublicKey;
    }

    public void setEngineSM2PublicKey(EngineSM2PublicKey engineSM2PublicKey) {
        this.engineSM2PublicKey = engineSM2PublicKey;
    }
}
