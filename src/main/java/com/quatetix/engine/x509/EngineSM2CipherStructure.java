/*
 * Moves SM2 ciphertext between its DER SEQUENCE form and the raw C1||C3||C2 byte layout.
 * getInstance reads DER bytes. parse slices raw bytes into two 32-byte coordinates, a 32-byte hash
 * and the remaining payload. getCipherStructureValue returns the raw layout through the inherited
 * toBytes.
 */
package com.quatetix.engine.x509;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import com.quatetix.engine.bean.DERSM2Cipher;
import com.quatetix.engine.util.Util;

import java.io.IOException;

/**
 * SM2密文的ASN.1结构（GM/T 0009）：SEQUENCE { x INTEGER, y INTEGER, hash OCTET STRING, cipher OCTET STRING }，
 * 与裸密文C1(x||y，64字节)||C3(32字节)||C2之间互相转换。
 */
public class EngineSM2CipherStructure extends DERSM2Cipher {

    public EngineSM2CipherStructure(ASN1Sequence seq) {
        super(seq);
    }

    public EngineSM2CipherStructure(ASN1Integer x, ASN1Integer y, DEROctetString eHash, DEROctetString cipherText) {
        super(x, y, eHash, cipherText);
    }

    /**
     * @param encoded DER编码的密文结构
     */
    public static EngineSM2CipherStructure getInstance(byte[] encoded) throws IOException {
        // Only the first ASN.1 object is read. If that object is not a SEQUENCE, the cast throws
        // ClassCastException.
        ASN1InputStream in = new ASN1InputStream(encoded);
        try {
            return new EngineSM2CipherStructure((ASN1Sequence) in.readObject());
        } finally {
            in.close();
        }
    }

    /**
     * @param value 裸密文C1||C3||C2
     */
    public static EngineSM2CipherStructure parse(byte[] value) throws IOException {
        // The 96 bytes are the two 32-byte coordinates plus the 32-byte hash. An input of exactly
        // 96 bytes gives an empty cipher field.
        if (value == null || value.length < 96) {
            throw new IOException("SM2 cipher is shorter than 96 bytes");
        }
        byte[] x = new byte[32];
        byte[] y = new byte[32];
        byte[] hash = new byte[32];
        byte[] cipher = new byte[value.length - 96];
        // x takes bytes 0 to 31, y 32 to 63, the hash 64 to 95, and the payload runs from 96. A
        // 100-byte input has a 4-byte payload.
        System.arraycopy(value, 0, x, 0, 32);
        System.arraycopy(value, 32, y, 0, 32);
        System.arraycopy(value, 64, hash, 0, 32);
        System.arraycopy(value, 96, cipher, 0, cipher.length);
        // The coordinates are read as unsigned numbers, so a leading byte of 0x80 or more still
        // gives a positive INTEGER.
        return new EngineSM2CipherStructure(new ASN1Integer(Util.byteConvertInteger(x)), new ASN1Integer(Util.byteConvertInteger(y)),
                new DEROctetString(hash), new DEROctetString(cipher));
    }

    /**
     * @return 裸密文C1||C3||C2
     */
    public byte[] getCipherStructureValue() {
        return toBytes();
    }
}
