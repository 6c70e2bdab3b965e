package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;

import com.quatetix.engine.x509.EngineX509Certificate;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.GenCertZXListener;
import quatetix.saas.mobileshield.sdk.business.listener.SignAndCertListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;

/**
 * 业务模型类
 */
public abstract class BusinessModel {

    // 批量签名的最大数量
    public static final int BATCH_SIGN_MAX_SIGN = 20;

    // 填充方式
    // RSA加密-无填充
    public static final int RSANoPadding = 0x10;
    // RSA加密-PKCS_1填充
    public static final int RSAPKCS1Padding = 0x11;
    // RSA加密-OAEP填充
    public static final int RSAOAEPPadding = 0x12;
    // AES加密-无填充
    public static final int AESNoPadding = 0x20;
    // AES加密-PKCS5填充
    public static final int AESPKCS5Padding = 0x21;

    // 对称加密模式
    // ECB加密模式
    public static final int ECBModel = 0x30;
    // CBC加密模式
    public static final int CBCModel = 0x31;

    // 加密模式
    public static final int EncryptMode = 0;
    // 解密模式
    public static final int DecryptMode = 1;

    // AES 加密
    public static final int AES_SYM_KEY_TYPE = 0x40;
    // SM4 加密
    public static final int SM4_SYM_KEY_TYPE = 0x41;

    /************* 保存文件原型 Start **************/

    /**
     * 获取存储在本地的用户列表
     * @param context Android Context
     * @return 用户信息列表
     */
    public List<String> getUserList(Context context) {
        // This delegates to the local store. No filtering is done here.
        return BusinessLocalPublicUtils.getUserList(context);
    }

    /**
     * 保存文件，将传入的文件数据和路径保存到指定位置
     * @param fileData byte数组类型的文件数据
     * @param userPath 用户传入的路径信息
     * @throws Exception Exception
     */
    public void saveFileStream(byte[] fileData, String userPath) throws Exception {
        // The file data and path are handed over unchanged. Any failure surfaces as the thrown
        // exception.
        BusinessLocalPublicUtils.saveFileStream(fileData, userPath);
    }
    /************* 保存文件原型 End **************/


    /************* 数据加解密原型 Start **************/

    /**
     * 对称加解密数据
     *
     * 支持算法：AES
     * 支持加解密模式：ECB/CBC
     *
     * @param encOrDec 本次密码运算是加密还是解密。0表示加密，1表示解密。{@link #EncryptMode} {@link #DecryptMode}
     * @param encModel 加密模式。ECB加密/CBC加密。{@link #ECBModel} {@link #CBCModel}
     * @param data     待加解密数据
     * @param symKey   对称密钥
     * @param paddingType 本次密码运算的填充方式。{@link #AESNoPadding}{@link #AESPKCS5Padding}
     * @param iv       CBC模式加解密的初始IV。ECB加密可缺省该参数，固定为null即可。
     * @return 加解密后的数据，未知的加解密标识返回null
     * @throws Exception Exception
     */
    public byte[] AESSymEnDecrypt(int encOrDec, int encModel, byte[] data, byte[] symKey, int paddingType, byte[] iv) throws Exception {
        byte[] result = null;
        // There is no default branch, so an encOrDec other than EncryptMode or DecryptMode skips
        // both cases and returns null. An unknown encModel, by contrast, throws.
        switch (encOrDec) {
            case BusinessModel.EncryptMode:
                switch (encModel) {
                    case BusinessModel.ECBModel:
                        // paddingType is passed through unchecked. Only AESNoPadding or
                        // AESPKCS5Padding are the documented values.
                        result = EncAndDec.aesEncryptECB(data, symKey, paddingType);
                        break;
                    case BusinessModel.CBCModel:
                        // The iv is used only in CBC mode. In ECB mode it is ignored and may be
                        // null.
                        result = EncAndDec.aesEncryptCBC(data, symKey, iv, paddingType);
                        break;
                    default:
                        // The message includes the rejected value so callers can see which mode
                        // constant was passed.
                        throw new Exception("unsupported enc model " + encModel);
                }
                break;
            case BusinessModel.DecryptMode:
                switch (encModel) {
                    case BusinessModel.ECBModel:
                        result = EncAndDec.aesDecryptECB(data, symKey, paddingType);
                        break;
                    case BusinessModel.CBCModel:
                        result = EncAndDec.aesDecryptCBC(data, symKey, iv, paddingType);
                        break;
                    default:
                        throw new Exception("unsupported dec model " + encModel);
                }
                break;
        }

        return result;
    }

