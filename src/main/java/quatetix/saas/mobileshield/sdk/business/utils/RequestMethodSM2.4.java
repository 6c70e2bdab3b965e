package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import com.quatetix.engine.pkcs.EnginePKCS7;
import com.quatetix.engine.x509.EngineSM2Result;
import com.quatetix.engine.x509.EngineX509Certificate;
import java.lang.ref.WeakReference;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCounterListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.presenter.SocketRequestPresenter;

/**
 * Instances rely on mContext being set before any method runs: it feeds the handlers, the key
 * store reads and every SocketRequestPresenter.
 */
public class RequestMethodSM2 {
    private Context mContext;

    /**
     * Handler that passes indexed results (what 100: success, 101: error) to a counter listener.
     */
    private static class CounterHandler extends Handler {
        /**
         * The context is held weakly so that a pending message does not keep it alive. Once it is
         * collected, handleMessage drops results silently and the listener is never called.
         */
        private final WeakReference<Context> mContextWeakReference;
        private final BaseCounterListener mCounterListener;

        CounterHandler(Context context, BaseCounterListener listener) {
            mContextWeakReference = new WeakReference<>(context);
            mCounterListener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContextWeakReference.get();
            if (context != null) {
                // Any "what" other than 100 or 101 is ignored, so senders must use exactly these
                // two codes.
                switch (msg.what) {
                    case 100:
                        mCounterListener.onSuccess(msg.arg1, (String) msg.obj);
                        break;
                    case 101:
                        mCounterListener.onError(msg.arg1, (String) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Generates one PKCS7 signature with the SM2 algorithm; the result is reported to the
     * counter listener together with its index.
     *
     * @param listNum        Index of this plaintext in the batch.
     * @param companyId      CompanyId of this app.
     * @param appId          AppId of this app.
     * @param secretKey      SecretKey of this app.
     * @param username       Username.
     * @param pinCode        Pincode of key.
     * @param plaintext      Plaintext needed to be signed.
     * @param certBaseString Base64-encoded signature certificate.
     * @param hash_flag      Signature hash algorithm.
     * @param listener       Counter callback interface. Returns Base64-encoded PKCS7 signature data.
     */
    private void signPKCS7NoPC(int listNum, String companyId, String appId, String secretKey, String username,
                               String pinCode, byte[] plaintext, String certBaseString, String hash_flag,
                               BaseCounterListener listener) {
        // A new handler is made per call so each signature reports to its own listener. Index and
        // payload travel in arg1 and obj.
        CounterHandler counterHandler = new CounterHandler(mContext, listener);

        X509Certificate cert;
        try {
            // If the certificate fails to decode, cert stays null and is still placed in the
            // chain. No error is raised at this point.
            cert = EngineX509Certificate.getInstance(BusinessLocalPublicUtils.base64decode(certBaseString));
        } catch (Exception e) {
            e.printStackTrace();
            cert = null;
        }

        X509Certificate[] certificateChain = new X509Certificate[1];
        certificateChain[0] = cert;

        byte[] Q1d1 = getK1AndQ1();

        // A missing or empty key blob ends the call with the same code as a failed EccKeyPair
        // parse below. The two cases cannot be told apart by the caller.
        if (Q1d1 == null || Q1d1.length == 0) {
            listener.onError(listNum, "0X00870000");
            return;
        }

        EccKeyPair keyPair = null;
        try {
            keyPair = new EccKeyPair(Q1d1);
        } catch (Exception ignored) {
        }
        // Both halves are needed later. The point is sent to the server as Cx, and d is held for
        // combining the server's partial signature.
        if (keyPair == null || keyPair.getEccPoint().toByte() == null || keyPair.getEccPoint().toByte().length == 0 ||
                keyPair.getD() == null || keyPair.getD().length == 0) {
            listener.onError(listNum, "0X00870000");
            return;
        }
        byte[] d = keyPair.getD();
        String Cx = BusinessLocalPublicUtils.base64encode(keyPair.getEccPoint().toByte());

        Date localDate = new Date();
        // Construction, update and hash extraction share one try. Any exception leaves the encoder
        // or data null, and the check below turns that into 0X008a0000.
        EnginePKCS7 enginePKCS7_encode = null;
        byte[] data = null;
        try {
            enginePKCS7_encode = new EnginePKCS7(null, certificateChain, hash_flag, localDate);
            enginePKCS7_encode.update(plaintext);
            // Only the encoded content hash is sent to the server, never the plaintext itself. The
            // same encoder is kept to wrap the final signature.
            data = enginePKCS7_encode.getContextHashValueEncoded();
        } catch (Exception ignored) {
        }
        // A final copy is needed because the anonymous listener below captures the encoder.
        final EnginePKCS7 pkcs7Encoder = enginePKCS7_encode;

        if (pkcs7Encoder == null || data == null || data.length == 0) {
            listener.onError(listNum, "0X008a0000");
            return;
        }

        // generate Socket parms
        String pinKey = pinForServer(pinCode, username);
        String pin4Encdec = keyForClientEncDec(pinCode, username);

        // Both derived pins must be present before any network request is made. Otherwise the call
        // fails locally with 0X00880000.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinKey)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin4Encdec)) {
            listener.onError(listNum, "0X00880000");
            return;
        }

        new SocketRequestPresenter(mContext).signSM2(companyId, appId, secretKey, username,
                BusinessLocalPublicUtils.base64encode(data), pinKey, Cx,
                BusinessLocalPublicUtils.getId(mContext,username),"","","",
                new SocketResponseListener() {
            @Override
            public void onSuccess(Object response) {
                //start analyze encrypted data
                String separate2parms = analyzeEncryptedString(username, pin4Encdec);

                byte[] key = BusinessLocalPublicUtils.base64decode(separate2parms);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(separate2parms) || key == null || key.length == 0) {
                    sendMessageCounter(counterHandler, 101, listNum, "0X00310000");
                    return;
                }

                // This cast assumes that signSM2 always answers with a SocketResponseSM2Form. The
                // fields r, s2 and s3 are read without null checks on Data or responseInfo.
                SocketResponseSM2Form resultForm = (SocketResponseSM2Form) response;
                String r2 = resultForm.Data.responseInfo.r;
                String s2 = resultForm.Data.responseInfo.s2;
                String s3 = resultForm.Data.responseInfo.s3;
                if (r2 == null || s2 == null || s3 == null ||
                        r2.isEmpty() || s2.isEmpty() || s3.isEmpty()) {
                    sendMessageCounter(counterHandler, 101, listNum, "0X00210000");
                    return;
                }

                byte[] byte_r = BusinessLocalPublicUtils.base64decode(r2);
                byte[] byte_s2 = BusinessLocalPublicUtils.base64decode(s2);
                byte[] byte_s3 = BusinessLocalPublicUtils.base64decode(s3);
                if (byte_r == null || byte_r.length == 0
                        || byte_s2 == null || byte_s2.length == 0
                        || byte_s3 == null || byte_s3.length == 0) {
                    sendMessageCounter(counterHandler, 101, listNum, "0X00400000");
                    return;
                }

                // start calc signature(p7) of plaintext
                byte[] signature = getSignature(key, d, byte_r, byte_s2, byte_s3);
                if (signature == null || signature.length == 0) {
                    sendMessageCounter(counterHandler, 101, listNum, "0X00850000");
                    return;
                }

                // p7 starts as an empty array, so a parse or encode exception falls through to the
                // length check and reports 0X008b0000.
                byte[] p7 = new byte[0];
                try {
                    // The raw signature is converted through EngineSM2Result before it is embedded
                    // in the PKCS7 structure prepared earlier.
                    p7 = pkcs7Encoder.getEncoded(EngineSM2Result.parse(signature).getEncoded());
                } catch (Exception ignored) {
                }
                if (p7 == null || p7.length == 0) {
                    sendMessageCounter(counterHandler, 101, listNum, "0X008b0000");
                    return;
                }
                sendMessageCounter(counterHandler, 100, listNum, BusinessLocalPublicUtils.base64encode(p7));
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData data) {
                // Server errors pass the server's own result code through unchanged.
                sendMessageCounter(counterHandler, 101, listNum, data.result);
            }
        });
    }

    /**
     * Generates PKCS7 signatures with the SM2 algorithm for a list of plaintexts (at most 20).
     *
     * @param companyId  CompanyId of this app.
     * @param appId      AppId of this app.
     * @param secretKey  SecretKey of this app.
     * @param username   Username.
     * @param pinCode    Pincode of key.
     * @param plaintext  List of base64-encoded plaintext.
     * @param certBase64 Base64-encoded signature certificate.
     * @param hashAlg    Signature hash algorithm. Only "SM3" is supported.
     * @param listener   Batch callback interface. Returns the Base64-encoded PKCS7 signatures keyed by index.
     * @throws Exception Necessary parms can't be empty.
     */
    public void batchSignP7SM2(String companyId, String appId, String secretKey, String username, String pinCode,
                               List<String> plaintext, String certBase64, String hashAlg,
                               BatchSignListener listener) throws Exception {
        // appId and secretKey are not checked here; they are passed through as given.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinCode)
                || listener == null
                || plaintext == null || plaintext.size() == 0
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(certBase64)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // The limit is enforced before any decoding. A list of 21 entries throws even if all
        // entries are valid.
        if (plaintext.size() > 20) {
            throw new Exception("The size of list can not be greater than 20");
        }

        if (!"SM3".equals(hashAlg)) {
            throw new Exception("signPKCS7_SM2:hashAlg " + hashAlg + " not supported");
        }

        // oneBack records that an error has already been reported. After that, success is never
        // sent and later errors are not reported again.
        final AtomicBoolean oneBack = new AtomicBoolean(false);
        // Results are keyed by the decimal string of the index, for example "0" to "19". The final
        // map is a HashMap copy, so later writes do not change what the listener received.
        final ConcurrentHashMap<String, String> result = new ConcurrentHashMap<>(plaintext.size());

        byte[] firstEncdata = BusinessLocalPublicUtils.base64decode(plaintext.get(0));
        // Only the first entry is decoded up front. Its failure reports index 0 directly, without
        // going through the handlers.
        if (firstEncdata == null || firstEncdata.length == 0) {
            listener.onError(0, "0X00400000");
            return;
        }

        // the first entry is signed alone; the remaining entries are started after it succeeds
        signPKCS7NoPC(0, companyId, appId, secretKey, username, pinCode, firstEncdata, certBase64, hashAlg,
                new BaseCounterListener() {
                    @Override
                    public void onSuccess(int index, String value) {
                        result.put(String.valueOf(index), value);
                        // A batch of one finishes as soon as the first signature is stored.
                        if (1 == plaintext.size()){
                            sendMessageBatchSuccess(new HashMap<>(result));
                        }else {
                            for(int i = 1 ; i < plaintext.size() ; i++){
                                // Each remaining entry is decoded just before its request. A
                                // decode failure marks the batch as failed but does not stop the
                                // loop, so the other entries are still sent.
                                byte[] encryptedData = BusinessLocalPublicUtils.base64decode(plaintext.get(i));
                                if (encryptedData == null || encryptedData.length == 0) {
                                    oneBack.set(true);
                                    sendMessageBatchError(i,"0X00400000");
                                    continue;
                                }

                                // Entries 1..n-1 are started in a row without waiting, so their
                                // results may arrive in any order. Completion is detected by the
                                // map size, not by the order of arrival.
                                signPKCS7NoPC(i, companyId, appId, secretKey, username, pinCode,
                                        encryptedData, certBase64, hashAlg,
                                        new BaseCounterListener() {
                                            @Override
                                            public void onSuccess(int listNum, String value) {
                                                result.put(String.valueOf(listNum), value);
                                                // Success fires only when every index, including 0,
                                                // is present and no error was flagged. Example: with
                                                // 5 entries, success comes on the fifth stored
                                                // result.
                                                if (!oneBack.get() && result.size() == plaintext.size()){
                                                    sendMessageBatchSuccess(new HashMap<>(result));
                                                }
                                            }

                                            @Override
                                            public void onError(int listNum, String value) {
                                                // Only the first failing index is reported; later
                                                // failures are ignored.
                                                if (!oneBack.get()){
                                                    oneBack.set(true);
                                                    sendMessageBatchError(listNum,value);
                                                }
                                            }
                                        }
                                );

                            }
                        }
                    }

                    @Override
                    public void onError(int index, String value) {
                        oneBack.set(true);
                        sendMessageBatchError(index,value);
                    }
                });
        // The batch listener is registered after the requests start. Results reach it only through
        // the sendMessageBatch calls.
        backListenBatchListener(listener);
    }

    /**
     * Verify PKCS7 signature.
     *
     * @param plaintext   Plaintext(Base64-decoded Bytes)
     * @param signature_p PKCS7 signature data.
     * @return True if verification is success, or false if fail.
     * @throws Exception signature_p can't be empty.
     */
    public boolean verifyPKCS7(byte[] plaintext,byte[] signature_p) throws Exception {
        if (signature_p == null || signature_p.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        EnginePKCS7 enginePKCS7 = new EnginePKCS7(signature_p);
        // An empty or null plaintext skips update, so only the data held inside signature_p is
        // checked.
        if (plaintext != null && plaintext.length != 0){
            enginePKCS7.update(plaintext);
        }
        return enginePKCS7.verify();
    }

    /**
     * Get the locally stored SM2 public key.
     *
     * @param username Username.
     * @param listener Callback interface. Return Base64-encoded public key.
     * @throws Exception Necessary parms can't be empty.
     */
    public void getLocalPublicKey(String username, BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        HashMap<String, String> pubKeyMapSM2 = BusinessLocalPublicUtils.readPubKey(mContext, username, "SM2", 256);

        String pubKeyBaseString = null;
        if (pubKeyMapSM2 != null) {
            pubKeyBaseString = pubKeyMapSM2.get("PUBKEYSM2256");
        }

        if (pubKeyBaseString == null || pubKeyBaseString.isEmpty()) {
            listener.onError("0X00320000");
            return;
        }
        listener.onSuccess(pubKeyBaseString);
    }

    /**
     * Verify a 32-byte digest and a 64-byte SM2 signature with the local public key.
     * @param username username
     * @param plaintext plaintext after SM3
     * @param signature sm2 signature
     * @param listener callback
     * @throws Exception Necessary parms can't be empty.
     */
    public void localVerifySM2(String username, byte[] plaintext,byte[] signature,BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || plaintext == null || plaintext.length == 0
                || signature == null || signature.length == 0
                || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // Both checks fix the input to a 32-byte digest and a 64-byte raw signature. Other lengths
        // throw instead of calling the listener.
        if (plaintext.length != 32){
            throw new Exception("wrong plaintext length: " + plaintext.length);
        }

        if (signature.length != 64){
            throw new Exception("wrong signature length: length of SM2 signature ,can\'t be " + signature.length + " . only can be byte[64], please check length.");
        }

        HashMap<String, String> pubKeyMapSM2 = BusinessLocalPublicUtils.readPubKey(mContext, username, "SM2", 256);

        String pubKeyBaseString = null;
        if (pubKeyMapSM2 != null) {
            pubKeyBaseString = pubKeyMapSM2.get("PUBKEYSM2256");
        }

        byte[] pubKeyBytes = BusinessLocalPublicUtils.base64decode(pubKeyBaseString);
        // The stored key must decode to exactly 64 bytes. These are split as X in the first 32 and
        // Y in the last 32.
        if (pubKeyBaseString == null || pubKeyBaseString.isEmpty() || pubKeyBytes == null || pubKeyBytes.length != 64) {
            listener.onError("0X00320000");
            return;
        }

        byte[] Qx = new byte[32];
        byte[] Qy = new byte[32];
        System.arraycopy(pubKeyBytes, 0, Qx, 0, 32);
        System.arraycopy(pubKeyBytes, 32, Qy, 0, 32);

        EccPublicKey eccPublicKey = new EccPublicKey();
        eccPublicKey.setBits(256);
        eccPublicKey.setX(Qx);
        eccPublicKey.setY(Qy);


        boolean isVerifySuccess = getVerifyResult(plaintext,eccPublicKey.toByte(),signature);

        if (isVerifySuccess){
            listener.onSuccess("");
        }else {
            listener.onError("0X00340000");
        }
    }

    /**
     * Verify a 32-byte digest and a 64-byte SM2 signature with the server.
     * @param companyId companyId of this app.
     * @param appId appId of this app.
     * @param secretKey secretKey of this app.
     * @param username username
     * @param plaintext plaintext after SM3
     * @param signature sm2 signature
     * @param listener callback
     * @throws Exception Necessary parms can't be empty.
     */
    public void serverVerifySM2(String companyId, String appId, String secretKey, String username, byte[] plaintext,byte[] signature,BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || signature == null || signature.length == 0
                || listener == null
                || plaintext == null || plaintext.length == 0){
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (plaintext.length != 32){
            throw new Exception("wrong plaintext length: " + plaintext.length);
        }

        if (signature.length != 64){
            throw new Exception("wrong signature length: length of SM2 signature ,can\'t be " + signature.length + " . only can be byte[64], please check length.");
        }
        new SocketRequestPresenter(mContext).verifySM2Signature(companyId, appId, secretKey, username,
                BusinessLocalPublicUtils.base64encode(plaintext),BusinessLocalPublicUtils.base64encode(signature),
                BusinessLocalPublicUtils.getId(mContext,username),
                new SocketResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // Server verification reports success with an empty string. Any server failure is
                // passed on with the server's code.
                sendMessage(100, "");
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData data) {
                sendMessage(101, data.result);
            }
        });
        // As in the other server calls, the listener is registered after the request starts and
        // receives the result through sendMessage.
        backListenBaseListener(listener);
    }

    /**
     * Update SM2 signature certificate on the server.
     *
     * @param companyId  CompanyId of this app.
     * @param appId      AppId of this app.
     * @param secretKey  SecretKey of this app.
     * @param username   Username.
     * @param PEM_or_DER Certificate format passed to the server.
     * @param listener   Callback interface. Not return specific data.
     * @throws Exception Necessary parms can't be empty.
     */
    public void updateSM2Cert(String companyId, String appId, String secretKey, String username, String PEM_or_DER, BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // PEM_or_DER is passed through without any check.
        new SocketRequestPresenter(mContext).updateSM2Cert(companyId, appId, secretKey, username,
                BusinessLocalPublicUtils.getId(mContext,username),
                PEM_or_DER, new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        sendMessage(100, "");
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData data) {
                        sendMessage(101, data.result);
                    }
                });
        backListenBaseListener(listener);
    }

