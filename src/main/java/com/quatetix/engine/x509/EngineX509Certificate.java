/*
 * Presents a Bouncy Castle Certificate structure as a java.security.cert.X509Certificate, reading
 * each field directly from the wrapped structure c. The getInstance methods accept an ASN.1
 * SEQUENCE, DER bytes, or Base64 text with optional PEM armor, and all of them reach the
 * constructor. getPublicKey and verify branch on the algorithm. SM2 keys become
 * EngineSM2PublicKey, and signatures whose names end in "WITHSM2" are checked by SM2Utils. Other
 * keys go through KeyFactory and other signatures through the platform Signature. getExtension and
 * getExtensionOIDs back the extension accessors, and both return null when the certificate has no
 * extensions field.
 */
package com.quatetix.engine.x509;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.util.encoders.Base64;
import com.quatetix.engine.sm.SM2Utils;
import com.quatetix.engine.util.ASN1ObjectIdentifierBasis;
import com.quatetix.engine.util.KeyUtil;
import com.quatetix.engine.util.SigUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * X.509证书，由BouncyCastle的证书结构c解析；SM2证书的公钥为EngineSM2PublicKey，
 * SM3WITHSM2签名的验证由SM2Utils完成，其余算法交给平台的Signature。
 */
public class EngineX509Certificate extends X509Certificate {

    /**
     * 证书的ASN.1结构
     */
    public final Certificate c;

    public EngineX509Certificate(Certificate c) {
        this.c = c;
    }

    public static EngineX509Certificate getInstance(ASN1Sequence seq) {
        return new EngineX509Certificate(Certificate.getInstance(seq));
    }

    /**
     * @param encoded DER编码的证书
     */
    public static EngineX509Certificate getInstance(byte[] encoded) throws IOException {
        // Only the first ASN.1 object is read, and a non-SEQUENCE object makes the cast throw.
        ASN1InputStream in = new ASN1InputStream(encoded);
        try {
            return getInstance((ASN1Sequence) in.readObject());
        } finally {
            in.close();
        }
    }

    /**
     * @param base64Cert Base64编码的证书，可带PEM头尾
     */
    public static EngineX509Certificate getInstance(String base64Cert) throws IOException {
        // The first replace removes marker lines made of dashes around upper-case letters, digits
        // and spaces. The second removes all whitespace, so a PEM block with wrapped lines becomes
        // one Base64 string.
        String body = base64Cert.replaceAll("-----[A-Z0-9 ]+-----", "").replaceAll("\\s", "");
        return getInstance(Base64.decode(body));
    }

    /**
     * Two encodings count as SM2. One is the SM2 OID as the key algorithm. The other is
     * id-ecPublicKey whose parameters equal the SM2 OID; parameters that are null or of another
     * type give false.
     */
    private boolean isSM2Key() {
        SubjectPublicKeyInfo info = c.getSubjectPublicKeyInfo();
        ASN1ObjectIdentifier alg = info.getAlgorithm().getAlgorithm();
        if (ASN1ObjectIdentifierBasis.SM2.equals(alg)) {
            return true;
        }
        ASN1Encodable params = info.getAlgorithm().getParameters();
        return X9ObjectIdentifiers.id_ecPublicKey.equals(alg) && ASN1ObjectIdentifierBasis.SM2.equals(params);
    }

    @Override
    public PublicKey getPublicKey() {
        SubjectPublicKeyInfo info = c.getSubjectPublicKeyInfo();
        if (isSM2Key()) {
            return new EngineSM2PublicKey(info);
        }
        try {
            // KeyUtil turns the OID into "RSA" or "EC" for KeyFactory, and an unmapped OID is
            // passed as dotted text. Any failure becomes IllegalStateException, because
            // getPublicKey cannot throw checked exceptions.
            String alg = KeyUtil.getAlgorithmName(info.getAlgorithm().getAlgorithm());
            return KeyFactory.getInstance(alg).generatePublic(new X509EncodedKeySpec(info.getEncoded()));
        } catch (Exception e) {
            throw new IllegalStateException("unsupported public key: " + e.getMessage());
        }
    }

