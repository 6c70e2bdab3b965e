package quatetix.saas.mobileshield.sdk.business.sync.define;

import android.content.Context;

import java.security.interfaces.RSAPublicKey;
import java.util.List;

import quatetix.saas.mobileshield.sdk.business.define.EncAndDec;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;

/**
 * Base for the synchronous business API: subclasses supply key, sign, verify and PIN operations,
 * while local symmetric, asymmetric and digest helpers are shared here.
 */
public abstract class SyncBusinessModel {
    // 同步方式，创建的密钥类型之国密SM4
    public static final int SM4_SYM_KEY_TYPE = 65;
    // 同步方式，创建的密钥类型之国际AES
    public static final int AES_SYM_KEY_TYPE = 64;
    /**
     * padding规则之PKCS1Padding
     */
    public static final int RSAPKCS1Padding              = 0x00000011;
    /**
     * padding规则之OAEPPadding
     */
    public static final int RSAOAEPPadding               = 0x00000012;
    /**
     * padding规则之NoPadding
     */
    public static final int RSANoPadding                 = 0x00000010;

    /**
     * padding规则之NoPadding
     */
    public static final int AESNoPadding                 = 0x00000020;
    /**
     * padding规则之PKCS5Padding
     */
    public static final int AESPKCS5Padding              = 0x00000021;

    /**
     * 模式之ECB
     */
    public static final int ECBModel                         = 0x00000030;
    /**
     * 模式之CBC
     */
    public static final int CBCModel                         = 0x00000031;
    /**
     * Upper bound for a batch sign; nothing in this class enforces it.
     */
    public final static int BATCH_SIGN_MAX_SIGN = 20;
    /**
     * EncryptMode and DecryptMode are the only encOrDec values the helpers below act on; any other
     * value yields null, not an exception.
     */
    public final static int EncryptMode            = 0x00000000;
    public final static int DecryptMode            = 0x00000001;

    /**
     * 获取本地用户信息
     *
     * @param con Content上下文
     */
    public List<String> getUserList(Context con) {
        return BusinessLocalPublicUtils.getUserList(con);
    }

    public abstract String generateKey(int keytype, String label, String pin, String algo) throws Exception;

    public abstract String sign(int type, String keyLabel, String pin, byte[] text) throws Exception;

    public abstract boolean localVerify(int algo, String keyLabel, byte[] text, String signature) throws Exception;

    public abstract boolean serverVerify(int type, String keyLabel, byte[] text, String signature) throws Exception;

    public abstract String keyExist(int keyType, String keyLabel) throws Exception;

    public abstract byte[] encData(int keyType, String keyLabel, byte[] plainText) throws Exception;

    public abstract byte[] decData(int keyType, String keyLabel, String pin, byte[] cipherText) throws Exception;


    /**
     * AES密钥加解密
     *
     * @param encOrDec    EncryptMode：加密，DecryptMode：解密
     * @param algoModel   ECBModel 或 CBCModel
     * @param heNumber    填充模式
     * @return 加密结果
     * @throws Exception 加密发送异常
     */
    public byte[] AESSymEnDecrypt(int encOrDec, int algoModel, byte[] plainText, byte[] AESSymKey, int heNumber, byte[] ivBytes) throws Exception {
        // Stays null when encOrDec is neither EncryptMode nor DecryptMode, and that null is
        // returned.
        byte[] retByte = null;
        if (encOrDec == EncryptMode) {
            switch (algoModel) {
                case ECBModel:
                    retByte = EncAndDec.aesEncryptECB(plainText, AESSymKey, heNumber);
                    break;
                case CBCModel:
                    retByte = EncAndDec.aesEncryptCBC(plainText, AESSymKey, ivBytes, heNumber);
                    break;
                // The message reports encOrDec, not the rejected algoModel, so for example
                // algoModel 0x32 shows up as "unsupported enc model 0".
                default:
                    throw new Exception("unsupported enc model " + encOrDec);
            }
        } else if (encOrDec == DecryptMode) {
            switch (algoModel) {
                case ECBModel:
                    // plainText holds the ciphertext on this path; the parameter name is shared by
                    // both directions.
                    retByte = EncAndDec.aesDecryptECB(plainText, AESSymKey, heNumber);
                    break;
                case CBCModel:
                    retByte = EncAndDec.aesDecryptCBC(plainText, AESSymKey, ivBytes, heNumber);
                    break;
                // The message reports encOrDec (1 here), not the rejected algoModel.
                default:
                    throw new Exception("unsupported dec model " + encOrDec);
            }
        }
        return retByte;
    }


