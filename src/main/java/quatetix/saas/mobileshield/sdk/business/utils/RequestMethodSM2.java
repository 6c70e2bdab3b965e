/*
 * Runs an SM2 key whose private side is split between the device and a server. The device keeps a
 * long-term share d1, encrypted under a key hashed from the PIN and user name. Each signature,
 * decryption or envelope opening joins a local native step with a server round trip. Public
 * methods check input, derive a server PIN hash with pinForServer and a local storage key with
 * keyForClientEncDec, and start a SocketRequestPresenter request; the response callback finishes
 * the work with native routines such as getSignature, clientDecrypt and combineDecrypt. Most
 * asynchronous results are posted as Android Messages to a handler that the method installs after
 * starting its request, and the handler fields are shared by every call on one instance. The
 * synchronous overloads use SyncSocketRequestPresenter and return values or throw
 * SyncMobileShieldException with the same codes.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import com.alibaba.fastjson.JSON;
import com.quatetix.engine.pkcs.EnginePKCS7;
import com.quatetix.engine.pkcs.PKCS10;
import com.quatetix.engine.sm.SM2;
import com.quatetix.engine.sm.SM2Result;
import com.quatetix.engine.sm.SM3Digest;
import com.quatetix.engine.util.Util;
import com.quatetix.engine.x509.EngineSM2PublicKey;
import com.quatetix.engine.x509.EngineSM2Result;
import com.quatetix.engine.x509.EngineX509Certificate;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.math.ec.ECPoint;
import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.KeyOperateException;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa.SocketResponseRSAForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.define.EncAndDec;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCounterListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.GenCertZXListener;
import quatetix.saas.mobileshield.sdk.business.listener.SignAndCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.presenter.SocketRequestPresenter;
import quatetix.saas.mobileshield.sdk.business.sync.presenter.SyncSocketRequestPresenter;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;
import quatetix.saas.mobileshield.sdk.postinfo.sync.define.SyncPostModelimpl;

/**
 * SM2 协同签名相关请求：消息回调句柄、密钥生成及获取token。
 *
 * Runs the client side of a split SM2 signature. The client makes a one-off key pair (k1 and its
 * point Q1), sends Q1 and a digest to the server, and the server answers with r, s2 and s3.
 * getSignature combines these with k1 and a locally decrypted token to give the final signature.
 * Results for the public methods come back through a BaseListener.
 *
 * 所有请求接口 安全实现方法集中类 SM2
 *
 * Instances rely on mContext being set before any method runs: it feeds the handlers, the key
 * store reads and every SocketRequestPresenter.
 *
 * RequestMethodSM2 provides the SM2 key, PIN and certificate operations of the SDK.
 *
 * SM2 request handling for the mobile shield client: key existence checks,
 * PIN changes, and digital envelope decryption with callbacks.
 *
 * SM2
 *
 * 商用国密版SDK
 */
public class RequestMethodSM2 {

    //本地方法常亮长度
    private final static int SM2_KEY_LENGTH = 256;
    private final static int SM2_PLAINTEXT_LENGTH = 32;
    private final static int SM2_SIGNATURE_LENGTH = 64;
    private final static int SM2_PRI_KEY_LENGTH = 32;
    private final static int SM2_PUB_KEY_LENGTH = 64;
    //摘要算法
    private final static String SM3_NAME = "SM3";
    /**
     * Context used for every storage read and write in BusinessLocalPublicUtils, for every
     * SocketRequestPresenter and for the handlers. The handlers hold it only through a
     * WeakReference and drop any result that arrives after it has been collected, so pending
     * callbacks are lost silently if the context goes away.
     */
    private Context mContext;
    //正常成功返回100
    private static final int NORMAL_OK = 100;
    //普通的请求返回异常101
    private static final int NORMAL_ERROR = 101;
    //SM2加密原文过长
    private final static int SM2_ENC_DATA_NO_SHORTER = 97;
    //各种回调函数句柄
    // Handlers are empty until a listener is registered
    // 默认处理的handler为空
    private BaseHandler mNormalHandler = null;
    /**
     * Receives batch signing results from batchSignSM2 and batchSignP7SM2. backListenBatchListener
     * replaces it on every batch call, and sendMessageBatchSuccess and sendMessageBatchError post
     * nothing while it is still null.
     */
    private BatchSignHandler mBatchHandler = null;
    /**
     * Routes the CUSCertResponseData results of generateKeyAndCert and updateCusCert.
     * backListenBaseCusCertListener replaces it on each such call, so only the listener of the
     * most recent call is reached.
     */
    private BaseCusCertHandler mBaseCusCertHandler = null;
    /**
     * Routes the list returned by decMultipleDataBX. Its class is an inner class, so while
     * messages are queued on it the handler also keeps this RequestMethodSM2 reachable.
     */
    private BaseBatchBXDecHandler mBaseBatchBXDecHandler = null;

    /**
     * Extra request headers, null until setHeaders is called. They go only to the PostModelimpl
     * and SyncPostModelimpl public-key lookups in keyExist and changePin; SocketRequestPresenter
     * and SyncSocketRequestPresenter requests are built without them.
     */
    private Map<String, String> headers = null;

    /**
     * Only stores the context. All handlers start as null and are created per call, so
     * constructing an instance issues no request and reads no storage; the native library has
     * already been loaded by the static block.
     */
    public RequestMethodSM2(Context context) {
        mContext = context;
    }

    static {
        // Runs once when the class is initialized and binds the native methods declared near the
        // end of the class. If the library cannot be found, System.loadLibrary throws
        // UnsatisfiedLinkError during class initialization, before any instance exists, rather
        // than at the first native call.
        System.loadLibrary("SM2Partition");
    }

    /**
     * Returns this so the call can be chained after the constructor. The map reference is stored
     * as given and read each time keyExist or changePin builds its post model, so later changes
     * the caller makes to the same map are seen by later calls.
     */
    public RequestMethodSM2 setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * 初始化算法服务，生成D1，并存储服务器返回的P
     *
     * @param companyId       公司ID
     * @param productId       产品ID
     * @param productKey      产品Key
     * @param productPassword 产品密码
     * @param userName        用户名称
     * @param pin             用户PIN
     * @param email           邮箱
     * @param location        地址
     * @param orgCode         机构代码
     * @param listener        监听器
     * @throws Exception 参数为空或为null
     */
    public void generateKeySM2(String companyId, String productId, String productKey, String productPassword,
                                 String userName, String pin, String email, String location, String orgCode,
                                 BaseListener listener) throws Exception {

        // Input problems are thrown as a plain Exception instead of going to the listener.
        // productId, productKey and productPassword are not among the checked fields; they reach
        // the presenter unchanged, even when null or empty.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(location) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(orgCode) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(email) || listener == null) {

            throw new Exception("parameterIsEmptyOrNull");
        } else {
            //生成D1和P1
            byte[] key = getD1AndP1();
            // Fresh key material comes from the native clientRegister through getD1AndP1. When the
            // result is null or empty, the listener is called at once on the calling thread, no
            // handler is installed and no request is made.
            if (key == null || key.length == 0) {
                listener.onError("0X00860000");
                return;
            }

            //从公钥中获取P点
            EccKeyPair pair = null;
            // A parse exception from EccKeyPair is discarded on purpose. pair stays null and the
            // check below turns that into the same listener error as empty native output, so
            // callers see one code for every key-generation failure.
            try {
                pair = new EccKeyPair(key);
            } catch (Exception e) {

            }

            if (pair == null || pair.getD() == null || pair.getD().length == 0
                    || pair.getEccPoint().toByte() == null || pair.getEccPoint().toByte().length == 0) {
                listener.onError("0X00860000");
                return;
            }
            // d1 is Base64-encoded here and captured only by the response callback. It reaches
            // storage through saveDAndP after the server has answered, so a failed request leaves
            // no new secret on the device.
            final String d1 = BusinessLocalPublicUtils.base64encode(pair.getD());
            // Only the public point P1 leaves the device. The server answers with its own point p,
            // and that p, not P1, becomes the stored public key and the success value.
            String p = BusinessLocalPublicUtils.base64encode(pair.getEccPoint().toByte());

            // This getId value is sent with the request and also appended to d1 before encryption
            // in saveDAndP. analyzeEncryptedString later compares the decrypted suffix with a
            // fresh getId call, so the stored secret only opens where getId returns the same
            // string.
            final String androidID = BusinessLocalPublicUtils.getId(mContext, userName);

            // Two different hashes come from the same PIN. pinForServer hashes pin + userName for
            // the server; keyForClientEncDec hashes pin + "0" + userName, or getId + userName, for
            // local encryption. With pin 1234 and user u1 the hashed texts are 1234u1 and 12340u1,
            // so the server never receives the local key.
            final String loUserPin = pinForServer(pin, userName);
            final String pinKey = keyForClientEncDec(pin, userName);

            // Both values are Base64 SM3 digests, so they are empty only if hashing or encoding
            // failed. The guard reports that case straight to the listener and starts no request.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(loUserPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinKey)) {
                listener.onError("0X00880000");
            } else {
                SocketRequestPresenter presenter = new SocketRequestPresenter(mContext);
                // This listener runs on whatever thread the presenter uses for its callbacks. It
                // therefore reports only through sendMessage, which hands the result to the
                // BaseHandler installed below and so to the thread that called generateKeySM2.
                SocketResponseListener responseListener = new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object object) {
                        // The cast assumes the presenter delivers a SocketResponseSM2Form for this
                        // request; any other type throws ClassCastException inside the callback,
                        // and no message is posted.
                        SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) object;
                        // This local p shadows the outer P1 string and holds the point returned by
                        // the server, which is the one that gets stored.
                        String p = socketResponseForm.Data.responseInfo.p;

