/*
 * Implements the BusinessModel operations for the RSA algorithm by forwarding each call to a
 * RequestMethodRSA helper. Each forwarded call adds the caller identity the helper needs: the
 * company id and secret key given at construction, and the package name read from the application
 * context. Most operations are asynchronous and report through the listener passed in, but
 * verifyPKCS7 and certVerifySignature return their boolean directly. Operations the RSA path does
 * not handle either throw an Exception at once or return without doing anything. A nested Handler
 * turns a JSON login reply carried in a Message into a success or error callback on a
 * SocketResponseListener.
 */
package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa.SocketResponseRSAForm;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.GenCertZXListener;
import quatetix.saas.mobileshield.sdk.business.listener.SignAndCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.RequestMethodRSA;

/**
 * Keeps one RequestMethodRSA for its whole life, so every forwarded call goes through the same
 * helper instance.
 */
public class BusinessModelRSAimpl extends BusinessModel {

    /**
     * Read once from the context in the constructor and sent with most server-bound requests;
     * unlike secretKey it cannot change afterwards.
     */
    private final String packageName;
    private final String companyId;
    /**
     * Not final so that updateSecretKey can replace it. Each forwarded call reads the field at
     * call time, so a new key applies to every call made after the update.
     */
    private String secretKey;
    private final RequestMethodRSA mRequestMethodRSA;

    /**
     * Delegates with a null header map, so headers ends up null for instances built this way.
     */
    public BusinessModelRSAimpl(Context appContext, String companyIdIn, String secretKeyIn) {
        this(appContext, companyIdIn, secretKeyIn, null);
    }

    /**
     * The helper is built from the same context that supplies the package name; the context itself
     * is not stored here.
     */
    public BusinessModelRSAimpl(Context appContext, String companyIdIn, String secretKeyIn, Map<String, String> header) {
        this.mRequestMethodRSA = new RequestMethodRSA(appContext);
        this.companyId = companyIdIn;
        this.secretKey = secretKeyIn;
        packageName = BusinessLocalPublicUtils.getPackageName(appContext);
        // Field initializers run before this body, so this assignment replaces the empty HashMap
        // from the declaration below. The given map reference is kept as is.
        headers = header;
    }

    /**
     * Only keyExist, changePin and reSetPin hand this map to the helper, through setHeaders,
     * before making their request.
     */
    private Map<String, String> headers = new HashMap<>();

    /**
     * Takes effect for later calls only; a request already handed to the helper was given the key
     * that was current at that moment.
     */
    public void updateSecretKey(String updateSecretKey) {
        this.secretKey = updateSecretKey;
    }

    @Override
    public void signAndCertZX(int alg, String certZXUrl, String certZXID, byte[] originData,
                              SignAndCertListener signAndCertResponse) throws Exception {
        // The certificate-service URL and id pass through unchanged after the stored credentials
        // and alg; the outcome arrives through signAndCertResponse.
        mRequestMethodRSA.signAndCertRSA(companyId, packageName, secretKey, alg,
                certZXUrl, certZXID, originData, signAndCertResponse);
    }

    /**
     * The helper takes keyUsage before keyAlg, the reverse of this method's order, so the two are
     * swapped here to match it.
     */
    @Override
    public void generateKey(int alg, String keyAlg, String certZXUrl, String keyUsage, BaseListener generateKeyResponse) throws Exception {
        mRequestMethodRSA.generateKeyRSA(companyId, packageName, secretKey, alg, keyUsage, keyAlg,
                certZXUrl, generateKeyResponse);

    }

    /**
     * Here hash occupies the slot that the other overload fills with keyUsage, followed by keyAlg
     * and the URL, then faceMd5, userName and userID.
     */
    @Override
    public void generateKey(int alg, String keyAlg, String certZXUrl, String hash, String faceMd5,
                            String userName, String userID, BaseListener f_generateKeyResponse) throws Exception {
        mRequestMethodRSA.generateKeyRSA(companyId, packageName, secretKey, alg, hash, keyAlg, certZXUrl, faceMd5, userName, userID, f_generateKeyResponse);
    }