    /**
     * SM4密钥加解密
     *
     * @param encOrDec    EncryptMode：加密，DecryptMode：解密
     * @param algoModel   ECBModel 或 CBCModel
     * @param plainBytes  需要加或解密的消息体
     * @param SM4SymKey   密钥
     * @param ivBytes     CBC模式的iv
     * @return 加密结果
     * @throws Exception 加密发送异常
     */
    public byte[] SM4SymEnDecrypt(int encOrDec, int algoModel, byte[] plainBytes, byte[] SM4SymKey, byte[] ivBytes) throws Exception {
        // Stays null for an unrecognised encOrDec; unlike the AES variant there is no padding
        // argument.
        byte[] retByte = null;
        if (encOrDec == EncryptMode) {
            switch (algoModel) {
                case ECBModel:
                    retByte = EncAndDec.sm4EncryptECB(plainBytes, SM4SymKey);
                    break;
                case CBCModel:
                    retByte = EncAndDec.sm4EncryptCBC(plainBytes, SM4SymKey, ivBytes);
                    break;
                // The message prints encOrDec rather than the rejected algoModel.
                default:
                    throw new Exception("unsupported enc model " + encOrDec);
            }
        } else if (encOrDec == DecryptMode) {
            switch (algoModel) {
                case ECBModel:
                    retByte = EncAndDec.sm4DecryptECB(plainBytes, SM4SymKey);
                    break;
                case CBCModel:
                    retByte = EncAndDec.sm4DecryptCBC(plainBytes, SM4SymKey, ivBytes);
                    break;
                default:
                    throw new Exception("unsupported dec model " + encOrDec);
            }
        }
        return retByte;
    };



    /**
     * SM2密钥加解密
     *
     * @param encOrDec   0：加密，1：解密
     * @param plainText  原文
     * @param SM2AsyKey  使用的国密密钥
     * @return 加密结果
     * @throws Exception 抛出的异常
     */
    public byte[] SM2ASymEnDecrypt(int encOrDec, byte[] plainText, byte[] SM2AsyKey) throws Exception {
        // Encrypt expects a public key and decrypt a private key in SM2AsyKey; the same argument
        // changes meaning with encOrDec.
        if (encOrDec == EncryptMode) {
            return EncAndDec.sm2PublicKeyEncrypt(plainText, SM2AsyKey);
        } else if (encOrDec == DecryptMode) {
            return EncAndDec.sm2PrivateKeyDecrypt(plainText, SM2AsyKey);
        }
        // Reached for any encOrDec other than 0 or 1; callers get null instead of an exception.
        return null;
    }

    /**
     * RSA密钥加解密
     *
     * @param encOrDec      0：加密，1：解密
     * @param plainText     原文
     * @param RSAAsyKey     使用的RSA密钥
     * @param heNumber      填充模式
     * @return 加密结果
     * @throws Exception 抛出的异常
     */
    public byte[] RSAASymEnDecrypt(int encOrDec, byte[] plainText, byte[] RSAAsyKey, int heNumber) throws Exception {
        // Encrypt needs a public key and decrypt a private key in RSAAsyKey; heNumber must match
        // on both sides.
        if (encOrDec == EncryptMode) {
            return EncAndDec.rsaPublicKeyEncrypt(plainText, RSAAsyKey, heNumber);
        } else if (encOrDec == DecryptMode) {
            return EncAndDec.rsaPrivateKeyDecrypt(plainText, RSAAsyKey, heNumber);
        }
        // Null for any encOrDec other than 0 or 1.
        return null;
    }

