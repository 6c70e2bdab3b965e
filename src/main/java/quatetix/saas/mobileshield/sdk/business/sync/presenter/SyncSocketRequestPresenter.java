/*
 * Builds JSON requests for a remote key service and returns the parsed reply. The requests cover
 * SM2 and RSA key registration, signing, signature verification, decryption, and PIN change and
 * check. Each public method fills a request bean's nested data object with credentials, a command
 * string, the key type and length, user and device identifiers and a sequence number, then hands
 * the bean to requestAndCallback. That helper serializes the bean with Gson and gives the JSON and
 * the expected response class to SyncSocketRequestUtil, which yields the response object. The only
 * state shared across calls is the context held from construction, so calls need no particular
 * order.
 */
package quatetix.saas.mobileshield.sdk.business.sync.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSADecryptData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSAPinOperateData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSARegisterData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSASignData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSAVerifyData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2DecryptData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2PinOperateData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2RegisterData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2SignData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2VerifyData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa.SocketResponseRSAForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncSocketRequestUtil;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;

/**
 * No method here catches SyncMobileShieldException, so whatever requestAndCallback raises reaches
 * the caller unchanged. SM2 methods return SocketResponseSM2Form and RSA methods return
 * SocketResponseRSAForm.
 */
public class SyncSocketRequestPresenter {

    /**
     * 上下文对象
     */
    private final Context mContext;

    /**
     * 构造函数方法
     * @param mContext 应用上下文
     */
    public SyncSocketRequestPresenter(Context mContext) {
        // The context is read only in requestAndCallback, where it builds a new
        // SyncSocketRequestUtil for each request.
        this.mContext = mContext;
    }

