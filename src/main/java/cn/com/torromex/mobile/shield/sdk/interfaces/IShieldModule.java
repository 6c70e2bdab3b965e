package cn.com.torromex.mobile.shield.sdk.interfaces;

import android.content.Context;

import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;

import java.util.List;

import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;

/**
 * Entry point of the shield SDK. Nearly every key, certificate and signing call takes an
 * SCCACertAlgType, which can only be RSA-2048 or SM2 (see SCCACertAlgType.RSA() and SM2()). Only
 * getDeviceID and getVersion return a value. Every other operation returns void and reports
 * through a CallBack, a BatchSignListener or a listener from the postinfo package. For CallBack,
 * outcomes arrive as strings in onSuccess or onError. Per the comment on configSdkCompanyId, that
 * call must run in the application before the rest. Several operations come in String and byte[]
 * overloads or variants, such as priKeyDecryptWithUsername and signPkcs7WithUserNameByte. Pick the
 * one that matches the form the input data already has. batchSignP7 takes hash values as strings,
 * and batchSignP1 takes them as raw byte arrays. Both report through a BatchSignListener rather
 * than a CallBack.
 */
public interface IShieldModule {
    /**
     * Sets the service address, the mobileshield endpoint and the request timeout used by the
     * network-backed operations.
     */
    void configSdkAddress(final String _address, final String _mobileshield, int timeout);


    /**
     * 需要在application中先调用这个方法。
     * @param context
     * @param COMPANYID
     * @param APPID
     * @param APPKEY
     */
    void configSdkCompanyId(Context context,final String COMPANYID, final String APPID, final String APPKEY);


    /**
     * 获取设备ID。
     */
    String getDeviceID();


    /**
     * 注册。
     *
     * @param username
     * @param certCsr
     * @param listener
     */
    void registWithUsername(String username, String certCsr, String smsCode, String userInfo, String extInfo, final ILoginReturnListener listener);


    /**
     * 验证用户账号是否存在。
     *
     * @param username
     * @param listener     回调接口。
     */
    void verifyWithUsername(String username, final ILoginReturnListener listener);


    /**
     * "根据用户名获取证书信息"
     */
    void getCertWithUsername(final String username, SCCACertAlgType certAlgType, final ICertInfoReturnListener listener);


    /**
     * "根据用户名获取证书详情"
     */
    void getCertInfoDetailWithUsername(final String username, SCCACertAlgType certAlgType, ICertListReturnListener listener);


    /**
     * 导入证书。
     *
     * @param username
     * @param certEncKey
     * @param certSignKey
     * @param pin
     * @param callBack
     */
    void importCertWithUsername(String username, String certEncKey, SCCACertAlgType certAlgType, String certSignKey, String pin, CallBack callBack);


    /**
     * 根据用户名获取公钥
     *
     * @param username
     * @param callBack
     */
    void getPublicKeyWithUsername(String username, SCCACertAlgType certAlgType, CallBack callBack);


    /**
     * p1签名实现
     *
     * @param username
     * @param inData
     * @param pin
     * @param callBack
     */
    void p1SignWithUserName(String username, SCCACertAlgType certAlgType, String inData, String pin, CallBack callBack);


    /**
     * p1签名实现
     *
     * @param username
     * @param inData
     * @param pin
     * @param callBack
     */
    void p1Sign_GBWithUserName(String username, SCCACertAlgType certAlgType, String inData, String pin, CallBack callBack);


    /**
     * p1签名实现
     *
     * @param username
     * @param in_data
     * @param pin
     * @param callBack
     */
    void p1Sign_GBWithUserNameByte(String username, SCCACertAlgType certAlgType, byte[] in_data, String pin, CallBack callBack);


    /**
     * p1签名实现
     *
     * @param username
     * @param in_data
     * @param pin
     * @param callBack
     */
    void p1Sign_GBWUserName(String username, SCCACertAlgType certAlgType, String in_data, String pin, CallBack callBack);


    /**
     * p1签名实现
     *
     * @param username
     * @param inData
     * @param pin
     * @param callBack
     */
    void p1Sign_GBWUserNameByte(String username, SCCACertAlgType certAlgType, byte[] inData, String pin, CallBack callBack);


    /**
     * 私钥解密操作 --Byte
     *
     * @param username
     * @param encryptData
     * @param pin
     * @param callBack
     */
    void priKeyDecryptWithUsername(String username, SCCACertAlgType certAlgType, byte[] encryptData, String pin, CallBack callBack);