    /**
     * 对称加解密数据（SM4，无填充，填充由外界提供）
     *
     * @param encOrDec 本次密码运算是加密还是解密。0表示加密，1表示解密。{@link #EncryptMode} {@link #DecryptMode}
     * @param encModel 加密模式。ECB加密/CBC加密。{@link #ECBModel} {@link #CBCModel}
     * @param data     待加解密数据
     * @param symKey   对称密钥
     * @param iv       CBC模式加解密的初始IV。ECB加密可缺省该参数，固定为null即可。
     * @return 加解密后的数据，未知的加解密标识返回null
     * @throws Exception Exception
     */
    public byte[] SM4SymEnDecrypt(int encOrDec, int encModel, byte[] data, byte[] symKey, byte[] iv) throws Exception {
        byte[] result = null;
        // As in the AES variant, an unknown encOrDec returns null while an unknown encModel
        // throws. The caller must supply data already padded to the block size.
        switch (encOrDec) {
            case BusinessModel.EncryptMode:
                switch (encModel) {
                    case BusinessModel.ECBModel:
                        result = EncAndDec.sm4EncryptECB(data, symKey);
                        break;
                    case BusinessModel.CBCModel:
                        result = EncAndDec.sm4EncryptCBC(data, symKey, iv);
                        break;
                    default:
                        throw new Exception("unsupported enc model " + encModel);
                }
                break;
            case BusinessModel.DecryptMode:
                switch (encModel) {
                    case BusinessModel.ECBModel:
                        result = EncAndDec.sm4DecryptECB(data, symKey);
                        break;
                    case BusinessModel.CBCModel:
                        result = EncAndDec.sm4DecryptCBC(data, symKey, iv);
                        break;
                    default:
                        throw new Exception("unsupported dec model " + encModel);
                }
                break;
        }

        return result;
    }

    /**
     * 对称加解密数据（SM4，内部填充）
     *
     * @param encOrDec 本次密码运算是加密还是解密。0表示加密，1表示解密。{@link #EncryptMode} {@link #DecryptMode}
     * @param encModel 加密模式。ECB加密/CBC加密。{@link #ECBModel} {@link #CBCModel}
     * @param data     待加解密数据
     * @param symKey   对称密钥
     * @param iv       CBC模式加解密的初始IV。ECB加密可缺省该参数，固定为null即可。
     * @return 加解密后的数据，未知的加解密标识返回null
     * @throws Exception Exception
     */
    public byte[] SM4SymEnDecryptWithPadding(int encOrDec, int encModel, byte[] data, byte[] symKey, byte[] iv) throws Exception {
        byte[] result = null;
        // Same dispatch as SM4SymEnDecrypt, but padding is added on encryption and removed on
        // decryption. Both sides must use this variant together.
        switch (encOrDec) {
            case BusinessModel.EncryptMode:
                switch (encModel) {
                    case BusinessModel.ECBModel:
                        result = EncAndDec.sm4EncryptECBWithPadding(data, symKey);
                        break;
                    case BusinessModel.CBCModel:
                        result = EncAndDec.sm4EncryptCBCWithPadding(data, symKey, iv);
                        break;
                    default:
                        throw new Exception("unsupported enc model " + encModel);
                }
                break;
            case BusinessModel.DecryptMode:
                switch (encModel) {
                    case BusinessModel.ECBModel:
                        result = EncAndDec.sm4DecryptECBWithPadding(data, symKey);
                        break;
                    case BusinessModel.CBCModel:
                        result = EncAndDec.sm4DecryptCBCWithPadding(data, symKey, iv);
                        break;
                    default:
                        throw new Exception("unsupported dec model " + encModel);
                }
                break;
        }

        return result;
    }

    /**
     * SM2加解密数据
     *
     * @param EncOrDec 本次密码运算是加密还是解密。0表示加密，1表示解密。{@link #EncryptMode} {@link #DecryptMode}
     * @param data     待加解密数据
     * @param key      加密公钥 或 解密私钥。
     * @return 加解密后的数据，未知的加解密标识返回null
     * @throws Exception Exception
     */
    public byte[] SM2ASymEnDecrypt(int EncOrDec, byte[] data, byte[] key) throws Exception {
        byte[] result = null;
        // Any value other than 0 or 1 returns null. The key must be a public key for encryption
        // and a private key for decryption.
        switch (EncOrDec) {
            case BusinessModel.EncryptMode:
                result = EncAndDec.sm2PublicKeyEncrypt(data, key);
                break;
            case BusinessModel.DecryptMode:
                result = EncAndDec.sm2PrivateKeyDecrypt(data, key);
                break;
        }

        return result;
    }

