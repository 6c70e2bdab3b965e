// Stand-in part: the SM2/SM3 side of the hospital's nurse signing backend (com.torromex.nurse.http.Api).
// A small CA on BouncyCastle (bcprov 1.63): checks P10 CSRs, issues X.509 SM2 certificates, and
// verifies what the app sends back: PKCS#7 signed data and P1 (raw GB) signatures, SM2 with SM3 and
// the default user id "1234567812345678" (Z value as in com.quatetix.engine.pkcs.PKCS10).
package standin.server;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

final class Gm {
    static final ASN1ObjectIdentifier SM2 = new ASN1ObjectIdentifier("1.2.156.10197.1.301");
    static final ASN1ObjectIdentifier SM2_SIGN = new ASN1ObjectIdentifier("1.2.156.10197.1.301.1");
    static final ASN1ObjectIdentifier SM3_WITH_SM2 = new ASN1ObjectIdentifier("1.2.156.10197.1.501");
    static final ASN1ObjectIdentifier SM3 = new ASN1ObjectIdentifier("1.2.156.10197.1.401");
    static final byte[] DEFAULT_ID = "1234567812345678".getBytes();

    static final X9ECParameters X9 = GMNamedCurves.getByName("sm2p256v1");
    static final ECDomainParameters DOMAIN = new ECDomainParameters(X9.getCurve(), X9.getG(), X9.getN(), X9.getH());
    static final SecureRandom RANDOM = new SecureRandom();

    /** A key pair: private scalar d and public point q. */
    static final class Key {
        final BigInteger d;
        final ECPoint q;

        Key(BigInteger d) {
            this.d = d;
            this.q = X9.getG().multiply(d).normalize();
        }
    }

    static Key newKey() {
        BigInteger d;
        do {
            d = new BigInteger(X9.getN().bitLength(), RANDOM);
        } while (d.signum() == 0 || d.compareTo(X9.getN().subtract(BigInteger.ONE)) >= 0);
        return new Key(d);
    }

    static byte[] sm3(byte[]... parts) {
        SM3Digest digest = new SM3Digest();
        for (byte[] p : parts) {
            digest.update(p, 0, p.length);
        }
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static byte[] b32(BigInteger v) {
        return BigIntegers.asUnsignedByteArray(32, v);
    }

    /** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA). */
    static byte[] z(ECPoint pub) {
        pub = pub.normalize();
        int bits = DEFAULT_ID.length * 8;
        return sm3(new byte[]{(byte) (bits >> 8), (byte) bits}, DEFAULT_ID,
                b32(X9.getCurve().getA().toBigInteger()), b32(X9.getCurve().getB().toBigInteger()),
                b32(X9.getG().getAffineXCoord().toBigInteger()), b32(X9.getG().getAffineYCoord().toBigInteger()),
                b32(pub.getAffineXCoord().toBigInteger()), b32(pub.getAffineYCoord().toBigInteger()));
    }

    /** e = SM3(Z || M), the 32 bytes that get signed. */
    static byte[] digest(ECPoint pub, byte[] message) {
        return sm3(z(pub), message);
    }

    /** SM2 signature over the digest e, returned as DER SEQUENCE { r, s }. */
    static byte[] signDigest(Key key, byte[] e) {
        BigInteger n = X9.getN();
        BigInteger ev = new BigInteger(1, e);
        while (true) {
            BigInteger k = newKey().d;
            BigInteger x1 = X9.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
            BigInteger r = ev.add(x1).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            BigInteger s = key.d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(key.d))).mod(n);
            if (s.signum() == 0) {
                continue;
            }
            try {
                return new DERSequence(new ASN1Encodable[]{new ASN1Integer(r), new ASN1Integer(s)}).getEncoded();
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    static byte[] sign(Key key, byte[] message) {
        return signDigest(key, digest(key.q, message));
    }

    /** Verifies an SM2 signature (DER r,s or raw 64-byte r||s) over the digest e. */
    static boolean verifyDigest(ECPoint pub, byte[] e, byte[] sig) {
        try {
            BigInteger r;
            BigInteger s;
            if (sig.length == 64) {
                r = new BigInteger(1, Arrays.copyOfRange(sig, 0, 32));
                s = new BigInteger(1, Arrays.copyOfRange(sig, 32, 64));
            } else {
                ASN1Sequence seq = ASN1Sequence.getInstance(sig);
                r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
                s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
            }
            BigInteger n = X9.getN();
            if (r.signum() <= 0 || s.signum() <= 0 || r.compareTo(n) >= 0 || s.compareTo(n) >= 0) {
                return false;
            }
            BigInteger t = r.add(s).mod(n);
            if (t.signum() == 0) {
                return false;
            }
            ECPoint p = X9.getG().multiply(s).add(pub.multiply(t)).normalize();
            return new BigInteger(1, e).add(p.getAffineXCoord().toBigInteger()).mod(n).equals(r);
        } catch (RuntimeException ex) {
            return false;
        }
    }

    static boolean verify(ECPoint pub, byte[] message, byte[] sig) {
        return verifyDigest(pub, digest(pub, message), sig);
    }

    static ECPoint point(SubjectPublicKeyInfo spki) {
        return X9.getCurve().decodePoint(spki.getPublicKeyData().getBytes()).normalize();
    }

    static ECPoint certKey(byte[] certDer) {
        return point(Certificate.getInstance(certDer).getSubjectPublicKeyInfo());
    }

    static SubjectPublicKeyInfo spki(ECPoint q) {
        return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, SM2),
                q.getEncoded(false));
    }

