/*
 * Builds certificate-service requests from an account record and sends them as JSON over a socket,
 * handing the reply to a caller-supplied listener. Each public method fills a request bean, wraps
 * it in a BaseCertRequest and passes it to requestAndCallback, which serializes it with Gson,
 * checks a boolean resource and starts a SocketRequestUtil. Device id, package name and
 * brand/system string are read once in the constructor and reused for every request from the same
 * instance. The account PIN is joined with the username and turned into a Base64 SM3 digest by
 * pinForServer before being sent.
 */
package quatetix.saas.mobileshield.sdk.cert.base.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quatetix.engine.sm.SM3Digest;

import java.lang.ref.WeakReference;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.SocketRequestUtil;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseCertRequest;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertRequest;
import quatetix.saas.mobileshield.sdk.cert.hg.bean.request.HgCertRequest;
import quatetix.saas.mobileshield.sdk.cert.sdca.bean.request.SDCACertRequest;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.DoOtherRequestData;

/**
 * 证书请求类
 */
public class SDCACertRequestPresenter {
    /**
     * Held strongly for the presenter's lifetime; requestAndCallback uses it to read the boolean
     * resource, build SocketRequestUtil and create the SocketHandler.
     */
    private Context mContext;//上下文

    /**
     * Copied into every CertOperate request and into the customs revoke request.
     */
    private String udid;//设备号
    /**
     * Sent as the appId of CertOperate requests; the customs revoke request does not carry it.
     */
    private String appId;//包名
    /**
     * Value of BusinessLocalPublicUtils.getBrandSysSdkVersion(), sent with every CertOperate
     * request.
     */
    private String phoneBrand;//手机版本系统

    /**
     * Resolves the three device values once, so later changes to them are not seen by an existing
     * instance.
     */
    public SDCACertRequestPresenter(Context context) {
        this.mContext = context;
        udid = BusinessLocalPublicUtils.getId(context, null);
        appId = BusinessLocalPublicUtils.getPackageName(mContext);
        phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
    }

    /**
     * 预留接口，当前为空实现
     */
    public void random(SDCACertRequest request, CertBusData busData,
                          SocketResponseListener listener, Class<SocketResponseSM2Form> resultBean) {
    }

    /**
     * SXCA随机串
     *
     * @param listener      返回接口
     * @param resutBean     Bean类
     */
    public void SXCAGetServerRandom(SocketResponseListener listener, Class resutBean) {
        // Sends a request with only its command set; no account, PIN or device fields are filled.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();

        // Gson skips null fields by default because serializeNulls is not enabled, so unset
        // reference fields of CertRequest are left out of the JSON.
        certRequest.command = "RandomSXCA";

        baseCertRequest.Data = certRequest;

        requestAndCallback(baseCertRequest, listener, resutBean);
    }



    /**
     * @param mshieldInfo  证书账号信息
     * @param certData     BaseRequestData对象，请求证书第三方时的相关参数
     * @param listener     返回接口
     * @param resutBean    Bean类
     */
    public void generateCertWithP10(
            BaseMSInfo mshieldInfo, BaseRequestData certData,
            SocketResponseListener listener, Class resutBean) {
        // Shared pattern for the CertOperate methods below: copy account fields, hash the PIN, set
        // command and certCommand, attach certData and device values, then send.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();

        certRequest.companyId = mshieldInfo.companyId;
        certRequest.secretKey = mshieldInfo.secretKey;
        certRequest.keyLen = mshieldInfo.algLength;
        // The match is exact and case-sensitive, and keyType must not be null or equals throws;
        // "SM2" is sent unchanged, any other value becomes "RSA" plus the length, e.g. algLength
        // 2048 gives "RSA2048".
        if (mshieldInfo.keyType.equals("SM2")) {
            certRequest.keyType = mshieldInfo.keyType;
        } else {
            certRequest.keyType = "RSA" + mshieldInfo.algLength;
        }
        // The username fills both userId and username.
        certRequest.userId = mshieldInfo.username;
        certRequest.username = mshieldInfo.username;
        // The PIN is sent only as a digest of PIN followed by username, e.g. pin "123456" and user
        // "alice" hash the text "123456alice".
        certRequest.pin = pinForServer(mshieldInfo.pin, mshieldInfo.username);
        // command selects the generic certificate operation and certCommand names the specific
        // action.
        certRequest.command = "CertOperate";
        certRequest.certCommand = "GenerateCertThird";
        certRequest.appId = appId;
        // certData is nested inside the request and serialized by the same Gson call.
        certRequest.certData = certData;

        // Values captured in the constructor, not re-read per request.
        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;

        baseCertRequest.Data = certRequest;

        // Returns right after the request is started; the result reaches the listener later
        // through SocketHandler.
        requestAndCallback(baseCertRequest, listener, resutBean);
    }