    /**
     * RSA非对称密钥加解密
     *
     * @param encOrDec    加解密标识 0代表加密 1代表解密
     * @param data        待加解密的数据
     * @param key         加密公钥 或 解密私钥
     * @param paddingType RSA填充方式. {@link BusinessModel#RSANoPadding} {@link BusinessModel#RSAPKCS1Padding} {@link BusinessModel#RSAOAEPPadding}
     * @return 结果数据，未知的加解密标识返回null
     * @throws Exception Exception
     */
    public byte[] RSAASymEnDecrypt(int encOrDec, byte[] data, byte[] key, int paddingType) throws Exception {
        byte[] result = null;
        // Any value other than 0 or 1 returns null. paddingType is passed through unchecked and
        // should be one of the RSA*Padding constants.
        switch (encOrDec) {
            case BusinessModel.EncryptMode:
                result = EncAndDec.rsaPublicKeyEncrypt(data, key, paddingType);
                break;
            case BusinessModel.DecryptMode:
                result = EncAndDec.rsaPrivateKeyDecrypt(data, key, paddingType);
                break;
        }

        return result;
    }

    /**
     * SM2证书加密数据
     *
     * @param data     待加密数据。
     * @param sm2Cert  加密证书。
     * @return 加密后的数据
     * @throws Exception Exception
     */
    public byte[] SM2CertEncrypt(byte[] data, byte[] sm2Cert) throws Exception {
        return EncAndDec.sm2CertEncrypt(data, sm2Cert);
    }

    /**
     * 获取证书序列号
     * @param certificate 证书
     * @return 证书序列号，解析失败时返回空字符串
     * @throws Exception Exception
     */
    public String getSerialNumber(String certificate) throws Exception {
        // The decoded result is not kept. If this call throws, the exception leaves the method,
        // whereas a failure in the parsing below is caught and yields "".
        BusinessLocalPublicUtils.base64decode(certificate);
        String SerialNumber = "";
        try {
            EngineX509Certificate cert = EngineX509Certificate.getInstance(certificate);
            BigInteger value = new BigInteger(cert.getSerialNumber().toString());
            // 证书序列号16进制
            String valueHex = value.toString(16);
            SerialNumber = valueHex;
        } catch (Exception e) {
            // Parse errors are only printed, and the caller sees the empty string left at its
            // initial value.
            e.printStackTrace();
        }
        return SerialNumber;
    }

    /**
     * RSA证书加密
     * @param data 待加密数据
     * @param cert RSA证书
     * @param paddingType RSA填充方式
     * @return 加密数据
     * @throws Exception Exception
     */
    public byte[] RSACertEncrypt(byte[] data, byte[] cert, int paddingType) throws Exception {
        return EncAndDec.rsaCertEncrypt(data, cert, paddingType);
    }

    /**
     * SM3运算
     *
     * @param data 用于计算的数据源
     * @return 运算结果
     */
    public byte[] SM3Data(byte[] data) {
        return EncAndDec.sm3Data(data);
    }

    /**
     * 数据预处理 SM3
     *     SM3运算，使用签名证书公钥参与运算
     *
     * @param data          用于运算的待摘要数据
     * @param signPublicKey 签名服务器证书公钥
     * @return 摘要值
     */
    public byte[] SM3DataWithPublicKey(byte[] data, byte[] signPublicKey) {
        return EncAndDec.dataPreProcessSM3(data, signPublicKey);
    }

    /**
     * 数据预处理 SM3
     *     SM3运算，使用签名证书(公钥和ID)参与运算
     *
     * @param data      用于运算的待摘要数据
     * @param signPublicKey 签名服务器证书公钥
     * @param userID        用户ID
     * @return 摘要值
     */
    public byte[] SM3DataWithPublicKeyAndId(byte[] data, byte[] signPublicKey, byte[] userID) {
        return EncAndDec.dataPreProcessSM3(data, signPublicKey, userID);
    }

    /**
     * 编码SM2签名数据
     *
     * @param sm2Sign sm2签名数据
     * @return DER编码后的sm2签名数据
     */
    public byte[] DEREncodeSM2Signature(byte[] sm2Sign) {
        return EncAndDec.derEncodeSM2Signature(sm2Sign);
    }

    /**
     * DER解码SM2签名数据
     *
     * @param sm2Sign sm2签名数据
     * @return 解码后的sm2签名数据
     */
    public byte[] DERDecodeSM2Signature(byte[] sm2Sign) {
        return EncAndDec.derDecodeSM2Signature(sm2Sign);
    }

