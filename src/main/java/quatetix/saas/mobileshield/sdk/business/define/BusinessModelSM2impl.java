/*
 * Implements the SM2 flavour of the business model by handing every operation to one
 * RequestMethodSM2 object, which does the actual work and reports back through the listener passed
 * in. Most calls attach the stored company ID, the app package name read at construction, and the
 * current secret key. Local-only operations such as public-key lookup, certificate import/export,
 * and PKCS7 or certificate signature checks pass just the user data. Five methods accept only
 * algType 0 or 256 and throw before any request is made; a few others forward algType, and the
 * rest drop it. A static Handler subclass turns login replies delivered as JSON messages into
 * success or error callbacks.
 */
package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.GenCertZXListener;
import quatetix.saas.mobileshield.sdk.business.listener.SignAndCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.RequestMethodSM2;

/**
 * @Description: SM2算法的具体接口类
 */
public class BusinessModelSM2impl extends BusinessModel {
    /**
     * Single request object shared by every call on this instance; each public method below ends
     * in one call on it or on its static helper.
     */
    private final RequestMethodSM2 mRequestMethodSM2;
    private final String companyId;
    private final String packageName;
    /**
     * Headers applied through setHeaders before the key-status, key-move and PIN change/reset
     * calls. The constructor always overwrites this initializer, so the three-argument constructor
     * leaves the field null.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    private Context mContext;
    /**
     * Not final so updateSecretKey can replace it; each request reads the value current at the
     * moment it is started.
     */
    private String secretKey;

    /**
     * @param context
     * @param companyId 服务厂商ID
     * @param secretKey 密钥
     */
    public BusinessModelSM2impl(Context context, String companyId, String secretKey, Map<String, String> headers) {
        this.mRequestMethodSM2 = new RequestMethodSM2(context);
        this.companyId = companyId;
        this.secretKey = secretKey;
        // Read once from the context and reused as the package argument of every credentialed
        // request.
        packageName = BusinessLocalPublicUtils.getPackageName(context);
        this.headers = headers;
    }

    public BusinessModelSM2impl(Context context, String companyId, String secretKey) {
        // Same as the four-argument constructor with no extra headers, so headers ends up null.
        this(context, companyId, secretKey, null);
    }

    /**
     * Only requests started after this call carry the new key; nothing else on the instance
     * changes.
     */
    public void updateSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public void systemTime(int algType, String user_id, String key_alias, BaseListener listener) throws Exception {

        // Passes algType through to the request layer and sends neither the package name nor the
        // secret key.
        mRequestMethodSM2.systemTime(this.companyId, user_id, key_alias, algType, listener);
    }

    @Override
    public void checkTOTP(int algType, String key_alias, String user_id, String sign, BaseListener listener) throws Exception {
        // The request method takes sign before key_alias and user_id, so the caller's argument
        // order is rearranged here.
        mRequestMethodSM2.checkTOTP(this.companyId, sign, key_alias, user_id, algType, listener);
    }

    @Override
    public void initZX(int algType, String user_id, String key_alias, String rand, String genKeyMode, String weakKeyPwd, String weakKeyPwdHash, BaseListener listener) throws Exception {

        // Only 0 or 256 is accepted; for example algType 128 throws here before any request is
        // built, so the listener is never called.
        if (algType != 0 && algType != 256) {
            throw new Exception("generateUserAndKeySM2:algorithm length: " + algType + " not supported");
        }
        // A null is passed ahead of user_id for an argument this entry point does not take from
        // its caller.
        mRequestMethodSM2.generateUserAndKeySM2(this.companyId, this.packageName, this.secretKey, null, user_id, key_alias, rand, genKeyMode, weakKeyPwd, weakKeyPwdHash, listener);
    }

    @Override
    public void signAndCertZX(int algType, String client_random, String key_alias, byte[] random, SignAndCertListener listener) throws Exception {

        // Same 0-or-256 gate as initZX; the random bytes and client_random are forwarded
        // unchanged.
        if (algType != 0 && algType != 256) {
            throw new Exception("signAndCertSM2:algorithm length: " + algType + " not supported");
        }
        mRequestMethodSM2.signAndCertSM2(this.companyId, this.packageName, this.secretKey, client_random, key_alias, random, listener);
    }

