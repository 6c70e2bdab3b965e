package quatetix.saas.mobileshield.sdk.business.sync.define;

import android.content.Context;

import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.RequestMethodSM2;

/**
 * SM2 implementation; most type and keyType arguments are ignored because every call goes to the
 * SM2 request methods.
 */
public class SyncBusinessModelSM2impl extends SyncBusinessModel {

    private final String companyId;
    private final String secretKey;
    private final String packageName;
    private final RequestMethodSM2 mRequestMethodSM2;
    /**
     * Only keyExist and changePin use these headers; they are null when the three-argument
     * constructor is used.
     */
    private Map<String, String> headers = null;

    /**
     * @param companyId 客户标识
     * @param secretKey 密钥
     * @param headers 请求头
     */
    public SyncBusinessModelSM2impl(Context con, String companyId, String secretKey, Map<String, String> headers) {
        mRequestMethodSM2 = new RequestMethodSM2(con);
        this.companyId = companyId;
        this.secretKey = secretKey;
        this.packageName = BusinessLocalPublicUtils.getPackageName(con);
        this.headers = headers;
    }

    public SyncBusinessModelSM2impl(Context con, String companyId, String secretKey) {
        this(con, companyId, secretKey, null);
    }

    /**
     * 同步方式生成密钥
     *
     * @param type  0、SM2 1、RSA
     * @param keyLabel key名称
     * @param pin      密码
     * @param algo     算法
     * @return 生成结果
     */
    @Override
    public String generateKey(int type, String keyLabel, String pin, String algo) throws Exception {
        // The type argument is not forwarded; an SM2 key is always generated.
        return mRequestMethodSM2.generateKeySM2(companyId, packageName, secretKey,  algo, keyLabel, pin);
    }

    /**
     * 同步方式生成CSR
     *
     * @param type  0、SM2 1、RSA
     * @param keyLabel key名称
     * @param pin      密码
     * @param algo     算法
     * @param subject  待生成证书的CSR中subject，如C=CN,CN=XX公司,E=XX@XX.com
     * @return 生成的CSR
     */
    @Override
    public String generateCSR(int type, String keyLabel, String pin, String algo, String subject) throws Exception {
        // type is ignored; the CSR is always built for an SM2 key.
        return mRequestMethodSM2.generateCSRSM2(companyId, packageName, secretKey, algo, keyLabel, pin, subject);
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
        // keyType is ignored and the request is always an SM2 signature.
        return mRequestMethodSM2.signSM2Sync(companyId, packageName, secretKey, keyLabel, pin, plainBytes);
    }


    /**
     * 公钥验签
     * @param type    0、sm2 1、RSA
     * @param keyLabel 用户名
     * @param data 数据
     * @param signature base64格式的签名
     * @return 验签结果
     * @throws Exception
     */
    @Override
    public boolean localVerify(int type, String keyLabel, byte[] data, String signature) throws Exception {
        // The base64 signature is decoded first, and type is ignored.
        return mRequestMethodSM2.localVerifySM2(keyLabel, data, BusinessLocalPublicUtils.base64decode(signature));
    }

    /**
     * 证书验签
     * @param type    0、sha256withsm2 1、sha256withrsa 2、sha256withrsassapss
     * @param keyLabel 用户名
     * @param data 数据
     * @param signature base64格式的签名
     * @return 验签结果
     * @throws Exception
     */
    @Override
    public boolean serverVerify(int type, String keyLabel, byte[] data, String signature) throws Exception {
        // The signature is base64-decoded before it is sent for server verification; type is
        // ignored.
        return mRequestMethodSM2.serverVerifySM2(companyId, packageName, secretKey, keyLabel, data, BusinessLocalPublicUtils.base64decode(signature));
    }

    /**
     * 同步方式验证密钥是否存在
     * @param keyType 0、SM2 1、RSA
     * @param keyLabel  key名称
     * @throws Exception 发送异常
     */
    @Override
    public String keyExist(int keyType, String keyLabel) throws Exception {
        // Unlike the RSA version, no algorithm type is sent with the existence check.
        return mRequestMethodSM2.setHeaders(headers).keyExist(keyLabel, companyId, secretKey);
    }


    /**
     * 使用本机公钥进行数据加密
     * @param  keyType 0、SM2 1、RSA
     * @param userName          用户名
     * @param data              待加密数据
     * @return 加密结果
     */
    @Override
    public byte[] encData(int keyType, String userName, byte[] data) throws Exception {
        // keyType is ignored, so this always uses the local SM2 public key.
        byte[] bytes = mRequestMethodSM2.encData(userName, data);
        return bytes;
    }

    /**
     * 数据解密
     * @param  keyType 0、SM2 1、RSA
     * @param userName          用户名
     * @param cipherText     解密数据
     * @return 解密后的明文
     * @throws Exception 发生异常
     */
    @Override
    public byte[] decData(int keyType, String userName, String pin, byte[] cipherText) throws Exception {
        return  mRequestMethodSM2.decData(companyId, packageName, secretKey, userName, pin, cipherText);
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
        // Calls the static SM2 check; the padding argument is not used.
        return RequestMethodSM2.certVerifySignature(data, signature, instance);
    }



    /**
     * 修改pin码
     * @param type 0、SM2 1、RSA
     * @param keyLabel key名称
     * @param oldPin 原pin码
     * @param newPin 新pin码
     * @throws Exception
     */
    @Override
    public boolean changePin(int type, String keyLabel, String oldPin, String newPin) throws Exception {
        // type is ignored; the headers are set on the shared request object first.
        return mRequestMethodSM2.setHeaders(headers).changePin(companyId, packageName, secretKey, keyLabel, oldPin, newPin);
    }

    /**
     * 验证密码是否正确
     *
     * @param type 0、SM2 1、RSA
     * @param keyLabel 名称
     * @param pin 密码
     * @return 密码是否正确
     */
    @Override
    public boolean checkPin(int type, String keyLabel, String pin) throws Exception {
        // type is ignored; this calls the SM2 PIN check.
        return mRequestMethodSM2.verifySM2PIN(companyId, packageName, secretKey, keyLabel, pin);
    }

    /**
     * keyType is ignored and only the local SM2 public key is returned.
     */
    @Override
    public String getPublicKey(int keyType, String userName) throws Exception {
        return mRequestMethodSM2.getLocalPublicKey(userName);
    }
}