                        // A missing point stops the flow with 0X00200000 before storage is
                        // touched, so an earlier stored key stays in place.
                        if (p == null || p.isEmpty()) {
                            sendMessage(NORMAL_ERROR, "0X00200000");
                        } else {
                            // saveDAndP writes the server point as the public key and the
                            // d1-plus-id text encrypted under the first 16 characters of pinKey.
                            // Success is reported only if both writes succeed; a failed write
                            // gives 0X00300000 although the server has already accepted the new
                            // key.
                            boolean isSaveOk = saveDAndP(userName, pinKey, d1, androidID, p);
                            if (isSaveOk == true) {
                                sendMessage(NORMAL_OK, p);
                            } else {
                                sendMessage(NORMAL_ERROR, "0X00300000");
                            }
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                        // The server's result code is passed through unchanged as the listener's
                        // error string.
                        sendMessage(NORMAL_ERROR, socketResponseData.result);
                    }
                };

                // The request is issued first and the BaseHandler second; the result reaches the
                // listener through whichever BaseHandler mNormalHandler holds at the moment the
                // callback calls sendMessage.
                presenter.generateKeySM2(companyId, productId, productKey, productPassword,
                        userName, loUserPin, p, androidID,
                        email, location, orgCode, responseListener);

                // Installs a new BaseHandler for this listener and replaces any earlier one.
                // Handler's no-argument constructor binds to the current thread's Looper, so this
                // method has to be called on a Looper thread such as the main thread, and the
                // listener then runs on that thread.
                backListenBaseListener(listener);
            }
        }
    }

    /**
     * 生成秘密因子
     * @param companyId       公司ID
     * @param productId       产品ID
     * @param productKey      产品Key
     * @param productPassword 产品密码
     * @param userName        用户名称
     * @param pin             用户PIN
     * @param listener        监听器
     * @throws Exception      参数为空或为null
     */
    public void generateKeySM2(String companyId, String productId, String productKey, String productPassword,
                                 String userName, String pin,
                                 BaseListener listener) throws Exception {
        // Same checks as the nine-argument overload without email, location and orgCode, which
        // this variant neither needs nor sends; failures are thrown, not reported.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        } else {
            //生成D1和P1
            byte[] key = getD1AndP1();
            // Native key generation through clientRegister; an empty result goes straight to the
            // listener, synchronously on the calling thread, and the method stops.
            if (key == null || key.length == 0) {
                listener.onError("0X00860000");
                return;
            }

            //从公钥中获取P点
            EccKeyPair pair = null;
            try {
                // Exceptions while parsing the native output are discarded; a null pair is handled
                // by the check that follows, with the same error code as an empty result.
                pair = new EccKeyPair(key);
            } catch (Exception e) {

            }

            // The pair counts as usable only when both its private scalar and its encoded point
            // are non-empty; either part missing stops the call before any network traffic.
            if (pair == null || pair.getD() == null || pair.getD().length == 0
                    || pair.getEccPoint().toByte() == null || pair.getEccPoint().toByte().length == 0) {
                listener.onError("0X00860000");
                return;
            }

            // Kept for the callback, where it is encrypted and stored once the server has returned
            // its point.
            final String d1 = BusinessLocalPublicUtils.base64encode(pair.getD());
            String p = BusinessLocalPublicUtils.base64encode(pair.getEccPoint().toByte());

            // getId value for this user; the same value is appended before local encryption and
            // compared again whenever the secret is read back.
            final String androidID = BusinessLocalPublicUtils.getId(mContext, userName);

            // Server and client hashes are derived separately, so the server receives pinForServer
            // only and the local encryption key stays on the device.
            final String loUserPin = pinForServer(pin, userName);
            final String pinKey = keyForClientEncDec(pin, userName);

            // Either hash being empty is reported directly to the listener; in that case no
            // request is made and no handler is installed.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(loUserPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinKey)) {
                listener.onError("0X00880000");
            } else {
                SocketRequestPresenter presenter = new SocketRequestPresenter(mContext);
                SocketResponseListener responseListener = new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object object) {
                        SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) object;

                        // The server's point is read from responseInfo; an absent or empty value
                        // maps to 0X00200000 without touching storage.
                        String p = socketResponseForm.Data.responseInfo.p;

                        if (p == null || p.isEmpty()) {
                            sendMessage(NORMAL_ERROR, "0X00200000");
                        } else {
                            // Writes the public key and the encrypted d1 together; a failure in
                            // either write yields 0X00300000 even though the server already holds
                            // the new key.
                            boolean isSaveOk = saveDAndP(userName, pinKey, d1, androidID, p);
                            if (isSaveOk == true) {
                                sendMessage(NORMAL_OK, p);
                            } else {
                                sendMessage(NORMAL_ERROR, "0X00300000");
                            }
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                        sendMessage(NORMAL_ERROR, socketResponseData.result);
                    }
                };

                // Same request as the longer overload, without the email, location and orgCode
                // fields.
                presenter.generateKeySM2(companyId, productId, productKey, productPassword,
                        userName, loUserPin, p, androidID, responseListener);

                // The handler for this listener replaces any earlier one, so the result of a
                // still-pending earlier call on this instance would be delivered to this listener
                // instead.
                backListenBaseListener(listener);
            }
        }
    }

    /**
     * Registers a user and generates a key in one call, then requests a certificate. The listener
     * sees success only after both server steps have succeeded and the key has been saved locally.
     */
    public void generateUserAndKeySM2(String companyId, String packageName, String secretKey,
                                        String productPassword, String userName, String pin,
                                        String cardNum, String phone, String email, String cardType,
                                        BaseListener listener) throws Exception {
        // Only companyId, userName, pin and the listener are required; packageName, secretKey,
        // productPassword and the personal fields go to the server as given.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // Reads any public key already stored for this user and sends it as backupPubKey; when
        // nothing is stored the map or its entry is null and null is sent.
        HashMap<String, String> pubkeyHM = BusinessLocalPublicUtils.readPubKey(mContext, userName,
                "SM2", SM2_KEY_LENGTH);

        String backupPubKey = null;

        // readPubKey may return null; the stored key is then simply absent from the request.
        if (pubkeyHM != null) {
            backupPubKey = pubkeyHM.get("PUBKEYSM2256");
        }

        // Native generation of the new d1 and P1 happens even when a key is already stored; the
        // new one replaces it only after the server answers.
        byte[] key = getD1AndP1();
        if (key == null || key.length == 0) {
            listener.onError("0X00860000");
            return;
        }

        //从公钥中获取P点
        EccKeyPair pair = null;
        try {
            pair = new EccKeyPair(key);
        } catch (Exception e) {
        }

        if (pair == null || pair.getD() == null || pair.getD().length == 0
                || pair.getEccPoint().toByte() == null || pair.getEccPoint().toByte().length == 0) {
            listener.onError("0X00860000");
            return;
        }

        final String d1 = BusinessLocalPublicUtils.base64encode(pair.getD());
        // P1 of the new pair, Base64-encoded; it is the only key part sent in the registration
        // request.
        final String p = BusinessLocalPublicUtils.base64encode(pair.getEccPoint().toByte());
        final String androidID = BusinessLocalPublicUtils.getId(mContext, userName);

        final String loUserPin = pinForServer(pin, userName);
        final String pinKey = keyForClientEncDec(pin, userName);

        // Unlike the two generateKeySM2 overloads this branch returns explicitly; the else below
        // runs only when both hashes exist.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(loUserPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinKey)) {
            listener.onError("0X00880000");
            return;
        } else {
            SocketRequestPresenter presenter = new SocketRequestPresenter(mContext);
            SocketResponseListener responseListener = new SocketResponseListener() {
                @Override
                public void onSuccess(Object object) {
                    // Cast assumes a SocketResponseSM2Form; the first response of the chain
                    // carries the server point.
                    SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) object;
                    // Server point from the registration step; an empty value stops the flow with
                    // 0X00200000 before any save or certificate request.
                    String p = socketResponseForm.Data.responseInfo.p;
                    if (p == null || p.isEmpty()) {
                        sendMessage(NORMAL_ERROR, "0X00200000");
                    } else {
                        //保存d1和服务器返回的P
                        boolean isSaveOk = saveDAndP(userName, pinKey, d1, androidID, p);
                        // The certificate is requested only after the key has been stored locally,
                        // so a certificate failure leaves a saved key that the server already
                        // knows about.
                        if (true == isSaveOk) {
                            // A second presenter issues the certificate request from inside the
                            // first callback, chaining the two server calls in order.
                            SocketRequestPresenter presenter = new SocketRequestPresenter(mContext);
                            SocketResponseListener responseListener = new SocketResponseListener() {
                                @Override
                                public void onSuccess(Object object) {
                                    SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) object;
                                    // The certificate response must carry an encryption
                                    // certificate, an encrypted private key and a signing
                                    // certificate; any one missing or empty counts as failure.
                                    SocketResponseSM2Data.ResponseCert responseCert = socketResponseForm.Data.responseCert;
                                    if (responseCert == null || BusinessLocalPublicUtils.parameterIsEmptyOrNull(responseCert.encCert)
                                            || BusinessLocalPublicUtils.parameterIsEmptyOrNull(responseCert.encPrivateKey)
                                            || BusinessLocalPublicUtils.parameterIsEmptyOrNull(responseCert.signCert)) {
                                        // Certificate-step failures call listener.onError directly
                                        // on the presenter's callback thread instead of going
                                        // through the handler, with the server result code as
                                        // given.
                                        listener.onError(socketResponseForm.Data.result);
                                        return;
                                    }

                                    // The success value is the server point p from the first
                                    // response, captured from the enclosing callback; the
                                    // certificate fields are checked but not returned to the
                                    // caller.
                                    sendMessage(NORMAL_OK, p);
                                }

                                @Override
                                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                                    // Network errors of the certificate step also bypass the
                                    // handler and reach the listener on the callback thread.
                                    listener.onError(socketResponseData.result);
                                }
                            };

                            // getId is called again here with the same user name, so the
                            // certificate request carries the same id as the registration.
                            presenter.genSM2CertZXSM2(companyId, packageName, secretKey, userName, loUserPin,
                                    BusinessLocalPublicUtils.getId(mContext, userName), cardNum, phone, email, cardType, responseListener);
                        } else {
                            // A failed save stops the chain before the certificate request is
                            // made.
                            sendMessage(NORMAL_ERROR, "0X00300000");
                        }
                    }
                }

                // Registration failures go through the handler, unlike the certificate-step
                // failures above.
                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                    sendMessage(NORMAL_ERROR, socketResponseData.result);
                }
            };
            // backupPubKey is null when no key was stored before this call.
            presenter.generateUserAndKeySM2(companyId, packageName, secretKey, productPassword, userName,
                    loUserPin, p, androidID, backupPubKey, responseListener);

            // Installed after the first request starts; only messages sent through sendMessage in
            // this chain reach it.
            backListenBaseListener(listener);
        }
    }

    //获取token
    public void getToken(String companyId, String productId, String productKey, String userName, String pin,
                           BaseListener listener) throws Exception {
        // Same input checks as generateKeySM2; a token is obtained by presenting a freshly
        // generated public point with the server PIN hash.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        } else {
            // A new native pair is generated for every token request; only its point is used, and
            // the private scalar is neither stored nor returned.
            byte[] key = getD1AndP1();
            if (key == null || key.length == 0) {
                listener.onError("0X00860000");
                return;
            }

            //从公钥中获取P点
            EccKeyPair pair = null;
            try {
                pair = new EccKeyPair(key);
            } catch (Exception e) {
            }

            if (pair == null || pair.getD() == null || pair.getD().length == 0
                    || pair.getEccPoint().toByte() == null || pair.getEccPoint().toByte().length == 0) {
                listener.onError("0X00860000");
                return;
            }
            // P1 of the fresh pair, Base64-encoded, is the only key material in the request.
            String p = BusinessLocalPublicUtils.base64encode(pair.getEccPoint().toByte());

            final String androidID = BusinessLocalPublicUtils.getId(mContext, userName);

            // Both hashes must be non-empty for the request to go ahead; only loUserPin is part of
            // the request.
            final String loUserPin = pinForServer(pin, userName);
            final String pinKey = keyForClientEncDec(pin, userName);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(loUserPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinKey)) {
                listener.onError("0X00880000");
            } else {
                SocketRequestPresenter presenter = new SocketRequestPresenter(mContext);
                SocketResponseListener responseListener = new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object object) {
                        SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) object;
                        // The token string reaches the listener exactly as the server sent it; no
                        // emptiness check is applied here.
                        sendMessage(NORMAL_OK, socketResponseForm.Data.token);
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                        sendMessage(NORMAL_ERROR, socketResponseData.result);
                    }
                };

                presenter.getToken(companyId, productId, productKey, userName, loUserPin,
                        p, androidID, responseListener);

                backListenBaseListener(listener);
            }
        }
    }

    /**
     * Delivers one BaseListener's results on the Looper thread that created it. what is NORMAL_OK
     * or NORMAL_ERROR, and obj carries the String payload that sendMessage posted.
     */
    private static class BaseHandler extends Handler {
        /**
         * Weak so that a queued result does not keep the context alive; once it has been
         * collected, handleMessage ignores every message.
         */
        private final WeakReference<Context> mContextWeakReference;
        private final BaseListener mBaseListener;

        /**
         * The listener is held strongly for the handler's lifetime, which ends when the handler is
         * replaced and its queue is empty.
         */
        BaseHandler(Context mContext, BaseListener mBaseListener) {
            this.mContextWeakReference = new WeakReference<>(mContext);
            this.mBaseListener = mBaseListener;
        }

        @Override
        public void handleMessage(Message msg) {
            // When the context has been collected the message is dropped and the listener is not
            // called at all.
            Context loContext = this.mContextWeakReference.get();
            if (loContext != null) {
                switch (msg.what) {
                    case NORMAL_OK: {
                        // Exceptions thrown by onSuccess, including a ClassCastException if obj is
                        // not a String, are caught and printed so they do not propagate into the
                        // Looper; the onError branch below has no such guard.
                        try {
                            String Result = (String) msg.obj;
                            mBaseListener.onSuccess(Result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }

                    // Error payloads are cast to String the same way; every error path in this
                    // class posts a String code.
                    case NORMAL_ERROR: {
                        String Result = (String) msg.obj;
                        mBaseListener.onError(Result);
                        break;
                    }

                    // Other what values are ignored; sendMessage posts only NORMAL_OK (100) and
                    // NORMAL_ERROR (101).
                    default: {
                        break;
                    }
                }

            }
        }
    }

    /**
     * Turns batch messages into BatchSignListener calls. Success carries a HashMap from index
     * strings to Base64 results; failure carries the failing entry's index in arg1 and the code in
     * obj.
     */
    private static class BatchSignHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final BatchSignListener mBatchSignListener;

        BatchSignHandler(Context mContext, BatchSignListener mBatchSignListener) {
            this.mContextWeakReference = new WeakReference<>(mContext);
            this.mBatchSignListener = mBatchSignListener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context loContext = this.mContextWeakReference.get();
            if (loContext != null) {
                switch (msg.what) {
                    case NORMAL_OK: {
                        // The cast is guarded so a wrong payload type leaves the map null, which
                        // is reported as failure of index 0 with 0X00440000 instead of throwing.
                        HashMap loSignatureArray = null;

                        try {
                            loSignatureArray = (HashMap) msg.obj;
                        } catch (Exception e) {
                        }

                        // A null map also covers a success message posted without a payload.
                        if (loSignatureArray != null) {
                            mBatchSignListener.onSuccess(loSignatureArray);
                        } else {
                            mBatchSignListener.onError(0, "0X00440000");
                        }

                        break;
                    }

                    case NORMAL_ERROR: {
                        // arg1 holds the index that sendMessageBatchError received, so the
                        // listener learns which entry failed.
                        mBatchSignListener.onError(msg.arg1, (String) msg.obj);
                        break;
                    }

                    default: {
                        break;
                    }
                }

            }
        }
    }

    /**
     * Same weak-context rule as BaseHandler, but both outcomes carry a CUSCertResponseData, so
     * errors also bring errorCode and errorMsg fields.
     */
    private static class BaseCusCertHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final BaseCertListener mBaseCertListener;

        BaseCusCertHandler(Context mContext, BaseCertListener mBaseCertListener) {
            this.mContextWeakReference = new WeakReference<>(mContext);
            this.mBaseCertListener = mBaseCertListener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context loContext = this.mContextWeakReference.get();
            if (loContext != null) {
                switch (msg.what) {
                    case NORMAL_OK: {
                        // Cast without a guard; generateKeyAndCert and updateCusCert post only
                        // CUSCertResponseData objects to this handler.
                        CUSCertResponseData loCusCert = (CUSCertResponseData) msg.obj;
                        mBaseCertListener.onCertSuccess(loCusCert);
                        break;
                    }

                    case NORMAL_ERROR: {
                        // Error results use the same data type, so a listener reads errorCode in
                        // both callbacks.
                        mBaseCertListener.onCertError((CUSCertResponseData) msg.obj);
                        break;
                    }

                    default: {
                        break;
                    }
                }

            }
        }
    }

    /**
     * Unlike the other handlers this one is an inner class, so each instance also holds this
     * RequestMethodSM2. Success carries a List and failure a String code.
     */
    private class BaseBatchBXDecHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final BXBatchEncKeyDecListener mBXBatchEncKeyDecListener;

        BaseBatchBXDecHandler(Context mContext, BXBatchEncKeyDecListener mBXBatchEncKeyDecListener) {
            this.mContextWeakReference = new WeakReference<>(mContext);
            this.mBXBatchEncKeyDecListener = mBXBatchEncKeyDecListener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context loContext = this.mContextWeakReference.get();
            if (loContext != null) {
                switch (msg.what) {
                    case NORMAL_OK: {
                        // The raw list posted by decMultipleDataBX, the server's BxCipherDecObj
                        // entries.
                        List encDec = (List) msg.obj;
                        mBXBatchEncKeyDecListener.onSuccess(encDec);
                        break;
                    }

                    case NORMAL_ERROR: {
                        // Failure payloads are always String codes from sendBatchBXDecMessage.
                        mBXBatchEncKeyDecListener.onError((String) msg.obj);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }


    /**
     * Per-request handler used by the batch helpers: arg1 carries the entry index, obj the Base64
     * result or error code, and both go to one BaseCounterListener.
     */
    private static class CounterHandler extends Handler {

        private final WeakReference<Context> mContextWeakReference;
        private final BaseCounterListener mCounterListener;

        /**
         * The listener is an anonymous BaseCounterListener from the batch method that merges
         * results by index.
         */
        CounterHandler(Context context, BaseCounterListener counterListener) {
            this.mContextWeakReference = new WeakReference<>(context);
            this.mCounterListener = counterListener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContextWeakReference.get();
            // Same rule as the other handlers: without a live context no callback is made.
            if (context == null) {
                return;
            }
            // Unmatched what values fall through the switch and nothing is called.
            switch (msg.what) {
                case NORMAL_OK:
                    mCounterListener.onSuccess(msg.arg1, (String) msg.obj);
                    break;
                case NORMAL_ERROR:
                    mCounterListener.onError(msg.arg1, (String) msg.obj);
                    break;
            }
        }
    }

    /**
     * 生成证书
     *
     * @param appId     应用id
     * @param appKey    应用密钥
     * @param appSecret 应用密钥
     * @param subject   证书内容
     * @param username  用户名
     * @param pin       用户密码
     * @param hashAlg   hash算法
     * @param ext1      扩展字段1
     * @param ext2      扩展字段2
     * @param ext3      扩展字段3
     * @param listener  listener
     */
    public void generateCSRSM2(final String appId, final String appKey,
                               final String appSecret, String subject,
                               final String username, final String pin,
                               final String hashAlg, final String ext1,
                               final String ext2, final String ext3,
                               final BaseListener listener) throws Exception {
        // appSecret, subject and hashAlg are required in addition to the user fields; appKey and
        // the ext fields may be null or empty.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(appSecret)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || listener == null
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(subject)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)) {
            throw new Exception("parameterIsEmptyOrNull");
        } else {
            // Checked before any storage read, so an unsupported algorithm never leads to a
            // request; SM3 is the only value accepted.
            if (!"SM3".equals(hashAlg)) {
                //目前就SM3 hash。（CSR支持的hash算法）
                throw new Exception("getCSR_SM2:hashAlg " + hashAlg
                        + " not supported");
            }
            // Holds the stored public key text, or stays null if none was found.
            String pubKeyStr = null;
            // 读取公钥
            HashMap<String, String> pubKey = BusinessLocalPublicUtils.readPubKey(mContext, username,
                    "SM2", 256);
            // readPubKey may return null when nothing is stored; the entry under PUBKEYSM2256 is
            // the server point saved at key generation.
            if (pubKey != null) {
                pubKeyStr = pubKey.get("PUBKEYSM2256");
            }
            // A missing key is reported synchronously; the certification request cannot be built
            // without it.
            if (pubKeyStr == null || pubKeyStr.isEmpty()) {
                listener.onError("0X00310000");

            } else {
                // A null decode means the stored string is not Base64; an empty array passes this
                // check and is left to EngineSM2PublicKey.parse.
                byte[] ASN1Data = BusinessLocalPublicUtils.base64decode(pubKeyStr);
                if (ASN1Data == null) {
                    listener.onError("0X00400000");
                } else {
                    // 解析ASN1格式
                    EngineSM2PublicKey publicKey = EngineSM2PublicKey
                            .parse(ASN1Data);
                    // The subject goes through X509Name, so it must be a distinguished name
                    // X509Name accepts, such as CN=u1,O=org. Parse failures are printed and end as
                    // 0X00710000.
                    PKCS10 pkcs10 = null;
                    try {
                        // PKCS10 ties the subject, the algorithm name and the public key into one
                        // request object that is signed later.
                        pkcs10 = PKCS10.getInstance(new X509Name(subject),
                                hashAlg, publicKey);
                    } catch (IOException | IllegalArgumentException e) {
                        System.out.println(e);
                    }
                    // A null request object means the subject or key was rejected.
                    if (pkcs10 == null) {
                        listener.onError("0X00710000");
                    } else {
                        byte[] data = null;
                        try {
                            // This is the digest of the request info that the split signature will
                            // cover; an IOException leaves it null.
                            data = pkcs10.getRequestInfoDigestEncoded();
                        } catch (IOException ignored) {
                        }
                        if (data == null) {
                            throw new Exception("getCSR_SM2:plaintext is Null");
                        } else {
                            // The split protocol signs one 32-byte value and an SM3 digest is 32
                            // bytes, so other lengths are thrown to the caller rather than
                            // reported to the listener.
                            if (data.length != 32) {
                                throw new Exception(
                                        "wrong plaintext length: " + data.length);
                            } else {
                                // The digest travels to the server in Base64 in the plaintext
                                // field of the signing request.
                                final String plaintext64 = BusinessLocalPublicUtils.base64encode(data);
                                // A one-off pair for this signature, separate from the long-term
                                // d1: k1 stays on the device and Q1 goes to the server.
                                byte[] k1AndQ1 = getK1AndQ1();
                                // 从shared随机生成公私钥对
                                EccKeyPair keyPair = null;
                                if (k1AndQ1 == null || k1AndQ1.length == 0) {
                                    listener.onError("0X00870000");
                                } else {
                                    try {
                                        keyPair = new EccKeyPair(k1AndQ1);
                                    } catch (Exception ignored) {
                                    }
                                    // Both the point and the scalar must be non-empty; a failed
                                    // parse or empty part gives 0X00870000.
                                    if (keyPair == null
                                            || keyPair.getEccPoint().toByte() == null
                                            || keyPair.getEccPoint().toByte().length == 0
                                            || keyPair.getD() == null
                                            || keyPair.getD().length == 0) {
                                        listener.onError("0X00870000");
                                    } else {
                                        // k1 is captured by the callback and combined there with
                                        // the stored d1 and the server values; it is never written
                                        // to storage.
                                        final byte[] k1Byte = keyPair.getD();
                                        // Q1 in Base64 is the only part of the one-off pair that
                                        // leaves the device.
                                        final String q1Point64 = BusinessLocalPublicUtils.base64encode(keyPair
                                                .getEccPoint().toByte());
                                        // The server hash authenticates the request; the client
                                        // hash decrypts the stored d1 after the server replies.
                                        final String pinForServer = pinForServer(
                                                pin, username);
                                        final String keyStr = keyForClientEncDec(
                                                pin, username);
                                        // Either hash empty means no request and a direct listener
                                        // call with 0X00880000.
                                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinForServer)
                                                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyStr)) {
                                            listener.onError("0X00880000");
                                        } else {
                                            // 构造请求服务器
                                            final PKCS10 finalPkcs1 = pkcs10;
                                            // The request digest is sent through the same signSM2
                                            // request as an ordinary signature, with ext1 to ext3
                                            // passed through.
                                            SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
                                            // getId is sent alongside, matching the value stored
                                            // with d1.
                                            socketRequestPresenter.signSM2(appId, appKey, appSecret, username, plaintext64, pinForServer, q1Point64,
                                                    BusinessLocalPublicUtils.getId(mContext, username), ext1, ext2, ext3, new SocketResponseListener() {
                                                        @Override
                                                        public void onSuccess(Object response) {
                                                            // The stored d1 is decrypted only after a successful
                                                            // reply; a wrong PIN-derived key or another getId
                                                            // value makes analyzeEncryptedString return an empty
                                                            // string, reported as 0X00310000.
                                                            String token = analyzeEncryptedString(username, keyStr);
                                                            // 解析出token
                                                            byte[] tokenByte = BusinessLocalPublicUtils.base64decode(token);
                                                            // Both the string and its decoded bytes must be
                                                            // non-empty for the signature to be built.
                                                            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(token)
                                                                    || tokenByte == null
                                                                    || tokenByte.length == 0) {
                                                                sendMessage(NORMAL_ERROR, "0X00310000");
                                                            } else {
                                                                // r, s2 and s3 are the server's contribution; all
                                                                // three must be present, else 0X00210000.
                                                                SocketResponseSM2Form responseForm = (SocketResponseSM2Form) response;
                                                                String r = responseForm.Data.responseInfo.r;
                                                                String s2 = responseForm.Data.responseInfo.s2;
                                                                String s3 = responseForm.Data.responseInfo.s3;
                                                                // An empty string counts the same as a missing
                                                                // field.
                                                                if (r == null || s2 == null || s3 == null
                                                                        || r.isEmpty() || s2.isEmpty() || s3.isEmpty()) {
                                                                    sendMessage(NORMAL_ERROR, "0X00210000");
                                                                } else {
                                                                    // Each Base64 value must decode to a non-empty
                                                                    // array; a failed decode of any of them gives
                                                                    // 0X00400000.
                                                                    byte[] rByte = BusinessLocalPublicUtils.base64decode(r);
                                                                    byte[] s2Byte = BusinessLocalPublicUtils.base64decode(s2);
                                                                    byte[] s3Byte = BusinessLocalPublicUtils.base64decode(s3);
                                                                    // Checked together, so the error does not say which
                                                                    // value failed.
                                                                    if (rByte == null || rByte.length == 0
                                                                            || s2Byte == null || s2Byte.length == 0
                                                                            || s3Byte == null || s3Byte.length == 0) {
                                                                        sendMessage(NORMAL_ERROR, "0X00400000");
                                                                    } else {
                                                                        // 生成签名值 然后设置CSR里面
                                                                        byte[] signatureRS = getSignature(tokenByte, k1Byte, rByte, s2Byte, s3Byte);
                                                                        // getSignature combines d1, k1, r, s2 and s3 in
                                                                        // native code into the raw signature; an empty
                                                                        // result means the combination failed and is
                                                                        // reported as 0X00850000.
                                                                        if (signatureRS == null || signatureRS.length == 0) {
                                                                            sendMessage(NORMAL_ERROR, "0X00850000");
                                                                        } else {
                                                                            // 转ASN1格式
                                                                            try {
                                                                                // The raw signature is parsed by EngineSM2Result and
                                                                                // re-encoded into the form the request takes; if
                                                                                // parsing throws, the exception is printed,
                                                                                // setSignature is skipped, and the encoding step
                                                                                // below decides the outcome.
                                                                                EngineSM2Result engineSM2Result = EngineSM2Result.parse(signatureRS);
                                                                                byte[] signature = engineSM2Result.getEncoded();
                                                                                // setSignature completes the request object that
                                                                                // produced the signed digest.
                                                                                finalPkcs1.setSignature(signature);
                                                                            } catch (IOException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                            String csrStr;
                                                                            try {
                                                                                // Any exception while encoding the finished request
                                                                                // leaves csrStr null, which maps to 0X00730000
                                                                                // below.
                                                                                csrStr = BusinessLocalPublicUtils.base64encode(finalPkcs1
                                                                                        .getEncoded());
                                                                            } catch (Exception e) {
                                                                                csrStr = null;
                                                                            }
                                                                            // parameterIsEmptyOrNull treats null and empty
                                                                            // alike.
                                                                            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(csrStr)) {
                                                                                sendMessage(NORMAL_ERROR, "0X00730000");
                                                                            } else {
                                                                                // The result is the whole signed request,
                                                                                // Base64-encoded.
                                                                                sendMessage(NORMAL_OK, csrStr);
                                                                            }
                                                                        }

                                                                    }
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(SocketResponseForm.SocketResponseData error) {
                                                            sendMessage(NORMAL_ERROR, error.result);
                                                        }
                                                    });


                                            // Installs the handler after the request is issued;
                                            // the early errors above used the listener directly
                                            // and never pass through it.
                                            backListenBaseListener(listener);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * SM2签名
     *
     * @param appId     应用id
     * @param appKey    应用密钥
     * @param appSecret 应用密钥
     * @param username  用户名
     * @param pin       用户密码
     * @param data      要签名的信息
     * @param ext1      扩展字段1
     * @param ext2      扩展字段2
     * @param ext3      扩展字段3
     * @param listener  listener
     */
    public void signSM2(final String appId, final String appKey,
                        final String appSecret, String username, final String pin,
                        byte[] data, final String ext1, final String ext2,
                        final String ext3, final BaseListener listener) throws Exception {
        // Null or empty data is thrown rather than reported; the listener is required because
        // every later outcome goes to it.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || listener == null
                || data == null || data.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // Only a 32-byte digest is accepted, because the server and the native combination work on
        // a single hash value; the message has to be hashed before this call.
        if (data.length != 32) {
            throw new Exception("wrong plaintext length: " + data.length);
        }
        // The digest is sent to the server in Base64 as it is, without being hashed again.
        final String plaintext64 = BusinessLocalPublicUtils.base64encode(data);
        // A new native pair is requested through clientBusiness for each call, so each signature
        // has its own k1.
        byte[] k1AndQ1 = getK1AndQ1();
        // 从shared随机生成公私钥对
        EccKeyPair keyPair = null;
        // Empty native output ends the call with 0X00870000 through a direct listener call.
        if (k1AndQ1 == null || k1AndQ1.length == 0) {
            listener.onError("0X00870000");
        } else {
            try {
                keyPair = new EccKeyPair(k1AndQ1);
            } catch (Exception ignored) {
            }
            if (keyPair == null || keyPair.getEccPoint().toByte() == null
                    || keyPair.getEccPoint().toByte().length == 0
                    || keyPair.getD() == null
                    || keyPair.getD().length == 0) {
                listener.onError("0X00870000");
            } else {
                // k1 stays in memory for the callback; Q1 is the only part sent.
                final byte[] k1Byte = keyPair.getD();
                final String q1Point64 = BusinessLocalPublicUtils.base64encode(keyPair.getEccPoint()
                        .toByte());
                // pinForServer goes with the request; keyStr is kept to decrypt the stored d1 in
                // the callback.
                final String pinForServer = pinForServer(pin, username);
                final String keyStr = keyForClientEncDec(pin, username);
                // Direct listener call on failure, before any handler is installed.
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinForServer)
                        || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyStr)) {
                    listener.onError("0X00880000");
                } else {
                    // 构造请求服务器
                    SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
                    // ext1 to ext3 are forwarded to the server as given.
                    socketRequestPresenter.signSM2(appId, appKey, appSecret, username, plaintext64, pinForServer, q1Point64,
                            BusinessLocalPublicUtils.getId(mContext, username), ext1, ext2, ext3, new SocketResponseListener() {
                                @Override
                                public void onSuccess(Object response) {
                                    // d1 is decrypted in the callback, so the local secret is
                                    // opened only after the server has accepted the request.
                                    String token = analyzeEncryptedString(username, keyStr);
                                    // 解析出token
                                    byte[] tokenByte = BusinessLocalPublicUtils.base64decode(token);
                                    // An empty result from analyzeEncryptedString means the key or
                                    // id did not match, reported as 0X00310000.
                                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(token)
                                            || tokenByte == null
                                            || tokenByte.length == 0) {
                                        sendMessage(NORMAL_ERROR, "0X00310000");
                                    } else {
                                        // The response is cast to SocketResponseSM2Form and
                                        // responseInfo is read without a null check.
                                        SocketResponseSM2Form responseForm = (SocketResponseSM2Form) response;
                                        String r = responseForm.Data.responseInfo.r;
                                        String s2 = responseForm.Data.responseInfo.s2;
                                        String s3 = responseForm.Data.responseInfo.s3;
                                        // All three server values must be non-empty.
                                        if (r == null || s2 == null || s3 == null
                                                || r.isEmpty() || s2.isEmpty() || s3.isEmpty()) {
                                            sendMessage(NORMAL_ERROR, "0X00210000");
                                        } else {
                                            // All three must decode; otherwise 0X00400000.
                                            byte[] rByte = BusinessLocalPublicUtils.base64decode(r);
                                            byte[] s2Byte = BusinessLocalPublicUtils.base64decode(s2);
                                            byte[] s3Byte = BusinessLocalPublicUtils.base64decode(s3);
                                            if (rByte == null || rByte.length == 0
                                                    || s2Byte == null || s2Byte.length == 0
                                                    || s3Byte == null || s3Byte.length == 0) {
                                                sendMessage(NORMAL_ERROR, "0X00400000");
                                            } else {
                                                // 生成签名值
                                                byte[] signatureRS = getSignature(tokenByte, k1Byte, rByte, s2Byte, s3Byte);
                                                // Native combination of d1, k1, r, s2 and s3; an
                                                // empty array becomes 0X00850000.
                                                if (signatureRS == null || signatureRS.length == 0) {
                                                    sendMessage(NORMAL_ERROR, "0X00850000");
                                                } else {
                                                    // 返回签名值
                                                    String sign = BusinessLocalPublicUtils.base64encode(signatureRS);
                                                    // The raw signature goes to the listener in Base64;
                                                    // unlike generateCSRSM2 no EngineSM2Result
                                                    // re-encoding is applied.
                                                    sendMessage(NORMAL_OK, sign);
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(SocketResponseForm.SocketResponseData error) {
                                    // The server's result code is forwarded as the error.
                                    sendMessage(NORMAL_ERROR, error.result);
                                }
                            });
                    // The handler is installed after the request is started and replaces any
                    // earlier BaseHandler.
                    backListenBaseListener(listener);
                }
            }
        }
    }

    /**
     * SM2签名并获取签名证书
     *
     * @param appId     应用id
     * @param appKey    应用密钥
     * @param appSecret 应用密钥
     * @param username  用户名
     * @param pin       用户密码
     * @param data      要签名的信息
     * @param listener  listener
     */
    public void signAndCertSM2(final String appId, final String appKey,
                               final String appSecret, String username, final String pin,
                               byte[] data, final SignAndCertListener listener) throws Exception {
        // Same validation as signSM2; this request has no ext fields.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || listener == null
                || data == null || data.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // Same 32-byte rule as signSM2.
        if (data.length != 32) {
            throw new Exception("wrong plaintext length: " + data.length);
        }
        // Base64 digest sent as the plaintext field.
        final String plaintext64 = BusinessLocalPublicUtils.base64encode(data);
        byte[] k1AndQ1 = getK1AndQ1();
        // 从shared随机生成公私钥对
        EccKeyPair keyPair = null;
        if (k1AndQ1 == null || k1AndQ1.length == 0) {
            // This method never installs a handler: every outcome, early errors included, calls
            // the listener directly.
            listener.onError("0X00870000");
        } else {
            try {
                keyPair = new EccKeyPair(k1AndQ1);
            } catch (Exception ignored) {
            }
            if (keyPair == null || keyPair.getEccPoint().toByte() == null
                    || keyPair.getEccPoint().toByte().length == 0
                    || keyPair.getD() == null
                    || keyPair.getD().length == 0) {
                listener.onError("0X00870000");
            } else {
                final byte[] k1Byte = keyPair.getD();
                final String q1Point64 = BusinessLocalPublicUtils.base64encode(keyPair.getEccPoint()
                        .toByte());
                final String pinForServer = pinForServer(pin, username);
                final String keyStr = keyForClientEncDec(pin, username);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinForServer)
                        || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyStr)) {
                    listener.onError("0X00880000");
                } else {
                    // 构造请求服务器
                    SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
                    // One request returns the server's signature values and the signing
                    // certificate.
                    socketRequestPresenter.signAndCertSM2(appId, appKey, appSecret, username, plaintext64, pinForServer, q1Point64,
                            BusinessLocalPublicUtils.getId(mContext, username), new SocketResponseListener() {
                                @Override
                                public void onSuccess(Object response) {
                                    // Callback code runs on the presenter's callback thread, and
                                    // so do the listener calls it makes.
                                    String token = analyzeEncryptedString(username, keyStr);
                                    // 解析出token
                                    byte[] tokenByte = BusinessLocalPublicUtils.base64decode(token);
                                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(token)
                                            || tokenByte == null
                                            || tokenByte.length == 0) {
                                        // Local decryption failure is reported directly with
                                        // 0X00310000.
                                        listener.onError("0X00310000");
                                    } else {
                                        SocketResponseSM2Form responseForm = (SocketResponseSM2Form) response;
                                        String r = responseForm.Data.responseInfo.r;
                                        String s2 = responseForm.Data.responseInfo.s2;
                                        String s3 = responseForm.Data.responseInfo.s3;
                                        // signCert is read but not checked; it reaches onSuccess
                                        // as sent, possibly null or empty.
                                        String signCert = responseForm.Data.signCert;
                                        if (r == null || s2 == null || s3 == null
                                                || r.isEmpty() || s2.isEmpty() || s3.isEmpty()) {
                                            listener.onError("0X00210000");
                                        } else {
                                            byte[] rByte = BusinessLocalPublicUtils.base64decode(r);
                                            byte[] s2Byte = BusinessLocalPublicUtils.base64decode(s2);
                                            byte[] s3Byte = BusinessLocalPublicUtils.base64decode(s3);
                                            if (rByte == null || rByte.length == 0
                                                    || s2Byte == null || s2Byte.length == 0
                                                    || s3Byte == null || s3Byte.length == 0) {
                                                listener.onError("0X00400000");
                                            } else {
                                                // 生成签名值
                                                byte[] signatureRS = getSignature(tokenByte, k1Byte, rByte, s2Byte, s3Byte);
                                                // An empty combined signature is 0X00850000.
                                                if (signatureRS == null || signatureRS.length == 0) {
                                                    listener.onError("0X00850000");
                                                } else {
                                                    // Same raw signature format as signSM2, returned
                                                    // together with the certificate string.
                                                    String sign = BusinessLocalPublicUtils.base64encode(signatureRS);
                                                    // 返回签名值和签名证书
                                                    listener.onSuccess(sign, signCert);
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(SocketResponseForm.SocketResponseData error) {
                                    // Server errors also go straight to the listener.
                                    listener.onError(error.result);
                                }
                            });
                }
            }
        }
    }

    /**
     * 批量SM2签名
     *
     * @param listNum   批量签名的次序号
     * @param appId     应用id
     * @param appKey    应用密钥
     * @param appSecret 应用密钥
     * @param username  用户名
     * @param pin       用户密码
     * @param data      要签名的信息
     * @param listener  listener
     */

    private void signSM2NoPC(final int listNum,
                             final String appId,
                             final String appKey,
                             final String appSecret,
                             final String username,
                             final String pin,
                             final byte[] data,
                             final BaseCounterListener listener) {
        // Each batch entry gets its own CounterHandler so its index travels with every message;
        // the handler binds to the Looper of the thread running this method, which for later
        // entries is the thread that delivered the first result.
        final CounterHandler counterHandler = new CounterHandler(mContext, listener);

        // No length check here; batchSignSM2 checks for 32 bytes before calling.
        final String plaintext64 = BusinessLocalPublicUtils.base64encode(data);
        // A new one-off pair per entry.
        byte[] k1AndQ1 = getK1AndQ1();
        // 从shared随机生成公私钥对
        EccKeyPair keyPair = null;
        if (k1AndQ1 == null || k1AndQ1.length == 0) {
            // Failures before the request call listener.onError directly and synchronously with
            // listNum; only the server-phase outcomes go through counterHandler.
            listener.onError(listNum, "0X00870000");
        } else {
            try {
                keyPair = new EccKeyPair(k1AndQ1);
            } catch (Exception ignored) {
            }
            if (keyPair == null || keyPair.getEccPoint().toByte() == null
                    || keyPair.getEccPoint().toByte().length == 0
                    || keyPair.getD() == null
                    || keyPair.getD().length == 0) {
                listener.onError(listNum, "0X00870000");
            } else {
                // k1 for this entry, kept for its callback.
                final byte[] k1Byte = keyPair.getD();
                final String q1Point64 = BusinessLocalPublicUtils.base64encode(keyPair.getEccPoint()
                        .toByte());
                // The PIN hashes are recomputed for every entry.
                final String pinForServer = pinForServer(pin, username);
                final String keyStr = keyForClientEncDec(pin, username);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinForServer)
                        || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyStr)) {
                    listener.onError(listNum, "0X00880000");
                } else {
                    // 构造请求服务器
                    SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
                    // ext fields are sent as empty strings for batch entries.
                    socketRequestPresenter.signSM2(appId, appKey, appSecret, username, plaintext64, pinForServer, q1Point64,
                            BusinessLocalPublicUtils.getId(mContext, username), "", "", "", new SocketResponseListener() {
                                @Override
                                public void onSuccess(Object response) {
                                    // Same local d1 decryption as signSM2, repeated for each
                                    // entry.
                                    String token = analyzeEncryptedString(username, keyStr);
                                    // 解析出token
                                    byte[] tokenByte = BusinessLocalPublicUtils.base64decode(token);
                                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(token)
                                            || tokenByte == null
                                            || tokenByte.length == 0) {
                                        // Errors carry listNum in arg1 so the batch code knows
                                        // which entry failed.
                                        sendMessageCounter(counterHandler, NORMAL_ERROR, listNum, "0X00310000");
                                    } else {
                                        SocketResponseSM2Form responseForm = (SocketResponseSM2Form) response;
                                        String r = responseForm.Data.responseInfo.r;
                                        String s2 = responseForm.Data.responseInfo.s2;
                                        String s3 = responseForm.Data.responseInfo.s3;
                                        if (r == null || s2 == null || s3 == null
                                                || r.isEmpty() || s2.isEmpty() || s3.isEmpty()) {
                                            sendMessageCounter(counterHandler, NORMAL_ERROR, listNum, "0X00210000");
                                        } else {
                                            byte[] rByte = BusinessLocalPublicUtils.base64decode(r);
                                            byte[] s2Byte = BusinessLocalPublicUtils.base64decode(s2);
                                            byte[] s3Byte = BusinessLocalPublicUtils.base64decode(s3);
                                            if (rByte == null || rByte.length == 0
                                                    || s2Byte == null || s2Byte.length == 0
                                                    || s3Byte == null || s3Byte.length == 0) {
                                                sendMessageCounter(counterHandler, NORMAL_ERROR, listNum, "0X00400000");
                                            } else {
                                                // 生成签名值
                                                byte[] signatureRS = getSignature(tokenByte, k1Byte, rByte, s2Byte, s3Byte);
                                                if (signatureRS == null || signatureRS.length == 0) {
                                                    sendMessageCounter(counterHandler, NORMAL_ERROR, listNum, "0X00850000");
                                                } else {
                                                    // 返回签名值
                                                    String sign = BusinessLocalPublicUtils.base64encode(signatureRS);
                                                    // A successful entry carries its Base64 raw
                                                    // signature, later stored under its index.
                                                    sendMessageCounter(counterHandler, NORMAL_OK, listNum, sign);
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(SocketResponseForm.SocketResponseData error) {
                                    // Server errors are tagged with the same index.
                                    sendMessageCounter(counterHandler, NORMAL_ERROR, listNum, error.result);
                                }
                            });
                }
            }
        }
    }

    /**
     * 批量签名
     */
    public void batchSignSM2(String companyId, String appId, String secretKey, String username, String pin,
                             List<String> hash, BatchSignListener keyListener) throws Exception {
        // The hash list may not be null or empty; each element is a Base64 string of a 32-byte
        // digest.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(username) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                keyListener == null ||
                hash == null || hash.size() == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // At most 20 entries: 20 is accepted, 21 throws before anything is signed.
        if (hash.size() > 20) {
            throw new Exception("The size of list can not be greater than 20");
        }
        // Shared by all entry callbacks: once any entry fails, later successes no longer lead to a
        // batch success and later inner errors are not forwarded.
        AtomicBoolean oneFail = new AtomicBoolean(false);
        // Results keyed by index string, for example "0", "1", "2" for three digests; a full map
        // is the success condition.
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>(hash.size());
        // The first entry is decoded and signed on its own; the others start only after it
        // succeeds, so a failure of the first one ends the batch after a single request.
        byte[] oneHash = BusinessLocalPublicUtils.base64decode(hash.get(0));
        if (oneHash != null && oneHash.length != 0) {
            // A wrong first-entry length is reported straight to keyListener with index 0,
            // synchronously.
            if(oneHash.length != 32){
                keyListener.onError(0, "0X00430000");
                return;
            }
            // index 0 is signed through signSM2NoPC with the app fields in companyId, appId,
            // secretKey order.
            signSM2NoPC(0, companyId, appId, secretKey, username, pin, oneHash, new BaseCounterListener() {
                @Override
                public void onSuccess(int i, String o) {
                    // The first result is stored before the remaining entries are started.
                    map.put(String.valueOf(i), o);
                    // With one entry the batch is done here; a copy of the map is sent so later
                    // changes to the concurrent map cannot reach the listener's map.
                    if (1 == hash.size())
                        sendMessageBatchSuccess(new HashMap<>(map));
                    else {
                        // The remaining entries are started in a loop without waiting for one
                        // another; their results come back in any order and are merged by index.
                        for (int j = 1; j < hash.size(); j++) {
                            byte[] temphash = BusinessLocalPublicUtils.base64decode(hash.get(j));
                            if (temphash != null && temphash.length != 0) {
                                // A wrong-length entry marks the batch failed and sends its own
                                // error; the loop continues, so each such entry sends one error.
                                if(temphash.length != 32){
                                    oneFail.set(true);
                                    sendMessageBatchError(j, "0X00430000");
                                    continue;
                                }
                                // Each entry gets its own listener that merges results into the
                                // shared map.
                                signSM2NoPC(j, companyId, appId, secretKey, username, pin, temphash, new BaseCounterListener() {
                                    @Override
                                    public void onSuccess(int i, String o) {
                                        map.put(String.valueOf(i), o);
                                        // The batch succeeds when the map holds one result per
                                        // entry and no entry has failed. Example: five digests;
                                        // once results for indices 0 to 4 have arrived, the fifth
                                        // put makes the size 5 and the single success message is
                                        // sent.
                                        if (!oneFail.get() && map.size() == hash.size())
                                            sendMessageBatchSuccess(new HashMap<>(map));
                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        // Only the first inner error is forwarded; the check and
                                        // the set are separate steps, which works because the
                                        // results are delivered one by one through handlers on one
                                        // Looper thread.
                                        if (!oneFail.get()) {
                                            oneFail.set(true);
                                            sendMessageBatchError(code, message);
                                        }
                                    }
                                });
                            } else {
                                // An entry that does not decode also fails the batch, with
                                // 0X00400000.
                                oneFail.set(true);
                                sendMessageBatchError(j, "0X00400000");
                            }
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // Failure of the first entry ends the batch; no other entry was started.
                    oneFail.set(true);
                    sendMessageBatchError(code, message);
                }
            });
            // Installs the batch handler that every sendMessageBatch call above targets.
            backListenBatchListener(keyListener);
        } else {
            // An undecodable first entry is reported synchronously with index 0.
            keyListener.onError(0, "0X00400000");
        }
    }

    /**
     * Produces an SM2 PKCS#7 signed message: an EnginePKCS7 encoder computes the value to sign,
     * the split protocol produces the signature, and the same encoder wraps it. This overload
     * forwards sm2pinValidatePolicy, deviceValidatePolicy and num in the request's three extra
     * fields.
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
        // SM3 is the only hash accepted; others are thrown.
        if(!"SM3".equals(alg)){
            throw new Exception("signPKCS7_SM2:hashAlg "+alg+" not supported");
        }
        // The certificate is decoded and parsed without a guard, so an exception from
        // EngineX509Certificate.getInstance reaches the caller.
        final byte[] signCert = BusinessLocalPublicUtils.base64decode(certStr);
        final X509Certificate[] x509Certificate = new X509Certificate[1];
        x509Certificate[0] = EngineX509Certificate.getInstance(signCert);
        // One-off pair for this signature, as in signSM2.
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
        // Any missing part of the pair is reported directly with 0X00870000.
        if (random_key_pair == null || random_key_pair.getEccPoint().toByte() == null ||
                random_key_pair.getEccPoint().toByte().length == 0 ||
                random_key_pair.getD() == null || random_key_pair.getD().length == 0) {
            keyListener.onError("0X00870000");
            return;
        }
        // k1 stays in memory for the callback only.
        final byte[] k1Byte = random_key_pair.getD();//k1
        String q1 = BusinessLocalPublicUtils.base64encode(random_key_pair.getEccPoint().toByte());
        EnginePKCS7 pkcs7Encoder = null;
        byte[] hash = null;
        try {
            // The encoder is built from the signing certificate, the algorithm, the current time
            // and the detached flag; update feeds the data and getContextHashValueEncoded returns
            // the value the server signs.
            pkcs7Encoder =  new EnginePKCS7(null, x509Certificate, null, alg,
                    new java.util.Date(), detached);
            pkcs7Encoder.update(data);
            hash = pkcs7Encoder.getContextHashValueEncoded();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        final EnginePKCS7 finalPkcs7Encoder = pkcs7Encoder;
        // Any failure while building the encoder or hashing ends as 0X008a0000.
        if (finalPkcs7Encoder == null || hash == null || hash.length == 0) {
            keyListener.onError("0X008a0000");
            return;
        }
        // 生成server用pin
        final String pin_server = pinForServer(pin, signerId);
        // 生成client用解密密文
        final String cipher_from_server = keyForClientEncDec(pin, signerId);
        // Empty PIN hashes end the call before the request.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin_server) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(cipher_from_server)) {
            keyListener.onError("0X00880000");
            return;
        }
        // The request carries the encoder's value, not the data; the data itself never leaves the
        // device.
        new SocketRequestPresenter(mContext).
                signSM2(companyId, appId, userId, signerId,
                        BusinessLocalPublicUtils.base64encode(hash), pin_server, q1,
                        BusinessLocalPublicUtils.getId(mContext, signerId), sm2pinValidatePolicy, deviceValidatePolicy, num,
                        new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // Same local d1 decryption after a server reply as in signSM2; the
                        // variable key holds the Base64 d1.
                        String key = analyzeEncryptedString(signerId, cipher_from_server);
                        byte[] k2 = BusinessLocalPublicUtils.base64decode(key);
                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(key) ||
                                k2 == null || k2.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00310000");
                            return;
                        }
                        SocketResponseSM2Form socketResponseTestForm = (SocketResponseSM2Form) o;
                        final String r = socketResponseTestForm.Data.responseInfo.r;
                        final String s2 = socketResponseTestForm.Data.responseInfo.s2;
                        final String s3 = socketResponseTestForm.Data.responseInfo.s3;
                        // All three server values must be present.
                        if (r == null || s2 == null || s3 == null || r.isEmpty() ||
                                s2.isEmpty() || s3.isEmpty()) {
                            sendMessage(NORMAL_ERROR, "0X00210000");
                            return;
                        }
                        final byte[] rBytes = BusinessLocalPublicUtils.base64decode(r);
                        final byte[] s2Bytes = BusinessLocalPublicUtils.base64decode(s2);
                        final byte[] s3Bytes = BusinessLocalPublicUtils.base64decode(s3);
                        if (rBytes == null || rBytes.length == 0 ||
                                s2Bytes == null || s2Bytes.length == 0 ||
                                s3Bytes == null || s3Bytes.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00400000");
                            return;
                        }
                        // k2, the decoded stored value, fills the first argument of getSignature,
                        // as in the other signing paths.
                        byte[] signature = getSignature(k2, k1Byte, rBytes, s2Bytes, s3Bytes);
                        if (signature == null || signature.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00850000");
                            return;
                        }
                        // Starts as an empty array so an exception from getEncoded leaves a value
                        // that the length check treats as failure.
                        byte[] cmsbyte = new byte[0];
                        try {
                            // The raw signature is parsed by EngineSM2Result, encoded, and handed
                            // to the encoder that computed the hash, so the signing time and
                            // certificate match what was signed.
                            cmsbyte = finalPkcs7Encoder.getEncoded(
                                    EngineSM2Result.parse(signature).getEncoded());
                        } catch (Exception ignore) {
                        }
                        // Empty output is reported as 0X008b0000.
                        if (cmsbyte == null || cmsbyte.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X008b0000");
                        } else {
                            sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(cmsbyte));
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                        sendMessage(NORMAL_ERROR, socketResponseData.result);
                    }
                });
        // Handler for this listener, installed after the request has been issued.
        backListenBaseListener(keyListener);
    }
    
    /**
     * Same flow as the overload above, except that the extra request fields are empty and the
     * value sent for signing comes from getHashValueEncoded.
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
        // One-off pair for this signature.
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
            // Encoder creation uses the same arguments as the longer overload.
            pkcs7Encoder =  new EnginePKCS7(null, x509Certificate, null, alg,
                    new java.util.Date(), detached);
            pkcs7Encoder.update(data);
            // getHashValueEncoded supplies the signed value in this overload; exceptions in
            // encoder creation or hashing are discarded and surface through the 0X008a0000 check.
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
        // The three extra request fields are empty strings here.
        new SocketRequestPresenter(mContext).
                signSM2(companyId, appId, userId, signerId,
                        BusinessLocalPublicUtils.base64encode(hash), pin_server, q1,
                        BusinessLocalPublicUtils.getId(mContext, signerId), "", "", "",
                        new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // Decrypts the stored d1 only after the server replied.
                        String key = analyzeEncryptedString(signerId, cipher_from_server);
                        byte[] k2 = BusinessLocalPublicUtils.base64decode(key);
                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(key) ||
                                k2 == null || k2.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00310000");
                            return;
                        }
                        SocketResponseSM2Form socketResponseTestForm = (SocketResponseSM2Form) o;
                        final String r = socketResponseTestForm.Data.responseInfo.r;
                        final String s2 = socketResponseTestForm.Data.responseInfo.s2;
                        final String s3 = socketResponseTestForm.Data.responseInfo.s3;
                        if (r == null || s2 == null || s3 == null || r.isEmpty() ||
                                s2.isEmpty() || s3.isEmpty()) {
                            sendMessage(NORMAL_ERROR, "0X00210000");
                            return;
                        }
                        final byte[] rBytes = BusinessLocalPublicUtils.base64decode(r);
                        final byte[] s2Bytes = BusinessLocalPublicUtils.base64decode(s2);
                        final byte[] s3Bytes = BusinessLocalPublicUtils.base64decode(s3);
                        if (rBytes == null || rBytes.length == 0 ||
                                s2Bytes == null || s2Bytes.length == 0 ||
                                s3Bytes == null || s3Bytes.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00400000");
                            return;
                        }
                        byte[] signature = getSignature(k2, k1Byte, rBytes, s2Bytes, s3Bytes);
                        if (signature == null || signature.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00850000");
                            return;
                        }
                        byte[] cmsbyte = new byte[0];
                        try {
                            // Wraps the encoded signature in the same encoder instance.
                            cmsbyte = finalPkcs7Encoder.getEncoded(
                                    EngineSM2Result.parse(signature).getEncoded());
                        } catch (Exception ignore) {
                        }
                        if (cmsbyte == null || cmsbyte.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X008b0000");
                        } else {
                            sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(cmsbyte));
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                        sendMessage(NORMAL_ERROR, socketResponseData.result);
                    }
                });
        backListenBaseListener(keyListener);
    }
    /**
     * Builds a non-detached PKCS#7 message whose signed value is computed by
     * BusinessModelSM2impl.SM3DataWithPublicKey from the certificate's public key and the data,
     * not by the encoder; the encoder still wraps the final signature.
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
            // detached is fixed to false, so the encoder keeps the data inside the message.
            pkcs7Encoder =  new EnginePKCS7(null, x509Certificate, null, alg,
                    new java.util.Date(), false);
            pkcs7Encoder.update(data);
            //SM2公钥
            byte[] SM2PubkBytes = ((EngineSM2PublicKey) x509Certificate[0].getPublicKey()).getPublicKeyValue();
            // The certificate's key must be an EngineSM2PublicKey; any other type throws
            // ClassCastException, which the surrounding catch turns into 0X008a0000.
            hash = new BusinessModelSM2impl(mContext,companyId,userId).SM3DataWithPublicKey(SM2PubkBytes, data);

        }catch (Exception ignore){  }
        // A null encoder or empty hash ends the call directly.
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
        // final copy so the callback can reach the encoder.
        final EnginePKCS7 finalPkcs7Encoder = pkcs7Encoder;
        // The hash from SM3DataWithPublicKey is what the server signs.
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
                            sendMessage(NORMAL_ERROR, "0X00310000");
                            return;
                        }
                        SocketResponseSM2Form socketResponseTestForm = (SocketResponseSM2Form) o;
                        final String r = socketResponseTestForm.Data.responseInfo.r;
                        final String s2 = socketResponseTestForm.Data.responseInfo.s2;
                        final String s3 = socketResponseTestForm.Data.responseInfo.s3;
                        if (r == null || s2 == null || s3 == null || r.isEmpty() ||
                                s2.isEmpty() || s3.isEmpty()) {
                            sendMessage(NORMAL_ERROR, "0X00210000");
                            return;
                        }
                        final byte[] rBytes = BusinessLocalPublicUtils.base64decode(r);
                        final byte[] s2Bytes = BusinessLocalPublicUtils.base64decode(s2);
                        final byte[] s3Bytes = BusinessLocalPublicUtils.base64decode(s3);
                        if (rBytes == null || rBytes.length == 0 ||
                                s2Bytes == null || s2Bytes.length == 0 ||
                                s3Bytes == null || s3Bytes.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00400000");
                            return;
                        }
                        // Same combination call as in the other signing paths.
                        byte[] signature = getSignature(k2, k1Byte, rBytes, s2Bytes, s3Bytes);
                        if (signature == null || signature.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00850000");
                            return;
                        }
                        byte[] cmsbyte = new byte[0];
                        try {
                            // The encoder wraps the signature into the final message.
                            cmsbyte = finalPkcs7Encoder.getEncoded(
                                    EngineSM2Result.parse(signature).getEncoded());
                        } catch (Exception ignore) {
                        }
                        if (cmsbyte == null || cmsbyte.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X008b0000");
                        } else {
                            sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(cmsbyte));
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                        sendMessage(NORMAL_ERROR, socketResponseData.result);
                    }
                });
        backListenBaseListener(keyListener);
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
        // One CounterHandler per entry carries listNum with each result.
        CounterHandler counterHandler = new CounterHandler(mContext, listener);

        X509Certificate cert;
        // A certificate that fails to decode or parse leaves cert null after the exception is
        // printed, and the null goes into the chain; any failure is then left to encoder
        // construction below.
        try {
            cert = EngineX509Certificate.getInstance(BusinessLocalPublicUtils.base64decode(certBaseString));
        } catch (Exception e) {
            e.printStackTrace();
            cert = null;
        }

        // The chain holds the signing certificate only.
        X509Certificate[] certificateChain = new X509Certificate[1];
        certificateChain[0] = cert;

        // One-off pair for this entry.
        byte[] Q1d1 = getK1AndQ1();

        // Early failures call the listener directly with listNum.
        if (Q1d1 == null || Q1d1.length == 0) {
            listener.onError(listNum, "0X00870000");
            return;
        }

        EccKeyPair keyPair = null;
        try {
            keyPair = new EccKeyPair(Q1d1);
        } catch (Exception ignored) {
        }
        if (keyPair == null || keyPair.getEccPoint().toByte() == null || keyPair.getEccPoint().toByte().length == 0 ||
                keyPair.getD() == null || keyPair.getD().length == 0) {
            listener.onError(listNum, "0X00870000");
            return;
        }
        // d is the one-off scalar k1 for this entry.
        byte[] d = keyPair.getD();
        // Cx is the Base64 one-off point sent with the request.
        String Cx = BusinessLocalPublicUtils.base64encode(keyPair.getEccPoint().toByte());

        Date localDate = new Date();
        EnginePKCS7 enginePKCS7_encode = null;
        byte[] data = null;
        try {
            // Four-argument encoder constructor with the batch's hash_flag and a single timestamp
            // taken just before.
            enginePKCS7_encode = new EnginePKCS7(null, certificateChain, hash_flag, localDate);
            enginePKCS7_encode.update(plaintext);
            // getContextHashValueEncoded, as in the first signPKCS7 overload.
            data = enginePKCS7_encode.getContextHashValueEncoded();
        } catch (Exception ignored) {
        }
        final EnginePKCS7 pkcs7Encoder = enginePKCS7_encode;

        if (pkcs7Encoder == null || data == null || data.length == 0) {
            listener.onError(listNum, "0X008a0000");
            return;
        }

        // generate Socket parms
        String pinKey = pinForServer(pinCode, username);
        // pin4Encdec decrypts the stored d1 in the callback; pinKey goes to the server.
        String pin4Encdec = keyForClientEncDec(pinCode, username);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinKey)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin4Encdec)) {
            listener.onError(listNum, "0X00880000");
            return;
        }

        // Extra fields are empty, as in the other batch path.
        new SocketRequestPresenter(mContext).signSM2(companyId, appId, secretKey, username,
                BusinessLocalPublicUtils.base64encode(data), pinKey, Cx,
                BusinessLocalPublicUtils.getId(mContext,username),"","","",
                new SocketResponseListener() {
            @Override
            public void onSuccess(Object response) {
                //start analyze encrypted data
                String separate2parms = analyzeEncryptedString(username, pin4Encdec);

                // separate2parms holds the Base64 d1, or an empty string when the PIN-derived key
                // or the id does not match.
                byte[] key = BusinessLocalPublicUtils.base64decode(separate2parms);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(separate2parms) || key == null || key.length == 0) {
                    sendMessageCounter(counterHandler, NORMAL_ERROR, listNum, "0X00310000");
                    return;
                }

                // Cast assumes a SocketResponseSM2Form.
                SocketResponseSM2Form resultForm = (SocketResponseSM2Form) response;
                String r2 = resultForm.Data.responseInfo.r;
                String s2 = resultForm.Data.responseInfo.s2;
                String s3 = resultForm.Data.responseInfo.s3;
                if (r2 == null || s2 == null || s3 == null ||
                        r2.isEmpty() || s2.isEmpty() || s3.isEmpty()) {
                    sendMessageCounter(counterHandler, NORMAL_ERROR, listNum, "0X00210000");
                    return;
                }

                byte[] byte_r = BusinessLocalPublicUtils.base64decode(r2);
                byte[] byte_s2 = BusinessLocalPublicUtils.base64decode(s2);
                byte[] byte_s3 = BusinessLocalPublicUtils.base64decode(s3);
                // Each server value must decode to a non-empty array.
                if (byte_r == null || byte_r.length == 0
                        || byte_s2 == null || byte_s2.length == 0
                        || byte_s3 == null || byte_s3.length == 0) {
                    sendMessageCounter(counterHandler, NORMAL_ERROR, listNum, "0X00400000");
                    return;
                }

                // start calc signature(p7) of plaintext
                byte[] signature = getSignature(key, d, byte_r, byte_s2, byte_s3);
                if (signature == null || signature.length == 0) {
                    sendMessageCounter(counterHandler, NORMAL_ERROR, listNum, "0X00850000");
                    return;
                }

                byte[] p7 = new byte[0];
                try {
                    // The encoder that produced the hash wraps the signature, keeping signing time
                    // and certificate consistent.
                    p7 = pkcs7Encoder.getEncoded(EngineSM2Result.parse(signature).getEncoded());
                } catch (Exception ignored) {
                }
                if (p7 == null || p7.length == 0) {
                    sendMessageCounter(counterHandler, NORMAL_ERROR, listNum, "0X008b0000");
                    return;
                }
                // Success carries the Base64 PKCS#7 message and this entry's index.
                sendMessageCounter(counterHandler, NORMAL_OK, listNum, BusinessLocalPublicUtils.base64encode(p7));
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData data) {
                // Server error for this entry, tagged with its index.
                sendMessageCounter(counterHandler, NORMAL_ERROR, listNum, data.result);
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
        // certBase64 and hashAlg are required here, unlike in batchSignSM2.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinCode)
                || listener == null
                || plaintext == null || plaintext.size() == 0
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(certBase64)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // Same 20-entry limit as batchSignSM2.
        if (plaintext.size() > 20) {
            throw new Exception("The size of list can not be greater than 20");
        }

        // SM3 only; checked before anything is decoded.
        if (!"SM3".equals(hashAlg)) {
            throw new Exception("signPKCS7_SM2:hashAlg " + hashAlg + " not supported");
        }

        // Failure flag shared by all entries; once true, no success map is sent.
        final AtomicBoolean oneBack = new AtomicBoolean(false);
        // Index-keyed results; a full map means every entry produced a signature.
        final ConcurrentHashMap<String, String> result = new ConcurrentHashMap<>(plaintext.size());

        // The first plaintext must decode to a non-empty array; there is no length limit because
        // the encoder hashes the data itself.
        byte[] firstEncdata = BusinessLocalPublicUtils.base64decode(plaintext.get(0));
        if (firstEncdata == null || firstEncdata.length == 0) {
            listener.onError(0, "0X00400000");
            return;
        }

        // the first entry is signed alone; the remaining entries are started after it succeeds
        signPKCS7NoPC(0, companyId, appId, secretKey, username, pinCode, firstEncdata, certBase64, hashAlg,
                new BaseCounterListener() {
                    @Override
                    public void onSuccess(int index, String value) {
                        // The first result is stored before the rest are started.
                        result.put(String.valueOf(index), value);
                        // A single-entry batch is complete here.
                        if (1 == plaintext.size()){
                            sendMessageBatchSuccess(new HashMap<>(result));
                        }else {
                            // The remaining entries start together and finish in any order.
                            for(int i = 1 ; i < plaintext.size() ; i++){
                                byte[] encryptedData = BusinessLocalPublicUtils.base64decode(plaintext.get(i));
                                // Undecodable entries fail the batch and the loop continues, so
                                // each one sends its own error.
                                if (encryptedData == null || encryptedData.length == 0) {
                                    oneBack.set(true);
                                    sendMessageBatchError(i,"0X00400000");
                                    continue;
                                }

                                // Each entry uses the same certificate and algorithm.
                                signPKCS7NoPC(i, companyId, appId, secretKey, username, pinCode,
                                        encryptedData, certBase64, hashAlg,
                                        new BaseCounterListener() {
                                            @Override
                                            public void onSuccess(int listNum, String value) {
                                                result.put(String.valueOf(listNum), value);
                                                // Success needs no failure and one result per entry;
                                                // three plaintexts finish when the map holds keys 0,
                                                // 1 and 2.
                                                if (!oneBack.get() && result.size() == plaintext.size()){
                                                    sendMessageBatchSuccess(new HashMap<>(result));
                                                }
                                            }

                                            @Override
                                            public void onError(int listNum, String value) {
                                                // Only the first error among the later entries is
                                                // forwarded.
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
                        // A failure of the first entry ends the batch; no other entry was started.
                        oneBack.set(true);
                        sendMessageBatchError(index,value);
                    }
                });
        // Installs the batch handler used by sendMessageBatchSuccess and sendMessageBatchError.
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
        // Only the signature is required; plaintext may be null for a message that carries its own
        // content.
        if (signature_p == null || signature_p.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // The encoder is built from the encoded PKCS#7 message.
        EnginePKCS7 enginePKCS7 = new EnginePKCS7(signature_p);
        // Plaintext is fed only when given; for a detached signature the caller must pass it for
        // the check to cover the data.
        if (plaintext != null && plaintext.length != 0){
            enginePKCS7.update(plaintext);
        }
        // Returns the encoder's result directly; neither the server nor a stored key is involved.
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
        // Reads the stored key and calls the listener synchronously on the calling thread; no
        // handler is installed.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // The key stored under PUBKEYSM2256 is the server point saved at key generation.
        HashMap<String, String> pubKeyMapSM2 = BusinessLocalPublicUtils.readPubKey(mContext, username, "SM2", 256);

        String pubKeyBaseString = null;
        if (pubKeyMapSM2 != null) {
            pubKeyBaseString = pubKeyMapSM2.get("PUBKEYSM2256");
        }

        // Missing or empty key gives 0X00320000.
        if (pubKeyBaseString == null || pubKeyBaseString.isEmpty()) {
            listener.onError("0X00320000");
            return;
        }
        // The Base64 text is returned exactly as stored.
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
        // All inputs are required; failures are thrown.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || plaintext == null || plaintext.length == 0
                || signature == null || signature.length == 0
                || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // The digest must be 32 bytes.
        if (plaintext.length != 32){
            throw new Exception("wrong plaintext length: " + plaintext.length);
        }

        // 64 bytes: r and s, 32 bytes each.
        if (signature.length != 64){
            throw new Exception("wrong signature length: length of SM2 signature ,can\'t be " + signature.length + " . only can be byte[64], please check length.");
        }

        // Verification uses only the locally stored key.
        HashMap<String, String> pubKeyMapSM2 = BusinessLocalPublicUtils.readPubKey(mContext, username, "SM2", 256);

        String pubKeyBaseString = null;
        if (pubKeyMapSM2 != null) {
            pubKeyBaseString = pubKeyMapSM2.get("PUBKEYSM2256");
        }

        // The stored key must decode to exactly 64 bytes, X followed by Y; anything else is
        // 0X00320000 before any check runs.
        byte[] pubKeyBytes = BusinessLocalPublicUtils.base64decode(pubKeyBaseString);
        if (pubKeyBaseString == null || pubKeyBaseString.isEmpty() || pubKeyBytes == null || pubKeyBytes.length != 64) {
            listener.onError("0X00320000");
            return;
        }

        // Bytes 0 to 31 become X and bytes 32 to 63 become Y.
        byte[] Qx = new byte[32];
        byte[] Qy = new byte[32];
        System.arraycopy(pubKeyBytes, 0, Qx, 0, 32);
        System.arraycopy(pubKeyBytes, 32, Qy, 0, 32);

        // The key is rebuilt with an explicit 256-bit size for the native verify.
        EccPublicKey eccPublicKey = new EccPublicKey();
        eccPublicKey.setBits(256);
        eccPublicKey.setX(Qx);
        eccPublicKey.setY(Qy);


        // getVerifyResult takes the digest, the encoded key and the signature, and passes them to
        // the native verify in the order key, digest, signature.
        boolean isVerifySuccess = getVerifyResult(plaintext,eccPublicKey.toByte(),signature);

        // Success carries an empty string; a failed check is 0X00340000. Both listener calls
        // happen synchronously.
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
        // Same length rules as localVerifySM2, applied before the request.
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
        // Digest and signature are sent in Base64 and the server performs the check.
        new SocketRequestPresenter(mContext).verifySM2Signature(companyId, appId, secretKey, username,
                BusinessLocalPublicUtils.base64encode(plaintext),BusinessLocalPublicUtils.base64encode(signature),
                BusinessLocalPublicUtils.getId(mContext,username),
                new SocketResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // Any successful response counts as a valid signature; the response body is not
                // read.
                sendMessage(NORMAL_OK, "");
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData data) {
                sendMessage(NORMAL_ERROR, data.result);
            }
        });
        // Handler installed after the request, as in the other asynchronous methods.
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
        // PEM_or_DER is not checked here and is passed through to the server.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // No PIN is involved; only app fields, user name and getId value are sent.
        new SocketRequestPresenter(mContext).updateSM2Cert(companyId, appId, secretKey, username,
                BusinessLocalPublicUtils.getId(mContext,username),
                PEM_or_DER, new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        sendMessage(NORMAL_OK, "");
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData data) {
                        sendMessage(NORMAL_ERROR, data.result);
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
        // Same pattern as updateSM2Cert without a certificate format.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // Success carries an empty string.
        new SocketRequestPresenter(mContext).logoutSM2Cert(companyId, appId, secretKey, username,
                BusinessLocalPublicUtils.getId(mContext,username),
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        sendMessage(NORMAL_OK, "");
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData data) {
                        sendMessage(NORMAL_ERROR, data.result);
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
        // Stores the server point as the user's public key first; the encrypted secret is written
        // next even if this write failed, because both results are computed before they are
        // combined.
        boolean isSuccess1 = BusinessLocalPublicUtils.savePubKey(mContext, username, Cx_cy, "SM2", 256);

        // pin is a keyForClientEncDec result, a Base64 SM3 digest of 44 characters, so the first
        // 16 are always present and form the encryption key.
        String aesKey = pin.substring(0, 16);
        // The plain text is the Base64 d1 followed directly by RAND, the getId value;
        // analyzeEncryptedString later strips that suffix by its length and compares it.
        String encodeD_RANDOMxRANDOM = BusinessLocalPublicUtils.encrypt(encodedD_randomx2 + RAND, aesKey);

        // Stored under the same SM2/256 names that analyzeEncryptedString reads.
        boolean isSuccess2 = BusinessLocalPublicUtils.saveDenRandom(mContext, username, encodeD_RANDOMxRANDOM, "SM2", 256);
        // Both writes must succeed for the key to count as saved.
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
        // Same encryption as saveDAndP with the key derived from the new PIN; the public key is
        // left untouched.
        String aesKey = pin.substring(0, 16);
        String encodeD_RANDOMxRANDOM = BusinessLocalPublicUtils.encrypt(encodedD_randomx2 + RAND, aesKey);

        // Only the encrypted secret is written; callers pass the getId value as RAND so the suffix
        // check keeps working.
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
        // Encryption is purely local: no server call, no PIN, and all listener calls are
        // synchronous.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || listener == null
                || plaintext == null || plaintext.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // The stored public key is the only input besides the plaintext.
        HashMap<String, String> pubKeyMapSM2 = BusinessLocalPublicUtils.readPubKey(mContext, username, "SM2", 256);

        String pubKeyBaseString = null;
        if (pubKeyMapSM2 != null) {
            pubKeyBaseString = pubKeyMapSM2.get("PUBKEYSM2256");
        }
        if (pubKeyBaseString == null || pubKeyBaseString.isEmpty()) {
            listener.onError("0X00320000");
            return;
        }

        // A string that does not decode is reported separately from a missing key.
        byte[] pubKeyBytes = BusinessLocalPublicUtils.base64decode(pubKeyBaseString);
        if (pubKeyBytes == null || pubKeyBytes.length == 0) {
            listener.onError("0X00400000");
            return;
        }

        EccPoint point = null;
        try {
            // EccPoint parses the decoded key; exceptions are discarded and a null or incomplete
            // point becomes 0X008c0000.
            point = new EccPoint(pubKeyBytes);
        } catch (Exception ignored) {
        }

        if (point == null || point.getX() == null || point.getX().length == 0
                || point.getY() == null || point.getY().length == 0) {
            listener.onError("0X008c0000");
            return;
        }

        // Rebuilds the key with an explicit 256-bit size from the parsed coordinates, the form the
        // native encrypt takes.
        EccPublicKey eccPublicKey = new EccPublicKey();
        eccPublicKey.setBits(256);
        eccPublicKey.setX(point.getX());
        eccPublicKey.setY(point.getY());

        // An empty encoding is reported as 0X008d0000.
        byte[] publicKeyBytes = eccPublicKey.toByte();
        if (publicKeyBytes == null || publicKeyBytes.length == 0){
            listener.onError("0X008d0000");
            return;
        }

        // Native SM2 encryption with the stored key; decData and the other split-decryption
        // methods take ciphertexts of 97 bytes or more.
        byte[] cipher = encrypt(eccPublicKey.toByte(),plaintext);
        if (cipher == null || cipher.length == 0) {
            listener.onError("0X00810000");
            return;
        }
        // The ciphertext is returned in Base64.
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
        // pinCode is not among the checked fields; a null value enters the concatenation in
        // pinForServer as the text null.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || listener == null
                || encrypted == null || encrypted.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // The raw ciphertext layout used in this file is x (32) | y (32) | hash (32) | data, so 96
        // header bytes plus at least one data byte gives the 97-byte minimum.
        if (encrypted.length < 97) {
            throw new Exception("data with SM2decrypt can be 97 or longer");
        }

        // Server hash for the request, client hash for unlocking d1.
        String pinServer = pinForServer(pinCode, username);
        String pin4Encdec = keyForClientEncDec(pinCode, username);

        // The single | evaluates both checks; the outcome equals || because both values are
        // already computed.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinServer)
                | BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin4Encdec)) {
            listener.onError("0X00880000");
            return;
        }

        //start analyze encrypted data
        String separate2parms = analyzeEncryptedString(username, pin4Encdec);
        // Unlike the signing paths, d1 is decrypted before contacting the server, so a wrong local
        // key fails without a request.
        if (separate2parms.isEmpty()) {
            listener.onError("0X00310000");
            return;
        }

        // Base64 d1 decoded for the native call.
        byte[] data = BusinessLocalPublicUtils.base64decode(separate2parms);

        // clientDecrypt applies d1 to the full ciphertext; its output, not the ciphertext, is what
        // the server receives.
        byte[] firstdecryptedByte = clientDecrypt(data, encrypted);
        if (firstdecryptedByte == null || firstdecryptedByte.length == 0){
            listener.onError("0X00820000");
            return;
        }

        // Local part sent in Base64.
        String firstdecrypted = BusinessLocalPublicUtils.base64encode(firstdecryptedByte);

        // The server returns secondCipher, its part derived from the client's result.
        new SocketRequestPresenter(mContext).decryptSM2data(companyId, appId, secretKey, username, pinServer, firstdecrypted,
                BusinessLocalPublicUtils.getId(mContext,username),
                new SocketResponseListener() {
            @Override
            public void onSuccess(Object response) {
                SocketResponseSM2Form responseForm = (SocketResponseSM2Form) response;
                // An empty secondCipher is 0X00830000.
                String encdata = responseForm.Data.responseInfo.secondCipher;
                if (encdata == null || encdata.isEmpty()){
                    sendMessage(NORMAL_ERROR,"0X00830000");
                    return;
                }
                byte[] encdecryptData = BusinessLocalPublicUtils.base64decode(encdata);
                if (encdecryptData == null || encdecryptData.length == 0){
                    sendMessage(NORMAL_ERROR,"0X00400000");
                    return;
                }

                // combineDecrypt joins the server part with the original ciphertext in native
                // code; the result is treated as the plaintext.
                byte[] plaintext = combineDecrypt(encdecryptData,encrypted);

                if (plaintext == null || plaintext.length == 0){
                    sendMessage(NORMAL_ERROR,"0X00840000");
                }else {
                    // The plaintext reaches the listener in Base64.
                    sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(plaintext));
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData data) {
                sendMessage(NORMAL_ERROR, data.result);
            }
        });
        backListenBaseListener(listener);
    }

    /**
     * Static and purely local: checks a 32-byte digest and a 64-byte r||s signature against the
     * public key of a DER certificate, throwing KeyOperateException on bad input.
     */
    public static boolean certVerifySignature(byte[] cert, byte[] data, byte[] sign)
            throws Exception {
        if (cert == null || data == null || data.length == 0 || cert.length == 0 || sign == null
                || sign.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        // The digest must be 32 bytes.
        if (data.length != 32) {
            throw new KeyOperateException("wrong plaintext length:" + data.length);
        }
        // The signature must be 64 bytes.
        if (sign.length != 64) {
            throw new KeyOperateException(
                    "wrong signature length: length of SM2 signature ,can't be " + sign.length
                            + ". only can be byte[64], please check length.");
        }
        EngineX509Certificate engineX509Certificate;
        try {
            // Certificate parse errors are printed and rethrown as KeyOperateException with a
            // fixed message.
            engineX509Certificate = EngineX509Certificate.getInstance(cert);
        } catch (Exception e) {
            e.printStackTrace();
            throw new KeyOperateException(
                    "the format of cert is incorrect,please check the format");
        }
        EngineSM2PublicKey engineSM2PublicKey;
        try {
            // The certificate's key is re-parsed from its encoding to reach the raw key bytes.
            engineSM2PublicKey =
                    EngineSM2PublicKey.getInstance(engineX509Certificate.getPublicKey().getEncoded());
        } catch (IOException e) {
            throw new KeyOperateException("key transform NORMAL_ERROR");
        }
        // Raw key bytes, either 64 bytes X||Y or already prefixed.
        byte[] publicKeyData = engineSM2PublicKey.getPublicKeyData();

        // r is bytes 0 to 31 and s bytes 32 to 63, each turned into a BigInteger by
        // Util.byteConvertInteger.
        byte[] r32 = new byte[32];
        byte[] s32 = new byte[32];
        System.arraycopy(sign, 0, r32, 0, 32);
        System.arraycopy(sign, 32, s32, 0, 32);
        BigInteger bigIntegerR = Util.byteConvertInteger(r32);
        BigInteger bigIntegerS = Util.byteConvertInteger(s32);

        // Raw 64-byte key: prepend the uncompressed point marker
        if (publicKeyData.length == 64) {
            // Example: a 64-byte X||Y key becomes 65 bytes 04 || X || Y, the uncompressed point
            // encoding that decodePoint reads; other lengths are used as they are.
            byte[] b65 = new byte[65];
            b65[0] = 0x04;
            System.arraycopy(publicKeyData, 0, b65, 1, publicKeyData.length);
            publicKeyData = b65;
        }
        // Uses the library's shared SM2 instance and curve.
        SM2 sm2 = SM2.Instance();
        // decodePoint places the key on that curve.
        ECPoint pubKey = sm2.ecc_curve.decodePoint(publicKeyData);
        SM2Result sm2Result = new SM2Result();
        sm2Result.r = bigIntegerR;
        sm2Result.s = bigIntegerS;
        // sm2Verify writes its recomputed value into sm2Result.R.
        sm2.sm2Verify(data, pubKey, sm2Result.r, sm2Result.s, sm2Result);
        // Valid when the recomputed value equals the supplied r.
        return sm2Result.r.equals(sm2Result.R);
    }

    /**
     * PUBLIC METHOD 防水墙通过私钥解密数字信封实现数据加解密
     *
     * @param appId                        appId
     * @param secretKey                    secretKey
     * @param sessionId                    sessionId
     * @param user                         用户名
     * @param pin                          PIN码
     * @param dataForDec                   需要解密的密文
     * @param envelope                     密文对应的数字信封
     * @param encKeyAfterSymKeyEnc         用对称密钥加密后的客户端SM2私钥
     * @param symKeyType                   对称密钥算法类型(AES、SM4)
     * @param encModel                     对称密钥算法加密模式(ECB、CBC)
     * @param symKeyIV                     使用CBC模式时该值不为空否则为null
     * @param listener                    BaseListener for dec operation
     */
    public void decDataByEncCert(String appId, String secretKey, String sessionId, String user,
                                 String pin, byte[] dataForDec, byte[] envelope,
                                 byte[] encKeyAfterSymKeyEnc, int symKeyType, int encModel,
                                 byte[] symKeyIV, final BaseListener listener) throws Exception {
        // Three stages: the split SM2 decryption of envelope yields a symmetric key, that key
        // decrypts encKeyAfterSymKeyEnc, and the first 32 bytes of the result serve as an SM2
        // private key that decrypts dataForDec locally.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(user) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // All three byte arrays must be present; symKeyIV and sessionId may be null.
        if (envelope == null || envelope.length == 0 || encKeyAfterSymKeyEnc == null
                || encKeyAfterSymKeyEnc.length == 0 || dataForDec == null
                || dataForDec.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // The 97-byte minimum is applied to the encoded envelope, before parsing.
        if (envelope.length < 97) {
            throw new Exception("data with SM2decrypt can be 97 or longer");
        }
        // The envelope is a DER SEQUENCE of two INTEGERs and two OCTET STRINGs; another structure
        // throws ClassCastException or IOException to the caller.
        ASN1InputStream is = new ASN1InputStream(envelope);
        ASN1Sequence sequence = (ASN1Sequence) is.readObject();

        // biar and bias are the first two INTEGERs.
        DERInteger biar = (DERInteger) sequence.getObjectAt(0);
        DERInteger bias = (DERInteger) sequence.getObjectAt(1);
        DEROctetString hashPart = (DEROctetString) sequence.getObjectAt(2);
        DEROctetString cipherPart = (DEROctetString) sequence.getObjectAt(3);
        // Rebuilds the raw layout: first INTEGER in bytes 0 to 31, second in 32 to 63, first OCTET
        // STRING in 64 to 95, second from 96; a 16-byte last field gives a 112-byte array.
        byte[] randCert = new byte[96 + cipherPart.getOctets().length];
        // byteConvert32Bytes gives the fixed 32-byte form the copy needs.
        System.arraycopy(Util.byteConvert32Bytes(biar.getValue()), 0, randCert, 0, 32);
        System.arraycopy(Util.byteConvert32Bytes(bias.getValue()), 0, randCert, 32, 32);
        // Exactly 32 bytes are copied from the third element; a shorter OCTET STRING throws
        // ArrayIndexOutOfBoundsException.
        System.arraycopy(hashPart.getOctets(), 0, randCert, 64, 32);
        System.arraycopy(cipherPart.getOctets(), 0, randCert, 96, cipherPart.getOctets().length);
        // Server hash captured for the callback-free request below.
        final String serverPin = pinForServer(pin, user);
        String clientPin = keyForClientEncDec(pin, user);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin)
                | BusinessLocalPublicUtils.parameterIsEmptyOrNull(clientPin)) {
            listener.onError("0X00880000");
        } else {
            // Decrypts d1 before the request.
            String encStr = analyzeEncryptedString(user, clientPin);
            if (encStr.isEmpty()) {
                listener.onError("0X00310000");
            } else {
                // Local half of the decryption with the stored d1; its output is sent to the
                // server as data.
                final byte[] clientKey =
                        clientDecrypt(BusinessLocalPublicUtils.base64decode(encStr), randCert);
                if (clientKey == null || clientKey.length == 0) {
                    listener.onError("0X00820000");
                } else {
                    String data = BusinessLocalPublicUtils.base64encode(clientKey);
                    SocketRequestPresenter socketRequestPresenter =
                            new SocketRequestPresenter(mContext);
                    // final copies let the callback read the arrays.
                    final byte[] finalRandCert = randCert;
                    final byte[] finalEncKeyAfterSymKeyEnc = encKeyAfterSymKeyEnc;
                    final byte[] finalDataForDec = dataForDec;
                    // decryptSM2data is given appId, secretKey and sessionId in the positions
                    // other methods use for their app fields.
                    socketRequestPresenter.decryptSM2data(appId, secretKey, sessionId, user,
                            serverPin, data, BusinessLocalPublicUtils.getId(mContext, user),
                            new SocketResponseListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    SocketResponseSM2Form socketResponseForm =
                                            (SocketResponseSM2Form) o;
                                    String secondCipher;
                                    secondCipher = socketResponseForm.Data.responseInfo.secondCipher;
                                    if (secondCipher == null || secondCipher.isEmpty()) {
                                        sendMessage(NORMAL_ERROR, "0X00830000");
                                    } else {
                                        byte[] secondCipherBytes =
                                                BusinessLocalPublicUtils.base64decode(secondCipher);
                                        if (secondCipherBytes == null
                                                || secondCipherBytes.length == 0) {
                                            sendMessage(NORMAL_ERROR, "0X00400000");
                                        } else {
                                            // The server part and the rebuilt ciphertext give
                                            // serverKey, the symmetric key for the next stage.
                                            byte[] serverKey =
                                                    combineDecrypt(secondCipherBytes,
                                                            finalRandCert);
                                            if (serverKey == null || serverKey.length == 0) {
                                                sendMessage(NORMAL_ERROR, "0X00840000");
                                            } else {
                                                // Mode and type are checked only after the server
                                                // step: 48 (0x30) selects ECB, 49 (0x31) CBC; others
                                                // give 0X00a30000.
                                                if (encModel != 48
                                                        && encModel != 49) {
                                                    sendMessage(NORMAL_ERROR, "0X00a30000");
                                                } else {
                                                    // 64 (0x40) selects AES and 65 (0x41) SM4; others
                                                    // give 0X00a20000.
                                                    if (symKeyType != 64
                                                            && symKeyType != 65) {
                                                        sendMessage(NORMAL_ERROR, "0X00a20000");
                                                    } else {
                                                        byte[] symKey = null;
                                                        // AES decryption, with the IV only in CBC mode;
                                                        // exceptions are discarded and leave symKey null.
                                                        if (symKeyType == 64) {
                                                            if (encModel == 48) {
                                                                try {
                                                                    symKey =
                                                                            EncAndDec.aesDecryptECB(finalEncKeyAfterSymKeyEnc, serverKey,
                                                                                    32);
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                            if (encModel == 49) {
                                                                try {
                                                                    symKey =
                                                                            EncAndDec.aesDecryptCBC(finalEncKeyAfterSymKeyEnc, serverKey,
                                                                                    symKeyIV, 32);
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        }
                                                        // SM4 decryption in the same two modes.
                                                        if (symKeyType == 65) {
                                                            if (encModel == 48) {
                                                                try {
                                                                    symKey =
                                                                            EncAndDec.sm4DecryptECB(finalEncKeyAfterSymKeyEnc, serverKey);
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                            if (encModel == 49) {
                                                                try {
                                                                    symKey =
                                                                            EncAndDec.sm4DecryptCBC(finalEncKeyAfterSymKeyEnc, serverKey,
                                                                                    symKeyIV);
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        }

                                                        // No symmetric result means 0X00a10000.
                                                        if (symKey == null || symKey.length == 0) {
                                                            sendMessage(NORMAL_ERROR,
                                                                    "0X00a10000");
                                                        } else {
                                                            // Only the first 32 bytes of the decrypted block are
                                                            // used as the SM2 private key.
                                                            byte[] sm2PrivateKey =
                                                                    new byte[32];
                                                            System.arraycopy(symKey, 0,
                                                                    sm2PrivateKey, 0, 32);
                                                            byte[] decData = null;
                                                            try {
                                                                // Local SM2 decryption of dataForDec with that key;
                                                                // a KeyOperateException leaves decData null,
                                                                // reported as 0X008e0000.
                                                                decData =
                                                                        EncAndDec.sm2PrivateKeyDecrypt(finalDataForDec,
                                                                                sm2PrivateKey);
                                                            } catch (KeyOperateException ignored) {
                                                            }
                                                            if (decData == null
                                                                    || decData.length == 0) {
                                                                sendMessage(NORMAL_ERROR,
                                                                        "0X008e0000");
                                                            } else {
                                                                // Plaintext returned in Base64.
                                                                sendMessage(NORMAL_OK,
                                                                        BusinessLocalPublicUtils.base64encode(decData));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(SocketResponseForm.SocketResponseData s) {
                                    sendMessage(NORMAL_ERROR, s.result);
                                }
                            });
                    backListenBaseListener(listener);
                }
            }
        }
    }

    /**
     * PUBLIC METHOD 通过防水墙对数字信封中的SM2私钥密文解密并获取SM2私钥
     *
     * @param appId                appId
     * @param secretKey             secretKey
     * @param sessionId             sessionId
     * @param user                 用户名
     * @param pin                  PIN码
     * @param encKeyEnv            需要解密的密文对应的数字信封(含加密密文和加密信封)
     * @param symKeyType           对称密钥算法类型(AES、SM4)
     * @param encModel             对称密钥算法加密模式(ECB、CBC)
     * @param symKeyIV             使用CBC模式时该值不为空否则为null
     * @param listener            BaseListener for dec操作
     */
    public void decDataAndGetEncKeyBX(final String appId, final String secretKey,
                                final String sessionId, final String user, String pin,
                                final byte[] encKeyEnv, final int symKeyType, final int encModel,
                                final byte[] symKeyIV, final BaseListener listener)
            throws Exception {
        // Decrypts an envelope that carries an encrypted SM2 private key and returns that key; the
        // envelope format depends on the CA id at the start of the user name.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(user) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (encKeyEnv == null || encKeyEnv.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Throws for user names without a five-character id followed by an underscore.
        String certCAId = getBXCaIdFromUsername(user);

        // SM2 certificate CA ids: "10001" and "10002" use different envelope formats
        if(certCAId.equals("10001")){
            // Format 10001: a DER SEQUENCE whose element 1 is the SM2 ciphertext SEQUENCE and
            // whose element 3 is a BIT STRING with the symmetrically encrypted key.
            ASN1InputStream is = new ASN1InputStream(encKeyEnv);
            ASN1Sequence sequence = (ASN1Sequence) is.readObject();
            ASN1Sequence encryptedMessage = (ASN1Sequence) sequence.getObjectAt(1);
            DERBitString encKeyAfterSymKeyEnc = (DERBitString) sequence.getObjectAt(3);
            byte[] dataForSymKey = encKeyAfterSymKeyEnc.getBytes();
            // An empty BIT STRING is thrown as a parse error.
            if(dataForSymKey == null || dataForSymKey.length == 0){
                throw new Exception("parse digital envelope error.");
            }
            // Same four fields and raw layout as in decDataByEncCert.
            DERInteger biar = (DERInteger) encryptedMessage.getObjectAt(0);
            DERInteger bias = (DERInteger) encryptedMessage.getObjectAt(1);
            DEROctetString hashPart = (DEROctetString) encryptedMessage.getObjectAt(2);
            DEROctetString cipherPart = (DEROctetString) encryptedMessage.getObjectAt(3);
            byte[] dataForSm2 = new byte[96 + cipherPart.getOctets().length];
            System.arraycopy(Util.byteConvert32Bytes(biar.getValue()), 0, dataForSm2, 0, 32);
            System.arraycopy(Util.byteConvert32Bytes(bias.getValue()), 0, dataForSm2, 32, 32);
            System.arraycopy(hashPart.getOctets(), 0, dataForSm2, 64, 32);
            System.arraycopy(cipherPart.getOctets(), 0, dataForSm2, 96, cipherPart.getOctets().length);

            // PIN hashes for this user.
            final String serverPin = pinForServer(pin, user);
            String clientPin = keyForClientEncDec(pin, user);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin)
                    | BusinessLocalPublicUtils.parameterIsEmptyOrNull(clientPin)) {
                listener.onError("0X00880000");
            } else {
                String encStr = analyzeEncryptedString(user, clientPin);
                if (encStr.isEmpty()) {
                    listener.onError("0X00310000");
                } else {
                    // Local half with the stored d1.
                    final byte[] clientData = clientDecrypt(BusinessLocalPublicUtils.base64decode(encStr), dataForSm2);
                    if(clientData == null || clientData.length == 0){
                        listener.onError("0X00820000");
                    }else {
                        String data = BusinessLocalPublicUtils.base64encode(clientData);
                        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
                        final byte[] finalDataForDec = dataForSm2;
                        final byte[] finalEncKeyAfterSymKeyEnc = dataForSymKey;
                        // The request carries the local result and the getId value.
                        socketRequestPresenter.decryptSM2data(appId, secretKey, sessionId, user, serverPin, data, BusinessLocalPublicUtils.getId(mContext, user), new SocketResponseListener() {
                            @Override
                            public void onSuccess(Object o) {
                                String secondCipher;
                                byte[] serverKey = null;
                                SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) o;
                                secondCipher = socketResponseForm.Data.responseInfo.secondCipher;
                                if (secondCipher == null || secondCipher.isEmpty()) {
                                    sendMessage(NORMAL_ERROR, "0X00830000");
                                } else {
                                    byte[] secondCipherBytes = BusinessLocalPublicUtils.base64decode(secondCipher);
                                    if (secondCipherBytes == null || secondCipherBytes.length == 0) {
                                        sendMessage(NORMAL_ERROR, "0X00400000");
                                    } else {
                                        {
                                            // serverKey is the symmetric key protecting the
                                            // private-key block.
                                            serverKey = combineDecrypt(secondCipherBytes, finalDataForDec);
                                        }
                                        if (serverKey == null || serverKey.length == 0) {
                                            sendMessage(NORMAL_ERROR, "0X00840000");
                                        } else {
                                            // Mode and algorithm values as in decDataByEncCert: 48
                                            // ECB, 49 CBC, 64 AES, 65 SM4.
                                            if (encModel != 48 && encModel != 49) {
                                                sendMessage(NORMAL_ERROR, "0X00a30000");
                                            } else {
                                                if (symKeyType != 64 && symKeyType != 65) {
                                                    sendMessage(NORMAL_ERROR, "0X00a20000");
                                                } else {
                                                    byte[] symKey = null;
                                                    if (symKeyType == 64) {
                                                        if (encModel == 48) {
                                                            try {
                                                                symKey = EncAndDec.aesDecryptECB(finalEncKeyAfterSymKeyEnc, serverKey, 32);
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                        if (encModel == 49) {
                                                            try {
                                                                symKey = EncAndDec.aesDecryptCBC(finalEncKeyAfterSymKeyEnc, serverKey, symKeyIV, 32);
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    }
                                                    if (symKeyType == 65) {
                                                        if (encModel == 48) {
                                                            try {
                                                                symKey = EncAndDec.sm4DecryptECB(finalEncKeyAfterSymKeyEnc, serverKey);
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                        if (encModel == 49) {
                                                            try {
                                                                symKey = EncAndDec.sm4DecryptCBC(finalEncKeyAfterSymKeyEnc, serverKey, symKeyIV);
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    }

                                                    if (symKey == null || symKey.length == 0) {
                                                        sendMessage(NORMAL_ERROR, "0X00a10000");
                                                    } else {
                                                        byte[] privateKeyAfterEnc = null;
                                                        try {
                                                            // The decrypted block is DER: element 2 is an OCTET
                                                            // STRING holding another SEQUENCE, whose element 1
                                                            // is the private key INTEGER.
                                                            ASN1InputStream privateKeyIs = new ASN1InputStream(symKey);
                                                            ASN1Sequence seq = (ASN1Sequence) privateKeyIs.readObject();
                                                            DEROctetString octetString = (DEROctetString) seq.getObjectAt(2);
                                                            privateKeyIs = new ASN1InputStream(octetString.getOctets());
                                                            seq = (ASN1Sequence) privateKeyIs.readObject();
                                                            DERInteger integer = (DERInteger) seq.getObjectAt(1);
                                                            // BigInteger.toByteArray is two's complement, so its
                                                            // length varies with the value.
                                                            privateKeyAfterEnc = integer.getValue().toByteArray();
                                                        } catch (IOException ignored) {
                                                        }
                                                        if (privateKeyAfterEnc == null || privateKeyAfterEnc.length == 0) {
                                                            sendMessage(NORMAL_ERROR, "0X00B10000");
                                                        } else {
                                                            // Example: a key whose first byte is 0x9A comes out
                                                            // as 33 bytes 00 9A ..., and the leading zero is
                                                            // dropped to restore 32 bytes; a key whose top byte
                                                            // is 0x00 comes out shorter than 32 and is reported
                                                            // as 0X00B10000.
                                                            if(privateKeyAfterEnc.length == 32){
                                                                sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(privateKeyAfterEnc));
                                                            }else if(privateKeyAfterEnc.length == 33 && privateKeyAfterEnc[0] == 0x00){
                                                                // Strip the sign byte added by BigInteger.toByteArray()
                                                                byte[] privateKeyStandAfterEnc = new byte[32];
                                                                System.arraycopy(privateKeyAfterEnc, 1, privateKeyStandAfterEnc, 0, 32);
                                                                sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(privateKeyStandAfterEnc));
                                                            }else{
                                                                sendMessage(NORMAL_ERROR, "0X00B10000");
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(SocketResponseForm.SocketResponseData s) {
                                sendMessage(NORMAL_ERROR, s.result);
                            }
                        });
                        backListenBaseListener(listener);
                    }
                }
            }
        }else if(certCAId.equals("10002")){
            // Format 10002 has no DER wrapper; at least 4 bytes for the length are required.
            if(encKeyEnv.length <= 4){
                throw new Exception("parameter error.");
            }else{
                // Layout: 4-byte little-endian length, symmetric cipher, SM2 envelope
                int symCipherLength = BusinessLocalPublicUtils.byteArrayToInt_LE(Arrays.copyOf(encKeyEnv, 4));
                // Example: total length 180 with length field 48. 48 is above 0 and below 180 - 4
                // - 96 = 80, 48 is a multiple of 16, and the rest 180 - 48 - 4 - 96 = 32 is too,
                // so the split is accepted. Every violation throws.
                if(symCipherLength <= 0 || symCipherLength >= (encKeyEnv.length - 4 - 96) || (encKeyEnv.length - symCipherLength - 4 - 96)%16 != 0 || symCipherLength % 16 != 0){
                    throw new Exception("parameter error.");
                }else{
                    // The symmetric ciphertext is the L bytes after the 4-byte field.
                    byte[] symmetricCipherBytes = new byte[symCipherLength];
                    System.arraycopy(encKeyEnv, 4, symmetricCipherBytes, 0, symmetricCipherBytes.length);
                    // Everything after it is the SM2 ciphertext; with the numbers above that is
                    // 128 bytes, a 96-byte header plus 32.
                    byte[] symDigitEnvelope = new byte[encKeyEnv.length - 4 - symCipherLength];
                    System.arraycopy(encKeyEnv, symCipherLength+4, symDigitEnvelope, 0, symDigitEnvelope.length);

                    final String serverPin = pinForServer(pin, user);
                    String clientPin = keyForClientEncDec(pin, user);
                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin)
                            | BusinessLocalPublicUtils.parameterIsEmptyOrNull(clientPin)) {
                        listener.onError("0X00880000");
                    } else {
                        String encStr = analyzeEncryptedString(user, clientPin);
                        if (encStr.isEmpty()) {
                            listener.onError("0X00310000");
                        } else {
                            // Local half applied to the SM2 part only.
                            final byte[] clientData = clientDecrypt(BusinessLocalPublicUtils.base64decode(encStr), symDigitEnvelope);
                            if(clientData == null || clientData.length == 0){
                                listener.onError("0X00820000");
                            } else {
                                String data = BusinessLocalPublicUtils.base64encode(clientData);
                                SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
                                final byte[] finalSymmetricCipherBytes = symmetricCipherBytes;
                                final byte[] finalSymDigitEnvelope = symDigitEnvelope;
                                // Only the SM2 part's local result goes to the server.
                                socketRequestPresenter.decryptSM2data(appId, secretKey, sessionId, user, serverPin, data, BusinessLocalPublicUtils.getId(mContext, user), new SocketResponseListener() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        String secondCipher;
                                        byte[] serverKey = null;
                                        SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) o;
                                        secondCipher = socketResponseForm.Data.responseInfo.secondCipher;
                                        if (secondCipher == null || secondCipher.isEmpty()) {
                                            sendMessage(NORMAL_ERROR, "0X00830000");
                                        } else {
                                            byte[] secondCipherBytes = BusinessLocalPublicUtils.base64decode(secondCipher);
                                            if (secondCipherBytes == null || secondCipherBytes.length == 0) {
                                                sendMessage(NORMAL_ERROR, "0X00400000");
                                            } else {
                                                {
                                                    // serverKey decrypts the symmetric part below.
                                                    serverKey = combineDecrypt(secondCipherBytes, finalSymDigitEnvelope);
                                                }
                                                if (serverKey == null || serverKey.length == 0) {
                                                    sendMessage(NORMAL_ERROR, "0X00840000");
                                                } else {
                                                    if (encModel != 48 && encModel != 49) {
                                                        sendMessage(NORMAL_ERROR, "0X00a30000");
                                                    } else {
                                                        if (symKeyType != 64 && symKeyType != 65) {
                                                            sendMessage(NORMAL_ERROR, "0X00a20000");
                                                        } else {
                                                            byte[] symKey = null;
                                                            if (symKeyType == 64) {
                                                                if (encModel == 48) {
                                                                    try {
                                                                        symKey = EncAndDec.aesDecryptECB(finalSymmetricCipherBytes, serverKey, 32);
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                }
                                                                if (encModel == 49) {
                                                                    try {
                                                                        symKey = EncAndDec.aesDecryptCBC(finalSymmetricCipherBytes, serverKey, symKeyIV, 32);
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                }
                                                            }
                                                            if (symKeyType == 65) {
                                                                if (encModel == 48) {
                                                                    try {
                                                                        // For SM4 this format uses the WithPadding variants,
                                                                        // unlike the 10001 branch.
                                                                        symKey = EncAndDec.sm4DecryptECBWithPadding(finalSymmetricCipherBytes, serverKey);
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                }
                                                                if (encModel == 49) {
                                                                    try {
                                                                        symKey = EncAndDec.sm4DecryptCBCWithPadding(finalSymmetricCipherBytes, serverKey, symKeyIV);
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                }
                                                            }
                                                            if (symKey == null || symKey.length == 0) {
                                                                sendMessage(NORMAL_ERROR, "0X00a10000");
                                                            } else {
                                                                byte[] privateKeyAfterEnc = null;
                                                                try {
                                                                    // The block is a DER SEQUENCE whose element 3 is a
                                                                    // PrintableString holding the private key bytes.
                                                                    ASN1InputStream privateKeyIs = new ASN1InputStream(symKey);
                                                                    ASN1Sequence seq = (ASN1Sequence) privateKeyIs.readObject();
                                                                    DERPrintableString derPrintableString = (DERPrintableString) seq.getObjectAt(3);
                                                                    privateKeyAfterEnc = derPrintableString.getOctets();
                                                                } catch (IOException ignored) {
                                                                }
                                                                // Exactly 32 bytes are required; there is no
                                                                // leading-zero handling in this format.
                                                                if (privateKeyAfterEnc == null || privateKeyAfterEnc.length != 32) {
                                                                    sendMessage(NORMAL_ERROR, "0X00B10000");
                                                                } else {
                                                                    sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(privateKeyAfterEnc));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(SocketResponseForm.SocketResponseData s) {
                                        sendMessage(NORMAL_ERROR, s.result);
                                    }
                                });
                                backListenBaseListener(listener);
                            }
                        }
                    }
                }
            }
        }else{
            // Any other CA id is thrown to the caller.
            throw new Exception("unknown CA error.");
        }

    }
    /**
     * Variant that does only the client half and hands the local result and the SM2 ciphertext to
     * the server with decryptBXEnvelopeSM2data; the listener receives an empty string on success.
     */
    public void decDataAndGetEncKeyBX(final String appID, final String appSecret, final String token, final String userName, String password, byte[] data, final BaseListener baseListener) throws Exception{

        if( BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || baseListener == null
                || data == null
                || data.length == 0)
        {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Same CA id rule as the other overload.
        String caId = getBXCaIdFromUsername(userName);
        if(caId.equals("10001") ){
            // Format 10001: element 1 is the SM2 ciphertext SEQUENCE; element 3 must be a
            // non-empty BIT STRING.
            ASN1Sequence ASN1Sequence_SM2Envelope = (ASN1Sequence) new ASN1InputStream(data).readObject();
            ASN1Sequence SM2Envelope = (ASN1Sequence) ASN1Sequence_SM2Envelope.getObjectAt(1);
            // An empty BIT STRING throws a parse error.
            byte[] encContent = ((DERBitString) ASN1Sequence_SM2Envelope.getObjectAt(3)).getBytes();
            if(encContent == null || encContent.length == 0){
                throw new Exception("parse digital envelope error.");
            }
            DERInteger C1x = (DERInteger) SM2Envelope.getObjectAt(0);
            DERInteger C1y = (DERInteger) SM2Envelope.getObjectAt(1);
            DEROctetString C3 = (DEROctetString) SM2Envelope.getObjectAt(2);
            DEROctetString C2 = (DEROctetString) SM2Envelope.getObjectAt(3);

            // raw ciphertext layout: C1x || C1y || C3 || C2
            byte[] baseData = new byte[96+C2.getOctets().length];
            // Raw layout as in the other envelope methods, coordinates normalized to 32 bytes.
            System.arraycopy(Util.byteConvert32Bytes(C1x.getValue()), 0, baseData, 0, 32);
            System.arraycopy(Util.byteConvert32Bytes(C1y.getValue()), 0, baseData, 32, 32);
            System.arraycopy(C3.getOctets(), 0, baseData, 64, 32);
            System.arraycopy(C2.getOctets(), 0, baseData, 96, C2.getOctets().length);
            // The server PIN hash goes to the server; k1 here is the client key hash, not a
            // one-off scalar.
            String pinForServer = pinForServer(password,userName);

            String k1 = keyForClientEncDec(password,userName);

            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinForServer)|BusinessLocalPublicUtils.parameterIsEmptyOrNull(k1)){
                baseListener.onError("0X00880000");
            }else {
                // localUuid holds the Base64 d1, or an empty string if the key or id suffix does
                // not match.
                String localUuid = analyzeEncryptedString(userName, k1);
                if(localUuid.isEmpty()){
                    baseListener.onError("0X00310000");
                }else {
                    // Local partial decryption of the rebuilt ciphertext.
                    byte[] deskey = clientDecrypt(BusinessLocalPublicUtils.base64decode(localUuid),baseData);
                    if(deskey == null || deskey.length == 0){
                        baseListener.onError("0X00820000");
                    }else {
                        String deskey_base64 = BusinessLocalPublicUtils.base64encode(deskey);
                        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);

                        // Both the local result and the whole rebuilt ciphertext go to the server.
                        socketRequestPresenter.decryptBXEnvelopeSM2data(appID, appSecret, token,
                                userName, pinForServer, deskey_base64, BusinessLocalPublicUtils.base64encode(baseData),
                                BusinessLocalPublicUtils.getId(mContext,userName), new SocketResponseListener() {
                            @Override
                            public void onSuccess(Object responseForm) {
                                sendMessage(NORMAL_OK, "");
                            }

                            @Override
                            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                                sendMessage(NORMAL_ERROR, socketResponseData.result);
                            }
                        });
                        backListenBaseListener(baseListener);
                    }

                }
            }
        }else if(caId.equals("10002") ){
            // Format 10002 uses the length-prefixed layout of the other overload.
            if(data.length <= 4){
                throw new Exception("parameter error.");
            }
            // 4-byte little-endian length, that many bytes, then the SM2 ciphertext
            int num1 = BusinessLocalPublicUtils.byteArrayToInt_LE(Arrays.copyOf(data, 4));
            // Same four checks on num1 as the other overload; each failure throws.
            if(num1 <=0 || num1 >= data.length-4-96 || (data.length-num1-4-96)%16 != 0 || num1%16!= 0){
                throw new Exception("parameter error.");
            }
            // Symmetric part, after the 4-byte field.
            byte[] new_data = new byte[num1];
            System.arraycopy(data, 4, new_data, 0, num1);
            // new_data2 is the SM2 ciphertext after the length field and the symmetric part.
            byte[] new_data2 = new byte[data.length-4-num1];
            System.arraycopy(data, num1+4, new_data2, 0, data.length-4-num1);

            String pinForServer = pinForServer(password,userName);

            String k1 = keyForClientEncDec(password,userName);

            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinForServer)|BusinessLocalPublicUtils.parameterIsEmptyOrNull(k1)){
                baseListener.onError("0X00880000");
            }else {
                String localUuid = analyzeEncryptedString(userName, k1);
                if(localUuid.isEmpty()){
                    baseListener.onError("0X00310000");
                }else {
                    // Local half on the SM2 part.
                    byte[] deskey = clientDecrypt(BusinessLocalPublicUtils.base64decode(localUuid),new_data2);
                    if(deskey == null || deskey.length == 0){
                        baseListener.onError("0X00820000");
                    }else {
                        String deskey_base64 = BusinessLocalPublicUtils.base64encode(deskey);
                        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);

                        // The SM2 part is sent together with the local result.
                        socketRequestPresenter.decryptBXEnvelopeSM2data(appID, appSecret, token,
                                userName, pinForServer, deskey_base64, BusinessLocalPublicUtils.base64encode(new_data2),
                                BusinessLocalPublicUtils.getId(mContext,userName), new SocketResponseListener() {
                            @Override
                            public void onSuccess(Object responseForm) {
                                sendMessage(NORMAL_OK, "");
                            }

                            @Override
                            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                                sendMessage(NORMAL_ERROR, socketResponseData.result);
                            }
                        });
                        backListenBaseListener(baseListener);
                    }

                }
            }
        }else {
            // Unknown CA ids are thrown.
            throw new Exception("unknown CA error.");
        }

    }

    /**
     * Extracts the CA id prefix of a user name: with more than 6 characters and an underscore at
     * index 5, the first five characters are returned. Example: 10002_u1 gives 10002; 10002u1, or
     * 10002_ with only 6 characters, throws.
     */
    static String getBXCaIdFromUsername(String userName) throws Exception{
        try {
            if (userName != null && userName.length() > 6) {
                String ca = userName.substring(0, 6);
                if (ca.endsWith("_")) {
                    String caId = ca.substring(0,5);
                    return caId;
                }
            }
        }catch (Exception e){

        }
        // Every rejected name, null included, ends in the same exception.
        throw new Exception("username is illegal.");
    }

    /**
     * Asks the server to issue a certificate for the existing key; only the server PIN hash and
     * the getId value are used, no local key material.
     */
    public void genCert(final String appID,final String appSecret,final String token,
                         final String userName, String password, final BaseListener baseListener) throws Exception{
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(password) ||
                baseListener == null)
        {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // password is hashed with the user name before sending.
        String pinForServer = pinForServer(password,userName);
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.genCertSM2(appID,appSecret,token,userName,pinForServer, BusinessLocalPublicUtils.getId(mContext,userName),new SocketResponseListener() {
            @Override
            public void onSuccess(Object responseForm) {
                SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) responseForm;
                // An empty certificate field counts as failure even on a successful response.
                String cert = socketResponseForm.Data.responseInfo.cert;
                if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert)){
                    sendMessage(NORMAL_ERROR, "0X00110000");
                }else {
                    sendMessage(NORMAL_OK, cert);
                }

            }
            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                sendMessage(NORMAL_ERROR, socketResponseData.result);
            }
        });
        backListenBaseListener(baseListener);
    }

    /**
     * password reaches the presenter as given, without the pinForServer hash used by genCert.
     */
    public void genCertSM2WithP10Info(final String appID,final String appSecret,final String token,
                                       final String userName, String password, UserInfoForP10Data userInfo, final BaseListener baseListener) throws Exception{
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(password) ||
                userInfo == null||
                baseListener == null)
        {
            throw new Exception("parameterIsEmptyOrNull");
        }
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        // userInfo is passed through to the presenter unchanged.
        socketRequestPresenter.genCertSM2WithP10Info(appID,appSecret,token,userName,password,userInfo, BusinessLocalPublicUtils.getId(mContext,userName),new SocketResponseListener() {
            @Override
            public void onSuccess(Object responseForm) {
                SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) responseForm;
                String cert = socketResponseForm.Data.responseInfo.cert;
                // Empty certificate gives 0X00110000.
                if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert)){
                    sendMessage(NORMAL_ERROR, "0X00110000");
                }else {
                    sendMessage(NORMAL_OK, cert);
                }
            }
            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                sendMessage(NORMAL_ERROR, socketResponseData.result);
            }
        });
        backListenBaseListener(baseListener);
    }

    /**
     * Generates a key like generateKeySM2 and receives a certificate in the same server response;
     * all results arrive as CUSCertResponseData through basecertListener.
     */
    public void generateKeyAndCert(String appID,String appSecret,String token,
                                  final String userName, String password, final CertBusData businessInfo, BaseCertListener basecertListener) throws Exception{
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(password) ||
                basecertListener == null)
        {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Native key generation for d1 and P1.
        byte[] d1p1 = getD1AndP1();
        // Used only for the errors raised before the request; response errors build their own
        // objects.
        CUSCertResponseData csBase = new CUSCertResponseData();
        if(d1p1 ==null || d1p1.length == 0)
        {
            csBase.errorCode = "0X00860000";
            basecertListener.onCertError(csBase);
        }
        else {
            EccKeyPair keyPair = null;
            try {
                keyPair = new EccKeyPair(d1p1);
            } catch (Exception e) {
            }
            // Parse failures and empty parts give 0X00860000 directly.
            if (keyPair == null || keyPair.getD() == null || keyPair.getD().length == 0 || keyPair.getEccPoint().toByte() == null || keyPair.getEccPoint().toByte().length == 0) {
                csBase.errorCode = "0X00860000";
                basecertListener.onCertError(csBase);
            } else {
                final String d1 = BusinessLocalPublicUtils.base64encode(keyPair.getD());
                String p1 = BusinessLocalPublicUtils.base64encode(keyPair.getEccPoint().toByte());
                final String android_id = BusinessLocalPublicUtils.getId(mContext, userName);
                String pinForServer = pinForServer(password, userName);
                final String k1 = keyForClientEncDec(password, userName);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinForServer) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(k1)) {
                    csBase.errorCode = "0X00880000";
                    basecertListener.onCertError(csBase);
                } else {
                    SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
                    // businessInfo is passed as given and may be null.
                    socketRequestPresenter.generateKeyAndCertSM2(appID, appSecret, token, userName, pinForServer, p1, android_id, businessInfo, new SocketResponseListener() {
                        @Override
                        public void onSuccess(Object responseForm) {
                            SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) responseForm;
                            String p = socketResponseForm.Data.responseInfo.p;
                            if (p != null &&!p.isEmpty()) {
                                // The key is saved before success is reported; the failure of
                                // either write gives 0X00300000.
                                if (saveDAndP(userName, k1, d1, android_id, p)) {
                                    CUSCertResponseData csData = new CUSCertResponseData();
                                    // Success carries the server result code and message, the
                                    // certificate and the server point.
                                    csData.errorCode = socketResponseForm.Data.result;
                                    csData.errorMsg = socketResponseForm.Data.msg;
                                    csData.cert = socketResponseForm.Data.responseInfo.cert;
                                    csData.publicKey = p;
                                    sendCusCertMessage(NORMAL_OK, csData);
                                } else {
                                    CUSCertResponseData csData = new CUSCertResponseData();
                                    csData.errorCode = "0X00300000";
                                    sendCusCertMessage(NORMAL_ERROR, csData);
                                }
                            } else {
                                CUSCertResponseData csData = new CUSCertResponseData();
                                csData.errorCode = "0X00200000";
                                sendCusCertMessage(NORMAL_ERROR, csData);
                            }
                        }

                        @Override
                        public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                            CUSCertResponseData csData = new CUSCertResponseData();
                            csData.errorCode = socketResponseData.result;
                            csData.errorMsg = socketResponseData.msg;
                            sendCusCertMessage(NORMAL_ERROR, csData);
                        }
                    });
                    // Installs the certificate handler after the request is issued.
                    backListenBaseCusCertListener(basecertListener);
                }
            }
        }
    }

    /**
     * Requests an updated certificate without a PIN; success needs a non-empty cert, otherwise the
     * result carries code 0x00000061.
     */
    public void updateCusCert(String appID,String appSecret, String token, final String userName, CertBusData businessInfo, BaseCertListener basecertListener) throws Exception{
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID) ||
            BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                basecertListener == null)
        {
            throw new Exception("parameterIsEmptyOrNull");
        }

        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        // businessInfo goes to the server unchanged.
        socketRequestPresenter.updateCertSM2(appID, appSecret, token, userName, BusinessLocalPublicUtils.getId(mContext,userName), businessInfo, new SocketResponseListener() {
            @Override
            public void onSuccess(Object responseForm) {
                SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) responseForm;
                String cert = socketResponseForm.Data.responseInfo.cert;
                if (cert!= null && !cert.isEmpty()) {

                    CUSCertResponseData csData = new CUSCertResponseData();
                    csData.errorCode = socketResponseForm.Data.result;
                    csData.cert = socketResponseForm.Data.responseInfo.cert;
                    sendCusCertMessage(NORMAL_OK, csData);
                } else {
                    CUSCertResponseData csData = new CUSCertResponseData();
                    csData.errorCode= "0x00000061";
                    sendCusCertMessage(NORMAL_ERROR, csData);
                }

            }
            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                CUSCertResponseData csData = new CUSCertResponseData();
                csData.errorCode = socketResponseData.result;
                csData.errorMsg = socketResponseData.msg;
                sendCusCertMessage(NORMAL_ERROR, csData);
            }
        });
        backListenBaseCusCertListener(basecertListener);
    }



    /**
     * password is not among the checked fields; it is hashed with the user name and sent with the
     * request.
     */
    public void importP10(String appID,String appSecret,String token,
                          final String userName, String password, String p10, final BaseListener baseListener) throws Exception {
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(p10) ||
                baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // pinForServer is computed even for a null password, which concatenates as the text null.
        String pinForServer = pinForServer(password,userName);
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.importP10SM2(appID, appSecret, token, userName, pinForServer, p10, BusinessLocalPublicUtils.getId(mContext, userName), new SocketResponseListener() {
            @Override
            public void onSuccess(Object responseForm) {
                sendMessage(NORMAL_OK, "");
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                sendMessage(NORMAL_ERROR,socketResponseData.result);
            }
        });
        backListenBaseListener(baseListener);
    }

    /**
     * SM3 of pin followed by user name, Base64-encoded; pin 1234 and user u1 hash the text 1234u1.
     * Public so callers can compute the same value.
     */
    public String pinForServer(String pin,String username) {
        String s = pin + username;
        return hashText(s);
    }

    /**
     * Derives the local encryption key. With the boolean resource pin_process true, also the
     * default when it cannot be read, the hashed text is pin + "0" + user, e.g. 12340u1; with it
     * false the PIN is ignored and getId + user is hashed.
     */
    public String keyForClientEncDec(String pin, String username) {
        String s;
        boolean isUsePin=true;
        try {
            // Any failure to read the resource leaves isUsePin true.
            isUsePin=mContext.getResources().getBoolean(R.bool.pin_process);
        }catch (Exception e){

        }
        if(isUsePin) {
            s = pin + "0" + username;
        }else {
            s=BusinessLocalPublicUtils.getId(mContext, username) + username;
        }
        // Base64 SM3 digest, 44 characters, of which saveDAndP and analyzeEncryptedString use the
        // first 16.
        return hashText(s);
    }



    /**
     * Native registration routine called with null; EccKeyPair parses its output into the
     * long-term d1 and its point.
     */
    private byte[] getD1AndP1() {
        return clientRegister(null);
    }

    /**
     * Native routine for one-off signing material, parsed the same way into k1 and Q1.
     */
    private byte[] getK1AndQ1() {
        return clientBusiness(null);
    }

    /**
     * SM3 of the UTF-8 bytes, 32 bytes, returned in Base64; equal text always gives equal output,
     * which lets the PIN hashes be recomputed on each call.
     */
    public static String hashText(String context) {
        byte[] src = context.getBytes(Charset.forName("utf-8"));
        byte[] result = new byte[32];
        SM3Digest sm3Digest = new SM3Digest();
        sm3Digest.update(src, 0, src.length);
        sm3Digest.doFinal(result, 0);
        return BusinessLocalPublicUtils.base64encode(result);
    }

    /**
     * Decrypts a given stored value and returns only its trailing part, as long as the current
     * getId value; unlike analyzeEncryptedString it does not compare that part, because keyMove
     * needs the id stored with the key.
     */
    private String analyzeEncryptedStringGetAndroid(String ses,String userName,String k1) {
        String androidStr=BusinessLocalPublicUtils.getId(mContext,userName);
        // Same key rule as analyzeEncryptedString: the first 16 characters of k1.
        String andToDe = BusinessLocalPublicUtils.decrypt(ses,k1.substring(0,16));
        if(andToDe==null||andToDe.isEmpty()){
            return "";
        }
        // The suffix is cut by the length of the current getId value.
        String android = andToDe.substring(andToDe.length()-androidStr.length(), andToDe.length());
        return android;
    }


    /**
     * Reads back what saveDAndP stored: decrypts DenrandomSM2256 with the first 16 characters of
     * k1, checks that it ends with the current getId value and returns the part before it, the
     * Base64 d1. Any mismatch yields an empty string, never null.
     */
    private String analyzeEncryptedString(String userName,String k1) {
        // Storage may hold no entry for this user; then the empty string is returned.
        HashMap<String,String> sesMap= BusinessLocalPublicUtils.readDenRandom(mContext, userName,"SM2",256);

        String androidStr=BusinessLocalPublicUtils.getId(mContext,userName);
        if(sesMap!=null) {
            // A null or empty decryption result ends with the empty string.
            String andToDe = BusinessLocalPublicUtils.decrypt(sesMap.get("DenrandomSM2256"), k1.substring(0, 16));
            if(andToDe==null||andToDe.isEmpty()){
                return "";
            }

            // decrypted value is the local uuid followed by the device id
            String android = andToDe.substring(andToDe.length() - androidStr.length(), andToDe.length());
            // Example: getId value ID1 and decrypted text ABC=ID1 give a matching suffix and ABC=
            // is returned; with another id the result is empty.
            if (androidStr.equals(android)) {
                // The prefix is the Base64 d1 stored at key generation or after a PIN change.
                String localUuid = andToDe.substring(0, andToDe.length() - androidStr.length());
                return localUuid;
            }
        }
        // Empty string signals every failure to the callers, which test isEmpty or
        // parameterIsEmptyOrNull.
        return "";
    }

    /**
     * Packs the server values into an EccKeyPair only to serialize them: callers pass d1, k1, r,
     * s2, s3, so D holds r, X holds s2 and Y holds s3, and combineSign receives d1, k1 and those
     * packed bytes.
     */
    private byte[] getSignature(
            byte[] content,
            byte[] userId,
            byte[] D1,
            byte[] P1x,
            byte[] P1y
    ) {
        // setBits(256) fixes the size used when the three values are serialized.
        EccKeyPair keyPair = new EccKeyPair();
        keyPair.setBits(256);
        keyPair.setD(D1);
        keyPair.setX(P1x);
        keyPair.setY(P1y);
        // The native result is the raw signature that callers Base64-encode or re-encode.
        byte[] out = combineSign(content, userId, keyPair.toByte());
        return out;
    }

    /**
     * With the callers' argument order, digest, encoded public key, signature, the native verify
     * receives key, digest, signature.
     */
    private boolean getVerifyResult(byte[] signature, byte[] content, byte[] publicKey) {
        return verify(content, signature, publicKey);
    }


    /**
     * Checks that a stored public key exists, equals the one the server reports and that the
     * private part is stored locally; the listener receives the key on success.
     */
    public void keyExist(final String userName, String appID, String appSecret, BaseListener baseListener) throws Exception{
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                baseListener == null)
        {
            throw new Exception("parameterIsEmptyOrNull");
        }
        final String publicKey;
        // The local key must exist before the server is asked.
        HashMap<String,String> pubMap= BusinessLocalPublicUtils.readPubKey(mContext, userName,"SM2",256);
        if(pubMap!=null){
            publicKey= pubMap.get("PUBKEYSM2256");
        }else {
            publicKey = null;
        }

        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(publicKey)){
            baseListener.onError("0X00310000");
        }else {
            // Uses PostModelimpl with appID and appSecret and the headers from setHeaders.
            PostModelimpl postModelimpl = new PostModelimpl(mContext,appID,appSecret);
            postModelimpl.setHeaders(this.headers);
            // Asks the server for the SM2/256 key of this user.
            postModelimpl.getPubKey(userName,256,"SM2", new IInfoListener() {
                @Override
                public void onSuccess(InfoBaseDataBean infoBaseDataBean) {
                    String serverKey =  infoBaseDataBean.info.publicKey;
                    // Compared as strings, so both sides must use the same Base64 text.
                    if (publicKey.equals(serverKey)) {
                        // localKeyExist is checked only after the server comparison.
                        if(BusinessLocalPublicUtils.localKeyExist(mContext,userName,"SM2",256)) {
                            sendMessage(NORMAL_OK, publicKey);
                        }else {
                            sendMessage(NORMAL_ERROR, "0X00320000");
                        }
                    } else {
                        // A differing server key gives 0X00330000.
                        sendMessage(NORMAL_ERROR, "0X00330000");
                    }
                }

                @Override
                public void onError(String errorCode) {
                    sendMessage(NORMAL_ERROR, errorCode);
                }
            });
        }
        // The handler is installed on every path, including the early error that already called
        // the listener directly.
        backListenBaseListener(baseListener);
    }


    /**
     * Copies stored key data into the storage that serializeDataAndroid11 writes; both a
     * successful and a failed write go to onSuccess, with 0x00000000 or 0X00310000, so callers
     * must check the string.
     */
    public void MoveKeyFromOouToIn(final String userName,BaseListener baseListener)throws Exception{
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                baseListener == null)
        {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Nothing is validated besides presence and size of the read map.
        Map<String, String> sKMap=(Map<String, String>) BusinessLocalPublicUtils.readSerializeDataAndroid11ForMove(mContext,userName);
        if(sKMap!=null&&sKMap.size()>0) {
            if(BusinessLocalPublicUtils.serializeDataAndroid11(mContext,userName,(Map<String, String>) sKMap)){
                baseListener.onSuccess("0x00000000");
            }else{
                baseListener.onSuccess("0X00310000");
            }

        }else{
            // No data to move gives 0X00320000.
            baseListener.onError("0X00320000");
        }

        // No request is pending, so this handler receives nothing from this call; it still
        // replaces the previous handler.
        backListenBaseListener(baseListener);
    }

    /**
     * Key migration (from Android 10 to Android 11)
     * @param username     current user account (user ID)
     * @param code         current user PIN code
     * @param baseListener callback for the result
     */
    public void keyMove(String username, String code, BaseListener baseListener) throws Exception {
        // detect if parameters are correctly entered
        //--检测参数是否正确录入
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(username) || baseListener == null) {
            // Only username and the listener are checked; code may be null or empty.
            throw new Exception("parameterIsEmptyOrNull");
        }

        // Reads the older-format key data with the given PIN.
        Map<String, String> mapKey = BusinessLocalPublicUtils.moveKeyAndroid10toAndroid11(mContext, username, code);

        if (mapKey != null && mapKey.size() > 0) {
            // The id is recovered only when a Denrandom entry exists; without it the listener
            // receives no call.
            if (mapKey.keySet().contains("Denrandom") == true) {
                // get PIN Code for Server
                //--得到PIN Code for Server
                String pincodeForServer = pinForServer(code, username);

                // get the client key derived from the PIN
                //--得到pin码作为客户端密钥
                String pincodeForKeyOfClientEncDec = keyForClientEncDec(code, username);

                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pincodeForServer) == true
                        || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pincodeForKeyOfClientEncDec)==true) {
                    baseListener.onError("0X00880000");
                } else {
                    // Recovers the id stored with d1 using the key derived from code.
                    String valueAndroid = analyzeEncryptedStringGetAndroid(mapKey.get("Denrandom"), username, pincodeForKeyOfClientEncDec);

                    // Records it under ANDROIDID before writing the new format.
                    mapKey.put("ANDROIDID", valueAndroid);

                    // store hashmap
                    //--存储hashmap
                    BusinessLocalPublicUtils.serializeDataAndroid11(mContext, username, mapKey);

                    // onSuccess is called after the write regardless of its boolean result.
                    baseListener.onSuccess("0x00000000");
                }
            }
        } else {
            // method call failed
            // --方法调用失败
            baseListener.onError("0X00320000");
        }

        // register the callback interface
        backListenBaseListener(baseListener);
    }

    /**
     * Modify PIN code
     * Checks that the local public key matches the server's, verifies the old PIN with the server,
     * changes the PIN on the server and re-encrypts the local D with the key derived from the new PIN.
     * 校验本地公钥与服务端一致，验证旧PIN码，修改服务端PIN码，并用新PIN码派生的密钥重新加密本地的D
     *
     * @param username     current user's user ID
     * @param pin          current PIN code
     * @param newPin       new PIN code
     * @param baseListener callback for the result
     */
    public void changePin(String companyId, String packageName, String secretKey, String username, String pin, String newPin, BaseListener baseListener) throws Exception {

        // detect if parameters are correctly entered
        //检测参数是否正确录入
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username) == true
                || baseListener == null
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(newPin) == true) {
            // Every field except packageName and secretKey is required; failures are thrown.
            throw new Exception("parameterIsEmptyOrNull");
        }

        // read the local public key
        // 读取本地公钥
        HashMap<String, String> pubKeyMap = BusinessLocalPublicUtils.readPubKey(mContext, username, "SM2", 256);
        // A null map gives a null key, reported as 0X00310000.
        final String localPubKey = pubKeyMap != null ? pubKeyMap.get("PUBKEYSM2256") : null;

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(localPubKey) == true) {
            baseListener.onError("0X00310000");
        } else {
            // The post model is built from companyId and secretKey with the headers from
            // setHeaders.
            PostModelimpl postModelimpl = new PostModelimpl(mContext, companyId, secretKey);
            postModelimpl.setHeaders(headers);

            // compare the local public key with the one held by the server
            // 比较本地公钥与服务端公钥
            postModelimpl.getPubKey(username, 256, "SM2", new IInfoListener() {
                @Override
                public void onSuccess(InfoBaseDataBean infoBaseDataBean) {
                    // A server key that differs from the local one stops the change with
                    // 0X00330000 before any PIN is sent.
                    if (localPubKey.equals(infoBaseDataBean.info.publicKey) == false) {
                        sendMessage(NORMAL_ERROR, "0X00330000");
                        return;
                    }

                    // The private part must also be stored locally.
                    if (BusinessLocalPublicUtils.localKeyExist(mContext, username, "SM2", 256) == false) {
                        sendMessage(NORMAL_ERROR, "0X00320000");
                        return;
                    }

                    // PIN Code for Server of the current PIN
                    // 当前PIN码的PIN Code for Server
                    final String pinCodeForServer = pinForServer(pin, username);

                    SocketRequestPresenter checkPresenter = new SocketRequestPresenter(mContext);

                    // checkSM2Pin confirms the old PIN before anything is changed.
                    checkPresenter.checkSM2Pin(companyId, packageName, secretKey, username, pinCodeForServer, BusinessLocalPublicUtils.getId(mContext, username), new SocketResponseListener() {
                        @Override
                        public void onSuccess(Object socketResponseForm) {
                            // decrypt D with the key derived from the current PIN
                            // 用当前PIN码派生的密钥解密D
                            String pinCodeForClientEncDec = keyForClientEncDec(pin, username);
                            // d1 is decrypted with the old key before the server PIN changes, so a
                            // local failure leaves both sides as they were.
                            final String dValue = analyzeEncryptedString(username, pinCodeForClientEncDec);

                            // Either an empty string or a failed decode stops with 0X00400000.
                            if (dValue.isEmpty() || BusinessLocalPublicUtils.base64decode(dValue) == null) {
                                sendMessage(NORMAL_ERROR, "0X00400000");
                                return;
                            }

                            // PIN Code for Server of the new PIN
                            // 新PIN码的PIN Code for Server
                            String newPinCodeForServer = pinForServer(newPin, username);

                            SocketRequestPresenter changePresenter = new SocketRequestPresenter(mContext);

                            // The server receives the old and new PIN hashes.
                            changePresenter.changeSM2Pin(companyId, packageName, secretKey, username, pinCodeForServer, newPinCodeForServer, BusinessLocalPublicUtils.getId(mContext, username), new SocketResponseListener() {
                                @Override
                                public void onSuccess(Object changeResponseForm) {
                                    // After the server switched, d1 is re-encrypted under the new
                                    // PIN's key.
                                    String newPinCodeForClientEncDec = keyForClientEncDec(newPin, username);

                                    // store D encrypted with the new key
                                    // 用新密钥加密存储D
                                    if (saveDAfterChangePin(username, newPinCodeForClientEncDec, dValue, BusinessLocalPublicUtils.getId(mContext, username)) == true) {
                                        sendMessage(NORMAL_OK, "");
                                    } else {
                                        // If saving fails the server already expects the new PIN
                                        // while storage still holds the old encryption.
                                        sendMessage(NORMAL_ERROR, "0X00300000");
                                    }
                                }

                                @Override
                                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                                    sendMessage(NORMAL_ERROR, socketResponseData.result);
                                }
                            });
                        }

                        @Override
                        public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                            sendMessage(NORMAL_ERROR, socketResponseData.result);
                        }
                    });
                }

                @Override
                public void onError(String errorCode) {
                    sendMessage(NORMAL_ERROR, errorCode);
                }
            });

            // Installed after the chain starts; every result in the chain goes through
            // sendMessage.
            backListenBaseListener(baseListener);
        }
    }

    /**
     * Reset PIN code
     * Sends the encrypted new PIN to the server, then re-encrypts the local D with the key derived from the new PIN.
     * 将加密后的新PIN码发送到服务端，然后用新PIN码派生的密钥重新加密本地的D
     *
     * @param username     current user's user ID
     * @param code         new PIN code
     * @param baseListener callback for the result
     */
    public void reSetPin(String productCode, String customerCode, String uniqueCode, String username, String code, BaseListener baseListener) throws Exception {

        // detect if parameters are correctly entered
        //检测参数是否正确录入
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(productCode) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username) == true
                || baseListener == null
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) == true) {
            // Resets the PIN without the old one; productCode, username and code are required.
            throw new Exception("parameterIsEmptyOrNull");
        }

        // check that a local public key exists
        // 检查本地公钥是否存在
        HashMap<String, String> DMap = BusinessLocalPublicUtils.readPubKey(mContext, username, "SM2", 256);
        // Only the presence of a public key is checked here; _d is reused for d1 below.
        String _d = null;
        if (DMap != null) {
            _d = DMap.get("PUBKEYSM2256");
        }
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(_d) == true) {
            baseListener.onError("0X00310000");
        } else {
            // 获取client的pin加密解密，client根密钥
            //Get client's pin encryption and decryption client root key
            String pincodeForKeyOfClientEncDec = keyForClientEncDec("", username);

            // 获取原先的D
            // obtain the original D
            _d = analyzeEncryptedString(username, pincodeForKeyOfClientEncDec);

            // d1 was read with the key from an empty PIN: with pin_process false the PIN does not
            // enter the key, with it true the hashed text is "0" + user. The result is passed on
            // even if empty.
            if (BusinessLocalPublicUtils.localKeyExist(mContext, username, "SM2", 256) == true) {

                //get new encPIN for Server
                String sendPin = sendNewPinForSever(code, username);

                SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);

                String finalUsername = username;
                String finalCode = code;
                String finalD = _d;
                // The new PIN is sent SM4-encrypted, not hashed, through sendNewPinForSever.
                socketRequestPresenter.setSM2Pin(productCode, customerCode, uniqueCode, finalUsername, sendPin, BusinessLocalPublicUtils.getId(mContext, finalUsername), new SocketResponseListener() {

                    @Override
                    public void onSuccess(Object socketResponseForm) {
                        //get client encryption and decryption
                        //得到client加密解密
                        String pinCodeForClientEncDec = keyForClientEncDec(finalCode, finalUsername);

                        //--store D
                        if (saveDAfterChangePin(finalUsername, pinCodeForClientEncDec, finalD, BusinessLocalPublicUtils.getId(mContext, finalUsername)) == false) {
                            // On success d1 is stored under the key of the new PIN.
                            sendMessage(NORMAL_ERROR, "0X00300000");//--方法调用失败
                        } else {
                            sendMessage(NORMAL_OK, "");//--方法调用成功
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                        sendMessage(NORMAL_ERROR, socketResponseData.result);//-- call method was unsuccessful and returned an error
                    }
                });

            } else {
                sendMessage(NORMAL_ERROR, "0X00320000");//--方法调用失败
            }
        }

        backListenBaseListener(baseListener);//register the callback interface
    }

    /**
     * Encrypts the new PIN before it is sent to the server.
     * Algorithm: SM4 ECB with padding; the key is the first 16 bytes of base64decode(hashText(user ID + id))
     * 新密码加密算法 SM4 ECB，密钥为 base64decode（hashText（user ID + id））的前16字节
     *
     * @param code     new PIN code
     * @param username user ID
     * @return the encrypted PIN as base64
     */
    private String sendNewPinForSever(String code, String username) {

        //计算加密密钥
        //Calculate encryption key
        byte[] sm4EncryptKey = new byte[16];

        // getId value for this user, part of the key input.
        String id = BusinessLocalPublicUtils.getId(mContext, username);


        // Key input is user name followed by the getId value, e.g. u1 and ID1 give u1ID1.
        String origin = username + id;
        byte[] hashBytes = null;
        try {
            // hashText returns Base64, so decoding gives the 32 SM3 bytes.
            hashBytes = BusinessLocalPublicUtils.base64decode(hashText(origin));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first 16 of those 32 bytes form the SM4 key.
        System.arraycopy(hashBytes, 0, sm4EncryptKey, 0, 16);

        byte[] encode = null;
        try {
            // code.getBytes() uses the platform default charset, which is UTF-8 on Android.
            encode = EncAndDec.sm4EncryptECBWithPadding(code.getBytes(), sm4EncryptKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String encodeCode = "";

        // The Base64 of the SM4 output is what setSM2Pin sends.
        encodeCode = BusinessLocalPublicUtils.base64encode(encode);

        return encodeCode;

    }

    /**
     * Verify PIN code
     *
     * @param username     the unique user ID of the current user
     * @param code         PIN code of the current user
     * @param baseListener callback for the result
     */
    public void verifySM2PIN(String productCode, String customerCode, String uniqueCode, String username, String code, BaseListener baseListener) throws Exception {
        //Detect if parameters are correctly entered
        //检测参数是否正确录入
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(productCode) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) == true
                || baseListener == null) {
            // All fields except customerCode and uniqueCode are required.
            throw new Exception("parameterIsEmptyOrNull");
        }
        //- Get the "PIN Code for Server" used for PIN code validation
        //--得到用于PIN码验证的 PIN Code for Server
        String pincodeForServer = pinForServer(code, username);

        // Get the client-side encryption client's root key
        final String pincodeForKeyOfClient = keyForClientEncDec(code, username);


        // Both hashes must be non-empty; otherwise the listener is called directly.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pincodeForServer) == false
                && BusinessLocalPublicUtils.parameterIsEmptyOrNull(pincodeForKeyOfClient) == false) {

            SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);

            // The server checks the PIN hash first; only then is the stored d1 decrypted as a
            // second check.
            socketRequestPresenter.checkSM2Pin(productCode, customerCode, uniqueCode, username, pincodeForServer, BusinessLocalPublicUtils.getId(mContext, username), new SocketResponseListener() {
                @Override
                public void onSuccess(Object o) {
                    // Local check with the key derived from the same PIN.
                    String analyzeStringResult = analyzeEncryptedString(username, pincodeForKeyOfClient);
                    byte[] keyBasedByte64Formate = BusinessLocalPublicUtils.base64decode(analyzeStringResult);

                    // A server-accepted PIN that cannot open local storage is reported as
                    // 0X00310000.
                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(analyzeStringResult) == true || keyBasedByte64Formate == null || keyBasedByte64Formate.length == 0) {
                        sendMessage(NORMAL_ERROR, "0X00310000");
                    } else {
                        // method call succeeded
                        //--方法调用成功
                        sendMessage(NORMAL_OK, "");
                    }
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData data) {
                    sendMessage(NORMAL_ERROR, data.result);//-- call method was unsuccessful and returned an error
                }
            });

            // register the callback interface
            backListenBaseListener(baseListener);
        } else {
            // Empty hashes are reported directly; no handler is installed on this path.
            baseListener.onError("0X00880000");
        }
    }

    /**
     * This method is for storing the user's signing certificate locally.
     *
     * @param account      用户唯一标志 ID
     * @param signCert     签名证书内容
     * @param baseListener callback for the result
     */
    public void saveSignCert(String account, String signCert, BaseListener baseListener) throws Exception {
        // No parameter checks; account and certificate go to storage as given and the listener is
        // called synchronously.
        if (BusinessLocalPublicUtils.saveSignCert(mContext, account, signCert, "SM2", 256) == true) {
            baseListener.onSuccess("");
        } else {
            baseListener.onError("0X00300000");
        }
    }

    /**
     * This method is for reading the user's locally stored signing certificate.
     *
     * @param account      The unique user ID of the current user.
     * @param baseListener receives the signing certificate, or an error if none is stored
     */
    public void readSignCert(String account, BaseListener baseListener) throws Exception {
        // The certificate is stored under SignCertSM2256.
        HashMap<String, String> pubKeyHashMap = BusinessLocalPublicUtils.readSignCert(mContext, account, "SM2", 256);

        if (pubKeyHashMap == null) {
            // Return hashMap is empty
            baseListener.onError("0X00310000");
        } else {
            // get user signing certificate SignCertSM2256
            //--获取用户签名证书SignCertSM2256
            String pubKey = pubKeyHashMap.get("SignCertSM2256");
            // Empty text is reported as 0X00310000.
            if (pubKey.isEmpty()) {
                //returned string is empty
                //--返回的字符串为空
                baseListener.onError("0X00310000");
            } else {
                //Returned normal value, return certificate string
                //--返回了正常的值，返回证书string;
                baseListener.onSuccess(pubKey);
            }
        }
    }

    /**
     * Send information to handler
     * 发送消息到handler
     *
     * @param code           message id
     * @param string_message the main content of the message is a string
     */
    private void sendMessage(int code, String string_message) {
        // Posts to whatever mNormalHandler holds now; with none installed the result is discarded.
        // Every asynchronous public method replaces that handler, so results of overlapping calls
        // on one instance all reach the most recent listener.
        if (mNormalHandler != null) {
            // A plain Message with what as the outcome and obj as the payload.
            Message ioncMessage = new Message();
            ioncMessage.what = code;
            ioncMessage.obj = string_message;
            mNormalHandler.sendMessage(ioncMessage);
        }
    }

    /**
     * Object overload; String arguments bind to the String overload and both post the same kind of
     * message.
     */
    private void sendMessage(int code, Object object_message) {
        if (mNormalHandler != null) {
            Message ioncMessage = new Message();
            ioncMessage.what = code;
            ioncMessage.obj = object_message;
            mNormalHandler.sendMessage(ioncMessage);
        }
    }

    /**
     * Batch errors are always NORMAL_ERROR; code goes into arg1 as the failing index.
     */
    private void sendMessageBatchError(int code, String string_message) {
        if (mBatchHandler != null) {
            Message ioncMessage = new Message();
            ioncMessage.what = NORMAL_ERROR;
            ioncMessage.obj = string_message;
            // arg1 is read by BatchSignHandler as the index passed to onError.
            ioncMessage.arg1 = code;

            mBatchHandler.sendMessage(ioncMessage);
        }
    }

    /**
     * Success posts the copied index-to-result map.
     */
    private void sendMessageBatchSuccess(HashMap<String, String> function_Success) {
        if (mBatchHandler != null) {
            Message ioncMessage = new Message();
            ioncMessage.what = NORMAL_OK;
            ioncMessage.obj = function_Success;
            mBatchHandler.sendMessage(ioncMessage);
        }
    }

    /**
     * Posts to the per-entry handler: what selects success or failure, arg1 carries the entry
     * index.
     */
    private void sendMessageCounter(CounterHandler counterListener, int what, int counter, String errorMessage) {
        if (counterListener != null) {
            Message ioncMessage = new Message();
            ioncMessage.what = what;
            ioncMessage.obj = errorMessage;
            // The index is what the batch listener receives in its callbacks.
            ioncMessage.arg1 = counter;
            counterListener.sendMessage(ioncMessage);
        }
    }

    /**
     * Set the callback handler for the general class method
     *
     * @param baseListener Callback Interface for Generic Classes
     */
    private void backListenBaseListener(BaseListener baseListener) {
        // Creating the Handler here binds it to the calling thread's Looper.
        mNormalHandler = new BaseHandler(mContext, baseListener);
    }

    /**
     * Set the callback handler for batch signing
     *
     * @param batchSignListener batch signing callback interface
     */
    private void backListenBatchListener(BatchSignListener batchSignListener) {
        // Same Looper rule for the batch handler.
        mBatchHandler = new BatchSignHandler(mContext, batchSignListener);
    }

    /**
     * This method requests an SM2 certificate from a third-party CA through the server.
     *
     * @param userID        current user's user ID
     * @param code          user's PIN code
     * @param certApplyInfo certificate application information
     * @param baseListener  receives the certificate
     */

    public void genSM2CertSWCA(String productCode, String customerCode, String uniqueCode, String userID, String code, String certApplyInfo, BaseListener baseListener) throws Exception {

        // detect if parameter information is empty
        //检测参数信息是否为空
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(productCode) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(certApplyInfo) == true
                || baseListener == null) {
            // Required: productCode, userID, code, certApplyInfo and the listener.
            throw new Exception("parameterIsEmptyOrNull");
        }

        // get pincode for server
        //得到 pincode for server
        String pincode = pinForServer(code, userID);

        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);

        // certApplyInfo is forwarded with the PIN hash and the getId value.
        socketRequestPresenter.genSM2CertSWCA(productCode, customerCode, uniqueCode, userID, pincode, BusinessLocalPublicUtils.getId(mContext, userID), certApplyInfo, new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                SocketResponseSM2Form socketResponseSM2Form = (SocketResponseSM2Form) o;
                String LatervielStr = socketResponseSM2Form.Data.responseInfo.cert;

                // An empty certificate gives 0X00110000.
                if (LatervielStr == null || LatervielStr.isEmpty()) {
                    sendMessage(NORMAL_ERROR, "0X00110000");
                } else {
                    //Return normal value and return the certificate
                    //返回了正常的值，返回证书
                    sendMessage(NORMAL_OK, LatervielStr);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData data) {
                sendMessage(NORMAL_ERROR, data.result);//-- call method was unsuccessful and returned an error
            }
        });


        backListenBaseListener(baseListener);
    }


    /**
     * Generate ZXSM2 certificate online
     *
     * @param userID            current user's user ID
     * @param code              user's PIN code
     * @param p10               p10
     * @param genCertZXListener receives the encryption certificate, encrypted private key and signing certificate
     */
    public void genSM2CertZXSM2(String productCode, String customerCode, String uniqueCode, String userID, String code, String p10, String certInfo6, String certInfo7, String certInfo8, GenCertZXListener genCertZXListener) throws Exception {
        // All fields including p10 and certInfo6 to certInfo8 are required.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(productCode) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) == true
                || genCertZXListener == null
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(p10) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(certInfo6) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(certInfo7) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(certInfo8) == true) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // 得到 pincode for server
        //get pincode for server
        String pincode = pinForServer(code, userID);

        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);

        // No handler is installed: both outcomes call genCertZXListener directly on the
        // presenter's callback thread.
        socketRequestPresenter.genSM2CertZXSM2(productCode, customerCode, uniqueCode, userID, pincode, BusinessLocalPublicUtils.getId(mContext, userID), p10, certInfo6, certInfo7, certInfo8,new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                SocketResponseSM2Form socketResponseSM2Form = (SocketResponseSM2Form) o;
                SocketResponseSM2Data.ResponseCert responseCertSM2 = socketResponseSM2Form.Data.responseCert;

                // All three certificate fields must be present.
                if (responseCertSM2 == null
                        || BusinessLocalPublicUtils.parameterIsEmptyOrNull(responseCertSM2.encCert) == true
                        || BusinessLocalPublicUtils.parameterIsEmptyOrNull(responseCertSM2.encPrivateKey) == true
                        || BusinessLocalPublicUtils.parameterIsEmptyOrNull(responseCertSM2.signCert) == true) {
                    genCertZXListener.onError(socketResponseSM2Form.Data.result);
                } else {
                    // The listener receives encryption certificate, encrypted private key and
                    // signing certificate, in that order.
                    genCertZXListener.onSuccess(responseCertSM2.encCert, responseCertSM2.encPrivateKey, responseCertSM2.signCert);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData data) {
                genCertZXListener.onError(data.result);
            }
        });

    }

    /**
     * This method updates the third party's SM2 certificate
     * 该方法用于第三方sm2 证书的更新
     *
     * @param userID        user ID
     * @param code          user PIN
     * @param certApplyInfo certificate application information
     * @param baseListener  receives the certificate
     */
    public void updateSM2CertSWCA(String productCode, String customerCode, String uniqueCode, String userID, String code, String certApplyInfo, BaseListener baseListener) throws Exception {

        // detect if parameter information is empty
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(productCode) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) == true
                || baseListener == null) {
            // certApplyInfo is not checked here, unlike in genSM2CertSWCA.
            throw new Exception("parameterIsEmptyOrNull");
        }

        // 得到 pincode for server
        String pincode = pinForServer(code, userID);

        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);

        // Returns the updated certificate through the handler.
        socketRequestPresenter.updateSM2CertSWCA(productCode, customerCode, uniqueCode, userID, pincode, BusinessLocalPublicUtils.getId(mContext, userID), certApplyInfo, new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                SocketResponseSM2Form socketResponseSM2Form = (SocketResponseSM2Form) o;
                String LatervielStr = socketResponseSM2Form.Data.responseInfo.cert;

                if (LatervielStr == null || LatervielStr.isEmpty()) {
                    sendMessage(NORMAL_ERROR, "0X00110000");
                } else {
                    // 返回了正常的值，返回证书
                    sendMessage(NORMAL_OK, LatervielStr);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData data) {
                sendMessage(NORMAL_ERROR, data.result);//-- call method was unsuccessful and returned an error
            }
        });

        backListenBaseListener(baseListener);
    }

    /**
     * This method invalidates the certificate issued by a third-party CA.
     *
     * @param userID       user ID
     * @param code         user PIN
     * @param baseListener callback for the result
     */
    public void logoutSM2CertSWCA(String productCode, String customerCode, String uniqueCode, String userID, String code, BaseListener baseListener) throws Exception {

        // detect if parameter information is empty
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(productCode) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) == true
                || baseListener == null) {
            // Same required fields as updateSM2CertSWCA.
            throw new Exception("parameterIsEmptyOrNull");
        }

        // 得到 pincode for server
        String pincode = pinForServer(code, userID);

        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);

        // Success carries an empty string.
        socketRequestPresenter.logoutSM2CertSWCA(productCode, customerCode, uniqueCode, userID, pincode, BusinessLocalPublicUtils.getId(mContext, userID), new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                sendMessage(NORMAL_OK, "");
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData data) {
                sendMessage(NORMAL_ERROR, data.result);
            }
        });

        backListenBaseListener(baseListener);
    }

    /**
     * Same key generation and storage as generateKeySM2, with userTag sent along.
     */
    public void genSM2KeyAndCertSWCA(final String appSID, final String clientId, final String secret,
                                     final String username, String userPin, String userTag,
                                     final BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appSID) ||
            BusinessLocalPublicUtils.parameterIsEmptyOrNull(username) ||
            BusinessLocalPublicUtils.parameterIsEmptyOrNull(userPin) ||
            BusinessLocalPublicUtils.parameterIsEmptyOrNull(userTag) ||
            listener == null)
        {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Local key pair d1/P1; P comes from the server.
        final byte[] D1_AND_P1_BYTES = getD1AndP1();
        // Empty native output is reported directly.
        if (D1_AND_P1_BYTES == null || D1_AND_P1_BYTES.length == 0) {
            listener.onError("0X00860000");
            return;
        }
        EccKeyPair eccKeyResult = null;
        try {
            eccKeyResult = new EccKeyPair(D1_AND_P1_BYTES);
        } catch (Exception e) {
            eccKeyResult = null;
        }
        if (eccKeyResult == null ||
                eccKeyResult.getD() == null ||
                eccKeyResult.getD().length == 0 ||
                eccKeyResult.getEccPoint().toByte() == null ||
                eccKeyResult.getEccPoint().toByte().length == 0)
        {
            listener.onError("0X00860000");
            return;
        }

        final String d1Base64 = BusinessLocalPublicUtils.base64encode(eccKeyResult.getD());
        String p1Base64 = BusinessLocalPublicUtils.base64encode(eccKeyResult.getEccPoint().toByte());
        // signKey holds the getId value; it is sent and also appended to d1 in saveDAndP.
        final String signKey = BusinessLocalPublicUtils.getId(mContext, username);
        final String encSIDPinForServer = pinForServer(userPin, username);
        final String encUserKeyForClient = keyForClientEncDec(userPin, username);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encSIDPinForServer) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(encUserKeyForClient)) {
            listener.onError("0X00880000");
            return;
        }
        SocketRequestPresenter presenter = new SocketRequestPresenter(mContext);
        // P1 in Base64 and userTag go with the request.
        presenter.genSM2KeyAndCertSWCA(appSID, clientId, secret, username, encSIDPinForServer, signKey,
                userTag, p1Base64, new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        //get P from server.
                        SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form)data;
                        // The server point is the value stored and returned.
                        String getP = socketResponseForm.Data.responseInfo.p;
                        if (getP == null || getP.isEmpty())
                        {
                            sendMessage(NORMAL_ERROR, "0X00200000");
                            return;
                        }
                        //save d1 and P.
                        if(saveDAndP(username, encUserKeyForClient, d1Base64, signKey, getP))
                        {
                            sendMessage(NORMAL_OK, getP);
                        }
                        else
                        {
                            sendMessage(NORMAL_ERROR, "0X00300000");
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData errorData) {
                        sendMessage(NORMAL_ERROR, errorData.result);
                    }
                });
        backListenBaseListener(listener);
    }

    /**
     * Synchronous counterpart: blocks on SyncSocketRequestPresenter and returns the server point,
     * or throws SyncMobileShieldException with the codes the listener variants report.
     */
    public String generateKeySM2(String appSID, String clientId, String secret, String userTag, String userIdentification, String userPin) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appSID) ||
            BusinessLocalPublicUtils.parameterIsEmptyOrNull(userIdentification) ||
            BusinessLocalPublicUtils.parameterIsEmptyOrNull(userPin))
        {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Local key pair d1/P1; P comes from the server.
        final byte[] D1_AND_P1_BYTES = getD1AndP1();
        if (D1_AND_P1_BYTES == null || D1_AND_P1_BYTES.length == 0) {
            // Empty native output throws 0X00860000.
            throw new SyncMobileShieldException("0X00860000");
        }
        EccKeyPair eccKeyResult = null;
        try {
            eccKeyResult = new EccKeyPair(D1_AND_P1_BYTES);
        } catch (Exception e) {
            eccKeyResult = null;
        }
        if (eccKeyResult == null ||
                eccKeyResult.getD() == null ||
                eccKeyResult.getD().length == 0 ||
                eccKeyResult.getEccPoint().toByte() == null ||
                eccKeyResult.getEccPoint().toByte().length == 0)
        {
            throw new SyncMobileShieldException("0X00860000");
        }

        String d1Base64 = BusinessLocalPublicUtils.base64encode(eccKeyResult.getD());
        String p1Base64 = BusinessLocalPublicUtils.base64encode(eccKeyResult.getEccPoint().toByte());
        String signKey = BusinessLocalPublicUtils.getId(mContext, userIdentification);
        String encSIDPinForServer = pinForServer(userPin, userIdentification);
        String encUserKeyForClient = keyForClientEncDec(userPin, userIdentification);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encSIDPinForServer) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(encUserKeyForClient)) {
            throw new SyncMobileShieldException("0X00880000");
        }

        // The synchronous presenter returns the response form directly.
        SyncSocketRequestPresenter presenter = new SyncSocketRequestPresenter(mContext);
        // userTag and clientId are passed as given.
        SocketResponseSM2Form responseForm = presenter.generateKeySM2(appSID, clientId, secret, userTag, userIdentification, encSIDPinForServer, p1Base64, signKey);
        String getP = responseForm.Data.responseInfo.p;
        if (getP == null || getP.isEmpty())
        {
            throw new SyncMobileShieldException("0X00200000");
        }
        // A failed save throws 0X00300000 after the server has accepted the key.
        if (!saveDAndP(userIdentification, encUserKeyForClient, d1Base64, signKey, getP)) {
            throw new SyncMobileShieldException("0X00300000");
        }
        // Returns the server point, the same value stored as the public key.
        return getP;
    }

    /**
     * Synchronous counterpart of generateCSRSM2; returns the Base64 signed request.
     */
    public String generateCSRSM2(
            String appSID,
            String clientId,
            String secret,
            String subject,
            String userIdentification,
            String userPin,
            String hashAlg) throws Exception {
        if (
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(appSID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userIdentification) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(secret) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userPin) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(subject) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)
        ) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // SM3 only.
        if (!"SM3".equals(hashAlg)) {
            throw new Exception("getCSR_SM2:hashAlg " + hashAlg + " not supported");
        }
        // load pubkey.
        HashMap<String, String> publicKeyAll = BusinessLocalPublicUtils.readPubKey(mContext, userIdentification, "SM2", 256);
        // map = [{"PUBKEYSM2"+bits,PUBKEY},{}]
        String publicKeyString = null;
        if (publicKeyAll != null) {
            publicKeyString = publicKeyAll.get("PUBKEYSM2256");
        }
        if (publicKeyString == null || publicKeyString.isEmpty()) {
            throw new SyncMobileShieldException("0X00310000");
        }

        byte[] publicKeyBytes = BusinessLocalPublicUtils.base64decode(publicKeyString);
        if (publicKeyBytes == null) {
            throw new SyncMobileShieldException("0X00400000");
        }
        // The stored key is parsed into an EngineSM2PublicKey.
        EngineSM2PublicKey publicKey = EngineSM2PublicKey.parse(publicKeyBytes);

        // pkcs
        PKCS10 pkcs10 = null;
        try {
            // This overload passes the subject string to PKCS10.getInstance directly instead of
            // wrapping it in X509Name.
            pkcs10 = PKCS10.getInstance(subject, hashAlg, publicKey);
        } catch (IOException | IllegalArgumentException e) {
            pkcs10 = null;
        }
        if (pkcs10 == null) {
            throw new SyncMobileShieldException("0X00710000");
        }
        byte[] precsrEncoded = null;
        try {
            // The 32-byte request digest to be signed.
            precsrEncoded = pkcs10.getRequestInfoDigestEncoded();
        } catch (IOException e) {
            precsrEncoded = null;
        }
        if (null == precsrEncoded) {
            throw new Exception("getCSR_SM2:plaintext is Null");
        }
        if (precsrEncoded.length != 32) {
            throw new Exception("wrong plaintext length: " + precsrEncoded.length);
        }
        String hashBase64 = BusinessLocalPublicUtils.base64encode(precsrEncoded);

        // One-off pair for this signature.
        final byte[] K1_AND_Q1_BYTES = getK1AndQ1();
        if (K1_AND_Q1_BYTES == null || K1_AND_Q1_BYTES.length == 0) {
            throw new SyncMobileShieldException("0X00870000");
        }
        EccKeyPair ephemeralKeyPair = null;
        try {
            ephemeralKeyPair = new EccKeyPair(K1_AND_Q1_BYTES);
        } catch (Exception e) {
            ephemeralKeyPair = null;
        }
        if (ephemeralKeyPair == null ||
                ephemeralKeyPair.getEccPoint().toByte() == null ||
                ephemeralKeyPair.getEccPoint().toByte().length == 0 ||
                ephemeralKeyPair.getD() == null ||
                ephemeralKeyPair.getD().length == 0) {
            throw new SyncMobileShieldException("0X00870000");
        }
        byte[] k1 = ephemeralKeyPair.getD();
        String q1Base64 = BusinessLocalPublicUtils.base64encode(ephemeralKeyPair.getEccPoint().toByte());

        String encSIDPinForServer = pinForServer(userPin, userIdentification);
        String encUserKeyForClient = keyForClientEncDec(userPin, userIdentification);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encSIDPinForServer) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(encUserKeyForClient)) {
            throw new SyncMobileShieldException("0X00880000");
        }

        // Synchronous presenter.
        SyncSocketRequestPresenter presenter = new SyncSocketRequestPresenter(mContext);
        String signKey = BusinessLocalPublicUtils.getId(mContext, userIdentification);
        // The server call comes before the local d1 decryption, as in the asynchronous version.
        SocketResponseSM2Form responseForm = presenter.signSM2(appSID, clientId, secret, userIdentification, hashBase64, encSIDPinForServer, q1Base64, signKey);
        // Empty result means the key or id did not match.
        String d1Base64Decode = analyzeEncryptedString(userIdentification, encUserKeyForClient);
        byte[] d1 = BusinessLocalPublicUtils.base64decode(d1Base64Decode);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(d1Base64Decode) || d1 == null || d1.length == 0) {
            throw new SyncMobileShieldException("0X00310000");
        }
        String rBase64 = responseForm.Data.responseInfo.r;
        String s2Base64 = responseForm.Data.responseInfo.s2;
        String s3Base64 = responseForm.Data.responseInfo.s3;
        if (rBase64 == null ||
                s2Base64 == null ||
                s3Base64 == null ||
                rBase64.isEmpty() ||
                s2Base64.isEmpty() ||
                s3Base64.isEmpty()) {
            throw new SyncMobileShieldException("0X00210000");
        }
        byte[] r = BusinessLocalPublicUtils.base64decode(rBase64);
        byte[] s2 = BusinessLocalPublicUtils.base64decode(s2Base64);
        byte[] s3 = BusinessLocalPublicUtils.base64decode(s3Base64);

        if (r == null || r.length == 0 ||
                s2 == null || s2.length == 0 ||
                s3 == null || s3.length == 0) {
            throw new SyncMobileShieldException("0X00400000");
        }
        // d1, k1 and the server values go into getSignature exactly as in the asynchronous paths.
        byte[] sm2WithSm3 = getSignature(d1, k1, r, s2, s3);
        if (sm2WithSm3 == null || sm2WithSm3.length == 0) {
            throw new SyncMobileShieldException("0X00850000");
        }

        //签名结果转换成标准形式
        EngineSM2Result nativeResult = EngineSM2Result.parse(sm2WithSm3);
        // The EngineSM2Result encoding is what setSignature takes; parse errors propagate as
        // exceptions.
        byte[] signatureBytes = nativeResult.getEncoded();

        // Completes the request object.
        pkcs10.setSignature(signatureBytes);
        String csr = null;
        try {
            csr = BusinessLocalPublicUtils.base64encode(pkcs10.getEncoded());
        } catch (Exception e) {
            csr = null;
        }

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(csr)) {
            throw new SyncMobileShieldException("0X00730000");
        }
        // Signed request in Base64.
        return csr;
    }

    /**
     * Synchronous counterpart of signSM2.
     */
    public  String signSM2Sync(
            String appSID, String clientId, String secret, String userIdentification, String userPin, byte[] data) throws Exception {
        if (
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(appSID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userIdentification) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userPin) ||
                data == null || data.length == 0
        ) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // 32-byte digest only.
        if (32 != data.length) {
            throw new Exception("wrong plaintext length: " + data.length);
        }
        String dataBase64 = BusinessLocalPublicUtils.base64encode(data);

        final byte[] K1_AND_Q1_BYTES = getK1AndQ1();
        if (K1_AND_Q1_BYTES == null || K1_AND_Q1_BYTES.length == 0) {
            throw new SyncMobileShieldException("0X00870000");
        }
        EccKeyPair ephemeralKeyPair = null;
        try {
            ephemeralKeyPair = new EccKeyPair(K1_AND_Q1_BYTES);
        } catch (Exception e) {
            ephemeralKeyPair = null;
        }
        if (ephemeralKeyPair == null ||
                ephemeralKeyPair.getEccPoint().toByte() == null ||
                ephemeralKeyPair.getEccPoint().toByte().length == 0 ||
                ephemeralKeyPair.getD() == null ||
                ephemeralKeyPair.getD().length == 0) {
            throw new SyncMobileShieldException("0X00870000");
        }
        byte[] k1 = ephemeralKeyPair.getD();
        String q1Base64 = BusinessLocalPublicUtils.base64encode(ephemeralKeyPair.getEccPoint().toByte());

        String encSIDPinForServer = pinForServer(userPin, userIdentification);
        String encUserKeyForClient = keyForClientEncDec(userPin, userIdentification);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encSIDPinForServer) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(encUserKeyForClient)) {
            throw new SyncMobileShieldException("0X00880000");
        }

        SyncSocketRequestPresenter presenter = new SyncSocketRequestPresenter(mContext);
        String signKey = BusinessLocalPublicUtils.getId(mContext, userIdentification);
        // Server call with the one-off point.
        SocketResponseSM2Form responseForm = presenter.signSM2(appSID, clientId, secret, userIdentification, dataBase64, encSIDPinForServer, q1Base64, signKey);
        // Local d1 after the reply.
        String d1Base64Decode = analyzeEncryptedString(userIdentification, encUserKeyForClient);
        byte[] d1 = BusinessLocalPublicUtils.base64decode(d1Base64Decode);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(d1Base64Decode) || d1 == null || d1.length == 0) {
            throw new SyncMobileShieldException("0X00310000");
        }
        String rBase64 = responseForm.Data.responseInfo.r;
        String s2Base64 = responseForm.Data.responseInfo.s2;
        String s3Base64 = responseForm.Data.responseInfo.s3;
        if (rBase64 == null ||
                s2Base64 == null ||
                s3Base64 == null ||
                rBase64.isEmpty() ||
                s2Base64.isEmpty() ||
                s3Base64.isEmpty()) {
            throw new SyncMobileShieldException("0X00210000");
        }
        byte[] r = BusinessLocalPublicUtils.base64decode(rBase64);
        byte[] s2 = BusinessLocalPublicUtils.base64decode(s2Base64);
        byte[] s3 = BusinessLocalPublicUtils.base64decode(s3Base64);

        if (r == null || r.length == 0 ||
                s2 == null || s2.length == 0 ||
                s3 == null || s3.length == 0) {
            throw new SyncMobileShieldException("0X00400000");
        }
        // Same combination as signSM2.
        byte[] sm2WithSm3 = getSignature(d1, k1, r, s2, s3);
        if (sm2WithSm3 == null || sm2WithSm3.length == 0) {
            throw new SyncMobileShieldException("0X00850000");
        }

        // Raw signature in Base64, the same format signSM2 delivers.
        return BusinessLocalPublicUtils.base64encode(sm2WithSm3);
    }

    /**
     * Synchronous local check; returns true or throws.
     */
    public boolean localVerifySM2(
            String userIdentification, byte[] data, byte[] signature) throws Exception {
        if (
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userIdentification) ||
                data == null || data.length == 0 ||
                signature == null || signature.length == 0
        ) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (32 != data.length) {
            throw new Exception("wrong plaintext length: " + data.length);
        }
        if (64 != signature.length) {
            throw new Exception("wrong signature length: " +
                    "length of SM2 signature ,can't be " + signature.length + " . only can be byte[64], please check length.");
        }
        HashMap<String, String> publicKeyAll = BusinessLocalPublicUtils.readPubKey(mContext, userIdentification, "SM2", 256);
        // map = [{"PUBKEYSM2"+bits,PUBKEY},{}]
        String publicKeyString = null;
        if (publicKeyAll != null) {
            publicKeyString = publicKeyAll.get("PUBKEYSM2256");
        }
        // Decoding happens before the null check; the combined condition covers all cases.
        byte[] publicKeyBytes = BusinessLocalPublicUtils.base64decode(publicKeyString);
        if (publicKeyString == null || publicKeyString.isEmpty() || publicKeyBytes == null || publicKeyBytes.length != 64) {
            throw new SyncMobileShieldException("0X00320000");
        }

        // Bytes 0 to 31 are X, 32 to 63 are Y.
        byte[] tmpX = new byte[32];
        byte[] tmpY = new byte[32];
        System.arraycopy(publicKeyBytes, 0, tmpX, 0, 32);
        System.arraycopy(publicKeyBytes, 32, tmpY, 0, 32);
        EccPublicKey publicKey = new EccPublicKey();
        publicKey.setBits(256);
        publicKey.setX(tmpX);
        publicKey.setY(tmpY);

        // A failed check throws 0X00340000; the method never returns false.
        boolean verifyResult = getVerifyResult(data, publicKey.toByte(), signature);
        if (!verifyResult) {
            throw new SyncMobileShieldException("0X00340000");
        }
        return true;
    }

    /**
     * Synchronous server check.
     */
    public boolean serverVerifySM2(
            String appSID, String clientId, String secret, String userIdentification, byte[] data, byte[] signature) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appSID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userIdentification) ||
                signature == null || signature.length == 0 ||
                data == null || data.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (32 != data.length) {
            throw new Exception("wrong plaintext length: " + data.length);
        }
        if (64 != signature.length) {
            throw new Exception("wrong signature length: " +
                    "length of SM2 signature ,can't be " + signature.length + " . only can be byte[64], please check length.");
        }

        SyncSocketRequestPresenter presenter = new SyncSocketRequestPresenter(mContext);
        String plainTextBase64 = BusinessLocalPublicUtils.base64encode(data);
        String signatureBase64 = BusinessLocalPublicUtils.base64encode(signature);
        String signKey = BusinessLocalPublicUtils.getId(mContext, userIdentification);
        // The presenter's return value is not inspected; true is returned whenever the call does
        // not throw.
        presenter.verifySM2Signature(appSID, clientId, secret, userIdentification, plainTextBase64, signatureBase64, signKey);
        return true;
    }

    /**
     * Synchronous counterpart of encData.
     */
    public byte[] encData(String userIdentification, byte[] data) throws Exception {
        if (
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userIdentification) ||
                        data == null || data.length == 0
                ) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        HashMap<String, String> publicKeyAll = BusinessLocalPublicUtils.readPubKey(mContext, userIdentification,
                "SM2", 256);
        // map = [{"PUBKEYSM2"+bits,PUBKEY},{}]
        String publicKeyString = null;
        if (publicKeyAll != null) {
            publicKeyString = publicKeyAll.get("PUBKEYSM2256");
        }
        if (publicKeyString == null || publicKeyString.isEmpty()) {
            throw new SyncMobileShieldException("0X00320000");
        }

        byte[] publicKeyBytes = BusinessLocalPublicUtils.base64decode(publicKeyString);
        if (publicKeyBytes == null || publicKeyBytes.length == 0) {
            throw new SyncMobileShieldException("0X00400000");
        }
        EccPoint pubkeyPoint = null;
        try {
            // Parse failure leaves the point null, thrown as 0X008c0000.
            pubkeyPoint = new EccPoint(publicKeyBytes);
        } catch (Exception e) {
            pubkeyPoint = null;
        }
        if (pubkeyPoint == null ||
                pubkeyPoint.getX() == null ||
                pubkeyPoint.getX().length == 0 ||
                pubkeyPoint.getY() == null ||
                pubkeyPoint.getY().length == 0) {
            throw new SyncMobileShieldException("0X008c0000");
        }
        EccPublicKey userpubKey = new EccPublicKey();
        userpubKey.setBits(256);
        userpubKey.setX(pubkeyPoint.getX());
        userpubKey.setY(pubkeyPoint.getY());

        byte[] pubkeyBytes = userpubKey.toByte();
        if (null == pubkeyBytes || pubkeyBytes.length == 0) {
            throw new SyncMobileShieldException("0X008d0000");
        }
        // Native encryption with the stored key.
        byte[] cipherData = encrypt(userpubKey.toByte(), data);
        if (cipherData == null || cipherData.length == 0) {
            throw new SyncMobileShieldException("0X00810000");
        }
        return cipherData;
    }

    /**
     * Synchronous counterpart of decData.
     */
    public byte[] decData(
            String appSID, String clientId, String secret, String userIdentification, String userPin, byte[] data) throws Exception {
        if (
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(appSID) ||
                        BusinessLocalPublicUtils.parameterIsEmptyOrNull(userIdentification) ||
                        data == null || data.length == 0
                ) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // 97-byte minimum from the 96-byte header plus one data byte.
        if (97 > data.length) {
            throw new Exception("data with SM2decrypt can be 97 or longer");
        }

        String encSIDPinForServer = pinForServer(userPin, userIdentification);
        String encUserKeyForClient = keyForClientEncDec(userPin, userIdentification);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encSIDPinForServer) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(encUserKeyForClient)) {
            throw new SyncMobileShieldException("0X00880000");
        }

        // d1 decrypted before the request.
        String encUserKeyBase64 = analyzeEncryptedString(userIdentification, encUserKeyForClient);
        if (encUserKeyBase64.isEmpty()) {
            throw new SyncMobileShieldException("0X00310000");
        }

        // Local half of the decryption.
        byte[] isFirstData = clientDecrypt(BusinessLocalPublicUtils.base64decode(encUserKeyBase64), data);
        if (isFirstData == null || isFirstData.length == 0) {
            throw new SyncMobileShieldException("0X00820000");
        }
        String isFirstDataBase64 = BusinessLocalPublicUtils.base64encode(isFirstData);
        SyncSocketRequestPresenter presenter = new SyncSocketRequestPresenter(mContext);
        // Server half.
        SocketResponseSM2Form responseForm = presenter.decryptSM2data(appSID, clientId, secret, userIdentification, encSIDPinForServer, isFirstDataBase64, BusinessLocalPublicUtils.getId(mContext, userIdentification));

        String secondDataBase64 = responseForm.Data.responseInfo.secondCipher;
        if (secondDataBase64 == null || secondDataBase64.isEmpty()) {
            throw new SyncMobileShieldException("0X00830000");
        }

        byte[] secondData = BusinessLocalPublicUtils.base64decode(secondDataBase64);
        if (secondData == null || secondData.length == 0) {
            throw new SyncMobileShieldException("0X00400000");
        }

        // Combined result is the plaintext.
        byte[] decData = combineDecrypt(secondData, data);
        if (decData == null || decData.length == 0) {
            throw new SyncMobileShieldException("0X00840000");
        }
        return decData;
    }

    /**
     * Synchronous PIN check; returns true or throws.
     */
    public boolean verifySM2PIN(String appSID,
                                String clientId,
                                String secret,
                                String userIdentification,
                                String userPin) throws Exception
    {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appSID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userIdentification) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userPin))
        {
            throw new Exception("parameterIsEmptyOrNull");
        }
        String encSIDPinForServer = pinForServer(userPin, userIdentification);
        String encUserKeyForClient = keyForClientEncDec(userPin, userIdentification);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encSIDPinForServer) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(encUserKeyForClient))
        {
            throw new SyncMobileShieldException("0X00880000");
        }

        SyncSocketRequestPresenter presenter = new SyncSocketRequestPresenter(mContext);
        // The server check comes first; its return value is not inspected.
        presenter.checkSM2Pin(appSID, clientId, secret, userIdentification,
                encSIDPinForServer, BusinessLocalPublicUtils.getId(mContext, userIdentification)
                );
        // Local check with the client key.
        String d1Base64Decode = analyzeEncryptedString(userIdentification, encUserKeyForClient);
        byte[] d1 = BusinessLocalPublicUtils.base64decode(d1Base64Decode);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(d1Base64Decode) ||
                d1 == null || d1.length == 0)
        {
            throw new SyncMobileShieldException("0X00310000");
        }
        // Never returns false.
        return true;
    }

    /**
     * Synchronous lookup of the stored key.
     */
    public String getLocalPublicKey(String userIdentification) throws Exception
    {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userIdentification)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        HashMap<String, String> publicKeyAll = BusinessLocalPublicUtils.readPubKey(mContext, userIdentification, "SM2", 256);
        // map = [{"PUBKEYSM2"+bits,PUBKEY},{}]
        String publicKeyString = null;
        if (publicKeyAll != null) {
            publicKeyString = publicKeyAll.get("PUBKEYSM2256");
        }
        if (publicKeyString == null || publicKeyString.isEmpty()) {
            throw new SyncMobileShieldException("0X00320000");
        }
        return publicKeyString;
    }

    /**
     * Three checks in order: stored public key, equality with the server's key, stored private
     * part; each failure throws its own code and success returns the key.
     */
    public String keyExist(String uuid, String sessionid, String deviceid) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(uuid)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        //1.本地是否有公钥
        HashMap<String, String> localPubKey = BusinessLocalPublicUtils.readPubKey(mContext, uuid, "SM2", 256);
        String localSM2 = null;
        if (localPubKey != null) {
            localSM2 = localPubKey.get("PUBKEYSM2256");
        }
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(localSM2)) {
            throw new SyncMobileShieldException("0X00310000");//本地不存在该公钥
        }
        //2.与服务端的公钥值是否一致
        SyncPostModelimpl postModelimpl = new SyncPostModelimpl(mContext, sessionid, deviceid);
        postModelimpl.setHeaders(headers);
        // SyncPostModelimpl is built from sessionid and deviceid with the headers from setHeaders.
        String serverPubKey = postModelimpl.getPubKey(uuid, 256, "SM2").info.publicKey;
        if (!localSM2.equals(serverPubKey)) {
            throw new SyncMobileShieldException("0X00330000");//本地公钥和服务端公钥不一致
        }
        //3.私钥是否存在
        if (!BusinessLocalPublicUtils.localKeyExist(mContext, uuid, "SM2", 256)) {
            throw new SyncMobileShieldException("0X00320000");//本地私钥不存在
        }
        // Returns the local key text.
        return localSM2;
    }

    /**
     * uuid, sessionid and deviceid identify the app for the requests; keyname is the user whose
     * key is changed. The steps mirror the asynchronous changePin.
     */
    public boolean changePin(String uuid, String sessionid, String deviceid, String keyname, String oldPin, String newPin) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(uuid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyname)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(oldPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(newPin)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        //1.本地是否有公钥
        HashMap<String, String> localPubKey = BusinessLocalPublicUtils.readPubKey(mContext, keyname, "SM2", 256);
        String localSM2 = null;
        if (localPubKey != null) {
            localSM2 = localPubKey.get("PUBKEYSM2256");
        }
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(localSM2)) {
            throw new SyncMobileShieldException("0X00310000");//本地不存在该公钥
        }
        //2.与服务端的公钥值是否一致
        SyncPostModelimpl postModelimpl = new SyncPostModelimpl(mContext, uuid, deviceid);
        postModelimpl.setHeaders(headers);
        String serverPubKey = postModelimpl.getPubKey(keyname, 256, "SM2").info.publicKey;
        if (!localSM2.equals(serverPubKey)) {
            throw new SyncMobileShieldException("0X00330000");//本地公钥和服务端公钥不一致
        }
        //3.私钥是否存在
        if (!BusinessLocalPublicUtils.localKeyExist(mContext, keyname, "SM2", 256)) {
            throw new SyncMobileShieldException("0X00320000");//本地私钥不存在
        }
        // Old PIN hash.
        String pin = pinForServer(oldPin, keyname);
        // Server check of the old PIN.
        new SyncSocketRequestPresenter(mContext).checkSM2Pin(uuid, sessionid, deviceid, keyname, pin, BusinessLocalPublicUtils.getId(mContext, keyname));
        //取账号文件中的私钥D并解密
        String dBase64Enc = analyzeEncryptedString(keyname, keyForClientEncDec(oldPin, keyname));
        if (dBase64Enc.isEmpty() || BusinessLocalPublicUtils.base64decode(dBase64Enc) == null) {
            throw new SyncMobileShieldException("0X00400000");//私钥解密失败
        }
        // New PIN hash.
        String newpin = pinForServer(newPin, keyname);
        //服务端修改pin
        new SyncSocketRequestPresenter(mContext).changeSM2Pin(uuid, sessionid, deviceid, keyname, pin, newpin, BusinessLocalPublicUtils.getId(mContext, keyname));
        //保存新的文件
        boolean isChangePin = saveDAfterChangePin(keyname, keyForClientEncDec(newPin, keyname), dBase64Enc, BusinessLocalPublicUtils.getId(mContext, keyname));
        // Save failure throws after the server has already switched.
        if (!isChangePin) {
            throw new SyncMobileShieldException("0X00300000");//私钥保存失败
        }
        // Returns true on success.
        return isChangePin;
    }

    /**
     * 数字信封解密，结果通过sendMessage返回对称密钥
     */
    public void decDataAndGetEncKeyGLD(String uuid, String sessionid, String deviceid, String keyname, String oldPin, byte[] encData,
                                       int encryptmethod, final int modeNumber, final byte[] ivByte, final BaseListener listener) throws Exception {
        /*****有效性校验——start*****/
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(uuid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyname)
                || listener == null || encData == null || encData.length == 0) {
            // Validation failures are thrown.
            throw new Exception("parameterIsEmptyOrNull");
        }
        /****有效性校验——end*****/
        ASN1InputStream derin = new ASN1InputStream(encData);
        //第一层结构
        ASN1Sequence occuPublicKey = (ASN1Sequence)derin.readObject();
        //第二层结构
        ASN1Sequence ciphereData = (ASN1Sequence)occuPublicKey.getObjectAt(1);
        //取出对称加密后的密钥数据
        byte[] data1 = ((DERBitString)occuPublicKey.getObjectAt(3)).getBytes();
        // Envelope layout: element 1 of the outer SEQUENCE is the SM2 ciphertext, element 3 a BIT
        // STRING with the symmetrically encrypted key; an empty one throws.
        if(data1==null||data1.length==0) throw new Exception("parse digital envelope error.");
        //c1和秘文拼装到一起
        DERInteger c1x = (DERInteger)ciphereData.getObjectAt(0);
        // Coordinates as INTEGERs, normalized below.
        DERInteger c1y = (DERInteger)ciphereData.getObjectAt(1);
        DEROctetString c3 = (DEROctetString)ciphereData.getObjectAt(2);
        DEROctetString secrectData = (DEROctetString)ciphereData.getObjectAt(3);
        // Coordinates normalized to 32 bytes each.
        byte[] c1xBy = Util.byteConvert32Bytes(c1x.getValue());
        byte[] c1yBy = Util.byteConvert32Bytes(c1y.getValue());
        // Raw layout x | y | element 2 | element 3, 96 bytes plus the last element.
        byte[] c1c3By = new byte[96 + secrectData.getOctets().length];
        System.arraycopy(c1xBy, 0, c1c3By, 0, 32);
        System.arraycopy(c1yBy, 0, c1c3By, 32, 32);
        System.arraycopy(c3.getOctets(), 0, c1c3By, 64, 32);
        System.arraycopy(secrectData.getOctets(), 0, c1c3By, 96, secrectData.getOctets().length);
        byte[] c1c3 = c1c3By;
        // Server PIN hash.
        String pin = pinForServer(oldPin, keyname);
        String pinWithoutEnc = pin;
        // Client key hash.
        String pinAfterEnc = keyForClientEncDec(oldPin, keyname);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinWithoutEnc) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinAfterEnc)) {
            listener.onError("0X00880000");//必要的参数为空
            return;
        }
        //取账号文件中的私钥D并解密
        String dBase64Enc = analyzeEncryptedString(keyname, pinAfterEnc);
        // Decrypts d1 before contacting the server; failures go to the listener directly.
        if (dBase64Enc.isEmpty()) {
            listener.onError("0X00310000");//私钥解密失败
            return;
        }
        // d1 bytes for the native call.
        byte[] d = BusinessLocalPublicUtils.base64decode(dBase64Enc);
        //d解密信封中的第一段秘文
        byte[] c2 = clientDecrypt(d, c1c3);
        // Local half failure gives 0X00820000.
        if (c2 == null || c2.length == 0) {
            listener.onError("0X00820000");//第一段秘文解密失败
            return;
        }
        // The local half is sent in Base64.
        final String secondCiphertext = BusinessLocalPublicUtils.base64encode(c2);
        SocketRequestPresenter presenter = new SocketRequestPresenter(mContext);
        // Server half request.
        presenter.decryptSM2data(uuid, sessionid, deviceid, keyname, pin, secondCiphertext, BusinessLocalPublicUtils.getId(mContext, keyname),
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        /*******服务端返回成功************************/
                        SocketResponseSM2Form ret = (SocketResponseSM2Form) response;

                        // Server part, in Base64.
                        String secondciphertextStr = ret.Data.responseInfo.secondCipher;//取第二段秘文
                        if (secondciphertextStr == null || secondciphertextStr.isEmpty()) {
                            sendMessage(NORMAL_ERROR, "0X00830000");//服务端返回数据为空
                            return;
                        }
                        byte[] secondciphertext = BusinessLocalPublicUtils.base64decode(secondciphertextStr);
                        if (secondciphertext == null || secondciphertext.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00400000");//类型转换失败
                            return;
                        }
                        //合并服务端返回的第二段秘文解密
                        byte[] finalDecData = combineDecrypt(secondciphertext, c1c3);
                        if (finalDecData == null || finalDecData.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00840000");//解密失败
                            return;
                        }
                        //对称加密算法供选择 AES 类型标示 0X0040   国密SM4对称加密算法 0X0041
                        byte[] keyRes = null;
                        // 0x30 (48) ECB and 0x31 (49) CBC, checked only after the server step.
                        if (modeNumber != 0x30 && modeNumber != 0x31) {
                            sendMessage(NORMAL_ERROR, "0X00a30000");//不支持的加密模式
                            return;
                        }
                        // 0x40 (64) AES and 0x41 (65) SM4.
                        if (encryptmethod != 0x40 && encryptmethod != 0x41) {
                            sendMessage(NORMAL_ERROR, "0X00a20000");//不支持的对称加密算法
                            return;
                        }
                        if (encryptmethod == 0x40)//aes 256解密
                        {
                            if (modeNumber == 0x30)//ECB
                            {
                                try {
                                    // AES ECB decryption.
                                    keyRes = EncAndDec.aesDecryptECB(data1, finalDecData, 32);
                                } catch (Exception e) {
                                }
                            }
                            if (modeNumber == 0x31)//CBC
                            {
                                try {
                                    keyRes = EncAndDec.aesDecryptCBC(data1, finalDecData, ivByte, 32);
                                } catch (Exception e) {
                                }
                            }
                        }
                        if (encryptmethod == 0x41)//国密SM4解密
                        {
                            if (modeNumber == 0x30)//ECB
                            {
                                try {
                                    keyRes = EncAndDec.sm4DecryptECB(data1, finalDecData);
                                } catch (Exception e) {
                                }
                            }
                            if (modeNumber == 0x31)//CBC
                            {
                                try {
                                    keyRes = EncAndDec.sm4DecryptCBC(data1, finalDecData, ivByte);
                                } catch (Exception e) {
                                }
                            }
                        }
                        // The key must be 32 bytes, or 33 with a leading zero that is stripped;
                        // other lengths give 0X00B10000.
                        if (keyRes != null && keyRes.length != 0) {
                            if (keyRes.length == 32) {
                                sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(keyRes));
                            } else if (keyRes.length == 33 && keyRes[0] == 0) {
                                // Strip the leading zero byte.
                                byte[] keyResFinal = new byte[32];
                                System.arraycopy(keyRes, 1, keyResFinal, 0, 32);
                                sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(keyResFinal));
                            } else {
                                sendMessage(NORMAL_ERROR, "0X00B10000");//解密失败
                            }

                        } else {
                            sendMessage(NORMAL_ERROR, "0X00a10000");//解密失败
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData error) {
                        sendMessage(NORMAL_ERROR, error.result);
                    }
                });

        // Handler installed after the request.
        backListenBaseListener(listener);
    }

    /**
     * 国标数字信封解密，结果通过sendMessage返回对称密钥
     */
    public void decGBDigitalEnvelopeClient1(String uuid, String sessionid, String deviceid, String keyname, String oldPin, byte[] encData,
                                            int encryptmethod, final int modeNumber, final byte[] ivByte, final BaseListener listener) throws Exception {
        /*****有效性校验——start*****/
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(uuid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyname)
                || listener == null || encData == null || encData.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        /****有效性校验——end*****/
        ASN1InputStream derin = new ASN1InputStream(encData);
        //第一层结构
        ASN1Sequence occuPublicKey = (ASN1Sequence)derin.readObject();
        //第二层结构
        ASN1Sequence ciphereData = (ASN1Sequence)occuPublicKey.getObjectAt(1);
        //取出对称加密后的密钥数据
        byte[] data1 = ((DERBitString)occuPublicKey.getObjectAt(3)).getBytes();
        // Same parsing and split decryption as decDataAndGetEncKeyGLD; the difference is the
        // handling of a decrypted block longer than 140 bytes.
        if(data1==null||data1.length==0) throw new Exception("parse digital envelope error.");
        //c1和秘文拼装到一起
        DERInteger c1x = (DERInteger)ciphereData.getObjectAt(0);
        DERInteger c1y = (DERInteger)ciphereData.getObjectAt(1);
        DEROctetString c3 = (DEROctetString)ciphereData.getObjectAt(2);
        DEROctetString secrectData = (DEROctetString)ciphereData.getObjectAt(3);
        byte[] c1xBy = Util.byteConvert32Bytes(c1x.getValue());
        byte[] c1yBy = Util.byteConvert32Bytes(c1y.getValue());
        // Raw layout as above.
        byte[] c1c3By = new byte[96 + secrectData.getOctets().length];
        System.arraycopy(c1xBy, 0, c1c3By, 0, 32);
        System.arraycopy(c1yBy, 0, c1c3By, 32, 32);
        System.arraycopy(c3.getOctets(), 0, c1c3By, 64, 32);
        System.arraycopy(secrectData.getOctets(), 0, c1c3By, 96, secrectData.getOctets().length);
        byte[] c1c3 = c1c3By;
        String pin = pinForServer(oldPin, keyname);
        String pinWithoutEnc = pin;
        String pinAfterEnc = keyForClientEncDec(oldPin, keyname);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinWithoutEnc) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinAfterEnc)) {
            listener.onError("0X00880000");//必要的参数为空
            return;
        }
        //取账号文件中的私钥D并解密
        String dBase64Enc = analyzeEncryptedString(keyname, pinAfterEnc);
        if (dBase64Enc.isEmpty()) {
            listener.onError("0X00310000");//私钥解密失败
            return;
        }
        byte[] d = BusinessLocalPublicUtils.base64decode(dBase64Enc);
        //d解密信封中的第一段秘文
        byte[] c2 = clientDecrypt(d, c1c3);
        if (c2 == null || c2.length == 0) {
            listener.onError("0X00820000");//第一段秘文解密失败
            return;
        }
        final String secondCiphertext = BusinessLocalPublicUtils.base64encode(c2);
        SocketRequestPresenter presenter = new SocketRequestPresenter(mContext);
        // Server half request.
        presenter.decryptSM2data(uuid, sessionid, deviceid, keyname, pin, secondCiphertext, BusinessLocalPublicUtils.getId(mContext, keyname),
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        /*******服务端返回成功************************/
                        SocketResponseSM2Form ret = (SocketResponseSM2Form) response;

                        String secondciphertextStr = ret.Data.responseInfo.secondCipher;//取第二段秘文
                        if (secondciphertextStr == null || secondciphertextStr.isEmpty()) {
                            sendMessage(NORMAL_ERROR, "0X00830000");//服务端返回数据为空
                            return;
                        }
                        byte[] secondciphertext = BusinessLocalPublicUtils.base64decode(secondciphertextStr);
                        if (secondciphertext == null || secondciphertext.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00400000");//类型转换失败
                            return;
                        }
                        //合并服务端返回的第二段秘文解密
                        byte[] finalDecData = combineDecrypt(secondciphertext, c1c3);
                        if (finalDecData == null || finalDecData.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00840000");//解密失败
                            return;
                        }
                        //对称加密算法供选择 AES 类型标示 0X0040   国密SM4对称加密算法 0X0041
                        byte[] keyRes = null;
                        //ASN1
                        byte[] aesMsg2asn = null;

                        if (modeNumber != 0x30 && modeNumber != 0x31) {
                            sendMessage(NORMAL_ERROR, "0X00a30000");//不支持的加密模式
                            return;
                        }
                        if (encryptmethod != 0x40 && encryptmethod != 0x41) {
                            sendMessage(NORMAL_ERROR, "0X00a20000");//不支持的对称加密算法
                            return;
                        }
                        if (encryptmethod == 0x40)//aes 256解密
                        {
                            if (modeNumber == 0x30)//ECB
                            {
                                try {
                                    keyRes = EncAndDec.aesDecryptECB(data1, finalDecData, 32);
                                } catch (Exception e) {
                                }
                            }
                            if (modeNumber == 0x31)//CBC
                            {
                                try {
                                    keyRes = EncAndDec.aesDecryptCBC(data1, finalDecData, ivByte, 32);
                                } catch (Exception e) {
                                }
                            }
                        }
                        if (encryptmethod == 0x41)//国密SM4解密
                        {
                            if (modeNumber == 0x30)//ECB
                            {
                                try {
                                    keyRes = EncAndDec.sm4DecryptECB(data1, finalDecData);
                                } catch (Exception e) {
                                }
                            }
                            if (modeNumber == 0x31)//CBC
                            {
                                try {
                                    keyRes = EncAndDec.sm4DecryptCBC(data1, finalDecData, ivByte);
                                } catch (Exception e) {
                                }
                            }
                        }
                        // Length rules for the decrypted key.
                        if (keyRes != null && keyRes.length != 0) {
                            if (keyRes.length == 32) {
                                sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(keyRes));
                                return;
                            } else if (keyRes.length == 33 && keyRes[0] == 0) {
                                byte[] keyResFinal = new byte[32];
                                System.arraycopy(keyRes, 1, keyResFinal, 0, 32);
                                sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(keyResFinal));
                                return;
                            } else if (keyRes.length > 140) {
                                // A block over 140 bytes is treated as DER: element 2 of its
                                // SEQUENCE is an OCTET STRING holding another SEQUENCE, whose
                                // element 1 holds the key as an INTEGER. Any parse failure leaves
                                // keysequence1 null.
                                ASN1Sequence keysequence1  = null;
                                try {
                                    //第一层字节数组
                                    ASN1InputStream ain1 = new ASN1InputStream(keyRes);
                                    // Outer SEQUENCE.
                                    ASN1Sequence seq1 = (ASN1Sequence)ain1.readObject();
                                    // Inner octets.
                                    DEROctetString msg2 = (DEROctetString)seq1.getObjectAt(2);
                                    aesMsg2asn = msg2.getOctets();

                                    //第二层字节数组
                                    ASN1InputStream ain2 = new ASN1InputStream(aesMsg2asn);
                                    // Inner SEQUENCE.
                                    keysequence1 = (ASN1Sequence)ain2.readObject();

                                } catch (Exception e) {
                                }
                                if(null == keysequence1) {
                                    sendMessage(NORMAL_ERROR, "0X00B10000");//解密失败
                                    return;
                                }
                                byte[] retsymkey = null;
                                try{
                                    // Key INTEGER.
                                    DERInteger aesew = (DERInteger) keysequence1.getObjectAt(1);
                                    // toByteArray length rules as above: 32 bytes as is, 33 with a
                                    // leading zero stripped.
                                    retsymkey = aesew.getValue().toByteArray();
                                } catch (Exception e) {
                                }
                                if(null != retsymkey && retsymkey.length == 32) {
                                    sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(retsymkey));
                                    return;
                                } else if(null != retsymkey && retsymkey.length == 33 && retsymkey[0] == 0) {
                                    byte[] keyResFinal = new byte[32];
                                    System.arraycopy(retsymkey, 1, keyResFinal, 0, 32);
                                    sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(keyResFinal));
                                    return;
                                }
                                // Other lengths give 0X00B10000.
                                sendMessage(NORMAL_ERROR, "0X00B10000");//解密失败
                                return;
                            } else {
                                sendMessage(NORMAL_ERROR, "0X00B10000");//解密失败
                            }

                        } else {
                            sendMessage(NORMAL_ERROR, "0X00a10000");//解密失败
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData error) {
                        sendMessage(NORMAL_ERROR, error.result);
                    }
                });

        // Handler installed after the request.
        backListenBaseListener(listener);
    }


    /**
     * CA加密数字信封解密
     *
     * @param digitalEnvelope 数字信封
     * @param symKeyType      对称密钥类型 64-AES 65-SM4
     * @param encModel        加密模式 48-ECB 49-CBC
     * @param symKeyIv        CBC模式下的IV
     */
    public void decGBDigitalEnvelopeClient2(final String appID, final String callerID, final String deviceID, final String accountID, final String PIN, byte[] digitalEnvelope,
                                            final int symKeyType, final int encModel, final byte[] symKeyIv, final BaseListener listener) throws Exception {
        // Here the server acts first: only the 64 coordinate bytes are sent, the server returns
        // firstCipher, the client applies stepDecrypt with its stored d1 and then combineDecrypt
        // with the whole ciphertext.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(accountID)
                || listener == null
                || digitalEnvelope == null
                || digitalEnvelope.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Parses the envelope.
        ASN1InputStream st = new ASN1InputStream(digitalEnvelope);
        ASN1Sequence env = (ASN1Sequence) st.readObject();
        // SM2 ciphertext SEQUENCE.
        ASN1Sequence c1c2c3 = (ASN1Sequence) env.getObjectAt(1);
        // 对称密钥密文
        byte[] encKey = ((DERBitString) env.getObjectAt(3)).getBytes();
        if (encKey == null || encKey.length == 0) {
            throw new Exception("parse digital envelope error.");
        }
        // Coordinates.
        DERInteger c1x = (DERInteger) c1c2c3.getObjectAt(0);
        DERInteger c1y = (DERInteger) c1c2c3.getObjectAt(1);
        DEROctetString c2 = (DEROctetString) c1c2c3.getObjectAt(2);
        DEROctetString c3 = (DEROctetString) c1c2c3.getObjectAt(3);
        // Same raw layout as the other envelope methods: element 2 into bytes 64 to 95, element 3
        // from 96.
        byte[] zjcaEncryptedString = new byte[96 + c3.getOctets().length];
        System.arraycopy(Util.byteConvert32Bytes(c1x.getValue()), 0, zjcaEncryptedString, 0, 32);
        System.arraycopy(Util.byteConvert32Bytes(c1y.getValue()), 0, zjcaEncryptedString, 32, 32);
        // Exactly 32 bytes from element 2.
        System.arraycopy(c2.getOctets(), 0, zjcaEncryptedString, 64, 32);
        System.arraycopy(c3.getOctets(), 0, zjcaEncryptedString, 96, c3.getOctets().length);
        // c1 is the first 64 bytes, the two 32-byte coordinates.
        byte[] c1 = Arrays.copyOf(zjcaEncryptedString, 64);
        // Only the server hash is computed before the request; the client key hash is derived
        // inside the callback.
        final String serverPin = pinForServer(PIN, accountID);

        final String deviceId = BusinessLocalPublicUtils.getId(mContext, accountID);
        SocketRequestPresenter requestPresenter = new SocketRequestPresenter(mContext);
        // The coordinates are sent in Base64.
        requestPresenter.decSM2DataStartByServer(appID, callerID, deviceID, accountID, serverPin, BusinessLocalPublicUtils.base64encode(c1), deviceId, new SocketResponseListener() {
            @Override
            public void onSuccess(Object result) {
                // firstCipher is the server's first step.
                String cipher = ((SocketResponseSM2Form) result).Data.responseInfo.firstCipher;
                if (cipher == null || cipher.isEmpty()) {
                    sendMessage(NORMAL_ERROR, "0X00830000");
                    return;
                }
                byte[] firstBytes = BusinessLocalPublicUtils.base64decode(cipher);
                if (firstBytes == null || firstBytes.length == 0) {
                    sendMessage(NORMAL_ERROR, "0X00400000");
                    return;
                }
                // The client key is derived only after the server replied, so a wrong local key is
                // reported through the handler, not directly.
                final String clientKeyString = keyForClientEncDec(PIN, accountID);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(clientKeyString)) {
                    sendMessage(NORMAL_ERROR, "0X00880000");
                    return;
                }

                // Base64 d1.
                final String keyString = analyzeEncryptedString(accountID, clientKeyString);
                if (keyString.isEmpty()) {
                    sendMessage(NORMAL_ERROR, "0X00310000");
                    return;
                }
                // d1 bytes.
                byte[] sm2PrivateKey = BusinessLocalPublicUtils.base64decode(keyString);
                // stepDecrypt applies d1 to the server's firstCipher.
                byte[] partDecBase64 = stepDecrypt(sm2PrivateKey, firstBytes);
                if (partDecBase64 == null || partDecBase64.length == 0) {
                    sendMessage(NORMAL_ERROR, "0X00400000");
                    return;
                }
                // The combined result is the symmetric key for encKey.
                byte[] sm2ZjcaDecKey = combineDecrypt(partDecBase64, zjcaEncryptedString);
                if (sm2ZjcaDecKey == null || sm2ZjcaDecKey.length == 0) {
                    sendMessage(NORMAL_ERROR, "0X00840000");
                    return;
                }

                // Mode check after the server step.
                if (encModel != 48 && encModel != 49) { // 算法模式参数不为48 || 49
                    sendMessage(NORMAL_ERROR, "0X00a30000");
                    return;
                }
                if (symKeyType != 64 && symKeyType != 65) { // 密钥类型参数不为64 || 65
                    sendMessage(NORMAL_ERROR, "0X00a20000");
                    return;
                }
                byte[] symKeyBytes = null;
                // 数字信封格式为AES的数字信封
                if (symKeyType == 64) {
                    if (encModel == 48) { // ECB加密模式
                        try {
                            symKeyBytes = EncAndDec.aesDecryptECB(encKey, sm2ZjcaDecKey, 32);
                        } catch (Exception ex) {
                            // 此处异常可忽略
                        }
                    }
                    if (encModel == 49) { // CBC加密模式
                        try {
                            symKeyBytes = EncAndDec.aesDecryptCBC(encKey, sm2ZjcaDecKey, symKeyIv, 32);
                        } catch (Exception ex) {
                            // 此处异常可忽略
                        }
                    }
                }
                // 数字信封格式为SM4的数字信封
                if (symKeyType == 65) {
                    if (encModel == 48) { // ECB加密模式
                        try {
                            symKeyBytes = EncAndDec.sm4DecryptECB(encKey, sm2ZjcaDecKey);
                        } catch (Exception ex) {
                            // 此处异常可忽略
                        }
                    }
                    if (encModel == 49) { // CBC加密模式
                        try {
                            symKeyBytes = EncAndDec.sm4DecryptCBC(encKey, sm2ZjcaDecKey, symKeyIv);
                        } catch (Exception ex) {
                            // 此处异常可忽略
                        }
                    }
                }
                // No symmetric result gives 0X00a10000.
                if (symKeyBytes == null || symKeyBytes.length == 0) {
                    sendMessage(NORMAL_ERROR, "0X00a10000");
                    return;
                }

                // Same length rules, and the same >140-byte DER fallback as
                // decGBDigitalEnvelopeClient1.
                if (symKeyBytes.length == 32) {
                    sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(symKeyBytes));
                } else if (symKeyBytes.length == 33 && symKeyBytes[0] == 0x00) {
                    byte[] keyData = new byte[32];
                    System.arraycopy(symKeyBytes, 1, keyData, 0, 32);
                    sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(keyData));
                } else if (symKeyBytes.length > 140) {
                    // 解析最终数据
                    ASN1Sequence lastDataSequence = null;
                    try {
                        // Outer and inner SEQUENCE parsing.
                        ASN1Sequence decSequence = (ASN1Sequence) (new ASN1InputStream(symKeyBytes).readObject());
                        byte[] lastData = ((DEROctetString) decSequence.getObjectAt(2)).getOctets();
                        lastDataSequence = (ASN1Sequence) (new ASN1InputStream(lastData).readObject());
                    } catch (Exception ex) {
                        // 此处异常可忽略
                    }
                    if (lastDataSequence != null) {
                        byte[] realKeyRandomData = null;
                        try {

                            // Key INTEGER.
                            realKeyRandomData = ((DERInteger) lastDataSequence.getObjectAt(1)).getValue()
                                                                                              .toByteArray();
                        } catch (Exception ex) {
                            // 此处异常可忽略
                        }
                        if (realKeyRandomData != null && realKeyRandomData.length == 32) {
                            sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(realKeyRandomData));
                        } else if (realKeyRandomData != null && realKeyRandomData.length == 33 && realKeyRandomData[0] == 0x00) {
                            byte[] keyData = new byte[32];
                            System.arraycopy(realKeyRandomData, 1, keyData, 0, 32);
                            sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(keyData));
                        } else {
                            sendMessage(NORMAL_ERROR, "0X00B10000");
                        }
                    } else {
                        sendMessage(NORMAL_ERROR, "0X00B10000");
                    }
                } else {
                    sendMessage(NORMAL_ERROR, "0X00B10000");
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                sendMessage(NORMAL_ERROR, socketResponseData.result);
            }
        });
        // Handler installed after the request.
        backListenBaseListener(listener);
    }

    /**
     * 客户端用本地密钥解密第一部分，服务端返回第二部分，
     * 合并解密得到SM4密钥后解密密文
     */
    public void gldEnvlopZJCA(final String appID, final String callerID, final String deviceID, final String accountID, final String PIN, byte[] digitalEnvelope, final BaseListener listener) throws Exception {
        // Required fields.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(accountID)
                || listener == null
                || digitalEnvelope == null
                || digitalEnvelope.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // 97-byte minimum.
        if (digitalEnvelope.length < 97) {
            throw new Exception("data with SM2decrypt can be 97 or longer");
        }
        // 404 - 32 + 16 = 388 is one past the highest byte read below: the last copy reads 16
        // bytes starting at 372.
        if (digitalEnvelope.length < 404 - 32 + 16) {
            throw new Exception("parse digital envelope error.");
        }
        // c1 is 112 bytes: three 32-byte parts and 16 more bytes, the 96-byte header layout plus
        // 16 bytes of data.
        byte[] c1 = new byte[112];
        byte[] c4Bytes = new byte[32];
        // c4Bytes comes from offsets 44 to 75 (76 - 32 = 44).
        System.arraycopy(digitalEnvelope, 76 - 32, c4Bytes, 0, 32);
        // Offsets 240, 304 and 336 (272 - 32, 336 - 32, 368 - 32) fill the three 32-byte parts of
        // c1.
        System.arraycopy(digitalEnvelope, 272 - 32, c1, 0, 32);// x
        System.arraycopy(digitalEnvelope, 336 - 32, c1, 32, 32);// y
        System.arraycopy(digitalEnvelope, 368 - 32, c1, 64, 32);
        // The last 16 bytes come from offset 372.
        System.arraycopy(digitalEnvelope, 404 - 32, c1, 96, 16);
        // sk2 repeats those 16 bytes.
        byte[] sk2 = new byte[16];
        System.arraycopy(digitalEnvelope, 404 - 32, sk2, 0, 16);
        final String serverPin = pinForServer(PIN, accountID);
        final String clientKeyString = keyForClientEncDec(PIN, accountID);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(clientKeyString)) {
            listener.onError("0X00880000");
            return;
        }
        // Base64 d1.
        final String keyString = analyzeEncryptedString(accountID, clientKeyString);
        if (keyString.isEmpty()) {
            listener.onError("0X00310000");
            return;
        }
        byte[] clientPrivateKey = BusinessLocalPublicUtils.base64decode(keyString);
        // Local half on the 112-byte c1.
        byte[] gldPart1SK2 = clientDecrypt(clientPrivateKey, c1);
        if (gldPart1SK2 == null || gldPart1SK2.length == 0) {
            listener.onError("0X00820000");
            return;
        }
        String someDataEncWithClientPublicKey = BusinessLocalPublicUtils.base64encode(gldPart1SK2);
        SocketRequestPresenter requestPresenter = new SocketRequestPresenter(mContext);
        final String deviceId = BusinessLocalPublicUtils.getId(mContext, accountID);
        // Server half request.
        requestPresenter.decryptSM2data(appID, callerID, deviceID, accountID, serverPin, someDataEncWithClientPublicKey, deviceId, new SocketResponseListener() {
            @Override
            public void onSuccess(Object result) {
                String gldPart2SK2Base64 = ((SocketResponseSM2Form) result).Data.responseInfo.secondCipher;
                if (gldPart2SK2Base64 == null || gldPart2SK2Base64.isEmpty()) {
                    sendMessage(NORMAL_ERROR, "0X00830000");
                    return;
                }
                byte[] gldPart2SK2 = BusinessLocalPublicUtils.base64decode(gldPart2SK2Base64);
                if (gldPart2SK2 == null || gldPart2SK2.length == 0) {
                    sendMessage(NORMAL_ERROR, "0X00400000");
                    return;
                }
                // combineDecrypt on the same 112-byte c1 yields the SM4 key.
                byte[] sm2DecKey = combineDecrypt(gldPart2SK2, c1);
                if (sm2DecKey == null || sm2DecKey.length == 0) {
                    sendMessage(NORMAL_ERROR, "0X00840000");
                    return;
                }
                // 数字信封格式为SM4_ECB的数字信封
                byte[] symKeyBytes = null;
                try {
                    // c4Bytes is decrypted with SM4 ECB; success is sent inside the try, so an
                    // exception sends only the 0X008e0000 message.
                    symKeyBytes = EncAndDec.sm4DecryptECB(c4Bytes, sm2DecKey);
                    sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(symKeyBytes));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    sendMessage(NORMAL_ERROR, "0X008e0000");
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                sendMessage(NORMAL_ERROR, socketResponseData.result);
            }
        });
        backListenBaseListener(listener);
    }

    /**
     * 客户端解密数字信封，并将结果提交服务端
     */
    public void decEncEnvelopeGLD(final String appID, final String callerID, final String deviceID, final String accountID, final String PIN, byte[] digitalEnvelope, final BaseListener listener) throws Exception {
        // Required fields.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(accountID)
                || listener == null
                || digitalEnvelope == null
                || digitalEnvelope.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Parses the envelope.
        ASN1InputStream st = new ASN1InputStream(digitalEnvelope);
        ASN1Sequence env = (ASN1Sequence) st.readObject();
        ASN1Sequence c1c2c3 = (ASN1Sequence) env.getObjectAt(1);
        // 对称密钥密文
        byte[] encKey = ((DERBitString) env.getObjectAt(3)).getBytes();
        // An empty BIT STRING throws.
        if (encKey == null || encKey.length == 0) {
            throw new Exception("parse digital envelope error.");
        }
        DERInteger c1x = (DERInteger) c1c2c3.getObjectAt(0);
        DERInteger c1y = (DERInteger) c1c2c3.getObjectAt(1);
        DEROctetString c2 = (DEROctetString) c1c2c3.getObjectAt(2);
        DEROctetString c3 = (DEROctetString) c1c2c3.getObjectAt(3);
        // Raw layout as in the other envelope methods.
        byte[] encEnv = new byte[96 + c3.getOctets().length];
        System.arraycopy(Util.byteConvert32Bytes(c1x.getValue()), 0, encEnv, 0, 32);
        System.arraycopy(Util.byteConvert32Bytes(c1y.getValue()), 0, encEnv, 32, 32);
        System.arraycopy(c2.getOctets(), 0, encEnv, 64, 32);
        System.arraycopy(c3.getOctets(), 0, encEnv, 96, c3.getOctets().length);
        final String serverPin = pinForServer(PIN, accountID);
        final String clientKeyString = keyForClientEncDec(PIN, accountID);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(clientKeyString)) {
            listener.onError("0X00880000");
            return;
        }
        final String keyString = analyzeEncryptedString(accountID, clientKeyString);
        if (keyString.isEmpty()) {
            listener.onError("0X00310000");
            return;
        }
        byte[] clientPrivateKey = BusinessLocalPublicUtils.base64decode(keyString);
        // Local half.
        byte[] someData = clientDecrypt(clientPrivateKey, encEnv);
        if (someData == null || someData.length == 0) {
            listener.onError("0X00820000");
            return;
        }
        String someDataBase64 = BusinessLocalPublicUtils.base64encode(someData);
        final byte[] finalEncEnv = encEnv;
        SocketRequestPresenter requestPresenter = new SocketRequestPresenter(mContext);

        // The server receives the rebuilt ciphertext and the client part and completes the
        // decryption; the listener only learns success or failure.
        requestPresenter.decryptSM2EnvelopeData(appID, callerID, deviceID, accountID, serverPin, BusinessLocalPublicUtils.base64encode(finalEncEnv), someDataBase64, BusinessLocalPublicUtils.getId(mContext, accountID), new SocketResponseListener() {
            @Override
            public void onSuccess(Object result) {
                sendMessage(NORMAL_OK, "");
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                sendMessage(NORMAL_ERROR, socketResponseData.result);
            }
        });
        backListenBaseListener(listener);
    }

    /**
     * 将C1传输给服务器，与客户端部分解密结果合并解密
     *
     * @param c1Data 标准的SM2加密数据
     */
    public void decDataStartByServer(final String appID, final String callerID, final String deviceID, final String accountID, final String PIN, final byte[] c1Data, final BaseListener listener) throws Exception {
        // Required fields.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(accountID)
                || listener == null
                || c1Data == null
                || c1Data.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // 97-byte minimum.
        if (c1Data.length < 97) {
            throw new Exception("data with SM2decrypt can be 97 or longer");
        }
        // Only the server hash is needed before the request.
        final String serverKeyPin = pinForServer(PIN, accountID);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverKeyPin)) {
            listener.onError("0X00880000");
            return;
        }
        // Only the first 64 bytes, the coordinates, are sent.
        byte[] firstBytes = Arrays.copyOf(c1Data, 64);
        String cipher = BusinessLocalPublicUtils.base64encode(firstBytes);
        SocketRequestPresenter requestPresenter = new SocketRequestPresenter(mContext);
        final String deviceId = BusinessLocalPublicUtils.getId(mContext, accountID);
        // Server first step.
        requestPresenter.decSM2DataStartByServer(appID, callerID, deviceID, accountID, serverKeyPin, cipher, deviceId, new SocketResponseListener() {
            @Override
            public void onSuccess(Object result) {
                // firstCipher from the server.
                String cipher = ((SocketResponseSM2Form) result).Data.responseInfo.firstCipher;
                if (cipher == null || cipher.isEmpty()) {
                    sendMessage(NORMAL_ERROR, "0X00830000");
                    return;
                }
                byte[] firstBytes = BusinessLocalPublicUtils.base64decode(cipher);
                if (firstBytes == null || firstBytes.length == 0) {
                    sendMessage(NORMAL_ERROR, "0X00400000");
                    return;
                }
                // Client key derived in the callback.
                final String clientKeyString = keyForClientEncDec(PIN, accountID);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(clientKeyString)) {
                    sendMessage(NORMAL_ERROR, "0X00880000");
                    return;
                }
                final String keyString = analyzeEncryptedString(accountID, clientKeyString);
                if (keyString.isEmpty()) {
                    sendMessage(NORMAL_ERROR, "0X00310000");
                    return;
                }
                byte[] sm2PrivateKey = BusinessLocalPublicUtils.base64decode(keyString);
                // Applies d1 to the server's step.
                byte[] partDecBase64 = stepDecrypt(sm2PrivateKey, firstBytes);
                // The step result must be exactly 64 bytes; other lengths give 0X00820000.
                if (partDecBase64 == null || partDecBase64.length != 64) {
                    sendMessage(NORMAL_ERROR, "0X00820000");
                    return;
                }
                // Combined result is the plaintext.
                byte[] sm2DecKey = combineDecrypt(partDecBase64, c1Data);
                if (sm2DecKey == null || sm2DecKey.length == 0) {
                    sendMessage(NORMAL_ERROR, "0X00840000");
                    return;
                }
                // Plaintext in Base64.
                sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(sm2DecKey));
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                sendMessage(NORMAL_ERROR, socketResponseData.result);
            }
        });
        backListenBaseListener(listener);
    }

    /**
     * 批量解密
     */
    public void decMultipleDataBX(String appID, final String callerID, final String deviceID, final String accountID, String PIN, List<BxCipherDecObj> cipherDecEntities, final BXBatchEncKeyDecListener listener) throws Exception {
        // Required fields.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(accountID)
                || listener == null
                || cipherDecEntities == null
                || cipherDecEntities.size() == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Only the server PIN hash is needed; no local key is used and the server decrypts every
        // entry.
        final String serverKeyPin = pinForServer(PIN, accountID);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverKeyPin)) {
            listener.onError("0X00880000");
            return;
        }
        SocketRequestPresenter requestPresenter = new SocketRequestPresenter(mContext);
        final String deviceId = BusinessLocalPublicUtils.getId(mContext, accountID);
        // The list is passed as given.
        requestPresenter.decryptBatchBXSM2CipherData(appID, callerID, deviceID, accountID, serverKeyPin, cipherDecEntities, deviceId, new SocketResponseListener() {
            @Override
            public void onSuccess(Object result) {
                // An empty result list gives 0X00830000.
                List<BxCipherDecObj> bxCipherEntities = ((SocketResponseSM2Form) result).Data.bxCipherDecObjs;
                if (bxCipherEntities == null || bxCipherEntities.isEmpty()) {
                    sendBatchBXDecMessage(NORMAL_ERROR, "0X00830000");
                    return;
                }
                // The list goes to BaseBatchBXDecHandler.
                sendBatchBXDecMessage(NORMAL_OK, bxCipherEntities);
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                sendBatchBXDecMessage(NORMAL_ERROR, socketResponseData.result);
            }
        });
        // Installs the BX handler after the request.
        backListenBaseBatchBXDecHandler(listener);
    }

    /**
     * Native; decDataStartByServer and decGBDigitalEnvelopeClient2 pass the stored d1 and the
     * server's firstCipher.
     */
    public native byte[] stepDecrypt(byte[] first, byte[] second);

    /**
     * Native; callers pass a partial result first and the full ciphertext second, and use the
     * output as the plaintext or key.
     */
    public native byte[] combineDecrypt(byte[] first, byte[] second);

    /**
     * Native; getD1AndP1 calls it with null and EccKeyPair parses the output.
     */
    private native byte[] clientRegister(byte[] input);

    /**
     * Native; getK1AndQ1 calls it with null.
     */
    private native byte[] clientBusiness(byte[] input);

    /**
     * Native; encData passes the encoded public key and the plaintext.
     */
    private native byte[] encrypt(byte[] first, byte[] second);

    /**
     * Native; callers pass the stored d1 and a ciphertext and forward the output to the server.
     */
    private native byte[] clientDecrypt(byte[] first, byte[] second);

    /**
     * Native; getSignature passes d1, k1 and the packed r, s2, s3.
     */
    private native byte[] combineSign(byte[] first, byte[] second, byte[] third);

    /**
     * Native; receives key, digest, signature in that order through getVerifyResult.
     */
    private native boolean verify(byte[] first, byte[] second, byte[] third);

    /**
     * 解密政务数字信封的加密块
     *
     * @param appID
     * @param appKey
     * @param connectString
     * @param udid
     * @param pin
     * @param encGBSM2DevelopeData 待解密的政务数字信封
     * @param baseListener         回调
     * @throws Exception
     */
    public void decGBDigitalEnvelopeServer(String appID, String appKey, String connectString, String udid, String pin, byte[] encGBSM2DevelopeData
            , BaseListener baseListener) throws Exception {
        // Required fields.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(udid)
                || baseListener == null || encGBSM2DevelopeData == null || encGBSM2DevelopeData.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Envelope parsing.
        ASN1Sequence der0 = (ASN1Sequence) new ASN1InputStream(encGBSM2DevelopeData).readObject();
        ASN1Sequence der1 = (ASN1Sequence) der0.getObjectAt(1);
        DERBitString derBitString = (DERBitString) der0.getObjectAt(3);

        byte[] encBlock = derBitString.getBytes();
        if (encBlock == null || encBlock.length == 0) {
            throw new Exception("parse digital envelope error.");
        }
        DERInteger pointX = (DERInteger) der1.getObjectAt(0);
        DERInteger pointY = (DERInteger) der1.getObjectAt(1);
        DEROctetString hashValue = (DEROctetString) der1.getObjectAt(2);
        DEROctetString encContent = (DEROctetString) der1.getObjectAt(3);
        // x(32) | y(32) | hash(32) | cipher text
        byte[] decHead = new byte[96 + encContent.getOctets().length];
        // Raw layout as in the other envelope methods.
        System.arraycopy(Util.byteConvert32Bytes(pointX.getValue()), 0, decHead, 0, 32);
        System.arraycopy(Util.byteConvert32Bytes(pointY.getValue()), 0, decHead, 32, 32);
        System.arraycopy(hashValue.getOctets(), 0, decHead, 64, 32);
        System.arraycopy(encContent.getOctets(), 0, decHead, 96, encContent.getOctets().length);

        // PIN hashes for this user.
        String server_str = pinForServer(pin, udid);
        String client_str = keyForClientEncDec(pin, udid);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(server_str) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(client_str)) {
            baseListener.onError("0X00880000");
            return;
        }

        String analyzeEncData = analyzeEncryptedString(udid, client_str);
        if (analyzeEncData.isEmpty()) {
            baseListener.onError("0X00310000");
            return;
        }

        // Local half with d1.
        byte[] decClientData = clientDecrypt(BusinessLocalPublicUtils.base64decode(analyzeEncData), decHead);
        if (decClientData == null || decClientData.length == 0) {
            baseListener.onError("0X00820000");
            return;
        }
        String decbase64 = BusinessLocalPublicUtils.base64encode(decClientData);
        // The server receives the rebuilt ciphertext and the local part.
        new SocketRequestPresenter(mContext)
                .decryptGBSM2EnvelopeData(
                        appID, appKey, connectString, udid, server_str, BusinessLocalPublicUtils.base64encode(decHead), decbase64,
                        BusinessLocalPublicUtils.getId(mContext, udid),
                        new SocketResponseListener() {
                            @Override
                            public void onSuccess(Object object) {
                                sendMessage(NORMAL_OK, "");
                            }

                            @Override
                            public void onError(SocketResponseForm.SocketResponseData errorCode) {
                                sendMessage(NORMAL_ERROR, errorCode.result);
                            }
                        });
        backListenBaseListener(baseListener);
    }

    /**
     * 按udid查询用户信息
     *
     * @param appID
     * @param data
     * @param connectString
     */
    public void queryUserByUdid(String appID, int id, String data, String udid, String connectString, BaseListener baseListener) throws Exception {
        // Required fields.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(udid)
                || baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Server lookup.
        new SocketRequestPresenter(mContext).QueryUserByUdid(appID, id, data, udid, connectString,
                BusinessLocalPublicUtils.getId(mContext, udid),
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object object) {
                        SocketResponseSM2Form responseListForm = (SocketResponseSM2Form) object;
                        // The whole responseInfo is serialized to a JSON string with
                        // JSON.toJSONString.
                        String userDetail = JSON.toJSONString(responseListForm.Data.responseInfo);
                        sendMessage(NORMAL_OK, userDetail);
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData errorCode) {
                        sendMessage(NORMAL_ERROR, errorCode.result);
                    }
                });
        backListenBaseListener(baseListener);
    }

    /**
     * 获取时间同步或链接检测
     *
     * @param appID
     * @param udid
     * @param connectString
     * @param baseListener
     * @throws Exception
     */
    public void systemTime(String udid, String appID, String connectString, int typeID, BaseListener baseListener) throws Exception {
        // Required fields.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(udid) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(connectString) ||
                baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // getId is keyed by appID here, not by a user name.
        String debugName = BusinessLocalPublicUtils.getId(mContext, appID);
        // SM2 is passed as the algorithm name.
        new SocketRequestPresenter(mContext).systemTime(appID, "SM2", typeID, debugName, udid, connectString, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                // This response is cast to the RSA response form.
                SocketResponseRSAForm responseListForm = (SocketResponseRSAForm) object;
                String systemTime = responseListForm.Data.responseInfo.systemTime;
                System.out.println();
                // The server time string is the result.
                sendMessage(NORMAL_OK, responseListForm.Data.responseInfo.systemTime);
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData errorCode) {
                sendMessage(NORMAL_ERROR, errorCode.result);
            }
        });
        backListenBaseListener(baseListener);
    }

    /**
     * 校验TOTP
     *
     * @param udid
     * @param data
     * @param appID
     * @param connectString
     * @param baseListener
     * @throws Exception
     */
    public void checkTOTP(String udid, String data, String appID, String connectString, int typeID, BaseListener baseListener) throws Exception {
        // Required fields.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(udid) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(connectString) ||
                baseListener == null ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(data)
        ) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // getId keyed by appID.
        String debugName = BusinessLocalPublicUtils.getId(mContext, appID);
        new SocketRequestPresenter(mContext).checkTOTP(appID, "SM2", typeID, debugName, udid, connectString,data, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                SocketResponseRSAForm responseListForm = (SocketResponseRSAForm) object;
                String totpResult = responseListForm.Data.responseInfo.totpResult;
                System.out.println();
                // The TOTP result string is the result.
                sendMessage(NORMAL_OK, responseListForm.Data.responseInfo.totpResult);
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData errorCode) {
                sendMessage(NORMAL_ERROR, errorCode.result);
            }
        });
        backListenBaseListener(baseListener);
    }

    /**
     * 获取私钥是否导出
     *
     *
     * @param appID
     * @param connectString
     * @param debName
     * @throws Exception
     */
    public void getKeyIsOut(String appID, String connectString, String debName, BaseListener baseListener) throws Exception {
        // No parameters are checked, and the debName argument is replaced with the getId value for
        // appID.
        debName = BusinessLocalPublicUtils.getId(mContext, appID);
        // Server query.
        new SocketRequestPresenter(mContext).getKeyIsOut(connectString, appID, debName, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                SocketResponseSM2Form responseListForm = (SocketResponseSM2Form) object;
                SocketResponseSM2Data socketResponseSM2Data = responseListForm.Data;
                // The server message text is the result.
                sendMessage(NORMAL_OK, socketResponseSM2Data.msg);
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData errorCode) {
                sendMessage(NORMAL_ERROR, errorCode.result);
            }
        });
        backListenBaseListener(baseListener);
    }

    /**
     * Posts to whatever certificate handler is installed; nothing happens while it is null.
     */
    private void sendCusCertMessage(int flag, CUSCertResponseData data) {
        if (mBaseCusCertHandler != null) {
            Message message = new Message();
            message.what = flag;
            message.obj = data;
            mBaseCusCertHandler.sendMessage(message);
        }
    }

    /**
     * Sets the certificate handler.
     */
    private void setCusCertBaseHandler(BaseCusCertHandler handler) {
        this.mBaseCusCertHandler = handler;
    }


    /**
     * Replaces the certificate handler for this listener.
     */
    private void backListenBaseCusCertListener(BaseCertListener baseCertListener) {
        setCusCertBaseHandler(new BaseCusCertHandler(mContext, baseCertListener));
    }

    /**
     * Posts to whatever BX handler is installed; nothing happens while it is null.
     */
    private void sendBatchBXDecMessage(int flag, Object data) {
        if (mBaseBatchBXDecHandler != null) {
            Message message = new Message();
            message.what = flag;
            message.obj = data;
            mBaseBatchBXDecHandler.sendMessage(message);
        }
    }

    /**
     * Sets the BX handler.
     */
    private void setBaseBatchBXDecHandler(BaseBatchBXDecHandler handler) {
        this.mBaseBatchBXDecHandler = handler;
    }

    /**
     * Replaces the BX handler for this listener.
     */
    private void backListenBaseBatchBXDecHandler(BXBatchEncKeyDecListener listener) {
        setBaseBatchBXDecHandler(new BaseBatchBXDecHandler(mContext, listener));
    }
}
