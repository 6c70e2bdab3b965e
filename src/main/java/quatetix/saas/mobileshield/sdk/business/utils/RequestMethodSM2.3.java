package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import com.quatetix.engine.pkcs.EnginePKCS7;
import com.quatetix.engine.x509.EngineSM2PublicKey;
import com.quatetix.engine.x509.EngineSM2Result;
import com.quatetix.engine.x509.EngineX509Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCounterListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.presenter.SocketRequestPresenter;

/**
 * 所有请求接口 安全实现方法集中类 SM2
 */
public class RequestMethodSM2 {
    private Context mContext;

    /**
     * 批量签名
     */
    public void batchSignSM2(String companyId, String appId, String secretKey, String username, String pin,
                             List<String> hash, BatchSignListener keyListener) throws Exception {
        // Null or empty arguments are caller errors and throw. Problems found later are reported
        // through the listener instead.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(username) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                keyListener == null ||
                hash == null || hash.size() == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // A batch holds 1 to 20 hashes. For example, 21 entries throw before any request is made.
        if (hash.size() > 20) {
            throw new Exception("The size of list can not be greater than 20");
        }
        // Set by any failure. Once set, later successes can no longer report the batch as
        // complete.
        AtomicBoolean oneFail = new AtomicBoolean(false);
        // Results are keyed by the hash's list index as a string, such as "0" or "3". The map
        // reaches hash.size() entries only when every index has produced a signature. It is
        // concurrent because the callbacks may run on other threads.
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>(hash.size());
        // The first hash is signed alone. The rest are started only from its success callback, so
        // a bad PIN or server error fails once instead of once per item.
        byte[] oneHash = BusinessLocalPublicUtils.base64decode(hash.get(0));
        if (oneHash != null && oneHash.length != 0) {
            // Each decoded hash must be exactly 32 bytes. Any other length reports 0X00430000, and
            // nothing is sent.
            if(oneHash.length != 32){
                keyListener.onError(0, "0X00430000");
                return;
            }
            // The index passed here comes back as i in the callback. That is what lets results be
            // stored under their list position.
            signSM2NoPC(0, companyId, appId, secretKey, username, pin, oneHash, new BaseCounterListener() {
                @Override
                public void onSuccess(int i, String o) {
                    map.put(String.valueOf(i), o);
                    // A single-item batch completes as soon as the first signature arrives. A copy
                    // of the map is handed over.
                    if (1 == hash.size())
                        sendMessageBatchSuccess(new HashMap<>(map));
                    else {
                        // Remaining hashes are all sent without waiting for each other, so their
                        // callbacks may arrive in any order.
                        for (int j = 1; j < hash.size(); j++) {
                            byte[] temphash = BusinessLocalPublicUtils.base64decode(hash.get(j));
                            if (temphash != null && temphash.length != 0) {
                                // A wrong-length hash marks the batch as failed and reports its
                                // index as the code. The loop still starts the other requests.
                                if(temphash.length != 32){
                                    oneFail.set(true);
                                    sendMessageBatchError(j, "0X00430000");
                                    continue;
                                }
                                signSM2NoPC(j, companyId, appId, secretKey, username, pin, temphash, new BaseCounterListener() {
                                    @Override
                                    public void onSuccess(int i, String o) {
                                        map.put(String.valueOf(i), o);
                                        // Success is reported only by whichever callback fills the
                                        // last slot, and only if nothing has failed. Completion is
                                        // judged by map size, not by which index finished last.
                                        if (!oneFail.get() && map.size() == hash.size())
                                            sendMessageBatchSuccess(new HashMap<>(map));
                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        // Only the first failure is reported. The check and the
                                        // set are separate steps, so two callbacks that fail at
                                        // the same moment can both pass the check.
                                        if (!oneFail.get()) {
                                            oneFail.set(true);
                                            sendMessageBatchError(code, message);
                                        }
                                    }
                                });
                            } else {
                                // A hash that decodes to null or nothing reports 0X00400000 with
                                // its index as the code.
                                oneFail.set(true);
                                sendMessageBatchError(j, "0X00400000");
                            }
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // If the first hash fails, no other hash is sent.
                    oneFail.set(true);
                    sendMessageBatchError(code, message);
                }
            });
            // Registered after the first request starts. The outcomes relayed by
            // sendMessageBatchSuccess and sendMessageBatchError reach the caller through this
            // listener.
            backListenBatchListener(keyListener);
        } else {
            // An empty or undecodable first hash stops the whole batch with 0X00400000.
            keyListener.onError(0, "0X00400000");
        }
    }

    /**
     * Builds an SM2 PKCS#7 signature with a split key. A fresh k1 stays on the device, and only
     * its point q1 and the hash go to the server. The server's r, s2 and s3 are then combined with
     * k1 and the client key share k2. Results arrive through keyListener: code 100 carries the
     * Base64 CMS, and 101 carries an error code.
     */
    public void signPKCS7(String companyId, String appId, String userId, String signerId, String pin,byte[] data, String certStr,
                          String alg,boolean detached, String sm2pinValidatePolicy, String deviceValidatePolicy, String num,
                          BaseListener keyListener) throws Exception {

        // 1、输入参数检查
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(signerId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                keyListener == null ||
                data == null || data.length == 0 ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(certStr) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(alg)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Only the exact string "SM3" is accepted. Case matters, so "sm3" throws.
        if(!"SM3".equals(alg)){
            throw new Exception("signPKCS7_SM2:hashAlg "+alg+" not supported");
        }
        final byte[] signCert = BusinessLocalPublicUtils.base64decode(certStr);
        // EnginePKCS7 takes the signer certificate as an array, so a one-element array is built.
        final X509Certificate[] x509Certificate = new X509Certificate[1];
        x509Certificate[0] = EngineX509Certificate.getInstance(signCert);
        // Supplies the data for the per-signature k1/q1 pair. A new pair is made on every call.
        final byte[] k1anddata = getK1AndQ1();
        if (k1anddata == null || k1anddata.length == 0) {
            keyListener.onError("0X00870000");
            return;
        }
        // 生成k1、q1
        EccKeyPair random_key_pair = null;
        try {
            random_key_pair = new EccKeyPair(k1anddata);
        } catch (Exception eex) {
            eex.printStackTrace();
        }
        // The pair is usable only if both the point q1 and the scalar k1 encode to non-empty
        // bytes. Otherwise 0X00870000 is reported.
        if (random_key_pair == null || random_key_pair.getEccPoint().toByte() == null ||
                random_key_pair.getEccPoint().toByte().length == 0 ||
                random_key_pair.getD() == null || random_key_pair.getD().length == 0) {
            keyListener.onError("0X00870000");
            return;
        }
        final byte[] k1Byte = random_key_pair.getD();//k1
        String q1 = BusinessLocalPublicUtils.base64encode(random_key_pair.getEccPoint().toByte());
        EnginePKCS7 pkcs7Encoder = null;
        byte[] hash = null;
        try {
            pkcs7Encoder =  new EnginePKCS7(null, x509Certificate, null, alg,
                    new java.util.Date(), detached);
            pkcs7Encoder.update(data);
            // This overload sends the hash from getContextHashValueEncoded. The other overloads
            // use different hash sources.
            hash = pkcs7Encoder.getContextHashValueEncoded();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Copied into a final local so the response callback can capture it.
        final EnginePKCS7 finalPkcs7Encoder = pkcs7Encoder;
        if (finalPkcs7Encoder == null || hash == null || hash.length == 0) {
            keyListener.onError("0X008a0000");
            return;
        }
        // 生成server用pin
        final String pin_server = pinForServer(pin, signerId);
        // 生成client用解密密文
        final String cipher_from_server = keyForClientEncDec(pin, signerId);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin_server) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(cipher_from_server)) {
            keyListener.onError("0X00880000");
            return;
        }
        new SocketRequestPresenter(mContext).
                signSM2(companyId, appId, userId, signerId,
                        BusinessLocalPublicUtils.base64encode(hash), pin_server, q1,
                        BusinessLocalPublicUtils.getId(mContext, signerId), sm2pinValidatePolicy, deviceValidatePolicy, num,
                        new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // The client key share k2 is recovered only after the server answers,
                        // using the value derived from the PIN before the request.
                        String key = analyzeEncryptedString(signerId, cipher_from_server);
                        byte[] k2 = BusinessLocalPublicUtils.base64decode(key);
                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(key) ||
                                k2 == null || k2.length == 0) {
                            sendMessage(101, "0X00310000");
                            return;
                        }
                        // The response object is cast directly to SocketResponseSM2Form. All three
                        // signature parts must be present and non-empty.
                        SocketResponseSM2Form socketResponseTestForm = (SocketResponseSM2Form) o;
                        final String r = socketResponseTestForm.Data.responseInfo.r;
                        final String s2 = socketResponseTestForm.Data.responseInfo.s2;
                        final String s3 = socketResponseTestForm.Data.responseInfo.s3;
                        if (r == null || s2 == null || s3 == null || r.isEmpty() ||
                                s2.isEmpty() || s3.isEmpty()) {
                            sendMessage(101, "0X00210000");
                            return;
                        }
                        final byte[] rBytes = BusinessLocalPublicUtils.base64decode(r);
                        final byte[] s2Bytes = BusinessLocalPublicUtils.base64decode(s2);
                        final byte[] s3Bytes = BusinessLocalPublicUtils.base64decode(s3);
                        if (rBytes == null || rBytes.length == 0 ||
                                s2Bytes == null || s2Bytes.length == 0 ||
                                s3Bytes == null || s3Bytes.length == 0) {
                            sendMessage(101, "0X00400000");
                            return;
                        }
                        // k2 and k1 are combined with the server parts here. A null or empty
                        // result reports 0X00850000.
                        byte[] signature = getSignature(k2, k1Byte, rBytes, s2Bytes, s3Bytes);
                        if (signature == null || signature.length == 0) {
                            sendMessage(101, "0X00850000");
                            return;
                        }
                        byte[] cmsbyte = new byte[0];
                        try {
                            // The raw signature is reparsed through EngineSM2Result and embedded
                            // by the same encoder that produced the hash, so the CMS matches the
                            // hashed content.
                            cmsbyte = finalPkcs7Encoder.getEncoded(
                                    EngineSM2Result.parse(signature).getEncoded());
                        } catch (Exception ignore) {
                        }
                        // A failed or empty encoding falls back to the empty array and is reported
                        // as 0X008b0000.
                        if (cmsbyte == null || cmsbyte.length == 0) {
                            sendMessage(101, "0X008b0000");
                        } else {
                            sendMessage(100, BusinessLocalPublicUtils.base64encode(cmsbyte));
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                        sendMessage(101, socketResponseData.result);
                    }
                });
        // Registered after the request is started. sendMessage results reach keyListener through
        // this registration.
        backListenBaseListener(keyListener);
    }
    