    /**
     * Sends only companyId, not the package name or secret key; vendor and algOID come before alg
     * in the helper's order.
     */
    @Override
    public void systemTime(int alg, String vendor, String algOID, BaseListener systemTimeResponse) throws Exception {
        mRequestMethodRSA.systemTime(companyId, vendor, algOID, alg, systemTimeResponse);
    }

    /**
     * The helper's order is TOTP, keyId, TOTPSeed, then alg, so the arguments are reordered from
     * this method's signature.
     */
    @Override
    public void checkTOTP(int alg, String keyId, String TOTPSeed, String TOTP, BaseListener checkTOTP) throws Exception {
        mRequestMethodRSA.checkTOTP(companyId, TOTP, keyId, TOTPSeed, alg, checkTOTP);

    }

    /**
     * digitalSignature is passed ahead of keyAlg and hashAlg, matching the helper's parameter
     * order.
     */
    @Override
    public void generateCSR(int alg, String keyAlg, String hashAlg, String digitalSignature,
                            String subjectDN, BaseListener generateCSRResponse) throws Exception {

        mRequestMethodRSA.generateCSRRSA(companyId, packageName, secretKey, alg, digitalSignature, keyAlg,
                hashAlg,
                subjectDN, generateCSRResponse);

    }

    /**
     * Forwards the raw bytes with licence and creatcerttime unchanged; the signature arrives
     * through signResponse, not as a return value.
     */
    @Override
    public void sign(int alg, String licence, String creatcerttime, byte[] originData,
                     BaseListener signResponse) throws Exception {
        mRequestMethodRSA.signRSA(companyId, packageName, secretKey, alg, licence, creatcerttime, originData,
                signResponse);
    }

    /**
     * Uses the same signPKCS7 helper as signPKCS7WithPlain but fixes the disContent flag to false.
     */
    @Override
    public void signPKCS7(int alg, String licence, String creatcerttime, byte[] originData,
                          String p7Format, String p7DigestAlg, BaseListener sigp7Response) throws Exception {
        mRequestMethodRSA.signPKCS7(companyId, packageName, secretKey, alg, licence, creatcerttime,
                originData, p7Format, p7DigestAlg, false, sigp7Response);
    }

    /**
     * Shares signPKCS7 with the other overloads, but forwards the caller's disContent flag instead
     * of false.
     */
    @Override
    public void signPKCS7WithPlain(int alg, String licence, String creatcerttime, byte[] originData,
                                   String p7Format, String p7DigestAlg, boolean disContent, String oid, String days,
                                   String isUpCert, BaseListener sigp7Response) throws Exception {
        mRequestMethodRSA.signPKCS7(companyId, packageName, secretKey, alg, licence, creatcerttime,
                originData, p7Format, p7DigestAlg, disContent, sigp7Response);
    }

    /**
     * keyId is passed in the position that the other overloads fill with creatcerttime.
     */
    @Override
    public void signPKCS7WithPlain(int alg, String licence, String keyId, byte[] originData,
                                   String p7Format, String p7DigestAlg, boolean disContent, BaseListener sigp7Response) throws Exception {
        mRequestMethodRSA.signPKCS7(companyId, packageName, secretKey, alg, licence, keyId,
                originData, p7Format, p7DigestAlg, disContent, sigp7Response);
    }

    /**
     * Routed to a separate helper method with the same argument shape as signPKCS7, minus the
     * disContent flag.
     */
    @Override
    public void signPKCS7NoAuthContent(int alg, String licence, String creatcerttime,
                                       byte[] originData, String p7Format, String p7DigestAlg,
                                       BaseListener sigp7Response) throws Exception {
        mRequestMethodRSA.signPKCS7NoAuthContent(companyId, packageName, secretKey, alg, licence,
                creatcerttime, originData, p7Format, p7DigestAlg, sigp7Response);
    }


    /**
     * Synchronous: the boolean comes straight back from the helper, and no company credentials are
     * involved.
     */
    @Override
    public boolean verifyPKCS7(byte[] originData, byte[] p7Data) throws Exception {
        return mRequestMethodRSA.verifyPKCS7(originData, p7Data);
    }

    /**
     * The key arrives as Base64 text and is decoded to bytes here because the helper takes raw
     * bytes. No company credentials are sent, unlike serverVerify.
     */
    @Override
    public void localVerify(int alg, String hashAlg, byte[] uID, String encodePubivekey,
                            BaseListener localverifyResponse) throws Exception {

        mRequestMethodRSA.localVerifyRSA(alg, hashAlg, uID,
                BusinessLocalPublicUtils.base64decode(encodePubivekey), localverifyResponse);
    }

