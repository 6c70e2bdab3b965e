/*
 * Holds SM2 signature values r and s and converts them between a DER SEQUENCE of two INTEGERs and
 * a fixed 64-byte r||s array. DER parsing reads the first two sequence elements, parse reads the
 * raw layout, and getResultValue writes that layout back. The other public fields carry
 * key-agreement outputs and take no part in these conversions.
 */
package com.quatetix.engine.x509;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.math.ec.ECPoint;
import com.quatetix.engine.util.Util;

import java.io.IOException;
import java.math.BigInteger;

public class EngineSM2Result extends ASN1Object {
    public BigInteger r;  //SM2签名R
    public BigInteger s;  //SM2签名S
    public BigInteger R; //  密钥协商输出R
    public byte[] sa; // 密钥协商输出 Sa
    public byte[] s1; // 密钥协商输出 s1
    public byte[] s2; // 密钥协商输出 s2
    public byte[] sb; //密钥协商输出 Sb
    public ECPoint keyra; //密钥协商 ECPoint
    public ECPoint keyrb; //密钥协商 ECPoint
    public EngineSM2Result(BigInteger r,BigInteger s){
        this.r=r;
        this.s=s;
    }
    public EngineSM2Result(){
    }
    public static EngineSM2Result getInstance(byte[] result) throws IOException {
        ASN1InputStream asn1InputStream = new ASN1InputStream(result);
        // The top-level object must be a SEQUENCE, and other content throws ClassCastException.
        ASN1Sequence asn1Sequence=(ASN1Sequence) asn1InputStream.readObject();
        return getInstance(asn1Sequence);
    }

    public static EngineSM2Result getInstance(ASN1Sequence result){
        // Re-reading the value's bytes as unsigned forces r to be non-negative; for example, a DER
        // INTEGER of -1 (byte 0xFF) becomes 255.
        BigInteger r = new BigInteger(1,DERInteger.getInstance(result.getObjectAt(0)).getValue().toByteArray());
        BigInteger s = new BigInteger(1,DERInteger.getInstance(result.getObjectAt(1)).getValue().toByteArray());
        return getInstance(r,s);
    }

    public static EngineSM2Result getInstance(BigInteger r,BigInteger s)
    {
        return new EngineSM2Result(r,s);
    }

    public static EngineSM2Result parse(byte[] sign){
        // sign needs at least 64 bytes, r in the first 32 and s in the next 32, and any extra
        // bytes are ignored.
        byte[] rBytes = new byte[32];
        byte[] sBytes = new byte[32];
        System.arraycopy(sign,0,rBytes,0,32);
        System.arraycopy(sign,32,sBytes,0,32);
        return EngineSM2Result.getInstance(
                Util.byteConvertInteger(rBytes),
                Util.byteConvertInteger(sBytes));
    }
    public byte[] getResultValue(){
        // Reverse of parse: r fills bytes 0 to 31 and s fills bytes 32 to 63.
        byte[] resultValue = new byte[64];
        byte[] r = Util.byteConvert32Bytes(this.r);
        byte[] s = Util.byteConvert32Bytes(this.s);
        System.arraycopy(r,0,resultValue,0,32);
        System.arraycopy(s,0,resultValue,32,32);
        return resultValue;
    }
    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // DER INTEGER adds a leading zero byte when the top bit is set, so this encoding varies in
        // length, unlike the fixed 64 bytes of getResultValue.
        v.add(new DERInteger(r));
        v.add(new DERInteger(s));
        return new DERSequence(v);
    }

}