    /**
     * This static wrapper delegates directly to EncAndDec.parse.
     */
    public static byte[] parse(byte[] envelope) {
        return EncAndDec.parse(envelope);
    }

    /**
     * This static wrapper delegates directly to EncAndDec.getCipherStructureValue.
     */
    public static byte[] getCipherStructureValue(byte[] cipherStructrue) {
        return EncAndDec.getCipherStructureValue(cipherStructrue);
    }

    /**
     * 把待参与签名的数据的摘要值，封装成RSA签名编码的格式。
     *
     * @param digest        摘要值。SHA-1/SHA-224/SHA-256/SHA-384/SHA-512摘要的二进制值。
     * @param digestAlgName 产生digest所用的摘要算法名称。即 SHA-1，SHA-224，SHA-256，SHA-384，SHA-512
     * @return 包裹digest数据的编码数据
     * @throws Exception Exception
     */
    public byte[] encodeDigestValue(byte[] digest, String digestAlgName) throws Exception {

        return EncAndDec.encodeDigestValue(digest, digestAlgName);
    }

    /**
     * Hash运算
     *
     * @param data          用于Hash运算的数据
     * @param digestAlgName hash算法名称，即 MD5、SHA-1、SHA-224、SHA-256、SHA-384、SHA-512
     * @return 摘要值
     * @throws Exception Exception
     */
    public static byte[] digestMessage(byte[] data, String digestAlgName) throws Exception {
        return EncAndDec.digestMessage(data, digestAlgName);
    }

    /**
     * Hash运算，并编码Hash算法
     *
     * @param data          用于Hash运算的数据
     * @param digestAlgName hash算法名称，即 MD5、SHA-1、SHA-224、SHA-256、SHA-384、SHA-512
     * @return hash运算后的摘要信息
     * @throws Exception Exception
     */
    public byte[] hashDataAndEncodeHashAlg(byte[] data, String digestAlgName) throws Exception {

        // The same algorithm name is used for both hashing and encoding, so the encoding describes
        // the digest it wraps.
        return encodeDigestValue(digestMessage(data, digestAlgName), digestAlgName);
    }

    /**
     * 将证书公钥从byte放入还原为RSAPublicKey格式
     *
     * @param pubKeyEncoded 证书公钥
     * @return RSAPublicKey
     * @throws Exception Exception
     */
    public RSAPublicKey parseEncodedKeyToRSAPublicKey(byte[] pubKeyEncoded) throws Exception {

        return EncAndDec.parseEncodedKeyToRSAPublicKey(pubKeyEncoded);
    }


    /*************** 数据加解密原型 End   ****************/

    /************ 签名验签类型 Start ****************/

    /**
     * SM2验签
     *
     * @param signdata  原始签名数据
     * @param signature 签名值
     * @param cert      证书
     * @param digestAlg 摘要算法
     * @return 验签结果
     * @throws Exception Exception
     */
    public abstract boolean certVerifySignature(byte[] signdata, byte[] signature, byte[] cert, int digestAlg) throws Exception;

