/*
 * Models a four-element ASN.1 sequence of an algorithm identifier, a DERSM2Cipher and two bit
 * strings, and converts it both ways. getInstance returns an existing instance unchanged, returns
 * null for null, and otherwise builds one from an ASN1Sequence by reading elements by position.
 * toASN1Primitive writes the same four fields back in the same order as a DER sequence.
 */
package com.quatetix.engine.bean;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class DEREnvelopedData extends ASN1Object{
	protected AlgorithmIdentifier sigAlgId = null;
	protected DERSM2Cipher cipher = null;
	protected DERBitString sm2PublicKey = null;
	protected DERBitString sm2EncryptedPrivateKey = null;
	protected DEREnvelopedData() {
	}
	
	/**
	 * Elements are read strictly by index 0 to 3, so a shorter sequence fails. Elements 2 and 3
	 * are cast rather than converted, so they must already be DERBitString instances.
	 */
	public DEREnvelopedData(ASN1Sequence seq) {
		this.sigAlgId = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
		// Element 1 goes through DERSM2Cipher.getInstance, which parses a nested sequence into its
		// own four fields.
		this.cipher = DERSM2Cipher.getInstance(seq.getObjectAt(1));
		this.sm2PublicKey = (DERBitString)seq.getObjectAt(2);
		this.sm2EncryptedPrivateKey = (DERBitString)seq.getObjectAt(3);
	}
	public static DEREnvelopedData getInstance(Object obj) {
		 
        if (obj instanceof DEREnvelopedData) {
            return (DEREnvelopedData)obj;
        }
        else if (obj != null) {
            return new DEREnvelopedData(ASN1Sequence.getInstance(obj));
        }
        else{
        	return null;
        }
	}

	
	public DEREnvelopedData
    (
        AlgorithmIdentifier sigAlgId,
        DERSM2Cipher cipher,
        DERBitString sm2PublicKey,
        DERBitString sm2EncryptedPrivateKey)
    {
		this.sigAlgId = sigAlgId;
		this.cipher = cipher;
		this.sm2PublicKey = sm2PublicKey;
		this.sm2EncryptedPrivateKey = sm2EncryptedPrivateKey;
	}
	@Override
	public ASN1Primitive toASN1Primitive() {
		// Field order here matches the index order used by the sequence constructor, which lets an
		// encoded value be parsed back into the same fields.
		ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.sigAlgId);
        v.add(this.cipher);
        v.add(this.sm2PublicKey);
        v.add(this.sm2EncryptedPrivateKey);
        return new DERSequence(v);
	}
	
	public AlgorithmIdentifier getSigAlgId() {
		return sigAlgId;
	}

	public void setSigAlgId(AlgorithmIdentifier sigAlgId) {
		this.sigAlgId = sigAlgId;
	}

	public DERSM2Cipher getDERSM2Cipher() {
		return this.cipher;
	}
	
	public void setDERSM2Cipher(DERSM2Cipher cipher) {
		this.cipher = cipher;
	}

	
	public DERBitString getSm2PublicKey() {
		return sm2PublicKey;
	}
	
	public void setSm2PublicKey(DERBitString sm2PublicKey) {
		this.sm2PublicKey = sm2PublicKey;
	}
	
	public DERBitString getSm2EncryptedPrivateKey() {
		return sm2EncryptedPrivateKey;
	}
	
	public void setSm2EncryptedPrivateKey(DERBitString sm2EncryptedPrivateKey) {
		this.sm2EncryptedPrivateKey = sm2EncryptedPrivateKey;
	}

	
}