    @Override
    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        checkValidity(new Date());
    }

    @Override
    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        // The bounds are inclusive because after and before are strict, so a date equal to
        // notAfter or notBefore passes.
        if (date.after(getNotAfter())) {
            throw new CertificateExpiredException("certificate expired on " + getNotAfter());
        }
        if (date.before(getNotBefore())) {
            throw new CertificateNotYetValidException("certificate not valid till " + getNotBefore());
        }
    }

    @Override
    public int getVersion() {
        // Bouncy Castle gives the one-based version number, so a v3 certificate returns 3, which
        // is the value X509Certificate expects.
        return c.getVersionNumber();
    }

    @Override
    public BigInteger getSerialNumber() {
        return c.getSerialNumber().getValue();
    }

    @Override
    public Principal getIssuerDN() {
        return getIssuerX500Principal();
    }

    @Override
    public Principal getSubjectDN() {
        return getSubjectX500Principal();
    }

    @Override
    public X500Principal getIssuerX500Principal() {
        try {
            // An encoding IOException is rethrown unchecked, because the overridden method
            // declares no checked exception.
            return new X500Principal(c.getIssuer().getEncoded());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public X500Principal getSubjectX500Principal() {
        try {
            return new X500Principal(c.getSubject().getEncoded());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Date getNotBefore() {
        return c.getStartDate().getDate();
    }

    @Override
    public Date getNotAfter() {
        return c.getEndDate().getDate();
    }

    @Override
    public byte[] getTBSCertificate() throws CertificateEncodingException {
        try {
            return c.getTBSCertificate().getEncoded();
        } catch (IOException e) {
            throw new CertificateEncodingException(e.getMessage());
        }
    }

    @Override
    public byte[] getSignature() {
        // Returns the raw BIT STRING contents. For SM2 this is the DER signature that verify
        // parses with EngineSM2Result.
        return c.getSignature().getBytes();
    }

    @Override
    public String getSigAlgName() {
        // Returns a name such as "SM3WITHSM2" or "SHA256WITHRSA". An unmapped OID comes back as
        // dotted text.
        return SigUtil.getAlgorithmName(c.getSignatureAlgorithm().getAlgorithm());
    }

    @Override
    public String getSigAlgOID() {
        return c.getSignatureAlgorithm().getAlgorithm().getId();
    }

    @Override
    public byte[] getSigAlgParams() {
        ASN1Encodable params = c.getSignatureAlgorithm().getParameters();
        try {
            return params == null ? null : params.toASN1Primitive().getEncoded();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean[] getIssuerUniqueID() {
        // Returns null when the TBS certificate has no unique ID field.
        return toBooleans(c.getTBSCertificate().getIssuerUniqueId());
    }

    @Override
    public boolean[] getSubjectUniqueID() {
        return toBooleans(c.getTBSCertificate().getSubjectUniqueId());
    }

    @Override
    public boolean[] getKeyUsage() {
        Extension ext = getExtension(Extension.keyUsage);
        if (ext == null) {
            return null;
        }
        // toBooleans expands the BIT STRING from the most significant bit down, so index 0 is the
        // first KeyUsage bit.
        boolean[] bits = toBooleans(DERBitString.getInstance(ext.getParsedValue()));
        // KeyUsage defines nine bits, so a shorter string is padded with false. A 7-bit value
        // yields nine entries, the last two false, and callers can index up to 8.
        if (bits.length < 9) {
            boolean[] all = new boolean[9];
            System.arraycopy(bits, 0, all, 0, bits.length);
            return all;
        }
        return bits;
    }

    @Override
    public int getBasicConstraints() {
        Extension ext = getExtension(Extension.basicConstraints);
        if (ext == null) {
            return -1;
        }
        org.bouncycastle.asn1.x509.BasicConstraints bc =
                org.bouncycastle.asn1.x509.BasicConstraints.getInstance(ext.getParsedValue());
        if (!bc.isCA()) {
            return -1;
        }
        // A non-CA returns -1, a CA without a path length limit returns Integer.MAX_VALUE, and
        // pathLen 0 returns 0.
        return bc.getPathLenConstraint() == null ? Integer.MAX_VALUE : bc.getPathLenConstraint().intValue();
    }

    @Override
    public byte[] getEncoded() throws CertificateEncodingException {
        try {
            return c.getEncoded();
        } catch (IOException e) {
            throw new CertificateEncodingException(e.getMessage());
        }
    }

    @Override
    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        // The branch depends on the certificate's own signature algorithm, not on the key. tbs
        // holds the exact DER bytes that the signature covers.
        String sigAlgName = getSigAlgName();
        byte[] tbs = getTBSCertificate();
        if (sigAlgName.endsWith("WITHSM2")) {
            EngineSM2PublicKey sm2Key;
            try {
                // A PublicKey of another class is converted with EngineSM2PublicKey.getInstance. A
                // conversion failure surfaces as InvalidKeyException.
                sm2Key = key instanceof EngineSM2PublicKey ? (EngineSM2PublicKey) key : EngineSM2PublicKey.getInstance(key);
            } catch (IOException e) {
                throw new InvalidKeyException(e.getMessage());
            }
            byte[] rs;
            try {
                // EngineSM2Result turns the DER signature into the value that SM2Utils.verifySign
                // takes. Any parse error becomes SignatureException.
                rs = EngineSM2Result.getInstance(getSignature()).getResultValue();
            } catch (Exception e) {
                throw new SignatureException("invalid SM2 signature: " + e.getMessage());
            }
            if (!SM2Utils.verifySign(sm2Key.getPublicKeyData(), tbs, rs)) {
                throw new SignatureException("certificate does not verify with supplied key");
            }
            return;
        }
        // The name from SigUtil goes directly to Signature.getInstance, so an installed provider
        // must know it. A dotted OID from an unmapped algorithm also arrives here.
        Signature signature = Signature.getInstance(sigAlgName);
        signature.initVerify(key);
        signature.update(tbs);
        if (!signature.verify(getSignature())) {
            throw new SignatureException("certificate does not verify with supplied key");
        }
    }

    @Override
    public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        // The provider name is ignored, and verification runs exactly as in verify(key).
        verify(key);
    }

    @Override
    public String toString() {
        // The serial number is printed in hexadecimal.
        return "EngineX509Certificate{subject=" + c.getSubject() + ", issuer=" + c.getIssuer()
                + ", serialNumber=" + getSerialNumber().toString(16) + ", notBefore=" + getNotBefore()
                + ", notAfter=" + getNotAfter() + ", sigAlg=" + getSigAlgName() + "}";
    }

    @Override
    public boolean hasUnsupportedCriticalExtension() {
        // Returns false whatever critical extensions the certificate carries.
        return false;
    }

    @Override
    public Set<String> getCriticalExtensionOIDs() {
        return getExtensionOIDs(true);
    }

    @Override
    public Set<String> getNonCriticalExtensionOIDs() {
        return getExtensionOIDs(false);
    }

    @Override
    public byte[] getExtensionValue(String oid) {
        // new ASN1ObjectIdentifier throws IllegalArgumentException for text that is not a dotted
        // OID.
        Extension ext = getExtension(new ASN1ObjectIdentifier(oid));
        try {
            // Returns the encoding of the extnValue OCTET STRING, wrapper included, not just its
            // contents.
            return ext == null ? null : ext.getExtnValue().getEncoded();
        } catch (IOException e) {
            return null;
        }
    }

    private Extension getExtension(ASN1ObjectIdentifier oid) {
        Extensions extensions = c.getTBSCertificate().getExtensions();
        return extensions == null ? null : extensions.getExtension(oid);
    }

    private Set<String> getExtensionOIDs(boolean critical) {
        Extensions extensions = c.getTBSCertificate().getExtensions();
        // Returns null, not an empty set, when the extensions field is absent. A certificate with
        // extensions but none critical gives an empty set for critical.
        if (extensions == null) {
            return null;
        }
        Set<String> set = new HashSet<>();
        ASN1ObjectIdentifier[] oids = critical ? extensions.getCriticalExtensionOIDs() : extensions.getNonCriticalExtensionOIDs();
        for (ASN1ObjectIdentifier oid : oids) {
            set.add(oid.getId());
        }
        return set;
    }

    private static boolean[] toBooleans(DERBitString bitString) {
        if (bitString == null) {
            return null;
        }
        byte[] bytes = bitString.getBytes();
        // The length leaves out the pad bits, so 2 bytes with 7 pad bits give 9 bits. Bit i sits
        // in byte i/8 under the mask 0x80 >>> (i%8), so bit 8 is the top bit of the second byte.
        boolean[] bits = new boolean[bytes.length * 8 - bitString.getPadBits()];
        for (int i = 0; i != bits.length; i++) {
            bits[i] = (bytes[i / 8] & (0x80 >>> (i % 8))) != 0;
        }
        return bits;
    }
}
