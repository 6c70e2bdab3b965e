/*
 * Drives the mobile-certificate SDK end to end as the app does, against the backend and the
 * co-signing server reached through AppRunner. Each test starts signed in, with the saved User
 * loaded and a 2-second pause. It then calls apply, which gets a CSR from DunService, has the
 * backend issue or replace a certificate, imports it and confirms it. Only after that do the PIN
 * check, P7 and P1 signing, batch signing and detail queries have a key to use. SDK answers come
 * through callbacks, so each is caught in an AtomicReference and polled with waitFor.
 */
package com.torromex.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.ApplyCertResponse;
import cn.com.torromex.http.response.BaseResponse;
import com.torromex.nurse.http.response.CertResponse;
import com.torromex.nurse.mvp.model.CertModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.junit.Before;
import org.junit.Test;

import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;

/**
 * The "old standard" mobile certificate (DunService → CertModel → RequestMethodSM2 → libSM2Partition and
 * the shield's co-signing and management servers), each job as the app calls it, after a signed-in start
 * (MainActivity configures the SDK from the backend's DunInitResponse).
 */
public class ShieldTest extends AppRunner {
    /**
     * The algorithm type handed to each DunService call in this class.
     */
    private static final SCCACertAlgType SM2 = SCCACertAlgType.SM2();
    /**
     * The PIN that every apply and signing call uses; the wrong-PIN test compares it with a
     * different one.
     */
    private static final String PIN = "246810";
    /**
     * Read in start from the saved "USER" entry; its id is the user name passed to every SDK call.
     */
    private User user;

    @Before
    public void start() throws Exception {
        signIn("13800000001");
        user = SPUtil.get("USER", User.class);
        // the home screen's own shield calls (key check on the certificate query) finish first: the SDK
        // reports to the listener of its latest call
        long settled = System.currentTimeMillis() + 2000;
        // settled is fixed before the wait, so the predicate turns true once 2000 ms have passed.
        waitFor(() -> System.currentTimeMillis() > settled);
    }

    /** A CallBack's outcome: "ok:" + result or "err:" + code. */
    private static final class Result implements CallBack {
        /**
         * Atomic because the SDK may call back on another thread while the test thread polls; a
         * second callback would overwrite the first.
         */
        final AtomicReference<String> value = new AtomicReference<>();

        @Override
        public void onSuccess(String s) {
            value.set("ok:" + s);
        }

        @Override
        public void onError(String s) {
            value.set("err:" + s);
        }

        /**
         * Waits through waitFor until a callback has set a value, and fails with a message if none
         * ever does.
         */
        String await() throws InterruptedException {
            assertTrue("no answer from the shield", waitFor(() -> value.get() != null));
            return value.get();
        }

        String ok() throws InterruptedException {
            String v = await();
            // On failure the message shows the raw answer and, for "err:" answers, ErrorUtil's
            // text for the code after the four-character prefix; for example "err:X" looks up X.
            assertTrue(v + " (" + (v.startsWith("err:") ? ErrorUtil.getErrorMsg(v.substring(4)) : "") + ")", v.startsWith("ok:"));
            // Drops the three-character "ok:" prefix.
            return v.substring(3);
        }
    }

    private Api api() {
        // A fresh Api proxy on each call, made from whatever Retrofit instance RetrofitUtils
        // returns.
        return RetrofitUtils.getRetrofit().create(Api.class);
    }

    private static String token() {
        // Read on every call rather than kept, so it follows any token saved after sign-in.
        return SPUtil.get("TOKEN", String.class);
    }

    /**
     * CertActivity's apply (申请证书, or 补办证书 when the backend already holds a certificate of this nurse
     * but the phone has no key): PIN → key and CSR → the backend issues → import → certOk.
     */
    private ApplyCertResponse.Cert apply(String pin) throws Exception {
        // The CSR comes first, because the backend needs p10 on both the issue path and the
        // replace path.
        Result csr = new Result();
        DunService.getInstance().getP10CsrWithUsername(user.getId(), SM2, pin, "SCCA", "123456",
                user.getCellphone(), "applicant@mail.example", csr);
        String p10 = csr.ok();
        // The backend's list decides the path: an empty body means a first issue through
        // doApplyCert; otherwise the first listed certificate's id is replaced through
        // doReplaceCert. Each request gets a fresh random UUID.
        CertResponse held = new CertModel().doQueryCert().blockingFirst();
        boolean first = held.getBody().isEmpty();
        ApplyCertResponse issued = first
                ? new CertModel().doApplyCert("1", p10, user.getId(), false, UUID.randomUUID().toString()).blockingFirst()
                : new CertModel().doReplaceCert(held.getBody().get(0).getCertId(), "1", p10, user.getId(),
                        UUID.randomUUID().toString()).blockingFirst();
        assertTrue(issued.getResult_msg(), issued.isSuccess());
        // The confirmation type follows the path taken: "1" after a first issue, "2" after a
        // replacement.
        importAndConfirm(issued, first ? "1" : "2");
        return issued.getBody();
    }