    /**
     *更新证书请求
     * @param mshieldInfo  证书账号信息
     * @param certData     BaseRequestData对象，请求证书第三方时的相关参数
     * @param listener     返回接口
     * @param resutBean    Bean类
     */
    public void updateCertWithP10(
            BaseMSInfo mshieldInfo, BaseRequestData certData,
            SocketResponseListener listener, Class resutBean) {
        // Same fields as generateCertWithP10; only certCommand differs.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();

        certRequest.companyId = mshieldInfo.companyId;
        certRequest.secretKey = mshieldInfo.secretKey;
        certRequest.keyLen = mshieldInfo.algLength;
        if (mshieldInfo.keyType.equals("SM2")) {
            certRequest.keyType = mshieldInfo.keyType;
        } else {
            certRequest.keyType = "RSA" + mshieldInfo.algLength;
        }
        certRequest.userId = mshieldInfo.username;
        certRequest.username = mshieldInfo.username;
        certRequest.pin = pinForServer(mshieldInfo.pin, mshieldInfo.username);
        certRequest.command = "CertOperate";
        certRequest.certCommand = "UpdateCertThird";
        certRequest.appId = appId;
        certRequest.certData = certData;

        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;

        baseCertRequest.Data = certRequest;

        requestAndCallback(baseCertRequest, listener, resutBean);
    }



    /**
     *冻结证书请求
     * @param mshieldInfo  证书账号信息
     * @param certData     BaseRequestData对象，请求证书第三方时的相关参数
     * @param listener     返回接口
     * @param resutBean    Bean类
     */
    public void freezeCert(
            BaseMSInfo mshieldInfo, BaseRequestData certData,
            SocketResponseListener listener, Class resutBean) {
        // Same field set as the other CertOperate methods; only certCommand differs.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();

        certRequest.companyId = mshieldInfo.companyId;
        certRequest.secretKey = mshieldInfo.secretKey;
        certRequest.keyLen = mshieldInfo.algLength;
        if (mshieldInfo.keyType.equals("SM2")) {
            certRequest.keyType = mshieldInfo.keyType;
        } else {
            certRequest.keyType = "RSA" + mshieldInfo.algLength;
        }
        certRequest.userId = mshieldInfo.username;
        certRequest.username = mshieldInfo.username;
        certRequest.pin = pinForServer(mshieldInfo.pin, mshieldInfo.username);
        certRequest.command = "CertOperate";
        certRequest.certCommand = "FreezeCertThird";
        certRequest.appId = appId;
        certRequest.certData = certData;

        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;

        baseCertRequest.Data = certRequest;

        requestAndCallback(baseCertRequest, listener, resutBean);
    }