    /**
     * 使用证书加密 SM2
     *
     * @param plainText 明文，待加密数据
     * @param instance 证书实例，被解析过的v.v
     * @return 加密结果
     * @throws Exception 加密发生异常
     */
    public byte[] SM2CertEncrypt(byte[] plainText, byte[] instance) throws Exception {
        return EncAndDec.sm2CertEncrypt(plainText, instance);
    }

    /**
     * 使用证书加密 RSA
     *
     * @param plainText 明文，待加密数据
     * @param instance 证书实例，被解析过的v.v
     * @return 加密结果
     * @throws Exception 加密发生异常
     */
    public byte[] RSACertEncrypt(byte[] plainText, byte[] instance, int padding) throws Exception {
        return EncAndDec.rsaCertEncrypt(plainText, instance, padding);
    }

    /**
     * 证书验签 RSA验签方法，需要验证服务器签名的可使用此方法
     * @param plainText 必须为服务器签名时的原文，或加密后的数据.由于在网络上传输二进制，所以建议在签名服务器时使用签HintType.CODE64的签名服务
     * @param signature 签名
     * @param instance 证书实例，被解析过的v.v
     * @return 验签结果
     * @throws Exception
     */
    public abstract boolean certVerifySignature(byte[] plainText, byte[] signature, byte[] instance, int padding) throws Exception;

    /**
     * 修改PIN码
     *
     * @param keyType 0、SM2 1、RSA
     * @param userName 用户名
     * @param oldPin   旧PIN码
     * @param newPin   新PIN码
     * @return true：修改成功
     * @throws Exception
     */
    public abstract boolean changePin(int keyType, String userName, String oldPin, String newPin) throws Exception;


    /**
     * 验证用户的PIN码是否正确
     *
     * @param keyType 0、SM2 1、RSA
     * @param label 用户名
     * @param pin    待验证PIN码
     * @return true:验证通过
     * @throws Exception 验证过程发生异常，示例未连接主机，未进行SDK初始化
     */
    public abstract boolean checkPin(int keyType, String label, String pin) throws Exception;


    /**
     * 获取本机公钥,如果没有密钥会报错
     * @param keyType 0、SM2 1、RSA
     * @param userName 用户
     * @return 公钥
     * @throws Exception 获取公钥时抛出的异常
     */
    public abstract String getPublicKey(int keyType, String userName) throws Exception;

    /**
     * 数据SM3杂凑
     * @param data 未处理的数据
     * @return sm3杂凑结果
     */
    public byte[] SM3Data(byte[] data) {
        return EncAndDec.sm3Data(data);
    }
    /**
     * 数据预处理
     * @param data 未处理的数据
     * @return 处理后数据，获取z值，然后sm3杂凑
     */
    public byte[] SM3DataWithPublicKey(byte[] data,byte[] pub) {
        return EncAndDec.dataPreProcessSM3(data,pub);
    }

    /**
     * 数据预处理
     * @param data 未处理的数据
     * sm2
     * @return 处理后数据，获取z值，然后sm3杂凑
     */
    public byte[] SM3DataWithPublicKeyAndId(byte[] data,byte[] pub,byte[] id) {
        return EncAndDec.dataPreProcessSM3(data, pub, id);
    }

    /**
     * 将SM2签名值转化为p7格式的SM2签名
     * @param originSignature 原始SM2签名值
     * @return 对6、20字节中的位置进行数据拼接，长度从64字节整理成最大72字节的的数据形式
     */
    public byte[] DEREncodeSM2Signature(byte[] originSignature) {
        return EncAndDec.derEncodeSM2Signature(originSignature);
    }

