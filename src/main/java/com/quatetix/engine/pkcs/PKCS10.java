/*
 * Parses and builds PKCS#10 certification requests and signs or verifies them either with SM2 over
 * an SM3 digest or through a JCA Signature. getInstance(byte[]) decodes a request, rebuilds the
 * subject key as an EngineSM2PublicKey or an RSA key, and derives the digest name from the
 * signature algorithm. The building overloads convert the DN down to an X509Name and assemble the
 * request info with a signature OID combined from the digest and key OIDs. The fields
 * isSM3WithSM2, publicKey, digestAlgName and messageDigest, set by a getInstance, choose the
 * branch taken by sign, verify and the digest methods.
 */
package com.quatetix.engine.pkcs;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.math.ec.ECPoint;
import com.quatetix.engine.sm.SM2;
import com.quatetix.engine.sm.SM2Utils;
import com.quatetix.engine.sm.SM3Digest;
import com.quatetix.engine.util.DigestUtil;
import com.quatetix.engine.util.KeyUtil;
import com.quatetix.engine.util.SigUtil;
import com.quatetix.engine.x509.EngineSM2PrivateKey;
import com.quatetix.engine.x509.EngineSM2PublicKey;
import com.quatetix.engine.x509.EngineSM2Result;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.security.auth.x500.X500Principal;

/**
 * PKCS10证书申请
 */
public class PKCS10 extends CertificationRequest {

    /**
     * Holds an EngineSM2PublicKey whenever isSM3WithSM2 is true, because verify and
     * getRequestInfoDigest cast it to that type.
     */
    public PublicKey publicKey;
    /**
     * Raw signature bytes; setSignature keeps the inherited sigBits in step with this array.
     */
    public byte[] signature;
    public String digestAlgName;
    /**
     * Used only by the non-SM2 branch of getRequestInfoDigest. It is set for parsed RSA requests
     * and for built requests whose digest is not SM3.
     */
    public MessageDigest messageDigest;
    /**
     * Selects the SM2 path in sign, verify and the digest methods.
     */
    public boolean isSM3WithSM2;

