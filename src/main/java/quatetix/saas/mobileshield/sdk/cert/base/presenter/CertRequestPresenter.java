/*
 * Builds certificate requests and sends them as JSON over a socket, passing the reply to a
 * SocketResponseListener on the handler's thread. The constructor reads a device id, the package
 * name and a brand/system string once. Each builder fills a CertRequest (an HgCertRequest for
 * revokeCertHg) from BaseMSInfo, these cached values and the caller's data, wraps it as the Data
 * of a BaseCertRequest, and hands it to requestAndCallback. Most builders differ only in their
 * certCommand string and replace the raw PIN with a Base64 SM3 hash of PIN plus username.
 * requestAndCallback serialises the wrapper with Gson and starts a SocketRequestUtil whose
 * SocketHandler maps result codes to onError or onSuccess.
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
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.SocketRequestUtil;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseCertRequest;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertRequest;
import quatetix.saas.mobileshield.sdk.cert.base.data.LocalConstants;
import quatetix.saas.mobileshield.sdk.cert.hg.bean.request.HgCertRequest;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.DoOtherRequestData;

/**
 * Description:
 * 申请之前需要操作的请求类
 */

public class CertRequestPresenter {
    /**
     * Device identifier from BusinessLocalPublicUtils.getId, read once; every builder except
     * SXCAGetServerRandom copies it into udid.
     */
    private String udid;
    /**
     * Package name, sent as appId only by the CertRequest builders that carry account data;
     * revokeCertHg and SXCAGetServerRandom do not set it.
     */
    private String appId;
    /**
     * Brand, system and SDK version string, sent as phoneBrand under the same rule as appId.
     */
    private String phoneBrand;
    /**
     * Held strongly for the presenter's lifetime and used to read the guomi_ssl flag, to build
     * SocketRequestUtil and to create each SocketHandler, which keeps only a weak reference.
     */
    private Context mContext;

    /**
     * The device values are captured here once, so every request from one presenter carries the
     * same udid, appId and phoneBrand.
     */
    public CertRequestPresenter(Context context) {
        this.mContext = context;
        //获取手机硬件信息
        udid = BusinessLocalPublicUtils.getId(mContext, null);
        //获取APP包名
        appId = BusinessLocalPublicUtils.getPackageName(mContext);
        //获取手机系统信息
        phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
    }

    /*******************************CertCommand参数 开始**************************/
    public void generateCertWithP10(final BaseMSInfo msCertInfo,
                                    final BaseRequestData requestBaseData,
                                    final SocketResponseListener listener,
                                    final Class responeCls) {

        // Sends command CertOperate with certCommand GenerateCertThird; requestBaseData travels
        // unchanged as certData.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();
        certRequest.companyId = msCertInfo.companyId;
        certRequest.secretKey = msCertInfo.secretKey;
        // keyLen keeps the raw algLength, while the keyType set below may also embed it.
        certRequest.keyLen = msCertInfo.algLength;
        // Only an exact, case-sensitive "SM2" is kept. Any other value is replaced by "RSA" plus
        // algLength, so "RSA" with 2048 gives "RSA2048" and "sm2" with 256 gives "RSA256". A null
        // keyType throws NullPointerException here, before any request is sent.
        if (msCertInfo.keyType.equals("SM2"))
            certRequest.keyType = msCertInfo.keyType;
        else
            certRequest.keyType = "RSA" + msCertInfo.algLength;
        // userId and username both take the account username, and the same value is also appended
        // to the PIN before hashing.
        certRequest.userId = msCertInfo.username;
        certRequest.username = msCertInfo.username;
        // The plain PIN is not put into the request; pinForServer supplies its hash instead.
        certRequest.pin = pinForServer(msCertInfo.pin, msCertInfo.username);
        certRequest.command = LocalConstants.CERT_OPERATE;
        certRequest.certCommand = LocalConstants.GENERATE_CERT_THIRD;//第三方证件申请
        certRequest.appId = appId;
        certRequest.certData = requestBaseData;
        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;

        baseCertRequest.Data = certRequest;
        // Nothing is returned here; the reply reaches the listener later through SocketHandler.
        requestAndCallback(baseCertRequest, listener, responeCls);
    }