    private void importAndConfirm(ApplyCertResponse issued, String okType) throws Exception {
        Result imported = new Result();
        // Imports the signing certificate together with the encryption certificate and its key,
        // all under the user id.
        DunService.getInstance().importCertWithUsername(user.getId(), issued.getBody().getSignCert(), SM2,
                issued.getBody().getEncCert(), issued.getBody().getEncKey(), imported);
        imported.ok();
        // Confirmed with the backend only after the SDK import has succeeded.
        BaseResponse ok = new CertModel().doCertOk(okType).blockingFirst();
        assertTrue(ok.getResult_msg(), ok.isSuccess());
        // as CertActivity.doCertOkResult: the shield user name is the plain user id from now on
        SPUtil.put(Config.getDID(), DeviceUtil.getDeviceID());
        Config.move2Local();
    }

    private byte[] signCert() throws Exception {
        AtomicReference<CertInfoDataBean> cert = new AtomicReference<>();
        DunService.getInstance().getCertWithUsername(user.getId(), SM2, new ICertInfoReturnListener() {
            @Override
            public void onSuccess(CertInfoDataBean bean) {
                cert.set(bean);
            }

            @Override
            public void onError(String errMsg) {
                throw new AssertionError(errMsg);
            }
        });
        assertTrue(waitFor(() -> cert.get() != null));
        // signCert in the returned bean is the Base64 of the DER certificate that verifiesP1 and
        // applyForCertificate parse.
        return Base64.getDecoder().decode(cert.get().info.signCert);
    }