    /**
     * Decodes the key the same way as localVerify, but also passes companyId, packageName and
     * secretKey for the server-side check.
     */
    @Override
    public void serverVerify(int alg, String hashAlg, byte[] uID, String encodePubivekey,
                             BaseListener serververifyResponse) throws Exception {

        mRequestMethodRSA.serverVerifyRSA(companyId, packageName, secretKey, alg, hashAlg, uID,
                BusinessLocalPublicUtils.base64decode(encodePubivekey), serververifyResponse);
    }

    /**
     * updateCert, logoutCert and the SWCA variants below share one pattern: credentials first,
     * then the caller's arguments in their original order.
     */
    @Override
    public void updateCert(int keyid, String licence, String keyvalue, BaseListener baseListener) throws Exception {

        mRequestMethodRSA.updateRSACert(companyId, packageName, secretKey, keyid, licence, keyvalue, baseListener);
    }


    @Override
    public void logoutCert(int keyid, String licence, BaseListener baseListener) throws Exception {

        mRequestMethodRSA.logoutRSACert(companyId, packageName, secretKey, keyid, licence, baseListener);

    }

    @Override
    public void genCertSWCA(int keyid, String licence, String keyvalue, String caName,
                            BaseListener baseListener) throws Exception {

        // caName follows keyvalue; the helper receives the key id, licence and key value just as
        // updateCert does.
        mRequestMethodRSA.genRSACertSWCA(companyId, packageName, secretKey, keyid, licence, keyvalue, caName,
                baseListener);
    }

    @Override
    public void updateCertSWCA(int certid, String licence, String keyvalue, String oldKeyID,
                               BaseListener baseListener) throws Exception {

        mRequestMethodRSA.updateRSACertSWCA(companyId, packageName, secretKey, certid, licence,
                keyvalue, oldKeyID, baseListener);
    }

    @Override
    public void logoutCertSWCA(int certid, String licence, String certSN, BaseListener baseListener) throws Exception {

        mRequestMethodRSA.logoutRSACertSWCA(companyId, packageName, secretKey, certid, licence, certSN, baseListener);
    }

    @Override
    public void genKeyAndCertSWCA(int certid, String licence, String certSN, String caName,
                                  BaseListener baseListener) throws Exception {

        mRequestMethodRSA.genRSAKeyAndCertSWCA(companyId, packageName, secretKey, certid, licence, certSN, caName,
                baseListener);
    }

    @Override
    public void genSM2CertZX(String vendor, String licence, String p10Data, String keyid, String ecc_256, String certID, GenCertZXListener response) throws Exception {

        // Always throws before touching the helper. The message directs callers to the SM2
        // algorithm, and the listener is never called.
        throw new Exception("RSA not support genSM2CertZX, use SM2 algorithm.");
    }


    @Override
    public void keyExist(int alg, String keyId, BaseListener baseListener) throws Exception {
        // setHeaders runs first and the request is made on the value it returns. The helper's
        // order is keyId, companyId, secretKey, alg, and no package name is sent.
        mRequestMethodRSA.setHeaders(headers).keyExist(keyId,companyId,secretKey,alg,baseListener);
    }

    @Override
    public void encData(int alg, String pubKey, byte[] origindata,
                        BaseListener enc_responseListener) throws Exception {

        // Encryption with a caller-supplied public key sends no credentials, so only the
        // algorithm, key and data are forwarded.
        mRequestMethodRSA.encData(alg, pubKey, origindata, enc_responseListener);
    }

    @Override
    public void decData(int alg, String licence, String creatcerttime, byte[] encData,
                        BaseListener dec_responseListener) throws Exception {

        // Decryption does use the stored credentials; alg comes first in the helper's order, ahead
        // of companyId.
        mRequestMethodRSA.decData(alg, companyId, packageName, secretKey, licence, creatcerttime,
                encData, dec_responseListener);
    }