    /**
     * 向sxca获取证书：先要从服务器获取一个随机数
     * @param listener
     * @param responeCls
     */
    public void SXCAGetServerRandom(final SocketResponseListener listener,
                                    final Class responeCls) {

        // Only command is set, so udid, appId, PIN and the account fields stay unset. The Gson
        // instance is built without serializeNulls, so null fields are left out of the JSON.
        BaseCertRequest baseCertRequest = new BaseCertRequest();
        CertRequest certRequest = new CertRequest();
        certRequest.command = "RandomSXCA";
        baseCertRequest.Data = certRequest;//遵守服务器格式要求进行封装
        requestAndCallback(baseCertRequest, listener, responeCls);//请求服务器相应的的方法
    }

    /**
     * p10更新证书
     * @param msCertInfo
     * @param requestBaseData
     * @param listener
     * @param responeCls
     */
    public void updateCertWithP10(final BaseMSInfo msCertInfo,
                                final BaseRequestData requestBaseData,
                                final SocketResponseListener listener,
                                final Class responeCls)  {
        // Uses the same fields and keyType rule as generateCertWithP10; only certCommand differs,
        // being UpdateCertThird here.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();
        certRequest.companyId = msCertInfo.companyId;
        certRequest.secretKey = msCertInfo.secretKey;
        certRequest.keyLen = msCertInfo.algLength;
        if (msCertInfo.keyType.equals("SM2"))
            certRequest.keyType = msCertInfo.keyType;
        else
            certRequest.keyType = "RSA" + msCertInfo.algLength;
        certRequest.userId = msCertInfo.username;
        certRequest.username = msCertInfo.username;
        certRequest.pin = pinForServer(msCertInfo.pin, msCertInfo.username);
        certRequest.command = LocalConstants.CERT_OPERATE;
        certRequest.certCommand = LocalConstants.UPDATE_CERT_THIRD;//更新第三方证件
        certRequest.appId = appId;
        certRequest.certData = requestBaseData;
        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;

        baseCertRequest.Data = certRequest;
        requestAndCallback(baseCertRequest,listener,responeCls);
    }

    /**
     * 冻结
     * @param msCertInfo
     * @param requestBaseData
     * @param listener
     * @param responeCls
     */
    public void freezeCert(final BaseMSInfo msCertInfo,
                                  final BaseRequestData requestBaseData,
                                  final SocketResponseListener listener,
                                  final Class responeCls)  {
        // Builds the same field set as generateCertWithP10, with certCommand FreezeCertThird.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();
        certRequest.companyId = msCertInfo.companyId;
        certRequest.secretKey = msCertInfo.secretKey;
        certRequest.keyLen = msCertInfo.algLength;
        if (msCertInfo.keyType.equals("SM2"))
            certRequest.keyType = msCertInfo.keyType;
        else
            certRequest.keyType = "RSA" + msCertInfo.algLength;
        certRequest.userId = msCertInfo.username;
        certRequest.username = msCertInfo.username;
        certRequest.pin = pinForServer(msCertInfo.pin, msCertInfo.username);
        certRequest.command = LocalConstants.CERT_OPERATE;
        certRequest.certCommand = LocalConstants.FREEZE_CERT_THIRD;//冻结
        certRequest.appId = appId;
        certRequest.certData = requestBaseData;
        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;

        baseCertRequest.Data = certRequest;
        requestAndCallback(baseCertRequest,listener,responeCls);
    }

