/*
 * Builds JSON command requests for a remote service that creates, uses and manages SM2 and RSA
 * keys and certificates, and sends each request over HTTP or over a socket. Every public operation
 * fills a request bean with a command name, key type and length, identity fields and usually a
 * sequence number. It then passes the bean to requestAndCallback together with the listener and a
 * response class, either SocketResponseSM2Form or SocketResponseRSAForm. requestAndCallback reads
 * boolean resources through the stored Context to choose the transport: requestAndCallbackhttp for
 * HTTP, or a plain or guomi_ssl socket helper. Socket replies pass through SocketHandler to the
 * listener's onError or onSuccess, while HTTP replies go to a return handler picked by the
 * response class. Each public operation returns void, so its result reaches the caller only
 * through the listener.
 */
package quatetix.saas.mobileshield.sdk.business.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.CUSSocketRequestRSACertData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSADecryptData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSAGenCertData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSAGenCertWithP10InfoData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSAImportP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSAPinOperateData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSARegisterData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSASignData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSAUpdateCertData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSAVerifyData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.CUSSocketRequestSM2CertData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestQueryUserByUdidData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2DecryptData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2GenCertData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2GenCertWithP10InfoData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2ImportP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2PinOperateData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2RegisterData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2SignData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2UpdateCertData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2VerifyData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2ZXCertData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa.SocketResponseRSAForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelRSAimpl;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.SocketRequestSSUtil;
import quatetix.saas.mobileshield.sdk.business.utils.SocketRequestUtil;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SecretKeyReturnDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.utils.LoadDataThreadOkHttp;
import quatetix.saas.mobileshield.sdk.postinfo.utils.PostInfoLocalUtils;

/**
 * Holds no per-request state: each call creates its own request bean, Gson instance, transport
 * helper and handler, and reads the transport settings again from resources and the static
 * AddressConfig fields. Two requests in flight therefore share only the Context.
 */
public class SocketRequestPresenter {

    /**
     * Every request resolves resources through this Context and passes it to the transport helpers
     * and response handlers, so it must stay valid for the life of the presenter.
     */
    private final Context mContext;

    /**
     * Stores the context as given, without a check; a null context surfaces as a
     * NullPointerException on the first request, when requestAndCallback reads a resource through
     * it.
     */
    public SocketRequestPresenter(final Context context) {
        this.mContext = context;
    }

    /**
     * 服务器生成密钥
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param dn
     * @param userId
     * @param pin
     * @param p1
     * @param udid
     * @param listener
     */
    public void generateKeySM2(final String companyId, final String appId, final String secretKey, final String dn,
                               final String userId, final String pin, String p1, String udid, Object listener) {
        // 获取用户身份
        SocketRequestSM2RegisterData registerData = new SocketRequestSM2RegisterData();
        // Builds a Register request for a 256-bit SM2 key, with userId filling both username and
        // userId. The listener is declared as Object and cast to SocketResponseListener at the
        // call, so passing any other type throws ClassCastException before anything is sent.
        SocketRequestSM2RegisterData.Data data = registerData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = "Register";
        data.keyLen = 256;
        data.keyType = "SM2";
        data.username = userId;
        data.udid = udid;
        data.pin = pin;
        data.dn = "C=CN,L=test,OU=test,CN=test";
        data.p1 = p1;
        data.userId = userId;
        // The sequence number comes from BusinessLocalPublicUtils using the same userId and udid
        // pair that identifies the request. The brand string describes the device sending it.
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        registerData.Data = data;
        // Over HTTP, the serialized body contains "Register", so requestAndCallbackhttp posts this
        // request to the write service address rather than the read one.
        requestAndCallback(registerData, (SocketResponseListener) listener, SocketResponseSM2Form.class);
    }

    /**
     * 登录token接口
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param username
     * @param pin
     * @param client_secret
     * @param udid
     * @param listener
     */
    public void getToken(String companyId, String appId, String secretKey, String username, String pin, String client_secret, String udid, Object listener) {
        // Builds a GetToken request. The username parameter is written only into userId,
        // clientType is fixed to "Android", and no sequence number or username field is set. Over
        // HTTP, the body holds none of the write keywords, so it goes to the read address.
        SocketRequestSM2RegisterData sm2RegisterData = new SocketRequestSM2RegisterData();
        SocketRequestSM2RegisterData.Data data = sm2RegisterData.new Data();
        data.command = "GetToken";
        data.companyId = companyId;
        data.userId = username;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.clientType = "Android";
        data.secretKey = secretKey;
        data.pin = pin;
        data.udid = udid;
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.appId = appId;
        sm2RegisterData.Data = data;
        requestAndCallback(sm2RegisterData, (SocketResponseListener) listener, SocketResponseSM2Form.class);
    }

    /**
     * 服务器生成密钥
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param dn
     * @param userId
     * @param pin
     * @param p1
     * @param udid
     * @param password
     * @param listener
     */
    public void generateUserAndKeySM2(final String companyId, final String appId, final String secretKey, final String dn,
                                      final String userId, final String pin, String p1, String udid,
                                      String password, Object listener) {
        // 获取用户身份
        SocketRequestSM2RegisterData registerData = new SocketRequestSM2RegisterData();
        // Builds an Init request that, unlike the Register overloads, sends the caller's dn and
        // puts password into the P field alongside p1. Over HTTP, "Init" matches no write keyword,
        // so the request takes the read address.
        SocketRequestSM2RegisterData.Data data = registerData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = "Init";
        data.keyLen = 256;
        data.keyType = "SM2";
        data.username = userId;
        data.udid = udid;
        data.pin = pin;
        data.dn = dn;
        data.P = password;
        data.p1 = p1;
        data.userId = userId;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        registerData.Data = data;
        requestAndCallback(registerData, (SocketResponseListener) listener, SocketResponseSM2Form.class);
    }

    /**
     * 服务器生成密钥
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param dn
     * @param userId
     * @param pin
     * @param p1
     * @param udid
     * @param clientId
     * @param token
     * @param uid
     * @param listener
     */
    public void generateKeySM2(final String companyId, final String appId, final String secretKey, final String dn,
                               final String userId, final String pin, String p1, String udid,
                               String clientId, String token, String uid, Object listener) {
        // 获取用户身份
        SocketRequestSM2RegisterData registerData = new SocketRequestSM2RegisterData();
        // Same Register request as the shorter overload, plus the clientId, token and uid fields.
        // Any of these left null is dropped from the JSON, because this Gson instance does not
        // serialize nulls.
        SocketRequestSM2RegisterData.Data data = registerData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = "Register";
        data.keyLen = 256;
        data.keyType = "SM2";
        data.username = userId;
        data.clientId = clientId;
        data.token = token;
        data.uid = uid;
        data.udid = udid;
        data.pin = pin;
        data.dn = "C=CN,L=test,OU=test,CN=test";
        data.p1 = p1;
        data.userId = userId;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        registerData.Data = data;
        requestAndCallback(registerData, (SocketResponseListener) listener, SocketResponseSM2Form.class);
    }

    /**
     * 判断SM2找回还是更新
     *
     * @param companyId
     * @param userId
     * @param udid
     * @param listener
     */
    public void getKeyIsOut(final String companyId, final String userId, String udid, Object listener) {
        // Builds a getKeyIsOut query on the SM2 sign bean, carrying only the company, user, key
        // type and udid. It sets no appId, secretKey or sequence number and attaches no SignV
        // block, so those keys do not appear in the request.
        SocketRequestSM2SignData socketRequestSM2SignData = new SocketRequestSM2SignData();
        SocketRequestSM2SignData.SignBaseData data = socketRequestSM2SignData.new SignBaseData();
        data.command = "getKeyIsOut";
        data.companyId = companyId;
        data.username = userId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.userId = userId;
        data.clientType = "Android";
        data.udid = udid;
        socketRequestSM2SignData.Data = data;
        requestAndCallback(socketRequestSM2SignData, (SocketResponseListener) listener, SocketResponseSM2Form.class);
    }

    /**
     * 重新注册并且生成证书
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param pin
     * @param p1
     * @param udid
     * @param busData
     * @param listener
     */
    public void generateKeyAndCertSM2(final String companyId, final String appId, final String secretKey, final String userId, final String pin,
                                      String p1, String udid, final CertBusData busData, SocketResponseListener listener) {
        // 获取用户身份及证书
        CUSSocketRequestSM2CertData registerData = new CUSSocketRequestSM2CertData();
        // Builds a RegistCert request for an SM2 key together with a certificate. busData is
        // dereferenced for every business field, so a null CertBusData throws NullPointerException
        // before any request is made. Over HTTP, "RegistCert" does not contain the substring
        // "Register", so this request goes to the read address.
        CUSSocketRequestSM2CertData.Data data = registerData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = "RegistCert";
        data.keyLen = 256;
        data.keyType = "SM2";
        data.username = userId;
        data.udid = udid;
        data.pin = pin;
        data.dn = "C=CN,L=test,OU=test,CN=test";
        data.p1 = p1;
        data.userId = userId;
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);