    /**
     * 生成key密钥
     *
     * @param algType                算法类型
     */
    @Override
    public void generateKey(int algType, String user_id, String key_alias, String removeSameAliasKeyMode, BaseListener listener) throws Exception {
        // Rejects every algType other than 0 and 256 with an exception instead of a listener
        // callback.
        if (algType != 0 && algType != 256) {
            throw new Exception("generateKeySM2:algorithm length: " + algType + " not supported");
        }
        mRequestMethodSM2.generateKeySM2(this.companyId, this.packageName, this.secretKey, removeSameAliasKeyMode, user_id, key_alias, listener);

    }

    @Override
    public void getToken(int algType, String user_id, String key_alias, BaseListener listener) throws Exception {
        // Same 0-or-256 gate as generateKey, applied before any token request.
        if (algType != 0 && algType != 256) {
            throw new Exception("generateKeySM2:algorithm length: " + algType + " not supported");
        }
        mRequestMethodSM2.getToken(this.companyId, this.packageName, this.secretKey, user_id, key_alias, listener);
    }

    /**
     * 生成key密钥,包含CA认证相关参数
     */
    @Override
    public void generateKey(int algType, String user_id, String key_alias, String removeSameAliasKeyMode,
                            String mCA_IP, String mCA_NAME, String mCA_PASSWOR, BaseListener listener) throws Exception {

        // Unlike the shorter overload, this one applies no algType check and forwards mCA_IP,
        // mCA_NAME and mCA_PASSWOR unchanged.
        mRequestMethodSM2.generateKeySM2(this.companyId, this.packageName, this.secretKey, removeSameAliasKeyMode, user_id, key_alias, mCA_IP, mCA_NAME, mCA_PASSWOR, listener);

    }

    @Override
    public void generateCSR(int algType, String user_id, String key_alias, String removeSameAliasKeyMode, String dn, BaseListener listener) throws Exception {

        // Only the short generateCSR overload checks algType; the longer one below accepts any
        // value.
        if (algType != 0 && algType != 256) {
            throw new Exception("generateKeySM2:algorithm length: " + algType + " not supported");
        }
        // Empty strings fill the three CA fields, so this behaves like the longer overload called
        // with "" for CACertDN, CACertAppName and CACertAppPassword.
        mRequestMethodSM2.generateCSRSM2(this.companyId, this.packageName, this.secretKey, removeSameAliasKeyMode, user_id,
                key_alias, dn, "", "", "", listener);

    }

    @Override
    //dn=CN=xxxx,OU=xxxx,O=xxxx,L=北京市,ST=北京,C=CN
    public void generateCSR(int algType, String user_id, String key_alias, String removeSameAliasKeyMode, String dn,
                            String CACertDN, String CACertAppName, String CACertAppPassword, BaseListener listener) throws Exception {
        // No algType check here; dn is forwarded as a distinguished-name string in the form shown
        // above.
        mRequestMethodSM2.generateCSRSM2(this.companyId, this.packageName, this.secretKey, removeSameAliasKeyMode, user_id,
                key_alias, dn, CACertDN, CACertAppName, CACertAppPassword, listener);
    }

    @Override
    public void sign(int algType, String user_id, String key_alias, byte[] signMsg,
                     BaseListener listener) throws Exception {

        // Empty strings fill the pin and both login-interval slots, matching the long sign
        // overload called with "" for all three.
        mRequestMethodSM2.signSM2(this.companyId, this.packageName, this.secretKey, user_id, key_alias,
                signMsg, "", "", "", listener);
    }

    @Override
    public void SignWithToken(int algType, String user_id, String key_alias, byte[] signMsg, String token, BaseListener listener) throws Exception {
        // Same request as sign, with the token placed among the trailing strings and empty values
        // in the other two slots.
        mRequestMethodSM2.signSM2(this.companyId, this.packageName, this.secretKey, user_id, key_alias,
                signMsg, "", token, "", listener);
    }