    /**
     * 解冻
     * @param msCertInfo
     * @param requestBaseData
     * @param listener
     * @param responeCls
     */
    public void thawCert(final BaseMSInfo msCertInfo,
                                  final BaseRequestData requestBaseData,
                                  final SocketResponseListener listener,
                                  final Class responeCls)  {
        // Builds the same field set as freezeCert, with certCommand ThawCertThird; setting keyType
        // before keyLen changes nothing, since the two are assigned independently.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();
        certRequest.companyId = msCertInfo.companyId;
        certRequest.secretKey = msCertInfo.secretKey;
        if (msCertInfo.keyType.equals("SM2"))
            certRequest.keyType = msCertInfo.keyType;
        else
            certRequest.keyType = "RSA" + msCertInfo.algLength;
        certRequest.keyLen = msCertInfo.algLength;
        certRequest.userId = msCertInfo.username;
        certRequest.username = msCertInfo.username;
        certRequest.pin = pinForServer(msCertInfo.pin, msCertInfo.username);
        certRequest.command = LocalConstants.CERT_OPERATE;
        certRequest.certCommand = LocalConstants.THAW_CERT_THIRD;//解冻
        certRequest.appId = appId;
        certRequest.certData = requestBaseData;
        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;

        baseCertRequest.Data = certRequest;
        requestAndCallback(baseCertRequest,listener,responeCls);
    }

    /**
     * 吊销
     * @param msCertInfo
     * @param requestBaseData
     * @param listener
     * @param responeCls
     */
    public void revokeCert(final BaseMSInfo msCertInfo,
                                  final BaseRequestData requestBaseData,
                                  final SocketResponseListener listener,
                                  final Class responeCls)  {
        // Builds the same field set with certCommand RevokeCertThird; revokeCertHg sends a
        // different request type for revocation.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();
        certRequest.companyId = msCertInfo.companyId;
        certRequest.secretKey = msCertInfo.secretKey;
        certRequest.keyLen = msCertInfo.algLength;
        if (msCertInfo.keyType.equals("SM2"))
            certRequest.keyType = msCertInfo.keyType;
        else
            certRequest.keyType = "RSA" + msCertInfo.algLength;
        certRequest.userId = msCertInfo.username;
        certRequest.username = msCertInfo.username;
        certRequest.pin = pinForServer(msCertInfo.pin, msCertInfo.username);
        certRequest.command = LocalConstants.CERT_OPERATE;
        certRequest.certCommand = LocalConstants.REVOKE_CERT_THIRD;//吊销
        certRequest.appId = appId;
        certRequest.certData = requestBaseData;
        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;

        baseCertRequest.Data = certRequest;
        requestAndCallback(baseCertRequest,listener,responeCls);
    }
    /**
     * 吊销
     * @param msCertInfo
     * @param certData
     * @param listener
     * @param responeCls
     */
    public void revokeCertHg(final BaseMSInfo msCertInfo,
                                    final CertBusData certData,
                                    final SocketResponseListener listener,
                                    final Class responeCls)  {
        // Builds an HgCertRequest instead of a CertRequest and takes its extra fields from a
        // CertBusData; a null certData or msCertInfo throws NullPointerException before anything
        // is sent.
        BaseCertRequest baseCertRequest = new BaseCertRequest();
        HgCertRequest hgCertRequest = new HgCertRequest();
        // udid is the only cached device value sent; appId, phoneBrand and username are not set in
        // this request.
        hgCertRequest.udid = udid;

        hgCertRequest.seqNumber = certData.seqNumber;
        hgCertRequest.idNumber = certData.idNumber;
        hgCertRequest.unitedNo = certData.unitedNo;

        // The client type is a fixed string, not read from the device.
        hgCertRequest.clientType = "android";
        hgCertRequest.appType = certData.appType;

        hgCertRequest.userId = msCertInfo.username;
        hgCertRequest.keyLen = msCertInfo.algLength;
        hgCertRequest.cardType = certData.cardType;
        // Follows the same SM2/RSA rule as the CertRequest builders, so keyType "RSA" with
        // algLength 1024 gives "RSA1024".
        if (msCertInfo.keyType.equals("SM2"))
            hgCertRequest.keyType = msCertInfo.keyType;
        else
            hgCertRequest.keyType = "RSA" + msCertInfo.algLength;
        hgCertRequest.opName = certData.opName;
        hgCertRequest.secretKey = msCertInfo.secretKey;

        // The command itself is RevokeCertHg, so this request has no CertOperate/certCommand pair.
        hgCertRequest.command = LocalConstants.REVOKE_CERT_Hg_THIRD;
        // The PIN is copied as given, without the SM3 hashing that pinForServer applies in the
        // other builders.
        hgCertRequest.pin = msCertInfo.pin;

        hgCertRequest.companyId = msCertInfo.companyId;
        hgCertRequest.depType = certData.depType;
        hgCertRequest.idType = certData.idType;
        hgCertRequest.depInCode = certData.depInCode;
        hgCertRequest.operType = certData.operType;
        baseCertRequest.Data = hgCertRequest;
        requestAndCallback(baseCertRequest,listener,responeCls);
    }

