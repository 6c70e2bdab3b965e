package quatetix.saas.mobileshield.sdk.business.sync.define;

import android.content.Context;

import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.RequestMethodRSA;

/**
 * RSA implementation that forwards each call to RequestMethodRSA together with the stored company
 * id, package name and secret key.
 */
public class SyncBusinessModelRSAimpl extends SyncBusinessModel {

    private final String companyId;
    private final String secretKey;
    private final String packageName;
    private final RequestMethodRSA mRequestMethodRSA;
    /**
     * Only keyExist and changePin apply these headers; null when the three-argument constructor is
     * used.
     */
    private Map<String, String> headers = null;

    /**
     * @param companyId 客户标识
     * @param secretKey 密钥
     * @param headers 请求头
     */
    public SyncBusinessModelRSAimpl(Context con, String companyId, String secretKey, Map<String, String> headers) {
        mRequestMethodRSA = new RequestMethodRSA(con);
        this.companyId = companyId;
        this.secretKey = secretKey;
        // Package name is read once from the Context at construction and sent with every server
        // request.
        this.packageName = BusinessLocalPublicUtils.getPackageName(con);
        this.headers = headers;
    }

    public SyncBusinessModelRSAimpl(Context con, String companyId, String secretKey) {
        // Leaves headers null, so keyExist and changePin call setHeaders with null.
        this(con, companyId, secretKey, null);
    }

    /**
     * 同步方式生成密钥
     *
     * @param keyType  0、SM2 1、RSA
     * @param keyLabel key名称
     * @param pin      密码
     * @param algo     算法，如sha256withrsa or sha256withrsassapss
     * @return 生成结果
     */
    @Override
    public String generateKey(int keyType, String keyLabel, String pin, String algo) throws Exception {
        // keyType is forwarded, unlike the SM2 implementation, which ignores its type argument.
        return mRequestMethodRSA.generateKeyRSA(companyId,packageName, secretKey, keyType, algo, keyLabel, pin);
    }

    /**
     * 同步方式生成CSR
     *
     * @param keyType  0、SM2 1、RSA
     * @param keyLabel key名称
     * @param pin      密码
     * @param algo     算法，如sha256withrsa or sha256withrsassapss
     * @param subject  待生成证书的CSR中subject，如C=CN,CN=XX公司,E=XX@XX.com
     * @return 生成的CSR
     */
    @Override
    public String generateCSR(int keyType, String keyLabel, String pin, String algo, String subject) throws Exception {
        return mRequestMethodRSA.generateCSRRSA(companyId, packageName, secretKey, keyType, algo, keyLabel, pin, subject);
    }

    /**
     * 同步方式进行签名
     *  @param keyType 签名类型 0、SM2 1、RSA
     * @param keyLabel key名称
     * @param pin 密码
     * @param plainBytes 待签名数据
     */
    @Override
    public String sign(int keyType, String keyLabel, String pin, byte[] plainBytes) throws Exception {
        return mRequestMethodRSA.signRSASync(companyId, packageName, secretKey, keyType, keyLabel, pin, plainBytes);
    }


    /**
     * 公钥验签
     * @param algoType    0、sm2 1、RSA
     * @param keyLabel 用户名
     * @param data 数据
     * @param signature base64格式的签名
     * @return 验签结果
     * @throws Exception
     */
    @Override
    public boolean localVerify(int algoType, String keyLabel, byte[] data, String signature) throws Exception {
        // The signature arrives as base64 text and is decoded before the local check, so raw bytes
        // passed here will not verify.
        return mRequestMethodRSA.localVerifyRSA(algoType, keyLabel, data, BusinessLocalPublicUtils.base64decode(signature));
    }

    /**
     * 证书验签
     * @param algoType    0、sha256withsm2 1、sha256withrsa 2、sha256withrsassapss
     * @param keyLabel 用户名
     * @param data 数据
     * @param signature base64格式的签名
     * @return 验签结果
     * @throws Exception
     */
    @Override
    public boolean serverVerify(int algoType, String keyLabel, byte[] data, String signature) throws Exception {
        // Server verification also base64-decodes the signature first and sends the stored
        // credentials along.
        return mRequestMethodRSA.serverVerifyRSA(companyId, packageName, secretKey, algoType, keyLabel, data, BusinessLocalPublicUtils.base64decode(signature));
    }

    /**
     * 判断密钥是否存在
     *
     * @param algoType 对应算法的type
     * @param keyLabel  key名称
     * @throws Exception 发送异常
     */
    @Override
    public String keyExist(int algoType, String keyLabel) throws Exception {
        // setHeaders is applied to the shared request object, so the headers stay set on it for
        // later calls too.
        return mRequestMethodRSA.setHeaders(headers).keyExist(keyLabel, companyId, secretKey, algoType);
    }


    /**
     * 使用本机公钥进行数据加密
     * @param algoType          0、SM2 1、RSA
     * @param userName          用户名
     * @param data              待加密数据
     * @return 加密结果
     */
    @Override
    public byte[] encData(int algoType, String userName, byte[] data) throws Exception {
        // Encryption uses only the locally held public key, so it needs no pin and no credentials.
        byte[] bytes = mRequestMethodRSA.encData(algoType, userName, data);
        return bytes;
    }

    /**
     * 数据解密
     * @param  algoType 0、SM2 1、RSA
     * @param userName          用户名
     * @param cipherText     解密数据
     * @return 解密后的明文
     * @throws Exception 发生异常
     */
    @Override
    public byte[] decData(int algoType, String userName, String pin, byte[] cipherText) throws Exception {
        // Decryption needs the pin and the stored credentials, unlike encData.
        return  mRequestMethodRSA.decData(algoType, companyId, packageName, secretKey, userName, pin, cipherText);
    }


    /**
     * 使用证书进行数据验签 DER编码的证书,ByteData格式的证书，未经过Base64解码的
     *
     * @param data       数据
     * @param signature  签名
     * @param instance 证书
     * @throws Exception
     */
    @Override
    public boolean certVerifySignature(byte[] data, byte[] signature, byte[] instance, int padding) throws Exception {
        // padding is forwarded here; the SM2 implementation ignores it.
        return mRequestMethodRSA.certVerifySignature(data, signature, instance, padding);
    }



    /**
     * 修改pin码
     * @param keyType 0、SM2 1、RSA
     * @param keyLabel key名称
     * @param oldPin 原pin码
     * @param newPin 新pin码
     * @throws Exception
     */
    @Override
    public boolean changePin(int keyType, String keyLabel, String oldPin, String newPin) throws Exception {
        // Headers are set on the shared request object before the PIN change is sent.
        return mRequestMethodRSA.setHeaders(headers).changePin(keyType, companyId, packageName, secretKey, keyLabel, oldPin, newPin);
    }

    /**
     * 验证密码是否正确
     *
     * @param keyType 0、SM2 1、RSA
     * @param keyLabel 名称
     * @param pin 密码
     * @return 密码是否正确
     */
    @Override
    public boolean checkPin(int keyType, String keyLabel, String pin) throws Exception {
        return mRequestMethodRSA.checkRSAPIN(companyId, packageName, secretKey, keyType, keyLabel, pin);
    }

    /**
     * Reads the public key held on the device for keyLabel; the base-class contract says this
     * throws when no key exists.
     */
    @Override
    public String getPublicKey(int keyType, String keyLabel) throws Exception {
        return mRequestMethodRSA.getLocalPublicKey(keyType, keyLabel);
    }
}