    @Override
    public void sign(int algType, String user_id, String key_alias, byte[] signMsg, String pinVal,
                     String userLoginTimeInterval, String userLoginTimeIntervalS, BaseListener listener) throws Exception {

        // Forwards pinVal and both interval values unchanged to the same signSM2 request the
        // shorter overloads use.
        mRequestMethodSM2.signSM2(this.companyId, this.packageName, this.secretKey, user_id, key_alias,
                signMsg, pinVal, userLoginTimeInterval, userLoginTimeIntervalS, listener);
    }


    /**
     * 签名P7
     *
     */
    @Override
    public void signPKCS7(int algType, String user_id, String key_alias, byte[] plainSignMsg,
                          String addUserCertMode, String containsContentMode
            , BaseListener listener) throws Exception {

        // Passes false for the plain-content flag, so this equals signPKCS7WithPlain with
        // containsPlainMode set to false.
        mRequestMethodSM2.signPKCS7(this.companyId, this.packageName, this.secretKey, user_id,
                key_alias, plainSignMsg,
                addUserCertMode, containsContentMode, false, listener);
    }

    @Override
    public void signPKCS7WithPlain(int algType, String user_id, String key_alias, byte[] plainSignMsg, String addUserCertMode, String containsContentMode, boolean containsPlainMode
            , BaseListener listener) throws Exception {
        mRequestMethodSM2.signPKCS7(this.companyId, this.packageName, this.secretKey, user_id,
                key_alias, plainSignMsg,
                addUserCertMode, containsContentMode, containsPlainMode, listener);
    }

    @Override
    public void signPKCS7WithPlain(int algType, String user_id, String key_alias, byte[] plainSignMsg, String addUserCertMode, String containsContentMode, boolean containsPlainMode
            , String pinVal, String userLoginTimeInterval, String userLoginTimeIntervalS, BaseListener listener) throws Exception {
        // The pin and login-interval values select a longer signPKCS7 overload on the request
        // object.
        mRequestMethodSM2.signPKCS7(this.companyId, this.packageName, this.secretKey, user_id,
                key_alias, plainSignMsg,
                addUserCertMode, containsContentMode, containsPlainMode, pinVal, userLoginTimeInterval, userLoginTimeIntervalS, listener);
    }

    @Override
    public void signPKCS7NoAuthContent(int algType, String user_id, String key_alias, byte[] plainSignMsg,
                                       String addUserCertMode, String containsContentMode
            , BaseListener listener) throws Exception {
        // Uses a separate request method that takes no plain-content flag.
        mRequestMethodSM2.signPKCS7NoAuthContent(this.companyId, this.packageName, this.secretKey, user_id, key_alias, plainSignMsg,
                addUserCertMode, containsContentMode, listener);

    }

    @Override
    public boolean verifyPKCS7(byte[] signMsg, byte[] plainSignMsg) throws Exception {
        // Runs synchronously and returns the verification result directly; no credentials are
        // sent, and any exception reaches the caller.
        return mRequestMethodSM2.verifyPKCS7(signMsg, plainSignMsg);
    }

    @Override
    public void localVerify(int algType, String gen_key_string, byte[] plain, String verify_sign, BaseListener listener) throws Exception {

        // verify_sign arrives as Base64 text and is decoded to bytes here before verification;
        // this path sends no company ID, package or secret key.
        mRequestMethodSM2.localVerifySM2(gen_key_string, plain, BusinessLocalPublicUtils.base64decode(verify_sign), listener);

    }

    @Override
    public void serverVerify(int algType, String userId, byte[] plain, String verify_sign, BaseListener listener) throws Exception {

        // Same Base64 decoding as localVerify, but the check is done by the server, so the
        // credentials are attached.
        mRequestMethodSM2.serverVerifySM2(this.companyId, this.packageName, this.secretKey, userId, plain,
                BusinessLocalPublicUtils.base64decode(verify_sign), listener);

    }

    @Override
    public void updateCert(int algType, String userId, String rootCA, BaseListener listener) throws Exception {
        // Certificate update, and the revoke and SWCA calls after it, forward their arguments plus
        // credentials and ignore algType.
        mRequestMethodSM2.updateSM2Cert(this.companyId, this.packageName, this.secretKey, userId, rootCA, listener);
    }

    @Override
    public void logoutCert(int algType, String userId, BaseListener listener) throws Exception {
        mRequestMethodSM2.logoutSM2Cert(this.companyId, this.packageName, this.secretKey, userId, listener);
    }

