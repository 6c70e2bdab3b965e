/*
 * Asynchronous client for the management server's HTTP commands. Each implemented command first
 * validates its arguments and builds a RequestInfo through newRequest, which fills in the company,
 * app and device fields. It then adds its own fields and passes the request to requestAndCallback,
 * together with the class to parse the reply into. requestAndCallback serializes the request with
 * Gson and starts a DownLoadDataThreadOkHttp that posts it to the URL chosen in the constructor.
 * The thread reports back through a PostHandler on the main looper, which chooses the success
 * callback by the listener's interface type.
 */
package quatetix.saas.mobileshield.sdk.postinfo.define;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.EncData;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.LoginReturnDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.BusRegisterBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.RequestInfo;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IBaseListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnYSListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISecretKeyListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISignInfoListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.utils.DownLoadDataThreadOkHttp;
import quatetix.saas.mobileshield.sdk.postinfo.utils.PostInfoLocalUtils;

/**
 * 管理端http接口的异步实现，命令和报文与SyncPostModelimpl相同：
 * POST post_url {"command":..,"data":{..}}，应答errCode为"0X01000000"时成功，
 * 结果在主线程回调给监听。
 * 注意：实际传参顺序与PostModel中的参数名不同，以SyncPostModelimpl为准，
 * 如getCert(loginid, length, type)、recordCert(loginid, length, type, operType, encCert, signCert, encPrivate)。
 */
public class PostModelimpl implements PostModel {

    /**
     * Used for the package name, for the device id of each request and by every download thread.
     */
    private final Context mContext;
    /**
     * Set once at construction and copied into every request by newRequest. checkAlgorithm and the
     * argument checks also reject an empty companyId.
     */
    private final String companyId;
    private final String secretKey;

    /**
     * Read once in the constructor and sent as appId in each request.
     */
    private final String packageName;
    /**
     * Target of every POST, chosen once by the constructor.
     */
    private String mPostRequestIp;

    /**
     * Null until setHeaders is called. It is read each time a request starts, so a new map affects
     * only requests started afterwards.
     */
    private Map<String, String> headers = null;

    public PostModelimpl(Context context, String cId, String skey) {
        this.mContext = context;
        this.companyId = cId;
        this.secretKey = skey;

        this.packageName = PostInfoLocalUtils.getPackageName(mContext);
        // The URL comes from AddressConfig.post_url when that is non-null. Otherwise it comes from
        // the post_url string resource, and the built-in address is used only when reading that
        // resource throws, for example when the host app has no such resource.
        if (AddressConfig.post_url != null) {
            mPostRequestIp = AddressConfig.post_url;
        } else {
            try {
                mPostRequestIp = context.getResources().getString(R.string.post_url);
            } catch (Exception ex) {
                mPostRequestIp = "http://203.0.113.10:9080/MobileShield/mobileshield.do";
            }
        }
    }

    /**
     * Requests already handed to a thread keep the map they were given, because only this field is
     * replaced.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * 新建请求，填好公共字段
     */
    private RequestInfo newRequest(String command, String loginid) {
        // Fills in the fields shared by all commands here. Callers that need more fields cast
        // info.data back to RequestInfo.Data and set them on that same object before sending.
        RequestInfo info = new RequestInfo();
        RequestInfo.Data reqData = info.new Data();
        reqData.appId = packageName;
        reqData.secretKey = secretKey;
        reqData.companyId = companyId;
        reqData.loginid = loginid;
        // The device id is looked up per login id through BusinessLocalPublicUtils.getId.
        reqData.udid = BusinessLocalPublicUtils.getId(mContext, loginid);
        info.command = command;
        info.data = reqData;
        return info;
    }

    /**
     * 密钥类型：SM2为"SM2"，RSA为"RSA"+长度
     */
    private static String keyType(String type, int length) {
        // Only the RSA form carries the length. For example, "RSA" with 2048 becomes "RSA2048",
        // while the SM2 type comes back unchanged whatever length is passed.
        return ALGORITHM_TYPE_SM2.equals(type) ? type : type + length;
    }