    /**
     * 延期
     * @param msCertInfo
     * @param requestBaseData
     * @param listener
     * @param responeCls
     */
    public void delayCert(final BaseMSInfo msCertInfo,
                                 final BaseRequestData requestBaseData,
                                 final SocketResponseListener listener,
                                 final Class responeCls) {
        // Builds the same field set with certCommand DelayCertThird.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();
        certRequest.companyId = msCertInfo.companyId;
        certRequest.secretKey = msCertInfo.secretKey;
        certRequest.keyLen = msCertInfo.algLength;
        if (msCertInfo.keyType.equals("SM2"))
            certRequest.keyType = msCertInfo.keyType;
        else
            certRequest.keyType = "RSA" + msCertInfo.algLength;
        certRequest.userId = msCertInfo.username;
        certRequest.username = msCertInfo.username;
        certRequest.pin = pinForServer(msCertInfo.pin, msCertInfo.username);
        certRequest.command = LocalConstants.CERT_OPERATE;
        certRequest.certCommand = LocalConstants.DELAY_CERT_THIRD;//延期
        certRequest.appId = appId;
        certRequest.certData = requestBaseData;
        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;

        baseCertRequest.Data = certRequest;
        requestAndCallback(baseCertRequest, listener, responeCls);
    }

    /**
     * Description: 恢复证书
     * @param msCertInfo
     * @param requestBaseData
     * @param listener
     * @param responeCls
     */
    public void recoverCertThird(final BaseMSInfo msCertInfo,
                          final BaseRequestData requestBaseData,
                          final SocketResponseListener listener,
                          final Class responeCls) {
        // Builds the same field set with certCommand RecoverCertThird.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();
        certRequest.companyId = msCertInfo.companyId;
        certRequest.secretKey = msCertInfo.secretKey;
        certRequest.keyLen = msCertInfo.algLength;
        if (msCertInfo.keyType.equals("SM2"))
            certRequest.keyType = msCertInfo.keyType;
        else
            certRequest.keyType = "RSA" + msCertInfo.algLength;
        certRequest.userId = msCertInfo.username;
        certRequest.username = msCertInfo.username;
        certRequest.pin = pinForServer(msCertInfo.pin, msCertInfo.username);
        certRequest.command = LocalConstants.CERT_OPERATE;
        certRequest.certCommand = LocalConstants.RECOVER_CERT_THIRD;//恢复证书
        certRequest.appId = appId;
        certRequest.certData = requestBaseData;
        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;
        baseCertRequest.Data = certRequest;

        requestAndCallback(baseCertRequest, listener, responeCls);
    }

    /**
     * Description:申请证书，重发证书
     * @param msCertInfo
     * @param requestBaseData
     * @param listener
     * @param responeCls
     */
    public void reissueCert(final BaseMSInfo msCertInfo,
                            final BaseRequestData requestBaseData,
                            final SocketResponseListener listener,
                            final Class responeCls) {
        // Builds the same field set with certCommand ReapplyCertThird.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();
        certRequest.companyId = msCertInfo.companyId;
        certRequest.secretKey = msCertInfo.secretKey;
        certRequest.keyLen = msCertInfo.algLength;
        if (msCertInfo.keyType.equals("SM2"))
            certRequest.keyType = msCertInfo.keyType;
        else
            certRequest.keyType = "RSA" + msCertInfo.algLength;
        certRequest.userId = msCertInfo.username;
        certRequest.username = msCertInfo.username;
        certRequest.pin = pinForServer(msCertInfo.pin, msCertInfo.username);
        certRequest.command = LocalConstants.CERT_OPERATE;
        certRequest.certCommand = LocalConstants.REAPPLY_CERT_THIRD;//重发申请证书
        certRequest.appId = appId;
        certRequest.certData = requestBaseData;
        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;
        baseCertRequest.Data = certRequest;

        requestAndCallback(baseCertRequest, listener, responeCls);
    }

