package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import com.owca.asn1.ASN1InputStream;
import com.owca.asn1.ASN1Sequence;
import com.owca.asn1.DERBitString;
import com.owca.asn1.DERInteger;
import com.owca.asn1.DEROctetString;
import com.owca.asn1.DERPrintableString;
import com.owca.math.ec.ECPoint;
import com.quatetix.engine.sm.SM2;
import com.quatetix.engine.sm.SM2Result;
import com.quatetix.engine.util.Util;
import com.quatetix.engine.x509.EngineSM2PublicKey;
import com.quatetix.engine.x509.EngineX509Certificate;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

import quatetix.saas.mobileshield.sdk.KeyOperateException;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.EncAndDec;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.presenter.SocketRequestPresenter;

public class RequestMethodSM2 {
    private Context mContext;

    public static boolean certVerifySignature(byte[] cert, byte[] data, byte[] sign)
            throws Exception {
        if (cert == null || data == null || data.length == 0 || cert.length == 0 || sign == null
                || sign.length == 0) {
            throw new KeyOperateException("parameterIsEmptyOrNull");
        }
        if (data.length != 32) {
            throw new KeyOperateException("wrong plaintext length:" + data.length);
        }
        if (sign.length != 64) {
            throw new KeyOperateException(
                    "wrong signature length: length of SM2 signature ,can't be " + sign.length
                            + ". only can be byte[64], please check length.");
        }
        EngineX509Certificate engineX509Certificate;
        try {
            engineX509Certificate = EngineX509Certificate.getInstance(cert);
        } catch (Exception e) {
            e.printStackTrace();
            throw new KeyOperateException(
                    "the format of cert is incorrect,please check the format");
        }
        EngineSM2PublicKey engineSM2PublicKey;
        try {
            engineSM2PublicKey =
                    EngineSM2PublicKey.getInstance(engineX509Certificate.getPublicKey().getEncoded());
        } catch (IOException e) {
            throw new KeyOperateException("key transform NORMAL_ERROR");
        }
        byte[] publicKeyData = engineSM2PublicKey.getPublicKeyData();

        byte[] r32 = new byte[32];
        byte[] s32 = new byte[32];
        System.arraycopy(sign, 0, r32, 0, 32);
        System.arraycopy(sign, 32, s32, 0, 32);
        BigInteger bigIntegerR = Util.byteConvertInteger(r32);
        BigInteger bigIntegerS = Util.byteConvertInteger(s32);

        // Raw 64-byte key: prepend the uncompressed point marker
        if (publicKeyData.length == 64) {
            byte[] b65 = new byte[65];
            b65[0] = 0x04;
            System.arraycopy(publicKeyData, 0, b65, 1, publicKeyData.length);
            publicKeyData = b65;
        }
        SM2 sm2 = SM2.Instance();
        ECPoint pubKey = sm2.ecc_curve.decodePoint(publicKeyData);
        SM2Result sm2Result = new SM2Result();
        sm2Result.r = bigIntegerR;
        sm2Result.s = bigIntegerS;
        sm2.sm2Verify(data, pubKey, sm2Result.r, sm2Result.s, sm2Result);
        return sm2Result.r.equals(sm2Result.R);
    }

