package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.owca.asn1.ASN1InputStream;
import com.owca.asn1.ASN1Sequence;
import com.owca.asn1.DERBitString;
import com.owca.asn1.DERInteger;
import com.owca.asn1.DEROctetString;
import com.quatetix.engine.util.Util;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa.SocketResponseRSAForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCounterListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.presenter.SocketRequestPresenter;

/**
 * 商用国密版SDK
 */
public class RequestMethodSM2 {
    private Context mContext;

    public native byte[] stepDecrypt(byte[] first, byte[] second);

    public native byte[] combineDecrypt(byte[] first, byte[] second);

    private native byte[] clientRegister(byte[] input);

    private native byte[] clientBusiness(byte[] input);

    private native byte[] encrypt(byte[] first, byte[] second);

    private native byte[] clientDecrypt(byte[] first, byte[] second);

    private native byte[] combineSign(byte[] first, byte[] second, byte[] third);

    private native boolean verify(byte[] first, byte[] second, byte[] third);

    private BaseCusCertHandler mBaseCusCertHandler = null;
    private BaseBatchBXDecHandler mBaseBatchBXDecHandler = null;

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
        // Invalid arguments are thrown as exceptions. Failures after parsing are reported through
        // baseListener.onError with hex-style codes.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(udid)
                || baseListener == null || encGBSM2DevelopeData == null || encGBSM2DevelopeData.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // The envelope must be a DER SEQUENCE whose element 1 is a SEQUENCE (x, y, hash,
        // ciphertext) and whose element 3 is a BIT STRING. Any other shape throws
        // ClassCastException or an index error to the caller rather than reaching baseListener.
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
        // The integer coordinates are normalised to exactly 32 bytes each, so a value with a
        // leading sign byte or leading zero bytes still fills its slot exactly.
        System.arraycopy(Util.byteConvert32Bytes(pointX.getValue()), 0, decHead, 0, 32);
        System.arraycopy(Util.byteConvert32Bytes(pointY.getValue()), 0, decHead, 32, 32);
        // Only the first 32 bytes of the hash are copied. A shorter hash octet string makes
        // arraycopy throw IndexOutOfBoundsException instead of reporting through the listener.
        System.arraycopy(hashValue.getOctets(), 0, decHead, 64, 32);
        System.arraycopy(encContent.getOctets(), 0, decHead, 96, encContent.getOctets().length);

        String server_str = pinForServer(pin, udid);
        String client_str = keyForClientEncDec(pin, udid);