    /**
     * PKCS7验签
     *
     * @param signdata  原始签名数据
     * @param signature 签名值
     * @return 验签结果
     * @throws Exception Exception
     */
    public abstract boolean verifyPKCS7(byte[] signdata, byte[] signature) throws Exception;
    /**
     * MD5 运算
     *
     * @param data 用于计算的数据
     * @return 运算结果
     * @throws Exception Exception
     */
    public static byte[] md5Data(byte[] data) throws Exception{
        // Empty input is rejected rather than hashed, even though MD5 of zero bytes is defined.
        if (data == null || data.length == 0){
            throw new Exception("param is null or empty.");
        }
        byte[] result = null;
        try {
            // A failure inside the digest is swallowed and the method returns null. Only null or
            // empty input is reported as an exception.
            result = digestMessage(data, "MD5");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /************ 签名验签类型 End ****************/


    /************ 证书类型 Start ****************/

    /**
     * 获取SM2证书中的公钥（64字节）
     *
     * @param certificate SM2证书
     * @return SM2证书公钥
     * @throws Exception Exception
     */
    public static byte[] sm2CertGetPublicKey64(byte[] certificate) throws Exception{
        if(certificate ==null || certificate.length == 0){
            throw new Exception("param is null or empty.");
        }
        // The caller receives the 64-byte key form named by the method. Null or empty certificates
        // are rejected before delegating.
        return EncAndDec.sm2CertGetPublicKey64(certificate);
    }

    /**
     * byte 转 hex string
     *
     * @param src byte数据
     * @return hex string
     * @throws Exception Exception
     */
    public static String bytesToHexString(byte[] src) throws Exception{
        StringBuilder stringBuilder = new StringBuilder("");
        // A null or empty array is an error here, not an empty string.
        if (src == null || src.length <= 0) {
            throw new Exception("param is null or empty.");
        }
        for (byte b : src) {
            // Masking with 255 turns a signed byte into 0..255, so (byte) 0xF0 prints as "f0"
            // rather than a negative value.
            int v = b & 255;
            String hv = Integer.toHexString(v);
            // Integer.toHexString drops leading zeros, so 0x0F would become "f". The padding keeps
            // every byte at exactly two characters, "0f".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * hex string 转 byte
     *
     * @param hexString hex string 数据
     * @return byte数据
     * @throws Exception Exception
     */
    public static byte[] hexStringToBytes(String hexString) throws Exception{
        if(hexString == null || hexString.isEmpty()){
            throw new Exception("param is null or empty.");
        }
        // The pattern requires one or more pairs of hex digits, so odd-length input such as "abc"
        // is rejected here. That keeps the pos + 1 index below in bounds.
        if (!Pattern.matches("^([0-9A-Fa-f]{2})+$", hexString)) {
            throw new Exception("hexadecimal data format error.");
        }
        // Upper-case digits are folded to lower case because charToByte only looks them up in a
        // lower-case table. Locale.ROOT keeps the folding independent of the device locale.
        hexString = hexString.toLowerCase(Locale.ROOT);
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        // Every character is a valid lower-case hex digit at this point, so charToByte never
        // returns -1 here. For "0A1f", length is 2 and the result is {0x0A, 0x1F}.
        byte[] d = new byte[length];
        for (int i = 0; i < length; ++i) {
            int pos = i * 2;
            // The high nibble is shifted left by four and ORed with the low nibble. For "a5" that
            // is (10 << 4) | 5 = 0xA5. The cast back to byte turns values above 127 negative, as
            // Java bytes are signed.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private static byte charToByte(char c) {
        // This returns the digit's position in the table, so 'c' maps to 12. A character outside
        // the table would give -1. Callers must validate the input first, as hexStringToBytes
        // does.
        return (byte) "0123456789abcdef".indexOf(c);
    }

    /**
     * 异或运算，结果长度为两组数据中较短的长度
     *
     * @param data1 第一组数据
     * @param data2 第二组数据
     * @return 运算结果，任一参数为空时返回null
     */
    public static byte[] xorData(byte[] data1, byte[] data2){
        // Null or empty input on either side gives null, not an empty array.
        if(data1 == null || data2 == null || data1.length == 0 || data2.length == 0){
            return null;
        }
        // The result is as long as the shorter input, and trailing bytes of the longer one are
        // ignored. For inputs of 5 and 3 bytes the result is 3 bytes.
        int maxLen = Math.min(data1.length, data2.length);
        byte[] result = new byte[maxLen];
        for (int i = 0; i < maxLen; i++) {
            result[i] = (byte) (data1[i] ^ data2[i]);
        }
        return result;
    }

    /**
     * 获取设备ID
     *
     * @param context Android Context
     * @return 设备ID
     */
    public static String getDeviceID(Context context) {
        // 获取设备id
        String deviceId = BusinessLocalPublicUtils.getId(context, null);
        return deviceId;
    }

    /**
     * 获取SDK版本信息
     *
     * @return 版本信息
     */
    public static String getVersion() {
        // This is a fixed string, including its trailing space. It must be updated by hand with
        // each release.
        return "SM2&RSA SEGMENT : 1.0.17 ";
    }
    /************ 证书类型 End ****************/


    /************ 工具类方法 Start ****************/

    public abstract void getToken(int ModeType, String TYPE, String signPass, BaseListener listener) throws Exception;

    public abstract void SignWithToken(int ModeType, String TYPE, String signPass, byte[] src, String signtoken, BaseListener listener) throws Exception;

    public abstract void getKeyIsOut(int ModeType, String Type, BaseListener listener) throws Exception;

    public abstract void keyMove(String mPin1, String mPin2, BaseListener listener) throws Exception;

    public abstract void keyExist(int ModeType, String Type, BaseListener listener) throws Exception;

    /**
     * 有豆模式，解绑用户
     *
     * @param signPass 签名密码
     * @param listener 回调接口
     * @throws Exception Exception
     */
    public abstract void logoutCert(int TYPE, String signPass, BaseListener listener) throws Exception;

    /**
     * 无豆模式，解绑用户
     *
     * @param mPIN     签名密钥PIN码。
     * @param listener 调用结果监听。
     */
    public abstract void logoutCertSWCA(int TYPE, String signPass, String mPIN, BaseListener listener) throws Exception;

    /**
     * 有豆模式离线p10申请证书
     * @param TYPE 证书类型  0 RSA证书；1 SM2证书
     * @param signPass 签名密码
     * @param PIN 签名PIN码
     * @param mCertAttr 证书扩展信息
     * @param listener 回调
     * @throws Exception Exception
     */
    public abstract void generateCert_FJJH(int TYPE, String signPass, String PIN, UserInfoForP10Data mCertAttr, BaseListener listener) throws Exception;

    /**
     * 无豆模式证书下载
     *
     * @param SM2orRSA 证书类型  0 SM2证书；1 RSA证书
     * @param mPIN     签名密钥PIN码。
     * @param indexOfKey 密钥索引
     * @param listener 调用结果监听。
     */
    public abstract void genKeyAndCertSWCA(int SM2orRSA, String mPIN, String indexOfKey, String PKCS12_base64, BaseListener listener) throws Exception;


    /**
     * 无豆模式离线p10申请
     *
     * @param SM2orRSA  签名证书类型 0 RSA证书；1 sm2证书
     * @param Country   证书的Country字段信息
     * @param CN        证书的CN字段信息
     * @param EmailAddr 证书中的Email字段信息
     * @param PIN       用于证书申请时设置的PIN码。
     * @param listener  调用结果监听。
     */
    public abstract void generateCSR(int SM2orRSA, String Country, String CN, String EmailAddr, String PIN, BaseListener listener) throws Exception;

    /**
     * 无豆模式离线p10申请（自定义p10）
     *
     * @param SM2orRSA         签名证书类型 0 RSA证书；1 sm2证书
     * @param Country          证书的Country字段信息
     * @param CN               证书的CN字段信息
     * @param OU               自定义字段（p10证书更多字段）
     * @param EmailAddr        证书中的Email字段信息
     * @param PIN              用于证书申请时设置的PIN码。
     * @param identity_type    身份证：01，社会信用代码：02，军官证：03，营业执照：04，税务登记证：05，组织机构代码证：06，其他：07
     * @param identity_number  身份证件号码
     * @param listener         调用结果监听。
     */
    public abstract void generateCSR(int SM2orRSA, String Country, String CN, String OU, String EmailAddr, String PIN,
                                     String identity_type, String identity_number, BaseListener listener) throws Exception;


    /************* 工具类方法 End **************/


    /************* 基础库功能特定原型 START *************/

    public abstract void decDataAndGetEncKeyBX(String Pin, String key_index, byte[] src_data, final int type, int mode, byte[] iv, BaseListener listener) throws Exception;

    public abstract void decMultipleDataBX(int ModeType, String Pin, String key_index, List<BxCipherDecObj> list, BXBatchEncKeyDecListener listener) throws Exception;

    public abstract void decDataByEncCert(int ModeType, String Pin, String key_index, byte[] data, byte[] RSA_Cert, byte[] SM2_Cert1, final int type, int mode, byte[] iv, BaseListener listener) throws Exception;


    public abstract void decEncEnvelopeBX(int Mode, String pass, String indexOfKey, byte[] oriData, BaseListener listener) throws Exception;

    public abstract void decGBDigitalEnvelopeClient1(String Pin, String key_index, byte[] src_data, int type, int mode, byte[] iv, BaseListener listener) throws Exception;

    public abstract void decGBDigitalEnvelopeClient2(String Pin, String key_index, byte[] src_data, int type, int mode, byte[] iv, BaseListener listener) throws Exception;

    public abstract void decGBDigitalEnvelopeServer(String Pin, String key_index, byte[] src_data, BaseListener listener) throws Exception;

    /************* 基础库功能特定原型 End *************/


    /************* BX Start *************************/
    // 密码运算接口
    public abstract void encData(int Mode, String key_index, byte[] data, BaseListener listener) throws Exception;

    public abstract void decData(int ModeType, String Pin, String key_index, byte[] data, BaseListener listener) throws Exception;

    // 非对称密码运算接口
    public abstract void decDataStartByServer(int ModeType, String pass, String indexOfKey, byte[] data, BaseListener listener) throws Exception;

    //用户关系创建&密钥创建
    public abstract void generateKey(int Mode, String pass, String indexOfKey, String oldPassword, BaseListener listener) throws Exception;

    public abstract void generateKey(int Mode, String pass, String indexOfKey, String oldPassword, String keyAlg, String keyUsage,
                                     String subjuctExtFiled, BaseListener listener) throws Exception;

    //信息修改
    public abstract void reSetPin(int ModeType, String pass, String indexOfKey, BaseListener listener) throws Exception;

    public abstract void changePin(int ModeType, String pass, String indexOfKey, String oldPassword, BaseListener listener) throws Exception;

    //Pin码验证
    public abstract void checkPin(int type, String pinOrppin, String indexOfKey, BaseListener listener) throws Exception;

    //证书生成
    public abstract void genCert(int ModeType, String pass, String indexOfKey, BaseListener listener) throws Exception;
    public abstract void genSM2CertZX(String Pin, String key_index, String certInfo,
                                      String notBefore, String notAfter, String serialNum, GenCertZXListener mCallback) throws Exception;

    public abstract void genCertSWCA(int ModeType, String pass, String indexOfKey, String oldPassword, BaseListener listener) throws Exception;

    public abstract void updateCert(int ModeType, String pass, String indexOfKey, BaseListener listener) throws Exception;

    public abstract void updateCertSWCA(int ModeType, String pass, String secretKey, String keyAlg, BaseListener listener) throws Exception;

    //数据签名
    public abstract void sign(int Mode, String pass, String indexOfKey, byte[] oriData, BaseListener listener) throws Exception;
    public abstract void sign(int Mode, String pass, String indexOfKey, byte[] oriData, String type, String virtualKeyName, String pinCode, BaseListener listener) throws Exception;

    //获取公钥
    public abstract void getPublicKey(int Mode, String indexOfKey, BaseListener listener) throws Exception;

    public abstract void signAndCertZX(int Mode, String pass, String indexOfKey, byte[] oriData, SignAndCertListener listeners) throws Exception;

    public abstract void initZX(int ModeType, String pass, String indexOfKey, String certInfo, String subject_NO, String serial_NO, String notBefore, BaseListener listener) throws Exception;

    //签名验签
    public abstract void serverVerify(int Mode, String indexOfKey, byte[] oriData, String oriSign, BaseListener listener) throws Exception;

    public abstract void localVerify(int Mode, String indexOfKey, byte[] oriData, String oriSign, BaseListener listener) throws Exception;

    public abstract void MoveKeyFromOouToIn(String PIN, BaseListener listener) throws Exception;

    /************* BX End *************************/


    /************* GLD Start *************************/

    public abstract void decMultipleDataGLD(int ModeType, String Pin, String key_index, List<BxCipherDecObj> list, BXBatchEncKeyDecListener listener) throws Exception;
    public abstract void decDataAndGetEncKeyGLD(String Pin, String key_index, byte[] src_data, final int type, int mode, byte[] iv, BaseListener listener) throws Exception;

    public abstract void gldEnvlopZJCA(int Mode, String type, String pass, byte[] src, BaseListener listener) throws Exception;

    public abstract void decEncEnvelopeGLD(int ModeType, String Pin, String key_index, byte[] src_data, BaseListener listener) throws Exception;

    /************* GLD End *************************/

    // BX 和JXYX  服务接口
    public abstract void queryUserByUdid(int ModeType, String UserID, BaseListener listener) throws Exception;


    /**************商用密码接口Start**************/


    /***************** NEW MQ START ***************/

    /**
     * 签名证书导入
     *
     * @param cert      Base64证书字符串
     * @param type      签名证书：0 加密证书：1 双证书：2
     * @param user      分系统的user
     * @param listeners 回调接口
     * @throws Exception Exception
     */
    public abstract void importLocalCert(int type, String user, String cert, BaseListener listeners) throws Exception;


    /**
     * 签名证书导出
     *
     * @param type      签名证书：0 加密证书：1 双证书：2
     * @param user      分系统的user
     * @param listeners 回调接口
     * @throws Exception Exception
     */
    public abstract void exportLocalCert(int type, String user, BaseListener listeners) throws Exception;


    /**
     * 签名证书导入
     *
     * @param type         证书类型（SM2：1，RSA：0）
     * @param user      分系统的user
     * @param certificate base64编码的证书
     * @param priKey       私钥
     * @param listener     回调接口
     * @throws Exception Exception
     */
    public abstract void importP10(int type, String user, String certificate, String priKey, BaseListener listener) throws Exception;

    /**
     * 批量签名
     *
     * @param type       证书类型（SM2：1，RSA：0）
     * @param user      分系统的user
     * @param signAlg    SM2 签名算法256，SM3withRSA，SHA1withRSA，SHA256withRSA，SHA512withRSA
     * @param signSource base64编码的签名数组
     * @param listeners  回调接口
     * @throws Exception Exception
     */
    public abstract void batchSign(int type, String user, String signAlg, final List<String> signSource, BatchSignListener listeners) throws Exception;

    /**
     * p7批量签名
     *
     * @param type       证书类型（SM2：1，RSA：0）
     * @param user      分系统的user
     * @param signAlg    SM2 签名算法256，SM3withRSA，SHA1withRSA，SHA256withRSA，SHA512withRSA
     * @param signSource base64编码的签名数组
     * @param certid     证书id
     * @param timestamp  时间戳
     * @param listeners  回调接口
     * @throws Exception Exception
     */
    public abstract void batchSignP7(int type, String user, String signAlg, final List<String> signSource,
                                     String certid, String timestamp, BatchSignListener listeners) throws Exception;

    /**
     * 校验TOTP
     *
     * @param type 密钥证书类型（RSA：0，SM2：1）
     * @param user 分系统标识
     * @param totp TOTP值
     * @param pin PIN码
     * @param listening 监听
     * @throws Exception 异常
     */
    public abstract void checkTOTP(int type, String user, String totp, String pin, BaseListener listening) throws Exception;


    /**
     * 获取系统时间
     *
     * @param type      证书类型（SM2：1，RSA：0）
     * @param user      user
     * @param algType   算法类型（SM2：1，RSA：2048：2048，RSA：1024：1024）
     * @param listeners 回调接口
     * @throws Exception Exception
     */
    public abstract void systemTime(int type, String user, String algType, BaseListener listeners) throws Exception;


    /**
     * 证书更新
     * 用于对签名证书和加密证书更新
     *
     * @param type        证书类型（SM2：1，RSA：0）
     * @param user        分系统的user
     * @param certBusData 证书业务数据
     * @param listeners   回调接口
     * @throws Exception Exception
     */
    public abstract void updateCusCert(int type, String user, CertBusData certBusData,
                                       BaseCertListener listeners) throws Exception;


    /**
     * 证书生成
     * 用于对签名证书和加密证书签发
     *
     * @param type       证书类型（SM2：1，RSA：0）
     * @param user       分系统的user
     * @param algType    算法类型（SM2：1，RSA：2048：2048，RSA：1024：1024）
     * @param cerBusData 证书业务数据
     * @param listeners  回调接口
     * @throws Exception Exception
     */
    public abstract void generateKeyCusCert(int type, String user, String algType, CertBusData cerBusData,
                                            BaseCertListener listeners) throws Exception;


    /***********************信安P7构建规范 Start*************************/

    /**
     * 构建带原文的PKCS7签名
     *
     * @param ModeType       模式
     * @param Pin            私钥密码
     * @param indexOfCertBus 证书业务索引
     * @param oriData        原文
     * @param certId         证书ID
     * @param cert           证书
     * @param detached       是否分离原文
     * @param timeStamp      时间戳
     * @param subCertId      子证书ID
     * @param subCert        子证书
     * @param listener       回调接口
     * @throws Exception Exception
     */
    public abstract void signPKCS7WithPlain(int ModeType, String Pin, String indexOfCertBus, byte[] oriData, String certId, String cert,
                                            boolean detached, String timeStamp, String subCertId, String subCert, BaseListener listener) throws Exception;


    /**
     * 构建带原文的PKCS7签名
     *
     * @param type            签名算法（0为SM2签名，1为RSA签名）
     * @param user            分系统的user
     * @param algorithm       签名算法
     * @param content         原文
     * @param timeStamp       时间戳
     * @param tsaSvrUrl       时间戳服务器地址
     * @param isAuth          是否携带原文
     * @param listener        回调接口
     */
    public abstract void signPKCS7WithPlain(int type, String user, String algorithm, byte[] content,
                                            String timeStamp, String tsaSvrUrl, boolean isAuth, BaseListener listener) throws Exception;

    public abstract void signPKCS7(int type, String user, String algorithm, byte[] content,
                                   String timeStamp, String tsaSvrUrl, BaseListener listener) throws Exception;

    /***********************信安P7构建规范****************************/

    /***************** NEW MQ END ***************/

    /**************商用密码接口End***************/
    public abstract void signPKCS7NoAuthContent(int type, String user, String algorithm, byte[] content,
                                                String timeStamp, String tsaSvrUrl,
                                                BaseListener listener) throws Exception;

}