    /**
     *解冻证书请求
     * @param mshieldInfo  证书账号信息
     * @param certData     BaseRequestData对象，请求证书第三方时的相关参数
     * @param listener     返回接口
     * @param resutBean    Bean类
     */
    public void thawCert(
            BaseMSInfo mshieldInfo, BaseRequestData certData,
            SocketResponseListener listener, Class resutBean) {
        // keyLen is assigned after keyType here; the order does not change the JSON content.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();

        certRequest.companyId = mshieldInfo.companyId;
        certRequest.secretKey = mshieldInfo.secretKey;
        if (mshieldInfo.keyType.equals("SM2")) {
            certRequest.keyType = mshieldInfo.keyType;
        } else {
            certRequest.keyType = "RSA" + mshieldInfo.algLength;
        }
        certRequest.keyLen = mshieldInfo.algLength;
        certRequest.userId = mshieldInfo.username;
        certRequest.username = mshieldInfo.username;
        certRequest.pin = pinForServer(mshieldInfo.pin, mshieldInfo.username);
        certRequest.command = "CertOperate";
        certRequest.certCommand = "ThawCertThird";
        certRequest.appId = appId;
        certRequest.certData = certData;

        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;

        baseCertRequest.Data = certRequest;

        requestAndCallback(baseCertRequest, listener, resutBean);
    }

    /**
     *注销证书请求
     * @param mshieldInfo  证书账号信息
     * @param certData     BaseRequestData对象，请求证书第三方时的相关参数
     * @param listener     返回接口
     * @param resutBean    Bean类
     */
    public void revokeCert(
            BaseMSInfo mshieldInfo, BaseRequestData certData,
            SocketResponseListener listener, Class resutBean) {
        // Same field set as the other CertOperate methods; only certCommand differs.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();

        certRequest.companyId = mshieldInfo.companyId;
        certRequest.secretKey = mshieldInfo.secretKey;
        certRequest.keyLen = mshieldInfo.algLength;
        if (mshieldInfo.keyType.equals("SM2")) {
            certRequest.keyType = mshieldInfo.keyType;
        } else {
            certRequest.keyType = "RSA" + mshieldInfo.algLength;
        }
        certRequest.userId = mshieldInfo.username;
        certRequest.username = mshieldInfo.username;
        certRequest.pin = pinForServer(mshieldInfo.pin, mshieldInfo.username);
        certRequest.command = "CertOperate";
        certRequest.certCommand = "RevokeCertThird";
        certRequest.appId = appId;
        certRequest.certData = certData;

        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;

        baseCertRequest.Data = certRequest;

        requestAndCallback(baseCertRequest, listener, resutBean);
    }


    /**
     * 海关注销证书
     * @param listener     返回接口
     * @param resutBean    Bean类
     */
    public void revokeCertHg(BaseMSInfo mshieldInfo, CertBusData cerData,
                             SocketResponseListener listener, Class resutBean) {
        // Uses HgCertRequest and its own command instead of CertOperate, taking most fields from
        // cerData; appId and phoneBrand are not set.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        HgCertRequest certRequest = new HgCertRequest();

        certRequest.udid = udid;

        certRequest.seqNumber = cerData.seqNumber;
        certRequest.idNumber = cerData.idNumber;
        certRequest.unitedNo = cerData.unitedNo;
        // The client type is a fixed literal, not taken from cerData.
        certRequest.clientType = "android";
        certRequest.appType = cerData.appType;
        certRequest.userId = mshieldInfo.username;
        certRequest.keyLen = mshieldInfo.algLength;
        certRequest.cardType = cerData.cardType;
        // Same key-type rule as the CertOperate methods: exactly "SM2" passes through, anything
        // else becomes "RSA" plus algLength.
        if (mshieldInfo.keyType.equals("SM2")) {
            certRequest.keyType = mshieldInfo.keyType;
        } else {
            certRequest.keyType = "RSA" + mshieldInfo.algLength;
        }
        certRequest.opName = cerData.opName;
        certRequest.secretKey = mshieldInfo.secretKey;
        certRequest.command = "RevokeCertHg";
        // The pin is copied from mshieldInfo without going through pinForServer.
        certRequest.pin = mshieldInfo.pin;
        certRequest.companyId = mshieldInfo.companyId;
        certRequest.depType = cerData.depType;
        certRequest.idType = cerData.idType;
        certRequest.depInCode = cerData.depInCode;
        certRequest.operType = cerData.operType;

        baseCertRequest.Data = certRequest;

        requestAndCallback(baseCertRequest, listener, resutBean);
    }