    /**
     * 将p7格式的SM2签名转化成r,s各32字节的SM2签名值，然后可以使用公钥验里
     * @param encodeSignature p7格式的SM2签名
     * @return 对6、20字节中的位置进行数据拼接，长度从转化成固定64字节的数据形
     */
    public byte[] DERDecodeSM2Signature(byte[] encodeSignature) {
        return EncAndDec.derDecodeSM2Signature(encodeSignature);
    }

    /**
     * 使用p7格式编码摘要值
     * @param digestData 摘要值
     * @param digestOIDCode 摘要算法
     *                      SHA_256_OID_CODE   摘要算法为SHA_256
     *                      SHA_384_OID_CODE   摘要算法为SHA_384
     *                      SHA_512_OID_CODE   摘要算法为SHA_512
     *                      SHA_1_OID_CODE     摘要算法为SHA_1
     *                      MD2_OID_CODE       摘要算法为MD2
     * @return p7格式编码的摘要内容
     * @throws Exception 编码摘要值过程中抛出异常
     */
    public byte[] encodeDigestValue(byte[] digestData, String digestOIDCode) throws Exception {
        return EncAndDec.encodeDigestValue(digestData,digestOIDCode);
    }
    
    /**
     * 数据杂凑
     * @param data    原始数据
     * @param digestOIDCode  摘要算法
     *                      SHA_256_OID_CODE   摘要算法为SHA_256
     *                      SHA_384_OID_CODE   摘要算法为SHA_384
     *                      SHA_512_OID_CODE   摘要算法为SHA_512
     *                      SHA_1_OID_CODE     摘要算法为SHA_1
     *                      MD2_OID_CODE       摘要算法为MD2
     * @return 返回数据摘要内容
     * @throws Exception 数据杂凑过程中抛出异常
     */
    public byte[] digestMessage(byte[] data, String digestOIDCode) throws Exception {
        return EncAndDec.digestMessage(data,digestOIDCode);
    }
    
    /**
     * 数据杂凑并使用p7格式编码摘要值
     * @param data    原始数据
     * @param digestOIDCode  摘要算法
     *                      SHA_256_OID_CODE   摘要算法为SHA_256
     *                      SHA_384_OID_CODE   摘要算法为SHA_384
     *                      SHA_512_OID_CODE   摘要算法为SHA_512
     *                      SHA_1_OID_CODE     摘要算法为SHA_1
     *                      MD2_OID_CODE       摘要算法为MD2
     * @return p7格式编码的摘要内容
     * @throws Exception 数据杂凑过程中抛出异常
     */
    public byte[] hashDataAndEncodeHashAlg(byte[] data, String digestOIDCode) throws Exception {
        // The same digestOIDCode is used for hashing and for encoding, so the encoded algorithm
        // always matches the digest that was computed.
        byte[]  digest = digestMessage(data, digestOIDCode);
        byte[]  retData = encodeDigestValue(digest, digestOIDCode);
        return retData;
    }
    
    /**
     * 将传入的公钥DER编码转换为RSA公钥对象
     *
     * @param publicKeyGot  需要转换成RSA公钥对象的DER编码格式的公钥数据，非base64编码的DER编码格式的公钥
     * @return RSA公钥对象
     * @throws Exception  当转换过程中失败，可能传入的公钥数据不能转换成RSA公钥对象，则抛出异常
     */
    public RSAPublicKey parseEncodedKeyToRSAPublicKey(byte[] publicKeyGot) throws Exception {
        return EncAndDec.parseEncodedKeyToRSAPublicKey(publicKeyGot);
    }
    
    /**
     * 获取设备ID
     * @return 设备ID
     */
    public static  String getDeviceID(Context con) {
        // Passes null as the second argument to getId.
        return BusinessLocalPublicUtils.getId(con, null);
    };

    public abstract String generateCSR(int keyType, String label, String pin, String algo, String subject) throws Exception;

    /**
     * 获取AndroidSDK版本号
     *
     * @return 版本号
     */
    public static String getVersion() {
        // Fixed string, trailing space included, so callers that compare it must allow for the
        // space.
        return "SM2&RSA SEGMENT : 1.0.17 ";
    }
}