    @Override
    public void genCertSWCA(int algType, String userId, String id, String rootCACertData, BaseListener listener) throws Exception {
        // The id and rootCACertData strings are forwarded unchanged.
        mRequestMethodSM2.genSM2CertSWCA(this.companyId, this.packageName, this.secretKey, userId, id, rootCACertData, listener);
    }


    @Override
    public void genSM2CertZX(String userId, String client_random, String genKeyMode, String weakKeyPwd, String weakKeyPwdHash, String oid, GenCertZXListener listener) throws Exception {
        // Takes no algType at all; oid and the weak-key values go straight to the request method.
        mRequestMethodSM2.genSM2CertZXSM2(this.companyId, this.packageName, this.secretKey, userId, client_random, genKeyMode, weakKeyPwd, weakKeyPwdHash, oid, listener);
    }

    @Override
    public void updateCertSWCA(int algType, String userId, String id, String rootCACertData, BaseListener listener) throws Exception {
        mRequestMethodSM2.updateSM2CertSWCA(this.companyId, this.packageName, this.secretKey, userId, id, rootCACertData, listener);
    }

    @Override
    public void logoutCertSWCA(int algType, String userId, String id, BaseListener listener) throws Exception {
        mRequestMethodSM2.logoutSM2CertSWCA(this.companyId, this.packageName, this.secretKey, userId, id, listener);
    }

    @Override
    public void genKeyAndCertSWCA(int algType, String userId, String id, String rootCACertData, BaseListener listener) throws Exception {
        // Key generation and certificate issue happen in one request, with no algType check.
        mRequestMethodSM2.genSM2KeyAndCertSWCA(this.companyId, this.packageName, this.secretKey, userId, id, rootCACertData, listener);
    }

    @Override
    public void keyExist(int algType, String userId, BaseListener listener) throws Exception {
        // setHeaders is called first and returns the object whose keyExist then runs; this request
        // takes userId before companyId and sends no package name.
        mRequestMethodSM2.setHeaders(this.headers).keyExist(userId, this.companyId, this.secretKey, listener);
    }

    @Override
    public void getKeyIsOut(int algType, String userId, BaseListener listener) throws Exception {
        // Same header step as keyExist, with the same argument order.
        mRequestMethodSM2.setHeaders(this.headers).getKeyIsOut(userId, this.companyId, this.secretKey, listener);
    }

    @Override
    public void keyMove(String outUserId, String inUserId, BaseListener listener) throws Exception {
        // Sends only the two user IDs and the headers; no company ID, package or secret key is
        // attached.
        mRequestMethodSM2.setHeaders(this.headers).keyMove(outUserId, inUserId, listener);
    }

    @Override
    public void MoveKeyFromOouToIn(String outUserId, BaseListener listener) throws Exception {
        // Takes only the source user ID, again after applying the headers.
        mRequestMethodSM2.setHeaders(this.headers).MoveKeyFromOouToIn(outUserId, listener);
    }

    @Override
    public void encData(int algType, String userId, byte[] plain, BaseListener listener) throws Exception {
        // Only userId and the plain bytes are passed; no credentials or key alias go with this
        // request.
        mRequestMethodSM2.encData(userId, plain, listener);
    }

    @Override
    public void decData(int algType, String userId, String keyAlias, byte[] plainToBeEnc, BaseListener listener) throws Exception {
        // The bytes named plainToBeEnc are the data handed to the decryption request together with
        // the full credentials and key alias.
        mRequestMethodSM2.decData(this.companyId, this.packageName, this.secretKey, userId, keyAlias, plainToBeEnc, listener);
    }

    @Override
    public void decDataStartByServer(int algType, String userId, String keyAlias, byte[] plainToBeEnc, BaseListener listener) throws Exception {
        // Same arguments as decData, but a different request method is used.
        mRequestMethodSM2.decDataStartByServer(this.companyId, this.packageName, this.secretKey, userId, keyAlias, plainToBeEnc, listener);
    }