    /**
     *延期证书请求
     * @param mshieldInfo  证书账号信息
     * @param certData     BaseRequestData对象，请求证书第三方时的相关参数
     * @param listener     返回接口
     * @param resutBean    Bean类
     */
    public void delayCert(
            BaseMSInfo mshieldInfo, BaseRequestData certData,
            SocketResponseListener listener, Class resutBean) {
        // Same field set as the other CertOperate methods; only certCommand differs.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();

        certRequest.companyId = mshieldInfo.companyId;
        certRequest.secretKey = mshieldInfo.secretKey;
        certRequest.keyLen = mshieldInfo.algLength;
        if (mshieldInfo.keyType.equals("SM2")) {
            certRequest.keyType = mshieldInfo.keyType;
        } else {
            certRequest.keyType = "RSA" + mshieldInfo.algLength;
        }
        certRequest.userId = mshieldInfo.username;
        certRequest.username = mshieldInfo.username;
        certRequest.pin = pinForServer(mshieldInfo.pin, mshieldInfo.username);
        certRequest.command = "CertOperate";
        certRequest.certCommand = "DelayCertThird";
        certRequest.appId = appId;
        certRequest.certData = certData;

        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;

        baseCertRequest.Data = certRequest;

        requestAndCallback(baseCertRequest, listener, resutBean);
    }


    /**
     *恢复证书请求
     * @param mshieldInfo  证书账号信息
     * @param certData     BaseRequestData对象，请求证书第三方时的相关参数
     * @param listener     返回接口
     * @param resutBean    Bean类
     */
    public void recoverCertThird(
            BaseMSInfo mshieldInfo, BaseRequestData certData,
            SocketResponseListener listener, Class resutBean) {
        // Same field set as the other CertOperate methods; only certCommand differs.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();

        certRequest.companyId = mshieldInfo.companyId;
        certRequest.secretKey = mshieldInfo.secretKey;
        certRequest.keyLen = mshieldInfo.algLength;
        if (mshieldInfo.keyType.equals("SM2")) {
            certRequest.keyType = mshieldInfo.keyType;
        } else {
            certRequest.keyType = "RSA" + mshieldInfo.algLength;
        }
        certRequest.userId = mshieldInfo.username;
        certRequest.username = mshieldInfo.username;
        certRequest.pin = pinForServer(mshieldInfo.pin, mshieldInfo.username);
        certRequest.command = "CertOperate";
        certRequest.certCommand = "RecoverCertThird";
        certRequest.appId = appId;
        certRequest.certData = certData;

        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;

        baseCertRequest.Data = certRequest;

        requestAndCallback(baseCertRequest, listener, resutBean);
    }

    /**
     *证书重申请请求
     * @param mshieldInfo  证书账号信息
     * @param certData     BaseRequestData对象，请求证书第三方时的相关参数
     * @param listener     返回接口
     * @param resutBean    Bean类
     */
    public void reissueCert(
            BaseMSInfo mshieldInfo, BaseRequestData certData,
            SocketResponseListener listener, Class resutBean) {
        // Sends certCommand ReapplyCertThird; all other fields match the other CertOperate
        // methods.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();

        certRequest.companyId = mshieldInfo.companyId;
        certRequest.secretKey = mshieldInfo.secretKey;
        certRequest.keyLen = mshieldInfo.algLength;
        if (mshieldInfo.keyType.equals("SM2")) {
            certRequest.keyType = mshieldInfo.keyType;
        } else {
            certRequest.keyType = "RSA" + mshieldInfo.algLength;
        }
        certRequest.userId = mshieldInfo.username;
        certRequest.username = mshieldInfo.username;
        certRequest.pin = pinForServer(mshieldInfo.pin, mshieldInfo.username);
        certRequest.command = "CertOperate";
        certRequest.certCommand = "ReapplyCertThird";
        certRequest.appId = appId;
        certRequest.certData = certData;

        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;

        baseCertRequest.Data = certRequest;

        requestAndCallback(baseCertRequest, listener, resutBean);
    }