    /**
     * Description: 变更证书中用户信息
     * @param msCertInfo
     * @param requestBaseData
     * @param listener
     * @param responeCls
     */
    public void changeCertUserInfo(final BaseMSInfo msCertInfo,
                            final BaseRequestData requestBaseData,
                            final SocketResponseListener listener,
                            final Class responeCls) {
        // Builds the same field set with certCommand UpdateCertUserInfoThird.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();
        certRequest.companyId = msCertInfo.companyId;
        certRequest.secretKey = msCertInfo.secretKey;
        certRequest.keyLen = msCertInfo.algLength;
        if (msCertInfo.keyType.equals("SM2"))
            certRequest.keyType = msCertInfo.keyType;
        else
            certRequest.keyType = "RSA" + msCertInfo.algLength;
        certRequest.userId = msCertInfo.username;
        certRequest.username = msCertInfo.username;
        certRequest.pin = pinForServer(msCertInfo.pin, msCertInfo.username);
        certRequest.command = LocalConstants.CERT_OPERATE;
        certRequest.certCommand = LocalConstants.UPDATE_CERT_USER_INFO_THIRD;//变更证书用户信息
        certRequest.appId = appId;
        certRequest.certData = requestBaseData;
        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;
        baseCertRequest.Data = certRequest;

        requestAndCallback(baseCertRequest, listener, responeCls);
    }
    /**
     * Description: 证书有效性验证
     */
    public void certValid(final BaseMSInfo msCertInfo,
                                 final DoOtherRequestData doOtherRequestData,
                                 final SocketResponseListener listener,
                                 final Class responeCls) {
        // Uses certCommand CertLegal and sends the DoOtherRequestData argument as certData.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        CertRequest certRequest = new CertRequest();
        certRequest.companyId = msCertInfo.companyId;
        certRequest.secretKey = msCertInfo.secretKey;
        certRequest.keyLen = msCertInfo.algLength;
        if (msCertInfo.keyType.equals("SM2"))
            certRequest.keyType = msCertInfo.keyType;
        else
            certRequest.keyType = "RSA" + msCertInfo.algLength;
        certRequest.userId = msCertInfo.username;
        certRequest.username = msCertInfo.username;
        certRequest.pin = pinForServer(msCertInfo.pin, msCertInfo.username);
        certRequest.command = LocalConstants.CERT_OPERATE;
        certRequest.certCommand = LocalConstants.CERT_LEGAL_THIRD;
        certRequest.appId = appId;
        certRequest.certData = doOtherRequestData;
        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;
        baseCertRequest.Data = certRequest;

        requestAndCallback(baseCertRequest, listener, responeCls);
    }

    /**
     * certCommand 用来区分不同的请求
     */
    public void outData(final BaseMSInfo msCertInfo,
                                        final String certCommand,
                                 final BaseRequestData requestBaseData,
                                 final SocketResponseListener listener,
                                 final Class responeCls) {
        // General form of the CertRequest builders: certCommand is the caller's string, so passing
        // LocalConstants.FREEZE_CERT_THIRD with the same arguments builds the same request as
        // freezeCert. certCommand is not checked, and a null value leaves that field out of the
        // JSON.
        BaseCertRequest baseCertRequest = new BaseCertRequest();

        /**申请证书的各种信息集合*/
        CertRequest certRequest = new CertRequest();
        certRequest.companyId = msCertInfo.companyId;
        certRequest.secretKey = msCertInfo.secretKey;
        certRequest.keyLen = msCertInfo.algLength;
        if (msCertInfo.keyType.equals("SM2"))
            certRequest.keyType = msCertInfo.keyType;
        else
            certRequest.keyType = "RSA" + msCertInfo.algLength;
        certRequest.userId = msCertInfo.username;
        certRequest.username = msCertInfo.username;
        certRequest.pin = pinForServer(msCertInfo.pin, msCertInfo.username);
        certRequest.command = LocalConstants.CERT_OPERATE;
        certRequest.certCommand = certCommand;//各种逻辑走向
        certRequest.appId = appId;
        certRequest.certData = requestBaseData;
        certRequest.udid = udid;
        certRequest.phoneBrand = phoneBrand;
        baseCertRequest.Data = certRequest;

        requestAndCallback(baseCertRequest, listener, responeCls);
    }
    /*******************************CertCommand参数 结束**************************/

