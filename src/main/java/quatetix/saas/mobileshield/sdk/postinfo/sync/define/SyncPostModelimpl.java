/*
 * Implements the interface by turning each call into a JSON command that is posted synchronously
 * to one server URL, with the reply parsed into the matching bean. Each public operation first
 * rejects an empty company id, login id or other required argument and checks the algorithm. It
 * then fills a RequestInfo.Data with the shared identity fields (package name, secret key, company
 * id, login id and a per-login device id) and hands it to requestAndCallback. The URL is fixed at
 * construction, while the header map is mutable state read on every request, so header changes
 * affect only later calls. deleteKey also removes locally serialized data after the server call.
 */
package quatetix.saas.mobileshield.sdk.postinfo.sync.define;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.LoginReturnDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.RequestInfo;
import quatetix.saas.mobileshield.sdk.postinfo.utils.PostInfoLocalUtils;
import quatetix.saas.mobileshield.sdk.postinfo.utils.SyncDownLoadDataThreadOkHttp;

public class SyncPostModelimpl implements SyncPostModel {

    /**
     * Set once at construction and copied into every request's data; an empty company id is only
     * caught later, when each operation runs.
     */
    private final Context mContext;
    private final String companyId;
    private final String secretKey;

    /**
     * Resolved once from the context and sent as appId in every request.
     */
    private final String packageName;
    /**
     * Holds the full endpoint URL, chosen once in the constructor and never changed afterwards.
     */
    private String mPostRequestIp;

    /**
     * May stay null until addHeader or setHeaders; each request reads it as it stands at call
     * time.
     */
    private Map<String, String> headers=null;

    /**
     * The map is stored as the caller's own object, so later addHeader calls write into that same
     * map.
     */
    public SyncPostModelimpl(Context context, String cId, String skey, Map<String, String> headers) {
        this.mContext = context;
        this.companyId = cId;
        this.secretKey = skey;

        this.packageName = PostInfoLocalUtils.getPackageName(mContext);
        // A non-null global override wins over the app's string resource, which wins over the
        // built-in URL; getString throws when the resource is missing, which lands in the
        // fallback.
        if (AddressConfig.post_url != null) {
            mPostRequestIp = AddressConfig.post_url;
        } else {
            try {
                mPostRequestIp = context.getResources().getString(R.string.post_url);
            } catch (Exception ex) {
                mPostRequestIp = "http://203.0.113.10:9080/MobileShield/mobileshield.do";
            }
        }
        this.headers = headers;
    }

    /**
     * Same as the four-argument form with no headers; a map is created on the first addHeader.
     */
    public SyncPostModelimpl(Context context, String cId, String skey) {
        this(context, cId, skey, null);
    }

