/*
 * Client side of a split-key RSA scheme: the server returns each user's public key and one private
 * share, and each signature or decryption merges a server reply with a result computed on the
 * device. Most operations pad the input and send it with an SM3 hash of pin and account. They then
 * decrypt the stored share with a second pin-derived hash, run the native partition routine on it
 * and merge both halves natively. Asynchronous methods report through Android Handlers held in
 * instance fields; synchronous overloads throw SyncMobileShieldException codes instead. Public
 * key, encrypted share and signing certificate are stored per account, "RSA" and key length.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import com.quatetix.engine.pkcs.EnginePKCS7;
import com.quatetix.engine.pkcs.PKCS10;
import com.quatetix.engine.sm.SM3Digest;
import com.quatetix.engine.x509.EngineRSAPublicKey;
import com.quatetix.engine.x509.EngineX509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.KeyOperateException;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa.SocketResponseRSAData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa.SocketResponseRSAForm;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelRSAimpl;
import quatetix.saas.mobileshield.sdk.business.define.EncAndDec;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCounterListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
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
 * RSA 协同密钥业务接口
 */
public class RequestMethodRSA {
    private static final int LEFT_OR_RIGHT_OF_DIGITS = 3;
    /**
     * Digest names are compared with exact, case-sensitive equals, so "sha256" or "SHA-256" is
     * rejected. The PKCS#7 methods accept all six names; the CSR methods accept only the five SHA
     * names.
     */
    private static final String MD5_NAME = "MD5";
    private static final String SHA1_NAME = "SHA1";
    private static final String SHA224_NAME = "SHA224";
    private static final String SHA256_NAME = "SHA256";
    private static final String SHA384_NAME = "SHA384";
    private static final String SHA512_NAME = "SHA512";
    /**
     * Key sizes in bits, and isRSALength accepts only these two. Shifting right by 3 turns them
     * into the 128- or 256-byte block sizes used by every padding and length check in this class.
     */
    private static final int RSA_1024_LENGTH = 1024;
    private static final int RSA_2048_LENGTH = 2048;
    /**
     * Used for key storage, device-id lookup, reading the pin_process resource and as the weakly
     * held Context of each handler. Every presenter and post model in this class is built from it.
     */
    private Context mContext;
    /**
     * Receives NORMAL_OK and NORMAL_ERROR messages for the single-listener calls. There is one
     * field per instance and each call installs a new handler, so a reply still pending from an
     * earlier call is delivered to whichever listener was installed last.
     */
    private BaseHandler mNormalHandler = null;
    /**
     * Same role for batchSignRSA and batchSignP7RSA; replaced by backListenBatchListener on each
     * batch call that gets as far as sending item 0.
     */
    private BatchSignHandler mBatchHandler = null;
    /**
     * Same role for the certificate-version calls, whose messages carry a CUSCertResponseData
     * object instead of a String.
     */
    private BaseCusCertHandler mBaseCusCertHandler = null;
    /**
     * Message.what values shared by all four handler classes. A message with any other what value
     * is ignored by their handleMessage switch.
     */
    private static final int NORMAL_OK = 110;
    private static final int NORMAL_ERROR = 111;
    // pkcs1Padding1使用 RSA的type 1模式的padding，需要满足padding最短11字节
    private static final int PKCS1_MIN_PADDING_LENGTH = 11;
    /**
     * Passed as the first argument of every signPartitionRSA and verifyPartitionRSASignature call
     * in this class; its meaning is decided on the native side.
     */
    private static final int SIGN_PATTERN = 3;
    /**
     * Extra request headers handed to the post models that fetch the server's copy of the public
     * key in keyExist, changePin and their synchronous forms. They stay null unless setHeaders was
     * called.
     */
    private Map<String, String> headers = null;

    static {
        // Loads the RSAPartition native library when the class is initialized. The three native
        // methods resolve against it, so a missing library surfaces as an UnsatisfiedLinkError
        // when the class is first used, not at the first native call.
        System.loadLibrary("RSAPartition");
    }

    /**
     * Only keeps the Context; no storage, network or native work happens until a business method
     * runs.
     */
    public RequestMethodRSA(Context context) {
        this.mContext = context;
    }