        // The non-short-circuit '|' evaluates both checks. The result is the same as '||' here
        // because neither check has side effects.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(server_str) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(client_str)) {
            baseListener.onError("0X00880000");
            return;
        }

        // The client key string is unpacked against udid. An empty result means it could not be
        // recovered for this device, and the failure is reported through the listener, not thrown.
        String analyzeEncData = analyzeEncryptedString(udid, client_str);
        if (analyzeEncData.isEmpty()) {
            baseListener.onError("0X00310000");
            return;
        }

        // The first stage of decryption runs locally. The device's partial result and the header
        // are then sent to the server, which performs the second stage.
        byte[] decClientData = clientDecrypt(BusinessLocalPublicUtils.base64decode(analyzeEncData), decHead);
        if (decClientData == null || decClientData.length == 0) {
            baseListener.onError("0X00820000");
            return;
        }
        String decbase64 = BusinessLocalPublicUtils.base64encode(decClientData);
        new SocketRequestPresenter(mContext)
                .decryptGBSM2EnvelopeData(
                        appID, appKey, connectString, udid, server_str, BusinessLocalPublicUtils.base64encode(decHead), decbase64,
                        BusinessLocalPublicUtils.getId(mContext, udid),
                        new SocketResponseListener() {
                            @Override
                            public void onSuccess(Object object) {
                                // Success carries an empty string. The decrypted payload is not
                                // passed back through this callback.
                                sendMessage(100, "");
                            }

                            @Override
                            public void onError(SocketResponseForm.SocketResponseData errorCode) {
                                sendMessage(101, errorCode.result);
                            }
                        });
        // The handler is installed after the request starts. This only works if the presenter
        // delivers its callback asynchronously; a callback that arrives before this line reaches
        // no handler or a stale one.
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
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(udid)
                || baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        new SocketRequestPresenter(mContext).QueryUserByUdid(appID, id, data, udid, connectString,
                BusinessLocalPublicUtils.getId(mContext, udid),
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object object) {
                        // The response object is cast to the SM2 form. If the presenter returns
                        // any other type, this throws a ClassCastException inside the callback.
                        SocketResponseSM2Form responseListForm = (SocketResponseSM2Form) object;
                        String userDetail = JSON.toJSONString(responseListForm.Data.responseInfo);
                        sendMessage(100, userDetail);
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData errorCode) {
                        sendMessage(101, errorCode.result);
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
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(udid) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(connectString) ||
                baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // debugName is derived from appID here, whereas the envelope and query methods derive the
        // id from udid.
        String debugName = BusinessLocalPublicUtils.getId(mContext, appID);
        new SocketRequestPresenter(mContext).systemTime(appID, "SM2", typeID, debugName, udid, connectString, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                // The response is read through the RSA form class even though this is the SM2 SDK,
                // so the presenter must return that type for this request.
                SocketResponseRSAForm responseListForm = (SocketResponseRSAForm) object;
                String systemTime = responseListForm.Data.responseInfo.systemTime;
                System.out.println();
                sendMessage(100, responseListForm.Data.responseInfo.systemTime);
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData errorCode) {
                sendMessage(101, errorCode.result);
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
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(udid) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(connectString) ||
                baseListener == null ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(data)
        ) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        String debugName = BusinessLocalPublicUtils.getId(mContext, appID);
        new SocketRequestPresenter(mContext).checkTOTP(appID, "SM2", typeID, debugName, udid, connectString,data, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                SocketResponseRSAForm responseListForm = (SocketResponseRSAForm) object;
                String totpResult = responseListForm.Data.responseInfo.totpResult;
                System.out.println();
                sendMessage(100, responseListForm.Data.responseInfo.totpResult);
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData errorCode) {
                sendMessage(101, errorCode.result);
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
        // The debName argument is ignored and always overwritten with the id derived from appID.
        // This method also performs no argument validation.
        debName = BusinessLocalPublicUtils.getId(mContext, appID);
        new SocketRequestPresenter(mContext).getKeyIsOut(connectString, appID, debName, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                SocketResponseSM2Form responseListForm = (SocketResponseSM2Form) object;
                SocketResponseSM2Data socketResponseSM2Data = responseListForm.Data;
                sendMessage(100, socketResponseSM2Data.msg);
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData errorCode) {
                sendMessage(101, errorCode.result);
            }
        });
        backListenBaseListener(baseListener);
    }


    /**
     * All handlers hold the Context only weakly. Messages that arrive after the Context is
     * collected are dropped silently, so no listener callback fires.
     */
    private static class BatchSignHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final BatchSignListener mBatchSignListener;

        BatchSignHandler(Context context, BatchSignListener batchSignListener) {
            mContextWeakReference = new WeakReference<>(context);
            mBatchSignListener = batchSignListener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mContextWeakReference.get() != null) {
                switch (msg.what) {
                    case 100:
                        // Code 100 expects a HashMap of names to signatures. A null or non-map
                        // object is reported as error code 0X00440000 instead of success.
                        HashMap name2SignMap = null;
                        try {
                            name2SignMap = (HashMap) msg.obj;
                        } catch (Exception e) {
                            // not a map; reported as an error below
                        }
                        if (name2SignMap != null) {
                            mBatchSignListener.onSuccess(name2SignMap);
                        } else {
                            mBatchSignListener.onError(0, "0X00440000");
                        }
                        break;
                    case 101:
                        // For error messages, msg.arg1 carries the numeric code and msg.obj
                        // carries the text.
                        mBatchSignListener.onError(msg.arg1, (String) msg.obj);
                        break;
                }
            }
        }
    }

    private static class CounterHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final BaseCounterListener mCounterListener;

        CounterHandler(Context context, BaseCounterListener counterListener) {
            mContextWeakReference = new WeakReference<>(context);
            mCounterListener = counterListener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mContextWeakReference.get() != null) {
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

    private static class BaseHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final BaseListener mBaseListener;

        BaseHandler(Context context, BaseListener baseListener) {
            mContextWeakReference = new WeakReference<>(context);
            mBaseListener = baseListener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mContextWeakReference.get() != null) {
                switch (msg.what) {
                    case 100:
                        // An exception thrown by the caller's onSuccess is caught and only
                        // printed, so it does not crash the looper thread.
                        try {
                            mBaseListener.onSuccess((String) msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 101:
                        mBaseListener.onError((String) msg.obj);
                        break;
                }
            }
        }
    }

    private static class BaseCusCertHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final BaseCertListener mBaseCertListener;

        BaseCusCertHandler(Context context, BaseCertListener baseListener) {
            mContextWeakReference = new WeakReference<>(context);
            mBaseCertListener = baseListener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mContextWeakReference.get() != null) {
                switch (msg.what) {
                    case 100:
                        // Both success and failure deliver a CUSCertResponseData; only msg.what
                        // tells them apart.
                        mBaseCertListener.onCertSuccess((CUSCertResponseData) msg.obj);
                        break;
                    case 101:
                        mBaseCertListener.onCertError((CUSCertResponseData) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Unlike the other handlers, this one is a non-static inner class, so it keeps a reference to
     * the enclosing RequestMethodSM2.
     */
    private class BaseBatchBXDecHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final BXBatchEncKeyDecListener mBXBatchEncKeyDecListener;

        BaseBatchBXDecHandler(Context context, BXBatchEncKeyDecListener baseListener) {
            mContextWeakReference = new WeakReference<>(context);
            mBXBatchEncKeyDecListener = baseListener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mContextWeakReference.get() != null) {
                switch (msg.what) {
                    case 100:
                        mBXBatchEncKeyDecListener.onSuccess((List) msg.obj);
                        break;
                    case 101:
                        mBXBatchEncKeyDecListener.onError((String) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Messages are sent only if a handler has been installed. Before the matching backListen call,
     * results are discarded without notice.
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
     * Each call replaces the previous handler. With overlapping requests, an earlier request's
     * result is delivered to the most recently registered listener.
     */
    private void setCusCertBaseHandler(BaseCusCertHandler handler) {
        this.mBaseCusCertHandler = handler;
    }


    private void backListenBaseCusCertListener(BaseCertListener baseCertListener) {
        setCusCertBaseHandler(new BaseCusCertHandler(mContext, baseCertListener));
    }

    /**
     * The data is passed as a plain Object. For code 100 the handler casts it to List, and for
     * code 101 it casts it to String.
     */
    private void sendBatchBXDecMessage(int flag, Object data) {
        if (mBaseBatchBXDecHandler != null) {
            Message message = new Message();
            message.what = flag;
            message.obj = data;
            mBaseBatchBXDecHandler.sendMessage(message);
        }
    }

    private void setBaseBatchBXDecHandler(BaseBatchBXDecHandler handler) {
        this.mBaseBatchBXDecHandler = handler;
    }

    /**
     * The handler is created on the thread that calls this method. The Handler constructor needs
     * that thread to have a Looper, and callbacks then run on that thread.
     */
    private void backListenBaseBatchBXDecHandler(BXBatchEncKeyDecListener listener) {
        setBaseBatchBXDecHandler(new BaseBatchBXDecHandler(mContext, listener));
    }

}