    /**
     * Same split-key flow as the longer overload. It sends empty strings for the PIN policy,
     * device policy and num fields.
     */
    public void signPKCS7(String companyId, String appId, String userId, String signerId, String pin,byte[] data, String certStr,
                          String alg,boolean detached, BaseListener keyListener) throws Exception {

        // 1、输入参数检查
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(signerId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                keyListener == null ||
                data == null || data.length == 0 ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(certStr) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(alg)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if(!"SM3".equals(alg)){
            throw new Exception("signPKCS7_SM2:hashAlg "+alg+" not supported");
        }
        final byte[] signCert = BusinessLocalPublicUtils.base64decode(certStr);
        final X509Certificate[] x509Certificate = new X509Certificate[1];
        x509Certificate[0] = EngineX509Certificate.getInstance(signCert);
        final byte[] k1anddata = getK1AndQ1();
        if (k1anddata == null || k1anddata.length == 0) {
            keyListener.onError("0X00870000");
            return;
        }
        // 生成k1、q1
        EccKeyPair random_key_pair = null;
        try {
            random_key_pair = new EccKeyPair(k1anddata);
        } catch (Exception eex) {
        }
        if (random_key_pair == null || random_key_pair.getEccPoint().toByte() == null ||
                random_key_pair.getEccPoint().toByte().length == 0 ||
                random_key_pair.getD() == null || random_key_pair.getD().length == 0) {
            keyListener.onError("0X00870000");
            return;
        }
        final byte[] k1Byte = random_key_pair.getD();//k1
        String q1 = BusinessLocalPublicUtils.base64encode(random_key_pair.getEccPoint().toByte());
        EnginePKCS7 pkcs7Encoder = null;
        byte[] hash = null;
        try {
            pkcs7Encoder =  new EnginePKCS7(null, x509Certificate, null, alg,
                    new java.util.Date(), detached);
            pkcs7Encoder.update(data);
            // This overload sends getHashValueEncoded rather than the context hash used by the
            // longer overload.
            hash = pkcs7Encoder.getHashValueEncoded();
        }catch (Exception ignore){  }
        final EnginePKCS7 finalPkcs7Encoder = pkcs7Encoder;
        if (finalPkcs7Encoder == null || hash == null || hash.length == 0) {
            keyListener.onError("0X008a0000");
            return;
        }
        // 生成server用pin
        final String pin_server = pinForServer(pin, signerId);
        // 生成client用解密密文
        final String cipher_from_server = keyForClientEncDec(pin, signerId);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin_server) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(cipher_from_server)) {
            keyListener.onError("0X00880000");
            return;
        }
        new SocketRequestPresenter(mContext).
                signSM2(companyId, appId, userId, signerId,
                        BusinessLocalPublicUtils.base64encode(hash), pin_server, q1,
                        BusinessLocalPublicUtils.getId(mContext, signerId), "", "", "",
                        new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object o) {
                        String key = analyzeEncryptedString(signerId, cipher_from_server);
                        byte[] k2 = BusinessLocalPublicUtils.base64decode(key);
                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(key) ||
                                k2 == null || k2.length == 0) {
                            sendMessage(101, "0X00310000");
                            return;
                        }
                        SocketResponseSM2Form socketResponseTestForm = (SocketResponseSM2Form) o;
                        final String r = socketResponseTestForm.Data.responseInfo.r;
                        final String s2 = socketResponseTestForm.Data.responseInfo.s2;
                        final String s3 = socketResponseTestForm.Data.responseInfo.s3;
                        if (r == null || s2 == null || s3 == null || r.isEmpty() ||
                                s2.isEmpty() || s3.isEmpty()) {
                            sendMessage(101, "0X00210000");
                            return;
                        }
                        final byte[] rBytes = BusinessLocalPublicUtils.base64decode(r);
                        final byte[] s2Bytes = BusinessLocalPublicUtils.base64decode(s2);
                        final byte[] s3Bytes = BusinessLocalPublicUtils.base64decode(s3);
                        if (rBytes == null || rBytes.length == 0 ||
                                s2Bytes == null || s2Bytes.length == 0 ||
                                s3Bytes == null || s3Bytes.length == 0) {
                            sendMessage(101, "0X00400000");
                            return;
                        }
                        byte[] signature = getSignature(k2, k1Byte, rBytes, s2Bytes, s3Bytes);
                        if (signature == null || signature.length == 0) {
                            sendMessage(101, "0X00850000");
                            return;
                        }
                        byte[] cmsbyte = new byte[0];
                        try {
                            cmsbyte = finalPkcs7Encoder.getEncoded(
                                    EngineSM2Result.parse(signature).getEncoded());
                        } catch (Exception ignore) {
                        }
                        if (cmsbyte == null || cmsbyte.length == 0) {
                            sendMessage(101, "0X008b0000");
                        } else {
                            sendMessage(100, BusinessLocalPublicUtils.base64encode(cmsbyte));
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                        sendMessage(101, socketResponseData.result);
                    }
                });
        backListenBaseListener(keyListener);
    }
    /**
     * Split-key SM2 PKCS#7 signing. The encoder is always built with detached set to false. The
     * hash sent to the server comes from SM3DataWithPublicKey over the certificate's SM2 public
     * key and the data, not from the encoder.
     */
    public void signPKCS7NoAuthContent(String companyId, String appId, String userId, String signerId, String pin,byte[] data, String certStr,
                                       String alg, BaseListener keyListener) throws Exception {

        // 1、输入参数检查
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(signerId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                keyListener == null ||
                data == null || data.length == 0 ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(certStr) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(alg)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if(!"SM3".equals(alg)){
            throw new Exception("signPKCS7_SM2:hashAlg "+alg+" not supported");
        }
        final byte[] signCert = BusinessLocalPublicUtils.base64decode(certStr);
        final X509Certificate[] x509Certificate = new X509Certificate[1];
        x509Certificate[0] = EngineX509Certificate.getInstance(signCert);
        final byte[] k1anddata = getK1AndQ1();
        if (k1anddata == null || k1anddata.length == 0) {
            keyListener.onError("0X00870000");
            return;
        }
        // 生成k1、q1
        EccKeyPair random_key_pair = null;
        try {
            random_key_pair = new EccKeyPair(k1anddata);
        } catch (Exception eex) {
        }
        if (random_key_pair == null || random_key_pair.getEccPoint().toByte() == null ||
                random_key_pair.getEccPoint().toByte().length == 0 ||
                random_key_pair.getD() == null || random_key_pair.getD().length == 0) {
            keyListener.onError("0X00870000");
            return;
        }
        final byte[] k1Byte = random_key_pair.getD();//k1
        String q1 = BusinessLocalPublicUtils.base64encode(random_key_pair.getEccPoint().toByte());
        EnginePKCS7 pkcs7Encoder = null;
        byte[] hash = null;
        try {
            pkcs7Encoder =  new EnginePKCS7(null, x509Certificate, null, alg,
                    new java.util.Date(), false);
            pkcs7Encoder.update(data);
            //SM2公钥
            byte[] SM2PubkBytes = ((EngineSM2PublicKey) x509Certificate[0].getPublicKey()).getPublicKeyValue();
            hash = new BusinessModelSM2impl(mContext,companyId,userId).SM3DataWithPublicKey(SM2PubkBytes, data);

        }catch (Exception ignore){  }
        // Any failure while building the encoder or the public-key hash leaves hash null and
        // reports 0X008a0000.
        if (pkcs7Encoder == null || hash == null || hash.length == 0) {
            keyListener.onError("0X008a0000");
            return;
        }
        // 生成server用pin
        final String pin_server = pinForServer(pin, signerId);
        // 生成client用解密密文
        final String cipher_from_server = keyForClientEncDec(pin, signerId);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin_server) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(cipher_from_server)) {
            keyListener.onError("0X00880000");
            return;
        }
        // Made final only now, after the PIN checks, so the response callback can capture it.
        final EnginePKCS7 finalPkcs7Encoder = pkcs7Encoder;
        new SocketRequestPresenter(mContext).
                signSM2(companyId, appId, userId, signerId,
                        BusinessLocalPublicUtils.base64encode(hash), pin_server, q1,
                        BusinessLocalPublicUtils.getId(mContext, signerId), "", "", "",
                        new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object o) {
                        String key = analyzeEncryptedString(signerId, cipher_from_server);
                        byte[] k2 = BusinessLocalPublicUtils.base64decode(key);
                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(key) ||
                                k2 == null || k2.length == 0) {
                            sendMessage(101, "0X00310000");
                            return;
                        }
                        SocketResponseSM2Form socketResponseTestForm = (SocketResponseSM2Form) o;
                        final String r = socketResponseTestForm.Data.responseInfo.r;
                        final String s2 = socketResponseTestForm.Data.responseInfo.s2;
                        final String s3 = socketResponseTestForm.Data.responseInfo.s3;
                        if (r == null || s2 == null || s3 == null || r.isEmpty() ||
                                s2.isEmpty() || s3.isEmpty()) {
                            sendMessage(101, "0X00210000");
                            return;
                        }
                        final byte[] rBytes = BusinessLocalPublicUtils.base64decode(r);
                        final byte[] s2Bytes = BusinessLocalPublicUtils.base64decode(s2);
                        final byte[] s3Bytes = BusinessLocalPublicUtils.base64decode(s3);
                        if (rBytes == null || rBytes.length == 0 ||
                                s2Bytes == null || s2Bytes.length == 0 ||
                                s3Bytes == null || s3Bytes.length == 0) {
                            sendMessage(101, "0X00400000");
                            return;
                        }
                        byte[] signature = getSignature(k2, k1Byte, rBytes, s2Bytes, s3Bytes);
                        if (signature == null || signature.length == 0) {
                            sendMessage(101, "0X00850000");
                            return;
                        }
                        byte[] cmsbyte = new byte[0];
                        try {
                            cmsbyte = finalPkcs7Encoder.getEncoded(
                                    EngineSM2Result.parse(signature).getEncoded());
                        } catch (Exception ignore) {
                        }
                        if (cmsbyte == null || cmsbyte.length == 0) {
                            sendMessage(101, "0X008b0000");
                        } else {
                            sendMessage(100, BusinessLocalPublicUtils.base64encode(cmsbyte));
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                        sendMessage(101, socketResponseData.result);
                    }
                });
        backListenBaseListener(keyListener);
    }
}