    /**
     * Shared precondition of getCert, getCertInfo, recordCert and getPubKey. companyId, loginid
     * and type must be non-empty, and type must be one of the two algorithm constants. Only RSA
     * restricts the length, to RSA_1024 or RSA_2048; SM2 accepts any length because keyType drops
     * it. A failed check throws before any request is built, so the listener is never called.
     */
    private void checkAlgorithm(String loginid, int length, String type) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) || PostInfoLocalUtils.parameterIsEmptyOrNull(loginid) || PostInfoLocalUtils.parameterIsEmptyOrNull(type))
            throw new Exception("parameterIsEmptyOrNull");
        if (!ALGORITHM_TYPE_RSA.equals(type) && !ALGORITHM_TYPE_SM2.equals(type))
            throw new Exception(" algType :" + type + " does not support.");
        if (ALGORITHM_TYPE_RSA.equals(type) && length != RSA_1024 && length != RSA_2048)
            throw new Exception("algorithm length:" + length + " and algType:" + type + " does not match.");
    }

    @Override
    public void register(String loginid, String password, String companyName, String phone,
                         String email, ILoginReturnListener returnListener) throws Exception {
        // All six strings and the listener are required, and a missing one throws before anything
        // is sent.
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) || PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)
                || PostInfoLocalUtils.parameterIsEmptyOrNull(password) || PostInfoLocalUtils.parameterIsEmptyOrNull(companyName)
                || PostInfoLocalUtils.parameterIsEmptyOrNull(phone) || PostInfoLocalUtils.parameterIsEmptyOrNull(email)
                || returnListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        RequestInfo info = newRequest("register", loginid);
        RequestInfo.Data reqData = (RequestInfo.Data) info.data;
        reqData.comname = companyName;
        reqData.phone = phone;
        reqData.email = email;
        reqData.passwd = password;
        // The reply is parsed as LoginReturnDataBean, but PostHandler calls the login listener's
        // onSuccess without passing that object on.
        requestAndCallback(info, LoginReturnDataBean.class, returnListener);
    }

    @Override
    public void canRegisterUser(String loginid, ILoginReturnListener returnListener) throws Exception {
        // Sends "verifyUser" with only the shared fields, so the login id is the one value checked
        // on the server side.
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId)
                || PostInfoLocalUtils.parameterIsEmptyOrNull(loginid) || returnListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        requestAndCallback(newRequest("verifyUser", loginid), LoginReturnDataBean.class, returnListener);
    }

    @Override
    public void getCert(String loginid, int length, String type, ICertInfoReturnListener returnListener) throws Exception {
        checkAlgorithm(loginid, length, type);
        RequestInfo info = newRequest("getCert", loginid);
        ((RequestInfo.Data) info.data).type = keyType(type, length);
        // CertInfoDataBean is paired with an ICertInfoReturnListener, which matches the cast
        // PostHandler makes for that listener type.
        requestAndCallback(info, CertInfoDataBean.class, returnListener);
    }

    @Override
    public void getCertInfo(String loginid, int length, String type, ICertListReturnListener returnListener) throws Exception {
        checkAlgorithm(loginid, length, type);
        RequestInfo info = newRequest("certinfo", loginid);
        ((RequestInfo.Data) info.data).type = keyType(type, length);
        // Uses the "certinfo" command, and its reply is parsed as CertBaseDataBean for an
        // ICertListReturnListener.
        requestAndCallback(info, CertBaseDataBean.class, returnListener);
    }

    @Override
    public void recordCert(String loginid, int length, String type, int operatorType, String encCert,
                           String signCert, String encPrivateKey, ILoginReturnListener returnListener) throws Exception {
        checkAlgorithm(loginid, length, type);
        RequestInfo info = newRequest("updateCert", loginid);
        RequestInfo.Data reqData = (RequestInfo.Data) info.data;
        reqData.type = keyType(type, length);
        // Only non-null certificates and keys are copied, so a null argument leaves the matching
        // field as RequestInfo.Data starts it.
        if (encCert != null) {
            reqData.encCert = encCert;
        }
        if (encPrivateKey != null) {
            reqData.encPrivate = encPrivateKey;
        }
        if (signCert != null) {
            reqData.signCert = signCert;
        }
        // The operation type is sent as a decimal string, for example 2 becomes "2".
        reqData.operType = "" + operatorType;
        requestAndCallback(info, LoginReturnDataBean.class, returnListener);
    }

    /**
     * 取服务器保存的协同公钥（getInfo），用于与本地公钥比对
     */
    public void getPubKey(String loginid, int length, String type, IInfoListener returnListener) throws Exception {
        // Declared outside PostModel. It sends "getInfo" and parses the reply as InfoBaseDataBean
        // for an IInfoListener.
        checkAlgorithm(loginid, length, type);
        RequestInfo info = newRequest("getInfo", loginid);
        ((RequestInfo.Data) info.data).type = keyType(type, length);
        requestAndCallback(info, InfoBaseDataBean.class, returnListener);
    }

    /**
     * The class given here decides what object reaches PostHandler as msg.obj, so each caller must
     * pair it with the matching listener type, or the success cast fails.
     */
    private void requestAndCallback(Object infoBean, Class claz, IBaseListener listener) {
        Gson newGson = new GsonBuilder().disableHtmlEscaping().create();
        new DownLoadDataThreadOkHttp(mContext, "post", claz)
                .setUrl(mPostRequestIp)
                .addParams(newGson.toJson(infoBean))
                .setHeaders(headers)
                .setHandler(new PostHandler(listener))
                .start();
    }

    /**
     * 把DownLoadDataThreadOkHttp的结果（100成功带应答对象，102失败带错误码）交给监听
     */
    private static class PostHandler extends Handler {
        /**
         * Bound to the main looper in its constructor, so callbacks run on the main thread
         * whichever thread started the request.
         */
        private final IBaseListener listener;

        PostHandler(IBaseListener listener) {
            super(Looper.getMainLooper());
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // Any what other than NET_RESULT_CODE_SUCCESS counts as failure, and msg.obj is then
            // taken to be the error string.
            if (msg.what != DownLoadDataThreadOkHttp.NET_RESULT_CODE_SUCCESS) {
                listener.onError((String) msg.obj);
                return;
            }
            try {
                // The first interface that matches wins, tested in this order. A listener that
                // matches none of the four gets no success callback. An exception thrown inside,
                // such as a failed cast of msg.obj, is only printed, and the listener then hears
                // nothing.
                if (listener instanceof ILoginReturnListener) {
                    ((ILoginReturnListener) listener).onSuccess();
                } else if (listener instanceof ICertInfoReturnListener) {
                    ((ICertInfoReturnListener) listener).onSuccess((CertInfoDataBean) msg.obj);
                } else if (listener instanceof ICertListReturnListener) {
                    ((ICertListReturnListener) listener).onSuccess((CertBaseDataBean) msg.obj);
                } else if (listener instanceof IInfoListener) {
                    ((IInfoListener) listener).onSuccess((InfoBaseDataBean) msg.obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 以下接口本SDK中没有调用方，也没有可参照的报文，不提供实现。
     */

    @Override
    public void register(String loginId, String passwd, String comname, String email, String phone,
                         ISecretKeyListener returnListener) throws Exception {
        // Each overload from here to the end throws UnsupportedOperationException, naming itself,
        // before it validates anything or builds a request, so its listener is never called.
        throw new UnsupportedOperationException("register(ISecretKeyListener)");
    }

    @Override
    public void register(String loginId, String passwd, String comname, String email, String phone,
                         String appId, String udid, String clientid, ILoginReturnListener returnListener) throws Exception {
        throw new UnsupportedOperationException("register(appId, udid, clientid)");
    }

    @Override
    public void register(BusRegisterBean bean, ILoginReturnListener returnListener) throws Exception {
        throw new UnsupportedOperationException("register(BusRegisterBean)");
    }

    @Override
    public void registerService(String loginId, String passwd, String comname, String email, String phone,
                                SocketResponseListener listener) throws Exception {
        throw new UnsupportedOperationException("registerService");
    }

    @Override
    public void loginService(String loginId, String passwd, SocketResponseListener listener) throws Exception {
        throw new UnsupportedOperationException("loginService");
    }

    @Override
    public void loginYS(String loginId, String passwd, ILoginReturnYSListener listener) throws Exception {
        throw new UnsupportedOperationException("loginYS");
    }

    @Override
    public void getRandom(int randomLen, SocketResponseListener listener) throws Exception {
        throw new UnsupportedOperationException("getRandom");
    }

    @Override
    public void login(String loginId, String passwd, ILoginReturnListener returnListener) throws Exception {
        throw new UnsupportedOperationException("login");
    }

    @Override
    public void canRegisterUser(String loginId, String phone, String email, String comname,
                                ILoginReturnListener returnListener) throws Exception {
        throw new UnsupportedOperationException("canRegisterUser(phone, email, comname)");
    }

    @Override
    public void changePassword(String loginId, String oldPwd, String newPwd, ISecretKeyListener returnListener) throws Exception {
        throw new UnsupportedOperationException("changePassword");
    }

    @Override
    public void getSignInfoList(String loginId, ISignInfoListReturnListener returnListener) throws Exception {
        throw new UnsupportedOperationException("getSignInfoList");
    }

    @Override
    public void saveSignInfo(String loginId, String signStr, String secretKey, int clientType,
                             ISecretKeyListener returnListener) throws Exception {
        throw new UnsupportedOperationException("saveSignInfo");
    }

    @Override
    public void getCert(String uid, int operType, String algLength, String signPri, String encPri,
                        String encPrivate, ICertInfoReturnListener returnListener) throws Exception {
        throw new UnsupportedOperationException("getCert(signPri, encPri, encPrivate)");
    }

    @Override
    public void getCertInfo(String uid, int operType, String algLength, String signPri, String encPri,
                            String encPrivate, ICertListReturnListener returnListener) throws Exception {
        throw new UnsupportedOperationException("getCertInfo(signPri, encPri, encPrivate)");
    }

    @Override
    public void deleteKey(String uid, int algLength, String loginId, ILoginReturnListener returnListener) throws Exception {
        throw new UnsupportedOperationException("deleteKey");
    }

    @Override
    public void recordCert(String uid, int operType, String loginid, int algLength, String signCert, String encCert,
                           String encPrivate, String comname, String email, String phone,
                           ILoginReturnListener returnListener) throws Exception {
        throw new UnsupportedOperationException("recordCert(comname, email, phone)");
    }

    @Override
    public void initAndroidId(String uid, String udid, ILoginReturnListener returnListener) throws Exception {
        throw new UnsupportedOperationException("initAndroidId");
    }

    @Override
    public void getSecretKey1(String uid, String secretKey, ISecretKeyListener returnListener) throws Exception {
        throw new UnsupportedOperationException("getSecretKey1");
    }

    /**
     * This method and SM4DecWithPri declare no checked exception, yet they still throw the
     * unchecked UnsupportedOperationException on every call.
     */
    @Override
    public EncData SM4EncWithPublic(String cipher, String keyWithSerPub) {
        throw new UnsupportedOperationException("SM4EncWithPublic");
    }

    @Override
    public EncData SM4DecWithPri(String cipher, String keyWithSerPub) {
        throw new UnsupportedOperationException("SM4DecWithPri");
    }
}
