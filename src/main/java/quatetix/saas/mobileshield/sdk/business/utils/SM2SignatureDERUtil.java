/*
 * Converts an SM2 signature between the 64-byte r||s form and a DER SEQUENCE of two INTEGERs.
 * Instances come only from the two static factories, each of which parses one form into the r and
 * s BigIntegers. getDerEncode and getRSData then write either form from those same values, so a
 * caller converts by parsing one form and encoding the other.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;
import com.quatetix.engine.util.Util;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Enumeration;

public class SM2SignatureDERUtil {

    /**
     * DER SEQUENCE of two INTEGERs: 2 header bytes plus two 2-byte headers plus values; a 32-byte
     * value gains a leading zero when its high bit is set, giving 68 to 72 bytes (fewer when a value
     * is short), so the lower bound is a SEQUENCE of two one-byte INTEGERs.
     */
    private static final int DER_SM2_SIGNATURE_MAX_SIZE = 72;
    private static final int DER_SM2_SIGNATURE_MIN_SIZE = 8;
    /**
     * Raw form: r in bytes 0–31, s in bytes 32–63.
     */
    private static final int MOBILE_SHIELD_SM2_SIGNATURE_NORMAL_SIZE = 64;
    private BigInteger mR = null;
    private BigInteger mS = null;

    /**
     * Rejects a null r or s, so every instance holds both values.
     */
    private SM2SignatureDERUtil(BigInteger R, BigInteger S)throws Exception{
        if(R==null||S==null){
            throw new Exception("format error");
        }
        mR = R;
        mS = S;
    }

    /**
     * Parses a DER signature whose length lies in 8..72, reading only the first ASN.1 object. If
     * reading fails the method returns null, and if the object is not a SEQUENCE the cast throws.
     * Only the first two elements are used, and each must be an INTEGER.
     */
    public static SM2SignatureDERUtil initRSDerObjectData(byte[] data) throws Exception {
        if(data==null||data.length>DER_SM2_SIGNATURE_MAX_SIZE||data.length<DER_SM2_SIGNATURE_MIN_SIZE){
            throw new Exception("format error");
        }
        ASN1InputStream bis = new ASN1InputStream(data);
        ASN1Primitive derObject = null;
        try {
            derObject = bis.readObject();
        }catch (IOException e){
            e.printStackTrace();
            derObject = null;
        }
        ASN1Sequence sequence = (ASN1Sequence) derObject;
        if (sequence != null) {
            Enumeration em = sequence.getObjects();
            // A SEQUENCE with fewer than two elements makes nextElement throw
            // NoSuchElementException rather than the format exceptions below.
            Object derObjectR = em.nextElement();
            BigInteger R = null;
            if(derObjectR instanceof ASN1Integer){
                ASN1Integer derA = (ASN1Integer) derObjectR;
                R = derA.getValue();
            }else{
                throw new Exception("mR error");
            }

            Object derObjectS = em.nextElement();
            BigInteger S = null;
            if(derObjectS instanceof ASN1Integer){
                ASN1Integer derA = (ASN1Integer) derObjectS;
                S = derA.getValue();
            }else{
                throw new Exception("mS error");
            }
            return new SM2SignatureDERUtil(R,S);
        } else {
            return null;
        }
    }

    /**
     * Accepts exactly 64 bytes, splits them at offset 32 and converts each half with
     * Util.byteConvertInteger.
     */
    public static SM2SignatureDERUtil initRSNormalData(byte[] data) throws Exception {
        if(data==null||data.length!=MOBILE_SHIELD_SM2_SIGNATURE_NORMAL_SIZE){
            throw new Exception("format error");
        }
        byte[] R = new byte[32];
        byte[] S  = new byte[32];
        System.arraycopy(data, 0, R, 0, 32);
        System.arraycopy(data, 32, S, 0, 32);
        BigInteger mR = Util.byteConvertInteger(R);
        BigInteger mS = Util.byteConvertInteger(S);
        return new SM2SignatureDERUtil(mR, mS);
    }

    /**
     * Encodes r then s as a DER SEQUENCE; an encoding IOException yields null instead of throwing.
     */
    public byte[] getDerEncode(){
        DERInteger deraR = new DERInteger(mR);
        DERInteger deraS = new DERInteger(mS);

        ASN1EncodableVector signatureAsn1 = new ASN1EncodableVector();
        signatureAsn1.add(deraR);
        signatureAsn1.add(deraS);
        DERSequence derSequence = new DERSequence(signatureAsn1);
        byte[] derEncoded = null;
        try{
            derEncoded = derSequence.getEncoded();
        }catch (IOException e){
            derEncoded = null;
        }
        return derEncoded;
    }

    /**
     * Writes r and s back to the 64-byte layout through Util.byteConvert32Bytes, whose results
     * must be at least 32 bytes for the copies to succeed.
     */
    public byte[] getRSData(){
        byte[] R = Util.byteConvert32Bytes(mR);
        byte[] S = Util.byteConvert32Bytes(mS);
        byte[] rsEncoded = new byte[MOBILE_SHIELD_SM2_SIGNATURE_NORMAL_SIZE];
        System.arraycopy(R,0,rsEncoded,0,32);
        System.arraycopy(S,0,rsEncoded,32,32);
        return rsEncoded;
    }

    /**
     * Returns r at index 0 and s at index 1 in a new array.
     */
    private BigInteger[] getRSBigInteger(){
        BigInteger[] bigIntegers = new BigInteger[2];
        bigIntegers[0] = mR;
        bigIntegers[1] = mS;
        return bigIntegers;
    }
}