    /**
     * 私钥解密操作 --String
     *
     * @param username
     * @param encryptData
     * @param pin
     * @param callBack
     */
    void priKeyDecryptWithUsername(String username, SCCACertAlgType certAlgType, String encryptData, String pin, CallBack callBack);


    /**
     * 公钥加密操作 --String
     *
     * @param username
     * @param enData
     * @param callBack
     */
    void pubKeyEncryptWithUsername(String username, SCCACertAlgType certAlgType, String enData, CallBack callBack);


    /**
     * 根据用户名获取证书编码
     *
     * @param username
     * @param pin
     * @param callBack
     */
    void getP10CsrWithUsername(String username, SCCACertAlgType certAlgType, String pin, CallBack callBack);


    /**
     * 根据用户名获取证书编码
     *
     * @param username
     * @param pin
     * @param callBack
     */
    void getP10CsrWithUsername(String username, SCCACertAlgType certAlgType, String pin, String commonName, String organization, String organizationalUnit, String locality, CallBack callBack);


    /**
     * 根据用户名验证用户信息
     *
     * @param username
     * @param pin
     * @param callBack
     */
    void pinCheckWithUsername(String username, SCCACertAlgType certAlgType, String pin, CallBack callBack);


    /**
     * 根据用户名和pin去解密
     *
     * @param username
     * @param pin
     * @param enData
     * @param callBack
     * @deprecated
     */
    @Deprecated
    void certDecodeWithUserName(String username, SCCACertAlgType certAlgType, String enData, String pin, CallBack callBack);


    /**
     * 根据用户名和pin去解密
     *
     * @param username
     * @param pin
     * @param enData
     * @param callBack
     */
    void certDecodeWithUserNameByte(String username, SCCACertAlgType certAlgType, byte[] enData, String pin, CallBack callBack);


    /**
     * 通过取证书公钥加密数据
     *
     * @param username
     * @param data
     * @param callBack
     */
    void certEncryptWithUserName(String username, SCCACertAlgType certAlgType, String data, CallBack callBack);


    /**
     * 通过pkcs7签名输出结果
     *
     * @param username
     * @param inData
     * @param pin
     * @param callBack
     */
    void signPkcs7WithUserName(String username, SCCACertAlgType certAlgType, String inData, String pin, CallBack callBack);


    /**
     * 通过pkcs7签名输出结果
     *
     * @param username
     * @param inData
     * @param pin
     * @param callBack
     */
    void signPkcs7WithUserNameByte(String username, SCCACertAlgType certAlgType, byte[] inData, String pin, CallBack callBack);


    /**
     * 通过pkcs7签名输出结果
     *
     * @param username
     * @param in_data
     * @param pin
     * @param callBack
     */
    void signPkcs7WUserName(String username, SCCACertAlgType certAlgType, String in_data, String pin, CallBack callBack);


    /**
     * 通过pkcs7签名输出结果
     *
     * @param username
     * @param inData
     * @param pin
     * @param callBack
     */
    void signPkcs7WUserNameByte(String username, SCCACertAlgType certAlgType, byte[] inData, String pin, CallBack callBack);


    /**
     * 判断是否重复生成密钥对
     *
     * @param username
     * @param callBack
     */
    void keyExistWithUsername(String username, SCCACertAlgType certAlgType, CallBack callBack);


    /**
     * 生成密钥对
     *
     * @param username
     * @param pin
     * @param callBack
     */
    void generateKey(String username, SCCACertAlgType certAlgType, String pin, CallBack callBack);


    /**
     * 生成请求文件
     *
     * @param username
     * @param pin
     * @param callBack
     */
    void generateCsr(String username, SCCACertAlgType certAlgType, String pin, CallBack callBack);


    /**
     * 用户修改密码
     *
     * @param userName
     * @param oldPin
     * @param newPin
     * @param callBack
     */
    void changePin(String userName, SCCACertAlgType certAlgType, String oldPin, String newPin, CallBack callBack);


    /**
     * 批量签名
     *
     * @param userName
     * @param hashValues
     * @param pin
     * @param callBack
     */
    void batchSignP7(String userName, SCCACertAlgType certAlgType, List<String> hashValues, String pin, BatchSignListener callBack);


    /**
     * 批量签名
     *
     * @param userName
     * @param hashValues
     * @param pin
     * @param callBack
     */
    void batchSignP1(String userName, SCCACertAlgType certAlgType, List<byte[]> hashValues, String pin, BatchSignListener callBack);


    /**
     * 获取SDK版本号
     */
    String getVersion();


    /**
     * Ends use of the module. It takes no callback, so it reports nothing back.
     */
    void destroy();
}
