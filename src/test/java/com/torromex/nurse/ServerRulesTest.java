package com.torromex.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.http.response.LoginResponse;
import com.torromex.nurse.http.response.SourceDataResponse;
import com.torromex.nurse.mvp.model.LoginModel;
import com.torromex.nurse.mvp.model.ServerModel;
import com.torromex.nurse.mvp.model.SourceModel;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.junit.Test;

/** The backend stand-in's rules that jobs rest on, through the app's own models and Api client. */
public class ServerRulesTest extends AppRunner {

    /** The app's client pointed at the first hospital's nurse server, as the server picker leaves it. */
    private static Api api() throws Exception {
        useStandIns();
        HospitalResponse.Hospital hospital = new ServerModel().getHospital().blockingFirst().getBody().get(0);
        RetrofitUtils.changeDomain(hospital.getNurseServer().endsWith("/") ? hospital.getNurseServer() : hospital.getNurseServer() + "/");
        return RetrofitUtils.getRetrofit().create(Api.class);
    }

    private static String login(String phone) throws Exception {
        api();
        LoginModel model = new LoginModel();
        model.doSendSms(phone, "").blockingFirst();
        String token = model.doLogin(phone, server().lastSmsCode(phone)).blockingFirst().getBody().getToken();
        SPUtil.put("TOKEN", token);
        return token;
    }

    @Test
    public void wrongSmsCodeIsRefusedAndTheRightOneLogsIn() throws Exception {
        api();
        LoginModel model = new LoginModel();
        model.doSendSms("13800000002", "").blockingFirst();
        String code = server().lastSmsCode("13800000002");
        String wrong = code.equals("000000") ? "111111" : "000000";
        LoginResponse refused = model.doLogin("13800000002", wrong).blockingFirst();
        assertEquals(6122, refused.getResult_code());
        LoginResponse accepted = model.doLogin("13800000002", code).blockingFirst();
        assertEquals(0, accepted.getResult_code());
        assertTrue(accepted.getBody().getToken().length() > 0);
    }

    @Test
    public void recordsArePagedWithoutGapsOrRepeats() throws Exception {
        login("13800000001");
        SourceModel model = new SourceModel();
        // the app's own call: dataType 1, page, page size, doc type, patient name, status 0 (to sign)
        SourceDataResponse.Body first = model.getSourceData(1, 1, 2, "", "", 0).blockingFirst().getBody();
        SourceDataResponse.Body second = model.getSourceData(1, 2, 2, "", "", 0).blockingFirst().getBody();
        SourceDataResponse.Body beyond = model.getSourceData(1, 3, 2, "", "", 0).blockingFirst().getBody();
        assertEquals("3", first.getTotalRow());
        assertEquals("2", first.getTotalPage());
        List<String> ids = new ArrayList<>();
        first.getList().forEach(x -> ids.add(x.getId()));
        second.getList().forEach(x -> ids.add(x.getId()));
        assertEquals(List.of("R1003", "R1001", "R1002"), ids); // newest first
        assertTrue(beyond.getList().isEmpty());
    }

    @Test
    public void signatureThatDoesNotVerifyIsRefused() throws Exception {
        String token = login("13800000002");
        Api api = api();
        X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(new ECDomainParameters(sm2.getCurve(), sm2.getG(), sm2.getN()), new SecureRandom()));
        AsymmetricCipherKeyPair key = generator.generateKeyPair();

        // a certificate for the key, from a P10 the app sends as it does on enrolment
        SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
                GMObjectIdentifiers.sm2p256v1), ((ECPublicKeyParameters) key.getPublic()).getQ().getEncoded(false));
        CertificationRequestInfo info = new CertificationRequestInfo(new X500Name("CN=N1002"), spki, new DERSet());
        CertificationRequest p10 = new CertificationRequest(info, new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3),
                new DERBitString(sign(key, info.getEncoded("DER"))));
        String signCert = api.doApplyCert_V2(token, "SM2", b64(p10.getEncoded("DER")), "5f3c9a7e21d04b68", "N1002", "0", "REQ-T1")
                .blockingFirst().getBody().getSignCert();
        Certificate cert = Certificate.getInstance(Base64.getDecoder().decode(signCert));

        byte[] text = api.getOriginalSign(token, "R2001").blockingFirst().getBody().getBytes(StandardCharsets.UTF_8);
        byte[] signature = sign(key, text);
        byte[] tampered = signature.clone();
        tampered[tampered.length - 1] ^= 0x01;
        assertEquals(5001, api.signSoureData(token, "R2001", b64(p7(cert, tampered))).blockingFirst().getResult_code());
        assertEquals(5001, api.signSoureData(token, "R2001", b64(p7(cert, sign(key, "another text".getBytes(StandardCharsets.UTF_8)))))
                .blockingFirst().getResult_code());
        assertEquals(0, api.signSoureData(token, "R2001", b64(p7(cert, signature))).blockingFirst().getResult_code());
    }

    private static byte[] sign(AsymmetricCipherKeyPair key, byte[] data) throws Exception {
        SM2Signer signer = new SM2Signer();
        signer.init(true, new ParametersWithRandom(key.getPrivate(), new SecureRandom()));
        signer.update(data, 0, data.length);
        return signer.generateSignature();
    }

    /** A detached PKCS#7 SignedData (no signed attributes) carrying the signer's certificate. */
    private static byte[] p7(Certificate cert, byte[] signature) throws Exception {
        AlgorithmIdentifier sm3 = new AlgorithmIdentifier(GMObjectIdentifiers.sm3);
        SignerInfo signer = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber().getValue())),
                sm3, (DERSet) null, new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign), new DEROctetString(signature), null);
        SignedData data = new SignedData(new DERSet(sm3), new ContentInfo(CMSObjectIdentifiers.data, null),
                new DERSet(cert), null, new DERSet(signer));
        return new ContentInfo(CMSObjectIdentifiers.signedData, data).getEncoded("DER");
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
