package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.presenter.SocketRequestPresenter;

/**
 * SM2 协同签名相关请求：消息回调句柄、密钥生成及获取token。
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
    private Context mContext;
    //正常成功返回100
    private static final int NORMAL_OK = 100;
    //普通的请求返回异常101
    private static final int NORMAL_ERROR = 101;
    //SM2加密原文过长
    private final static int SM2_ENC_DATA_NO_SHORTER = 97;
    //各种回调函数句柄
    private BaseHandler mNormalHandler = null;
    private BatchSignHandler mBatchHandler = null;
    private BaseCusCertHandler mBaseCusCertHandler = null;
    private BaseBatchBXDecHandler mBaseBatchBXDecHandler = null;

    private Map<String, String> headers = null;

    public RequestMethodSM2(Context context) {
        mContext = context;
    }

    static {
        // The native library must load before any instance method can call into it. If it fails to
        // load, class initialisation fails.
        System.loadLibrary("SM2Partition");
    }

    /**
     * The headers are stored as given and returned for chaining. Null is accepted.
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

        // Missing required arguments are thrown instead of reported, because the listener itself
        // may be the missing one. productId, productKey and productPassword are not checked.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(location) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(orgCode) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(email) || listener == null) {

            // Callers must catch this. No request is sent and the listener is not called.
            throw new Exception("parameterIsEmptyOrNull");
        } else {
            //生成D1和P1
            byte[] key = getD1AndP1();
            // Native key generation returning null or nothing is reported as 0X00860000 through
            // the listener, not thrown.
            if (key == null || key.length == 0) {
                listener.onError("0X00860000");
                return;
            }

            //从公钥中获取P点
            EccKeyPair pair = null;
            try {
                // The parser may throw on malformed key bytes. The exception is caught and leaves
                // pair null, so the check below handles it.
                pair = new EccKeyPair(key);
            } catch (Exception e) {

            }

            // Any failure to parse the generated key material, including an exception swallowed
            // above, ends here with 0X00860000.
            if (pair == null || pair.getD() == null || pair.getD().length == 0
                    || pair.getEccPoint().toByte() == null || pair.getEccPoint().toByte().length == 0) {
                listener.onError("0X00860000");
                return;
            }
            // D1 is kept only on this device and is never part of the request. Only its public
            // point P1 goes to the server.
            final String d1 = BusinessLocalPublicUtils.base64encode(pair.getD());
            String p = BusinessLocalPublicUtils.base64encode(pair.getEccPoint().toByte());

            // The device id is derived per user. The same value is sent to the server and stored
            // with the key, so both must use the same userName.
            final String androidID = BusinessLocalPublicUtils.getId(mContext, userName);

            // The PIN is turned into two separate values: one for the server and one for local
            // encryption. If either comes back empty, the method stops with 0X00880000 and sends
            // nothing.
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
                        // This P is the server's value. It shadows the local P1 that was sent in
                        // the request.
                        String p = socketResponseForm.Data.responseInfo.p;

                        // An empty or missing P in an otherwise successful reply counts as error
                        // 0X00200000, and nothing is saved.
                        if (p == null || p.isEmpty()) {
                            sendMessage(NORMAL_ERROR, "0X00200000");
                        } else {
                            // Both the local D1 and the server's P must be stored before success
                            // is reported. A failed save turns a good server reply into
                            // 0X00300000.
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

                presenter.generateKeySM2(companyId, productId, productKey, productPassword,
                        userName, loUserPin, p, androidID,
                        email, location, orgCode, responseListener);

                // The listener is registered after the request is sent. Both success and error
                // paths of responseListener report through sendMessage, never through the listener
                // directly.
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
        // This overload needs only companyId, userName, pin and the listener. Unlike the longer
        // overload, email, location and orgCode are not sent.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        } else {
            //生成D1和P1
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
            String p = BusinessLocalPublicUtils.base64encode(pair.getEccPoint().toByte());

            final String androidID = BusinessLocalPublicUtils.getId(mContext, userName);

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

                        String p = socketResponseForm.Data.responseInfo.p;

                        if (p == null || p.isEmpty()) {
                            sendMessage(NORMAL_ERROR, "0X00200000");
                        } else {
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

                // The same flow as the longer overload, with the identity fields left out of the
                // request.
                presenter.generateKeySM2(companyId, productId, productKey, productPassword,
                        userName, loUserPin, p, androidID, responseListener);

                backListenBaseListener(listener);
            }
        }
    }

    /**
     * This registers the user and key, then requests certificates in a second step. Both must
     * succeed for onSuccess to fire.
     */
    public void generateUserAndKeySM2(String companyId, String packageName, String secretKey,
                                        String productPassword, String userName, String pin,
                                        String cardNum, String phone, String email, String cardType,
                                        BaseListener listener) throws Exception {
        // Only companyId, userName, pin and the listener are required. The other fields are passed
        // on even when empty.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // The stored SM2 256-bit public key, if any, is sent as a backup key with the
        // registration.
        HashMap<String, String> pubkeyHM = BusinessLocalPublicUtils.readPubKey(mContext, userName,
                "SM2", SM2_KEY_LENGTH);

        String backupPubKey = null;

        if (pubkeyHM != null) {
            backupPubKey = pubkeyHM.get("PUBKEYSM2256");
        }

        // Key generation happens before the PIN checks, so a bad PIN still costs one key
        // generation.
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
        final String p = BusinessLocalPublicUtils.base64encode(pair.getEccPoint().toByte());
        final String androidID = BusinessLocalPublicUtils.getId(mContext, userName);

        final String loUserPin = pinForServer(pin, userName);
        final String pinKey = keyForClientEncDec(pin, userName);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(loUserPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinKey)) {
            listener.onError("0X00880000");
            return;
        } else {
            SocketRequestPresenter presenter = new SocketRequestPresenter(mContext);
            SocketResponseListener responseListener = new SocketResponseListener() {
                @Override
                public void onSuccess(Object object) {
                    SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) object;
                    String p = socketResponseForm.Data.responseInfo.p;
                    if (p == null || p.isEmpty()) {
                        // 101 equals NORMAL_ERROR. Literal and constant are interchangeable here.
                        sendMessage(101, "0X00200000");
                    } else {
                        //保存d1和服务器返回的P
                        boolean isSaveOk = saveDAndP(userName, pinKey, d1, androidID, p);
                        // Only after the local save succeeds is the second request (for the
                        // certificates) sent. If the save fails, no certificate request is made
                        // and the caller gets 0X00300000.
                        if (true == isSaveOk) {
                            SocketRequestPresenter presenter = new SocketRequestPresenter(mContext);
                            SocketResponseListener responseListener = new SocketResponseListener() {
                                @Override
                                public void onSuccess(Object object) {
                                    SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) object;
                                    SocketResponseSM2Data.ResponseCert responseCert = socketResponseForm.Data.responseCert;
                                    if (responseCert == null || BusinessLocalPublicUtils.parameterIsEmptyOrNull(responseCert.encCert)
                                            || BusinessLocalPublicUtils.parameterIsEmptyOrNull(responseCert.encPrivateKey)
                                            || BusinessLocalPublicUtils.parameterIsEmptyOrNull(responseCert.signCert)) {
                                        // This failure goes straight to the caller's listener on
                                        // the current thread, not through sendMessage. It carries
                                        // the result code of the certificate response.
                                        listener.onError(socketResponseForm.Data.result);
                                        return;
                                    }

                                    // Success reports the P returned by the first request,
                                    // captured from the enclosing onSuccess, and not any
                                    // certificate field. The certificates are only checked for
                                    // presence here and are not passed back.
                                    sendMessage(NORMAL_OK, p);
                                }

                                @Override
                                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                                    // Certificate request errors also bypass sendMessage and reach
                                    // the caller's listener directly.
                                    listener.onError(socketResponseData.result);
                                }
                            };

                            // The device id is computed again here instead of reusing androidID.
                            // Both come from the same call with the same userName.
                            presenter.genSM2CertZXSM2(companyId, packageName, secretKey, userName, loUserPin,
                                    BusinessLocalPublicUtils.getId(mContext, userName), cardNum, phone, email, cardType, responseListener);
                        } else {
                            sendMessage(101, "0X00300000");
                        }
                    }
                }

                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                    sendMessage(101, socketResponseData.result);
                }
            };
            // The backup public key may be null when nothing was stored for this user under
            // PUBKEYSM2256. It is sent as is in that case.
            presenter.generateUserAndKeySM2(companyId, packageName, secretKey, productPassword, userName,
                    loUserPin, p, androidID, backupPubKey, responseListener);

            // The caller's listener is handed over only after the request has been issued. All
            // outcomes reported through sendMessage rely on this call having run.
            backListenBaseListener(listener);
        }
    }

    //获取token
    public void getToken(String companyId, String productId, String productKey, String userName, String pin,
                           BaseListener listener) throws Exception {
        // getToken needs the same inputs as key generation because the request carries a fresh
        // public point and the server PIN.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        } else {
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
            // Only the public point is used here. The new D1 is discarded and nothing is saved.
            String p = BusinessLocalPublicUtils.base64encode(pair.getEccPoint().toByte());

            final String androidID = BusinessLocalPublicUtils.getId(mContext, userName);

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
                        // The token is passed as is. A null token still goes out as a success.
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
     * The handler holds the context weakly, so messages that arrive after the context is collected
     * are dropped silently. The listener is held strongly.
     */
    private static class BaseHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final BaseListener mBaseListener;

        BaseHandler(Context mContext, BaseListener mBaseListener) {
            this.mContextWeakReference = new WeakReference<>(mContext);
            this.mBaseListener = mBaseListener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context loContext = this.mContextWeakReference.get();
            if (loContext != null) {
                switch (msg.what) {
                    // A result that is not a String causes a ClassCastException. It is caught and
                    // printed, and the listener is not called.
                    case NORMAL_OK: {
                        try {
                            String Result = (String) msg.obj;
                            mBaseListener.onSuccess(Result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }

                    // Here a non-String obj is not caught.
                    case NORMAL_ERROR: {
                        String Result = (String) msg.obj;
                        mBaseListener.onError(Result);
                        break;
                    }

                    default: {
                        break;
                    }
                }

            }
        }
    }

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
                        // A missing or wrongly typed batch result is turned into error 0X00440000
                        // with code 0.
                        HashMap loSignatureArray = null;

                        try {
                            loSignatureArray = (HashMap) msg.obj;
                        } catch (Exception e) {
                        }

                        if (loSignatureArray != null) {
                            mBatchSignListener.onSuccess(loSignatureArray);
                        } else {
                            mBatchSignListener.onError(0, "0X00440000");
                        }

                        break;
                    }

                    case NORMAL_ERROR: {
                        // arg1 carries a numeric error code alongside the string message.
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
                        // The same CUSCertResponseData type is used for success and for failure.
                        CUSCertResponseData loCusCert = (CUSCertResponseData) msg.obj;
                        mBaseCertListener.onCertSuccess(loCusCert);
                        break;
                    }

                    case NORMAL_ERROR: {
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
     * Unlike the other handlers, this one is an inner class and keeps a reference to the enclosing
     * RequestMethodSM2.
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
                        List encDec = (List) msg.obj;
                        mBXBatchEncKeyDecListener.onSuccess(encDec);
                        break;
                    }

                    case NORMAL_ERROR: {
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
}