    /**
     * Logout SM2 signature certificate on the server.
     *
     * @param companyId CompanyId of this app.
     * @param appId     AppId of this app.
     * @param secretKey SecretKey of this app.
     * @param username  Username.
     * @param listener  Callback interface. Not return specific data.
     * @throws Exception Necessary parms can't be empty.
     */
    public void logoutSM2Cert(String companyId, String appId, String secretKey, String username, BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        new SocketRequestPresenter(mContext).logoutSM2Cert(companyId, appId, secretKey, username,
                BusinessLocalPublicUtils.getId(mContext,username),
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        sendMessage(100, "");
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData data) {
                        sendMessage(101, data.result);
                    }
                });
        backListenBaseListener(listener);
    }

    /**
     * Save the public key and the encrypted d and random value.
     *
     * @param username          username
     * @param pin               pin whose first 16 characters are the encryption key
     * @param encodedD_randomx2 encoded d and random value
     * @param RAND              value appended before encryption
     * @param Cx_cy             Base64-encoded public key
     * @return true if both values were saved
     */
    private boolean saveDAndP(String username, String pin, String encodedD_randomx2, String RAND, String Cx_cy) {
        // The public key is saved first, and it stays saved even if the second save fails. The
        // return value is true only when both saves succeed.
        boolean isSuccess1 = BusinessLocalPublicUtils.savePubKey(mContext, username, Cx_cy, "SM2", 256);

        // pin must hold at least 16 characters, or substring throws. Only those first 16
        // characters form the key.
        String aesKey = pin.substring(0, 16);
        // RAND is appended after the encoded value and encrypted together with it.
        String encodeD_RANDOMxRANDOM = BusinessLocalPublicUtils.encrypt(encodedD_randomx2 + RAND, aesKey);

        boolean isSuccess2 = BusinessLocalPublicUtils.saveDenRandom(mContext, username, encodeD_RANDOMxRANDOM, "SM2", 256);
        return isSuccess1 && isSuccess2;
    }

    /**
     * Save the encrypted d and random value again under a changed pin.
     *
     * @param username          username
     * @param pin               pin whose first 16 characters are the encryption key
     * @param encodedD_randomx2 encoded d and random value
     * @param RAND              value appended before encryption
     * @return true if the value was saved
     */
    private boolean saveDAfterChangePin(String username, String pin, String encodedD_randomx2, String RAND) {
        // This uses the same key rule as saveDAndP, so values written by either method can be read
        // back with the same pin.
        String aesKey = pin.substring(0, 16);
        String encodeD_RANDOMxRANDOM = BusinessLocalPublicUtils.encrypt(encodedD_randomx2 + RAND, aesKey);

        return BusinessLocalPublicUtils.saveDenRandom(mContext, username, encodeD_RANDOMxRANDOM, "SM2", 256);
    }

    /**
     * SM2 encrypt the plaintext with local public key
     *
     * @param username  username
     * @param plaintext data to encrypt
     * @param listener  callback, returns the Base64-encoded cipher
     */
    public void encData(String username, byte[] plaintext, BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || listener == null
                || plaintext == null || plaintext.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        HashMap<String, String> pubKeyMapSM2 = BusinessLocalPublicUtils.readPubKey(mContext, username, "SM2", 256);

        String pubKeyBaseString = null;
        if (pubKeyMapSM2 != null) {
            pubKeyBaseString = pubKeyMapSM2.get("PUBKEYSM2256");
        }
        if (pubKeyBaseString == null || pubKeyBaseString.isEmpty()) {
            listener.onError("0X00320000");
            return;
        }

        byte[] pubKeyBytes = BusinessLocalPublicUtils.base64decode(pubKeyBaseString);
        // The checks run in steps, and each failure has its own code. A missing key gives
        // 0X00320000, undecodable Base64 gives 0X00400000, a bad point gives 0X008c0000, and an
        // unusable key gives 0X008d0000.
        if (pubKeyBytes == null || pubKeyBytes.length == 0) {
            listener.onError("0X00400000");
            return;
        }

        EccPoint point = null;
        try {
            point = new EccPoint(pubKeyBytes);
        } catch (Exception ignored) {
        }

        if (point == null || point.getX() == null || point.getX().length == 0
                || point.getY() == null || point.getY().length == 0) {
            listener.onError("0X008c0000");
            return;
        }

        EccPublicKey eccPublicKey = new EccPublicKey();
        eccPublicKey.setBits(256);
        eccPublicKey.setX(point.getX());
        eccPublicKey.setY(point.getY());

        byte[] publicKeyBytes = eccPublicKey.toByte();
        if (publicKeyBytes == null || publicKeyBytes.length == 0){
            listener.onError("0X008d0000");
            return;
        }

        // Encryption runs entirely on the device and needs no server. The result is returned
        // synchronously through the listener.
        byte[] cipher = encrypt(eccPublicKey.toByte(),plaintext);
        if (cipher == null || cipher.length == 0) {
            listener.onError("0X00810000");
            return;
        }
        listener.onSuccess(BusinessLocalPublicUtils.base64encode(cipher));
    }


    /**
     * SM2 decrypt the encrypted data with server
     *
     * @param companyId CompanyId of this app.
     * @param appId     AppId of this app.
     * @param secretKey SecretKey of this app.
     * @param username  Username.
     * @param pinCode   Pincode of key.
     * @param encrypted SM2 cipher, at least 97 bytes
     * @param listener  callback, returns the Base64-encoded plaintext
     */
    public void decData(String companyId, String appId, String secretKey, String username, String pinCode, byte[] encrypted, BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || listener == null
                || encrypted == null || encrypted.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // Ciphers shorter than 97 bytes are rejected before any key material is read.
        if (encrypted.length < 97) {
            throw new Exception("data with SM2decrypt can be 97 or longer");
        }

        String pinServer = pinForServer(pinCode, username);
        String pin4Encdec = keyForClientEncDec(pinCode, username);

        // The non-short-circuit | evaluates both checks. Either empty pin gives 0X00880000.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinServer)
                | BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin4Encdec)) {
            listener.onError("0X00880000");
            return;
        }

        //start analyze encrypted data
        String separate2parms = analyzeEncryptedString(username, pin4Encdec);
        if (separate2parms.isEmpty()) {
            listener.onError("0X00310000");
            return;
        }

        byte[] data = BusinessLocalPublicUtils.base64decode(separate2parms);

        // The first decryption step runs locally with the stored secret. Only its Base64 result
        // goes to the server together with pinServer.
        byte[] firstdecryptedByte = clientDecrypt(data, encrypted);
        if (firstdecryptedByte == null || firstdecryptedByte.length == 0){
            listener.onError("0X00820000");
            return;
        }

        String firstdecrypted = BusinessLocalPublicUtils.base64encode(firstdecryptedByte);

        new SocketRequestPresenter(mContext).decryptSM2data(companyId, appId, secretKey, username, pinServer, firstdecrypted,
                BusinessLocalPublicUtils.getId(mContext,username),
                new SocketResponseListener() {
            @Override
            public void onSuccess(Object response) {
                SocketResponseSM2Form responseForm = (SocketResponseSM2Form) response;
                String encdata = responseForm.Data.responseInfo.secondCipher;
                if (encdata == null || encdata.isEmpty()){
                    sendMessage(101,"0X00830000");
                    return;
                }
                byte[] encdecryptData = BusinessLocalPublicUtils.base64decode(encdata);
                if (encdecryptData == null || encdecryptData.length == 0){
                    sendMessage(101,"0X00400000");
                    return;
                }

                // The server's partial result is combined with the original cipher, so encrypted
                // must stay unchanged until this callback runs.
                byte[] plaintext = combineDecrypt(encdecryptData,encrypted);

                if (plaintext == null || plaintext.length == 0){
                    sendMessage(101,"0X00840000");
                }else {
                    sendMessage(100, BusinessLocalPublicUtils.base64encode(plaintext));
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData data) {
                sendMessage(101, data.result);
            }
        });
        backListenBaseListener(listener);
    }
}