        // Copies nine CertBusData values, including idType, depType and depInCode, which the RSA
        // counterpart generateKeyAndCertRSA does not copy.
        data.idNumber = busData.getIdNumber();
        data.opName = busData.getOpName();
        data.cardType = busData.getCardType();
        data.unitedNo = busData.getUnitedNo();
        data.operType = busData.getOperType();
        data.appType = busData.getAppType();
        data.idType = busData.getIdType();
        data.depType = busData.getDepType();
        data.depInCode = busData.getDepInCode();

        registerData.Data = data;
        requestAndCallback(registerData, listener, SocketResponseSM2Form.class);
    }

    /**
     * 更新证书
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param udid
     * @param busData
     * @param listener
     */
    public void updateCertSM2(final String companyId, final String appId, final String secretKey, final String userId, String udid, final CertBusData busData, SocketResponseListener listener) {
        // 获取用户身份及证书
        CUSSocketRequestSM2CertData registerData = new CUSSocketRequestSM2CertData();
        // Builds a GenCert request on the same certificate bean as RegistCert, without pin or p1.
        // It still copies all nine CertBusData values, so busData must be non-null.
        CUSSocketRequestSM2CertData.Data data = registerData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = "GenCert";
        data.keyLen = 256;
        data.keyType = "SM2";
        data.username = userId;
        data.udid = udid;
        data.dn = "C=CN,L=test,OU=test,CN=test";
        data.userId = userId;
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);

        data.idNumber = busData.getIdNumber();
        data.opName = busData.getOpName();
        data.cardType = busData.getCardType();
        data.idType = busData.getIdType();
        data.unitedNo = busData.getUnitedNo();
        data.operType = busData.getOperType();
        data.appType = busData.getAppType();
        data.depType = busData.getDepType();
        data.depInCode = busData.getDepInCode();
        registerData.Data = data;
        requestAndCallback(registerData, listener, SocketResponseSM2Form.class);
    }

    /***
     * 服务器生成密钥
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param key_length
     * @param dn
     * @param userId
     * @param pin
     * @param udid
     * @param listener
     */
    public void generateKeyRSA(final String companyId, final String appId, final String secretKey, final int key_length, final String dn,
                               final String userId, final String pin, String udid, SocketResponseListener listener) {
        // 获取用户身份
        SocketRequestRSARegisterData registerData = new SocketRequestRSARegisterData();
        // RSA register request: keyType is built by appending the length to "RSA", so key_length
        // 2048 gives keyLen 2048 and keyType "RSA2048". The response class is
        // SocketResponseRSAForm, which also selects the RSA return handler on the HTTP path. The
        // command "Register" sends it to the write address.
        SocketRequestRSARegisterData.Data data = registerData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = "Register";
        data.keyLen = key_length;
        data.keyType = "RSA" + key_length;
        data.username = userId;
        data.udid = udid;
        data.pin = pin;
        data.userId = userId;
        data.dn = "C=CN,L=test,OU=test,CN=test";
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        registerData.Data = data;
        requestAndCallback(registerData, listener, SocketResponseRSAForm.class);
    }

    /***
     * 服务器生成密钥
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param key_length
     * @param dn
     * @param userId
     * @param pin
     * @param udid
     * @param clientId
     * @param token
     * @param uid
     * @param listener
     */
    public void generateKeyRSA(final String companyId, final String appId, final String secretKey, final int key_length, final String dn,
                               final String userId, final String pin, String udid,
                               String clientId, String token, String uid, SocketResponseListener listener) {
        // 获取用户身份
        SocketRequestRSARegisterData registerData = new SocketRequestRSARegisterData();
        // Same as the other RSA Register overload, plus the clientId, token and uid fields. These
        // are omitted from the JSON when null.
        SocketRequestRSARegisterData.Data data = registerData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = "Register";
        data.keyLen = key_length;
        data.keyType = "RSA" + key_length;
        data.clientId = clientId;
        data.token = token;
        data.username = userId;
        data.uid = uid;
        data.udid = udid;
        data.pin = pin;
        data.userId = userId;
        data.dn = "C=CN,L=test,OU=test,CN=test";
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        registerData.Data = data;
        requestAndCallback(registerData, listener, SocketResponseRSAForm.class);
    }

    /***
     * 服务器生成密钥
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param key_length
     * @param dn
     * @param userId
     * @param pin
     * @param udid
     * @param listener
     */
    public void generateUserAndKeyRSA(final String companyId, final String appId, final String secretKey, final int key_length, final String dn,
                                      final String userId, final String pin, String udid, SocketResponseListener listener) {
        // 获取用户身份
        SocketRequestRSARegisterData registerData = new SocketRequestRSARegisterData();
        // Builds an RSA Init request that carries the caller's dn, with keyType derived from
        // key_length as in the Register variants. Over HTTP it goes to the read address.
        SocketRequestRSARegisterData.Data data = registerData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = "Init";
        data.keyLen = key_length;
        data.keyType = "RSA" + key_length;
        data.username = userId;
        data.udid = udid;
        data.pin = pin;
        data.userId = userId;
        data.dn = dn;
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        registerData.Data = data;
        requestAndCallback(registerData, listener, SocketResponseRSAForm.class);
    }

    /***
     * 服务器生成密钥及证书
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param key_length
     * @param userId
     * @param pin
     * @param udid
     * @param busData
     * @param listener
     */
    public void generateKeyAndCertRSA(final String companyId, final String appId, final String secretKey, final int key_length,
                                      final String userId, final String pin, String udid, final CertBusData busData, SocketResponseListener listener) {
        // 获取用户身份
        CUSSocketRequestRSACertData registerData = new CUSSocketRequestRSACertData();
        // Builds an RSA RegistCert request from six CertBusData values: idNumber, opName,
        // cardType, unitedNo, operType and appType. A null busData throws NullPointerException. As
        // in the SM2 case, "RegistCert" does not trigger the write route.
        CUSSocketRequestRSACertData.Data data = registerData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = "RegistCert";
        data.keyLen = key_length;
        data.keyType = "RSA" + key_length;
        data.username = userId;
        data.udid = udid;
        data.pin = pin;
        data.userId = userId;
        data.dn = "C=CN,L=test,OU=test,CN=test";
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);

        data.idNumber = busData.getIdNumber();
        data.opName = busData.getOpName();
        data.cardType = busData.getCardType();
        data.unitedNo = busData.getUnitedNo();
        data.operType = busData.getOperType();
        data.appType = busData.getAppType();

        registerData.Data = data;
        requestAndCallback(registerData, listener, SocketResponseRSAForm.class);
    }

    /**
     * 更新证书RSA
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param key_length
     * @param userId
     * @param udid
     * @param busData
     * @param listener
     */
    public void updateCertRSA(final String companyId, final String appId, final String secretKey, final int key_length,
                              final String userId, String udid, final CertBusData busData, SocketResponseListener listener) {
        // 获取用户身份及证书
        CUSSocketRequestRSACertData registerData = new CUSSocketRequestRSACertData();
        // Builds an RSA GenCert request on the certificate bean, with no pin, taking the same six
        // CertBusData values as generateKeyAndCertRSA.
        CUSSocketRequestRSACertData.Data data = registerData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = "GenCert";
        data.keyLen = key_length;
        data.keyType = "RSA" + key_length;
        data.username = userId;
        data.udid = udid;
        data.userId = userId;
        data.dn = "C=CN,L=test,OU=test,CN=test";
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);

        data.idNumber = busData.getIdNumber();
        data.opName = busData.getOpName();
        data.cardType = busData.getCardType();
        data.unitedNo = busData.getUnitedNo();
        data.operType = busData.getOperType();
        data.appType = busData.getAppType();

        registerData.Data = data;
        requestAndCallback(registerData, listener, SocketResponseRSAForm.class);
    }

    /**
     * SM2签名
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param sourceText
     * @param password
     * @param q1
     * @param udid
     * @param clientId
     * @param token
     * @param uid
     * @param listener
     */
    public void signSM2(final String companyId, final String appId, final String secretKey, final String userId, String sourceText,
                        final String password, String q1, String udid,
                        String clientId, String token, String uid, Object listener) {
        // 获取业务身份
        SocketRequestSM2SignData signData = new SocketRequestSM2SignData();
        // Builds an SM2 sign request in which e holds the text to sign and pin holds the user's
        // password. The userId fills username, userId and the sequence number input. The listener
        // is an Object that is cast at the call.
        SocketRequestSM2SignData.SignBaseData data = signData.new SignBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        // Chooses the command by the token: for example, token "abc" yields "SignWithToken", while
        // a null or empty token yields "Sign". In the empty case the token field still serializes
        // as "".
        if (token != null && token.length() > 0) {
            data.command = "SignWithToken";
        } else {
            data.command = "Sign";
        }
        data.username = userId;     //本类中保存的本地文件的名字
        data.pin = password;     //签名用户输入的口令
        data.keyLen = 256;
        data.keyType = "SM2";
        data.e = sourceText;
        data.q1 = q1;
        data.userId = userId;
        data.clientType = "Android";
        data.udid = udid;
        data.clientId = clientId;
        data.token = token;
        data.uid = uid;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        signData.Data = data;
        // Each SignV field is set to "" rather than left null, because Gson here skips null
        // fields. As a result, cert, signAlgorithm and signature always appear in the JSON, as
        // empty strings.
        SocketRequestSM2SignData.SignV data2 = signData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        signData.SignV = data2;
        requestAndCallback(signData, (SocketResponseListener) listener, SocketResponseSM2Form.class);
    }

    /**
     * SM2签名并且使用P10重新生成
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param sourceText
     * @param password
     * @param q1
     * @param udid
     * @param listener
     */
    public void signAndCertSM2(final String companyId, final String appId, final String secretKey, final String userId, String sourceText,
                               final String password, String q1, String udid, Object listener) {
        // 获取业务身份
        SocketRequestSM2SignData signData = new SocketRequestSM2SignData();
        // Builds the same Sign request as signSM2 but without the clientId, token and uid fields,
        // so the command is always "Sign".
        SocketRequestSM2SignData.SignBaseData data = signData.new SignBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = "Sign";
        data.username = userId;     //本类中保存的本地文件的名字
        data.pin = password;     //签名用户输入的口令
        data.keyLen = 256;
        data.keyType = "SM2";
        data.e = sourceText;
        data.q1 = q1;
        data.userId = userId;
        data.clientType = "Android";
        data.udid = udid;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        signData.Data = data;
        SocketRequestSM2SignData.SignV data2 = signData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        signData.SignV = data2;
        requestAndCallback(signData, (SocketResponseListener) listener, SocketResponseSM2Form.class);
    }

    /**
     * 取随机数
     *
     * @param randomLen
     * @param listener
     */
    public void getRandom(int randomLen, Object listener) {
        // 获取业务身份
        SocketRequestSM2SignData signData = new SocketRequestSM2SignData();
        // Builds a getRandom request carrying only the command and randomLen. It has no company,
        // app or user identity and no sequence number, and the empty SignV block is still
        // attached. Over HTTP, the request goes to the read address.
        SocketRequestSM2SignData.SignBaseData data = signData.new SignBaseData();
        data.command = "getRandom";
        data.randomLen = randomLen;
        signData.Data = data;
        SocketRequestSM2SignData.SignV data2 = signData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        signData.SignV = data2;
        requestAndCallback(signData, (SocketResponseListener) listener, SocketResponseSM2Form.class);
    }

    /***
     * RSA证书签名
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param key_len
     * @param userId
     * @param e
     * @param password
     * @param udid
     * @param listener
     */
    public void signRSA(final String companyId, final String appId, final String secretKey, final int key_len,
                        final String userId, final String e, final String password, String udid, SocketResponseListener listener) {
        // 获取用户身份及签名
        SocketRequestRSASignData signData = new SocketRequestRSASignData();
        // Builds an RSA Sign request with e as the data to sign and password as the pin. keyType
        // follows key_len; for example, 1024 gives "RSA1024".
        SocketRequestRSASignData.SignBaseData data = signData.new SignBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = "Sign";
        data.username = userId;
        data.pin = password;
        data.keyLen = key_len;
        data.keyType = "RSA" + key_len;
        data.e = e;
        data.clientType = "Android";
        data.userId = userId;
        data.udid = udid;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        signData.Data = data;
        SocketRequestRSASignData.SignV data2 = signData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        signData.SignV = data2;
        requestAndCallback(signData, listener, SocketResponseRSAForm.class);
    }

    /**
     * RSA签名并且获取证书
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param key_len
     * @param userId
     * @param e
     * @param password
     * @param udid
     * @param listener
     */
    public void signAndCertRSA(final String companyId, final String appId, final String secretKey, final int key_len,
                               final String userId, final String e, final String password, String udid, SocketResponseListener listener) {
        // 获取用户身份及签名
        SocketRequestRSASignData signData = new SocketRequestRSASignData();
        // Builds a request identical field by field to signRSA's, including the "Sign" command.
        // The two methods differ only in name, so any change to one request body has to be
        // mirrored in the other to keep them the same.
        SocketRequestRSASignData.SignBaseData data = signData.new SignBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = "Sign";
        data.username = userId;
        data.pin = password;
        data.keyLen = key_len;
        data.keyType = "RSA" + key_len;
        data.e = e;
        data.clientType = "Android";
        data.userId = userId;
        data.udid = udid;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        signData.Data = data;
        SocketRequestRSASignData.SignV data2 = signData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        signData.SignV = data2;
        requestAndCallback(signData, listener, SocketResponseRSAForm.class);
    }

    /**
     * SM2验签
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param SourceData    原文
     * @param signData
     * @param udid
     * @param listener
     */
    public void verifySM2Signature(final String companyId, final String appId, final String secretKey, final String userId,
                                   String SourceData, String signData, String udid, SocketResponseListener listener) {
        // 获取业务身份
        SocketRequestSM2VerifyData verifyData = new SocketRequestSM2VerifyData();
        // Builds an SM2 Verify request. Per the inline notes, e carries the Base64 original and
        // signData the Base64 signature. No pin is set, so the request carries only identity and
        // the two data values.
        SocketRequestSM2VerifyData.VerifyBaseData data = verifyData.new VerifyBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.e = SourceData;    //原文的base64
        data.keyLen = 256;
        data.keyType = "SM2";
        data.signData = signData;   //签名之后的base64
        data.command = "Verify";
        data.username = userId;
        data.userId = userId;
        data.udid = udid;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        verifyData.Data = data;
        SocketRequestSM2VerifyData.SignV data2 = verifyData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        verifyData.SignV = data2;
        requestAndCallback(verifyData, listener, SocketResponseSM2Form.class);
    }

    /***
     * RSA验签
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param key_len
     * @param userId
     * @param e
     * @param signData
     * @param udid
     * @param listener
     */
    public void verifyRSASignature(final String companyId, final String appId, final String secretKey, final int key_len,
                                   final String userId, final String e,
                                   final String signData, String udid, SocketResponseListener listener) {
        // 获取用户身份及验签
        SocketRequestRSAVerifyData verifyData = new SocketRequestRSAVerifyData();
        // Builds the RSA counterpart of verifySM2Signature, deriving keyType from key_len and
        // parsing the reply as SocketResponseRSAForm.
        SocketRequestRSAVerifyData.VerifyBaseData data = verifyData.new VerifyBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.e = e;
        data.keyLen = key_len;
        data.keyType = "RSA" + key_len;
        data.signData = signData;
        data.command = "Verify";
        data.username = userId;
        data.userId = userId;
        data.udid = udid;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        verifyData.Data = data;
        SocketRequestRSAVerifyData.SignV data2 = verifyData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        verifyData.SignV = data2;
        requestAndCallback(verifyData, listener, SocketResponseRSAForm.class);
    }

    /***
     * SM2证书更新
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param udid
     * @param dn
     * @param listener
     */
    public void updateSM2Cert(final String companyId, final String appId, final String secretKey, final String userId, String udid, final String dn, SocketResponseListener listener) {
        // 获取用户信息
        SocketRequestSM2UpdateCertData registerData = new SocketRequestSM2UpdateCertData();
        // Builds an SM2 CertUpdate request that passes the caller's dn through unchanged and sends
        // no pin.
        SocketRequestSM2UpdateCertData.UpdateCertBaseData data = registerData.new UpdateCertBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.command = "CertUpdate";
        data.username = userId;
        data.userId = userId;
        data.udid = udid;
        data.dn = dn;
        data.companyId = companyId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        registerData.Data = data;
        SocketRequestSM2UpdateCertData.SignV data2 = registerData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        registerData.SignV = data2;
        requestAndCallback(registerData, listener, SocketResponseSM2Form.class);
    }

    /***
     * SM2证书注销
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param udid
     * @param listener
     */
    public void logoutSM2Cert(final String companyId, final String appId, final String secretKey, final String userId, String udid, SocketResponseListener listener) {
        // 获取用户信息
        SocketRequestSM2UpdateCertData registerData = new SocketRequestSM2UpdateCertData();
        // Builds an SM2 CertRevoke request that has neither dn nor pin and otherwise matches the
        // update request. Over HTTP, neither command is a write keyword, so both requests use the
        // read address.
        SocketRequestSM2UpdateCertData.UpdateCertBaseData data = registerData.new UpdateCertBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.command = "CertRevoke";
        data.username = userId;
        data.udid = udid;
        data.userId = userId;
        data.companyId = companyId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        registerData.Data = data;
        SocketRequestSM2UpdateCertData.SignV data2 = registerData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        registerData.SignV = data2;
        requestAndCallback(registerData, listener, SocketResponseSM2Form.class);
    }

    /***
     * RSA证书更新
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param key_len
     * @param userId
     * @param udid
     * @param dn
     * @param listener
     */
    public void updateRSACert(final String companyId, final String appId, final String secretKey, final int key_len,
                              final String userId, String udid, final String dn, SocketResponseListener listener) {
        // 获取用户信息
        SocketRequestRSAUpdateCertData registerData = new SocketRequestRSAUpdateCertData();
        // Builds the RSA CertUpdate request with the caller's dn, taking keyType from key_len.
        SocketRequestRSAUpdateCertData.UpdateCertBaseData data = registerData.new UpdateCertBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.command = "CertUpdate";
        data.username = userId;
        data.userId = userId;
        data.udid = udid;
        data.dn = dn;
        data.companyId = companyId;
        data.keyLen = key_len;
        data.keyType = "RSA" + key_len;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        registerData.Data = data;
        SocketRequestRSAUpdateCertData.SignV data2 = registerData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        registerData.SignV = data2;
        requestAndCallback(registerData, listener, SocketResponseRSAForm.class);
    }

    /***
     * RSA证书注销
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param key_len
     * @param userId
     * @param udid
     * @param listener
     */
    public void logoutRSACert(final String companyId, final String appId, final String secretKey, final int key_len,
                              final String userId, String udid, SocketResponseListener listener) {
        // 获取用户信息
        SocketRequestRSAUpdateCertData registerData = new SocketRequestRSAUpdateCertData();
        // Builds the RSA CertRevoke request, which has no dn or pin.
        SocketRequestRSAUpdateCertData.UpdateCertBaseData data = registerData.new UpdateCertBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.command = "CertRevoke";
        data.username = userId;
        data.userId = userId;
        data.udid = udid;
        data.companyId = companyId;
        data.keyLen = key_len;
        data.keyType = "RSA" + key_len;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        registerData.Data = data;
        SocketRequestRSAUpdateCertData.SignV data2 = registerData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        registerData.SignV = data2;
        requestAndCallback(registerData, listener, SocketResponseRSAForm.class);
    }

    /***
     * 根据终端标识查询用户
     *
     * @param companyId
     * @param appType
     * @param secretKey
     * @param userId
     * @param appId
     * @param udid
     * @param listener
     */
    public void QueryUserByUdid(String companyId, int appType, String secretKey, String userId, String appId, String udid, SocketResponseListener listener) {
        // Builds a QueryUserByUdid lookup whose appType is an int, unlike the String fields
        // elsewhere. The key type is fixed to SM2 with 256 bits, and the request carries no
        // sequence number or username.
        SocketRequestQueryUserByUdidData requestRegistData = new SocketRequestQueryUserByUdidData();
        SocketRequestQueryUserByUdidData.Data data = requestRegistData.new Data();
        data.clientType = "Android";
        data.appType = appType;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.udid = udid;
        data.keyLen = 256;
        data.appId = appId;
        data.command = "QueryUserByUdid";
        data.keyType = "SM2";
        data.userId = userId;
        requestRegistData.Data = data;
        requestAndCallback(requestRegistData, listener, SocketResponseSM2Form.class);
    }

    /**
     * 身份能量解密
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param pin
     * @param cipherData
     * @param udid
     * @param listener
     */
    public void decryptSM2data(String companyId, final String appId, final String secretKey, final String userId, final String pin, String cipherData, String udid, SocketResponseListener listener) {
        // 身份能量解密
        SocketRequestSM2DecryptData sm2EnergyDecryption = new SocketRequestSM2DecryptData();
        // Builds a DataDec request that sends the caller's cipherData in the firstCipher field;
        // the separate cipherData field is left null and therefore omitted from the JSON.
        SocketRequestSM2DecryptData.Data data = sm2EnergyDecryption.new Data();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "DataDec";
        data.companyId = companyId;
        data.firstCipher = cipherData;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        sm2EnergyDecryption.Data = data;
        SocketRequestSM2DecryptData.SignV data2 = sm2EnergyDecryption.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        sm2EnergyDecryption.SignV = data2;
        requestAndCallback(sm2EnergyDecryption, listener, SocketResponseSM2Form.class);
    }

    /**
     * SM2能量解密国标数字信封
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param pin
     * @param firstCipher
     * @param cipherData
     * @param udid
     * @param listener
     */
    public void decryptBXEnvelopeSM2data(String companyId, final String appId, final String secretKey, final String userId, final String pin, String firstCipher, String cipherData, String udid, SocketResponseListener listener) {
        // 身份能量解密
        SocketRequestSM2DecryptData sm2EnergyDecryption = new SocketRequestSM2DecryptData();
        // Builds a DEC_ENV_BX envelope decryption that fills firstCipher and cipherData from
        // separate arguments. Watch the parameter order: firstCipher comes before cipherData here,
        // but after it in decryptSM2EnvelopeData and decryptGBSM2EnvelopeData.
        SocketRequestSM2DecryptData.Data data = sm2EnergyDecryption.new Data();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "DEC_ENV_BX";
        data.companyId = companyId;
        data.firstCipher = firstCipher;
        data.cipherData = cipherData;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        sm2EnergyDecryption.Data = data;
        SocketRequestSM2DecryptData.SignV data2 = sm2EnergyDecryption.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        sm2EnergyDecryption.SignV = data2;
        requestAndCallback(sm2EnergyDecryption, listener, SocketResponseSM2Form.class);
    }

    /**
     * SM2批量能量解密国标数字信封
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param pin
     * @param list
     * @param udid
     * @param listener
     */
    public void decryptBatchBXSM2CipherData(String companyId, final String appId, final String secretKey, final String userId, final String pin, List<BxCipherDecObj> list, String udid, SocketResponseListener listener) {
        // 身份能量解密
        SocketRequestSM2DecryptData sm2EnergyDecryption = new SocketRequestSM2DecryptData();
        // Builds a BAT_DEC_Data_BX batch decryption. Gson writes the list as a JSON array, so an
        // empty list sends [] and a null list drops the bxCipherDecObjs key entirely.
        SocketRequestSM2DecryptData.Data data = sm2EnergyDecryption.new Data();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "BAT_DEC_Data_BX";
        data.companyId = companyId;
        data.bxCipherDecObjs = list;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        sm2EnergyDecryption.Data = data;
        SocketRequestSM2DecryptData.SignV data2 = sm2EnergyDecryption.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        sm2EnergyDecryption.SignV = data2;
        requestAndCallback(sm2EnergyDecryption, listener, SocketResponseSM2Form.class);
    }

    /**
     * 身份能量解密
     *
     * @param key_len
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param pin
     * @param enData
     * @param udid
     * @param listener
     */
    public void decryptRSAdata(final int key_len, String companyId, final String appId, final String secretKey,
                               final String userId, final String pin, String enData, String udid, SocketResponseListener listener) {
        // 身份能量解密
        SocketRequestRSADecryptData rsaEnergyDecryption = new SocketRequestRSADecryptData();
        // Builds an RSA DataDec request whose ciphertext goes in encData, a different field name
        // from the SM2 decrypt bean's firstCipher and cipherData.
        SocketRequestRSADecryptData.Data data = rsaEnergyDecryption.new Data();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "DataDec";
        data.companyId = companyId;
        data.encData = enData;
        data.keyLen = key_len;
        data.keyType = "RSA" + key_len;
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        rsaEnergyDecryption.Data = data;
        SocketRequestRSADecryptData.SignV data2 = rsaEnergyDecryption.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        rsaEnergyDecryption.SignV = data2;
        requestAndCallback(rsaEnergyDecryption, listener, SocketResponseRSAForm.class);
    }

    /**
     * RSA修改口令
     *
     * @param key_len
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param oldPassword
     * @param newPin
     * @param udid
     * @param listener
     */
    public void changeRSAPin(final int key_len, String companyId,
                             final String appId, final String secretKey, final String userId, final String oldPassword, final String newPin, String udid, SocketResponseListener listener) {
        // 设置口令
        SocketRequestRSAPinOperateData rsaEnergyDecryption = new SocketRequestRSAPinOperateData();
        // Builds a changePin request with the current pin in pin and the replacement in newPin.
        // Over HTTP, the "changePin" command sends it to the write address.
        SocketRequestRSAPinOperateData.PinOperateData data = rsaEnergyDecryption.new PinOperateData();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "changePin";
        data.companyId = companyId;
        data.keyLen = key_len;
        data.keyType = "RSA" + key_len;
        data.newPin = newPin;
        data.pin = oldPassword;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        rsaEnergyDecryption.Data = data;
        SocketRequestRSAPinOperateData.SignV data2 = rsaEnergyDecryption.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        rsaEnergyDecryption.SignV = data2;
        requestAndCallback(rsaEnergyDecryption, listener, SocketResponseRSAForm.class);
    }

    /**
     * RSA设置口令
     *
     * @param key_len
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param oldPassword
     * @param udid
     * @param listener
     */
    public void setRSAPin(final int key_len, String companyId, final String appId, final String secretKey,
                          final String userId, final String oldPassword, String udid, SocketResponseListener listener) {
        // 设置口令
        SocketRequestRSAPinOperateData rsaEnergyDecryption = new SocketRequestRSAPinOperateData();
        // Builds a request on the RSA pin bean with command "changePin", the given pin and no
        // newPin. It sets no sequence number, and the command routes it to the HTTP write address.
        SocketRequestRSAPinOperateData.PinOperateData data = rsaEnergyDecryption.new PinOperateData();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "changePin";
        data.companyId = companyId;
        data.keyLen = key_len;
        data.keyType = "RSA" + key_len;
        data.pin = oldPassword;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        rsaEnergyDecryption.Data = data;
        SocketRequestRSAPinOperateData.SignV data2 = rsaEnergyDecryption.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        rsaEnergyDecryption.SignV = data2;
        requestAndCallback(rsaEnergyDecryption, listener, SocketResponseRSAForm.class);
    }

    /**
     * SM2修改口令
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param oldPassword
     * @param newPin
     * @param udid
     * @param listener
     */
    public void changeSM2Pin(String companyId,
                             final String appId, final String secretKey, final String userId, final String oldPassword, final String newPin, String udid,
                             SocketResponseListener listener) {
        // 设置口令
        SocketRequestSM2PinOperateData rsaEnergyDecryption = new SocketRequestSM2PinOperateData();
        // Builds the SM2 changePin request, old pin in pin and new pin in newPin, which is routed
        // to the HTTP write address.
        SocketRequestSM2PinOperateData.PinOperateData data = rsaEnergyDecryption.new PinOperateData();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "changePin";
        data.companyId = companyId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.newPin = newPin;
        data.pin = oldPassword;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        rsaEnergyDecryption.Data = data;
        SocketRequestSM2PinOperateData.SignV data2 = rsaEnergyDecryption.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        rsaEnergyDecryption.SignV = data2;
        requestAndCallback(rsaEnergyDecryption, listener, SocketResponseSM2Form.class);
    }

    /**
     * SM2设置口令
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param oldPassword
     * @param udid
     * @param listener
     */
    public void setSM2Pin(String companyId,
                          final String appId, final String secretKey, final String userId, final String oldPassword, String udid,
                          SocketResponseListener listener) {
        // 设置口令
        SocketRequestSM2PinOperateData rsaEnergyDecryption = new SocketRequestSM2PinOperateData();
        // Builds a ResetPin request that carries one pin and no sequence number. "ResetPin"
        // matches no write keyword, so over HTTP it takes the read address.
        SocketRequestSM2PinOperateData.PinOperateData data = rsaEnergyDecryption.new PinOperateData();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "ResetPin";
        data.companyId = companyId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.pin = oldPassword;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        rsaEnergyDecryption.Data = data;
        SocketRequestSM2PinOperateData.SignV data2 = rsaEnergyDecryption.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        rsaEnergyDecryption.SignV = data2;
        requestAndCallback(rsaEnergyDecryption, listener, SocketResponseSM2Form.class);
    }


    /**
     * RSA校验密码
     *
     * @param key_len
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param oldPassword
     * @param udid
     * @param listener
     */
    public void checkRSAPin(final int key_len, String companyId,
                            final String appId, final String secretKey, final String userId, final String oldPassword, String udid, SocketResponseListener listener) {
        // 设置口令
        SocketRequestRSAPinOperateData rsaEnergyDecryption = new SocketRequestRSAPinOperateData();
        // Builds an RSA checkPin request. Because "checkPin" does not contain "changePin", it
        // stays on the read address over HTTP.
        SocketRequestRSAPinOperateData.PinOperateData data = rsaEnergyDecryption.new PinOperateData();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "checkPin";
        data.companyId = companyId;
        data.keyLen = key_len;
        data.keyType = "RSA" + key_len;
        data.pin = oldPassword;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        rsaEnergyDecryption.Data = data;
        SocketRequestRSAPinOperateData.SignV data2 = rsaEnergyDecryption.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        rsaEnergyDecryption.SignV = data2;
        requestAndCallback(rsaEnergyDecryption, listener, SocketResponseRSAForm.class);
    }

    /**
     * SM2校验口令
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param oldPassword
     * @param udid
     * @param listener
     */
    public void checkSM2Pin(String companyId,
                            final String appId, final String secretKey, final String userId, final String oldPassword, String udid,
                            SocketResponseListener listener) {
        // 设置口令
        SocketRequestSM2PinOperateData rsaEnergyDecryption = new SocketRequestSM2PinOperateData();
        // Builds the SM2 checkPin request with the same fields as checkRSAPin, but fixed to SM2
        // with 256 bits.
        SocketRequestSM2PinOperateData.PinOperateData data = rsaEnergyDecryption.new PinOperateData();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "checkPin";
        data.companyId = companyId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.pin = oldPassword;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        rsaEnergyDecryption.Data = data;
        SocketRequestSM2PinOperateData.SignV data2 = rsaEnergyDecryption.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        rsaEnergyDecryption.SignV = data2;
        requestAndCallback(rsaEnergyDecryption, listener, SocketResponseSM2Form.class);
    }


    /**
     * SM2导入P10
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param pin
     * @param p10
     * @param udid
     * @param listener
     */
    public void importP10SM2(String companyId,
                             final String appId, final String secretKey, final String userId, final String pin, final String p10, String udid, SocketResponseListener listener) {
        // Builds an SM2 ImportP10 request that sends the certificate request in a field named P10
        // in upper case, unlike the p10 field of the GenCert_fjjh beans.
        SocketRequestSM2ImportP10Data importP10Data = new SocketRequestSM2ImportP10Data();
        SocketRequestSM2ImportP10Data.Data data = importP10Data.new Data();
        data.appId = appId;
        data.command = "ImportP10";
        data.companyId = companyId;
        data.pin = pin;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        data.P10 = p10;
        data.username = userId;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        importP10Data.Data = data;
        SocketRequestSM2ImportP10Data.SignV data2 = importP10Data.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        importP10Data.SignV = data2;
        requestAndCallback(importP10Data, listener, SocketResponseSM2Form.class);
    }

    /**
     * RSA导入P10
     *
     * @param key_len
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param pin
     * @param p10
     * @param udid
     * @param listener
     */
    public void importP10RSA(final int key_len, String companyId,
                             final String appId, final String secretKey, final String userId, final String pin, final String p10, String udid,
                             SocketResponseListener listener) {
        // Builds the RSA ImportP10 request with the same fields as the SM2 one and keyType derived
        // from key_len.
        SocketRequestRSAImportP10Data importP10Data = new SocketRequestRSAImportP10Data();
        SocketRequestRSAImportP10Data.Data data = importP10Data.new Data();
        data.appId = appId;
        data.command = "ImportP10";
        data.companyId = companyId;
        data.keyLen = key_len;
        data.keyType = "RSA" + key_len;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        data.P10 = p10;
        data.pin = pin;
        data.username = userId;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        importP10Data.Data = data;
        SocketRequestRSAImportP10Data.SignV data2 = importP10Data.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        importP10Data.SignV = data2;
        requestAndCallback(importP10Data, listener, SocketResponseRSAForm.class);
    }


    /**
     * SM2生成证书
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param pin
     * @param udid
     * @param listener
     */
    public void genCertSM2(String companyId,
                           final String appId, final String secretKey, final String userId, String pin, String udid, SocketResponseListener listener) {

        // 生成证书
        SocketRequestSM2GenCertData genCertData = new SocketRequestSM2GenCertData();
        // Builds a GenCert request on the dedicated SM2 gen-cert bean that carries the pin. This
        // is a different bean from the CUSSocketRequestSM2CertData used by updateCertSM2, although
        // both send "GenCert".
        SocketRequestSM2GenCertData.Data data = genCertData.new Data();
        data.appId = appId;
        data.command = "GenCert";
        data.companyId = companyId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        data.username = userId;
        data.pin = pin;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        genCertData.Data = data;
        SocketRequestSM2GenCertData.SignV data2 = genCertData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        genCertData.SignV = data2;
        requestAndCallback(genCertData, listener, SocketResponseSM2Form.class);
    }

    /**
     * RSA生成证书
     *
     * @param key_len
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param pin
     * @param udid
     * @param listener
     */
    public void genCertRSA(final int key_len, String companyId,
                           final String appId, final String secretKey, final String userId, String pin, String udid, SocketResponseListener listener) {
        // 生成证书
        SocketRequestRSAGenCertData genCertData = new SocketRequestRSAGenCertData();
        // Builds the RSA GenCert request, with keyType derived from key_len and the pin included.
        SocketRequestRSAGenCertData.Data data = genCertData.new Data();
        data.appId = appId;
        data.command = "GenCert";
        data.companyId = companyId;
        data.keyLen = key_len;
        data.keyType = "RSA" + key_len;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        data.username = userId;
        data.pin = pin;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        genCertData.Data = data;
        SocketRequestRSAGenCertData.SignV data2 = genCertData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        genCertData.SignV = data2;
        requestAndCallback(genCertData, listener, SocketResponseRSAForm.class);
    }

    /**
     * SM2生成证书使用P10中的信息
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param p10
     * @param certData
     * @param udid
     * @param listener
     */
    public void genCertSM2WithP10Info(String companyId,
                                      final String appId, final String secretKey, final String userId, final String p10, final UserInfoForP10Data certData,
                                      String udid, SocketResponseListener listener) {

        // 生成证书
        SocketRequestSM2GenCertWithP10InfoData genCertData = new SocketRequestSM2GenCertWithP10InfoData();
        // Builds a GenCert_fjjh request that sends a P10 and a nested UserInfoForP10Data, which
        // Gson serializes as a JSON object. It sends no pin, and clientType is fixed to "Android".
        SocketRequestSM2GenCertWithP10InfoData.Data data = genCertData.new Data();
        data.appId = appId;
        data.command = "GenCert_fjjh";
        data.companyId = companyId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        data.username = userId;
        data.p10 = p10;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        data.clientType = "Android";
        data.certData = certData;
        genCertData.Data = data;
        SocketRequestSM2GenCertWithP10InfoData.SignV data2 = genCertData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        genCertData.SignV = data2;
        requestAndCallback(genCertData, listener, SocketResponseSM2Form.class);
    }


    /**
     * RSA生成证书使用P10中的信息
     *
     * @param key_len
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param p10
     * @param certData
     * @param udid
     * @param listener
     */
    public void genCertRSAWithP10Info(final int key_len, String companyId,
                                      final String appId, final String secretKey, final String userId, final String p10, final UserInfoForP10Data certData,
                                      String udid, SocketResponseListener listener) {

        // 生成证书
        SocketRequestRSAGenCertWithP10InfoData genCertData = new SocketRequestRSAGenCertWithP10InfoData();
        // Builds the RSA form of genCertSM2WithP10Info, with the same command, fields and nested
        // certData but keyType taken from key_len.
        SocketRequestRSAGenCertWithP10InfoData.Data data = genCertData.new Data();
        data.appId = appId;
        data.command = "GenCert_fjjh";
        data.companyId = companyId;
        data.keyLen = key_len;
        data.keyType = "RSA" + key_len;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        data.username = userId;
        data.p10 = p10;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        data.clientType = "Android";
        data.certData = certData;
        genCertData.Data = data;
        SocketRequestRSAGenCertWithP10InfoData.SignV data2 = genCertData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        genCertData.SignV = data2;
        requestAndCallback(genCertData, listener, SocketResponseRSAForm.class);
    }


    /**
     * Sends a request bean through one of three transports and reports the outcome only through
     * the listener. resultClass tells the socket helper which bean to parse the reply into, and
     * tells the HTTP path which return handler to use.
     */
    public void requestAndCallback(Object data, SocketResponseListener listener, final Class resultClass) {
        final Gson gson;
        gson = new GsonBuilder().disableHtmlEscaping().create();
        boolean guomi_ssl = false;
        try {

            // Any exception while reading guomi_ssl is swallowed, leaving false, so the plain
            // socket helper is used if the flag cannot be read.
            guomi_ssl = mContext.getResources().getBoolean(R.bool.guomi_ssl);
        } catch (Exception e) {
        }

        // When connectionType is true, every request goes over HTTP, and the return stops it from
        // also reaching the socket branches. This read has no try, so an exception from getBoolean
        // propagates to the operation's caller.
        if (mContext.getResources().getBoolean(R.bool.connectionType)) {
            requestAndCallbackhttp(data, listener, resultClass);
            return;
        } else {
            if (guomi_ssl) {
                // The guomi_ssl socket helper receives the serialized body, the result class and a
                // new SocketHandler for this single request; start is called last, after the
                // builder chain has set all three.
                SocketRequestSSUtil ssUtil = new SocketRequestSSUtil(mContext);
                ssUtil
                        .setRequestJson(gson.toJson(data))
                        .setResultBean(resultClass)
                        .setHandler(new SocketHandler(mContext, listener))
                        .start();
            } else {
                // The plain socket helper is configured in the same way as the guomi_ssl one, so
                // the two branches differ only in the helper class.
                SocketRequestUtil socketRequestUtil = new SocketRequestUtil(mContext);
                socketRequestUtil
                        .setRequestJson(gson.toJson(data))
                        .setResultBean(resultClass)
                        .setHandler(new SocketHandler(mContext, listener))
                        .start();
            }
        }
    }

    /**
     * 统一使用http的方式处理业务请求
     *
     * @param data
     * @param listener
     * @param resultClass
     */
    private void requestAndCallbackhttp(Object data, SocketResponseListener listener, final Class resultClass) {
        // Posts the request over HTTP through LoadDataThreadOkHttp and chooses the write or read
        // service URL from the serialized body.
        String requestJson;
        Map<String, String> headers = new HashMap<String, String>();
        // A static AddressConfig value takes precedence over the resource string whenever it is
        // non-null. A non-null empty value therefore still wins, and the check below then skips
        // the authentication header.
        String token = AddressConfig.token != null ? AddressConfig.token : mContext.getResources().getString(R.string.token);
        String tokenvalue = AddressConfig.tokenvalue != null ? AddressConfig.tokenvalue : mContext.getResources().getString(R.string.tokenvalue);
        // The JSON content type is always sent, whether or not the authentication header is added.
        headers.put("Content-Type", "application/json");
        // The header is named by token and carries tokenvalue, and it is added only when
        // PostInfoLocalUtils reports neither of them empty or null.
        if (!PostInfoLocalUtils.parameterIsEmptyOrNull(tokenvalue)) {
            // 假如认证识别码不为空
            if (!PostInfoLocalUtils.parameterIsEmptyOrNull(token)) {
                //假如认证字符串不为空
                headers.put(token, tokenvalue);
            }
        }
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        requestJson = gson.toJson(data);
        // Settings resolve field by field: a non-null AddressConfig string, or for the port a
        // value above zero, wins; otherwise the resource is used. A port of 0 therefore falls back
        // to the integer resource, and the result is turned into a String by appending "".
        String businessIp = AddressConfig.business_ip != null ? AddressConfig.business_ip : mContext.getResources().getString(R.string.business_ip);
        String businessPort = (AddressConfig.business_port > 0 ? AddressConfig.business_port : mContext.getResources().getInteger(R.integer.business_port)) + "";
        String loadUrlWrite = AddressConfig.httpServiceWrite != null ? AddressConfig.httpServiceWrite : mContext.getResources().getString(R.string.http_service_write);
        String loadUrlRead = AddressConfig.httpServiceRead != null ? AddressConfig.httpServiceRead : mContext.getResources().getString(R.string.http_service_read);
        Boolean guomi_ssl = false;
        // Here guomi_ssl is read again without a try and passed to the HTTP loader.
        guomi_ssl = mContext.getResources().getBoolean(R.bool.guomi_ssl);
        // This check is a substring test over the whole JSON body. A request with command
        // "Register" or "changePin" goes to the write URL, while "RegistCert", "checkPin" or
        // "GetToken" goes to the read URL. Any other serialized value containing one of the
        // keywords also selects the write URL.
        if (requestJson.contains("Register") || requestJson.contains("changePin") || requestJson.contains("CertOperate")) {//写操作走写服务地址
            // The reply is parsed as SecretKeyReturnDataBean. It is handled by the RSA model's
            // return handler when resultClass is SocketResponseRSAForm, and by the SM2 model's
            // handler for any other class.
            new LoadDataThreadOkHttp(mContext, "post", SecretKeyReturnDataBean.class).setUrl(loadUrlWrite)
                    .setGuoMiSSL(guomi_ssl)
                    .setHeaders(headers)
                    .addParams(requestJson)
                    .setHandler(resultClass.equals(SocketResponseRSAForm.class) ? new BusinessModelRSAimpl.LoginReturnHandler(mContext, listener) : new BusinessModelSM2impl.LoginReturnHandler(mContext, listener)).setHeaders(headers).start();
        } else {
            // Read path: same loader setup as the write path, with only the URL changed to
            // loadUrlRead.
            new LoadDataThreadOkHttp(mContext, "post", SecretKeyReturnDataBean.class).setUrl(loadUrlRead)
                    .setGuoMiSSL(guomi_ssl)
                    .setHeaders(headers)
                    .addParams(requestJson)
                    .setHandler(resultClass.equals(SocketResponseRSAForm.class) ? new BusinessModelRSAimpl.LoginReturnHandler(mContext, listener) : new BusinessModelSM2impl.LoginReturnHandler(mContext, listener)).setHeaders(headers).start();
        }
    }

    /**
     * Declared static so that it holds no reference to the presenter. It delivers socket results
     * for one request to the listener on the handler's thread.
     */
    private static class SocketHandler extends Handler {
        /**
         * A weak reference lets the Context be collected while a request is still outstanding; the
         * listener, by contrast, is held strongly until the handler is released.
         */
        private final WeakReference<Context> mContextWeakReference;
        private final SocketResponseListener listener;

        /**
         * The no-argument Handler constructor binds to the Looper of the constructing thread,
         * which is the thread that called requestAndCallback. That thread must have a Looper, and
         * callbacks run on it.
         */
        SocketHandler(Context context, SocketResponseListener listener) {
            this.mContextWeakReference = new WeakReference<Context>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the Context has been collected, the message is dropped and the listener is
            // never called, neither for success nor for error.
            Context context = mContextWeakReference.get();
            if (context == null)
                return;

            switch (msg.what) {
                case 100000:
                    // The error payload is cast to SocketResponseForm.SocketResponseData, so any
                    // other object type under this code throws ClassCastException on the handler
                    // thread.
                    listener.onError((SocketResponseForm.SocketResponseData) msg.obj);
                    break;
                case 100001:
                    // The success payload is passed on uncast, so the listener has to cast it to
                    // the type it expects.
                    listener.onSuccess(msg.obj);
                    break;
                // Messages with any other code are ignored, and the listener receives no call for
                // them.
                default:
                    break;
            }
        }
    }

    /**
     * SWCAgenSM2证书
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param pin
     * @param udid
     * @param dn
     * @param listener
     */
    public void genSM2CertSWCA(String companyId,
                               final String appId, final String secretKey, final String userId, String pin, String udid, final String dn,
                               SocketResponseListener listener) {
        // 生成证书
        SocketRequestSM2GenCertData genCertData = new SocketRequestSM2GenCertData();
        // Builds a GenCertSWXA request on the SM2 gen-cert bean with the caller's pin and dn.
        SocketRequestSM2GenCertData.Data data = genCertData.new Data();
        data.appId = appId;
        data.command = "GenCertSWXA";
        data.companyId = companyId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        data.username = userId;
        data.pin = pin;
        data.dn = dn;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        genCertData.Data = data;
        SocketRequestSM2GenCertData.SignV data2 = genCertData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        genCertData.SignV = data2;
        requestAndCallback(genCertData, listener, SocketResponseSM2Form.class);
    }

    /**
     * SM2绑定ZX证书
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param username
     * @param pin
     * @param udid
     * @param cardNum
     * @param phone
     * @param email
     * @param cardType
     * @param listener
     */
    public void genSM2CertZXSM2(String companyId, final String appId, final String secretKey, final String username, String pin, String udid,
                                final String cardNum, final String phone, final String email, final String cardType,
                                SocketResponseListener listener) {

        SocketRequestSM2ZXCertData registerData = new SocketRequestSM2ZXCertData();
        // Builds a request on the ZX certificate bean that copies username into both username and
        // userId and uses it to seed the sequence number. It adds cardNum, phone, email and
        // cardType.
        SocketRequestSM2ZXCertData.Data data = registerData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.username = username;
        data.userId = username;
        data.udid = udid;
        data.pin = pin;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(username, udid);
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();

        data.cardNum = cardNum;
        data.phone = phone;
        data.email = email;
        data.cardType = cardType;

        registerData.Data = data;
        SocketRequestSM2ZXCertData.SignV data2 = registerData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        registerData.SignV = data2;
        requestAndCallback(registerData, listener, SocketResponseSM2Form.class);
    }

    /***
     * SM2证书更新SWCA
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param pin
     * @param udid
     * @param dn
     * @param listener
     */
    public void updateSM2CertSWCA(String companyId, final String appId, final String secretKey, final String userId, String pin, String udid, final String dn, SocketResponseListener listener) {
        // 获取用户信息
        SocketRequestSM2UpdateCertData registerData = new SocketRequestSM2UpdateCertData();
        // Builds an UpdateCertSWCA request that, unlike CertUpdate in updateSM2Cert, also sends
        // the pin.
        SocketRequestSM2UpdateCertData.UpdateCertBaseData data = registerData.new UpdateCertBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.command = "UpdateCertSWCA";
        data.username = userId;
        data.userId = userId;
        data.udid = udid;
        data.dn = dn;
        data.companyId = companyId;
        data.pin = pin;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        registerData.Data = data;
        SocketRequestSM2UpdateCertData.SignV data2 = registerData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        registerData.SignV = data2;
        requestAndCallback(registerData, listener, SocketResponseSM2Form.class);
    }

    /***
     * SM2证书注销SWCA
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param pin
     * @param udid
     * @param listener
     */
    public void logoutSM2CertSWCA(String companyId, final String appId, final String secretKey, final String userId, String pin, String udid, SocketResponseListener listener) {
        // 获取用户信息
        SocketRequestSM2UpdateCertData registerData = new SocketRequestSM2UpdateCertData();
        // Builds a RevokeCertSWCA request on the update bean, with pin and no dn.
        SocketRequestSM2UpdateCertData.UpdateCertBaseData data = registerData.new UpdateCertBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.command = "RevokeCertSWCA";
        data.username = userId;
        data.udid = udid;
        data.userId = userId;
        data.companyId = companyId;
        data.pin = pin;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        registerData.Data = data;
        SocketRequestSM2UpdateCertData.SignV data2 = registerData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        registerData.SignV = data2;
        requestAndCallback(registerData, listener, SocketResponseSM2Form.class);
    }

    /**
     * SM2SWCA生成证书
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param pin
     * @param udid
     * @param dn
     * @param password
     * @param listener
     */
    public void genSM2KeyAndCertSWCA(String companyId, final String appId, final String secretKey, final String userId, String pin, String udid, final String dn, final String password, SocketResponseListener listener) {

        // 获取用户身份及证书
        CUSSocketRequestSM2CertData registerData = new CUSSocketRequestSM2CertData();
        // Builds a RegistCertUserInfoSWCA request in which password goes into p1 and the caller's
        // dn is sent. Over HTTP, the command contains "Regist" but not "Register", so it takes the
        // read URL.
        CUSSocketRequestSM2CertData.Data data = registerData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = "RegistCertUserInfoSWCA";
        data.keyLen = 256;
        data.keyType = "SM2";
        data.username = userId;
        data.udid = udid;
        data.pin = pin;
        data.p1 = password;
        data.dn = dn;
        data.userId = userId;
        data.phoneBrand =BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        // SignV is built before Data is assigned, but both are set on the bean before
        // requestAndCallback serializes it, so the order has no effect on the JSON.
        CUSSocketRequestSM2CertData.SignV data2 = registerData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        registerData.Data = data;
        registerData.SignV = data2;
        requestAndCallback(registerData, listener, SocketResponseSM2Form.class);
    }

    /***
     * RSA初始化SWCA证书
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param key_len
     * @param userId
     * @param pin
     * @param udId
     * @param dn
     * @param listener
     */
    public void genRSACertSWCA(String companyId, final String appId, final String secretKey, final int key_len,
                               final String userId, final String pin, final String udId, final String dn, SocketResponseListener listener) {
        // 获取用户信息
        SocketRequestRSAGenCertData registerData = new SocketRequestRSAGenCertData();
        // Builds an RSA GenCertSWXA request on the RSA gen-cert bean; note that the udid parameter
        // is spelled udId here.
        SocketRequestRSAGenCertData.Data data = registerData.new Data();
        data.appId = appId;
        data.command = "GenCertSWXA";
        data.companyId = companyId;
        data.keyLen = key_len;
        data.keyType = "RSA" + key_len;
        data.udid = udId;
        data.secretKey = secretKey;
        data.userId = userId;
        data.username = userId;
        data.pin = pin;
        data.dn = dn;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udId);
        registerData.Data = data;
        SocketRequestRSAGenCertData.SignV data2 = registerData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        registerData.SignV = data2;
        requestAndCallback(registerData, listener, SocketResponseRSAForm.class);
    }

    /***
     * RSA证书更新SWCA
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param key_len
     * @param userId
     * @param pin
     * @param udid
     * @param dn
     * @param listener
     */
    public void updateRSACertSWCA(String companyId, final String appId, final String secretKey, final int key_len,
                                  final String userId, final String pin, String udid, final String dn, SocketResponseListener listener) {
        // 获取用户信息
        SocketRequestRSAUpdateCertData registerData = new SocketRequestRSAUpdateCertData();
        // Builds the RSA UpdateCertSWCA request with pin and dn, and keyType derived from key_len.
        SocketRequestRSAUpdateCertData.UpdateCertBaseData data = registerData.new UpdateCertBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.command = "UpdateCertSWCA";
        data.username = userId;
        data.userId = userId;
        data.udid = udid;
        data.dn = dn;
        data.pin = pin;
        data.companyId = companyId;
        data.keyLen = key_len;
        data.keyType = "RSA" + key_len;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        registerData.Data = data;
        SocketRequestRSAUpdateCertData.SignV data2 = registerData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        registerData.SignV = data2;
        requestAndCallback(registerData, listener, SocketResponseRSAForm.class);
    }

    /***
     * RSA证书注销SWCA
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param key_len
     * @param userId
     * @param pin
     * @param udid
     * @param listener
     */
    public void logoutRSACertSWCA(String companyId, final String appId, final String secretKey, final int key_len,
                                  final String userId, final String pin, String udid, SocketResponseListener listener) {
        // 获取用户信息
        SocketRequestRSAUpdateCertData registerData = new SocketRequestRSAUpdateCertData();
        // Builds the RSA RevokeCertSWCA request with a pin and no dn.
        SocketRequestRSAUpdateCertData.UpdateCertBaseData data = registerData.new UpdateCertBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.command = "RevokeCertSWCA";
        data.username = userId;
        data.userId = userId;
        data.udid = udid;
        data.pin = pin;
        data.companyId = companyId;
        data.keyLen = key_len;
        data.keyType = "RSA" + key_len;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        registerData.Data = data;
        SocketRequestRSAUpdateCertData.SignV data2 = registerData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        registerData.SignV = data2;
        requestAndCallback(registerData, listener, SocketResponseRSAForm.class);
    }

    /**
     * RSASWCA生成证书
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param key_len
     * @param userId
     * @param pin
     * @param udid
     * @param dn
     * @param listener
     */
    public void genRSAKeyAndCertSWCA(String companyId, final String appId, final String secretKey, final int key_len, final String userId, String pin, String udid, final String dn, SocketResponseListener listener) {

        // 获取用户身份及证书
        CUSSocketRequestRSACertData registerData = new CUSSocketRequestRSACertData();
        // Builds the RSA RegistCertUserInfoSWCA request with the caller's dn and pin. Unlike the
        // SM2 version, it sends no p1.
        CUSSocketRequestRSACertData.Data data = registerData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = "RegistCertUserInfoSWCA";
        data.keyLen = key_len;
        data.keyType = "RSA" + key_len;
        data.username = userId;
        data.udid = udid;
        data.pin = pin;
        data.userId = userId;
        data.dn = dn;
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);

        // Data and SignV are assigned in reverse order relative to most methods; both are in place
        // before the request is serialized, so the order does not matter.
        CUSSocketRequestRSACertData.SignV data2 = registerData.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";

        registerData.SignV = data2;
        registerData.Data = data;
        requestAndCallback(registerData, listener, SocketResponseRSAForm.class);
    }

    /**
     * 国标证书数字信封解密
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param pin
     * @param cipherData
     * @param firstCipher
     * @param udid
     * @param listener
     */
    public void decryptSM2EnvelopeData(String companyId, final String appId, final String secretKey, final String userId, final String pin, String cipherData, String firstCipher, String udid, SocketResponseListener listener) {
        // 身份能量解密
        SocketRequestSM2DecryptData sm2EnergyDecryption = new SocketRequestSM2DecryptData();
        // Builds a DEC_ENV_GLD envelope decryption. cipherData comes before firstCipher in the
        // parameter list, so callers must not reuse the argument order of
        // decryptBXEnvelopeSM2data.
        SocketRequestSM2DecryptData.Data data = sm2EnergyDecryption.new Data();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "DEC_ENV_GLD";
        data.companyId = companyId;
        data.firstCipher = firstCipher;
        data.cipherData = cipherData;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        sm2EnergyDecryption.Data = data;
        SocketRequestSM2DecryptData.SignV data2 = sm2EnergyDecryption.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        sm2EnergyDecryption.SignV = data2;
        requestAndCallback(sm2EnergyDecryption, listener, SocketResponseSM2Form.class);
    }

    /**
     * 国标证书数字信封解密
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param pin
     * @param cipherData
     * @param firstCipher
     * @param udid
     * @param listener
     */
    public void decryptGBSM2EnvelopeData(String companyId, final String appId, final String secretKey, final String userId, final String pin, String cipherData, String firstCipher, String udid, SocketResponseListener listener) {
        // 身份能量解密
        SocketRequestSM2DecryptData sm2EnergyDecryption = new SocketRequestSM2DecryptData();
        // Builds a DecGBEnvByServer request with the same fields and parameter order as
        // decryptSM2EnvelopeData; only the command differs.
        SocketRequestSM2DecryptData.Data data = sm2EnergyDecryption.new Data();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "DecGBEnvByServer";
        data.companyId = companyId;
        data.firstCipher = firstCipher;
        data.cipherData = cipherData;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        sm2EnergyDecryption.Data = data;
        SocketRequestSM2DecryptData.SignV data2 = sm2EnergyDecryption.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        sm2EnergyDecryption.SignV = data2;
        requestAndCallback(sm2EnergyDecryption, listener, SocketResponseSM2Form.class);
    }

    /**
     * 服务器解密类型数据
     *
     * @param companyId
     * @param appId
     * @param secretKey
     * @param userId
     * @param pin
     * @param cipherData
     * @param udid
     * @param listener
     */
    public void decSM2DataStartByServer(String companyId, final String appId, final String secretKey, final String userId, final String pin, String cipherData, String udid, SocketResponseListener listener) {
        // 身份能量解密
        SocketRequestSM2DecryptData sm2EnergyDecryption = new SocketRequestSM2DecryptData();
        // Builds a DataDecServer request that fills cipherData only; firstCipher stays null and is
        // omitted from the JSON.
        SocketRequestSM2DecryptData.Data data = sm2EnergyDecryption.new Data();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "DataDecServer";
        data.companyId = companyId;
        data.cipherData = cipherData;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = userId;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        sm2EnergyDecryption.Data = data;
        SocketRequestSM2DecryptData.SignV data2 = sm2EnergyDecryption.new SignV();
        data2.cert = "";
        data2.signAlgorithm = "";
        data2.signature = "";
        sm2EnergyDecryption.SignV = data2;
        requestAndCallback(sm2EnergyDecryption, listener, SocketResponseSM2Form.class);
    }

    /***
     * 获取系统时间
     *
     * @param username
     * @param keyType
     * @param key_len
     * @param udid
     * @param companyId
     * @param totpAlg
     * @param listener
     */
    public void systemTime(final String username, String keyType, final int key_len, final String udid, final String companyId, final String totpAlg, SocketResponseListener listener) {
        /**
         * companyId 租户id必选 String
         * command (必选): 取系统时间
         * keyLen (必选): 密钥长度关联的数值
         * keyType(必选): 密钥类型
         * username(必选)：绑定用户名
         * udid(可选)：终端标识
         * totpAlg(必选): 时间动态密码校验算法： Alg_SHA1 / Alg_SHA256 / Alg_SM3
         *
         */
        // 获取用户身份
        SocketRequestRSARegisterData registerData = new SocketRequestRSARegisterData();
        // Builds a systemTime request on the RSA register bean with the caller's keyType passed
        // through unchanged, rather than built as "RSA" plus the length. It carries totpAlg and
        // sets no appId or secretKey.
        SocketRequestRSARegisterData.Data data = registerData.new Data();
        data.companyId = companyId;
        data.command = "systemTime";
        data.keyLen = key_len;
        data.keyType = keyType;
        data.username = username;
        data.udid = udid;
        data.totpAlg = totpAlg;
        data.userId = username;
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(username, udid);
        registerData.Data = data;
        // The reply is parsed as SocketResponseRSAForm even when keyType names SM2, so over HTTP
        // the RSA return handler always handles it.
        requestAndCallback(registerData, listener, SocketResponseRSAForm.class);
    }

    /***
     * 校验时间动态口令
     *
     * @param username
     * @param keyType
     * @param key_len
     * @param udid
     * @param companyId
     * @param totpAlg
     * @param checkTOTP
     * @param listener
     */
    public void checkTOTP(final String username, String keyType, final int key_len, final String udid, final String companyId, final String totpAlg, final String checkTOTP, SocketResponseListener listener) {
        /**
         * companyId 租户id必选 String
         * command (必选): 口令校验
         * keyLen (必选): 密钥长度关联的数值
         * keyType(必选): 密钥类型
         * username(必选)：绑定用户名
         * udid(可选)：终端标识
         * totpAlg(必选): 时间动态密码校验算法： Alg_SHA1 / Alg_SHA256 / Alg_SM3
         *checkTOTP(必选)：TOTPPin码
         *
         */
        // 获取用户身份
        SocketRequestRSARegisterData registerData = new SocketRequestRSARegisterData();
        // Builds a checkTOTP request that sends the same fields as systemTime plus the time-based
        // code in checkTOTP.
        SocketRequestRSARegisterData.Data data = registerData.new Data();
        data.companyId = companyId;
        data.command = "checkTOTP";
        data.keyLen = key_len;
        data.keyType = keyType;
        data.username = username;
        data.udid = udid;
        data.totpAlg = totpAlg;
        data.checkTOTP = checkTOTP;
        data.userId = username;
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(username, udid);
        registerData.Data = data;
        // Uses the RSA response class whatever keyType is given, like systemTime, and goes to the
        // read URL over HTTP.
        requestAndCallback(registerData, listener, SocketResponseRSAForm.class);
    }
}
