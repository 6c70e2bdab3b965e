/*
 * Represents a private-key ASN.1 sequence made of a version integer, a key octet string and two
 * optional implicitly tagged sets, and converts it to and from ASN.1. The parsing constructor
 * reads the two required fields by position. It takes element 2 as the parameter set only when
 * that element carries tag 0, and treats the next element, if any, as the public-key set.
 * toASN1Primitive rebuilds the sequence and emits each optional set only when it is non-null.
 */
package com.quatetix.engine.bean;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public class DERSM2PrivateKey extends ASN1Object {

	protected ASN1Integer version = null;
	protected DEROctetString privateKey = null;
	protected ASN1Set parameter = null;
	protected ASN1Set publicKey = null;

	protected DERSM2PrivateKey() {

	}

	public DERSM2PrivateKey(ASN1Sequence seq) {
		this.version = (ASN1Integer) seq.getObjectAt(0);
		this.privateKey = (DEROctetString) seq.getObjectAt(1);
		// The tag check runs only when a third element exists, and that element must be a tagged
		// object or the cast throws.
		if (seq.size() > 2
				&& ((ASN1TaggedObject) seq.getObjectAt(2)).getTagNo() == 0)
			this.parameter = ASN1Set.getInstance(
					(ASN1TaggedObject) seq.getObjectAt(2), false);

		// The public key sits at index 3 after a parameter set and at index 2 otherwise. For
		// example, in a three-element sequence whose element 2 has tag 1, parameter stays null and
		// the public key is read from index 2 without checking its tag.
		int p = (this.parameter != null) ? 3 : 2;
		if (seq.size() > p)
			this.publicKey = ASN1Set.getInstance(
					(ASN1TaggedObject) seq.getObjectAt(p), false);
	}

	public static DERSM2PrivateKey getInstance(Object obj) {
		if (obj instanceof DERSM2PrivateKey) {
			return (DERSM2PrivateKey) obj;
		} else if (obj != null) {
			return new DERSM2PrivateKey(ASN1Sequence.getInstance(obj));
		} else {
			return null;
		}

	}

	public DERSM2PrivateKey(ASN1Integer version, DEROctetString privateKey,
			ASN1Set parameter, ASN1Set publicKey) {
		this.version = version;
		this.privateKey = privateKey;
		this.parameter = parameter;
		this.publicKey = publicKey;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(this.version);
		v.add(this.privateKey);
		// The public-key tag number is i, which is 1 whether or not a parameter set precedes it.
		int i = 1;
		if (this.parameter != null) {
			// The false flag means implicit tagging, which replaces the SET tag with context tag 0
			// and matches the false flag passed to ASN1Set.getInstance when parsing.
			v.add(new DERTaggedObject(false, 0, this.parameter));
			i = 1;
		}
		if (this.publicKey != null) {
			v.add(new DERTaggedObject(false, i, this.publicKey));
		}
		return new DERSequence(v);
	}

	public ASN1Integer getVersion() {
		return this.version;
	}

	public void setVersion(ASN1Integer version) {
		this.version = version;
	}

	public DEROctetString getPrivateKey() {
		return this.privateKey;
	}

	public void setPrivateKey(DEROctetString privateKey) {
		this.privateKey = privateKey;
	}

	public ASN1Set getParameter() {
		return this.parameter;
	}

	public void setParameter(ASN1Set parameter) {
		this.parameter = parameter;
	}

	public ASN1Set getPublicKey() {
		return this.publicKey;
	}

	public void setPublicKey(ASN1Set publicKey) {
		this.publicKey = publicKey;
	}
}