    @Override
    public void decEncEnvelopeGLD(int algType, String userId, String keyAlias, byte[] plainToBeEnc, BaseListener listener) throws Exception {
        mRequestMethodSM2.decEncEnvelopeGLD(this.companyId, this.packageName, this.secretKey, userId, keyAlias, plainToBeEnc, listener);
    }

    @Override
    public void gldEnvlopZJCA(int algType, String userId, String keyAlias, byte[] plainToBeDec, BaseListener listener) throws Exception {
        mRequestMethodSM2.gldEnvlopZJCA(this.companyId, this.packageName, this.secretKey, userId, keyAlias, plainToBeDec, listener);
    }

    @Override
    public void decMultipleDataGLD(int algType, String userId, String keyAlias, List<BxCipherDecObj> plainToBeDec, BXBatchEncKeyDecListener listener) throws Exception {
        mRequestMethodSM2.decMultipleDataBX(this.companyId, this.packageName, this.secretKey, userId, keyAlias, plainToBeDec, listener);
    }

    @Override
    public void decEncEnvelopeBX(int algType, String userId, String keyAlias, byte[] plainToBeEnc, BaseListener listener) throws Exception {
        // Uses the short decDataAndGetEncKeyBX form on the request object; the public
        // decDataAndGetEncKeyBX of this class calls the longer form that takes an IV, an inner key
        // and a salt.
        mRequestMethodSM2.decDataAndGetEncKeyBX(this.companyId, this.packageName, this.secretKey, userId, keyAlias, plainToBeEnc, listener);
    }

    @Override
    public void decMultipleDataBX(int algType, String userId, String keyAlias, List<BxCipherDecObj> plainToBeEnc, BXBatchEncKeyDecListener listener) throws Exception {
        mRequestMethodSM2.decMultipleDataBX(this.companyId, this.packageName, this.secretKey, userId, keyAlias, plainToBeEnc, listener);
    }

    @Override
    public boolean certVerifySignature(byte[] subjectCert, byte[] signatureData, byte[] plainData, int algType) throws Exception {
        // Static call that uses no instance state; algType is not used, and the boolean result is
        // returned synchronously.
        return RequestMethodSM2.certVerifySignature(subjectCert, signatureData, plainData);
    }

    @Override
    public void batchSign(int algType, String userId, String keyAlias, List<String> listSignData, BatchSignListener listener) throws Exception {
        // Each string in listSignData is forwarded as part of one batch request; results come back
        // through BatchSignListener.
        mRequestMethodSM2.batchSignSM2(this.companyId, this.packageName, this.secretKey, userId, keyAlias, listSignData, listener);
    }

    @Override
    public void batchSignP7(int algType, String userId, String keyAlias, List<String> listSignData, String addUserCertMode, String containsContentInDataItem, BatchSignListener listener) throws Exception {
        // The PKCS7 batch also carries addUserCertMode and containsContentInDataItem for the whole
        // list.
        mRequestMethodSM2.batchSignP7SM2(this.companyId, this.packageName, this.secretKey, userId, keyAlias, listSignData, addUserCertMode, containsContentInDataItem, listener);
    }

    @Override
    public void importP10(int algType, String userId, String keyAlias, String certData, BaseListener listener) throws Exception {
        // certData is passed as given together with userId and keyAlias.
        mRequestMethodSM2.importP10(this.companyId, this.packageName, this.secretKey, userId, keyAlias, certData, listener);
    }

    @Override
    public void genCert(int algType, String userId, String keyAlias, BaseListener listener) throws Exception {
        mRequestMethodSM2.genCert(this.companyId, this.packageName, this.secretKey, userId, keyAlias, listener);
    }

    @Override
    public void generateCert_FJJH(int algType, String userId, String keyAlias, UserInfoForP10Data userInfo, BaseListener listener) throws Exception {
        // The P10 user details go in as a bean instead of a dn string.
        mRequestMethodSM2.genCertSM2WithP10Info(this.companyId, this.packageName, this.secretKey, userId, keyAlias, userInfo, listener);
    }

    /**
     * 自定义证书生成
     */
    @Override
    public void generateKeyCusCert(int algType, String userId, String keyAlias, CertBusData busData, BaseCertListener listener) throws Exception {
        // busData supplies the certificate fields; the result comes back through BaseCertListener.
        mRequestMethodSM2.generateKeyAndCert(this.companyId, this.packageName, this.secretKey, userId, keyAlias, busData, listener);
    }