    @Override
    public void decDataStartByServer(int alg, String licence, String creatcerttime, byte[] encData,
                                     BaseListener dec_responseListener) throws Exception {

        // Throws immediately and never calls the listener, so callers must handle the exception
        // rather than wait for a callback.
        throw new Exception("unsupported method.");
    }

    @Override
    public void decEncEnvelopeGLD(int alg, String licence, String creatcerttime, byte[] encData,
                                  BaseListener dec_responseListener) throws Exception {
        throw new Exception("unsupported method.");

    }

    @Override
    public void decMultipleDataGLD(int alg, String companyId, String packageName,
                                   List<BxCipherDecObj> dataObj,
                                   BXBatchEncKeyDecListener mBXBatchEncKeyDecListener) throws Exception {
        // companyId and packageName here are parameters that hide the fields of the same names,
        // but the body throws before either is read.
        throw new Exception("unsupported method.");

    }

    @Override
    public void decEncEnvelopeBX(int alg, String licence, String creatcerttime, byte[] encData,
                                 BaseListener dec_responseListener) throws Exception {
        throw new Exception("unsupported method.");

    }

    @Override
    public void decMultipleDataBX(int alg, String companyId, String packageName,
                                  List<BxCipherDecObj> dataObj,
                                  BXBatchEncKeyDecListener mBXBatchEncKeyDecListener) throws Exception {
        throw new Exception("unsupported method.");
    }


    @Override
    public boolean certVerifySignature(byte[] userCert, byte[] signData, byte[] plainData,
                                       int type) throws Exception {
        // Synchronous like verifyPKCS7; type is passed through unchanged and its meaning is
        // defined by the helper.
        return mRequestMethodRSA.certVerifySignature(userCert, signData, plainData, type);
    }

    @Override
    public void batchSign(int keyid, String licence, String keyvalue, List<String> plainArray,
                          BatchSignListener baseListener) throws Exception {

        // The whole list is handed over in one call, and results return through a
        // BatchSignListener rather than a BaseListener.
        mRequestMethodRSA.batchSignRSA(companyId, packageName, secretKey, keyid, licence, keyvalue,
                plainArray, baseListener);
    }

    @Override
    public void batchSignP7(int keyid, String licence, String keyvalue, List<String> plainArray,
                            String digest, String flag, BatchSignListener baseListener) throws Exception {

        // Adds digest and flag after the list; otherwise it is forwarded the same way as
        // batchSign.
        mRequestMethodRSA.batchSignP7RSA(companyId, packageName, secretKey, keyid, licence, keyvalue,
                plainArray, digest, flag, baseListener);
    }

    @Override
    public void importP10(int keyid, String licence, String keyvalue, String p10Data,
                          BaseListener baseListener) throws Exception {

        // importP10 and genCert put keyid first, before companyId, unlike the certificate
        // lifecycle calls above.
        mRequestMethodRSA.importP10(keyid, companyId, packageName, secretKey, licence, keyvalue, p10Data,
                baseListener);
    }

    @Override
    public void genCert(int keyid, String licence, String certData, BaseListener baseListener) throws Exception {

        mRequestMethodRSA.genCert(keyid, companyId, packageName, secretKey, licence, certData,
                baseListener);
    }

    @Override
    public void generateCert_FJJH(int alg, String fjca_hash, String alKeyFlag,
                                  UserInfoForP10Data p10BusData, BaseListener f_generateKeyResponse) throws Exception {
        // The P10 user data is forwarded as one object; alg comes before companyId in this
        // helper's order.
        mRequestMethodRSA.genCertRSAWithP10Info(alg, companyId, packageName, secretKey, fjca_hash,
                alKeyFlag, p10BusData, f_generateKeyResponse);

    }

    @Override
    public void generateKeyCusCert(int alg, String fjca_hash, String alKeyFlag,
                                   CertBusData certBusData, BaseCertListener responseListener) throws Exception {
        // The result goes to a BaseCertListener, not a BaseListener, so callers need the
        // certificate-specific callback type.
        mRequestMethodRSA.generateKeyCusCert(companyId, packageName, secretKey, alg, fjca_hash,
                alKeyFlag, certBusData, responseListener);
    }

    @Override
    public void updateCusCert(int alg, String logonid, CertBusData certBusData,
                              BaseCertListener responseListener) throws Exception {
        mRequestMethodRSA.updateCusCert(companyId, packageName, secretKey, alg, logonid,
                certBusData, responseListener);
    }