    /** A plain SM2 (SM3, id "1234567812345678") check of r||s under the certificate's key. */
    private static boolean verifiesP1(byte[] certDer, byte[] text, byte[] sig) {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        // For an EC key the subject public key bits are the encoded point, which is decoded on the
        // curve below.
        byte[] key = Certificate.getInstance(certDer).getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
        // PlainDSAEncoding makes the signer read sig as 64 bytes of r||s instead of DER.
        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
        signer.init(false, new ParametersWithID(new ECPublicKeyParameters(x9.getCurve().decodePoint(key),
                new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN())), "1234567812345678".getBytes()));
        signer.update(text, 0, text.length);
        return signer.verifySignature(sig);
    }

    /** The raw r||s of the app's DER (SM2SignatureDERUtil) P1 signature. */
    private static byte[] rs(byte[] der) {
        org.bouncycastle.asn1.ASN1Sequence seq = org.bouncycastle.asn1.ASN1Sequence.getInstance(der);
        byte[] out = new byte[64];
        // i = 0 puts r into bytes 0 to 31 and i = 1 puts s into bytes 32 to 63, each left-padded
        // to 32 bytes.
        for (int i = 0; i < 2; i++) {
            byte[] v = org.bouncycastle.util.BigIntegers.asUnsignedByteArray(32,
                    org.bouncycastle.asn1.ASN1Integer.getInstance(seq.getObjectAt(i)).getValue());
            System.arraycopy(v, 0, out, 32 * i, 32);
        }
        return out;
    }

    private byte[] p1Sign(byte[] text, String pin) throws Exception {
        Result sig = new Result();
        DunService.getInstance().p1Sign_GBWithUserNameByte(user.getId(), SM2, text, pin, sig);
        // The SDK answers with Base64 text; the decoded bytes are the DER signature that callers
        // pass through rs.
        return Base64.getDecoder().decode(sig.ok());
    }

    @Test
    public void applyForCertificate() throws Exception {
        ApplyCertResponse.Cert cert = apply(PIN);
        Result exists = new Result();
        DunService.getInstance().keyExistWithUsername(user.getId(), SM2, exists);
        exists.ok();
        CertResponse list = new CertModel().doQueryCert().blockingFirst();
        // The serial returned at issue must be the one the backend lists first.
        assertEquals(cert.getSn(), list.getBody().get(0).getCertSn());
        // the certificate the backend issued from the CSR carries the joint key the co-signing server made
        byte[] key = Certificate.getInstance(signCert()).getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
        // Byte 0 of the key is the point-format prefix; bytes 1 to 64 are x||y, compared with the
        // 64-byte key the co-signing server reports for this user.
        assertTrue(Arrays.equals(Arrays.copyOfRange(key, 1, 65), server().shield().publicKey(user.getId())));
    }

    @Test
    public void pinCheckRefusesWrongPin() throws Exception {
        apply(PIN);
        Result right = new Result();
        DunService.getInstance().pinCheckWithUsername(user.getId(), SM2, PIN, right);
        right.ok();
        Result wrong = new Result();
        // Six digits other than PIN; the answer must be an error whose code maps to the wrong-PIN
        // message.
        DunService.getInstance().pinCheckWithUsername(user.getId(), SM2, "135790", wrong);
        String v = wrong.await();
        assertTrue(v, v.startsWith("err:"));
        assertEquals("验证 PIN 错误", ErrorUtil.getErrorMsg(v.substring(4)));
    }

    @Test
    public void p7SignIsAcceptedByBackendAndTamperedOneRefused() throws Exception {
        apply(PIN);
        // The text to sign is fetched from the backend for record R1001 and passed to the SDK
        // unchanged.
        String text = api().getOriginalSign(token(), "R1001").blockingFirst().getBody();
        Result sig = new Result();
        DunService.getInstance().signPkcs7WithUserName(user.getId(), SM2, text, PIN, sig);
        String p7 = sig.ok();

        byte[] bad = Base64.getDecoder().decode(p7);
        bad[bad.length - 5] ^= 0x01; // inside the signature value at the end of the SignerInfo
        BaseResponse refused = api().signSoureData(token(), "R1001", Base64.getEncoder().encodeToString(bad)).blockingFirst();
        assertFalse(refused.isSuccess());
        assertEquals(5001, refused.getResult_code());

        // The untouched P7 for the same record must then be accepted.
        BaseResponse signed = api().signSoureData(token(), "R1001", p7).blockingFirst();
        assertTrue(signed.getResult_msg(), signed.isSuccess());
    }

    @Test
    public void p1SignVerifiesUnderIssuedCertificate() throws Exception {
        apply(PIN);
        byte[] text = "护理记录 R1002 体温 36.8".getBytes(StandardCharsets.UTF_8);
        byte[] sig = rs(p1Sign(text, PIN));
        byte[] cert = signCert();
        assertTrue(verifiesP1(cert, text, sig));
        // Flipping the last bit of s must make verification fail.
        sig[63] ^= 0x01;
        assertFalse(verifiesP1(cert, text, sig));
        // A fresh signature of the original text must not verify against a text that differs in
        // one digit.
        assertFalse(verifiesP1(cert, "护理记录 R1002 体温 38.8".getBytes(StandardCharsets.UTF_8), rs(p1Sign(text, PIN))));
    }

    @Test
    public void batchSign() throws Exception {
        apply(PIN);
        List<byte[]> p1Texts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            p1Texts.add(("批量 P1 " + i).getBytes(StandardCharsets.UTF_8));
        }
        // Signatures come back keyed by list position as decimal strings, "0" to "2".
        HashMap<String, String> p1 = batch(true, p1Texts, null);
        assertEquals(3, p1.size());
        byte[] cert = signCert();
        for (int i = 0; i < 3; i++) {
            assertTrue(verifiesP1(cert, p1Texts.get(i), rs(Base64.getDecoder().decode(p1.get(String.valueOf(i))))));
        }

        List<String> records = Arrays.asList("R1002", "R1003");
        List<String> p7Texts = new ArrayList<>();
        for (String id : records) {
            // One backend text per record, in the order of records, so result key i belongs to
            // records.get(i).
            p7Texts.add(api().getOriginalSign(token(), id).blockingFirst().getBody());
        }
        HashMap<String, String> p7 = batch(false, null, p7Texts);
        for (int i = 0; i < records.size(); i++) {
            BaseResponse signed = api().signSoureData(token(), records.get(i), p7.get(String.valueOf(i))).blockingFirst();
            assertTrue(signed.getResult_msg(), signed.isSuccess());
        }
    }

    private HashMap<String, String> batch(boolean p1, List<byte[]> bytes, List<String> texts) throws Exception {
        // Holds either the signature map or, on error, the text "code message", so the instanceof
        // check below tells the two outcomes apart and prints the error when it fails.
        AtomicReference<Object> out = new AtomicReference<>();
        BatchSignListener listener = new BatchSignListener() {
            @Override
            public void onSuccess(HashMap<String, String> signatures) {
                out.set(signatures);
            }

            @Override
            public void onError(int code, String message) {
                out.set(code + " " + message);
            }
        };
        // p1 picks the byte-array P1 batch, otherwise the string P7 batch is used; the unused list
        // may be null.
        if (p1) {
            DunService.getInstance().batchSignP1(user.getId(), SM2, bytes, PIN, listener);
        } else {
            DunService.getInstance().batchSignP7(user.getId(), SM2, texts, PIN, listener);
        }
        assertTrue(waitFor(() -> out.get() != null));
        assertTrue(String.valueOf(out.get()), out.get() instanceof HashMap);
        @SuppressWarnings("unchecked")
        HashMap<String, String> map = (HashMap<String, String>) out.get();
        return map;
    }

    @Test
    public void certificateDetails() throws Exception {
        ApplyCertResponse.Cert issued = apply(PIN);
        AtomicReference<CertBaseDataBean> info = new AtomicReference<>();
        DunService.getInstance().getCertInfoDetailWithUsername(user.getId(), SM2, new ICertListReturnListener() {
            @Override
            public void onSuccess(CertBaseDataBean bean) {
                info.set(bean);
            }

            @Override
            public void onError(String errMsg) {
                throw new AssertionError(errMsg);
            }
        });
        assertTrue(waitFor(() -> info.get() != null));
        // The SDK's parsed certificate must carry the serial the backend returned at issue.
        assertEquals(issued.getSn(), info.get().cert.seriealNum);
        assertEquals("CN", info.get().cert.country);
        assertNotNull(info.get().cert.to);
        // The start of validity must compare as earlier than its end.
        assertTrue(info.get().cert.from.compareTo(info.get().cert.to) < 0);
    }
}