    /**
     * PUBLIC METHOD 防水墙通过私钥解密数字信封实现数据加解密
     *
     * @param appId                        appId
     * @param secretKey                    secretKey
     * @param sessionId                    sessionId
     * @param user                         用户名
     * @param pin                          PIN码
     * @param dataForDec                   需要解密的密文
     * @param envelope                     密文对应的数字信封
     * @param encKeyAfterSymKeyEnc         用对称密钥加密后的客户端SM2私钥
     * @param symKeyType                   对称密钥算法类型(AES、SM4)
     * @param encModel                     对称密钥算法加密模式(ECB、CBC)
     * @param symKeyIV                     使用CBC模式时该值不为空否则为null
     * @param listener                    BaseListener for dec operation
     */
    public void decDataByEncCert(String appId, String secretKey, String sessionId, String user,
                                 String pin, byte[] dataForDec, byte[] envelope,
                                 byte[] encKeyAfterSymKeyEnc, int symKeyType, int encModel,
                                 byte[] symKeyIV, final BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(user) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (envelope == null || envelope.length == 0 || encKeyAfterSymKeyEnc == null
                || encKeyAfterSymKeyEnc.length == 0 || dataForDec == null
                || dataForDec.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (envelope.length < 97) {
            throw new Exception("data with SM2decrypt can be 97 or longer");
        }
        ASN1InputStream is = new ASN1InputStream(envelope);
        ASN1Sequence sequence = (ASN1Sequence) is.readObject();

        DERInteger biar = (DERInteger) sequence.getObjectAt(0);
        DERInteger bias = (DERInteger) sequence.getObjectAt(1);
        DEROctetString hashPart = (DEROctetString) sequence.getObjectAt(2);
        DEROctetString cipherPart = (DEROctetString) sequence.getObjectAt(3);
        byte[] randCert = new byte[96 + cipherPart.getOctets().length];
        System.arraycopy(Util.byteConvert32Bytes(biar.getValue()), 0, randCert, 0, 32);
        System.arraycopy(Util.byteConvert32Bytes(bias.getValue()), 0, randCert, 32, 32);
        System.arraycopy(hashPart.getOctets(), 0, randCert, 64, 32);
        System.arraycopy(cipherPart.getOctets(), 0, randCert, 96, cipherPart.getOctets().length);
        final String serverPin = pinForServer(pin, user);
        String clientPin = keyForClientEncDec(pin, user);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin)
                | BusinessLocalPublicUtils.parameterIsEmptyOrNull(clientPin)) {
            listener.onError("0X00880000");
        } else {
            String encStr = analyzeEncryptedString(user, clientPin);
            if (encStr.isEmpty()) {
                listener.onError("0X00310000");
            } else {
                final byte[] clientKey =
                        clientDecrypt(BusinessLocalPublicUtils.base64decode(encStr), randCert);
                if (clientKey == null || clientKey.length == 0) {
                    listener.onError("0X00820000");
                } else {
                    String data = BusinessLocalPublicUtils.base64encode(clientKey);
                    SocketRequestPresenter socketRequestPresenter =
                            new SocketRequestPresenter(mContext);
                    final byte[] finalRandCert = randCert;
                    final byte[] finalEncKeyAfterSymKeyEnc = encKeyAfterSymKeyEnc;
                    final byte[] finalDataForDec = dataForDec;
                    socketRequestPresenter.decryptSM2data(appId, secretKey, sessionId, user,
                            serverPin, data, BusinessLocalPublicUtils.getId(mContext, user),
                            new SocketResponseListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    SocketResponseSM2Form socketResponseForm =
                                            (SocketResponseSM2Form) o;
                                    String secondCipher;
                                    secondCipher = socketResponseForm.Data.responseInfo.secondCipher;
                                    if (secondCipher == null || secondCipher.isEmpty()) {
                                        sendMessage(101, "0X00830000");
                                    } else {
                                        byte[] secondCipherBytes =
                                                BusinessLocalPublicUtils.base64decode(secondCipher);
                                        if (secondCipherBytes == null
                                                || secondCipherBytes.length == 0) {
                                            sendMessage(101, "0X00400000");
                                        } else {
                                            byte[] serverKey =
                                                    combineDecrypt(secondCipherBytes,
                                                            finalRandCert);
                                            if (serverKey == null || serverKey.length == 0) {
                                                sendMessage(101, "0X00840000");
                                            } else {
                                                if (encModel != 48
                                                        && encModel != 49) {
                                                    sendMessage(101, "0X00a30000");
                                                } else {
                                                    if (symKeyType != 64
                                                            && symKeyType != 65) {
                                                        sendMessage(101, "0X00a20000");
                                                    } else {
                                                        byte[] symKey = null;
                                                        if (symKeyType == 64) {
                                                            if (encModel == 48) {
                                                                try {
                                                                    symKey =
                                                                            EncAndDec.aesDecryptECB(finalEncKeyAfterSymKeyEnc, serverKey,
                                                                                    32);
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                            if (encModel == 49) {
                                                                try {
                                                                    symKey =
                                                                            EncAndDec.aesDecryptCBC(finalEncKeyAfterSymKeyEnc, serverKey,
                                                                                    symKeyIV, 32);
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        }
                                                        if (symKeyType == 65) {
                                                            if (encModel == 48) {
                                                                try {
                                                                    symKey =
                                                                            EncAndDec.sm4DecryptECB(finalEncKeyAfterSymKeyEnc, serverKey);
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                            if (encModel == 49) {
                                                                try {
                                                                    symKey =
                                                                            EncAndDec.sm4DecryptCBC(finalEncKeyAfterSymKeyEnc, serverKey,
                                                                                    symKeyIV);
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        }

                                                        if (symKey == null || symKey.length == 0) {
                                                            sendMessage(101,
                                                                    "0X00a10000");
                                                        } else {
                                                            byte[] sm2PrivateKey =
                                                                    new byte[32];
                                                            System.arraycopy(symKey, 0,
                                                                    sm2PrivateKey, 0, 32);
                                                            byte[] decData = null;
                                                            try {
                                                                decData =
                                                                        EncAndDec.sm2PrivateKeyDecrypt(finalDataForDec,
                                                                                sm2PrivateKey);
                                                            } catch (KeyOperateException ignored) {
                                                            }
                                                            if (decData == null
                                                                    || decData.length == 0) {
                                                                sendMessage(101,
                                                                        "0X008e0000");
                                                            } else {
                                                                sendMessage(100,
                                                                        BusinessLocalPublicUtils.base64encode(decData));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(SocketResponseForm.SocketResponseData s) {
                                    sendMessage(101, s.result);
                                }
                            });
                    backListenBaseListener(listener);
                }
            }
        }
    }

    /**
     * PUBLIC METHOD 通过防水墙对数字信封中的SM2私钥密文解密并获取SM2私钥
     *
     * @param appId                appId
     * @param secretKey             secretKey
     * @param sessionId             sessionId
     * @param user                 用户名
     * @param pin                  PIN码
     * @param encKeyEnv            需要解密的密文对应的数字信封(含加密密文和加密信封)
     * @param symKeyType           对称密钥算法类型(AES、SM4)
     * @param encModel             对称密钥算法加密模式(ECB、CBC)
     * @param symKeyIV             使用CBC模式时该值不为空否则为null
     * @param listener            BaseListener for dec操作
     */
    public void decDataAndGetEncKeyBX(final String appId, final String secretKey,
                                final String sessionId, final String user, String pin,
                                final byte[] encKeyEnv, final int symKeyType, final int encModel,
                                final byte[] symKeyIV, final BaseListener listener)
            throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(user) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (encKeyEnv == null || encKeyEnv.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        String certCAId = getBXCaIdFromUsername(user);

        // SM2 certificate CA ids: "10001" and "10002" use different envelope formats
        if(certCAId.equals("10001")){
            ASN1InputStream is = new ASN1InputStream(encKeyEnv);
            ASN1Sequence sequence = (ASN1Sequence) is.readObject();
            ASN1Sequence encryptedMessage = (ASN1Sequence) sequence.getObjectAt(1);
            DERBitString encKeyAfterSymKeyEnc = (DERBitString) sequence.getObjectAt(3);
            byte[] dataForSymKey = encKeyAfterSymKeyEnc.getBytes();
            if(dataForSymKey == null || dataForSymKey.length == 0){
                throw new Exception("parse digital envelope error.");
            }
            DERInteger biar = (DERInteger) encryptedMessage.getObjectAt(0);
            DERInteger bias = (DERInteger) encryptedMessage.getObjectAt(1);
            DEROctetString hashPart = (DEROctetString) encryptedMessage.getObjectAt(2);
            DEROctetString cipherPart = (DEROctetString) encryptedMessage.getObjectAt(3);
            byte[] dataForSm2 = new byte[96 + cipherPart.getOctets().length];
            System.arraycopy(Util.byteConvert32Bytes(biar.getValue()), 0, dataForSm2, 0, 32);
            System.arraycopy(Util.byteConvert32Bytes(bias.getValue()), 0, dataForSm2, 32, 32);
            System.arraycopy(hashPart.getOctets(), 0, dataForSm2, 64, 32);
            System.arraycopy(cipherPart.getOctets(), 0, dataForSm2, 96, cipherPart.getOctets().length);

            final String serverPin = pinForServer(pin, user);
            String clientPin = keyForClientEncDec(pin, user);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin)
                    | BusinessLocalPublicUtils.parameterIsEmptyOrNull(clientPin)) {
                listener.onError("0X00880000");
            } else {
                String encStr = analyzeEncryptedString(user, clientPin);
                if (encStr.isEmpty()) {
                    listener.onError("0X00310000");
                } else {
                    final byte[] clientData = clientDecrypt(BusinessLocalPublicUtils.base64decode(encStr), dataForSm2);
                    if(clientData == null || clientData.length == 0){
                        listener.onError("0X00820000");
                    }else {
                        String data = BusinessLocalPublicUtils.base64encode(clientData);
                        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
                        final byte[] finalDataForDec = dataForSm2;
                        final byte[] finalEncKeyAfterSymKeyEnc = dataForSymKey;
                        socketRequestPresenter.decryptSM2data(appId, secretKey, sessionId, user, serverPin, data, BusinessLocalPublicUtils.getId(mContext, user), new SocketResponseListener() {
                            @Override
                            public void onSuccess(Object o) {
                                String secondCipher;
                                byte[] serverKey = null;
                                SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) o;
                                secondCipher = socketResponseForm.Data.responseInfo.secondCipher;
                                if (secondCipher == null || secondCipher.isEmpty()) {
                                    sendMessage(101, "0X00830000");
                                } else {
                                    byte[] secondCipherBytes = BusinessLocalPublicUtils.base64decode(secondCipher);
                                    if (secondCipherBytes == null || secondCipherBytes.length == 0) {
                                        sendMessage(101, "0X00400000");
                                    } else {
                                        {
                                            serverKey = combineDecrypt(secondCipherBytes, finalDataForDec);
                                        }
                                        if (serverKey == null || serverKey.length == 0) {
                                            sendMessage(101, "0X00840000");
                                        } else {
                                            if (encModel != 48 && encModel != 49) {
                                                sendMessage(101, "0X00a30000");
                                            } else {
                                                if (symKeyType != 64 && symKeyType != 65) {
                                                    sendMessage(101, "0X00a20000");
                                                } else {
                                                    byte[] symKey = null;
                                                    if (symKeyType == 64) {
                                                        if (encModel == 48) {
                                                            try {
                                                                symKey = EncAndDec.aesDecryptECB(finalEncKeyAfterSymKeyEnc, serverKey, 32);
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                        if (encModel == 49) {
                                                            try {
                                                                symKey = EncAndDec.aesDecryptCBC(finalEncKeyAfterSymKeyEnc, serverKey, symKeyIV, 32);
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    }
                                                    if (symKeyType == 65) {
                                                        if (encModel == 48) {
                                                            try {
                                                                symKey = EncAndDec.sm4DecryptECB(finalEncKeyAfterSymKeyEnc, serverKey);
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                        if (encModel == 49) {
                                                            try {
                                                                symKey = EncAndDec.sm4DecryptCBC(finalEncKeyAfterSymKeyEnc, serverKey, symKeyIV);
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    }

                                                    if (symKey == null || symKey.length == 0) {
                                                        sendMessage(101, "0X00a10000");
                                                    } else {
                                                        byte[] privateKeyAfterEnc = null;
                                                        try {
                                                            ASN1InputStream privateKeyIs = new ASN1InputStream(symKey);
                                                            ASN1Sequence seq = (ASN1Sequence) privateKeyIs.readObject();
                                                            DEROctetString octetString = (DEROctetString) seq.getObjectAt(2);
                                                            privateKeyIs = new ASN1InputStream(octetString.getOctets());
                                                            seq = (ASN1Sequence) privateKeyIs.readObject();
                                                            DERInteger integer = (DERInteger) seq.getObjectAt(1);
                                                            privateKeyAfterEnc = integer.getValue().toByteArray();
                                                        } catch (IOException ignored) {
                                                        }
                                                        if (privateKeyAfterEnc == null || privateKeyAfterEnc.length == 0) {
                                                            sendMessage(101, "0X00B10000");
                                                        } else {
                                                            if(privateKeyAfterEnc.length == 32){
                                                                sendMessage(100, BusinessLocalPublicUtils.base64encode(privateKeyAfterEnc));
                                                            }else if(privateKeyAfterEnc.length == 33 && privateKeyAfterEnc[0] == 0x00){
                                                                // Strip the sign byte added by BigInteger.toByteArray()
                                                                byte[] privateKeyStandAfterEnc = new byte[32];
                                                                System.arraycopy(privateKeyAfterEnc, 1, privateKeyStandAfterEnc, 0, 32);
                                                                sendMessage(100, BusinessLocalPublicUtils.base64encode(privateKeyStandAfterEnc));
                                                            }else{
                                                                sendMessage(101, "0X00B10000");
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(SocketResponseForm.SocketResponseData s) {
                                sendMessage(101, s.result);
                            }
                        });
                        backListenBaseListener(listener);
                    }
                }
            }
        }else if(certCAId.equals("10002")){
            if(encKeyEnv.length <= 4){
                throw new Exception("parameter error.");
            }else{
                // Layout: 4-byte little-endian length, symmetric cipher, SM2 envelope
                int symCipherLength = BusinessLocalPublicUtils.byteArrayToInt_LE(Arrays.copyOf(encKeyEnv, 4));
                if(symCipherLength <= 0 || symCipherLength >= (encKeyEnv.length - 4 - 96) || (encKeyEnv.length - symCipherLength - 4 - 96)%16 != 0 || symCipherLength % 16 != 0){
                    throw new Exception("parameter error.");
                }else{
                    byte[] symmetricCipherBytes = new byte[symCipherLength];
                    System.arraycopy(encKeyEnv, 4, symmetricCipherBytes, 0, symmetricCipherBytes.length);
                    byte[] symDigitEnvelope = new byte[encKeyEnv.length - 4 - symCipherLength];
                    System.arraycopy(encKeyEnv, symCipherLength+4, symDigitEnvelope, 0, symDigitEnvelope.length);

                    final String serverPin = pinForServer(pin, user);
                    String clientPin = keyForClientEncDec(pin, user);
                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin)
                            | BusinessLocalPublicUtils.parameterIsEmptyOrNull(clientPin)) {
                        listener.onError("0X00880000");
                    } else {
                        String encStr = analyzeEncryptedString(user, clientPin);
                        if (encStr.isEmpty()) {
                            listener.onError("0X00310000");
                        } else {
                            final byte[] clientData = clientDecrypt(BusinessLocalPublicUtils.base64decode(encStr), symDigitEnvelope);
                            if(clientData == null || clientData.length == 0){
                                listener.onError("0X00820000");
                            } else {
                                String data = BusinessLocalPublicUtils.base64encode(clientData);
                                SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
                                final byte[] finalSymmetricCipherBytes = symmetricCipherBytes;
                                final byte[] finalSymDigitEnvelope = symDigitEnvelope;
                                socketRequestPresenter.decryptSM2data(appId, secretKey, sessionId, user, serverPin, data, BusinessLocalPublicUtils.getId(mContext, user), new SocketResponseListener() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        String secondCipher;
                                        byte[] serverKey = null;
                                        SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) o;
                                        secondCipher = socketResponseForm.Data.responseInfo.secondCipher;
                                        if (secondCipher == null || secondCipher.isEmpty()) {
                                            sendMessage(101, "0X00830000");
                                        } else {
                                            byte[] secondCipherBytes = BusinessLocalPublicUtils.base64decode(secondCipher);
                                            if (secondCipherBytes == null || secondCipherBytes.length == 0) {
                                                sendMessage(101, "0X00400000");
                                            } else {
                                                {
                                                    serverKey = combineDecrypt(secondCipherBytes, finalSymDigitEnvelope);
                                                }
                                                if (serverKey == null || serverKey.length == 0) {
                                                    sendMessage(101, "0X00840000");
                                                } else {
                                                    if (encModel != 48 && encModel != 49) {
                                                        sendMessage(101, "0X00a30000");
                                                    } else {
                                                        if (symKeyType != 64 && symKeyType != 65) {
                                                            sendMessage(101, "0X00a20000");
                                                        } else {
                                                            byte[] symKey = null;
                                                            if (symKeyType == 64) {
                                                                if (encModel == 48) {
                                                                    try {
                                                                        symKey = EncAndDec.aesDecryptECB(finalSymmetricCipherBytes, serverKey, 32);
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                }
                                                                if (encModel == 49) {
                                                                    try {
                                                                        symKey = EncAndDec.aesDecryptCBC(finalSymmetricCipherBytes, serverKey, symKeyIV, 32);
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                }
                                                            }
                                                            if (symKeyType == 65) {
                                                                if (encModel == 48) {
                                                                    try {
                                                                        symKey = EncAndDec.sm4DecryptECBWithPadding(finalSymmetricCipherBytes, serverKey);
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                }
                                                                if (encModel == 49) {
                                                                    try {
                                                                        symKey = EncAndDec.sm4DecryptCBCWithPadding(finalSymmetricCipherBytes, serverKey, symKeyIV);
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                }
                                                            }
                                                            if (symKey == null || symKey.length == 0) {
                                                                sendMessage(101, "0X00a10000");
                                                            } else {
                                                                byte[] privateKeyAfterEnc = null;
                                                                try {
                                                                    ASN1InputStream privateKeyIs = new ASN1InputStream(symKey);
                                                                    ASN1Sequence seq = (ASN1Sequence) privateKeyIs.readObject();
                                                                    DERPrintableString derPrintableString = (DERPrintableString) seq.getObjectAt(3);
                                                                    privateKeyAfterEnc = derPrintableString.getOctets();
                                                                } catch (IOException ignored) {
                                                                }
                                                                if (privateKeyAfterEnc == null || privateKeyAfterEnc.length != 32) {
                                                                    sendMessage(101, "0X00B10000");
                                                                } else {
                                                                    sendMessage(100, BusinessLocalPublicUtils.base64encode(privateKeyAfterEnc));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(SocketResponseForm.SocketResponseData s) {
                                        sendMessage(101, s.result);
                                    }
                                });
                                backListenBaseListener(listener);
                            }
                        }
                    }
                }
            }
        }else{
            throw new Exception("unknown CA error.");
        }

    }

}