    /**
     *修改证书绑定信息请求
     * @param mshieldInfo  证书账号信息
     * @param certData     BaseRequestData对象，请求证书第三方时的相关参数
     * @param listener     返回接口
     * @param resutBean    Bean类
     */
    public void changeCertUserInfo(
            BaseMSInfo mshieldInfo, BaseRequestData certData,
            SocketResponseListener listener, Class resutBean) {
        // Sends certCommand UpdateCertUserInfoThird; all other fields match the other CertOperate
        // methods.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();

        certRequest.companyId = mshieldInfo.companyId;
        certRequest.secretKey = mshieldInfo.secretKey;
        certRequest.keyLen = mshieldInfo.algLength;
        if (mshieldInfo.keyType.equals("SM2")) {
            certRequest.keyType = mshieldInfo.keyType;
        } else {
            certRequest.keyType = "RSA" + mshieldInfo.algLength;
        }
        certRequest.userId = mshieldInfo.username;
        certRequest.username = mshieldInfo.username;
        certRequest.pin = pinForServer(mshieldInfo.pin, mshieldInfo.username);
        certRequest.command = "CertOperate";
        certRequest.certCommand = "UpdateCertUserInfoThird";
        certRequest.appId = appId;
        certRequest.certData = certData;

        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;

        baseCertRequest.Data = certRequest;

        requestAndCallback(baseCertRequest, listener, resutBean);
    }


    /**
     * Static so it holds no reference to the presenter; it turns socket results, delivered as
     * Messages, into listener callbacks.
     */
    private static class SocketHandler extends Handler {
        /**
         * A weak reference, so a pending reply does not keep the Context alive.
         */
        private final WeakReference<Context> mContextWeakReference;

        private final SocketResponseListener listener;