    /**
     * 自定义证书更新
     */
    @Override
    public void updateCusCert(int algType, String userId, CertBusData busData, BaseCertListener listener) throws Exception {
        // Updating a custom certificate needs no key alias, only userId and busData.
        mRequestMethodSM2.updateCusCert(this.companyId, this.packageName, this.secretKey, userId, busData, listener);
    }

    @Override
    public void decDataByEncCert(int algType, String token, String keyAlias, byte[] wrapKey, byte[] plainToBeEnc, byte[] iv, int userCtx, int encMode, byte[] appCtx, BaseListener listener) throws Exception {
        // token takes the place where the other calls put a user ID; userCtx, encMode, iv and
        // appCtx are forwarded unchanged.
        mRequestMethodSM2.decDataByEncCert(this.companyId, this.packageName, this.secretKey, token, keyAlias, wrapKey, plainToBeEnc, iv, userCtx, encMode, appCtx, listener);
    }

    @Override
    public void changePin(int algType, String userId, String oldPin, String newPin, BaseListener listener) throws Exception {
        // PIN change and reset apply the stored headers first, like the key-status calls.
        mRequestMethodSM2.setHeaders(headers).changePin(this.companyId, this.packageName, this.secretKey, userId, oldPin, newPin, listener);
    }

    @Override
    public void reSetPin(int algType, String userId, String newPin, BaseListener listener) throws Exception {
        mRequestMethodSM2.setHeaders(headers).reSetPin(this.companyId, this.packageName, this.secretKey, userId, newPin, listener);
    }

    @Override
    public void checkPin(int algType, String userId, String pin, BaseListener listener) throws Exception {
        // Checking a PIN applies no headers, unlike changePin and reSetPin.
        mRequestMethodSM2.verifySM2PIN(this.companyId, this.packageName, this.secretKey, userId, pin, listener);
    }

    @Override
    public void getPublicKey(int algType, String userId, BaseListener listener) throws Exception {
        // Reads the public key locally by userId; no request credentials are involved.
        mRequestMethodSM2.getLocalPublicKey(userId, listener);
    }

    @Override
    public void queryUserByUdid(int algType, String userId, BaseListener listener) throws Exception {
        // This request takes algType second and packageName last, an order different from the
        // other credentialed calls.
        mRequestMethodSM2.queryUserByUdid(this.companyId, algType, this.secretKey, userId, this.packageName, listener);
    }

    @Override
    public void importLocalCert(int algType, String userId, String localSignCert, BaseListener listener) throws Exception {
        // Stores the given signing certificate locally under userId.
        mRequestMethodSM2.saveSignCert(userId, localSignCert, listener);
    }

    @Override
    public void exportLocalCert(int algType, String userId, BaseListener listener) throws Exception {
        // Reads back the signing certificate stored under userId.
        mRequestMethodSM2.readSignCert(userId, listener);
    }

    /**
     * 本地数字信封解密
     */
    @Override
    public void decDataAndGetEncKeyBX(String cltKeyAlias, String cltUserId, byte[] encryptedPlain, int encryptedIv, int encryptedInnerKey,
                                      byte[] salt, BaseListener listener) throws Exception {
        // encryptedIv and encryptedInnerKey are ints here, not byte arrays, and are forwarded as
        // they are with the salt.
        mRequestMethodSM2.decDataAndGetEncKeyBX(this.companyId, this.packageName, this.secretKey, cltKeyAlias, cltUserId, encryptedPlain, encryptedIv,
                encryptedInnerKey, salt, listener);
    }

    /**
     * 本地数字信封解密
     */
    @Override
    public void decDataAndGetEncKeyGLD(String cltKeyAlias, String cltUserId, byte[] encryptedPlain, int encryptedIv, int encryptedInnerKey,
                                       byte[] salt, BaseListener listener) throws Exception {

        // Same argument list as decDataAndGetEncKeyBX, sent to the GLD request method.
        mRequestMethodSM2.decDataAndGetEncKeyGLD(this.companyId, this.packageName, this.secretKey, cltKeyAlias, cltUserId, encryptedPlain, encryptedIv,
                encryptedInnerKey, salt, listener);
    }