    @Override
    public void decDataByEncCert(int keyid, String licence, String keyvalue, byte[] p7,
                                 byte[] p1, byte[] p2, int type_r0, int type_r1, byte[] IV,
                                 BaseListener baseListener) throws Exception {

        // All byte buffers, the two type values and the IV pass through unchanged; nothing is
        // decoded or checked here.
        mRequestMethodRSA.decDataByEncCert(keyid, companyId, packageName, secretKey, licence, keyvalue,
                p7, p1, p2, type_r0, type_r1, IV, baseListener);
    }

    @Override
    public void changePin(int keyid, String licence, String keyvalue, String lockpin,
                          BaseListener baseListener) throws Exception {

        // Like keyExist, this applies the header map through setHeaders before the request.
        mRequestMethodRSA.setHeaders(headers).changePin(keyid, companyId, packageName, secretKey, licence, keyvalue,
                lockpin, baseListener);
    }

    @Override
    public void reSetPin(int keyid, String licence, String key, BaseListener baseListener) throws Exception {

        // Uses the same header handling as changePin, with key passed where changePin passes
        // keyvalue.
        mRequestMethodRSA.setHeaders(headers).reSetPin(keyid, companyId, packageName, secretKey, licence, key,
                baseListener);

    }

    @Override
    public void checkPin(int keyid, String licence, String keyvalue, BaseListener baseListener) throws Exception {

        // checkPin does not apply headers, unlike changePin and reSetPin.
        mRequestMethodRSA.checkRSAPIN(companyId, packageName, secretKey, keyid, licence, keyvalue, baseListener);
    }

    @Override
    public void getPublicKey(final int alg, final String logno, BaseListener baseListener) throws Exception {

        // getPublicKey, importLocalCert and exportLocalCert pass only alg, logno and, where
        // needed, the certificate; no company credentials are sent.
        mRequestMethodRSA.getLocalPublicKey(alg, logno, baseListener);
    }

    @Override
    public void importLocalCert(final int alg, final String logno, final String cert, BaseListener baseListener) throws Exception {

        // Importing maps to the helper's saveSignCert.
        mRequestMethodRSA.saveSignCert(alg, logno, cert, baseListener);
    }

    @Override
    public void exportLocalCert(final int alg, final String logno, BaseListener baseListener) throws Exception {

        // Exporting maps to the helper's readSignCert.
        mRequestMethodRSA.readSignCert(alg, logno, baseListener);
    }

    @Override
    public void decDataAndGetEncKeyBX(String userId, String keyId, byte[] signData, int digest, int symmetric, byte[] plainData, BaseListener baseListener) throws Exception {
        // Throws like the other unsupported decryption paths, and none of its arguments are
        // inspected.
        throw new Exception("unsupported method.");
    }

    @Override
    public void decDataAndGetEncKeyGLD(String userId, String keyId, byte[] signData, int digest, int symmetric, byte[] plainData, BaseListener baseListener) throws Exception {
        throw new Exception("unsupported method.");
    }

    @Override
    public void decGBDigitalEnvelopeClient1(String userId, String keyId, byte[] data, int digest, int symmetric, byte[] iv, BaseListener baseListener) throws Exception {
        throw new Exception("unsupported method.");
    }

    @Override
    public void decGBDigitalEnvelopeClient2(String userId, String logonid, byte[] encodeKey, int symmetric, int num, byte[] data, BaseListener baseListener) throws Exception {
        throw new Exception("unsupported method.");
    }

    @Override
    public void decGBDigitalEnvelopeServer(final String algorithmID, final String keyId, final byte[] encData, final BaseListener baseListener) throws Exception {
        throw new Exception("unsupported method.");
    }

    // The following operations are no-ops for RSA.

    @Override
    public void MoveKeyFromOouToIn(String keyId, BaseListener baseListener) throws Exception {
    }

    /**
     * Returns without invoking baseListener, so a caller waiting on the callback never hears back.
     */
    @Override
    public void SignWithToken(int alg, String licence, String keyId, byte[] originData, String token,
                              BaseListener baseListener) throws Exception {
    }