        /**
         * The implicit Handler() super call binds to the calling thread's Looper and throws if
         * that thread has none, so requestAndCallback must run on a Looper thread.
         */
        SocketHandler(Context context, SocketResponseListener listener) {
            mContextWeakReference = new WeakReference<Context>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // If the Context has been collected, the message is dropped and the listener gets no
            // callback.
            Context mContext = mContextWeakReference.get();

            if (mContext != null) {
                SocketResponseForm.SocketResponseData result;
                switch (msg.what) {
                    // 100000 routes to onError with msg.obj cast to SocketResponseData; a
                    // different obj type here would throw ClassCastException.
                    case 100000:
                        result = (SocketResponseForm.SocketResponseData) msg.obj;
                        listener.onError(result);
                        break;
                    // 100001 passes msg.obj to onSuccess unchanged; any other what value is
                    // ignored.
                    case 100001:
                        listener.onSuccess(msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * 用户的密码(摘要)
     *
     * @param pin      密码
     * @param username 用户id
     * @return 用户密码摘要
     */
    private String pinForServer(String pin, String username) {
        // A null pin or username is concatenated as the text "null" rather than failing.
        return hashText(pin + username);//摘要
    }

    /**
     * 请求并返回
     *
     * @param baseRequestForm 请求的数据
     * @param listener        返回接口
     * @param resutBean       Bean类
     */
    private void requestAndCallback(
            Object baseRequestForm, SocketResponseListener listener, Class resutBean) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // Stays false when the resource lookup throws, so a missing or unreadable resource still
        // allows sending.
        boolean isUseGuoMi = false;
        try {
            isUseGuoMi = mContext.getResources().getBoolean(R.bool.guomi_ssl);
        } catch (Exception e) {
        }
        // A request is sent only when the guomi_ssl resource is false or could not be read.
        if (!isUseGuoMi) {
            // Each call builds a new SocketRequestUtil and handler, so concurrent requests keep
            // separate listeners.
            SocketRequestUtil socketUtil = new SocketRequestUtil(mContext)
                    .setRequestJson(gson.toJson(baseRequestForm))
                    .setResultBean(resutBean)
                    .setHandler(new SocketHandler(mContext, listener));

            // Starts the request; the handler then routes its Message to the listener on this
            // thread's Looper.
            socketUtil.start();
        }
    }

    /**
     * 证书合法性核验接口
     *
     * @param mshieldInfo  证书账号信息
     * @param certData     BaseRequestData对象，请求证书第三方时的相关参数
     * @param listener     返回接口
     * @param resutBean    Bean类
     */
    public void certValid(BaseMSInfo mshieldInfo, DoOtherRequestData certData,
                          SocketResponseListener listener, Class resutBean) {
        // Same as the other CertOperate methods, except certData is a DoOtherRequestData and
        // certCommand is CertLegal.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();

        certRequest.companyId = mshieldInfo.companyId;
        certRequest.secretKey = mshieldInfo.secretKey;
        certRequest.keyLen = mshieldInfo.algLength;
        if (mshieldInfo.keyType.equals("SM2")) {
            certRequest.keyType = mshieldInfo.keyType;
        } else {
            certRequest.keyType = "RSA" + mshieldInfo.algLength;
        }
        certRequest.userId = mshieldInfo.username;
        certRequest.username = mshieldInfo.username;
        certRequest.pin = pinForServer(mshieldInfo.pin, mshieldInfo.username);
        certRequest.command = "CertOperate";
        certRequest.certCommand = "CertLegal";
        certRequest.appId = appId;
        certRequest.certData = certData;

        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;

        baseCertRequest.Data = certRequest;

        requestAndCallback(baseCertRequest, listener, resutBean);
    }


    /**
     * 其余未预留方法接口
     * @param mshieldInfo  证书账号信息
     * @param certCommand  自定义的请求命令
     * @param certData     BaseRequestData对象，请求证书第三方时的相关参数
     * @param listener     返回接口
     * @param resutBean    Bean类
     */
    public void outData(BaseMSInfo mshieldInfo,String certCommand, BaseRequestData certData,
                          SocketResponseListener listener, Class resutBean) {
        // Generic CertOperate sender for actions without their own method; the caller chooses
        // certCommand.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();

        certRequest.companyId = mshieldInfo.companyId;
        certRequest.secretKey = mshieldInfo.secretKey;
        certRequest.keyLen = mshieldInfo.algLength;
        if (mshieldInfo.keyType.equals("SM2")) {
            certRequest.keyType = mshieldInfo.keyType;
        } else {
            certRequest.keyType = "RSA" + mshieldInfo.algLength;
        }
        certRequest.userId = mshieldInfo.username;
        certRequest.username = mshieldInfo.username;
        certRequest.pin = pinForServer(mshieldInfo.pin, mshieldInfo.username);
        certRequest.command = "CertOperate";
        // Passed through unchecked; a null value is left out of the JSON.
        certRequest.certCommand = certCommand;
        certRequest.appId = appId;
        certRequest.certData = certData;

        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;

        baseCertRequest.Data = certRequest;

        requestAndCallback(baseCertRequest, listener, resutBean);
    }


    /**
     * 获得用户密码的摘要
     *
     * @param text 密码
     */
    private String hashText(String text) {
        // Digest used for PIN transmission, so the server-side comparison depends on the same
        // input bytes and encoding.
        byte[] pinHash;
        // getBytes() uses the platform default charset, which on Android is UTF-8, so non-ASCII
        // PINs hash their UTF-8 bytes.
        byte[] value = text.getBytes();
        //生成摘要
        pinHash = new byte[32];
        // SM3 produces a 256-bit digest, which fills exactly the 32-byte buffer.
        SM3Digest md = new SM3Digest();
        md.update(value, 0, value.length);
        // Writes the 32-byte digest at offset 0 of pinHash.
        md.doFinal(pinHash, 0);
        // Standard Base64 of 32 bytes is 44 characters, the last being one '=' pad.
        return BusinessLocalPublicUtils.base64encode(pinHash);
    }
}