    /** Parses a Base64 P10 CSR and checks its SM2/SM3 self-signature; returns its public key info. */
    static SubjectPublicKeyInfo checkCsr(byte[] der) throws IOException {
        CertificationRequest csr = CertificationRequest.getInstance(ASN1Primitive.fromByteArray(der));
        SubjectPublicKeyInfo spki = csr.getCertificationRequestInfo().getSubjectPublicKeyInfo();
        ECPoint q = point(spki);
        byte[] info = csr.getCertificationRequestInfo().getEncoded("DER");
        if (!verify(q, info, csr.getSignature().getBytes())) {
            throw new IOException("CSR signature does not verify (SM2/SM3, default id)");
        }
        return spki;
    }

    /** The CA: a key and a self-signed certificate made at start-up. */
    static final class Ca {
        final Key key = newKey();
        final X500Name name = new X500Name("CN=Standin Nurse SM2 CA,O=Standin,C=CN");
        final byte[] cert;

        Ca() {
            cert = issue(name, spki(key.q), 3650, true, new BigInteger(64, RANDOM));
        }

        byte[] issue(X500Name subject, SubjectPublicKeyInfo spki, int days, boolean isCa, BigInteger serial) {
            try {
                V3TBSCertificateGenerator gen = new V3TBSCertificateGenerator();
                gen.setSerialNumber(new ASN1Integer(serial));
                gen.setSignature(new AlgorithmIdentifier(SM3_WITH_SM2));
                gen.setIssuer(name);
                long now = System.currentTimeMillis();
                gen.setStartDate(new Time(new Date(now - 60_000L)));
                gen.setEndDate(new Time(new Date(now + days * 86_400_000L)));
                gen.setSubject(subject);
                gen.setSubjectPublicKeyInfo(spki);
                ExtensionsGenerator ext = new ExtensionsGenerator();
                ext.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCa));
                ext.addExtension(Extension.keyUsage, true, new KeyUsage(isCa
                        ? KeyUsage.keyCertSign | KeyUsage.cRLSign
                        : KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
                gen.setExtensions(ext.generate());
                TBSCertificate tbs = gen.generateTBSCertificate();
                byte[] sig = sign(key, tbs.getEncoded("DER"));
                ASN1EncodableVector v = new ASN1EncodableVector();
                v.add(tbs);
                v.add(new AlgorithmIdentifier(SM3_WITH_SM2));
                v.add(new DERBitString(sig));
                return new DERSequence(v).getEncoded("DER");
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        }

        /** True when the certificate was signed by this CA. */
        boolean issued(byte[] certDer) {
            try {
                Certificate c = Certificate.getInstance(certDer);
                return verify(key.q, c.getTBSCertificate().getEncoded("DER"), c.getSignature().getBytes());
            } catch (Exception ex) {
                return false;
            }
        }
    }