    /**
     * The top-level object must be an ASN.1 SEQUENCE, otherwise the cast throws
     * ClassCastException.
     */
    public static PKCS10 getInstance(byte[] encoded) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        PKCS10 pkcs10 = new PKCS10();
        ASN1InputStream bIn = new ASN1InputStream(encoded);
        ASN1Sequence seq = (ASN1Sequence) bIn.readObject();
        CertificationRequest req = new CertificationRequest(seq);
        pkcs10.reqInfo = req.getCertificationRequestInfo();
        pkcs10.sigAlgId = req.getSignatureAlgorithm();
        pkcs10.sigBits = req.getSignature();
        // Both sigBits and the raw signature are filled, so getSignatureValue and verify see the
        // same bytes.
        pkcs10.signature = req.getSignature().getBytes();
        pkcs10.digestAlgName = SigUtil.getDigAlgFromSigAlg(SigUtil.getAlgorithmName(req.getSignatureAlgorithm().getAlgorithm()));
        String algorithm = null;
        byte[] pubKeyData = req.getCertificationRequestInfo().getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
        ASN1ObjectIdentifier oid = req.getCertificationRequestInfo().getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm();
        // For EC keys the curve OID sits in the algorithm parameters, so SM2 is detected from it;
        // the parameters must be a named-curve OID or the cast fails.
        if (oid.getId().equals(X9ObjectIdentifiers.id_ecPublicKey.getId())) {
            algorithm = KeyUtil.getAlgorithmName((ASN1ObjectIdentifier) req.getCertificationRequestInfo().getSubjectPublicKeyInfo().getAlgorithm().getParameters());
        } else {
            algorithm = KeyUtil.getAlgorithmName(oid);
        }
        pkcs10.isSM3WithSM2 = algorithm.equals("SM2");
        if (algorithm.equals("SM2")) {
            EngineSM2PublicKey key2 = EngineSM2PublicKey.parseEncode(pubKeyData);
            pkcs10.publicKey = key2;
        } else if (algorithm.equals("RSA")) {
            // RSA key bits are decoded as a modulus and exponent sequence and turned into a JCA
            // key. Only this branch prepares messageDigest when parsing.
            RSAPublicKeyStructure publicKeyStructure = new RSAPublicKeyStructure((ASN1Sequence) (
                    new ASN1InputStream(pubKeyData)).readObject());
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(publicKeyStructure.getModulus(), publicKeyStructure.getPublicExponent());
            pkcs10.publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
            pkcs10.messageDigest = MessageDigest.getInstance(DigestUtil.getStandardDigestName(pkcs10.digestAlgName));
        } else {
            // Any key algorithm other than SM2 or RSA is rejected.
            throw new InvalidParameterException("Unsupport Algorithm ObjectIdentifiers:" + algorithm);
        }
        return pkcs10;
    }

    /**
     * Parses the DN string through X500Principal, whose DER encoding is then re-read as an
     * X509Principal by the next overload.
     */
    public static PKCS10 getInstance(String dn, String digestAlgName, PublicKey pubKey) throws IOException {
        return getInstance(new X500Principal(dn), digestAlgName, pubKey);
    }

    public static PKCS10 getInstance(X500Principal dn, String digestAlgName, PublicKey pubKey) throws IOException {

        return getInstance(new X509Principal(dn.getEncoded()), digestAlgName, pubKey);

    }

    /**
     * Builds the request without attributes.
     */
    public static PKCS10 getInstance(X509Name dn, String digestAlgName, PublicKey pubKey) throws IOException {

        return getInstance(dn, digestAlgName, pubKey, null);

    }


    public static PKCS10 getInstance(X509Name dn, String digestAlgName, PublicKey pubKey, ASN1Set attrSet) throws IOException {
        PKCS10 pkcs10 = new PKCS10();
        pkcs10.digestAlgName = DigestUtil.getStandardDigestName(digestAlgName);
        pkcs10.publicKey = pubKey;
        // SigUtil combines the digest OID with the key algorithm OID to form the signature
        // algorithm, and its parameters are DERNull.
        pkcs10.sigAlgId = new AlgorithmIdentifier(SigUtil.getCombineAlgorithmName(
                DigestUtil.getAlgorithmOID(pkcs10.digestAlgName), KeyUtil.getAlgorithmOID(pubKey.getAlgorithm())),
                DERNull.INSTANCE);
        // The subject public key info is taken directly from the key's encoded form, and attrSet
        // may be null.
        pkcs10.reqInfo = new CertificationRequestInfo(
                dn,
                new SubjectPublicKeyInfo((ASN1Sequence) ASN1Sequence.getInstance(pubKey.getEncoded())),
                attrSet);
        // A non-SM3 digest gets a JCA MessageDigest, and an unknown name becomes an IOException.
        // With SM3, messageDigest stays null and the SM2 path is chosen only when the key
        // algorithm is SM2.
        if (!DigestUtil.getAlgorithmName(DigestUtil.getAlgorithmOID(pkcs10.digestAlgName)).equals("SM3")) {
            try {
                pkcs10.messageDigest = MessageDigest.getInstance(pkcs10.digestAlgName);
            } catch (NoSuchAlgorithmException e) {
                throw new IOException("digestAlgName Illegal Argument:" + pkcs10.digestAlgName);
            }
        } else {
            pkcs10.isSM3WithSM2 = KeyUtil.getAlgorithmName(KeyUtil.getAlgorithmOID(pubKey.getAlgorithm())).equals("SM2");
        }
        return pkcs10;
    }

    /**
     * 国密签名
     */
    public void sign(byte[] user_id, PrivateKey privateKey) throws IOException {
        // Signs the encoded request info with the given user ID and the key's private scalar, then
        // re-encodes the raw result through EngineSM2Result. The key must be an
        // EngineSM2PrivateKey whatever isSM3WithSM2 says.
        byte[] signRawValue = SM2Utils.sign(user_id, ((EngineSM2PrivateKey) privateKey).getD().toByteArray(), getRequestInfoEncoded());
        EngineSM2Result sign = EngineSM2Result.parse(signRawValue);
        this.setSignature(sign.getEncoded());

    }

    public void sign(PrivateKey privateKey) throws IOException {
        if (isSM3WithSM2) {
            byte[] signRawValue = SM2Utils.sign(((EngineSM2PrivateKey) privateKey).getD().toByteArray(), getRequestInfoEncoded());
            EngineSM2Result sign = EngineSM2Result.parse(signRawValue);
            this.setSignature(sign.getEncoded());
        } else {
            try {
                // The JCA name is built as digest name plus WITH plus key algorithm; for example,
                // SHA256 with RSA gives SHA256WITHRSA.
                Signature sign = Signature.getInstance(DigestUtil.getAlgorithmName(DigestUtil.getAlgorithmOID(digestAlgName)) + "WITH" + publicKey.getAlgorithm());
                sign.initSign(privateKey);
                sign.update(getRequestInfoEncoded());
                byte[] signRawValue = sign.sign();
                this.setSignature(signRawValue);
            } catch (Exception e) {
                // Every JCA failure is reported as an IOException whose message includes the
                // digest name.
                throw new IOException(e.getMessage() + " digestAlgName Illegal Argument:" + digestAlgName);
            }
        }
    }

    public boolean verify() throws IOException {

        if (isSM3WithSM2) {
            EngineSM2PublicKey ecPublicKeyParameters = (EngineSM2PublicKey) publicKey;
            // The stored signature is decoded as an EngineSM2Result, and its value is checked
            // against the public key data and the encoded request info.
            EngineSM2Result result = EngineSM2Result.getInstance(signature);
            return SM2Utils.verifySign(ecPublicKeyParameters.getPublicKeyData(), getRequestInfoEncoded(), result.getResultValue());
        } else {
            // Outside SM2, only RSA keys are verified; any other algorithm throws before a
            // Signature is created.
            if (!publicKey.getAlgorithm().equals("RSA"))
                throw new IOException("sigAlgName Illegal Argument:" + publicKey.getAlgorithm());
            try {
                Signature sign = Signature.getInstance(DigestUtil.getAlgorithmName(DigestUtil.getAlgorithmOID(digestAlgName)) + "WITH" + publicKey.getAlgorithm());
                sign.initVerify(publicKey);
                sign.update(getRequestInfoEncoded());//被签名的原文
                return sign.verify(signature);
            } catch (Exception e) {
                throw new IOException(e.getMessage() + " digestAlgName Illegal Argument:" + digestAlgName);
            }
        }
    }

    /**
     * 申请信息摘要
     **/
    public byte[] getRequestInfoDigestEncoded() throws IOException {

        // For non-SM2 requests the hash is wrapped in a DER DigestInfo with the digest OID, while
        // SM2 returns the bare 32-byte hash.
        if (!isSM3WithSM2) {
            AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(DigestUtil.getAlgorithmOID(digestAlgName), DERNull.INSTANCE);
            DigestInfo digestInfo = new DigestInfo(algorithmIdentifier, getRequestInfoDigest());
            return digestInfo.getEncoded();
        } else
            return getRequestInfoDigest();
    }

    public byte[] getRequestInfoDigest() {

        // Uses the 16-byte ASCII user ID 1234567812345678 when none is supplied.
        return getRequestInfoDigest("1234567812345678".getBytes());
    }

    public byte[] getRequestInfoDigest(byte[] user_id) {

        return getRequestInfoDigest(user_id, getRequestInfoEncoded());
    }

    /**
     * The SM2 branch computes SM3(Z || request info), where Z is derived from the user ID and the
     * public key point, and returns 32 bytes. The other branch hashes only the request info.
     */
    public byte[] getRequestInfoDigest(byte[] user_id, byte[] requestInfo) {
        if (isSM3WithSM2) {
            EngineSM2PublicKey ecPublicKeyParameters = (EngineSM2PublicKey) publicKey;
            SM2 sm2 = SM2.Instance();
            ECPoint userKey = sm2.ecc_curve.decodePoint(ecPublicKeyParameters.getPublicKeyData());
            SM3Digest s = new SM3Digest();
            byte[] p_z = sm2.sm2GetZ(user_id, userKey);
            s.update(p_z, 0, p_z.length);
            s.update(requestInfo, 0, (int) requestInfo.length);
            byte[] eHash = new byte[32];
            s.doFinal(eHash, 0);
            return eHash;
        } else {
            // The shared MessageDigest is reset first so that leftover state from an earlier call
            // cannot mix into this hash.
            messageDigest.reset();
            messageDigest.update(requestInfo);
            return messageDigest.digest();
        }
    }

    /**
     * Returns null if encoding fails, and callers pass the result on without checking it.
     */
    public byte[] getRequestInfoEncoded() {
        try {
            return reqInfo.getEncoded();
        } catch (IOException e) {
            return null;
        }
    }

    public CertificationRequestInfo getReqInfo() {
        return reqInfo;
    }

    public void setReqInfo(CertificationRequestInfo reqInfo) {
        this.reqInfo = reqInfo;
    }

    /**
     * Prefers the raw signature array and falls back to the bits inherited from the parsed
     * request.
     */
    public byte[] getSignatureValue() {
        if (signature != null)
            return signature;
        else
            return sigBits.getBytes();
    }

    /**
     * Updates the DER bit string as well, because that inherited field is what the request's
     * encoding writes out.
     */
    public void setSignature(byte[] signature) {
        this.signature = signature;
        sigBits = new DERBitString(signature);
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Replaces only the key used by verify and the digest methods; the key inside reqInfo and
     * isSM3WithSM2 are left unchanged.
     */
    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public AlgorithmIdentifier getSigAlgId() {
        return sigAlgId;
    }

}