    /// <summary>
    /// 密码编码之SM3杂凑（Pin码与用户名拼接）
    /// </summary>
    /// <param name="pinOld">原始口令</param>
    /// <returns>SM3杂凑后的Base64字符串</returns>
    private String pinForServer(final String pinOld, final String theUserUid) {
        // PIN and username are joined with no separator, so "1234" and "alice" hash the text
        // "1234alice", and PIN "12" with username "34alice" gives the same hash. A null PIN
        // becomes the text "null" through Java string concatenation.
        final String pinForAndroid = pinOld + theUserUid;
        final String pinAndroidSm3 = hashText(pinForAndroid);
        return pinAndroidSm3;
    }

    private String hashText(final String txt) {
        // String.getBytes uses the platform default charset, which is UTF-8 on Android, so
        // non-ASCII PINs or usernames are hashed as their UTF-8 bytes.
        final byte[] plain_text = txt.getBytes();//待运算的数据
        // SM3 yields a 256-bit digest, which fills these 32 bytes exactly.
        final byte[] output_data = new byte[32];//运算结果
        // A new digest object is made per call, so no state carries over between hashes; doFinal
        // writes the result at offset 0.
        SM3Digest digest = new SM3Digest();
        digest.update(plain_text, 0, plain_text.length);
        digest.doFinal(output_data, 0);
        // The server receives this Base64 text of the 32 digest bytes as pin.
        String color_memo_sm3 = BusinessLocalPublicUtils.base64encode(output_data);
        return color_memo_sm3;
    }

    /**
     * The class is static, so it holds no reference to the presenter; the context is held weakly,
     * but the listener is held strongly for as long as the handler lives.
     */
    private static class SocketHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final SocketResponseListener listener;

        SocketHandler(Context context, SocketResponseListener listener) {
            // The no-argument Handler constructor binds to the calling thread's Looper and throws
            // if that thread has none. So requestAndCallback must run on a Looper thread, such as
            // the main thread, and the callbacks then run on that thread.
            super();
            this.mContextWeakReference = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // If the context has already been garbage-collected, the message is dropped and the
            // listener is never called.
            Context mActivity = mContextWeakReference.get();
            if (mActivity != null) {
                // Any what value other than the two below is ignored.
                switch (msg.what) {
                    case 100000://请求失败
                        // A failure message must carry a SocketResponseForm.SocketResponseData in
                        // obj; any other type throws ClassCastException at this cast.
                        listener.onError((SocketResponseForm.SocketResponseData) msg.obj);
                        break;
                    case 100001://请求成功
                        // On success obj is passed on without a cast, so its type is not checked
                        // here.
                        listener.onSuccess(msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * 请求及回调
     * @param object
     * @param listener
     * @param responeCls
     */
    private void requestAndCallback(Object object
            , SocketResponseListener listener, Class responeCls) {
        final Gson gson = new GsonBuilder()
                .disableHtmlEscaping() //忽略对特殊字符的转换
                .create();

        // Starts as false, so a missing or unreadable guomi_ssl resource falls back to the socket
        // path.
        boolean enableSsl = false;
        try {
            // Any exception, such as Resources.NotFoundException, is swallowed here and leaves
            // enableSsl false.
            enableSsl = mContext.getResources().getBoolean(R.bool.guomi_ssl);
        } catch (Exception e) {
        }

        // The socket request is started only when the flag is false.
        if (!enableSsl) {
            // A new SocketRequestUtil and SocketHandler are made per call; the request JSON, the
            // result bean class and the handler are all set before start().
            new SocketRequestUtil(mContext)
                    .setRequestJson(gson.toJson(object))
                    .setResultBean(responeCls)
                    .setHandler(new SocketHandler(mContext, listener))
                    .start();
        }
    }

}