    /**
     * 生成SM2证书请求
     *
     * @param appId     appId
     * @param secretKey 秘钥
     * @param name      未使用
     * @param userName  用户名
     * @param pin       pin码
     * @param address   p1参数
     * @param udid      设备唯一识别码
     * @return 请求返回的结果
     * @throws SyncMobileShieldException 请求异常
     */
    public SocketResponseSM2Form generateKeySM2(String companyId, String appId, String secretKey,
                                                String name, String userName, String pin, String address,
                                                String udid) throws SyncMobileShieldException {
        // The data object is a non-static inner class, so it must be created through the outer
        // bean with gson.new Data(). Gson skips the synthetic reference to the outer instance, so
        // only the assigned fields reach the JSON.
        SocketRequestSM2RegisterData gson = new SocketRequestSM2RegisterData();
        SocketRequestSM2RegisterData.Data data = gson.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        // The command string selects the operation. This class sends Register, Sign, Verify,
        // DataDec, changePin and checkPin, spelled exactly so and in mixed case.
        data.command = "Register";
        // SM2 requests always send a fixed length of 256 and key type SM2; unlike the RSA methods,
        // they take no length parameter.
        data.keyLen = 256;
        data.keyType = "SM2";
        data.username = userName;
        data.udid = udid;
        data.pin = pin;
        data.dn = "C=CN,L=test,OU=test,CN=test";
        // address goes out as p1; the SM2 sign request carries a q1 value taken from its
        // alternative argument.
        data.p1 = address;
        // Registration, signing and verification requests put the same user name in both username
        // and userId; the decrypt and PIN requests set only userId.
        data.userId = userName;
        // Registration reports device brand and system SDK details in phoneBrand instead of the
        // clientType marker that sign, decrypt and PIN requests send.
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        // Every method here derives the sequence number from the same two inputs, the user name
        // and the device id, at the time of the call.
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, udid);
        // The filled data appears in the JSON only once it is attached to the outer bean.
        // Registration attaches no SignV block, unlike every other request in this class.
        gson.Data = data;
        return requestAndCallback(gson, SocketResponseSM2Form.class);
    }

    /**
     * 生成RSA证书请求
     *
     * @param appId     appId
     * @param secretKey 秘钥
     * @param keyLength 秘钥长度
     * @param name      未使用
     * @param userName  用户名
     * @param pin       pin码
     * @param udid      设备唯一识别码
     * @return 请求返回的结果
     * @throws SyncMobileShieldException 请求异常
     */
    public SocketResponseRSAForm generateKeyRSA(String companyId, String appId, String secretKey, int keyLength,
                                                String name, String userName, String pin,
                                                String udid) throws SyncMobileShieldException {
        // Same layout as generateKeySM2, except that the key length comes from the caller and no
        // p1 value is sent.
        SocketRequestRSARegisterData gson = new SocketRequestRSARegisterData();
        SocketRequestRSARegisterData.Data data = gson.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = "Register";
        data.keyLen = keyLength;
        // The key type is built from the length, so keyLen 2048 gives keyType RSA2048 and the two
        // values always agree.
        data.keyType = "RSA" + keyLength;
        data.username = userName;
        data.udid = udid;
        data.pin = pin;
        data.userId = userName;
        data.dn = "C=CN,L=test,OU=test,CN=test";
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, udid);
        gson.Data = data;
        return requestAndCallback(gson, SocketResponseRSAForm.class);
    }

    /**
     * SM2签名接口
     *
     * @param appId       appId
     * @param secretKey   秘钥
     * @param userName    用户名
     * @param e           签名内容
     * @param pin         pin码
     * @param alternative q1参数
     * @param udid        设备唯一识别码
     * @return 请求返回的结果
     * @throws SyncMobileShieldException 请求异常
     */
    public SocketResponseSM2Form signSM2(String companyId, String appId, String secretKey,String userName, String e,
                                         String pin, String alternative, String udid) throws SyncMobileShieldException {
        // e is the content to sign and alternative is forwarded as q1. The PIN travels with the
        // request alongside the key type and length.
        SocketRequestSM2SignData request = new SocketRequestSM2SignData();
        SocketRequestSM2SignData.SignBaseData signBaseData = request.new SignBaseData();
        signBaseData.appId = appId;
        signBaseData.secretKey = secretKey;
        signBaseData.companyId = companyId;
        signBaseData.command = "Sign";
        signBaseData.username = userName;
        signBaseData.pin = pin;
        signBaseData.keyLen = 256;
        signBaseData.keyType = "SM2";
        signBaseData.e = e;
        signBaseData.q1 = alternative;
        signBaseData.userId = userName;
        // Sign, decrypt and PIN requests mark the client as Android; verify requests leave
        // clientType unset, so it is omitted.
        signBaseData.clientType = "Android";
        signBaseData.udid = udid;
        signBaseData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, udid);
        request.Data = signBaseData;
        // SignV is sent with empty strings rather than nulls. The Gson builder does not enable
        // serializeNulls, so null fields would drop out of the JSON, while empty strings keep the
        // cert, signAlgorithm and signature keys present, for example "signature":"".
        SocketRequestSM2SignData.SignV signV = request.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        request.SignV = signV;
        return requestAndCallback(request, SocketResponseSM2Form.class);
    }

    /**
     * RSA签名接口
     *
     * @param appId      appId
     * @param secretKey  secretKey
     * @param keyLen     秘钥长度
     * @param userName   用户名
     * @param e          签名内容
     * @param pin        pin码
     * @param identifier 设备唯一识别码
     * @return 请求返回的结果
     * @throws SyncMobileShieldException 请求异常
     */
    public SocketResponseRSAForm signRSA(String companyId, String appId, String secretKey, int keyLen, String userName, String e,
                                         String pin, String identifier) throws SyncMobileShieldException {
        // identifier is the device id: it fills udid and feeds the sequence number, as udid does
        // in the other methods.
        SocketRequestRSASignData request = new SocketRequestRSASignData();
        SocketRequestRSASignData.SignBaseData signBaseData = request.new SignBaseData();
        signBaseData.appId = appId;
        signBaseData.secretKey = secretKey;
        signBaseData.companyId = companyId;
        signBaseData.command = "Sign";
        signBaseData.username = userName;
        signBaseData.pin = pin;
        signBaseData.keyLen = keyLen;
        // For example, keyLen 1024 yields keyType RSA1024; SM2 requests use the fixed SM2 and 256
        // instead.
        signBaseData.keyType = "RSA" + keyLen;
        signBaseData.e = e;
        signBaseData.clientType = "Android";
        signBaseData.userId = userName;
        signBaseData.udid = identifier;
        signBaseData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, identifier);
        request.Data = signBaseData;
        SocketRequestRSASignData.SignV signV = request.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        // Empty SignV for the same reason as in signSM2: the keys stay in the JSON.
        request.SignV = signV;
        return requestAndCallback(request, SocketResponseRSAForm.class);
    }

    /**
     * SM2验签接口
     *
     * @param appId     appId
     * @param secretKey 秘钥
     * @param userName  用户名
     * @param e         签名内容
     * @param signData  签名数据
     * @param udid      设备唯一识别码
     * @return 请求返回的结果
     * @throws SyncMobileShieldException 请求异常
     */
    public SocketResponseSM2Form verifySM2Signature(String companyId,String appId, String secretKey, String userName, String e, String signData,
                                                    String udid) throws SyncMobileShieldException {
        // Verification sends the original content e with the signature in signData and no PIN. It
        // therefore needs only the credentials, user and device id.
        SocketRequestSM2VerifyData request = new SocketRequestSM2VerifyData();
        SocketRequestSM2VerifyData.VerifyBaseData verifyBaseData = request.new VerifyBaseData();
        verifyBaseData.appId = appId;
        verifyBaseData.secretKey = secretKey;
        verifyBaseData.companyId = companyId;
        verifyBaseData.e = e;
        verifyBaseData.keyLen = 256;
        verifyBaseData.keyType = "SM2";
        verifyBaseData.signData = signData;
        verifyBaseData.command = "Verify";
        verifyBaseData.username = userName;
        verifyBaseData.userId = userName;
        verifyBaseData.udid = udid;
        verifyBaseData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, udid);
        request.Data = verifyBaseData;
        SocketRequestSM2VerifyData.SignV signV = request.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        // Empty SignV block, kept so its keys appear in the serialized request.
        request.SignV = signV;
        return requestAndCallback(request, SocketResponseSM2Form.class);
    }

    /**
     * RSA验签接口
     *
     * @param appId     appId
     * @param secretKey secretKey
     * @param keyLen    秘钥长度
     * @param userName  用户名
     * @param e         签名内容
     * @param signData  签名数据
     * @param udid      设备唯一识别码
     * @return 请求返回的结果
     * @throws SyncMobileShieldException 请求异常
     */
    public SocketResponseRSAForm verifyRSASignature(String companyId, String appId, String secretKey, int keyLen, String userName,
                                                      String e, String signData, String udid) throws SyncMobileShieldException {
        // Mirrors verifySM2Signature, with the key length taken from the caller and keyType built
        // from it.
        SocketRequestRSAVerifyData request = new SocketRequestRSAVerifyData();
        SocketRequestRSAVerifyData.VerifyBaseData verifyBaseData = request.new VerifyBaseData();
        verifyBaseData.appId = appId;
        verifyBaseData.secretKey = secretKey;
        verifyBaseData.companyId = companyId;
        verifyBaseData.e = e;
        verifyBaseData.keyLen = keyLen;
        verifyBaseData.keyType = "RSA" + keyLen;
        verifyBaseData.signData = signData;
        verifyBaseData.command = "Verify";
        verifyBaseData.username = userName;
        verifyBaseData.userId = userName;
        verifyBaseData.udid = udid;
        verifyBaseData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, udid);
        request.Data = verifyBaseData;
        SocketRequestRSAVerifyData.SignV signV = request.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        request.SignV = signV;
        return requestAndCallback(request, SocketResponseRSAForm.class);
    }

    /**
     * SM2解密接口
     *
     * @param appId        appId
     * @param secretKey    秘钥
     * @param userName     用户名
     * @param pin          pin码
     * @param decryptValue 待解密的密文
     * @param udid         设备唯一识别码
     * @return 请求返回的结果
     * @throws SyncMobileShieldException 请求异常
     */
    public SocketResponseSM2Form decryptSM2data(String companyId, String appId, String secretKey, String userName, String pin,
                                                String decryptValue, String udid) throws SyncMobileShieldException {
        // SM2 ciphertext goes in firstCipher, while the RSA decrypt request uses encData. The two
        // beans differ here, so a change to one field name does not carry over to the other.
        SocketRequestSM2DecryptData gson = new SocketRequestSM2DecryptData();
        SocketRequestSM2DecryptData.Data data = gson.new Data();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "DataDec";
        data.companyId = companyId;
        data.firstCipher = decryptValue;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userName;
        // Decrypt and PIN requests base the sequence number on the same user name they put in
        // userId.
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, udid);
        gson.Data = data;
        SocketRequestSM2DecryptData.SignV signV = gson.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        gson.SignV = signV;
        return requestAndCallback(gson, SocketResponseSM2Form.class);
    }

    /**
     * RSA解密接口
     *
     * @param appId        appId
     * @param secretKey    秘钥
     * @param keyLen       秘钥长度
     * @param userName     用户名
     * @param pin          pin码
     * @param decryptValue 待解密的密文
     * @param udid         设备唯一识别码
     * @return 请求返回的结果
     * @throws SyncMobileShieldException 请求异常
     */
    public SocketResponseRSAForm decryptRSAdata(int keyLen,String companyId, String appId, String secretKey, String userName, String pin,
                                                String decryptValue, String udid) throws SyncMobileShieldException {
        // keyLen comes first here and in the RSA PIN methods, but after secretKey in
        // generateKeyRSA, signRSA and verifyRSASignature. Callers must follow each method's own
        // argument order.
        SocketRequestRSADecryptData gson = new SocketRequestRSADecryptData();
        SocketRequestRSADecryptData.Data data = gson.new Data();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "DataDec";
        data.companyId = companyId;
        // The caller's ciphertext string is placed in encData as given; no encoding or conversion
        // happens in this class.
        data.encData = decryptValue;
        data.keyLen = keyLen;
        data.keyType = "RSA" + keyLen;
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userName;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, udid);
        gson.Data = data;
        SocketRequestRSADecryptData.SignV signV = gson.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        gson.SignV = signV;
        return requestAndCallback(gson, SocketResponseRSAForm.class);
    }

    /**
     * RSA修改密码功能
     *
     * @param appId     appId
     * @param secretKey 秘钥
     * @param keyLen    秘钥长度
     * @param userName  用户名
     * @param pin       pin码
     * @param newPin    新pin码
     * @param udid      设备唯一识别码
     * @return 请求返回的结果
     * @throws SyncMobileShieldException 请求异常
     */
    public SocketResponseRSAForm changeRSAPin(int keyLen,String companyId, String appId, String secretKey, String userName, String pin, String newPin,
                                                        String udid) throws SyncMobileShieldException {
        // Change-PIN and check-PIN share one bean type and differ only in the command string and
        // whether newPin is set.
        SocketRequestRSAPinOperateData gson = new SocketRequestRSAPinOperateData();
        SocketRequestRSAPinOperateData.PinOperateData data = gson.new PinOperateData();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "changePin";
        data.companyId = companyId;
        data.keyLen = keyLen;
        data.keyType = "RSA" + keyLen;
        // newPin is set only for changePin; checkPin leaves it null, so Gson omits that key.
        data.newPin = newPin;
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userName;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, udid);
        gson.Data = data;
        SocketRequestRSAPinOperateData.SignV signV = gson.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        gson.SignV = signV;
        return requestAndCallback(gson, SocketResponseRSAForm.class);
    }

    /**
     * SM2修改密码功能
     *
     * @param appId     appId
     * @param secretKey 秘钥
     * @param userName  用户名
     * @param pin       pin码
     * @param newPin    新pin码
     * @param udid      设备唯一识别码
     * @return 请求返回的结果
     * @throws SyncMobileShieldException 请求异常
     */
    public SocketResponseSM2Form changeSM2Pin(String companyId, String appId, String secretKey, String userName, String pin, String newPin,
                                              String udid) throws SyncMobileShieldException {
        // Same as changeRSAPin apart from the fixed SM2 key type and length and the SM2 bean and
        // response types.
        SocketRequestSM2PinOperateData gson = new SocketRequestSM2PinOperateData();
        SocketRequestSM2PinOperateData.PinOperateData data = gson.new PinOperateData();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "changePin";
        data.companyId = companyId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.newPin = newPin;
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userName;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, udid);
        gson.Data = data;
        SocketRequestSM2PinOperateData.SignV signV = gson.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        gson.SignV = signV;
        return requestAndCallback(gson, SocketResponseSM2Form.class);
    }

    /**
     * RSA检查pin码接口
     *
     * @param appId     appId
     * @param secretKey 秘钥
     * @param keyLen    秘钥长度
     * @param userName  用户名
     * @param pin       pin码
     * @param udid      设备唯一识别码
     * @return 请求返回的结果
     * @throws SyncMobileShieldException 请求异常
     */
    public SocketResponseRSAForm checkRSAPin(int keyLen,String companyId, String appId, String secretKey, String userName, String pin,
                                             String udid) throws SyncMobileShieldException {
        SocketRequestRSAPinOperateData gson = new SocketRequestRSAPinOperateData();
        SocketRequestRSAPinOperateData.PinOperateData data = gson.new PinOperateData();
        data.appId = appId;
        data.clientType = "Android";
        // checkPin sends only the current pin. newPin stays null and is left out of the JSON.
        data.command = "checkPin";
        data.companyId = companyId;
        data.keyLen = keyLen;
        data.keyType = "RSA" + keyLen;
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userName;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, udid);
        gson.Data = data;
        SocketRequestRSAPinOperateData.SignV signV = gson.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        gson.SignV = signV;
        return requestAndCallback(gson, SocketResponseRSAForm.class);
    }

    /**
     * SM2验证pin码接口
     *
     * @param appId     appId
     * @param secretKey 秘钥
     * @param userName  用户名
     * @param pin       pin码
     * @param udid      设备唯一识别码
     * @return 请求返回的结果
     * @throws SyncMobileShieldException 请求异常
     */
    public SocketResponseSM2Form checkSM2Pin(String companyId, String appId, String secretKey, String userName, String pin,
                                             String udid) throws SyncMobileShieldException {
        // SM2 counterpart of checkRSAPin, with keyLen fixed at 256 and keyType SM2.
        SocketRequestSM2PinOperateData gson = new SocketRequestSM2PinOperateData();
        SocketRequestSM2PinOperateData.PinOperateData data = gson.new PinOperateData();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "checkPin";
        data.companyId = companyId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userName;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, udid);
        gson.Data = data;
        SocketRequestSM2PinOperateData.SignV signV = gson.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        gson.SignV = signV;
        return requestAndCallback(gson, SocketResponseSM2Form.class);
    }

    /**
     * 发送socket请求，并对请求获取的json数据使用gson反序列化
     *
     * @param request 需要序列化的gson对象
     * @param clazz   需要转为的对象
     * @param <T>     泛型
     * @return 泛型, 用以接受请求后的对象
     * @throws SyncMobileShieldException 请求异常
     */
    private <T> T requestAndCallback(Object request, Class<T> clazz) throws SyncMobileShieldException {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // A fresh utility is built from the stored context on every call, so no request state
        // carries over between calls.
        SyncSocketRequestUtil requestUtil = new SyncSocketRequestUtil(mContext);
        // The calls are chained: the JSON is set first, then the response class, and startBusiness
        // runs the request. Because of erasure, the cast to T is not checked here; the type is
        // checked where the caller stores the result.
        return (T) requestUtil.setRequestJson(gson.toJson(request)).setResultBean(clazz).startBusiness();
    }
}