    /**
     * 国标数字信封解密
     */
    @Override
    public void decGBDigitalEnvelopeClient1(String cltKeyAlias, String cltUserId, byte[] encryptedPlain, int encryptedIv, int encryptedInnerKey,
                                            byte[] salt, BaseListener listener) throws Exception {

        // The two client variants and the server variant each map to their own request method; the
        // client variants share this argument list.
        mRequestMethodSM2.decGBDigitalEnvelopeClient1(this.companyId, this.packageName, this.secretKey, cltKeyAlias, cltUserId, encryptedPlain, encryptedIv,
                encryptedInnerKey, salt, listener);
    }

    @Override
    public void decGBDigitalEnvelopeClient2(String cltKeyAlias, String cltUserId, byte[] encryptedPlain, int encryptedIv, int encryptedInnerKey,
                                            byte[] salt, BaseListener listener) throws Exception {

        mRequestMethodSM2.decGBDigitalEnvelopeClient2(this.companyId, this.packageName, this.secretKey, cltKeyAlias, cltUserId, encryptedPlain, encryptedIv,
                encryptedInnerKey, salt, listener);
    }

    @Override
    public void decGBDigitalEnvelopeServer(String cltKeyAlias, String cltUserId, byte[] encryptedPlain, BaseListener listener) throws Exception {

        // The server variant takes no IV, inner key or salt, only the encrypted bytes.
        mRequestMethodSM2.decGBDigitalEnvelopeServer(this.companyId, this.packageName, this.secretKey, cltKeyAlias, cltUserId, encryptedPlain, listener);
    }

    /**
     * Static, so it holds no hidden reference to an outer instance; messages are dispatched on the
     * looper this Handler is bound to.
     */
    public static class LoginReturnHandler extends Handler {
        /**
         * Held weakly so a pending message does not keep the context alive.
         */
        private final WeakReference<Context> mContextWeakReference;
        /**
         * Receives the outcome of each login message with what equal to 100.
         */
        private final SocketResponseListener listener;

        public LoginReturnHandler(Context mContext, SocketResponseListener listener) {
            mContextWeakReference = new WeakReference<>(mContext);
            this.listener = listener;
        }

        private Class mObject = null;

        @Override
        public void handleMessage(Message msg) {

            // A fresh Gson is built for every message handled.
            Gson gson = new Gson();
            final Context mContext = mContextWeakReference.get();
            // If the context has been collected, the message is dropped and the listener is not
            // called; messages whose what is not 100 are also ignored.
            if (mContext == null) return;

            // 100: 登录返回消息
            if (msg.what == 100) {
                String json = null;
                try {
                    // A non-String obj throws ClassCastException, which is swallowed and leaves
                    // json null, so it ends on the error path below.
                    json = (String) msg.obj;
                } catch (Exception e) {
                }
                // A null or malformed payload, or a missing Data object, is reported to the
                // listener through onError.
                SocketResponseSM2Form socketResponseForm = null;
                try {
                    // Gson returns null for null input and throws on malformed JSON; both leave
                    // the form null.
                    socketResponseForm = gson.fromJson(json, SocketResponseSM2Form.class);
                } catch (Exception e) {
                }
                if (socketResponseForm == null || socketResponseForm.Data == null) {
                    SocketResponseForm.SocketResponseData socketResponseData = new SocketResponseForm.SocketResponseData();
                    socketResponseData.msg = "invalid login response";
                    listener.onError(socketResponseData);
                    return;
                }
                // Success requires exactly the string "0x00000000"; for example a result of
                // "0x00000001", or a null result, goes to onError.
                if ("0x00000000".equals(socketResponseForm.Data.result)) {
                    listener.onSuccess(socketResponseForm);
                } else {
                    SocketResponseForm.SocketResponseData socketResponseData = new SocketResponseForm.SocketResponseData();

                    // The server's msg and result are copied into a fresh SocketResponseData so
                    // the listener gets the error details in that type.
                    socketResponseData.msg = socketResponseForm.Data.msg;
                    socketResponseData.result = socketResponseForm.Data.result;
                    listener.onError(socketResponseData);
                }
            }
        }
    }
}
