package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import com.owca.asn1.x509.X509Name;
import com.quatetix.engine.pkcs.PKCS10;
import com.quatetix.engine.x509.EngineSM2PublicKey;
import com.quatetix.engine.x509.EngineSM2Result;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCounterListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.SignAndCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.presenter.SocketRequestPresenter;

/**
 * Runs the client side of a split SM2 signature. The client makes a one-off key pair (k1 and its
 * point Q1), sends Q1 and a digest to the server, and the server answers with r, s2 and s3.
 * getSignature combines these with k1 and a locally decrypted token to give the final signature.
 * Results for the public methods come back through a BaseListener.
 */
public class RequestMethodSM2 {
    private Context mContext;

    /**
     * Sends batch-signing results back to a BaseCounterListener. It holds the Context only through
     * a WeakReference, so a pending message cannot keep that Context alive after it is released.
     */
    private static class CounterHandler extends Handler {

        private final WeakReference<Context> mContextWeakReference;
        private final BaseCounterListener mCounterListener;

        CounterHandler(Context context, BaseCounterListener counterListener) {
            this.mContextWeakReference = new WeakReference<>(context);
            this.mCounterListener = counterListener;
        }

        @Override
        public void handleMessage(Message msg) {
            // If the Context has already been collected, the result is dropped and the listener is
            // never called. A caller waiting on every item in a batch must allow for results that
            // never arrive.
            Context context = mContextWeakReference.get();
            if (context == null) {
                return;
            }
            // The codes match sendMessageCounter. 100 is success and 101 is an error. arg1 carries
            // the item's batch index and obj carries either the signature or the error code. Any
            // other what value is ignored.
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
        // Checks run in this order: arguments, hash algorithm, stored public key, then the CSR
        // build. appKey and ext1 to ext3 are not checked here and are passed on as given.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(appSecret)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || listener == null
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(subject)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)) {
            // Missing arguments throw to the caller. Later failures are reported through the
            // listener instead, so callers must handle both paths.
            throw new Exception("parameterIsEmptyOrNull");
        } else {
            // SM3 is the only hash allowed, and the digest-length check below assumes it. Adding
            // another algorithm would also need that check changed.
            if (!"SM3".equals(hashAlg)) {
                //目前就SM3 hash。（CSR支持的hash算法）
                throw new Exception("getCSR_SM2:hashAlg " + hashAlg
                        + " not supported");
            }
            String pubKeyStr = null;
            // 读取公钥
            HashMap<String, String> pubKey = BusinessLocalPublicUtils.readPubKey(mContext, username,
                    "SM2", 256);
            // A missing key map and a missing or empty PUBKEYSM2256 entry both lead to the same
            // error, 0X00310000.
            if (pubKey != null) {
                pubKeyStr = pubKey.get("PUBKEYSM2256");
            }
            if (pubKeyStr == null || pubKeyStr.isEmpty()) {
                listener.onError("0X00310000");

            } else {
                // The stored key is Base64 text holding ASN.1 data. A failed decode is reported as
                // 0X00400000 before any parsing is tried.
                byte[] ASN1Data = BusinessLocalPublicUtils.base64decode(pubKeyStr);
                if (ASN1Data == null) {
                    listener.onError("0X00400000");
                } else {
                    // 解析ASN1格式
                    EngineSM2PublicKey publicKey = EngineSM2PublicKey
                            .parse(ASN1Data);
                    PKCS10 pkcs10 = null;
                    // A subject the X509Name parser rejects, or a failed encode, leaves pkcs10
                    // null. The print here is the only trace of the cause, and the listener only
                    // sees 0X00710000.
                    try {
                        pkcs10 = PKCS10.getInstance(new X509Name(subject),
                                hashAlg, publicKey);
                    } catch (IOException | IllegalArgumentException e) {
                        System.out.println(e);
                    }
                    if (pkcs10 == null) {
                        listener.onError("0X00710000");
                    } else {
                        byte[] data = null;
                        try {
                            data = pkcs10.getRequestInfoDigestEncoded();
                        } catch (IOException ignored) {
                        }
                        // Unlike the checks above, a missing digest throws to the caller instead
                        // of calling the listener.
                        if (data == null) {
                            throw new Exception("getCSR_SM2:plaintext is Null");
                        } else {
                            // The CertificationRequestInfo digest must be exactly 32 bytes, which
                            // is the SM3 output size. This is the same limit that signSM2 applies
                            // to its data.
                            if (data.length != 32) {
                                throw new Exception(
                                        "wrong plaintext length: " + data.length);
                            } else {
                                final String plaintext64 = BusinessLocalPublicUtils.base64encode(data);
                                // A new k1/Q1 pair is made for every request. Any failure in
                                // making it, whether an empty buffer, a constructor exception, or
                                // an empty point or scalar, is reported as 0X00870000.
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
                                    if (keyPair == null
                                            || keyPair.getEccPoint().toByte() == null
                                            || keyPair.getEccPoint().toByte().length == 0
                                            || keyPair.getD() == null
                                            || keyPair.getD().length == 0) {
                                        listener.onError("0X00870000");
                                    } else {
                                        // k1 stays on the client and is only used in getSignature.
                                        // Only its point Q1 is sent to the server, Base64-encoded.
                                        final byte[] k1Byte = keyPair.getD();
                                        final String q1Point64 = BusinessLocalPublicUtils.base64encode(keyPair
                                                .getEccPoint().toByte());
                                        // Both derived strings come from the PIN and username. The
                                        // first is sent to the server and the second decrypts the
                                        // stored token locally. If either is empty, nothing is
                                        // sent and 0X00880000 is reported.
                                        final String pinForServer = pinForServer(
                                                pin, username);
                                        final String keyStr = keyForClientEncDec(
                                                pin, username);
                                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinForServer)
                                                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyStr)) {
                                            listener.onError("0X00880000");
                                        } else {
                                            // 构造请求服务器
                                            final PKCS10 finalPkcs1 = pkcs10;
                                            SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
                                            // The presenter replies asynchronously. From here on,
                                            // results pass through sendMessage and not straight to
                                            // the listener.
                                            socketRequestPresenter.signSM2(appId, appKey, appSecret, username, plaintext64, pinForServer, q1Point64,
                                                    BusinessLocalPublicUtils.getId(mContext, username), ext1, ext2, ext3, new SocketResponseListener() {
                                                        @Override
                                                        public void onSuccess(Object response) {
                                                            // The token is decrypted only after the server
                                                            // replies, using keyStr. It must decode to non-empty
                                                            // bytes, or the error is 0X00310000.
                                                            String token = analyzeEncryptedString(username, keyStr);
                                                            // 解析出token
                                                            byte[] tokenByte = BusinessLocalPublicUtils.base64decode(token);
                                                            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(token)
                                                                    || tokenByte == null
                                                                    || tokenByte.length == 0) {
                                                                sendMessage(101, "0X00310000");
                                                            } else {
                                                                // The cast assumes the presenter hands an SM2 form
                                                                // to signSM2 callbacks.
                                                                SocketResponseSM2Form responseForm = (SocketResponseSM2Form) response;
                                                                String r = responseForm.Data.responseInfo.r;
                                                                String s2 = responseForm.Data.responseInfo.s2;
                                                                String s3 = responseForm.Data.responseInfo.s3;
                                                                // All three server values must be present and
                                                                // non-empty. Otherwise the error is 0X00210000. A
                                                                // value that is present but fails to decode is
                                                                // reported separately below as 0X00400000.
                                                                if (r == null || s2 == null || s3 == null
                                                                        || r.isEmpty() || s2.isEmpty() || s3.isEmpty()) {
                                                                    sendMessage(101, "0X00210000");
                                                                } else {
                                                                    byte[] rByte = BusinessLocalPublicUtils.base64decode(r);
                                                                    byte[] s2Byte = BusinessLocalPublicUtils.base64decode(s2);
                                                                    byte[] s3Byte = BusinessLocalPublicUtils.base64decode(s3);
                                                                    if (rByte == null || rByte.length == 0
                                                                            || s2Byte == null || s2Byte.length == 0
                                                                            || s3Byte == null || s3Byte.length == 0) {
                                                                        sendMessage(101, "0X00400000");
                                                                    } else {
                                                                        // 生成签名值 然后设置CSR里面
                                                                        byte[] signatureRS = getSignature(tokenByte, k1Byte, rByte, s2Byte, s3Byte);
                                                                        if (signatureRS == null || signatureRS.length == 0) {
                                                                            sendMessage(101, "0X00850000");
                                                                        } else {
                                                                            // 转ASN1格式
                                                                            try {
                                                                                // getSignature returns a raw r‖s value. Here it is
                                                                                // re-encoded into the ASN.1 form that goes into the
                                                                                // CSR. If that fails, only a stack trace is printed
                                                                                // and the CSR is still encoded below without the
                                                                                // signature.
                                                                                EngineSM2Result engineSM2Result = EngineSM2Result.parse(signatureRS);
                                                                                byte[] signature = engineSM2Result.getEncoded();
                                                                                finalPkcs1.setSignature(signature);
                                                                            } catch (IOException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                            String csrStr;
                                                                            try {
                                                                                csrStr = BusinessLocalPublicUtils.base64encode(finalPkcs1
                                                                                        .getEncoded());
                                                                            } catch (Exception e) {
                                                                                csrStr = null;
                                                                            }
                                                                            // An empty or failed CSR encoding gives 0X00730000.
                                                                            // On success the caller gets the whole CSR as
                                                                            // Base64.
                                                                            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(csrStr)) {
                                                                                sendMessage(101, "0X00730000");
                                                                            } else {
                                                                                sendMessage(100, csrStr);
                                                                            }
                                                                        }

                                                                    }
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(SocketResponseForm.SocketResponseData error) {
                                                            // The server's own result code is forwarded
                                                            // unchanged as the error.
                                                            sendMessage(101, error.result);
                                                        }
                                                    });


                                            // This registers the listener that sendMessage results
                                            // are delivered to. It runs right after the request is
                                            // sent, so it relies on the reply arriving
                                            // asynchronously and not before this line.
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
        // ext1 to ext3 and appSecret are not checked. Unlike generateCSRSM2, no stored public key
        // is read here.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || listener == null
                || data == null || data.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // data must already be a 32-byte digest, such as an SM3 hash. The method signs it as given
        // and does not hash it again.
        if (data.length != 32) {
            throw new Exception("wrong plaintext length: " + data.length);
        }
        // The flow from here matches generateCSRSM2: a new k1/Q1 pair for each call, the same
        // error codes, and one server request.
        final String plaintext64 = BusinessLocalPublicUtils.base64encode(data);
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
                    // Sends extension fields ext1 to ext3 to the server. The batch path sends
                    // empty strings in their place.
                    socketRequestPresenter.signSM2(appId, appKey, appSecret, username, plaintext64, pinForServer, q1Point64,
                            BusinessLocalPublicUtils.getId(mContext, username), ext1, ext2, ext3, new SocketResponseListener() {
                                @Override
                                public void onSuccess(Object response) {
                                    String token = analyzeEncryptedString(username, keyStr);
                                    // 解析出token
                                    byte[] tokenByte = BusinessLocalPublicUtils.base64decode(token);
                                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(token)
                                            || tokenByte == null
                                            || tokenByte.length == 0) {
                                        sendMessage(101, "0X00310000");
                                    } else {
                                        // The cast assumes the presenter returns an SM2 response
                                        // form to this callback.
                                        SocketResponseSM2Form responseForm = (SocketResponseSM2Form) response;
                                        String r = responseForm.Data.responseInfo.r;
                                        String s2 = responseForm.Data.responseInfo.s2;
                                        String s3 = responseForm.Data.responseInfo.s3;
                                        if (r == null || s2 == null || s3 == null
                                                || r.isEmpty() || s2.isEmpty() || s3.isEmpty()) {
                                            sendMessage(101, "0X00210000");
                                        } else {
                                            byte[] rByte = BusinessLocalPublicUtils.base64decode(r);
                                            byte[] s2Byte = BusinessLocalPublicUtils.base64decode(s2);
                                            byte[] s3Byte = BusinessLocalPublicUtils.base64decode(s3);
                                            if (rByte == null || rByte.length == 0
                                                    || s2Byte == null || s2Byte.length == 0
                                                    || s3Byte == null || s3Byte.length == 0) {
                                                sendMessage(101, "0X00400000");
                                            } else {
                                                // 生成签名值
                                                byte[] signatureRS = getSignature(tokenByte, k1Byte, rByte, s2Byte, s3Byte);
                                                if (signatureRS == null || signatureRS.length == 0) {
                                                    sendMessage(101, "0X00850000");
                                                } else {
                                                    // 返回签名值
                                                    String sign = BusinessLocalPublicUtils.base64encode(signatureRS);
                                                    sendMessage(100, sign);
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(SocketResponseForm.SocketResponseData error) {
                                    sendMessage(101, error.result);
                                }
                            });
                    // Registers the listener for results sent by sendMessage. As in
                    // generateCSRSM2, it runs after the request is sent.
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
        // Same checks and digest-length rule as signSM2. Results go straight to the
        // SignAndCertListener, not through sendMessage.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || listener == null
                || data == null || data.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        if (data.length != 32) {
            throw new Exception("wrong plaintext length: " + data.length);
        }
        final String plaintext64 = BusinessLocalPublicUtils.base64encode(data);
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
                    // The request goes through signAndCertSM2 so that the response also carries
                    // the signing certificate.
                    socketRequestPresenter.signAndCertSM2(appId, appKey, appSecret, username, plaintext64, pinForServer, q1Point64,
                            BusinessLocalPublicUtils.getId(mContext, username), new SocketResponseListener() {
                                @Override
                                public void onSuccess(Object response) {
                                    // Results are delivered directly from inside this callback.
                                    // Any threading the listener needs depends on which thread the
                                    // presenter calls it on.
                                    String token = analyzeEncryptedString(username, keyStr);
                                    // 解析出token
                                    byte[] tokenByte = BusinessLocalPublicUtils.base64decode(token);
                                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(token)
                                            || tokenByte == null
                                            || tokenByte.length == 0) {
                                        listener.onError("0X00310000");
                                    } else {
                                        SocketResponseSM2Form responseForm = (SocketResponseSM2Form) response;
                                        String r = responseForm.Data.responseInfo.r;
                                        String s2 = responseForm.Data.responseInfo.s2;
                                        String s3 = responseForm.Data.responseInfo.s3;
                                        // signCert is not checked. It may be null or empty when it
                                        // reaches onSuccess.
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
                                                if (signatureRS == null || signatureRS.length == 0) {
                                                    listener.onError("0X00850000");
                                                } else {
                                                    // Returns the raw r‖s signature as Base64, together
                                                    // with the certificate string from the server.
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
                                    // The server's own result code is forwarded unchanged.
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
        // Each call makes its own handler bound to this listener. Successes and server errors are
        // delivered through it, and are dropped if the Context has been collected.
        final CounterHandler counterHandler = new CounterHandler(mContext, listener);

        // No arguments are checked here and data is not required to be 32 bytes. The caller must
        // check both first, as the public methods do.
        final String plaintext64 = BusinessLocalPublicUtils.base64encode(data);
        byte[] k1AndQ1 = getK1AndQ1();
        // 从shared随机生成公私钥对
        EccKeyPair keyPair = null;
        if (k1AndQ1 == null || k1AndQ1.length == 0) {
            // Key and PIN failures before the request call the listener directly, not through the
            // handler.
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
                final byte[] k1Byte = keyPair.getD();
                final String q1Point64 = BusinessLocalPublicUtils.base64encode(keyPair.getEccPoint()
                        .toByte());
                final String pinForServer = pinForServer(pin, username);
                final String keyStr = keyForClientEncDec(pin, username);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinForServer)
                        || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyStr)) {
                    listener.onError(listNum, "0X00880000");
                } else {
                    // 构造请求服务器
                    SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
                    // The extension fields are sent as empty strings.
                    socketRequestPresenter.signSM2(appId, appKey, appSecret, username, plaintext64, pinForServer, q1Point64,
                            BusinessLocalPublicUtils.getId(mContext, username), "", "", "", new SocketResponseListener() {
                                @Override
                                public void onSuccess(Object response) {
                                    String token = analyzeEncryptedString(username, keyStr);
                                    // 解析出token
                                    byte[] tokenByte = BusinessLocalPublicUtils.base64decode(token);
                                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(token)
                                            || tokenByte == null
                                            || tokenByte.length == 0) {
                                        // Every outcome after the server replies goes through
                                        // counterHandler, tagged with listNum. 101 is an error
                                        // code and 100 is a Base64 signature.
                                        sendMessageCounter(counterHandler, 101, listNum, "0X00310000");
                                    } else {
                                        // The cast assumes the presenter returns an SM2 response
                                        // form to this callback.
                                        SocketResponseSM2Form responseForm = (SocketResponseSM2Form) response;
                                        String r = responseForm.Data.responseInfo.r;
                                        String s2 = responseForm.Data.responseInfo.s2;
                                        String s3 = responseForm.Data.responseInfo.s3;
                                        if (r == null || s2 == null || s3 == null
                                                || r.isEmpty() || s2.isEmpty() || s3.isEmpty()) {
                                            sendMessageCounter(counterHandler, 101, listNum, "0X00210000");
                                        } else {
                                            // Any of r, s2 or s3 that fails to decode or decodes
                                            // to nothing gives 0X00400000 for this item.
                                            byte[] rByte = BusinessLocalPublicUtils.base64decode(r);
                                            byte[] s2Byte = BusinessLocalPublicUtils.base64decode(s2);
                                            byte[] s3Byte = BusinessLocalPublicUtils.base64decode(s3);
                                            if (rByte == null || rByte.length == 0
                                                    || s2Byte == null || s2Byte.length == 0
                                                    || s3Byte == null || s3Byte.length == 0) {
                                                sendMessageCounter(counterHandler, 101, listNum, "0X00400000");
                                            } else {
                                                // 生成签名值
                                                byte[] signatureRS = getSignature(tokenByte, k1Byte, rByte, s2Byte, s3Byte);
                                                if (signatureRS == null || signatureRS.length == 0) {
                                                    sendMessageCounter(counterHandler, 101, listNum, "0X00850000");
                                                } else {
                                                    // 返回签名值
                                                    String sign = BusinessLocalPublicUtils.base64encode(signatureRS);
                                                    sendMessageCounter(counterHandler, 100, listNum, sign);
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(SocketResponseForm.SocketResponseData error) {
                                    // A server error is still tagged with listNum so that one
                                    // failed item does not hide which batch item it belongs to.
                                    sendMessageCounter(counterHandler, 101, listNum, error.result);
                                }
                            });
                }
            }
        }
    }
}