    /**
     * Creates a HashMap on first use so headers can be added even when none were given; putting an
     * existing key overwrites its value.
     */
    public void addHeader(String key,String value){
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key,value);
    }

    public CertBaseDataBean getCertInfo(String loginid, int length, String type) throws SyncMobileShieldException {
        // Throws SyncMobileShieldException, which is narrower than the interface's Exception,
        // while the other operations throw plain Exception with the same messages.
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) || PostInfoLocalUtils.parameterIsEmptyOrNull(loginid) || PostInfoLocalUtils.parameterIsEmptyOrNull(type)) throw new SyncMobileShieldException("parameterIsEmptyOrNull");
        if (!ALGORITHM_TYPE_RSA.equals(type) && !ALGORITHM_TYPE_SM2.equals(type))
            throw new SyncMobileShieldException(" algType :" + type + " does not support.");
        // SM2 skips the size check, so any length passes for it; RSA takes only 1024 or 2048, e.g.
        // RSA with 4096 throws here.
        if (ALGORITHM_TYPE_RSA.equals(type) && length != RSA_1024 && length != RSA_2048)
            throw new SyncMobileShieldException("algorithm length:" + length + " and algType:" + type + " does not match.");

        RequestInfo info = new RequestInfo();
        RequestInfo.Data reqData = info.new Data();
        reqData.appId = packageName;
        reqData.secretKey = secretKey;
        // Device id derived from the context and this login id.
        reqData.udid = BusinessLocalPublicUtils.getId(mContext,loginid);
        reqData.companyId = companyId;
        reqData.loginid=loginid;
        // The sent type merges algorithm and size: RSA with 2048 becomes "RSA2048", while SM2 goes
        // as plain "SM2" and the length is dropped.
        if(ALGORITHM_TYPE_SM2.equals(type)){
            reqData.type=type;
        }else{
            reqData.type=type+length;
        }

        info.command = "certinfo";
        info.data = reqData;
        // The cast matches the class handed to requestAndCallback, which decides what the reply is
        // parsed into.
        return ( CertBaseDataBean)requestAndCallback(info, CertBaseDataBean.class);
    }

    @Override
    public SignInfoListDataBean getSignInfoList(String loginid) throws Exception {
        // No algorithm is involved, so only company id and login id are checked.
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) || PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)) throw new Exception("parameterIsEmptyOrNull");

        RequestInfo info = new RequestInfo();
        RequestInfo.Data reqData = info.new Data();
        reqData.appId = packageName;
        reqData.secretKey = secretKey;
        reqData.loginid=loginid;
        reqData.udid=BusinessLocalPublicUtils.getId(mContext,loginid);
        reqData.companyId=companyId;

        info.command = "signinfo";
        info.data = reqData;
        return (SignInfoListDataBean)requestAndCallback(info, SignInfoListDataBean.class);
    }

    /**
     * Company id and all five arguments must be non-empty; the reply is parsed as
     * LoginReturnDataBean and then discarded, so a normal return is the only sign of success.
     */
    public void register(String loginid, String password,String companyName,String phone,String email) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) || PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)
                || PostInfoLocalUtils.parameterIsEmptyOrNull(password) || PostInfoLocalUtils.parameterIsEmptyOrNull(companyName)
                || PostInfoLocalUtils.parameterIsEmptyOrNull(phone) || PostInfoLocalUtils.parameterIsEmptyOrNull(email)) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        RequestInfo info = new RequestInfo();
        RequestInfo.Data reqData = info.new Data();
        reqData.appId = packageName;
        reqData.secretKey = secretKey;
        reqData.udid = BusinessLocalPublicUtils.getId(mContext,loginid);
        reqData.companyId = companyId;
        reqData.comname = companyName;
        reqData.phone=phone;
        reqData.email=email;
        reqData.loginid = loginid;
        reqData.passwd = password;

        info.command = "register";
        info.data = reqData;
        requestAndCallback(info, LoginReturnDataBean.class);
    }

    /**
     * Sends verifyUser; as with register, the parsed reply is dropped, so the caller learns the
     * outcome only from a normal return or a thrown exception.
     */
    public void canRegisterUser(String loginid)throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId)
                || PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        RequestInfo info = new RequestInfo();
        RequestInfo.Data reqData = info.new Data();
        reqData.appId = packageName;
        reqData.secretKey = secretKey;
        reqData.loginid = loginid;
        reqData.companyId = companyId;

        reqData.udid = BusinessLocalPublicUtils.getId(mContext,loginid);

        info.command = "verifyUser";
        info.data = reqData;
        requestAndCallback(info, LoginReturnDataBean.class);
    }

    /**
     * Validation and type mapping are the same as in getCertInfo, e.g. SM2 sends "SM2" whatever
     * length is given.
     */
    public void recordCert(String loginid,int length,String type, final int operatorType, final String encCert, final String signCert, final String encPrivateKey)throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) || PostInfoLocalUtils.parameterIsEmptyOrNull(loginid) || PostInfoLocalUtils.parameterIsEmptyOrNull(type)) throw new Exception("parameterIsEmptyOrNull");
        if (!ALGORITHM_TYPE_RSA.equals(type) && !ALGORITHM_TYPE_SM2.equals(type))
            throw new Exception(" algType :" + type + " does not support.");
        if (ALGORITHM_TYPE_RSA.equals(type) && length != RSA_1024 && length != RSA_2048)
            throw new Exception("algorithm length:" + length + " and algType:" + type + " does not match.");

        RequestInfo info = new RequestInfo();
        RequestInfo.Data reqData = info.new Data();
        reqData.appId = packageName;
        reqData.secretKey = secretKey;
        reqData.loginid = loginid;
        reqData.companyId=companyId;

        reqData.udid = BusinessLocalPublicUtils.getId(mContext,loginid);

        if(ALGORITHM_TYPE_SM2.equals(type)){
            reqData.type = type;
        }else{
            reqData.type = type+length;
        }


        // Null pieces are left unset rather than cleared, so only the certificate or key strings
        // supplied go into the request.
        if (encCert != null) {
            reqData.encCert = encCert;
        }

        if (encPrivateKey != null) {
            reqData.encPrivate = encPrivateKey;
        }

        if (signCert != null) {
            reqData.signCert = signCert;
        }

        // The code is sent as decimal text, e.g. OPERATE_TYPE_C32_ENC_CERT__ENC_PRIVATE becomes
        // "6".
        reqData.operType = "" + operatorType;
        info.command = "updateCert";
        info.data = reqData;
        requestAndCallback(info, LoginReturnDataBean.class);
    }


    /**
     * Uses the same checks and type mapping as getCertInfo, but sends getCert and returns a
     * CertInfoDataBean.
     */
    public CertInfoDataBean getCert(String loginid,int length,String type) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) || PostInfoLocalUtils.parameterIsEmptyOrNull(loginid) || PostInfoLocalUtils.parameterIsEmptyOrNull(type)) throw new Exception("parameterIsEmptyOrNull");
        if (!ALGORITHM_TYPE_RSA.equals(type) && !ALGORITHM_TYPE_SM2.equals(type))
            throw new Exception(" algType :" + type + " does not support.");
        if (ALGORITHM_TYPE_RSA.equals(type) && length != RSA_1024 && length != RSA_2048)
            throw new Exception("algorithm length:" + length + " and algType:" + type + " does not match.");

        RequestInfo info = new RequestInfo();
        RequestInfo.Data reqData = info.new Data();
        reqData.appId = packageName;
        reqData.secretKey = secretKey;
        reqData.loginid=loginid;
        reqData.companyId=companyId;
        reqData.udid=BusinessLocalPublicUtils.getId(mContext,loginid);

        if(ALGORITHM_TYPE_SM2.equals(type)){
            reqData.type = type;
        }else{
            reqData.type = type+length;
        }
        info.command = "getCert";
        info.data = reqData;
        return ( CertInfoDataBean)requestAndCallback(info, CertInfoDataBean.class);
    }

    public void deleteKey(String loginid,int length,String type) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) || PostInfoLocalUtils.parameterIsEmptyOrNull(loginid) || PostInfoLocalUtils.parameterIsEmptyOrNull(type)) throw new Exception("parameterIsEmptyOrNull");
        if (!ALGORITHM_TYPE_RSA.equals(type) && !ALGORITHM_TYPE_SM2.equals(type))
            throw new Exception(" algType :" + type + " does not support.");
        if (ALGORITHM_TYPE_RSA.equals(type) && length != RSA_1024 && length != RSA_2048)
            throw new Exception("algorithm length:" + length + " and algType:" + type + " does not match.");

        RequestInfo info = new RequestInfo();
        RequestInfo.Data reqData = info.new Data();
        reqData.appId = packageName;
        reqData.secretKey = secretKey;
        reqData.loginid=loginid;
        reqData.companyId=companyId;
        reqData.udid=BusinessLocalPublicUtils.getId(mContext,loginid);
        if(ALGORITHM_TYPE_SM2.equals(type)){
            // For SM2 the local deletion below always uses 256 as the length, whatever was passed,
            // while RSA keeps the caller's 1024 or 2048; the server still receives plain "SM2".
            length=256;
            reqData.type = type;
        }else{
            reqData.type = type+length;
        }
        info.command = "delKey";
        info.data = reqData;
        // If the server call throws, the method exits here and the local serialized data is left
        // in place.
        requestAndCallback(info, LoginReturnDataBean.class);
        // Runs only after the server call returns, keyed by login id, algorithm and the possibly
        // overridden length.
        PostInfoLocalUtils.deleteSerializeData(mContext,loginid,type,length);

    }

    /**
     * This method is not declared in the interface, so it can be reached only through this class
     * type; it sends getInfo and parses the reply into InfoBaseDataBean.
     */
    public InfoBaseDataBean getPubKey(String loginid,int length,String type) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) || PostInfoLocalUtils.parameterIsEmptyOrNull(loginid) || PostInfoLocalUtils.parameterIsEmptyOrNull(type)) throw new Exception("parameterIsEmptyOrNull");
        if (!ALGORITHM_TYPE_RSA.equals(type) && !ALGORITHM_TYPE_SM2.equals(type))
            throw new Exception(" algType :" + type + " does not support.");
        if (ALGORITHM_TYPE_RSA.equals(type) && length != RSA_1024 && length != RSA_2048)
            throw new Exception("algorithm length:" + length + " and algType:" + type + " does not match.");

        RequestInfo info = new RequestInfo();
        RequestInfo.Data reqData = info.new Data();
        reqData.appId = packageName;
        reqData.secretKey = secretKey;
        reqData.loginid=loginid;
        reqData.companyId=companyId;
        reqData.udid=BusinessLocalPublicUtils.getId(mContext,loginid);
        if(ALGORITHM_TYPE_SM2.equals(type)){
            reqData.type = type;
        }else{
            reqData.type = type+length;
        }

        info.command = "getInfo";
        info.data = reqData;
        return (InfoBaseDataBean)requestAndCallback(info, InfoBaseDataBean.class);
    }

    private Object requestAndCallback(Object infoBean, Class claz) throws SyncMobileShieldException {
        GsonBuilder gsonBuilder = new GsonBuilder().disableHtmlEscaping();
        // A new Gson is built on each call, so no serializer state is shared between requests.
        Gson newGson = gsonBuilder.create();
        // Posts the JSON body to the fixed URL with whatever headers are current at that moment
        // and returns the reply parsed into claz as a plain Object for the caller to cast;
        // SyncMobileShieldException is the only checked exception that can leave here.
        return new SyncDownLoadDataThreadOkHttp(mContext, "post", claz)
                .setUrl(mPostRequestIp)
                .addParams(newGson.toJson(infoBean))
                .setHeaders(headers)
                .startBusiness();
    }

    /**
     * Replaces the whole map and may set it to null, in which case the next addHeader creates a
     * fresh empty one.
     */
    public void setHeaders(Map<String,String> headers){
        this.headers=headers;
    }
}
