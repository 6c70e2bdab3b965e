/*
 * Holds a ciphertext structure as a four-element ASN.1 sequence of two integers, a hash octet
 * string and a ciphertext octet string, and converts it to and from ASN.1 in that index order.
 * getInstance passes existing instances through, returns null for null, and otherwise parses a
 * sequence by position. toBytes flattens the same fields into a fixed-offset byte array.
 */
package com.quatetix.engine.bean;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import com.quatetix.engine.util.Util;

public class DERSM2Cipher extends  ASN1Object {

	protected ASN1Integer x = null;
	protected ASN1Integer y = null;
	protected DEROctetString eHash = null;
	protected DEROctetString cipherText = null;

	protected DERSM2Cipher() {

	}

	/**
	 * Each element is cast directly, so element types must match exactly or a ClassCastException
	 * is thrown.
	 */
	public DERSM2Cipher(ASN1Sequence seq) {
		this.x = (ASN1Integer) seq.getObjectAt(0);
		this.y = (ASN1Integer) seq.getObjectAt(1);
		this.eHash = (DEROctetString) seq.getObjectAt(2);
		this.cipherText = (DEROctetString) seq.getObjectAt(3);
	}

	public static DERSM2Cipher getInstance(Object obj) {
		if (obj instanceof DERSM2Cipher) {
			return (DERSM2Cipher) obj;
		} else if (obj != null) {
			return new DERSM2Cipher(ASN1Sequence.getInstance(obj));
		} else {
			return null;
		}

	}

	public DERSM2Cipher(ASN1Integer x, ASN1Integer y, DEROctetString eHash,
			DEROctetString cipherText) {
		this.x = x;
		this.y = y;
		this.eHash = eHash;
		this.cipherText = cipherText;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(this.x);
		v.add(this.y);
		v.add(this.eHash);
		v.add(this.cipherText);
		return new DERSequence(v);
	}

	public ASN1Integer getX() {
		return this.x;
	}

	public void setX(ASN1Integer x) {
		this.x = x;
	}

	public ASN1Integer getY() {
		return this.y;
	}

	public void setY(ASN1Integer y) {
		this.y = y;
	}

	public DEROctetString geteHash() {
		return this.eHash;
	}

	public void seteHash(DEROctetString eHash) {
		this.eHash = eHash;
	}

	public DEROctetString getCipherText() {
		return this.cipherText;
	}

	public void setCipherText(DEROctetString cipherText) {
		this.cipherText = cipherText;
	}

	/**
	 * Output layout is x at bytes 0–31, y at 32–63, the hash at 64–95 and the ciphertext from 96
	 * onward. For example, a 20-byte ciphertext gives a 116-byte array.
	 */
	public byte[]  toBytes(){
		// Each coordinate goes through Util.byteConvert32Bytes, and only the first 32 bytes of
		// each result are copied.
		byte[] fullX =  Util.byteConvert32Bytes(this.x.getValue());
		byte[] fullY =  Util.byteConvert32Bytes(this.y.getValue());
		byte[] bytesEHash = this.eHash.getOctets();
		byte[] bytesCipherText = this.cipherText.getOctets();
		byte[] r = new byte[96 + bytesCipherText.length];
		System.arraycopy(fullX, 0, r, 0, 32);
		System.arraycopy(fullY, 0, r, 32, 32);
		// Exactly 32 hash bytes are copied, so a hash shorter than 32 bytes makes arraycopy throw.
		System.arraycopy(bytesEHash, 0, r, 64, 32);
		System.arraycopy(bytesCipherText, 0, r, 96, bytesCipherText.length);
		return r;

	}
}