    /**
     * Returns this so it can be chained after the constructor. The map is held by reference and
     * read again each time a post model is built.
     */
    public RequestMethodRSA setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * 生成用户和密钥
     *
     * @param companyId  厂商ID
     * @param appId      软件ID
     * @param randomKey  随机数
     * @param algLength  密钥长度，目前支持 1024  2048
     * @param packageKey 包名/包名的MD5值
     * @param account    用户账号信息
     * @param pin        用户pin码
     * @param pinGroup   策略组
     * @param pinData    策略数据
     * @param pinFiturn  策略信息
     * @param listener   成功返回公钥，失败返回错误码
     */
    public void generateKeyRSA(String companyId, String appId, String randomKey, final int algLength, String packageKey,
                               final String account, String pin, String pinGroup,
                               String pinData, String pinFiturn, final BaseListener listener) throws Exception {
        // Missing arguments and unsupported lengths throw straight to the caller. After these
        // checks, failures reach the caller only as error codes, either at once through
        // listener.onError or later through the handler. appId, randomKey and packageKey are not
        // checked.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinData) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinFiturn) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinGroup) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("generateKeyRSA:algorithm length: " + algLength + " not supported");
        }
        // Device identifier for this account. It is sent with the request and is also appended to
        // the server's share before save encrypts it; analyzeEncryptedString later checks it as a
        // suffix.
        final String androidID = BusinessLocalPublicUtils.getId(mContext, account);
        // Two different SM3 hashes of the same pin. serverPin hashes pin + account and is what the
        // server sees; stringToEncrypt comes from keyForClientEncDec and is used here only as the
        // local key for the share.
        final String serverPin = pinForServer(pin, account);
        final String stringToEncrypt = keyForClientEncDec(pin, account);
        // An empty derivation is reported directly and synchronously, before any request is sent
        // and before a handler is installed.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringToEncrypt)) {
            listener.onError("0X00880000");
            return;
        }
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        // Starts the asynchronous request. Its callbacks post to mNormalHandler, which
        // backListenBaseListener installs right after this call returns.
        socketRequestPresenter.generateKeyRSA(companyId, appId, randomKey, algLength, packageKey, account, serverPin, androidID,
                pinGroup, pinData, pinFiturn, new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        // p is the public key handed back to the caller and d1 is the device's
                        // private share. Both must be non-empty, otherwise the call fails with
                        // 0X00200000 and nothing is stored.
                        SocketResponseRSAForm socketResponseRSAForm = (SocketResponseRSAForm) data;
                        String publicKey = socketResponseRSAForm.Data.responseInfo.p;
                        String encodeString = socketResponseRSAForm.Data.responseInfo.d1;
                        if (!((publicKey == null) || publicKey.isEmpty()) && !((encodeString == null) || encodeString.isEmpty())) {
                            // save writes the public key and the share encrypted under
                            // stringToEncrypt. The public key reaches the listener only when both
                            // writes report success; otherwise 0X00300000 is posted.
                            if (save(account, stringToEncrypt, encodeString, androidID, publicKey, algLength)) {
                                sendMessage(NORMAL_OK, publicKey);
                            } else {
                                sendMessage(NORMAL_ERROR, "0X00300000");
                            }
                        } else {
                            sendMessage(NORMAL_ERROR, "0X00200000");
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData data) {
                        // Server-side failures forward the server's own result code unchanged to
                        // the listener.
                        sendMessage(NORMAL_ERROR, data.result);
                    }
                });
        // Installed after the request has been issued. sendMessage drops messages silently while
        // mNormalHandler is null, and a handler from an earlier call receives anything posted
        // before this line runs.
        backListenBaseListener(listener);
    }

    /**
     * Same flow as the overload above, but without pinGroup, pinData and pinFiturn, which are
     * neither required nor sent.
     */
    public void generateKeyRSA(String companyId, String appId, String randomKey, final int algLength, String packageKey,
                               final String account, String pin, final BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("generateKeyRSA:algorithm length: " + algLength + " not supported");
        }
        final String androidID = BusinessLocalPublicUtils.getId(mContext, account);
        final String serverPin = pinForServer(pin, account);
        final String stringToEncrypt = keyForClientEncDec(pin, account);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringToEncrypt)) {
            listener.onError("0X00880000");
            return;
        }
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        // The response handling matches the policy overload: both values are stored first, and
        // only then is the public key posted to the listener.
        socketRequestPresenter.generateKeyRSA(companyId, appId, randomKey, algLength, packageKey, account, serverPin, androidID,
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        SocketResponseRSAForm socketResponseRSAForm = (SocketResponseRSAForm) data;
                        String publicKey = socketResponseRSAForm.Data.responseInfo.p;
                        String encodeString = socketResponseRSAForm.Data.responseInfo.d1;
                        if (!((publicKey == null) || publicKey.isEmpty()) && !((encodeString == null) || encodeString.isEmpty())) {
                            if (save(account, stringToEncrypt, encodeString, androidID, publicKey, algLength)) {
                                sendMessage(NORMAL_OK, publicKey);
                            } else {
                                sendMessage(NORMAL_ERROR, "0X00300000");
                            }
                        } else {
                            sendMessage(NORMAL_ERROR, "0X00200000");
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
     * 生成用户和密钥
     *
     * @param companyId  厂商ID
     * @param appId      软件ID
     * @param randomKey  随机数
     * @param algLength  密钥长度，目前支持 1024  2048
     * @param packageKey 包名/包名的MD5值
     * @param account    用户账号信息
     * @param pin        用户pin码
     * @param listener   成功返回公钥，失败返回错误码
     * @throws Exception 参数不合法
     */
    public void generateUserAndKeyRSA(String companyId, String appId, String randomKey, final int algLength, String packageKey,
                                      final String account, String pin, final BaseListener listener) throws Exception {
        // Only companyId, account, pin and the listener are required; appId, randomKey and
        // packageKey may be empty.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("generateUserAndKeyRSA:algorithm length: " + algLength + " not supported");
        }
        final String androidID = BusinessLocalPublicUtils.getId(mContext, account);
        final String serverPin = pinForServer(pin, account);
        final String stringToEncrypt = keyForClientEncDec(pin, account);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringToEncrypt)) {
            listener.onError("0X00880000");
            return;
        }
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        // Only the presenter method differs from generateKeyRSA. The returned p and d1 are
        // validated and stored the same way, so the later sign and decrypt methods find the key
        // under the same account and length.
        socketRequestPresenter.generateUserAndKeyRSA(companyId, appId, randomKey, algLength, packageKey, account,
                serverPin, androidID, new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        SocketResponseRSAForm socketResponseRSAForm = (SocketResponseRSAForm) data;
                        String publicKey = socketResponseRSAForm.Data.responseInfo.p;
                        String encodeString = socketResponseRSAForm.Data.responseInfo.d1;
                        if (!((publicKey == null) || publicKey.isEmpty()) && !((encodeString == null) || encodeString.isEmpty())) {
                            if (save(account, stringToEncrypt, encodeString, androidID, publicKey, algLength)) {
                                sendMessage(NORMAL_OK, publicKey);
                            } else {
                                sendMessage(NORMAL_ERROR, "0X00300000");
                            }
                        } else {
                            sendMessage(NORMAL_ERROR, "0X00200000");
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
     * 生成CSR证书请求
     *
     * @param subject  p10证书请求主题
     * @param hashAlg  取值范围为SHA1、SHA224、SHA256、SHA384、SHA512
     * @param listener 成功返回p10证书请求，失败返回错误码
     * @throws Exception 参数不合法
     */
    public void generateCSRRSA(String companyId, String appId, String randomKey, final int algLength, String subject,
                               final String account, String pin, String hashAlg,
                               final BaseListener listener) throws Exception {
        // Unlike key generation, randomKey is required here, as are subject and hashAlg.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(randomKey) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                listener == null ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(subject) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("getCSR_RSA:algorithm length: " + algLength + " not supported");
        }
        // MD5 is not accepted for the CSR, although the PKCS#7 methods allow it.
        if (!SHA1_NAME.equals(hashAlg) && !SHA224_NAME.equals(hashAlg) && !SHA256_NAME.equals(hashAlg) &&
                !SHA384_NAME.equals(hashAlg) && !SHA512_NAME.equals(hashAlg)) {
            throw new Exception("getCSR_RSA:hashAlg " + hashAlg + " not supported");
        }
        byte[] publicKeyEncoded = null;
        String publicKey = null;
        // 读取公钥
        HashMap map = BusinessLocalPublicUtils.readPubKey(mContext, account, "RSA", algLength);
        // Stored public keys are looked up under "PUBKEYRSA" plus the length, for example
        // "PUBKEYRSA2048" for algLength 2048.
        if (map != null) {
            publicKey = (String) map.get("PUBKEYRSA" + algLength);
        }
        // With no stored key, the error is reported directly. The rest of the method sits in the
        // else branch, so no request is sent and no handler is installed.
        if ((publicKey == null) || publicKey.isEmpty()) {
            listener.onError("0X00310000");
        } else {
            // The stored key is Base64 text; a decode failure returns here before any parsing.
            publicKeyEncoded = BusinessLocalPublicUtils.base64decode(publicKey);
            if (publicKeyEncoded == null) {
                listener.onError("0X00400000");
                return;
            }
            // 公钥转成类型
            EngineRSAPublicKey engineRSAPublicKey = null;
            try {
                // Parse exceptions are swallowed so that every parse failure maps to the single
                // null check and error code below.
                engineRSAPublicKey = EngineRSAPublicKey.parse(publicKeyEncoded);
            } catch (Exception ignore) {

            }
            if (engineRSAPublicKey == null) {
                listener.onError("0X00700000");
                return;
            }
            // 生成CSR
            PKCS10 pkcs10Encoder = null;
            try {
                // Builds an unsigned PKCS#10 request from the subject, hash name and stored public
                // key. Its signature is filled in only after both key halves have signed.
                pkcs10Encoder = PKCS10.getInstance(subject, hashAlg, engineRSAPublicKey);
            } catch (IOException | IllegalArgumentException ignore) {
            }
            if (pkcs10Encoder == null) {
                listener.onError("0X00710000");
                return;
            }
            // 获取签名的摘要信息
            byte[] getRequestInfoDigestEncoded = null;
            try {
                // The encoded digest of the request info is the exact value that gets padded and
                // signed by both halves.
                getRequestInfoDigestEncoded = pkcs10Encoder.getRequestInfoDigestEncoded();
            } catch (IOException ignore) {
            }
            if (getRequestInfoDigestEncoded == null) {
                listener.onError("0X00720000");
                return;
            }
            // pad digest 使用type 1模式
            byte[] decryptedPadded = null;
            try {
                // Pads to the bit length of the parsed modulus, not to algLength; a 2048-bit
                // modulus gives a 256-byte block. Any exception leaves the array null.
                decryptedPadded = BusinessLocalPublicUtils.pkcs1Padding1(getRequestInfoDigestEncoded,
                        engineRSAPublicKey.getModulus().bitLength());
            } catch (Exception ignore) {
            }
            if (decryptedPadded == null) {
                throw new Exception("getCSR_RSA: info after pkcs1Padding1 is empty");
            }
            // Catches a stored key whose size disagrees with algLength. For algLength 2048, a
            // 256-byte block passes (256 << 3 = 2048), while a 1024-bit stored key gives 128 << 3
            // = 1024 and throws. Unlike the listener codes above, this is thrown to the caller.
            if (algLength != (decryptedPadded.length << 3)) {
                throw new Exception("getCSR_RSA:algorithm length and plaintext length does not match. plaintext length: "
                        + decryptedPadded.length + " algorithm length:" + algLength);
            }
            // Both pin hashes are derived only after the local CSR work has succeeded, so a wrong
            // pin is detected by the server reply or the share decryption, not here.
            final String serverPin = pinForServer(pin, account);
            final String stringToDecrypt = keyForClientEncDec(pin, account);
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringToDecrypt)) {
                listener.onError("0X00880000");
                return;
            }
            // Copies into final locals so the anonymous callback can capture them.
            final byte[] finalDecryptedPadded = decryptedPadded;
            final PKCS10 finalPkcs10Encoder = pkcs10Encoder;
            SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
            // The server signs the same padded block with its half. serverPin and the device id
            // accompany the request, as in key generation.
            socketRequestPresenter.signRSA(companyId, appId, randomKey, algLength,
                    account, BusinessLocalPublicUtils.base64encode(decryptedPadded), serverPin,
                    BusinessLocalPublicUtils.getId(mContext, account), new SocketResponseListener() {
                        @Override
                        public void onSuccess(Object data) {
                            // The local share is decrypted only inside the success callback, so a
                            // server rejection never reaches the decryption step.
                            String decryptedPrivateKeyStringBase64 =
                                    analyzeEncryptedString(account, stringToDecrypt, algLength);
                            byte[] decryptedPrivateKey = BusinessLocalPublicUtils.base64decode(decryptedPrivateKeyStringBase64);
                            // analyzeEncryptedString returns an empty string rather than null on
                            // every failure, which is why isEmpty can be called first. A wrong
                            // client key or a device suffix mismatch ends here with 0X00310000.
                            if (decryptedPrivateKeyStringBase64.isEmpty() || (decryptedPrivateKey == null) || (decryptedPrivateKey.length == 0)) {
                                sendMessage(NORMAL_ERROR, "0X00310000");
                                return;
                            }
                            // The native routine computes the device-side partial result from the
                            // decrypted share and the padded block. It runs before the server's
                            // reply is inspected, so a native failure is reported even when the
                            // reply also lacks data.
                            byte[] combinedPartition = signPartitionRSA(SIGN_PATTERN, decryptedPrivateKey, finalDecryptedPadded);
                            if ((combinedPartition == null) || combinedPartition.length == 0) {
                                sendMessage(NORMAL_ERROR, "0X00950000");
                                return;
                            }
                            SocketResponseRSAForm socketResponseRSAForm = (SocketResponseRSAForm) data;
                            // A null form yields null signData and the 0X00210000 code instead of
                            // a NullPointerException.
                            String signData = socketResponseRSAForm == null ? null : socketResponseRSAForm.Data.responseInfo.signData;
                            if ((signData == null) || signData.isEmpty()) {
                                sendMessage(NORMAL_ERROR, "0X00210000");
                                return;
                            }
                            byte[] signDataEncoded = null;
                            try {
                                signDataEncoded = BusinessLocalPublicUtils.base64decode(socketResponseRSAForm.Data.responseInfo.signData);
                            } catch (Exception ignore) {
                            }
                            if (signDataEncoded == null) {
                                sendMessage(NORMAL_ERROR, "0X00400000");
                                return;
                            }
                            // Merges the decrypted share, the server's decoded signData and the
                            // local partial into one signature, which becomes the CSR signature
                            // below.
                            byte[] combinedSign = combinePartitionRSASignature(decryptedPrivateKey, signDataEncoded, combinedPartition);
                            if ((combinedSign == null) || combinedSign.length == 0) {
                                sendMessage(NORMAL_ERROR, "0X00960000");
                                return;
                            }
                            // The signature must be set before getEncoded, because getEncoded
                            // serializes the complete signed request.
                            finalPkcs10Encoder.setSignature(combinedSign);
                            String csr = null;
                            try {
                                csr = BusinessLocalPublicUtils.base64encode(finalPkcs10Encoder.getEncoded());
                            } catch (IOException ignore) {
                            }
                            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(csr)) {
                                sendMessage(NORMAL_ERROR, "0X00730000");
                                return;
                            }
                            sendMessage(NORMAL_OK, csr);
                        }

                        @Override
                        public void onError(SocketResponseForm.SocketResponseData data) {
                            sendMessage(NORMAL_ERROR, data.result);
                        }
                    });
            // Reached only when a request was actually sent; every earlier exit reported directly
            // through the listener.
            backListenBaseListener(listener);
        }
    }

    /**
     * 生成签名值
     *
     * @param plaintext 需要签名的原文
     * @param listener  返回生成的签名值，或错误码
     * @throws Exception 参数不合法
     */
    public void signRSA(String companyId, String appId, String randomKey, final int algLength, final String account,
                        String pin, byte[] plaintext, final BaseListener listener) throws Exception {
        // plaintext is padded as given, without hashing. It must already fit the type 1 limit
        // checked below, so callers pass a digest or another short value.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)
                || listener == null ||
                (plaintext == null) || (plaintext.length == 0)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("keyLen with RSA sign only can be 1024 or 2048");
        }
        // 根据type1的padding方式，最长为密钥长度-11
        int signPlaintextMaxLength = (algLength >> 3) - PKCS1_MIN_PADDING_LENGTH;
        // For algLength 1024 the limit is 117 bytes: a 117-byte input pads to a full 128-byte
        // block, while a 118-byte input throws.
        if (plaintext.length > signPlaintextMaxLength) {
            throw new Exception("data length is incorrect with keyLen : " + algLength +
                    " , data length can not be longer  than " + signPlaintextMaxLength + ". data length :" + plaintext.length);
        }
        // pad digest
        final byte[] decryptedPadded = BusinessLocalPublicUtils.pkcs1Padding1(plaintext, algLength);
        // A padding failure is reported synchronously, before any request is sent.
        if ((decryptedPadded == null) || (decryptedPadded.length == 0)) {
            listener.onError("0X00410000");
            return;
        }
        final String serverPin = pinForServer(pin, account);
        final String stringToDecrypt = keyForClientEncDec(pin, account);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringToDecrypt)) {
            listener.onError("0X00880000");
            return;
        }
        // 发送服务端签名
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        // The request carries only the padded block, the server pin hash and the device id; the
        // local share is not part of it.
        socketRequestPresenter.signRSA(companyId, appId, randomKey,
                algLength, account, BusinessLocalPublicUtils.base64encode(decryptedPadded),
                serverPin, BusinessLocalPublicUtils.getId(mContext, account), new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        String decryptedPrivateKeyStringBase64 =
                                analyzeEncryptedString(account, stringToDecrypt, algLength);
                        byte[] decryptedPrivateKey = BusinessLocalPublicUtils.base64decode(decryptedPrivateKeyStringBase64);
                        if (decryptedPrivateKeyStringBase64.isEmpty() || (decryptedPrivateKey == null) || (decryptedPrivateKey.length == 0)) {
                            sendMessage(NORMAL_ERROR, "0X00310000");
                            return;
                        }
                        // Uses the same two-half computation as generateCSRRSA. Here the combined
                        // value is the raw RSA signature, posted as Base64 text.
                        byte[] combinedPartition = signPartitionRSA(SIGN_PATTERN, decryptedPrivateKey, decryptedPadded);
                        if ((combinedPartition == null) || combinedPartition.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00950000");
                            return;
                        }
                        SocketResponseRSAForm socketResponseRSAForm = (SocketResponseRSAForm) data;
                        String signData = socketResponseRSAForm == null ? null : socketResponseRSAForm.Data.responseInfo.signData;
                        if ((signData == null) || signData.isEmpty()) {
                            sendMessage(NORMAL_ERROR, "0X00210000");
                            return;
                        }
                        byte[] signDataEncoded = null;
                        try {
                            signDataEncoded = BusinessLocalPublicUtils.base64decode(socketResponseRSAForm.Data.responseInfo.signData);
                        } catch (Exception ignore) {
                        }
                        if (signDataEncoded == null) {
                            sendMessage(NORMAL_ERROR, "0X00400000");
                            return;
                        }
                        byte[] combinedSign = combinePartitionRSASignature(decryptedPrivateKey, signDataEncoded, combinedPartition);
                        if ((combinedSign == null) || combinedSign.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00960000");
                            return;
                        }
                        sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(combinedSign));
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData data) {
                        sendMessage(NORMAL_ERROR, data.result);
                    }
                });
        backListenBaseListener(listener);
    }

    /**
     * 生成签名值并返回签名证书
     *
     * @param plaintext 需要签名的原文
     * @param listener  返回签名值和签名证书，或错误码
     * @throws Exception 参数不合法
     */
    public void signAndCertRSA(String companyId, String appId, String randomKey, final int algLength, final String account,
                               String pin, byte[] plaintext, final SignAndCertListener listener) throws Exception {
        // Argument checks match signRSA. It differs in the presenter call, which also returns a
        // signing certificate, and in delivering results without a handler.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                listener == null || (plaintext == null) || (plaintext.length == 0)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("keyLen with RSA sign only can be 1024 or 2048");
        }
        // 根据type1的padding方式，最长为密钥长度-11
        int signPlaintextMaxLength = (algLength >> 3) - PKCS1_MIN_PADDING_LENGTH;
        if (plaintext.length > signPlaintextMaxLength) {
            throw new Exception("data length is incorrect with keyLen : " + algLength +
                    " , data length can not be longer  than " + signPlaintextMaxLength + ". data length :" + plaintext.length);
        }
        // pad digest
        final byte[] decryptedPadded = BusinessLocalPublicUtils.pkcs1Padding1(plaintext, algLength);
        if ((decryptedPadded == null) || (decryptedPadded.length == 0)) {
            listener.onError("0X00410000");
            return;
        }
        final String serverPin = pinForServer(pin, account);
        final String stringToDecrypt = keyForClientEncDec(pin, account);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringToDecrypt)) {
            listener.onError("0X00880000");
            return;
        }
        // 发送服务端签名证书
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        // The presenter's signAndCertRSA reply carries signData like signRSA and, in addition, the
        // certificate in Data.signCert.
        socketRequestPresenter.signAndCertRSA(companyId, appId, randomKey,
                algLength, account, BusinessLocalPublicUtils.base64encode(decryptedPadded),
                serverPin, BusinessLocalPublicUtils.getId(mContext, account), new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        String decryptedPrivateKeyStringBase64 =
                                analyzeEncryptedString(account, stringToDecrypt, algLength);
                        byte[] decryptedPrivateKey = BusinessLocalPublicUtils.base64decode(decryptedPrivateKeyStringBase64);
                        if (decryptedPrivateKeyStringBase64.isEmpty() || (decryptedPrivateKey == null) || (decryptedPrivateKey.length == 0)) {
                            // This method calls the SignAndCertListener directly from the socket
                            // callback instead of posting to a handler. Listener methods therefore
                            // run on the thread that executes the presenter's callback, and no
                            // backListen call follows the request.
                            listener.onError("0X00310000");
                            return;
                        }
                        byte[] combinedPartition = signPartitionRSA(SIGN_PATTERN, decryptedPrivateKey, decryptedPadded);
                        if ((combinedPartition == null) || combinedPartition.length == 0) {
                            listener.onError("0X00950000");
                            return;
                        }
                        SocketResponseRSAForm socketResponseRSAForm = (SocketResponseRSAForm) data;
                        String signData = socketResponseRSAForm != null ? socketResponseRSAForm.Data.responseInfo.signData : null;
                        // signCert is passed through unchecked, so the listener can receive null
                        // for it alongside a valid signature.
                        String signCert = socketResponseRSAForm != null ? socketResponseRSAForm.Data.signCert : null;
                        if ((signData == null) || signData.isEmpty()) {
                            listener.onError("0X00210000");
                            return;
                        }
                        byte[] signDataEncoded = null;
                        try {
                            signDataEncoded = BusinessLocalPublicUtils.base64decode(signData);
                        } catch (Exception ignore) {
                        }
                        if (signDataEncoded == null) {
                            listener.onError("0X00400000");
                            return;
                        }
                        byte[] combinedSign = combinePartitionRSASignature(decryptedPrivateKey, signDataEncoded, combinedPartition);
                        if ((combinedSign == null) || combinedSign.length == 0) {
                            listener.onError("0X00960000");
                            return;
                        }
                        // On success the signature is Base64-encoded and handed over together with
                        // the certificate string in one listener call.
                        listener.onSuccess(BusinessLocalPublicUtils.base64encode(combinedSign), signCert);
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData data) {
                        listener.onError(data.result);
                    }
                });
    }

    /**
     * 生成签名值
     *
     * @param listNum   用于返回顺序号
     * @param algLength 密钥长度，目前支持 1024  2048
     * @param companyId 厂商ID
     * @param appId     软件ID
     * @param randomKey 随机数
     * @param account   用户账号信息
     * @param pin       用户pin码
     * @param plaintext 需要签名的原文
     * @param listener  返回生成的签名值，或错误码
     */
    private void signRSANoPC(final int listNum, final int algLength, final String companyId, final String appId,
                             final String randomKey, final String account, final String pin, byte[] plaintext,
                             final BaseCounterListener listener) {
        // A separate CounterHandler per call lets each batch item post its own result, tagged with
        // its index, without touching mNormalHandler. It binds to the Looper of the thread that
        // calls this method.
        final CounterHandler counterHandler = new CounterHandler(mContext, listener);
        // pad digest
        final byte[] decryptedPadded = BusinessLocalPublicUtils.pkcs1Padding1(plaintext, algLength);
        // Failures before the request go straight to the counter listener, synchronously and
        // tagged with listNum.
        if ((decryptedPadded == null) || (decryptedPadded.length == 0)) {
            listener.onError(listNum, "0X00410000");
            return;
        }
        final String serverPin = pinForServer(pin, account);
        final String stringToDecrypt = keyForClientEncDec(pin, account);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringToDecrypt)) {
            listener.onError(listNum, "0X00880000");
            return;
        }
        // 发送服务端签名
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.signRSA(companyId, appId, randomKey, algLength, account, BusinessLocalPublicUtils.base64encode(decryptedPadded),
                serverPin, BusinessLocalPublicUtils.getId(mContext, account), new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        String decryptedPrivateKeyStringBase64 =
                                analyzeEncryptedString(account, stringToDecrypt, algLength);
                        byte[] decryptedPrivateKey = BusinessLocalPublicUtils.base64decode(decryptedPrivateKeyStringBase64);
                        if (decryptedPrivateKeyStringBase64.isEmpty() || (decryptedPrivateKey == null) || (decryptedPrivateKey.length == 0)) {
                            // Every outcome after the request is posted through counterHandler
                            // with listNum in arg1, so the batch code can key results by position.
                            sendMessageCounter(counterHandler, NORMAL_ERROR, listNum, "0X00310000");
                            return;
                        }
                        byte[] combinedPartition = signPartitionRSA(SIGN_PATTERN, decryptedPrivateKey, decryptedPadded);
                        if ((combinedPartition == null) || combinedPartition.length == 0) {
                            sendMessageCounter(counterHandler, NORMAL_ERROR, listNum, "0X00950000");
                            return;
                        }
                        SocketResponseRSAForm socketResponseRSAForm = (SocketResponseRSAForm) data;
                        String signData = socketResponseRSAForm == null ? null : socketResponseRSAForm.Data.responseInfo.signData;
                        if ((signData == null) || signData.isEmpty()) {
                            sendMessageCounter(counterHandler, NORMAL_ERROR, listNum, "0X00210000");
                            return;
                        }
                        byte[] signDataEncoded = null;
                        try {
                            signDataEncoded = BusinessLocalPublicUtils.base64decode(socketResponseRSAForm.Data.responseInfo.signData);
                        } catch (Exception ignore) {
                        }
                        if (signDataEncoded == null) {
                            sendMessageCounter(counterHandler, NORMAL_ERROR, listNum, "0X00400000");
                            return;
                        }
                        byte[] combinedSign = combinePartitionRSASignature(decryptedPrivateKey, signDataEncoded, combinedPartition);
                        if ((combinedSign == null) || combinedSign.length == 0) {
                            sendMessageCounter(counterHandler, NORMAL_ERROR, listNum, "0X00960000");
                            return;
                        }
                        sendMessageCounter(counterHandler, NORMAL_OK, listNum, BusinessLocalPublicUtils.base64encode(combinedSign));
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData data) {
                        sendMessageCounter(counterHandler, NORMAL_ERROR, listNum, data.result);
                    }
                });
    }

    /**
     * 批量生成签名值
     *
     * @param companyId      厂商ID
     * @param appId          软件ID
     * @param randomKey      随机数
     * @param algLength      密钥长度，目前支持 1024  2048
     * @param account        用户账号信息
     * @param pin            用户pin码
     * @param hashAndEncCert 包含Base64字符串的List集合，最多20个
     * @param listener       返回Map集合，键是原文在列表中的序号，值是签名值
     * @throws Exception 参数不正确
     */
    public void batchSignRSA(final String companyId, final String appId, final String randomKey, final int algLength,
                             final String account, final String pin, final List<String> hashAndEncCert,
                             final BatchSignListener listener) throws Exception {
        // The list holds Base64 strings, and each one is decoded and signed separately with the
        // same key, pin and server parameters.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                listener == null || hashAndEncCert == null || hashAndEncCert.size() == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // At most 20 items are accepted; a 21-item list throws before anything is decoded or
        // signed.
        if (hashAndEncCert.size() > 20) {
            throw new Exception("The size of list can not be greater than 20");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("keyLen with RSA sign only can be 1024 or 2048");
        }
        // Set once any item fails. It stops later successes from completing the batch and, in the
        // inner callbacks, suppresses further error reports.
        final AtomicBoolean oneBack = new AtomicBoolean(false);
        // Collects Base64 signatures keyed by the item index as a string ("0", "1", ...). It is
        // shared by all item callbacks and sized to the list.
        final ConcurrentHashMap<String, String> result = new ConcurrentHashMap<>(hashAndEncCert.size());
        // 先对第一条原文签名，成功后再签其余原文
        byte[] plaintextEncoded = BusinessLocalPublicUtils.base64decode(hashAndEncCert.get(0));
        // Item 0 is decoded, checked and signed on its own first. The remaining items are started
        // only after it succeeds, so a bad pin costs one request instead of one per item.
        if ((plaintextEncoded == null) || plaintextEncoded.length == 0) {
            listener.onError(0, "0X00400000");
        } else {
            // 根据type1的padding方式，最长为密钥长度-11
            int signPlaintextMaxLength = (algLength >> 3) - PKCS1_MIN_PADDING_LENGTH;
            // An oversized item 0 is reported as 0X00430000 at index 0 instead of throwing, unlike
            // signRSA. With a 1024-bit key, a 118-byte item triggers this.
            if (plaintextEncoded.length > signPlaintextMaxLength) {
                listener.onError(0, "0X00430000");
            } else {
                // Item 0 goes through signRSANoPC. Its callback either completes a one-item batch
                // or launches every other item.
                signRSANoPC(0, algLength, companyId, appId, randomKey, account, pin, plaintextEncoded,
                        new BaseCounterListener() {
                            @Override
                            public void onSuccess(int location, String obj) {
                                // One-item list: the batch completes with item 0's signature as
                                // the only map entry.
                                if (1 == hashAndEncCert.size()) {
                                    result.put(String.valueOf(location), obj);
                                    sendMessageBatchSuccess(new HashMap<>(result));
                                } else {
                                    result.put(String.valueOf(location), obj);
                                    // Items 1 to n-1 are decoded, checked and started in index
                                    // order without waiting for each other. Their replies can
                                    // arrive in any order.
                                    for (int i = 1; i < hashAndEncCert.size(); i++) {
                                        final byte[] plaintextEncoded = BusinessLocalPublicUtils.base64decode(hashAndEncCert.get(i));
                                        if ((plaintextEncoded == null) || plaintextEncoded.length == 0) {
                                            // A bad item in this loop sets the flag and reports
                                            // its own index. The loop continues with later items,
                                            // and each bad item sends its own error.
                                            oneBack.set(true);
                                            sendMessageBatchError(i, "0X00400000");
                                        } else {
                                            // 根据type1的padding方式，最长为密钥长度-11
                                            int signPlaintextMaxLength = (algLength >> 3) - PKCS1_MIN_PADDING_LENGTH;
                                            if (plaintextEncoded.length > signPlaintextMaxLength) {
                                                oneBack.set(true);
                                                sendMessageBatchError(i, "0X00430000");
                                            } else {
                                                // Each remaining item gets its own counter listener,
                                                // so its index comes back in the location argument
                                                // of the success or error callback.
                                                signRSANoPC(i, algLength, companyId, appId, randomKey, account, pin, plaintextEncoded,
                                                        new BaseCounterListener() {
                                                            @Override
                                                            public void onSuccess(int location, String obj) {
                                                                // Each success stores its result. The batch
                                                                // completes only when no failure was flagged and the
                                                                // map holds one entry per list item, for example the
                                                                // third stored entry for a three-item list.
                                                                result.put(String.valueOf(location), obj);
                                                                if (!oneBack.get() && result.size() == hashAndEncCert.size()) {
                                                                    sendMessageBatchSuccess(new HashMap<>(result));
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(int count, String errorCode) {
                                                                // Only the first failure among the inner requests is
                                                                // reported; later failures find the flag already
                                                                // set.
                                                                if (!oneBack.get()) {
                                                                    oneBack.set(true);
                                                                    sendMessageBatchError(count, errorCode);
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(int count, String errorCode) {
                                // Failure of item 0 ends the batch, since no other item has been
                                // started.
                                oneBack.set(true);
                                sendMessageBatchError(count, errorCode);
                            }
                        });
                // Installed after item 0's request has started. Batch results reach it through
                // sendMessageBatchSuccess and sendMessageBatchError.
                backListenBatchListener(listener);
            }
        }
    }

    /**
     * Builds a PKCS#7 signature over originData, with encCertBase64 parsed as the signer
     * certificate. The engine computes the encoded digest, both key halves sign its padded form,
     * and the engine encodes the final structure around the combined signature. isAttached is
     * passed to the engine constructor.
     */
    public void signPKCS7(String companyId, String appId, String randomId, final int algLength, final String account, String pin,
                          byte[] originData, String encCertBase64, String digestAlg, boolean isAttached,
                          final BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)
                || listener == null || (originData == null) ||
                (originData.length == 0) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(encCertBase64) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(digestAlg)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("algorithm length NORMAL_ERROR: " + algLength);
        }
        // MD5 is accepted here, unlike in the CSR methods.
        if (!(MD5_NAME.equals(digestAlg) || SHA1_NAME.equals(digestAlg) ||
                SHA224_NAME.equals(digestAlg) || SHA256_NAME.equals(digestAlg) ||
                SHA384_NAME.equals(digestAlg) || SHA512_NAME.equals(digestAlg))) {
            throw new Exception("signPKCS7_RSA:hashAlg " + digestAlg + " not supported");
        }
        // A one-element array holding the parsed signer certificate; the engine is constructed
        // with this array.
        X509Certificate[] certificate = new X509Certificate[1];
        EngineX509Certificate engineCertificate;
        EnginePKCS7 enginePKCS7Encoder = null;
        ASN1InputStream asn1Stream = null;
        try {
            // Any exception while decoding or wrapping the certificate leaves the stream null and
            // leads to 0X00970000.
            asn1Stream = new ASN1InputStream(BusinessLocalPublicUtils.base64decode(encCertBase64));
        } catch (Exception ignore) {
        }
        if (asn1Stream == null) {
            listener.onError("0X00970000");
        } else {
            // readObject runs outside any try block, so a malformed certificate throws to the
            // caller. A top-level object that is not a sequence fails the cast the same way.
            engineCertificate = EngineX509Certificate.getInstance((ASN1Sequence) asn1Stream.readObject());
            certificate[0] = engineCertificate;
            byte[] digestEncoded = null;
            try {
                // The engine is created with the current time. update feeds the content, and
                // getContextHashValueEncoded returns the encoded digest that is padded and signed
                // below.
                enginePKCS7Encoder = new EnginePKCS7(null, certificate, null, digestAlg, new Date(), isAttached);
                // 更新计算digest值
                enginePKCS7Encoder.update(originData);
                // 获得摘要信息
                digestEncoded = enginePKCS7Encoder.getContextHashValueEncoded();
            } catch (Exception ignore) {
            }
            // Any engine exception is caught above and shows up here as a null engine or an empty
            // digest.
            if ((enginePKCS7Encoder == null) || (digestEncoded == null) || (digestEncoded.length == 0)) {
                listener.onError("0X00980000");
            } else {
                // pad digest
                final byte[] decryptedPadded = BusinessLocalPublicUtils.pkcs1Padding1(digestEncoded, algLength);
                if ((decryptedPadded == null) || (decryptedPadded.length == 0)) {
                    listener.onError("0X00410000");
                } else {
                    final String serverPin = pinForServer(pin, account);
                    final String stringToDecrypt = keyForClientEncDec(pin, account);
                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringToDecrypt)) {
                        listener.onError("0X00880000");
                    } else {
                        final EnginePKCS7 finalEnginePKCS7Encoder = enginePKCS7Encoder;
                        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
                        socketRequestPresenter.signRSA(companyId, appId, randomId, algLength, account, BusinessLocalPublicUtils.base64encode(decryptedPadded),
                                serverPin, BusinessLocalPublicUtils.getId(mContext, account), new SocketResponseListener() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        String decryptedPrivateKeyStringBase64 =
                                                analyzeEncryptedString(account, stringToDecrypt, algLength);
                                        byte[] decryptedPrivateKey = BusinessLocalPublicUtils.base64decode(decryptedPrivateKeyStringBase64);
                                        if (decryptedPrivateKeyStringBase64.isEmpty() || (decryptedPrivateKey == null) || (decryptedPrivateKey.length == 0)) {
                                            sendMessage(NORMAL_ERROR, "0X00310000");
                                            return;
                                        }
                                        byte[] combinedPartition = signPartitionRSA(SIGN_PATTERN, decryptedPrivateKey, decryptedPadded);
                                        if ((combinedPartition == null) || combinedPartition.length == 0) {
                                            sendMessage(NORMAL_ERROR, "0X00950000");
                                            return;
                                        }
                                        SocketResponseRSAForm socketResponseRSAForm = (SocketResponseRSAForm) data;
                                        String signData = socketResponseRSAForm == null ? null : socketResponseRSAForm.Data.responseInfo.signData;
                                        if ((signData == null) || signData.isEmpty()) {
                                            sendMessage(NORMAL_ERROR, "0X00210000");
                                            return;
                                        }
                                        byte[] signDataEncoded = null;
                                        try {
                                            signDataEncoded = BusinessLocalPublicUtils.base64decode(socketResponseRSAForm.Data.responseInfo.signData);
                                        } catch (Exception ignore) {
                                        }
                                        if (signDataEncoded == null) {
                                            sendMessage(NORMAL_ERROR, "0X00400000");
                                            return;
                                        }
                                        byte[] combinedSign = combinePartitionRSASignature(decryptedPrivateKey, signDataEncoded, combinedPartition);
                                        if ((combinedSign == null) || combinedSign.length == 0) {
                                            sendMessage(NORMAL_ERROR, "0X00960000");
                                            return;
                                        }
                                        byte[] encode = new byte[0];
                                        try {
                                            // getEncoded receives the combined signature and
                                            // produces the PKCS#7 bytes. Its exceptions are
                                            // swallowed and show up as the initial empty array,
                                            // which maps to 0X00990000.
                                            encode = finalEnginePKCS7Encoder.getEncoded(combinedSign);
                                        } catch (Exception ignore) {
                                        }
                                        if ((encode == null) || (encode.length == 0)) {
                                            sendMessage(NORMAL_ERROR, "0X00990000");
                                            return;
                                        }
                                        sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(encode));
                                    }
                                    @Override
                                    public void onError(SocketResponseForm.SocketResponseData data) {
                                        sendMessage(NORMAL_ERROR, data.result);
                                    }
                                });
                        // The handler is installed only on the branch that sent a request; every
                        // other branch reported directly.
                        backListenBaseListener(listener);
                    }
                }
            }
        }
    }


    /**
     * Same flow as signPKCS7 with isAttached fixed to false. The value that gets padded and signed
     * comes from hashDataAndEncodeHashAlg over originData, not from the engine's
     * getContextHashValueEncoded. The engine still receives the data and builds the final
     * encoding.
     */
    public void signPKCS7NoAuthContent(String companyId, String appId, String randomId, final int algLength, final String account, String pin,
                                       byte[] originData, String encCertBase64, String digestAlg,
                                       final BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)
                || listener == null || (originData == null) ||
                (originData.length == 0) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(encCertBase64) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(digestAlg)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("algorithm length NORMAL_ERROR: " + algLength);
        }
        if (!(MD5_NAME.equals(digestAlg) || SHA1_NAME.equals(digestAlg) ||
                SHA224_NAME.equals(digestAlg) || SHA256_NAME.equals(digestAlg) ||
                SHA384_NAME.equals(digestAlg) || SHA512_NAME.equals(digestAlg))) {
            throw new Exception("signPKCS7_RSA:hashAlg " + digestAlg + " not supported");
        }
        X509Certificate[] certificate = new X509Certificate[1];
        EngineX509Certificate engineCertificate;
        EnginePKCS7 enginePKCS7Encoder = null;
        ASN1InputStream asn1Stream = null;
        try {
            asn1Stream = new ASN1InputStream(BusinessLocalPublicUtils.base64decode(encCertBase64));
        } catch (Exception ignore) {
        }
        if (asn1Stream == null) {
            listener.onError("0X00970000");
        } else {
            engineCertificate = EngineX509Certificate.getInstance((ASN1Sequence) asn1Stream.readObject());
            certificate[0] = engineCertificate;
            byte[] digestEncoded = null;
            try {
                // The engine is fed the content as in signPKCS7, but only to build the final
                // encoding; the signed value comes from the next step.
                enginePKCS7Encoder = new EnginePKCS7(null, certificate, null, digestAlg, new Date(), false);
                // 更新计算digest值
                enginePKCS7Encoder.update(originData);
                // 对原文摘要并编码摘要算法
                BusinessModelRSAimpl businessModelRSA = new BusinessModelRSAimpl(mContext, companyId, randomId);
                digestEncoded = businessModelRSA.hashDataAndEncodeHashAlg(originData, digestAlg);
            } catch (Exception ignore) {
            }
            if ((enginePKCS7Encoder == null) || (digestEncoded == null) || (digestEncoded.length == 0)) {
                listener.onError("0X00980000");
            } else {
                // pad digest
                final byte[] decryptedPadded = BusinessLocalPublicUtils.pkcs1Padding1(digestEncoded, algLength);
                if ((decryptedPadded == null) || (decryptedPadded.length == 0)) {
                    listener.onError("0X00410000");
                } else {
                    final String serverPin = pinForServer(pin, account);
                    final String stringToDecrypt = keyForClientEncDec(pin, account);
                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringToDecrypt)) {
                        listener.onError("0X00880000");
                    } else {
                        final EnginePKCS7 finalEnginePKCS7Encoder = enginePKCS7Encoder;
                        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
                        socketRequestPresenter.signRSA(companyId, appId, randomId, algLength, account, BusinessLocalPublicUtils.base64encode(decryptedPadded),
                                serverPin, BusinessLocalPublicUtils.getId(mContext, account), new SocketResponseListener() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        String decryptedPrivateKeyStringBase64 =
                                                analyzeEncryptedString(account, stringToDecrypt, algLength);
                                        byte[] decryptedPrivateKey = BusinessLocalPublicUtils.base64decode(decryptedPrivateKeyStringBase64);
                                        if (decryptedPrivateKeyStringBase64.isEmpty() || (decryptedPrivateKey == null) || (decryptedPrivateKey.length == 0)) {
                                            sendMessage(NORMAL_ERROR, "0X00310000");
                                            return;
                                        }
                                        byte[] combinedPartition = signPartitionRSA(SIGN_PATTERN, decryptedPrivateKey, decryptedPadded);
                                        if ((combinedPartition == null) || combinedPartition.length == 0) {
                                            sendMessage(NORMAL_ERROR, "0X00950000");
                                            return;
                                        }
                                        SocketResponseRSAForm socketResponseRSAForm = (SocketResponseRSAForm) data;
                                        String signData = socketResponseRSAForm == null ? null : socketResponseRSAForm.Data.responseInfo.signData;
                                        if ((signData == null) || signData.isEmpty()) {
                                            sendMessage(NORMAL_ERROR, "0X00210000");
                                            return;
                                        }
                                        byte[] signDataEncoded = null;
                                        try {
                                            signDataEncoded = BusinessLocalPublicUtils.base64decode(socketResponseRSAForm.Data.responseInfo.signData);
                                        } catch (Exception ignore) {
                                        }
                                        if (signDataEncoded == null) {
                                            sendMessage(NORMAL_ERROR, "0X00400000");
                                            return;
                                        }
                                        byte[] combinedSign = combinePartitionRSASignature(decryptedPrivateKey, signDataEncoded, combinedPartition);
                                        if ((combinedSign == null) || combinedSign.length == 0) {
                                            sendMessage(NORMAL_ERROR, "0X00960000");
                                            return;
                                        }
                                        byte[] encode = new byte[0];
                                        try {
                                            encode = finalEnginePKCS7Encoder.getEncoded(combinedSign);
                                        } catch (Exception ignore) {
                                        }
                                        if ((encode == null) || (encode.length == 0)) {
                                            sendMessage(NORMAL_ERROR, "0X00990000");
                                            return;
                                        }
                                        sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(encode));
                                    }
                                    @Override
                                    public void onError(SocketResponseForm.SocketResponseData data) {
                                        sendMessage(NORMAL_ERROR, data.result);
                                    }
                                });
                        backListenBaseListener(listener);
                    }
                }
            }
        }
    }

    /**
     * Counter-tagged form of signPKCS7 for the batch. It uses the four-argument engine constructor
     * with no attach flag, reports through its own CounterHandler, and has no argument checks of
     * its own.
     */
    private void signPKCS7NoPC(final int count, final String companyId, final String appId, final String randomId, final int algLength, final String account, final String pin,
                               byte[] originData, String encCertBase64, String digestAlg, final BaseCounterListener listener) {
        final CounterHandler counterHandler = new CounterHandler(mContext, listener);
        X509Certificate[] certificate = new X509Certificate[1];
        EngineX509Certificate engineCertificate;
        EnginePKCS7 enginePKCS7Encoder = null;
        ASN1InputStream asn1Stream = null;
        try {
            asn1Stream = new ASN1InputStream(BusinessLocalPublicUtils.base64decode(encCertBase64));
        } catch (Exception ignore) {
        }
        if (asn1Stream == null) {
            listener.onError(count, "0X00970000");
        } else {
            try {
                // Here certificate parse errors are caught and printed, which leaves the array
                // slot null for the engine constructor below.
                engineCertificate = EngineX509Certificate.getInstance((ASN1Sequence) asn1Stream.readObject());
                certificate[0] = engineCertificate;
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            byte[] digestEncoded = null;
            try {
                // The digest algorithm and the current time go to the engine. The encoded digest
                // it returns is padded to algLength bytes and signed by both halves.
                enginePKCS7Encoder = new EnginePKCS7(null, certificate, digestAlg,
                        new Date());
                enginePKCS7Encoder.update(originData);
                digestEncoded = enginePKCS7Encoder.getContextHashValueEncoded();
            } catch (Exception ignore) {
            }
            if ((enginePKCS7Encoder == null) || (digestEncoded == null) || (digestEncoded.length == 0)) {
                listener.onError(count, "0X00980000");
            } else {
                // pad digest
                final byte[] decryptedPadded = BusinessLocalPublicUtils.pkcs1Padding1(digestEncoded, algLength);
                if ((decryptedPadded == null) || (decryptedPadded.length == 0)) {
                    listener.onError(count, "0X00410000");
                } else {
                    final String serverPin = pinForServer(pin, account);
                    final String stringToDecrypt = keyForClientEncDec(pin, account);
                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringToDecrypt)) {
                        listener.onError(count, "0X00880000");
                    } else {
                        final EnginePKCS7 finalEnginePKCS7Encoder = enginePKCS7Encoder;
                        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
                        socketRequestPresenter.signRSA(companyId, appId, randomId, algLength, account, BusinessLocalPublicUtils.base64encode(decryptedPadded),
                                serverPin, BusinessLocalPublicUtils.getId(mContext, account), new SocketResponseListener() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        String decryptedPrivateKeyStringBase64 =
                                                analyzeEncryptedString(account, stringToDecrypt, algLength);
                                        byte[] decryptedPrivateKey = BusinessLocalPublicUtils.base64decode(decryptedPrivateKeyStringBase64);
                                        if (decryptedPrivateKeyStringBase64.isEmpty() || (decryptedPrivateKey == null) || (decryptedPrivateKey.length == 0)) {
                                            sendMessageCounter(counterHandler, NORMAL_ERROR, count, "0X00310000");
                                            return;
                                        }
                                        byte[] combinedPartition = signPartitionRSA(SIGN_PATTERN, decryptedPrivateKey, decryptedPadded);
                                        if ((combinedPartition == null) || combinedPartition.length == 0) {
                                            sendMessageCounter(counterHandler, NORMAL_ERROR, count, "0X00950000");
                                            return;
                                        }
                                        SocketResponseRSAForm socketResponseRSAForm = (SocketResponseRSAForm) data;
                                        String signData = socketResponseRSAForm == null ? null : socketResponseRSAForm.Data.responseInfo.signData;
                                        if ((signData == null) || signData.isEmpty()) {
                                            sendMessageCounter(counterHandler, NORMAL_ERROR, count, "0X00210000");
                                            return;
                                        }
                                        byte[] signDataEncoded = null;
                                        try {
                                            signDataEncoded = BusinessLocalPublicUtils.base64decode(socketResponseRSAForm.Data.responseInfo.signData);
                                        } catch (Exception ignore) {
                                        }
                                        if (signDataEncoded == null) {
                                            sendMessageCounter(counterHandler, NORMAL_ERROR, count, "0X00400000");
                                            return;
                                        }
                                        byte[] combinedSign = combinePartitionRSASignature(decryptedPrivateKey, signDataEncoded, combinedPartition);
                                        if ((combinedSign == null) || combinedSign.length == 0) {
                                            sendMessageCounter(counterHandler, NORMAL_ERROR, count, "0X00960000");
                                            return;
                                        }
                                        byte[] encode = new byte[0];
                                        try {
                                            encode = finalEnginePKCS7Encoder.getEncoded(combinedSign);
                                        } catch (Exception ignore) {
                                        }
                                        if ((encode == null) || (encode.length == 0)) {
                                            sendMessageCounter(counterHandler, NORMAL_ERROR, count, "0X00990000");
                                            return;
                                        }
                                        sendMessageCounter(counterHandler, NORMAL_OK, count, BusinessLocalPublicUtils.base64encode(encode));
                                    }
                                    @Override
                                    public void onError(SocketResponseForm.SocketResponseData data) {
                                        sendMessageCounter(counterHandler, NORMAL_ERROR, count, data.result);
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * 批量生成PKCS7签名值
     *
     * @param originData    包含Base64原文的List集合，最多20个
     * @param encCertBase64 证书Base64字符串
     * @param digestAlg     摘要算法
     * @param listener      返回Map集合，键是原文在列表中的序号，值是签名值
     * @throws Exception 参数不正确
     */
    public void batchSignP7RSA(final String companyId, final String appId, final String randomId, final int algLength, final String account, final String pin,
                               final List<String> originData, final String encCertBase64, final String digestAlg,
                               final BatchSignListener listener) throws Exception {
        // Each list entry is Base64 content, signed as its own PKCS#7 with the same certificate
        // and digest algorithm.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                listener == null || originData == null || originData.size() == 0 ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(encCertBase64)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(digestAlg)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("algorithm length NORMAL_ERROR: " + algLength);
        }
        if (!(MD5_NAME.equals(digestAlg) || SHA1_NAME.equals(digestAlg) ||
                SHA224_NAME.equals(digestAlg) || SHA256_NAME.equals(digestAlg) ||
                SHA384_NAME.equals(digestAlg) || SHA512_NAME.equals(digestAlg))) {
            throw new Exception("signPKCS7_RSA:hashAlg " + digestAlg + " not supported");
        }
        // The 20-item limit is checked after the other argument checks, so an invalid digest name
        // is reported first.
        if (originData.size() > 20) {
            throw new Exception("The size of list can not be greater than 20");
        }
        final AtomicBoolean oneBack = new AtomicBoolean(false);
        final ConcurrentHashMap<String, String> result = new ConcurrentHashMap<>(originData.size());

        // Item 0 goes first. If it fails to decode, the listener is called directly and no batch
        // handler is installed.
        byte[] bytes = BusinessLocalPublicUtils.base64decode(originData.get(0));
        if ((bytes == null) || bytes.length == 0) {
            listener.onError(0, "0X00400000");
        } else {
            // Unlike batchSignRSA there is no content length check, since the content itself is
            // hashed before padding.
            signPKCS7NoPC(0, companyId, appId, randomId, algLength, account, pin, bytes, encCertBase64, digestAlg,
                    new BaseCounterListener() {
                        @Override
                        public void onSuccess(int position, String reult) {
                            result.put(String.valueOf(position), reult);
                            if (1 == originData.size()) {
                                sendMessageBatchSuccess(new HashMap<>(result));
                            } else {
                                // Remaining items start only after item 0 succeeds, and all of
                                // them start without waiting for each other.
                                for (int i = 1; i < originData.size(); i++) {
                                    byte[] bytes = BusinessLocalPublicUtils.base64decode(originData.get(i));
                                    if ((bytes == null) || bytes.length == 0) {
                                        oneBack.set(true);
                                        // Decode failures in this loop each report their own index
                                        // and set the flag.
                                        sendMessageBatchError(i, "0X00400000");
                                    } else {
                                        signPKCS7NoPC(i, companyId, appId, randomId, algLength, account, pin, bytes, encCertBase64, digestAlg,
                                                new BaseCounterListener() {
                                                    @Override
                                                    public void onSuccess(int position, String result2) {
                                                        result.put(String.valueOf(position), result2);
                                                        // Completion needs one stored result per list item
                                                        // and no failure flagged; with 5 items, the fifth
                                                        // stored result completes the batch.
                                                        if (!oneBack.get() && result.size() == originData.size()) {
                                                            sendMessageBatchSuccess(new HashMap<>(result));
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(int count, String errorCode) {
                                                        // The first inner failure is reported and later ones
                                                        // are dropped.
                                                        if (!oneBack.get()) {
                                                            oneBack.set(true);
                                                            sendMessageBatchError(count, errorCode);
                                                        }
                                                    }
                                                });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(int count, String errorCode) {
                            // Failure of item 0 ends the batch before any other item starts.
                            oneBack.set(true);
                            sendMessageBatchError(count, errorCode);
                        }
                    });
            // Installed after item 0's request starts, as in batchSignRSA.
            backListenBatchListener(listener);
        }
    }

    /**
     * 验证PKCS7签名值
     *
     * @param p7Sign 签名原文，可为空
     * @param cert   PKCS7签名值
     * @return true: 验证成功     false：验证失败
     * @throws Exception 参数不正确
     */
    public boolean verifyPKCS7(byte[] p7Sign, byte[] cert) throws Exception {
        // Only the second argument is required, and it is what gets parsed as the PKCS#7
        // structure. The first argument, when non-empty, is fed in as the signed content, which
        // covers a detached signature.
        if ((cert == null) || cert.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        EnginePKCS7 enginePKCS7Encoder;
        boolean verify;
        enginePKCS7Encoder = new EnginePKCS7(cert);
        // 更新计算digest值
        if (p7Sign != null && p7Sign.length != 0) {
            // Content is fed before verify, because verify is computed over whatever has been
            // passed to update.
            enginePKCS7Encoder.update(p7Sign);
        }
        // Returns the engine's verdict directly; parse and verification exceptions propagate to
        // the caller.
        verify = enginePKCS7Encoder.verify();
        return verify;
    }

    /**
     * 获得RSA公钥
     *
     * @param algLength 密钥长度，目前支持 1024  2048
     * @param account   用户信息
     * @param listener  成功返回key的base64字符串
     */
    public void getLocalPublicKey(int algLength, String account, final BaseListener listener) throws Exception {
        // Purely local lookup. The listener is called synchronously and no handler is used.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(account)
                || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("algorithm length: " + algLength);
        }
        String publicKey = null;
        HashMap map = BusinessLocalPublicUtils.readPubKey(mContext, account, "RSA", algLength);
        if (map != null) {
            publicKey = (String) map.get("PUBKEYRSA" + algLength);
        }
        if ((publicKey == null) || publicKey.isEmpty()) {
            listener.onError("0X00320000");
            return;
        }
        // The stored Base64 text is returned as read, without decoding or parsing.
        listener.onSuccess(publicKey);
    }

    /**
     * 本地验证签名值
     *
     * @param algLength      密钥长度，目前支持 1024  2048
     * @param account        用户信息
     * @param hashAndEncCert 签名原文
     * @param signature      用户私钥的签名值
     * @throws Exception 参数不正确
     */
    public void localVerifyRSA(int algLength, String account, byte[] hashAndEncCert,
                               byte[] signature, final BaseListener listener) throws Exception {
        // Verification runs entirely on the device against the stored public key; no pin or server
        // is involved.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) || (hashAndEncCert == null) ||
                (hashAndEncCert.length == 0) || (signature == null) || (signature.length == 0)
                || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Same input limit as signing, checked together with the length: for 2048 bits at most 245
        // bytes, so a 246-byte input throws.
        if (!isRSALength(algLength) || ((algLength >> 3) - PKCS1_MIN_PADDING_LENGTH) < hashAndEncCert.length) {
            throw new Exception("algorithm length and plaintext length does not match." +
                    "plaintext length: " + hashAndEncCert.length + " algorithm length:" + algLength);
        }
        // pad hashAndEncCert
        byte[] finalHashAndEncCert = BusinessLocalPublicUtils.pkcs1Padding1(hashAndEncCert, algLength);
        if ((finalHashAndEncCert == null) || (finalHashAndEncCert.length == 0)) {
            listener.onError("0X00410000");
            return;
        }
        // 获得公钥
        byte[] publicKeyEncoded = null;
        String publicKey = null;
        HashMap map = BusinessLocalPublicUtils.readPubKey(mContext, account, "RSA", algLength);
        if (map != null) {
            publicKey = (String) map.get("PUBKEYRSA" + algLength);
        }
        if ((publicKey == null) || publicKey.isEmpty()) {
            listener.onError("0X00320000");
            return;
        }
        publicKeyEncoded = BusinessLocalPublicUtils.base64decode(publicKey);
        if (publicKeyEncoded == null) {
            listener.onError("0X00400000");
            return;
        }
        final byte[] finalHashAndEncCert1 = finalHashAndEncCert;
        // The native verifier gets the padded block and the raw signature. A return value of 0
        // means the signature matched, and any other value leads to 0X00340000.
        int verifyResult = verifyPartitionRSASignature(SIGN_PATTERN, publicKeyEncoded, finalHashAndEncCert1, signature);
        if (verifyResult != 0) {
            listener.onError("0X00340000");
            return;
        }
        // Success carries an empty string and is delivered synchronously.
        listener.onSuccess("");
    }

    /**
     * 远程服务器RSA验签
     *
     * @param companyId       厂商ID
     * @param appId           软件ID
     * @param randomId        随机数
     * @param algLength       密钥长度，目前支持 1024  2048
     * @param account         用户信息
     * @param hashAndEncCert  需要验签的原文
     * @param signatureBase64 用户私钥的签名值
     * @throws Exception 参数不正确
     */
    public void serverVerifyRSA(String companyId, String appId, String randomId, int algLength, String account,
                                byte[] hashAndEncCert, byte[] signatureBase64, final BaseListener listener) throws Exception {
        // No pin is needed; the server performs the check for the account and key length.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                (signatureBase64 == null) || (signatureBase64.length == 0)
                || listener == null || (hashAndEncCert == null) || (hashAndEncCert.length == 0)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength) || ((algLength >> 3) - PKCS1_MIN_PADDING_LENGTH) < hashAndEncCert.length) {
            throw new Exception("algorithm length and plaintext length does not match." +
                    "plaintext length: " + hashAndEncCert.length + " algorithm length:" + algLength);
        }
        // pad digest
        byte[] decryptedPadded = BusinessLocalPublicUtils.pkcs1Padding1(hashAndEncCert, algLength);
        if ((decryptedPadded == null) || (decryptedPadded.length == 0)) {
            listener.onError("0X00410000");
            return;
        }
        // 发服务器验签
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        // The signature bytes are Base64-encoded here, so callers pass raw bytes despite the
        // parameter name. The input is padded exactly as in localVerifyRSA.
        socketRequestPresenter.verifyRSASignature(companyId, appId, randomId, algLength, account, BusinessLocalPublicUtils.base64encode(decryptedPadded),
                BusinessLocalPublicUtils.base64encode(signatureBase64), BusinessLocalPublicUtils.getId(mContext, account),
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        // Any success reply counts as verified, and the listener receives an empty
                        // string.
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
     * 保存公钥和加密后的私钥分量到文件中
     *
     * @param account   用户账号
     * @param pin       预处理后的pin值
     * @param d1        开户成功返回的私钥分量
     * @param androidId 设备标识后缀
     * @param publicKey 公钥
     * @param algLength 密钥长度，目前支持 1024  2048
     * @return true 存储成功
     * false 存储失败
     */
    private boolean save(String account, String pin, String d1, String androidId, String publicKey, int algLength) {
        // The public key is written first and is not removed if the share write fails.
        boolean isSavePublicKeyOk = BusinessLocalPublicUtils.savePubKey(mContext, account, publicKey,
                "RSA", algLength);
        // pin here is the 44-character Base64 text of a 32-byte SM3 digest. Its first 16
        // characters serve as the encryption key for the share.
        String pinForEncryption = pin.substring(0, 16);
        // The device id is appended before encryption. analyzeEncryptedString later strips it and
        // compares it, so a share copied to another device id fails to load.
        String encrypt = BusinessLocalPublicUtils.encrypt(d1 + androidId, pinForEncryption);
        boolean isSaveDenRandomOk = BusinessLocalPublicUtils.saveDenRandom(mContext, account, encrypt,
                "RSA", algLength);
        // True only when both the public-key write and the share write succeeded.
        return isSavePublicKeyOk && isSaveDenRandomOk;
    }

    /**
     * Re-encrypts an already decrypted share under a new client key after a pin change, leaving
     * the public key untouched. The device id is appended again so that the suffix check in
     * analyzeEncryptedString still passes.
     */
    private boolean saveDAfterChangePin(String account, String pin, String d1,
                                        String androidId, int algLength) {
        String pinForEncryption = pin.substring(0, 16);
        String encrypt = BusinessLocalPublicUtils.encrypt(d1 + androidId, pinForEncryption);
        return BusinessLocalPublicUtils.saveDenRandom(mContext, account, encrypt,
                "RSA", algLength);
    }

    /**
     * 将密码进行sm3后发送给服务器
     *
     * @param pin     用户输入的密码
     * @param account 与pin拼接
     * @return sm3 的base64字符串
     */
    private String pinForServer(String pin, String account) {
        // The value the server receives as the pin: SM3 over pin followed by account,
        // Base64-encoded.
        return hashText(pin + account);
    }

    /**
     * @param pin     用户的输入pin
     * @param account 用户id
     * @return 预处理后的pin值
     * 用于加密私钥分量和本地用于验证pin码
     */
    private String keyForClientEncDec(String pin, String account) {

        // If reading the resource throws, the pin-based derivation below is used.
        boolean isNewPinProcess = true;
        try {
            // R.bool.pin_process selects between the two derivations at run time. Flipping it
            // changes the key, so shares stored under the other derivation no longer decrypt.
            isNewPinProcess = mContext.getResources().getBoolean(R.bool.pin_process);
        } catch (Exception ignore) {
        }
        if (isNewPinProcess) {
            // The "0" between pin and account makes this hash differ from pinForServer's hash of
            // the same pin and account.
            return hashText(pin + "0" + account);
        }

        // Without the flag, the key depends only on the device id and the account, not on the pin.
        return hashText(BusinessLocalPublicUtils.getId(mContext, account) + account);
    }

    /**
     * @param text 任意字符串
     * @return 对字符串进行sm3算法后的base64字符串
     */
    private String hashText(String text) {
        // Hashes the UTF-8 bytes explicitly, so the result does not depend on the platform default
        // charset.
        byte[] plaintextByte = text.getBytes(Charset.forName("utf-8"));
        // SM3 yields a 32-byte digest, and Base64 of 32 bytes is 44 characters. That is why
        // callers can take a 16-character prefix.
        byte[] digest = new byte[32];
        SM3Digest sm3Digest = new SM3Digest();
        sm3Digest.update(plaintextByte, 0, plaintextByte.length);
        sm3Digest.doFinal(digest, 0);
        String result = BusinessLocalPublicUtils.base64encode(digest);
        return result;
    }

    /**
     * @param account 用户ID
     * @param pin     预处理后的pin值
     * @param algType 密钥长度
     * @return 解密后去掉设备标识后缀的私钥分量，失败返回空字符串
     */
    private String analyzeEncryptedString(final String account, final String pin, final int algType) {
        // Stored shares are read under "DenrandomRSA" plus the length, for example
        // "DenrandomRSA1024".
        HashMap map = BusinessLocalPublicUtils.readDenRandom(mContext, account, "RSA", algType);
        String encryptedDenRandomIdString = null;
        // The same device id that save and saveDAfterChangePin append to the share before
        // encrypting it.
        String userId = BusinessLocalPublicUtils.getId(mContext, account);
        if (map != null) {
            encryptedDenRandomIdString = (String) map.get("DenrandomRSA" + algType);
            // Uses the first 16 characters of the client key, matching the key that save used.
            String pinForDecryption = pin.substring(0, 16);
            String decryptedDenRandomIdString =
                    BusinessLocalPublicUtils.decrypt(encryptedDenRandomIdString, pinForDecryption);
            // The plaintext is accepted only if it ends with the device id, and that suffix is
            // then stripped; with id "X1", "<share>X1" yields "<share>". Every other outcome
            // returns the empty string, never null.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(decryptedDenRandomIdString)) {
                return "";
            } else if (userId.equals(decryptedDenRandomIdString.substring(decryptedDenRandomIdString.length() -
                    userId.length(), decryptedDenRandomIdString.length()))) {
                // 去掉设备标识后缀
                String decryptedPrivateKeyStringBase64 =
                        decryptedDenRandomIdString.substring(0, decryptedDenRandomIdString.length() - userId.length());
                return decryptedPrivateKeyStringBase64;
            }
        }
        // A missing stored map also yields the empty string, which callers report as 0X00310000 or
        // 0X00400000.
        return "";
    }

    /**
     * Forwards certInfo to the server together with the account and device id. No pin is sent and
     * certInfo may be empty.
     */
    public void updateRSACert(String companyId, String appId, String randomKey, int algLength, String account,
                              String certInfo, final BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("updateRSACert:algorithm length: " + algLength + " not supported");
        }
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        // The server reply carries no data that is used; any success posts an empty string.
        socketRequestPresenter.updateRSACert(companyId, appId, randomKey, algLength, account,
                BusinessLocalPublicUtils.getId(mContext, account), certInfo, new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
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
     * Sends a logout request for the account's certificate. Nothing stored locally is changed and
     * no pin is sent.
     */
    public void logoutRSACert(String companyId, String appId, String randomKey, int algLength, String account,
                              final BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("logoutRSACert:algorithm length: " + algLength + " not supported");
        }
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.logoutRSACert(companyId, appId, randomKey, algLength, account,
                BusinessLocalPublicUtils.getId(mContext, account), new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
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
     * 判断本地公钥与服务器公钥是否一致，成功返回公钥
     */
    public void keyExist(final String account, String companyId, String randomKey, final int algLength,
                         final BaseListener listener) throws Exception {
        // Compares the stored public key with the server's copy. Success returns the key only when
        // the two match and local key material exists.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("keyExist:algorithm length: " + algLength + " not supported");
        }
        String publicKeyLocal = null;
        HashMap map = BusinessLocalPublicUtils.readPubKey(mContext, account, "RSA", algLength);
        if (map != null) {
            publicKeyLocal = (String) map.get("PUBKEYRSA" + algLength);
        }
        // Without a stored key, the error is reported synchronously and no request is made.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(publicKeyLocal)) {
            listener.onError("0X00310000");
        } else {
            // Fetches the server's copy of the public key through the post model, with any headers
            // set on this instance.
            PostModelimpl postModel = new PostModelimpl(mContext, companyId, randomKey);
            postModel.setHeaders(this.headers);
            final String publicKey = publicKeyLocal;
            postModel.getPubKey(account, algLength, "RSA", new IInfoListener() {
                @Override
                public void onSuccess(InfoBaseDataBean bean) {
                    // Uses exact string equality, so the same key in a different Base64 layout
                    // counts as a mismatch (0X00330000).
                    if (publicKey.equals(bean.info.publicKey)) {
                        // localKeyExist is asked only after the keys match, so a mismatch is
                        // reported even when local material is missing.
                        if (BusinessLocalPublicUtils.localKeyExist(mContext, account, "RSA", algLength)) {
                            sendMessage(NORMAL_OK, publicKey);
                        } else {
                            sendMessage(NORMAL_ERROR, "0X00320000");
                        }
                    } else {
                        sendMessage(NORMAL_ERROR, "0X00330000");
                    }
                }

                @Override
                public void onError(String errorCode) {
                    sendMessage(NORMAL_ERROR, errorCode);
                }
            });
            // Installed after getPubKey has been started, matching the other asynchronous methods.
            backListenBaseListener(listener);
        }
    }

    /**
     * 本地公钥加密
     *
     * @param algLength 密钥长度，目前支持 1024  2048
     * @param account   用户信息
     * @param plaintext 加密原文
     * @param listener  成功返回密文的base64字符串
     */
    public void encData(int algLength, String account, byte[] plaintext, final BaseListener listener) throws Exception {
        // Encryption uses only the stored public key; no server or pin is involved.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) || listener == null || (plaintext == null) ||
                (plaintext.length == 0)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("keyLen with RSA enc only can be 1024 or 2048");
        }
        // 根据type2的padding方式，最长为密钥长度-11
        int encPlaintextMaxLength = (algLength >> 3) - PKCS1_MIN_PADDING_LENGTH;
        // Same 11-byte margin as signing: at most 117 bytes for 1024 bits and 245 bytes for 2048
        // bits.
        if (plaintext.length > encPlaintextMaxLength) {
            throw new Exception("data length is incorrect with kenLen : " + algLength +
                    " , data length can not be longer  than " + encPlaintextMaxLength + ". data length :" + plaintext.length);
        }
        // Type 2 padding for encryption. A block that is not exactly the key size in bytes (128 or
        // 256) is rejected below.
        byte[] padded = BusinessLocalPublicUtils.PKCS1Padding2(plaintext, algLength);
        if (padded.length != (algLength >> 3)) {
            listener.onError("0X00410000");
            return;
        }
        String publicKey = null;
        HashMap map = BusinessLocalPublicUtils.readPubKey(mContext, account, "RSA", algLength);
        if (map != null) {
            publicKey = (String) map.get("PUBKEYRSA" + algLength);
        }
        if ((publicKey == null) || publicKey.isEmpty()) {
            listener.onError("0X00320000");
            return;
        }
        byte[] publicKeyEncoded = BusinessLocalPublicUtils.base64decode(publicKey);
        if ((publicKeyEncoded == null) || (publicKeyEncoded.length == 0)) {
            listener.onError("0X00400000");
            return;
        }
        // The native partition routine is called with the public key in place of a share, and its
        // output is returned as the ciphertext.
        byte[] encValue = signPartitionRSA(SIGN_PATTERN, publicKeyEncoded, padded);
        if ((encValue == null) || (encValue.length == 0)) {
            listener.onError("0X00910000");
            return;
        }
        // Delivered synchronously as Base64 text; no handler is used.
        listener.onSuccess(BusinessLocalPublicUtils.base64encode(encValue));
    }

    /**
     * 远程服务端协同解密
     *
     * @param encData  加密后的密文
     * @param listener 成功返回原文的base64字符串
     */
    public void decData(final int algLength, String companyId, String appId, String randomKey,
                        final String account, String pin, final byte[] encData, final BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || listener == null
                || (encData == null) || (encData.length == 0)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // The ciphertext must be exactly one block: 128 bytes for 1024 bits and 256 bytes for 2048
        // bits (256 << 3 = 2048).
        if (!isRSALength(algLength) || (algLength != (encData.length << 3))) {
            throw new Exception("algorithm length and plaintext length does not match." +
                    "plaintext length: " + encData.length + " algorithm length:" + algLength);
        }
        // serverPin goes to the server with the ciphertext. The client key decrypts the local
        // share only after the reply arrives.
        final String serverPin = pinForServer(pin, account);
        final String stringToDecrypt = keyForClientEncDec(pin, account);
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.decryptRSAdata(algLength, companyId, appId, randomKey, account, serverPin,
                BusinessLocalPublicUtils.base64encode(encData), BusinessLocalPublicUtils.getId(mContext, account),
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        String decryptedPrivateKeyStringBase64 =
                                analyzeEncryptedString(account, stringToDecrypt, algLength);
                        byte[] decryptedPrivateKey = BusinessLocalPublicUtils.base64decode(decryptedPrivateKeyStringBase64);
                        if (decryptedPrivateKeyStringBase64.isEmpty() || (decryptedPrivateKey == null)) {
                            sendMessage(NORMAL_ERROR, "0X00310000");
                            return;
                        }
                        // The local partial is computed over the raw ciphertext, with no padding
                        // step.
                        byte[] combinedPartition = signPartitionRSA(SIGN_PATTERN, decryptedPrivateKey, encData);
                        if ((combinedPartition == null) || combinedPartition.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00920000");
                            return;
                        }
                        // decData in the reply is the server's Base64 partial result for the same
                        // ciphertext.
                        String decData = ((SocketResponseRSAForm) data).Data.responseInfo.decData;
                        if ((decData == null) || decData.isEmpty()) {
                            sendMessage(NORMAL_ERROR, "0X00930000");
                            return;
                        }
                        byte[] serverPart = BusinessLocalPublicUtils.base64decode(decData);
                        if ((serverPart == null) || serverPart.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00400000");
                            return;
                        }
                        // Combining the share, the server's partial and the local partial yields
                        // the padded plaintext block.
                        byte[] result = combinePartitionRSASignature(decryptedPrivateKey, serverPart, combinedPartition);
                        if ((result == null) || result.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00940000");
                            return;
                        }
                        byte[] decrypt = null;
                        try {
                            // Type 2 unpadding strips the encryption padding. Exceptions are
                            // swallowed and surface as a null result.
                            decrypt = BusinessLocalPublicUtils.unPKCS1Padding2(result);
                        } catch (Exception ignore) {
                        }
                        // The unpadded data must be 1 to (key bytes - 11) bytes long, that is 1 to
                        // 117 for 1024 bits and 1 to 245 for 2048 bits. Anything else leads to
                        // 0X00420000.
                        if ((decrypt == null) || decrypt.length == 0 || (decrypt.length > ((algLength >> 3) - PKCS1_MIN_PADDING_LENGTH))) {
                            sendMessage(NORMAL_ERROR, "0X00420000");
                            return;
                        }
                        sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(decrypt));
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData data) {
                        sendMessage(NORMAL_ERROR, data.result);
                    }
                });
        backListenBaseListener(listener);
    }

    /**
     * 用证书公钥解密签名值并与期望值比对
     *
     * @param cert         X509证书编码
     * @param expected     期望的原文
     * @param signature    签名值
     * @param paddingModel 0或17：PKCS1，18：OAEP，16：不填充
     */
    public boolean certVerifySignature(byte[] cert, byte[] expected, byte[] signature, int paddingModel) throws Exception {
        // Purely local check with the JCA. Bad input throws KeyOperateException instead of
        // returning an error code.
        if (expected == null || cert == null || expected.length == 0 || cert.length == 0 || signature == null
                || signature.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        // CertificateFactory "X509" parses the encoded certificate, and any CertificateException
        // is rethrown as KeyOperateException.
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
        Certificate certificate;
        try {
            certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(cert));
        } catch (CertificateException e) {
            throw new KeyOperateException("certificate could not be parsed");
        }
        PublicKey publicKey = certificate.getPublicKey();
        Cipher cipher = null;
        // The padding check runs after parsing, so a bad certificate is reported before a bad
        // paddingModel.
        if (paddingModel != 0 && paddingModel != 17 && paddingModel != 18 && paddingModel != 16) {
            throw new KeyOperateException("unsupported paddingModel: " + paddingModel);
        }
        if (paddingModel == 0 || paddingModel == 17) {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        }
        if (paddingModel == 18) {
            cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        }
        if (paddingModel == 16) {
            cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        }
        // The signature is decrypted under the certificate's public key and compared byte for byte
        // with expected. Cipher exceptions propagate to the caller.
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        cipher.update(signature);
        return Arrays.equals(cipher.doFinal(), expected);
    }

    /**
     * 使用加密证书对应的私钥解密数字信封，再解密数据
     *
     * @param symKeyType 64：AES，65：SM4
     * @param encModel   48：ECB，49：CBC
     */
    public void decDataByEncCert(final int algLength, String companyId, String appId, String randomKey,
                                 final String account, String pin, final byte[] dataForDec, final byte[] digitalEnvelope,
                                 final byte[] encKeyAfterSymKeyEnc, final int symKeyType, final int encModel,
                                 final byte[] symKeyIv, final BaseListener listener) throws Exception {
        // pin is not in the required list. dataForDec, the envelope and the encrypted key must be
        // present and non-empty.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) || listener == null ||
                digitalEnvelope == null || digitalEnvelope.length == 0 || encKeyAfterSymKeyEnc == null ||
                encKeyAfterSymKeyEnc.length == 0 || dataForDec == null || dataForDec.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // The envelope, not dataForDec, must be one RSA block of algLength bits: 256 bytes for
        // 2048.
        if (!isRSALength(algLength) || (algLength != (digitalEnvelope.length << 3))) {
            throw new Exception("algorithm length and plaintext length does not match.plaintext length: "
                    + digitalEnvelope.length + " algorithm length: " + algLength);
        }
        final String serverPin = pinForServer(pin, account);
        final String stringToDecrypt = keyForClientEncDec(pin, account);
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        // The envelope goes through the same split decryption as decData.
        socketRequestPresenter.decryptRSAdata(algLength, companyId, appId, randomKey, account, serverPin,
                BusinessLocalPublicUtils.base64encode(digitalEnvelope), BusinessLocalPublicUtils.getId(mContext, account),
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        String decryptedPrivateKeyStringBase64 =
                                analyzeEncryptedString(account, stringToDecrypt, algLength);
                        byte[] decryptedPrivateKey = BusinessLocalPublicUtils.base64decode(decryptedPrivateKeyStringBase64);
                        if (decryptedPrivateKeyStringBase64.isEmpty() || (decryptedPrivateKey == null)) {
                            sendMessage(NORMAL_ERROR, "0X00310000");
                            return;
                        }
                        byte[] combinedPartition = signPartitionRSA(SIGN_PATTERN, decryptedPrivateKey, digitalEnvelope);
                        if ((combinedPartition == null) || combinedPartition.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00920000");
                            return;
                        }
                        String decData = ((SocketResponseRSAForm) data).Data.responseInfo.decData;
                        if ((decData == null) || decData.isEmpty()) {
                            sendMessage(NORMAL_ERROR, "0X00930000");
                            return;
                        }
                        byte[] serverPart = BusinessLocalPublicUtils.base64decode(decData);
                        if ((serverPart == null) || serverPart.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00400000");
                            return;
                        }
                        // The combined block holds the padded symmetric key.
                        byte[] symKey = combinePartitionRSASignature(decryptedPrivateKey, serverPart, combinedPartition);
                        if ((symKey == null) || symKey.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00940000");
                            return;
                        }
                        byte[] unpadded = null;
                        try {
                            // Here the block is stripped with type 1 unpadding, unlike decData's
                            // type 2, and the result is used as the symmetric key.
                            unpadded = BusinessLocalPublicUtils.unPKCS1Padding1(symKey);
                        } catch (Exception ignore) {
                        }
                        if ((unpadded == null) || unpadded.length == 0 || (unpadded.length > ((algLength >> 3) - PKCS1_MIN_PADDING_LENGTH))) {
                            sendMessage(NORMAL_ERROR, "0X00420000");
                            return;
                        }
                        symKey = unpadded;
                        // Mode and key type are validated only after the server round trip. 48 and
                        // 49 select ECB and CBC, and 64 and 65 select AES and SM4, as documented
                        // above.
                        if (encModel != 48 && encModel != 49) {
                            sendMessage(NORMAL_ERROR, "0X00a30000");
                            return;
                        }
                        if (symKeyType != 64 && symKeyType != 65) {
                            sendMessage(NORMAL_ERROR, "0X00a20000");
                            return;
                        }
                        byte[] encPrivateKey = null;
                        // The symmetric key decrypts encKeyAfterSymKeyEnc into a private key; the
                        // CBC branches use symKeyIv and the ECB branches ignore it.
                        if (symKeyType == 64) {
                            if (encModel == 48) {
                                try {
                                    encPrivateKey = EncAndDec.aesDecryptECB(encKeyAfterSymKeyEnc, symKey, 32);
                                } catch (Exception e) {
                                    encPrivateKey = null;
                                }
                            }
                            if (encModel == 49) {
                                try {
                                    encPrivateKey = EncAndDec.aesDecryptCBC(encKeyAfterSymKeyEnc, symKey, symKeyIv, 32);
                                } catch (Exception ignore) {
                                }
                            }
                        }
                        if (symKeyType == 65) {
                            if (encModel == 48) {
                                try {
                                    encPrivateKey = EncAndDec.sm4DecryptECB(encKeyAfterSymKeyEnc, symKey);
                                } catch (Exception ignore) {
                                }
                            }
                            if (encModel == 49) {
                                try {
                                    encPrivateKey = EncAndDec.sm4DecryptCBC(encKeyAfterSymKeyEnc, symKey, symKeyIv);
                                } catch (Exception ignore) {
                                }
                            }
                        }
                        // Any decryption exception leaves the key null and leads to 0X00a10000.
                        if ((encPrivateKey == null) || encPrivateKey.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X00a10000");
                            return;
                        }
                        byte[] plain = null;
                        try {
                            // The recovered private key decrypts dataForDec locally, and the
                            // plaintext is posted as Base64 text.
                            plain = EncAndDec.rsaPrivateKeyDecrypt(dataForDec, encPrivateKey, 16);
                        } catch (Exception ignore) {
                        }
                        if ((plain == null) || plain.length == 0) {
                            sendMessage(NORMAL_ERROR, "0X009a0000");
                            return;
                        }
                        sendMessage(NORMAL_OK, BusinessLocalPublicUtils.base64encode(plain));
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData data) {
                        sendMessage(NORMAL_ERROR, data.result);
                    }
                });
        backListenBaseListener(listener);
    }

    /**
     * 修改PIN
     */
    public void changePin(final int algLength, final String companyId, final String packageKey, final String randomKey,
                          final String account, final String pin, final String newPin,
                          final BaseListener listener) throws Exception {
        // Every step runs inside the callback of the previous one. The order is: compare public
        // keys, confirm local key material, have the server check the old pin, decrypt the share
        // with the old client key, have the server change the pin, then store the share under the
        // new client key.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) || listener == null ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(newPin)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("unsupported algLength for RSA : algLength " + algLength);
        }
        HashMap map = BusinessLocalPublicUtils.readPubKey(mContext, account, "RSA", algLength);
        final String publicKey = map != null ? (String) map.get("PUBKEYRSA" + algLength) : null;
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(publicKey)) {
            listener.onError("0X00310000");
            return;
        }
        PostModelimpl postModel = new PostModelimpl(mContext, companyId, randomKey);
        postModel.setHeaders(this.headers);
        // The server's public key is fetched with this instance's headers before any pin leaves
        // the device.
        postModel.getPubKey(account, algLength, "RSA", new IInfoListener() {
            @Override
            public void onSuccess(InfoBaseDataBean bean) {
                // A mismatch with the server's public key stops the flow before the old pin is
                // checked.
                if (!publicKey.equals(bean.info.publicKey)) {
                    sendMessage(NORMAL_ERROR, "0X00330000");
                    return;
                }
                if (!BusinessLocalPublicUtils.localKeyExist(mContext, account, "RSA", algLength)) {
                    sendMessage(NORMAL_ERROR, "0X00320000");
                    return;
                }
                // Hash of the old pin, used both for the check request and again in the change
                // request.
                final String serverPin = pinForServer(pin, account);
                // 验证旧密码
                new SocketRequestPresenter(mContext).checkRSAPin(algLength, companyId, packageKey, randomKey, account,
                        serverPin, BusinessLocalPublicUtils.getId(mContext, account), new SocketResponseListener() {
                            @Override
                            public void onSuccess(Object data) {
                                String decryptedStringPlaintext = keyForClientEncDec(pin, account);
                                final String decryptedPrivateKeyStringBase64 =
                                        analyzeEncryptedString(account, decryptedStringPlaintext, algLength);
                                // The share must decrypt under the old pin before the server is
                                // asked to change anything, because the old client key is needed
                                // to recover it.
                                if (decryptedPrivateKeyStringBase64.isEmpty() || BusinessLocalPublicUtils.base64decode(decryptedPrivateKeyStringBase64) == null) {
                                    sendMessage(NORMAL_ERROR, "0X00400000");
                                    return;
                                }
                                String newPinToServer = pinForServer(newPin, account);
                                // Sends the old and new server hashes together with the device id.
                                new SocketRequestPresenter(mContext).changeRSAPin(algLength, companyId, packageKey, randomKey,
                                        account, serverPin, newPinToServer, BusinessLocalPublicUtils.getId(mContext, account),
                                        new SocketResponseListener() {
                                            @Override
                                            public void onSuccess(Object data) {
                                                // The share decrypted earlier is re-encrypted under
                                                // the new pin's client key. If this write fails, the
                                                // server already holds the new pin and the listener
                                                // gets 0X00300000.
                                                String newDenRandomKey = keyForClientEncDec(newPin, account);
                                                // 用新pin加密存储私钥分量
                                                if (saveDAfterChangePin(account, newDenRandomKey, decryptedPrivateKeyStringBase64,
                                                        BusinessLocalPublicUtils.getId(mContext, account), algLength)) {
                                                    sendMessage(NORMAL_OK, "");
                                                } else {
                                                    sendMessage(NORMAL_ERROR, "0X00300000");
                                                }
                                            }

                                            @Override
                                            public void onError(SocketResponseForm.SocketResponseData data) {
                                                sendMessage(NORMAL_ERROR, data.result);
                                            }
                                        });
                            }

                            @Override
                            public void onError(SocketResponseForm.SocketResponseData data) {
                                sendMessage(NORMAL_ERROR, data.result);
                            }
                        });
            }

            @Override
            public void onError(String errorCode) {
                sendMessage(NORMAL_ERROR, errorCode);
            }
        });
        backListenBaseListener(listener);
    }

    /**
     * 用 account 与设备标识的SM3摘要前16字节作为SM4密钥，加密新pin
     */
    private String sendNewPinForSever(String newPin, String account) {
        // Holds the first 16 digest bytes as the SM4 key.
        byte[] key = new byte[16];
        // The key source is the account followed by the device id, hashed with SM3 through
        // hashText.
        String keySource = account + BusinessLocalPublicUtils.getId(mContext, account);
        byte[] encrypted = null;
        byte[] digest;
        try {
            digest = BusinessLocalPublicUtils.base64decode(hashText(keySource));
        } catch (Exception e) {
            e.printStackTrace();
            digest = null;
        }
        // Takes the first 16 of the 32 digest bytes.
        System.arraycopy(digest, 0, key, 0, 16);
        try {
            // newPin.getBytes() uses the platform default charset. The result is SM4-ECB with
            // padding.
            encrypted = EncAndDec.sm4EncryptECBWithPadding(newPin.getBytes(), key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The ciphertext is returned as Base64 text for the request.
        return BusinessLocalPublicUtils.base64encode(encrypted);
    }

    /**
     * 重置PIN
     */
    public void reSetPin(final int algLength, String companyId, String packageKey, String randomKey, final String account,
                         final String newPin, final BaseListener listener) throws Exception {
        // Resets without the old pin. The server receives the new pin SM4-encrypted by
        // sendNewPinForSever instead of hashed, and the share is stored again under the new client
        // key.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) || listener == null ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(newPin)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("unsupported algLength for RSA : algLength " + algLength);
        }
        HashMap map = BusinessLocalPublicUtils.readPubKey(mContext, account, "RSA", algLength);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(map != null ? (String) map.get("PUBKEYRSA" + algLength) : null)) {
            listener.onError("0X00310000");
            return;
        }
        new PostModelimpl(mContext, companyId, randomKey).setHeaders(this.headers);
        if (BusinessLocalPublicUtils.localKeyExist(mContext, account, "RSA", algLength)) {
            // The stored share is decrypted with the client key derived from an empty pin string.
            final String decryptedPrivateKeyStringBase64 =
                    analyzeEncryptedString(account, keyForClientEncDec("", account), algLength);
            if (!decryptedPrivateKeyStringBase64.isEmpty() && BusinessLocalPublicUtils.base64decode(decryptedPrivateKeyStringBase64) != null) {
                pinForServer(newPin, account);
                String newPinToServer = sendNewPinForSever(newPin, account);
                // setRSAPin sends the encrypted new pin with the device id. The share recovered
                // above is stored under the new pin only after the server accepts.
                new SocketRequestPresenter(mContext).setRSAPin(algLength, companyId, packageKey, randomKey, account,
                        newPinToServer, BusinessLocalPublicUtils.getId(mContext, account), new SocketResponseListener() {
                            @Override
                            public void onSuccess(Object data) {
                                String newDenRandomKey = keyForClientEncDec(newPin, account);
                                if (saveDAfterChangePin(account, newDenRandomKey, decryptedPrivateKeyStringBase64,
                                        BusinessLocalPublicUtils.getId(mContext, account), algLength)) {
                                    sendMessage(NORMAL_OK, "");
                                } else {
                                    sendMessage(NORMAL_ERROR, "0X00300000");
                                }
                            }

                            @Override
                            public void onError(SocketResponseForm.SocketResponseData data) {
                                sendMessage(NORMAL_ERROR, data.result);
                            }
                        });
            } else {
                // Direct listener calls here happen before backListenBaseListener, which still
                // installs a handler at the end of the method.
                listener.onError("0X00400000");
            }
        } else {
            listener.onError("0X00320000");
        }
        backListenBaseListener(listener);
    }

    /**
     * 远程服务端验证pin码
     */
    public void checkRSAPIN(String companyId, String appId, String randomKey, final int algLength, final String account,
                            String pin, final BaseListener listener) throws Exception {
        // Checks the pin on both sides: first the server, then whether the stored share decrypts
        // under the derived client key.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("keyLen with RSA sign only can be 1024 or 2048");
        }
        final String serverPin = pinForServer(pin, account);
        final String stringToDecrypt = keyForClientEncDec(pin, account);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringToDecrypt)) {
            listener.onError("0X00880000");
            return;
        }
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.checkRSAPin(algLength, companyId, appId, randomKey, account, serverPin,
                BusinessLocalPublicUtils.getId(mContext, account), new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        // The share must also decrypt locally after the server accepted the pin.
                        // Success means the server and the stored share both accept this pin.
                        String decryptedPrivateKeyStringBase64 =
                                analyzeEncryptedString(account, stringToDecrypt, algLength);
                        byte[] decryptedPrivateKey = BusinessLocalPublicUtils.base64decode(decryptedPrivateKeyStringBase64);
                        if (decryptedPrivateKeyStringBase64.isEmpty() || (decryptedPrivateKey == null) || (decryptedPrivateKey.length == 0)) {
                            sendMessage(NORMAL_ERROR, "0X00310000");
                            return;
                        }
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
     * Requests a certificate for the account with the hashed pin. The cert string from the reply
     * goes to the listener, and an empty one leads to 0X00110000.
     */
    public void genCert(int algLength, String companyId, String packageKey, String randomKey, String account, String pin,
                        final BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("genCert:algorithm length: " + algLength + " not supported");
        }
        String serverPin = pinForServer(pin, account);
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.genCertRSA(algLength, companyId, packageKey, randomKey, account, serverPin,
                BusinessLocalPublicUtils.getId(mContext, account), new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        // The cert string is passed on without decoding or parsing.
                        String cert = ((SocketResponseRSAForm) data).Data.responseInfo.cert;
                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert)) {
                            sendMessage(NORMAL_ERROR, "0X00110000");
                        } else {
                            sendMessage(NORMAL_OK, cert);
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
     * Like genCert, but it also sends p10Data, and the pin is passed as given rather than through
     * pinForServer.
     */
    public void genCertRSAWithP10Info(int algLength, String companyId, String packageKey, String randomKey, String account,
                                      String pin, UserInfoForP10Data p10Data, final BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || p10Data == null || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("genCertRSAWithP10Info:algorithm length: " + algLength + " not supported");
        }
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.genCertRSAWithP10Info(algLength, companyId, packageKey, randomKey, account, pin, p10Data,
                BusinessLocalPublicUtils.getId(mContext, account), new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        String cert = ((SocketResponseRSAForm) data).Data.responseInfo.cert;
                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert)) {
                            sendMessage(NORMAL_ERROR, "0X00110000");
                        } else {
                            sendMessage(NORMAL_OK, cert);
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
     * True only for 1024 or 2048; all other values, including 0 and 4096, are rejected.
     */
    private static boolean isRSALength(int algLength) {
        boolean isRSA1024 = (RSA_1024_LENGTH == algLength);
        boolean isRSA2048 = (RSA_2048_LENGTH == algLength);
        return (isRSA1024 || isRSA2048);
    }

    // 分块进行RSA运算
    private native byte[] signPartitionRSA(int partitionNumber, byte[] decryptedPrivateKey, byte[] decryptedPadded);

    // 合并生成的签名值
    private native byte[] combinePartitionRSASignature(byte[] sign_part1, byte[] sign_part2, byte[] sign_part3);

    // 分别验签
    private native int verifyPartitionRSASignature(int partitionNumber, byte[] publicKeyEncoded,
                                                   byte[] decryptedPadded, byte[] signature);


    /**
     * Posts to mNormalHandler; with no handler installed, the result is dropped.
     */
    private void sendMessage(int msgType, String ret) {
        if (mNormalHandler != null) {
            Message message = new Message();
            message.what = msgType;
            message.obj = ret;
            mNormalHandler.sendMessage(message);
        }
    }

    /**
     * Holds only a weak reference to the Context besides the listener, so queued messages do not
     * keep the Context reachable. Messages arriving after the Context is collected are dropped
     * without a callback.
     */
    private static class BaseHandler extends Handler {

        private final WeakReference<Context> mContextWeakReference;
        private final BaseListener mBaseListener;

        BaseHandler(Context context, BaseListener baseListener) {
            this.mContextWeakReference = new WeakReference<>(context);
            this.mBaseListener = baseListener;
        }

        @Override
        public void handleMessage(Message message) {
            Context context = mContextWeakReference.get();
            if (context != null) {
                switch (message.what) {
                    case NORMAL_OK:
                        // Exceptions thrown by onSuccess are caught and printed; onError is not
                        // wrapped and can throw into the Looper.
                        try {
                            mBaseListener.onSuccess((String) message.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case NORMAL_ERROR:
                        // The error code is passed as the message String, unchanged from the
                        // poster.
                        mBaseListener.onError((String) message.obj);
                        break;
                }
            }
        }
    }

    private void setNormalHandler(BaseHandler baseHandler) {
        this.mNormalHandler = baseHandler;
    }

    /**
     * new Handler() binds to the Looper of the thread making the call, so listener callbacks run
     * on that thread, and that thread must have a Looper.
     */
    private void backListenBaseListener(BaseListener baseListener) {
        setNormalHandler(new BaseHandler(mContext, baseListener));
    }

    /**
     * The failing item's index travels in arg1 and the code in obj.
     */
    private void sendMessageBatchError(int count, String error) {
        if (mBatchHandler != null) {
            Message message = new Message();
            message.what = NORMAL_ERROR;
            message.obj = error;
            message.arg1 = count;
            mBatchHandler.sendMessage(message);
        }
    }

    /**
     * The caller copies the ConcurrentHashMap into a plain HashMap before posting, because
     * BatchSignHandler casts obj to HashMap.
     */
    private void sendMessageBatchSuccess(HashMap<String, String> map) {
        if (mBatchHandler != null) {
            Message message = new Message();
            message.what = NORMAL_OK;
            message.obj = map;
            mBatchHandler.sendMessage(message);
        }
    }

    /**
     * Same weak-Context handler as BaseHandler, but it passes a result map or an indexed error to
     * a BatchSignListener.
     */
    private static class BatchSignHandler extends Handler {

        private final WeakReference<Context> mContextWeakReference;
        private final BatchSignListener mBatchSignListener;

        BatchSignHandler(Context context, BatchSignListener baseListener) {
            this.mContextWeakReference = new WeakReference<>(context);
            this.mBatchSignListener = baseListener;
        }

        @Override
        public void handleMessage(Message message) {
            Context context = mContextWeakReference.get();
            if (context != null) {
                switch (message.what) {
                    case NORMAL_OK:
                        HashMap<String, String> map = null;
                        try {
                            // A wrong object type is caught here, and the null map leads to
                            // 0X00440000 at index 0.
                            map = (HashMap<String, String>) message.obj;
                        } catch (Exception ignore) {
                        }
                        if (map != null) {
                            mBatchSignListener.onSuccess(map);
                        } else {
                            mBatchSignListener.onError(0, "0X00440000");
                        }
                        break;
                    case NORMAL_ERROR:
                        // arg1 carries the index of the item that failed.
                        mBatchSignListener.onError(message.arg1, (String) message.obj);
                        break;
                }
            }
        }
    }

    private void setBatchHandler(BatchSignHandler baseHandler) {
        this.mBatchHandler = baseHandler;
    }

    /**
     * Binds to the calling thread's Looper, as in backListenBaseListener.
     */
    private void backListenBatchListener(BatchSignListener baseListener) {
        setBatchHandler(new BatchSignHandler(mContext, baseListener));
    }

    /**
     * Per-item handler for signRSANoPC and signPKCS7NoPC. The index travels in arg1 both ways.
     */
    private static class CounterHandler extends Handler {

        private final WeakReference<Context> mContextWeakReference;
        private final BaseCounterListener mCounterListener;

        CounterHandler(Context context, BaseCounterListener counterListener) {
            this.mContextWeakReference = new WeakReference<>(context);
            this.mCounterListener = counterListener;
        }

        @Override
        public void handleMessage(Message message) {
            Context context = mContextWeakReference.get();
            if (context != null) {
                switch (message.what) {
                    case NORMAL_OK:
                        mCounterListener.onSuccess(message.arg1, (String) message.obj);
                        break;
                    case NORMAL_ERROR:
                        mCounterListener.onError(message.arg1, (String) message.obj);
                        break;
                }
            }
        }
    }

    /**
     * Tags the result with the item index before posting to the per-item handler.
     */
    private void sendMessageCounter(CounterHandler counterHandler, int msgType, int count, String ret) {
        if (counterHandler != null) {
            Message message = new Message();
            message.what = msgType;
            message.obj = ret;
            message.arg1 = count;
            counterHandler.sendMessage(message);
        }
    }

    /**
     * 申请证书
     *
     * @param companyId 厂商ID
     * @param appId     软件ID
     * @param randomKey 随机数
     * @param algLength 密钥长度，目前支持 1024  2048
     * @param account   用户账号信息
     * @param pin       用户pin码
     * @param authCode  验证码
     * @param listener  成功返回证书
     * @throws Exception 参数异常
     */
    public void genRSACertSWCA(String companyId, String appId, String randomKey, int algLength,
                               String account, String pin,
                               String authCode, final BaseListener listener) throws Exception {
        // authCode is required here in addition to the pin.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(authCode) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("genCert:algorithm length: " + algLength + " not supported");
        }
        final String serverPin = pinForServer(pin, account);
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        // The reply's cert field is the only value used; an empty value leads to 0X00110000.
        socketRequestPresenter.genRSACertSWCA(companyId, appId, randomKey, algLength,
                account, serverPin, BusinessLocalPublicUtils.getId(mContext, account), authCode,
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {

                        SocketResponseRSAForm socketResponseRSAForm = (SocketResponseRSAForm) data;
                        String encodeString = socketResponseRSAForm.Data.responseInfo.cert;
                        if ((encodeString == null) || encodeString.isEmpty()) {
                            sendMessage(NORMAL_ERROR, "0X00110000");
                        } else {
                            sendMessage(NORMAL_OK, encodeString);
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
     * 更新证书
     *
     * @param companyId 厂商ID
     * @param appId     软件ID
     * @param randomKey 随机数
     * @param algLength 密钥长度，目前支持 1024  2048
     * @param account   用户信息
     * @param pin       用户pin码
     * @param authCode  验证码
     * @param listener  返回结果
     * @throws Exception 参数异常
     */
    public void updateRSACertSWCA(String companyId, String appId, String randomKey,
                                  int algLength, String account, String pin, String authCode,
                                  final BaseListener listener) throws Exception {
        // authCode is passed on but, unlike in genRSACertSWCA, it is not required.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("updateCert:algorithm length: " + algLength + " not supported");
        }
        final String serverPin = pinForServer(pin, account);
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.updateRSACertSWCA(companyId, appId, randomKey, algLength, account,
                serverPin, BusinessLocalPublicUtils.getId(mContext, account), authCode,
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        SocketResponseRSAForm socketResponseRSAForm = (SocketResponseRSAForm) data;
                        String encodeString = socketResponseRSAForm.Data.responseInfo.cert;
                        if ((encodeString == null) || encodeString.isEmpty()) {
                            sendMessage(NORMAL_ERROR, "0X00110000");
                        } else {
                            sendMessage(NORMAL_OK, encodeString);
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
     * 注销证书
     *
     * @param companyId 厂商ID
     * @param appId     软件ID
     * @param randomKey 随机数
     * @param algLength 密钥长度，目前支持 1024  2048
     * @param account   用户信息
     * @param pin       用户pin码
     * @param listener  返回结果
     * @throws Exception 参数异常
     */
    public void logoutRSACertSWCA(String companyId, String appId, String randomKey, int algLength,
                                  String account, String pin, final BaseListener listener) throws Exception {
        // No authCode is sent. The server pin hash and device id go with the request, and any
        // success posts an empty string.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("logoutCert:algorithm length: " + algLength + " not supported");
        }
        final String serverPin = pinForServer(pin, account);
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.logoutRSACertSWCA(companyId, appId, randomKey, algLength,
                account, serverPin, BusinessLocalPublicUtils.getId(mContext, account),
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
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
     * 生成密钥对和证书
     *
     * @param companyId 厂商ID
     * @param appId     软件ID
     * @param randomKey 随机数
     * @param algLength 密钥长度，目前支持 1024  2048
     * @param account   用户账号信息
     * @param pin       用户pin码
     * @param authCode  验证码
     * @param listener  成功返回公钥
     * @throws Exception 参数异常
     */
    public void genRSAKeyAndCertSWCA(String companyId, String appId, String randomKey, final int algLength,
                                     final String account, String pin, String authCode,
                                     final BaseListener listener) throws Exception {
        // Key generation and certificate in one request. On success, p and d1 are stored exactly
        // as in generateKeyRSA and the public key goes to the listener.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(authCode) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("genKey&Cert:algorithm length: " + algLength + " not supported");
        }
        final String androidID = BusinessLocalPublicUtils.getId(mContext, account);
        final String serverPin = pinForServer(pin, account);
        final String stringToEncrypt = keyForClientEncDec(pin, account);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringToEncrypt)) {
            listener.onError("0X00880000");
            return;
        }
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.genRSAKeyAndCertSWCA(companyId, appId, randomKey, algLength,
                account, serverPin, androidID, authCode,
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        SocketResponseRSAForm socketResponseRSAForm = (SocketResponseRSAForm) data;
                        String publicKey = socketResponseRSAForm.Data.responseInfo.p;
                        String encodeString = socketResponseRSAForm.Data.responseInfo.d1;
                        if (!((publicKey == null) || publicKey.isEmpty()) && !((encodeString == null) || encodeString.isEmpty())) {
                            if (save(account, stringToEncrypt, encodeString, androidID, publicKey, algLength)) {
                                sendMessage(NORMAL_OK, publicKey);
                            } else {
                                sendMessage(NORMAL_ERROR, "0X00300000");
                            }
                        } else {
                            sendMessage(NORMAL_ERROR, "0X00200000");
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
     * 同步方法 生成用户和密钥
     *
     * @param companyId  厂商ID
     * @param appId      软件ID
     * @param randomKey  随机数
     * @param algLength  密钥长度，目前支持 1024  2048
     * @param packageKey 包名/包名的MD5值
     * @param account    用户账号信息
     * @param pin        用户pin码
     * @return 公钥
     * @throws Exception 参数不合法或请求失败
     */
    public String generateKeyRSA(String companyId, String appId, String randomKey, int algLength, String packageKey,
                                 String account, String pin)
            throws Exception {
        // Blocking form of generateKeyRSA. The same storage steps run inline, and failures become
        // SyncMobileShieldException codes instead of listener calls.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("generateKeyRSA:algorithm length: " + algLength + " not supported");
        }
        final String androidID = BusinessLocalPublicUtils.getId(mContext, account);
        final String serverPin = pinForServer(pin, account);
        final String stringToEncrypt = keyForClientEncDec(pin, account);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringToEncrypt)) {
            throw new SyncMobileShieldException("0X00880000");
        }
        // The synchronous presenter returns the response form directly instead of using a
        // callback.
        SyncSocketRequestPresenter socketRequestPresenter = new SyncSocketRequestPresenter(mContext);
        SocketResponseRSAForm socketResponseRSAForm = socketRequestPresenter.generateKeyRSA(companyId, appId, randomKey, algLength, packageKey,
                account, serverPin, androidID);
        String publicKey = socketResponseRSAForm.Data.responseInfo.p;
        String encodeString = socketResponseRSAForm.Data.responseInfo.d1;
        if (((publicKey == null) || publicKey.isEmpty()) || ((encodeString == null) || encodeString.isEmpty())) {
            throw new SyncMobileShieldException("0X00200000");
        }
        // A storage failure throws after the server has already returned the key material.
        if (!save(account, stringToEncrypt, encodeString, androidID, publicKey, algLength)) {
            throw new SyncMobileShieldException("0X00300000");
        }
        return publicKey;
    }

    /**
     * 同步方法 生成CSR证书请求
     *
     * @param subject p10证书请求主题
     * @param hashAlg 取值范围为SHA1、SHA224、SHA256、SHA384、SHA512
     * @return 成功返回p10证书请求，失败抛出SyncMobileShieldException
     * @throws Exception 参数不合法
     */
    public String generateCSRRSA(String companyId, String appId, String randomKey, int algLength, String subject,
                                 String account, String pin, String hashAlg)
            throws Exception {
        // Blocking form of generateCSRRSA with the same checks. Failures after argument validation
        // throw SyncMobileShieldException with the same codes the asynchronous form reports.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(randomKey) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(subject) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("getCSR_RSA:algorithm length: " + algLength + " not supported");
        }
        if (!SHA1_NAME.equals(hashAlg) && !SHA224_NAME.equals(hashAlg) && !SHA256_NAME.equals(hashAlg) &&
                !SHA384_NAME.equals(hashAlg) && !SHA512_NAME.equals(hashAlg)) {
            throw new Exception("getCSR_RSA:hashAlg " + hashAlg + " not supported");
        }
        byte[] publicKeyEncoded = null;
        String publicKey = null;
        // 读取公钥
        HashMap map = BusinessLocalPublicUtils.readPubKey(mContext, account, "RSA", algLength);
        if (map != null) {
            publicKey = (String) map.get("PUBKEYRSA" + algLength);
        }
        if ((publicKey == null) || publicKey.isEmpty()) {
            throw new SyncMobileShieldException("0X00310000");
        }
        publicKeyEncoded = BusinessLocalPublicUtils.base64decode(publicKey);
        if (publicKeyEncoded == null) {
            throw new SyncMobileShieldException("0X00400000");
        }
        // 公钥转成类型
        EngineRSAPublicKey engineRSAPublicKey = null;
        try {
            engineRSAPublicKey = EngineRSAPublicKey.parse(publicKeyEncoded);
        } catch (Exception ignore) {

        }
        if (engineRSAPublicKey == null) {
            throw new SyncMobileShieldException("0X00700000");
        }
        // 生成CSR
        PKCS10 pkcs10Encoder = null;
        try {
            pkcs10Encoder = PKCS10.getInstance(subject, hashAlg, engineRSAPublicKey);
        } catch (IOException | IllegalArgumentException ignore) {
        }
        if (pkcs10Encoder == null) {
            throw new SyncMobileShieldException("0X00710000");
        }
        // 获取签名的摘要信息
        byte[] getRequestInfoDigestEncoded = null;
        try {
            getRequestInfoDigestEncoded = pkcs10Encoder.getRequestInfoDigestEncoded();
        } catch (IOException ignore) {
        }
        if (getRequestInfoDigestEncoded == null) {
            throw new SyncMobileShieldException("0X00720000");
        }
        // pad digest 使用type 1模式
        byte[] decryptedPadded = null;
        try {
            decryptedPadded = BusinessLocalPublicUtils.pkcs1Padding1(getRequestInfoDigestEncoded,
                    engineRSAPublicKey.getModulus().bitLength());
        } catch (Exception ignore) {
        }
        if (decryptedPadded == null) {
            throw new Exception("getCSR_RSA: info after pkcs1Padding1 is empty");
        }
        // As in the asynchronous form, a size mismatch between the stored key and algLength throws
        // a plain Exception.
        if (algLength != (decryptedPadded.length << 3)) {
            throw new Exception("getCSR_RSA:algorithm length and plaintext length does not match. plaintext length: "
                    + decryptedPadded.length + " algorithm length:" + algLength);
        }
        final String serverPin = pinForServer(pin, account);
        final String stringToDecrypt = keyForClientEncDec(pin, account);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringToDecrypt)) {
            throw new SyncMobileShieldException("0X00880000");
        }
        final byte[] finalDecryptedPadded = decryptedPadded;
        final PKCS10 finalPkcs10Encoder = pkcs10Encoder;
        SyncSocketRequestPresenter socketRequestPresenter = new SyncSocketRequestPresenter(mContext);
        // The server signs first and the local share is decrypted afterwards, the same order as in
        // the asynchronous form.
        SocketResponseRSAForm socketResponseRSAForm = socketRequestPresenter.signRSA(companyId, appId,
                randomKey, algLength,
                account, BusinessLocalPublicUtils.base64encode(decryptedPadded), serverPin,
                BusinessLocalPublicUtils.getId(mContext, account));
        String decryptedPrivateKeyStringBase64 =
                analyzeEncryptedString(account, stringToDecrypt, algLength);
        byte[] decryptedPrivateKey = BusinessLocalPublicUtils.base64decode(decryptedPrivateKeyStringBase64);
        if (decryptedPrivateKeyStringBase64.isEmpty() || (decryptedPrivateKey == null) || (decryptedPrivateKey.length == 0)) {
            throw new SyncMobileShieldException("0X00310000");
        }
        // The local partial is computed from the decrypted share and the same padded block that
        // was sent.
        byte[] combinedPartition = signPartitionRSA(SIGN_PATTERN, decryptedPrivateKey, finalDecryptedPadded);
        if ((combinedPartition == null) || combinedPartition.length == 0) {
            throw new SyncMobileShieldException("0X00950000");
        }
        String signData = socketResponseRSAForm == null ? null : socketResponseRSAForm.Data.responseInfo.signData;
        if ((signData == null) || signData.isEmpty()) {
            throw new SyncMobileShieldException("0X00210000");
        }
        byte[] signDataEncoded = null;
        try {
            signDataEncoded = BusinessLocalPublicUtils.base64decode(socketResponseRSAForm.Data.responseInfo.signData);
        } catch (Exception ignore) {
        }
        if (signDataEncoded == null) {
            throw new SyncMobileShieldException("0X00400000");
        }
        byte[] combinedSign = combinePartitionRSASignature(decryptedPrivateKey, signDataEncoded, combinedPartition);
        if ((combinedSign == null) || combinedSign.length == 0) {
            throw new SyncMobileShieldException("0X00960000");
        }
        // Sets the combined signature before encoding, as in the asynchronous form.
        finalPkcs10Encoder.setSignature(combinedSign);
        String csr = null;
        try {
            csr = BusinessLocalPublicUtils.base64encode(finalPkcs10Encoder.getEncoded());
        } catch (IOException ignore) {
        }
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(csr)) {
            throw new SyncMobileShieldException("0X00730000");
        }
        return csr;
    }

    /**
     * 同步方法 RSA生成签名值
     *
     * @param companyId 厂商ID
     * @param appId     软件ID
     * @param randomKey 随机数
     * @param algLength 密钥长度，目前支持 1024  2048
     * @param account   用户账号信息
     * @param pin       用户pin码
     * @param plaintext 需要签名的原文
     * @return 签名值的base64字符串，失败抛出错误码
     * @throws Exception 参数不合法或签名失败
     */
    public String signRSASync(String companyId, String appId, String randomKey, final int algLength,
                              String account, String pin, byte[] plaintext)
            throws Exception {
        // Blocking form of signRSA; returns the Base64 signature or throws the matching code.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                (plaintext == null) || (plaintext.length == 0)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("keyLen with RSA sign only can be 1024 or 2048");
        }
        // 根据type1的padding方式，最长为密钥长度-11
        int signPlaintextMaxLength = (algLength >> 3) - PKCS1_MIN_PADDING_LENGTH;
        if (plaintext.length > signPlaintextMaxLength) {
            throw new Exception("data length is incorrect with keyLen : " + algLength +
                    " , data length can not be longer  than " + signPlaintextMaxLength + ". data length :" + plaintext.length);
        }
        // pad digest
        final byte[] decryptedPadded = BusinessLocalPublicUtils.pkcs1Padding1(plaintext, algLength);
        if ((decryptedPadded == null) || (decryptedPadded.length == 0)) {
            throw new SyncMobileShieldException("0X00410000");
        }
        final String serverPin = pinForServer(pin, account);
        final String stringToDecrypt = keyForClientEncDec(pin, account);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringToDecrypt)) {
            throw new SyncMobileShieldException("0X00880000");
        }
        // 发送服务端签名
        SyncSocketRequestPresenter socketRequestPresenter = new SyncSocketRequestPresenter(mContext);
        // The server request runs before the local share is decrypted.
        SocketResponseRSAForm socketResponseRSAForm = socketRequestPresenter.signRSA(companyId, appId, randomKey, algLength,
                account, BusinessLocalPublicUtils.base64encode(decryptedPadded),
                serverPin, BusinessLocalPublicUtils.getId(mContext, account));
        String decryptedPrivateKeyStringBase64 =
                analyzeEncryptedString(account, stringToDecrypt, algLength);
        byte[] decryptedPrivateKey = BusinessLocalPublicUtils.base64decode(decryptedPrivateKeyStringBase64);
        if (decryptedPrivateKeyStringBase64.isEmpty() || (decryptedPrivateKey == null) || (decryptedPrivateKey.length == 0)) {
            throw new SyncMobileShieldException("0X00310000");
        }
        byte[] combinedPartition = signPartitionRSA(SIGN_PATTERN, decryptedPrivateKey, decryptedPadded);
        if ((combinedPartition == null) || combinedPartition.length == 0) {
            throw new SyncMobileShieldException("0X00950000");
        }
        String signData = socketResponseRSAForm == null ? null : socketResponseRSAForm.Data.responseInfo.signData;
        if ((signData == null) || signData.isEmpty()) {
            throw new SyncMobileShieldException("0X00210000");
        }
        byte[] signDataEncoded = null;
        try {
            signDataEncoded = BusinessLocalPublicUtils.base64decode(socketResponseRSAForm.Data.responseInfo.signData);
        } catch (Exception ignore) {
        }
        if (signDataEncoded == null) {
            throw new SyncMobileShieldException("0X00400000");
        }
        byte[] combinedSign = combinePartitionRSASignature(decryptedPrivateKey, signDataEncoded, combinedPartition);
        if ((combinedSign == null) || combinedSign.length == 0) {
            throw new SyncMobileShieldException("0X00960000");
        }
        return BusinessLocalPublicUtils.base64encode(combinedSign);
    }

    /**
     * 同步方法 本地验证签名值
     *
     * @param account   用户信息
     * @param plaintext 签名原文
     * @param signature 用户私钥的签名值
     * @return true: 验证成功，失败抛出错误码
     * @throws Exception 参数不正确
     */
    public boolean localVerifyRSA(int algLength, String account, byte[] plaintext, byte[] signature)
            throws Exception {
        // Blocking form of localVerifyRSA. It returns true or throws, with 0X00340000 for a
        // signature that does not match.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) || (plaintext == null) ||
                (plaintext.length == 0) || (signature == null) || (signature.length == 0)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength) || ((algLength >> 3) - PKCS1_MIN_PADDING_LENGTH) < plaintext.length) {
            throw new Exception("algorithm length and plaintext length does not match." +
                    "plaintext length: " + plaintext.length + " algorithm length:" + algLength);
        }
        // pad plaintext
        byte[] finalHashAndEncCert = BusinessLocalPublicUtils.pkcs1Padding1(plaintext, algLength);
        if ((finalHashAndEncCert == null) || (finalHashAndEncCert.length == 0)) {
            throw new SyncMobileShieldException("0X00410000");
        }
        // 获得公钥
        byte[] publicKeyEncoded = null;
        String publicKey = null;

        HashMap map = BusinessLocalPublicUtils.readPubKey(mContext, account, "RSA", algLength);
        if (map != null) {
            publicKey = (String) map.get("PUBKEYRSA" + algLength);
        }
        if ((publicKey == null) || publicKey.isEmpty()) {
            throw new SyncMobileShieldException("0X00320000");
        }
        publicKeyEncoded = BusinessLocalPublicUtils.base64decode(publicKey);
        if (publicKeyEncoded == null) {
            throw new SyncMobileShieldException("0X00400000");
        }

        // A non-zero native result means no match.
        int verifyResult = verifyPartitionRSASignature(SIGN_PATTERN, publicKeyEncoded, finalHashAndEncCert, signature);
        if (verifyResult != 0) {
            throw new SyncMobileShieldException("0X00340000");
        }
        return true;
    }

    /**
     * 同步方法 远程服务器验签
     *
     * @param companyId       厂商ID
     * @param appId           软件ID
     * @param randomId        随机数
     * @param algLength       密钥长度，目前支持 1024  2048
     * @param account         用户信息
     * @param plaintext       签名原文
     * @param signatureBase64 签名值
     * @return true: 验证成功，失败抛出错误码
     * @throws Exception 参数不正确
     */
    public boolean serverVerifyRSA(String companyId, String appId, String randomId, int algLength, String account,
                                   byte[] plaintext, byte[] signatureBase64)
            throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                (signatureBase64 == null) || (signatureBase64.length == 0)
                || (plaintext == null) || (plaintext.length == 0)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength) || ((algLength >> 3) - PKCS1_MIN_PADDING_LENGTH) < plaintext.length) {
            throw new Exception("algorithm length and plaintext length does not match." +
                    "plaintext length: " + plaintext.length + " algorithm length:" + algLength);
        }
        // pad plaintext
        byte[] decryptedPadded = BusinessLocalPublicUtils.pkcs1Padding1(plaintext, algLength);
        if ((decryptedPadded == null) || (decryptedPadded.length == 0)) {
            throw new SyncMobileShieldException("0X00410000");
        }
        // 发服务器验签
        SyncSocketRequestPresenter socketRequestPresenter = new SyncSocketRequestPresenter(mContext);
        // Returns true once the presenter call returns; the reply object is not inspected here.
        socketRequestPresenter.verifyRSASignature(companyId, appId, randomId, algLength, account, BusinessLocalPublicUtils.base64encode(decryptedPadded),
                BusinessLocalPublicUtils.base64encode(signatureBase64), BusinessLocalPublicUtils.getId(mContext, account));
        return true;
    }

    /**
     * 同步方法 本地公钥加密
     * @param algLength 密钥算法 rsa1024  rsa2048
     * @param account   用户信息
     * @param plaintext 加密原文
     * @return 加密后的密文
     */
    public byte[] encData(int algLength, String account, byte[] plaintext) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) || (plaintext == null) ||
                (plaintext.length == 0)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("keyLen with RSA enc only can be 1024 or 2048");
        }
        // 根据PKCS1的padding方式，最长为密钥长度-11
        int encPlaintextMaxLength = (algLength >> 3) - PKCS1_MIN_PADDING_LENGTH;
        if (plaintext.length > encPlaintextMaxLength) {
            throw new Exception("data length is incorrect with kenLen : " + algLength +
                    " , data length can not be longer  than " + encPlaintextMaxLength + ". data length :" + plaintext.length);
        }
        // Type 2 padding must yield exactly one key-sized block, 128 or 256 bytes.
        final byte[] decryptedPadded = BusinessLocalPublicUtils.PKCS1Padding2(plaintext, algLength);
        if (decryptedPadded.length != (algLength >> 3)) {
            throw new SyncMobileShieldException("0X00410000");
        }
        // 获得公钥
        byte[] publicKeyEncoded = null;
        String publicKey = null;
        HashMap map = BusinessLocalPublicUtils.readPubKey(mContext, account, "RSA", algLength);
        if (map != null) {
            publicKey = (String) map.get("PUBKEYRSA" + algLength);
        }
        if ((publicKey == null) || publicKey.isEmpty()) {
            throw new SyncMobileShieldException("0X00320000");
        }
        publicKeyEncoded = BusinessLocalPublicUtils.base64decode(publicKey);
        if ((publicKeyEncoded == null) || (publicKeyEncoded.length == 0)) {
            throw new SyncMobileShieldException("0X00400000");
        }
        // The native routine is given the public key, as in the asynchronous encData.
        final byte[] encValue = signPartitionRSA(SIGN_PATTERN, publicKeyEncoded, decryptedPadded);
        if ((encValue == null) || (encValue.length == 0)) {
            throw new SyncMobileShieldException("0X00910000");
        }
        return encValue;
    }

    /**
     * 同步方法 远程服务端解密
     * @param algLength 密钥算法 rsa1024  rsa2048
     * @param account   用户信息
     * @param encData   加密后的密文
     * @return 解密后的原文
     */
    public byte[] decData(int algLength, String companyId, String appId, String randomKey,
                          String account, String pin, byte[] encData)
            throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)
                || (encData == null) || (encData.length == 0)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength) || (algLength != (encData.length << 3))) {
            throw new Exception("algorithm length and plaintext length does not match." +
                    "plaintext length: " + encData.length + " algorithm length:" + algLength);
        }
        final String serverPin = pinForServer(pin, account);
        final String stringToDecrypt = keyForClientEncDec(pin, account);
        SyncSocketRequestPresenter socketRequestPresenter = new SyncSocketRequestPresenter(mContext);
        // The server reply is read only after the local share has been decrypted and the local
        // partial computed.
        SocketResponseRSAForm socketResponseRSAForm = socketRequestPresenter.decryptRSAdata(algLength, companyId, appId,
                randomKey, account, serverPin, BusinessLocalPublicUtils.base64encode(encData),
                BusinessLocalPublicUtils.getId(mContext, account));
        String decryptedPrivateKeyStringBase64 =
                analyzeEncryptedString(account, stringToDecrypt, algLength);
        byte[] decryptedPrivateKey = BusinessLocalPublicUtils.base64decode(decryptedPrivateKeyStringBase64);
        if (decryptedPrivateKeyStringBase64.isEmpty() || (decryptedPrivateKey == null)) {
            throw new SyncMobileShieldException("0X00310000");
        }
        // The local partial is computed over the raw ciphertext.
        byte[] combinedPartition = signPartitionRSA(SIGN_PATTERN, decryptedPrivateKey, encData);
        if ((combinedPartition == null) || combinedPartition.length == 0) {
            throw new SyncMobileShieldException("0X00920000");
        }
        String decData = socketResponseRSAForm.Data.responseInfo.decData;
        if ((decData == null) || decData.isEmpty()) {
            throw new SyncMobileShieldException("0X00930000");
        }
        byte[] signDataEncoded = BusinessLocalPublicUtils.base64decode(decData);
        if ((signDataEncoded == null) || signDataEncoded.length == 0) {
            throw new SyncMobileShieldException("0X00400000");
        }
        byte[] result = combinePartitionRSASignature(decryptedPrivateKey, signDataEncoded, combinedPartition);
        if ((result == null) || result.length == 0) {
           throw new SyncMobileShieldException("0X00940000");
        }
        byte[] decrypt = null;
        try {
            // Tries type 2 unpadding first and falls back to type 1 when that yields nothing,
            // unlike the asynchronous decData.
            decrypt = BusinessLocalPublicUtils.unPKCS1Padding2(result);
        }catch (Exception ignore) {
        }
        if ((decrypt == null) || decrypt.length == 0) {
            try {
                decrypt = BusinessLocalPublicUtils.unPKCS1Padding1(result);
            } catch (Exception ignore) {
            }
        }
        // The same 1 to (key bytes - 11) bound applies to whichever unpadding succeeded.
        if ((decrypt == null) || decrypt.length == 0 || (decrypt.length > ((algLength >> 3) - PKCS1_MIN_PADDING_LENGTH)) ) {
            throw new SyncMobileShieldException("0X00420000");
        }
        return decrypt;
    }

    /**
     * 同步方法 远程服务端验证pin码
     * @param companyId 厂商id
     * @param randomKey 随机数
     * @param account   用户信息
     * @param pin       pin码
     * @return true
     * @throws Exception 参数不合法或验证失败
     */
    public boolean checkRSAPIN(String companyId, String appId,String randomKey,int algLength, String account, String pin)
            throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("keyLen with RSA sign only can be 1024 or 2048");
        }
        final String serverPin = pinForServer(pin, account);
        final String stringToDecrypt = keyForClientEncDec(pin, account);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringToDecrypt)) {
            throw new SyncMobileShieldException("0X00880000");
        }
        SyncSocketRequestPresenter syncSocketRequestPresenter = new SyncSocketRequestPresenter(mContext);
        // The return value of the server check is not used; only an exception from it stops the
        // method before the local share is tested.
        syncSocketRequestPresenter.checkRSAPin(algLength, companyId, appId, randomKey, account, serverPin, BusinessLocalPublicUtils.getId(mContext,account));
        // The local share must still decrypt under the client key for the method to return true.
        String decryptedPrivateKeyStringBase64 =
                analyzeEncryptedString(account, stringToDecrypt, algLength);
        byte[] decryptedPrivateKey = BusinessLocalPublicUtils.base64decode(decryptedPrivateKeyStringBase64);
        if (decryptedPrivateKeyStringBase64.isEmpty() || (decryptedPrivateKey == null) || (decryptedPrivateKey.length == 0)) {
            throw new SyncMobileShieldException("0X00310000");
        }
        return true;
    }

    /**
     * 本地查询公钥值
     *
     * @param algLength 密钥长度
     * @param account   账户信息
     * @return 公钥
     * @throws Exception 参数不合法或公钥不存在
     */
    public String getLocalPublicKey(int algLength, String account)
            throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(account)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("algorithm length: " + algLength);
        }
        String publicKey = null;
        // Same "PUBKEYRSA" plus length lookup as the other methods; a missing key throws
        // 0X00320000.
        HashMap map = BusinessLocalPublicUtils.readPubKey(mContext, account, "RSA", algLength);
        if (map != null) {
            publicKey = (String) map.get("PUBKEYRSA" + algLength);
        }
        if ((publicKey == null) || publicKey.isEmpty()) {
            throw new SyncMobileShieldException("0X00320000");
        }
        return publicKey;
    }

    /**
     * 判断本地公钥与服务器公钥是否一致
     * @param companyId 厂商ID
     * @param randomKey 随机数
     * @param algLength 密钥长度
     * @param account   用户信息
     * @return 当前公钥
     * @throws Exception 参数不合法或公钥不一致
     */
    public String keyExist(String account, String companyId, String randomKey, int algLength)
            throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(account)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("keyExist:algorithm length: " + algLength + " not supported");
        }
        String publicKeyLocal = null;
        HashMap map = BusinessLocalPublicUtils.readPubKey(mContext, account, "RSA", algLength);
        if (map != null) {
            publicKeyLocal = (String) map.get("PUBKEYRSA" + algLength);
        }
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(publicKeyLocal)) {
            throw new SyncMobileShieldException("0X00310000");
        }
        // Fetches the server's copy of the public key with this instance's headers.
        SyncPostModelimpl m25Presenter = new SyncPostModelimpl(mContext, companyId, randomKey);
        m25Presenter.setHeaders(this.headers);
        InfoBaseDataBean infoBaseDataBean = m25Presenter.getPubKey(account, algLength, "RSA");
        String publicKeyServer = infoBaseDataBean.info.publicKey;
        // Uses exact string equality with the stored key, as in the asynchronous keyExist.
        if (!publicKeyLocal.equals(publicKeyServer)) {
            throw new SyncMobileShieldException("0X00330000");
        }
        if (!BusinessLocalPublicUtils.localKeyExist(mContext, account, "RSA", algLength)) {
            throw new SyncMobileShieldException("0X00320000");
        }
        return publicKeyLocal;
    }

    /**
     * 同步方法 修改PIN
     *
     * @param algLength  密钥长度
     * @param companyId  厂商ID
     * @param packageKey 包名/包名的MD5值
     * @param randomKey  随机数
     * @param account    用户账号信息
     * @param pin        旧pin码
     * @param newPin     新pin码
     * @return true 修改成功
     * @exception Exception 会抛出错误码
     */
    public boolean changePin(int algLength, String companyId, String packageKey, String randomKey,
                             String account, String pin, String newPin)
            throws Exception {
        // Blocking form of changePin with the same order: compare keys, check the old pin, decrypt
        // the share, change the pin on the server, then store the share again.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(newPin)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("unsupported algLength for RSA : algLength " + algLength);
        }
        String publicKey = null;
        // 判断本地设备是否有公钥，有则去对比服务器的公钥
        HashMap map = BusinessLocalPublicUtils.readPubKey(mContext, account, "RSA", algLength);
        if (map != null) {
            publicKey = (String) map.get("PUBKEYRSA" + algLength);
        }
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(publicKey)) {
            throw new SyncMobileShieldException("0X00310000");
        }
        SyncPostModelimpl m25Presenter = new SyncPostModelimpl(mContext, companyId, randomKey);
        m25Presenter.setHeaders(this.headers);
        InfoBaseDataBean infoBaseDataBean = m25Presenter.getPubKey(account, algLength, "RSA");
        String publicKeyNet = infoBaseDataBean.info.publicKey;
        if (!publicKey.equals(publicKeyNet)) {
            throw new SyncMobileShieldException("0X00330000");
        } else if (!BusinessLocalPublicUtils.localKeyExist(mContext, account, "RSA", algLength)) {
            throw new SyncMobileShieldException("0X00320000");
        } else {
            String serverPin = pinForServer(pin, account);
            // 验证旧密码
            SyncSocketRequestPresenter syncSocketRequestPresenter = new SyncSocketRequestPresenter(mContext);
            // Checks the old pin on the server before the share is decrypted.
            syncSocketRequestPresenter.checkRSAPin(algLength, companyId, packageKey, randomKey, account, serverPin, BusinessLocalPublicUtils.getId(mContext,account));
            String decryptedStringPlaintext = keyForClientEncDec(pin, account);
            String decryptedPrivateKeyStringBase64 =
                    analyzeEncryptedString(account, decryptedStringPlaintext, algLength);
            if (decryptedPrivateKeyStringBase64.isEmpty() || BusinessLocalPublicUtils.base64decode(decryptedPrivateKeyStringBase64) == null) {
                throw new SyncMobileShieldException("0X00400000");
            }
            String newPinToServer = pinForServer(newPin, account);
            SyncSocketRequestPresenter syncSocketRequestPresenter2 = new SyncSocketRequestPresenter(mContext);
            // The server change happens before the local write, so a failed write leaves the
            // server on the new pin and throws 0X00300000.
            syncSocketRequestPresenter2.changeRSAPin(algLength, companyId, packageKey, randomKey, account, serverPin, newPinToServer, BusinessLocalPublicUtils.getId(mContext,account));

            // The new client key comes from the new pin through the same derivation used at key
            // generation.
            String newDenRandomKey = keyForClientEncDec(newPin, account);
            // 用新pin加密存储私钥分量
            boolean updateResult = saveDAfterChangePin(account, newDenRandomKey, decryptedPrivateKeyStringBase64,
                    BusinessLocalPublicUtils.getId(mContext, account), algLength);
            if (updateResult) {

                return true;
            }
            throw new SyncMobileShieldException("0X00300000");
        }
    }

    /**
     * Asks the server for its time and posts responseInfo.systemTime to the listener. algLength is
     * sent as given, without isRSALength.
     */
    public void systemTime( String companyId, String account, String randomKey,
                            int algLength, final BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account)||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(randomKey) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        String androidID = BusinessLocalPublicUtils.getId(mContext, account);
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.systemTime(account,"RSA",algLength,androidID,companyId,randomKey,new SocketResponseListener() {
            @Override
            public void onSuccess(Object data) {
                SocketResponseRSAForm socketResponseRSAForm = (SocketResponseRSAForm) data;
                SocketResponseRSAData rsaData = socketResponseRSAForm.Data;
                String systemTime = rsaData.responseInfo.systemTime;
                System.out.println();
                // The systemTime string from the reply is posted as the success value.
                sendMessage(NORMAL_OK, rsaData.responseInfo.systemTime);
            }
            @Override
            public void onError(SocketResponseForm.SocketResponseData data) {
                sendMessage(NORMAL_ERROR, data.result);
            }
        });
        backListenBaseListener(listener);
    }

    /**
     * Sends totp to the server and posts back responseInfo.totpResult unchanged; algLength is not
     * validated.
     */
    public void checkTOTP(String companyId, String totp, String account, String randomKey,
                          int algLength, final BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account)||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(randomKey) ||
                listener == null ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(totp)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        String androidID = BusinessLocalPublicUtils.getId(mContext, account);
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.checkTOTP(account,"RSA",algLength,androidID,companyId,randomKey,totp,new SocketResponseListener() {
            @Override
            public void onSuccess(Object data) {
                SocketResponseRSAForm socketResponseRSAForm = (SocketResponseRSAForm) data;
                SocketResponseRSAData rsaData = socketResponseRSAForm.Data;
                String totpResult = rsaData.responseInfo.totpResult;
                System.out.println();
                // The totpResult string from the reply is posted as the success value.
                sendMessage(NORMAL_OK, rsaData.responseInfo.totpResult);
            }
            @Override
            public void onError(SocketResponseForm.SocketResponseData data) {
                sendMessage(NORMAL_ERROR, data.result);
            }
        });
        backListenBaseListener(listener);
    }

    // 证书版接口start
    public void generateKeyCusCert(String companyId, String appId, String randomKey, final int algLength,
                                   final String account, String pin, CertBusData certBusData, final BaseCertListener listener) throws Exception {
        // Certificate-version key generation: it stores p and d1 like generateKeyRSA and reports
        // through a BaseCertListener with CUSCertResponseData.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("generateKeyRSA:algorithm length: " + algLength + " not supported");
        }
        final String androidID = BusinessLocalPublicUtils.getId(mContext, account);
        final String serverPin = pinForServer(pin, account);
        final String stringToEncrypt = keyForClientEncDec(pin, account);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringToEncrypt)) {
            // Errors in this flow are wrapped in CUSCertResponseData with only errorCode set,
            // apart from server errors, which also carry msg.
            CUSCertResponseData certResponseData = new CUSCertResponseData();
            certResponseData.errorCode = "0X00880000";
            listener.onCertError(certResponseData);
            return;
        }
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        // certBusData is forwarded unchecked along with the hashed pin and device id.
        socketRequestPresenter.generateKeyAndCertRSA(companyId, appId, randomKey, algLength, account, serverPin,
                androidID, certBusData, new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        SocketResponseRSAForm socketResponseRSAForm = (SocketResponseRSAForm) data;
                        String publicKey = socketResponseRSAForm.Data.responseInfo.p;
                        String encodeString = socketResponseRSAForm.Data.responseInfo.d1;
                        if (!((publicKey == null) || publicKey.isEmpty()) && !((encodeString == null) || encodeString.isEmpty())) {
                            if (save(account, stringToEncrypt, encodeString, androidID, publicKey, algLength)) {
                                // On success the listener receives the server's result code and
                                // message together with the certificate and the public key.
                                CUSCertResponseData certResponseData = new CUSCertResponseData();
                                certResponseData.errorCode = socketResponseRSAForm.Data.result;
                                certResponseData.errorMsg = socketResponseRSAForm.Data.msg;
                                certResponseData.cert = socketResponseRSAForm.Data.responseInfo.cert;
                                certResponseData.publicKey = publicKey;
                                sendCusCertMessage(NORMAL_OK, certResponseData);
                            } else {
                                CUSCertResponseData certResponseData = new CUSCertResponseData();
                                certResponseData.errorCode = "0X00300000";
                                sendCusCertMessage(NORMAL_ERROR, certResponseData);
                            }
                        } else {
                            CUSCertResponseData certResponseData = new CUSCertResponseData();
                            certResponseData.errorCode = "0X00200000";
                            sendCusCertMessage(NORMAL_ERROR, certResponseData);
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData data) {
                        // Server failures carry both the result code and the message text.
                        CUSCertResponseData certResponseData = new CUSCertResponseData();
                        certResponseData.errorCode = data.result;
                        certResponseData.errorMsg = data.msg;
                        sendCusCertMessage(NORMAL_ERROR, certResponseData);
                    }
                });
        backListenBaseCusCertListener(listener);
    }

    /**
     * Requests an updated certificate for certBusData. No pin is sent and nothing is stored
     * locally.
     */
    public void updateCusCert(String companyId, String appId, String randomKey, int algLength, String account,
                              CertBusData certBusData, final BaseCertListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("updateRSACert:algorithm length: " + algLength + " not supported");
        }
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.updateCertRSA(companyId, appId, randomKey, algLength, account,
                BusinessLocalPublicUtils.getId(mContext, account), certBusData, new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        SocketResponseRSAForm socketResponseRSAForm = (SocketResponseRSAForm) data;
                        String cert = socketResponseRSAForm.Data.responseInfo.cert;
                        // An empty certificate gets its own code, written in lower case unlike the
                        // other codes in this class.
                        if (cert == null || cert.isEmpty()) {
                            CUSCertResponseData certResponseData = new CUSCertResponseData();
                            certResponseData.errorCode = "0x00000061";
                            sendCusCertMessage(NORMAL_ERROR, certResponseData);
                        } else {
                            CUSCertResponseData certResponseData = new CUSCertResponseData();
                            certResponseData.errorCode = socketResponseRSAForm.Data.result;
                            certResponseData.cert = socketResponseRSAForm.Data.responseInfo.cert;
                            sendCusCertMessage(NORMAL_OK, certResponseData);
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData data) {
                        CUSCertResponseData certResponseData = new CUSCertResponseData();
                        certResponseData.errorCode = data.result;
                        certResponseData.errorMsg = data.msg;
                        sendCusCertMessage(NORMAL_ERROR, certResponseData);
                    }
                });
        backListenBaseCusCertListener(listener);
    }

    /**
     * Posts to mBaseCusCertHandler, or drops the result while none is installed.
     */
    private void sendCusCertMessage(int msgType, CUSCertResponseData ret) {
        if (mBaseCusCertHandler != null) {
            Message message = new Message();
            message.what = msgType;
            message.obj = ret;
            mBaseCusCertHandler.sendMessage(message);
        }
    }

    /**
     * Weak-Context handler that casts obj to CUSCertResponseData for the certificate listener.
     */
    private static class BaseCusCertHandler extends Handler {

        private final WeakReference<Context> mContextWeakReference;
        private final BaseCertListener mBaseCertListener;

        BaseCusCertHandler(Context context, BaseCertListener baseListener) {
            this.mContextWeakReference = new WeakReference<>(context);
            this.mBaseCertListener = baseListener;
        }

        @Override
        public void handleMessage(Message message) {
            Context context = mContextWeakReference.get();
            if (context != null) {
                switch (message.what) {
                    case NORMAL_OK:
                        mBaseCertListener.onCertSuccess((CUSCertResponseData) message.obj);
                        break;
                    case NORMAL_ERROR:
                        mBaseCertListener.onCertError((CUSCertResponseData) message.obj);
                        break;
                }
            }
        }
    }

    private void setCusCertBaseHandler(BaseCusCertHandler baseHandler) {
        this.mBaseCusCertHandler = baseHandler;
    }

    /**
     * Binds to the calling thread's Looper, as the other backListen methods do.
     */
    private void backListenBaseCusCertListener(BaseCertListener baseListener) {
        setCusCertBaseHandler(new BaseCusCertHandler(mContext, baseListener));
    }
    // 证书版接口end

    public void importP10(int algLength, String companyId, String randomKey, String packageKey,
                          String account, String pin, String csr, final BaseListener listener) throws Exception {
        // pin is not checked here; it is hashed by pinForServer and sent together with the CSR.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(csr) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!isRSALength(algLength)) {
            throw new Exception("importP10:algorithm length: " + algLength + " not supported");
        }
        final String serverPin = pinForServer(pin, account);
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.importP10RSA(algLength, companyId, randomKey, packageKey, account,
                serverPin, csr, BusinessLocalPublicUtils.getId(mContext, account),
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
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
     * Local write only. Neither listener nor account is checked, and the listener is called
     * synchronously.
     */
    public void saveSignCert(int algLength, String account, String signCert, final BaseListener listener) throws Exception {
        if (!isRSALength(algLength)) {
            throw new Exception("saveSignCert:algorithm length: " + algLength + " not supported");
        }
        boolean saveForCertResult = BusinessLocalPublicUtils.saveSignCert(mContext,
                account, signCert, "RSA", algLength);
        if (saveForCertResult) {
            listener.onSuccess("");
        } else {
            listener.onError("0X00300000");
        }
    }

    /**
     * Local read only, delivered synchronously; a missing map leads to 0X00310000.
     */
    public void readSignCert(int algLength, String account, final BaseListener listener) throws Exception {
        if (!isRSALength(algLength)) {
            throw new Exception("readSignCert:algorithm length: " + algLength + " not supported");
        }
        HashMap encryptedSignCert =
                BusinessLocalPublicUtils.readSignCert(mContext, account, "RSA", algLength);
        if (encryptedSignCert == null) {
            listener.onError("0X00310000");
        } else {
            // Certificates are stored under "SignCertRSA" plus the length, for example
            // "SignCertRSA2048".
            String signCertString = (String) encryptedSignCert.get("SignCertRSA" + algLength);
            if (signCertString.isEmpty()) {
                listener.onError("0X00310000");
            } else {
                listener.onSuccess(signCertString);
            }
        }
    }
}