    /** SM2 public-key encryption (C1C2C3), used to hand out the encryption key pair's private part. */
    static byte[] encrypt(ECPoint pub, byte[] plain) {
        try {
            SM2Engine engine = new SM2Engine();
            engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(pub, DOMAIN), RANDOM));
            return engine.processBlock(plain, 0, plain.length);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    static byte[] scalar(BigInteger d) {
        return b32(d);
    }

    /** Result of a PKCS#7 check: the signer certificate used and the signed content (if attached). */
    static final class P7 {
        byte[] content;
        byte[] signerCert;
    }

    /**
     * Verifies a PKCS#7 / CMS SignedData (PKCS#7 or GM/T 0010 OIDs, attached or detached, with or
     * without signed attributes) against one of the given certificates. candidates are the
     * acceptable original texts; with attached content it must equal one of them.
     * Returns null when it does not verify.
     */
    static P7 verifyP7(byte[] der, List<byte[]> certs, List<byte[]> candidates) {
        try {
            ContentInfo ci = ContentInfo.getInstance(ASN1Primitive.fromByteArray(der));
            SignedData sd = SignedData.getInstance(ci.getContent());
            ASN1OctetString octets = sd.getEncapContentInfo().getContent() == null ? null
                    : ASN1OctetString.getInstance(sd.getEncapContentInfo().getContent());
            byte[] attached = octets == null ? null : octets.getOctets();
            ASN1Set infos = sd.getSignerInfos();
            for (Enumeration<?> en = infos.getObjects(); en.hasMoreElements(); ) {
                SignerInfo si = SignerInfo.getInstance(en.nextElement());
                byte[] sig = si.getEncryptedDigest().getOctets();
                for (byte[] cert : certs) {
                    if (!matchesSid(si, cert)) {
                        continue;
                    }
                    ECPoint pub = certKey(cert);
                    List<byte[]> texts = attached != null ? List.of(attached) : candidates;
                    for (byte[] text : texts) {
                        if (attached != null && !contains(candidates, attached)) {
                            continue;
                        }
                        if (checkSignerInfo(si, pub, text, sig)) {
                            P7 p7 = new P7();
                            p7.content = text;
                            p7.signerCert = cert;
                            return p7;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    private static boolean contains(List<byte[]> list, byte[] x) {
        for (byte[] b : list) {
            if (Arrays.equals(b, x)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesSid(SignerInfo si, byte[] certDer) {
        Certificate c = Certificate.getInstance(certDer);
        ASN1Encodable id = si.getSID().getId();
        if (id instanceof IssuerAndSerialNumber || id instanceof ASN1Sequence) {
            IssuerAndSerialNumber isn = IssuerAndSerialNumber.getInstance(id);
            return isn.getSerialNumber().getValue().equals(c.getSerialNumber().getValue());
        }
        return true;
    }

    private static boolean checkSignerInfo(SignerInfo si, ECPoint pub, byte[] text, byte[] sig) throws IOException {
        ASN1Set attrs = si.getAuthenticatedAttributes();
        if (attrs == null) {
            return verify(pub, text, sig);
        }
        byte[] md = null;
        for (Enumeration<?> en = attrs.getObjects(); en.hasMoreElements(); ) {
            Attribute a = Attribute.getInstance(en.nextElement());
            if (CMSAttributes.messageDigest.equals(a.getAttrType())) {
                md = ASN1OctetString.getInstance(a.getAttrValues().getObjectAt(0)).getOctets();
            }
        }
        if (md == null || !(Arrays.equals(md, sm3(text)) || Arrays.equals(md, digest(pub, text)))) {
            return false;
        }
        return verify(pub, attrs.getEncoded("DER"), sig);
    }

    private Gm() {
    }
}