    /**
     * This longer overload is empty, while the shorter generateCSR above forwards to the helper,
     * so the choice of overload decides whether anything happens.
     */
    @Override
    public void generateCSR(int alg, String keyAlg, String hashAlg, String digitalSignature,
                            String subjectDN, String userName, String userId, String extension,
                            BaseListener generateCSRResponse) throws Exception {
    }

    @Override
    public void getKeyIsOut(int alg, String keyId, BaseListener baseListener) throws Exception {
    }

    @Override
    public void getToken(int alg, String licence, String keyId, BaseListener baseListener) throws Exception {
    }

    @Override
    public void gldEnvlopZJCA(int alg, String licence, String keyId, byte[] encData,
                              BaseListener baseListener) throws Exception {
    }

    @Override
    public void initZX(int alg, String vendor, String licence, String certZXUrl, String userName,
                       String userId, String phone, BaseListener baseListener) throws Exception {
    }

    @Override
    public void keyMove(String keyId, String target, BaseListener baseListener) throws Exception {
    }

    @Override
    public void queryUserByUdid(int alg, String udid, BaseListener baseListener) throws Exception {
    }

    /**
     * As with generateCSR, only the shorter sign overload with creatcerttime does any work.
     */
    @Override
    public void sign(int alg, String licence, String keyId, byte[] originData, String keyUsage,
                     String hashAlg, String signFormat, BaseListener signResponse) throws Exception {
    }

    /**
     * Static nested, so it holds no reference to an outer model. The Context is held weakly so
     * that a pending message does not keep it alive.
     */
    public static class LoginReturnHandler extends Handler {

        /**
         * Used only to check that the context still exists; if it has been collected, the message
         * is dropped with no callback.
         */
        private final WeakReference<Context> mContextWeakReference;
        private final SocketResponseListener listener;
        private Class mObject = null;

        /**
         * The no-argument Handler constructor binds to the Looper of the calling thread. It must
         * therefore be built on a thread that has one, such as the main thread, and handleMessage
         * then runs on that thread.
         */
        public LoginReturnHandler(Context mContext, SocketResponseListener listener) {
            super();
            mContextWeakReference = new WeakReference<>(mContext);
            this.listener = listener;
        }

        @Override
        public void handleMessage(final Message msg) {
            // A new Gson per message is enough, since parsing here keeps no shared state.
            Gson gson = new Gson();
            Context mContext = mContextWeakReference.get();
            // Only what == 100 is handled; any other code leaves the switch with no callback.
            switch (msg.what) {
                case 100:
                    String returnJson = null;
                    try {
                        // If obj is not a String the cast fails and returnJson stays null, which
                        // is reported to the listener through onError below.
                        returnJson = (String) msg.obj;
                    } catch (Exception ignored) {
                    }

                    // When the context is gone, no listener method runs at all, not even onError.
                    if (mContext != null) {
                        SocketResponseRSAForm mSocketResponseRSAForm = null;
                        try {
                            // Gson returns null for a null input, and a malformed string throws.
                            // Both cases leave the form null and lead to the invalid-response
                            // branch below.
                            mSocketResponseRSAForm = gson.fromJson(returnJson, SocketResponseRSAForm.class);
                        } catch (Exception ignored) {
                        }
                        // Data is checked as well because the result code is read from it next.
                        if (mSocketResponseRSAForm == null || mSocketResponseRSAForm.Data == null) {
                            SocketResponseForm.SocketResponseData m = new SocketResponseForm.SocketResponseData();
                            // result stays unset in this error object, so listeners must not rely
                            // on it being present.
                            m.msg = "invalid login response";
                            listener.onError(m);
                            break;
                        }
                        // Only the exact string "0x00000000" counts as success. A null result, or
                        // the same number written another way such as "0x0", goes to onError.
                        if ("0x00000000".equals(mSocketResponseRSAForm.Data.result)) {
                            listener.onSuccess(mSocketResponseRSAForm);
                        } else {
                            // The server's msg and result are copied so the listener sees the
                            // original failure code and text.
                            SocketResponseForm.SocketResponseData m = new SocketResponseForm.SocketResponseData();
                            m.msg = mSocketResponseRSAForm.Data.msg;
                            m.result = mSocketResponseRSAForm.Data.result;
                            listener.onError(m);
                        }
                    }
                    break;
            }
        }
    }
}
