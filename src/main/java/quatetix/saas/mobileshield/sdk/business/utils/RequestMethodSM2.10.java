package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import com.owca.asn1.ASN1InputStream;
import com.owca.asn1.ASN1Sequence;
import com.owca.asn1.DERBitString;
import com.owca.asn1.DERInteger;
import com.owca.asn1.DEROctetString;
import com.quatetix.engine.util.Util;
import java.util.Arrays;
import java.util.List;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.EncAndDec;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.presenter.SocketRequestPresenter;

/***
 * SM2
 */
public class RequestMethodSM2 {

    private Context mContext;


    /**
     * CA加密数字信封解密
     *
     * @param digitalEnvelope 数字信封
     * @param symKeyType      对称密钥类型 64-AES 65-SM4
     * @param encModel        加密模式 48-ECB 49-CBC
     * @param symKeyIv        CBC模式下的IV
     */
    public void decGBDigitalEnvelopeClient2(final String appID, final String callerID, final String deviceID, final String accountID, final String PIN, byte[] digitalEnvelope,
                                            final int symKeyType, final int encModel, final byte[] symKeyIv, final BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(accountID)
                || listener == null
                || digitalEnvelope == null
                || digitalEnvelope.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // The envelope is DER: a sequence whose element 1 is the SM2 ciphertext (x, y, C2, C3) and
        // whose element 3 is the symmetric-key ciphertext. A different structure throws
        // ClassCastException to the caller, not a listener error.
        ASN1InputStream st = new ASN1InputStream(digitalEnvelope);
        ASN1Sequence env = (ASN1Sequence) st.readObject();
        ASN1Sequence c1c2c3 = (ASN1Sequence) env.getObjectAt(1);
        // 对称密钥密文
        byte[] encKey = ((DERBitString) env.getObjectAt(3)).getBytes();
        if (encKey == null || encKey.length == 0) {
            throw new Exception("parse digital envelope error.");
        }
        DERInteger c1x = (DERInteger) c1c2c3.getObjectAt(0);
        DERInteger c1y = (DERInteger) c1c2c3.getObjectAt(1);
        DEROctetString c2 = (DEROctetString) c1c2c3.getObjectAt(2);
        DEROctetString c3 = (DEROctetString) c1c2c3.getObjectAt(3);
        // This rebuilds the raw C1(x||y) | 32 bytes | C3 layout. C2 is assumed to be at least 32
        // bytes, and only its first 32 bytes are copied. For example, a 16-byte C3 gives a
        // 112-byte buffer.
        byte[] zjcaEncryptedString = new byte[96 + c3.getOctets().length];
        // byteConvert32Bytes pads or trims each coordinate to exactly 32 bytes. Without it, a DER
        // integer with a leading sign byte (33 bytes) or a short one would shift every later
        // field.
        System.arraycopy(Util.byteConvert32Bytes(c1x.getValue()), 0, zjcaEncryptedString, 0, 32);
        System.arraycopy(Util.byteConvert32Bytes(c1y.getValue()), 0, zjcaEncryptedString, 32, 32);
        System.arraycopy(c2.getOctets(), 0, zjcaEncryptedString, 64, 32);
        System.arraycopy(c3.getOctets(), 0, zjcaEncryptedString, 96, c3.getOctets().length);
        // Only the 64-byte point goes to the server, which returns its share computed on that
        // point.
        byte[] c1 = Arrays.copyOf(zjcaEncryptedString, 64);
        final String serverPin = pinForServer(PIN, accountID);

        final String deviceId = BusinessLocalPublicUtils.getId(mContext, accountID);
        SocketRequestPresenter requestPresenter = new SocketRequestPresenter(mContext);
        requestPresenter.decSM2DataStartByServer(appID, callerID, deviceID, accountID, serverPin, BusinessLocalPublicUtils.base64encode(c1), deviceId, new SocketResponseListener() {
            @Override
            public void onSuccess(Object result) {
                String cipher = ((SocketResponseSM2Form) result).Data.responseInfo.firstCipher;
                if (cipher == null || cipher.isEmpty()) {
                    sendMessage(101, "0X00830000");
                    return;
                }
                byte[] firstBytes = BusinessLocalPublicUtils.base64decode(cipher);
                if (firstBytes == null || firstBytes.length == 0) {
                    sendMessage(101, "0X00400000");
                    return;
                }
                final String clientKeyString = keyForClientEncDec(PIN, accountID);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(clientKeyString)) {
                    sendMessage(101, "0X00880000");
                    return;
                }

                // An empty result means the stored client key could not be recovered for this
                // account. keyString must not be null here, or isEmpty would throw inside the
                // callback.
                final String keyString = analyzeEncryptedString(accountID, clientKeyString);
                if (keyString.isEmpty()) {
                    sendMessage(101, "0X00310000");
                    return;
                }
                byte[] sm2PrivateKey = BusinessLocalPublicUtils.base64decode(keyString);
                byte[] partDecBase64 = stepDecrypt(sm2PrivateKey, firstBytes);
                if (partDecBase64 == null || partDecBase64.length == 0) {
                    sendMessage(101, "0X00400000");
                    return;
                }
                byte[] sm2ZjcaDecKey = combineDecrypt(partDecBase64, zjcaEncryptedString);
                if (sm2ZjcaDecKey == null || sm2ZjcaDecKey.length == 0) {
                    sendMessage(101, "0X00840000");
                    return;
                }

                // The mode and key type are validated only after the two-party SM2 step, so a bad
                // argument still costs a server round trip.
                if (encModel != 48 && encModel != 49) { // 算法模式参数不为48 || 49
                    sendMessage(101, "0X00a30000");
                    return;
                }
                if (symKeyType != 64 && symKeyType != 65) { // 密钥类型参数不为64 || 65
                    sendMessage(101, "0X00a20000");
                    return;
                }
                byte[] symKeyBytes = null;
                // 数字信封格式为AES的数字信封
                if (symKeyType == 64) {
                    if (encModel == 48) { // ECB加密模式
                        try {
                            // The trailing 32 is passed to the AES helper together with the key.
                            // Any decrypt exception leaves symKeyBytes null, which is reported
                            // below as 0X00a10000.
                            symKeyBytes = EncAndDec.aesDecryptECB(encKey, sm2ZjcaDecKey, 32);
                        } catch (Exception ex) {
                            // 此处异常可忽略
                        }
                    }
                    if (encModel == 49) { // CBC加密模式
                        try {
                            symKeyBytes = EncAndDec.aesDecryptCBC(encKey, sm2ZjcaDecKey, symKeyIv, 32);
                        } catch (Exception ex) {
                            // 此处异常可忽略
                        }
                    }
                }
                // 数字信封格式为SM4的数字信封
                if (symKeyType == 65) {
                    if (encModel == 48) { // ECB加密模式
                        try {
                            symKeyBytes = EncAndDec.sm4DecryptECB(encKey, sm2ZjcaDecKey);
                        } catch (Exception ex) {
                            // 此处异常可忽略
                        }
                    }
                    if (encModel == 49) { // CBC加密模式
                        try {
                            symKeyBytes = EncAndDec.sm4DecryptCBC(encKey, sm2ZjcaDecKey, symKeyIv);
                        } catch (Exception ex) {
                            // 此处异常可忽略
                        }
                    }
                }
                if (symKeyBytes == null || symKeyBytes.length == 0) {
                    sendMessage(101, "0X00a10000");
                    return;
                }

                // Three plaintext shapes are accepted. A bare 32-byte key, or 33 bytes with a
                // leading 0x00 (as produced by a BigInteger sign byte), is stripped to 32 bytes.
                // Otherwise a DER structure of more than 140 bytes is expected, whose key is the
                // integer in element 1 of the sequence nested in element 2's octets. Any other
                // length is 0X00B10000.
                if (symKeyBytes.length == 32) {
                    sendMessage(100, BusinessLocalPublicUtils.base64encode(symKeyBytes));
                } else if (symKeyBytes.length == 33 && symKeyBytes[0] == 0x00) {
                    byte[] keyData = new byte[32];
                    System.arraycopy(symKeyBytes, 1, keyData, 0, 32);
                    sendMessage(100, BusinessLocalPublicUtils.base64encode(keyData));
                } else if (symKeyBytes.length > 140) {
                    // 解析最终数据
                    ASN1Sequence lastDataSequence = null;
                    try {
                        ASN1Sequence decSequence = (ASN1Sequence) (new ASN1InputStream(symKeyBytes).readObject());
                        byte[] lastData = ((DEROctetString) decSequence.getObjectAt(2)).getOctets();
                        lastDataSequence = (ASN1Sequence) (new ASN1InputStream(lastData).readObject());
                    } catch (Exception ex) {
                        // 此处异常可忽略
                    }
                    if (lastDataSequence != null) {
                        byte[] realKeyRandomData = null;
                        try {

                            // BigInteger.toByteArray is minimal two's complement. A key with
                            // leading zero bytes comes out shorter than 32 bytes and falls through
                            // to 0X00B10000. A high first bit gives 33 bytes, which the next
                            // branch handles.
                            realKeyRandomData = ((DERInteger) lastDataSequence.getObjectAt(1)).getValue()
                                                                                              .toByteArray();
                        } catch (Exception ex) {
                            // 此处异常可忽略
                        }
                        if (realKeyRandomData != null && realKeyRandomData.length == 32) {
                            sendMessage(100, BusinessLocalPublicUtils.base64encode(realKeyRandomData));
                        } else if (realKeyRandomData != null && realKeyRandomData.length == 33 && realKeyRandomData[0] == 0x00) {
                            byte[] keyData = new byte[32];
                            System.arraycopy(realKeyRandomData, 1, keyData, 0, 32);
                            sendMessage(100, BusinessLocalPublicUtils.base64encode(keyData));
                        } else {
                            sendMessage(101, "0X00B10000");
                        }
                    } else {
                        sendMessage(101, "0X00B10000");
                    }
                } else {
                    sendMessage(101, "0X00B10000");
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                sendMessage(101, socketResponseData.result);
            }
        });
        // The listener is registered after the request is started. sendMessage results from the
        // callbacks reach the caller through this registration, while early failures above call
        // the listener directly.
        backListenBaseListener(listener);
    }

    /**
     * 客户端用本地密钥解密第一部分，服务端返回第二部分，
     * 合并解密得到SM4密钥后解密密文
     */
    public void gldEnvlopZJCA(final String appID, final String callerID, final String deviceID, final String accountID, final String PIN, byte[] digitalEnvelope, final BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(accountID)
                || listener == null
                || digitalEnvelope == null
                || digitalEnvelope.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Only inputs of at least 97 bytes are accepted: that is two 32-byte coordinates, a
        // 32-byte hash and at least one byte of ciphertext.
        if (digitalEnvelope.length < 97) {
            throw new Exception("data with SM2decrypt can be 97 or longer");
        }
        // Fixed offsets below read up to byte 388 (372 + 16), so the envelope must be at least 388
        // bytes long. This check makes the 97-byte check above redundant for this method.
        if (digitalEnvelope.length < 404 - 32 + 16) {
            throw new Exception("parse digital envelope error.");
        }
        // The buffer is 112 bytes laid out as x(32) | y(32) | 32 bytes | 16 bytes. Each part is
        // copied from a fixed offset in the raw envelope, so any change to the envelope layout
        // breaks this silently.
        byte[] c1 = new byte[112];
        byte[] c4Bytes = new byte[32];
        // This 32-byte block at offset 44 is the SM4-ECB ciphertext that the combined SM2 key
        // finally decrypts.
        System.arraycopy(digitalEnvelope, 76 - 32, c4Bytes, 0, 32);
        System.arraycopy(digitalEnvelope, 272 - 32, c1, 0, 32);// x
        System.arraycopy(digitalEnvelope, 336 - 32, c1, 32, 32);// y
        System.arraycopy(digitalEnvelope, 368 - 32, c1, 64, 32);
        System.arraycopy(digitalEnvelope, 404 - 32, c1, 96, 16);
        byte[] sk2 = new byte[16];
        // This holds the same 16 bytes as c1[96..111]. It is only written here and is not used
        // later in this method.
        System.arraycopy(digitalEnvelope, 404 - 32, sk2, 0, 16);
        final String serverPin = pinForServer(PIN, accountID);
        final String clientKeyString = keyForClientEncDec(PIN, accountID);
        // The non-short-circuit | evaluates both checks. Either key string being empty ends the
        // call with 0X00880000 before any network request is made.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(clientKeyString)) {
            listener.onError("0X00880000");
            return;
        }
        final String keyString = analyzeEncryptedString(accountID, clientKeyString);
        if (keyString.isEmpty()) {
            listener.onError("0X00310000");
            return;
        }
        byte[] clientPrivateKey = BusinessLocalPublicUtils.base64decode(keyString);
        // The client decrypts with its local private key first, and only that partial result is
        // sent to the server. The server's reply is then combined with the same c1 buffer.
        byte[] gldPart1SK2 = clientDecrypt(clientPrivateKey, c1);
        if (gldPart1SK2 == null || gldPart1SK2.length == 0) {
            listener.onError("0X00820000");
            return;
        }
        String someDataEncWithClientPublicKey = BusinessLocalPublicUtils.base64encode(gldPart1SK2);
        SocketRequestPresenter requestPresenter = new SocketRequestPresenter(mContext);
        final String deviceId = BusinessLocalPublicUtils.getId(mContext, accountID);
        requestPresenter.decryptSM2data(appID, callerID, deviceID, accountID, serverPin, someDataEncWithClientPublicKey, deviceId, new SocketResponseListener() {
            @Override
            public void onSuccess(Object result) {
                String gldPart2SK2Base64 = ((SocketResponseSM2Form) result).Data.responseInfo.secondCipher;
                if (gldPart2SK2Base64 == null || gldPart2SK2Base64.isEmpty()) {
                    sendMessage(101, "0X00830000");
                    return;
                }
                byte[] gldPart2SK2 = BusinessLocalPublicUtils.base64decode(gldPart2SK2Base64);
                if (gldPart2SK2 == null || gldPart2SK2.length == 0) {
                    sendMessage(101, "0X00400000");
                    return;
                }
                // The combine step needs both the server half and the original 112-byte c1.
                // Passing a different buffer here would derive a different key.
                byte[] sm2DecKey = combineDecrypt(gldPart2SK2, c1);
                if (sm2DecKey == null || sm2DecKey.length == 0) {
                    sendMessage(101, "0X00840000");
                    return;
                }
                // 数字信封格式为SM4_ECB的数字信封
                byte[] symKeyBytes = null;
                // sendMessage sits inside the try block, so a failure anywhere, including in
                // encoding, is reported as 0X008e0000.
                try {
                    symKeyBytes = EncAndDec.sm4DecryptECB(c4Bytes, sm2DecKey);
                    sendMessage(100, BusinessLocalPublicUtils.base64encode(symKeyBytes));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    sendMessage(101, "0X008e0000");
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                sendMessage(101, socketResponseData.result);
            }
        });
        backListenBaseListener(listener);
    }

    /**
     * 客户端解密数字信封，并将结果提交服务端
     */
    public void decEncEnvelopeGLD(final String appID, final String callerID, final String deviceID, final String accountID, final String PIN, byte[] digitalEnvelope, final BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(accountID)
                || listener == null
                || digitalEnvelope == null
                || digitalEnvelope.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        ASN1InputStream st = new ASN1InputStream(digitalEnvelope);
        ASN1Sequence env = (ASN1Sequence) st.readObject();
        ASN1Sequence c1c2c3 = (ASN1Sequence) env.getObjectAt(1);
        // 对称密钥密文
        byte[] encKey = ((DERBitString) env.getObjectAt(3)).getBytes();
        if (encKey == null || encKey.length == 0) {
            throw new Exception("parse digital envelope error.");
        }
        DERInteger c1x = (DERInteger) c1c2c3.getObjectAt(0);
        DERInteger c1y = (DERInteger) c1c2c3.getObjectAt(1);
        DEROctetString c2 = (DEROctetString) c1c2c3.getObjectAt(2);
        DEROctetString c3 = (DEROctetString) c1c2c3.getObjectAt(3);
        byte[] encEnv = new byte[96 + c3.getOctets().length];
        System.arraycopy(Util.byteConvert32Bytes(c1x.getValue()), 0, encEnv, 0, 32);
        System.arraycopy(Util.byteConvert32Bytes(c1y.getValue()), 0, encEnv, 32, 32);
        System.arraycopy(c2.getOctets(), 0, encEnv, 64, 32);
        System.arraycopy(c3.getOctets(), 0, encEnv, 96, c3.getOctets().length);
        final String serverPin = pinForServer(PIN, accountID);
        final String clientKeyString = keyForClientEncDec(PIN, accountID);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverPin) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(clientKeyString)) {
            listener.onError("0X00880000");
            return;
        }
        final String keyString = analyzeEncryptedString(accountID, clientKeyString);
        if (keyString.isEmpty()) {
            listener.onError("0X00310000");
            return;
        }
        byte[] clientPrivateKey = BusinessLocalPublicUtils.base64decode(keyString);
        // Unlike the other paths, the whole rebuilt ciphertext goes to clientDecrypt, not just the
        // 64-byte point.
        byte[] someData = clientDecrypt(clientPrivateKey, encEnv);
        if (someData == null || someData.length == 0) {
            listener.onError("0X00820000");
            return;
        }
        String someDataBase64 = BusinessLocalPublicUtils.base64encode(someData);
        final byte[] finalEncEnv = encEnv;
        SocketRequestPresenter requestPresenter = new SocketRequestPresenter(mContext);

        // The original envelope and the client's partial result are both sent. On success, no key
        // returns to the caller, only an empty string with code 100.
        requestPresenter.decryptSM2EnvelopeData(appID, callerID, deviceID, accountID, serverPin, BusinessLocalPublicUtils.base64encode(finalEncEnv), someDataBase64, BusinessLocalPublicUtils.getId(mContext, accountID), new SocketResponseListener() {
            @Override
            public void onSuccess(Object result) {
                sendMessage(100, "");
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                sendMessage(101, socketResponseData.result);
            }
        });
        backListenBaseListener(listener);
    }

    /**
     * 将C1传输给服务器，与客户端部分解密结果合并解密
     *
     * @param c1Data 标准的SM2加密数据
     */
    public void decDataStartByServer(final String appID, final String callerID, final String deviceID, final String accountID, final String PIN, final byte[] c1Data, final BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(accountID)
                || listener == null
                || c1Data == null
                || c1Data.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (c1Data.length < 97) {
            throw new Exception("data with SM2decrypt can be 97 or longer");
        }
        final String serverKeyPin = pinForServer(PIN, accountID);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverKeyPin)) {
            listener.onError("0X00880000");
            return;
        }
        // Only the first 64 bytes (the C1 point x||y) leave the device. The rest of c1Data is used
        // locally in combineDecrypt.
        byte[] firstBytes = Arrays.copyOf(c1Data, 64);
        String cipher = BusinessLocalPublicUtils.base64encode(firstBytes);
        SocketRequestPresenter requestPresenter = new SocketRequestPresenter(mContext);
        final String deviceId = BusinessLocalPublicUtils.getId(mContext, accountID);
        requestPresenter.decSM2DataStartByServer(appID, callerID, deviceID, accountID, serverKeyPin, cipher, deviceId, new SocketResponseListener() {
            @Override
            public void onSuccess(Object result) {
                // This name shadows the outer local cipher. Here it is the server's response, not
                // the request value.
                String cipher = ((SocketResponseSM2Form) result).Data.responseInfo.firstCipher;
                if (cipher == null || cipher.isEmpty()) {
                    sendMessage(101, "0X00830000");
                    return;
                }
                byte[] firstBytes = BusinessLocalPublicUtils.base64decode(cipher);
                if (firstBytes == null || firstBytes.length == 0) {
                    sendMessage(101, "0X00400000");
                    return;
                }
                final String clientKeyString = keyForClientEncDec(PIN, accountID);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(clientKeyString)) {
                    sendMessage(101, "0X00880000");
                    return;
                }
                final String keyString = analyzeEncryptedString(accountID, clientKeyString);
                if (keyString.isEmpty()) {
                    sendMessage(101, "0X00310000");
                    return;
                }
                byte[] sm2PrivateKey = BusinessLocalPublicUtils.base64decode(keyString);
                byte[] partDecBase64 = stepDecrypt(sm2PrivateKey, firstBytes);
                // A valid partial result is exactly 64 bytes here. Any other length is reported as
                // 0X00820000, whereas the envelope path above only rejects an empty result.
                if (partDecBase64 == null || partDecBase64.length != 64) {
                    sendMessage(101, "0X00820000");
                    return;
                }
                byte[] sm2DecKey = combineDecrypt(partDecBase64, c1Data);
                if (sm2DecKey == null || sm2DecKey.length == 0) {
                    sendMessage(101, "0X00840000");
                    return;
                }
                sendMessage(100, BusinessLocalPublicUtils.base64encode(sm2DecKey));
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                sendMessage(101, socketResponseData.result);
            }
        });
        backListenBaseListener(listener);
    }

    /**
     * 批量解密
     */
    public void decMultipleDataBX(String appID, final String callerID, final String deviceID, final String accountID, String PIN, List<BxCipherDecObj> cipherDecEntities, final BXBatchEncKeyDecListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(accountID)
                || listener == null
                || cipherDecEntities == null
                || cipherDecEntities.size() == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        final String serverKeyPin = pinForServer(PIN, accountID);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serverKeyPin)) {
            listener.onError("0X00880000");
            return;
        }
        SocketRequestPresenter requestPresenter = new SocketRequestPresenter(mContext);
        final String deviceId = BusinessLocalPublicUtils.getId(mContext, accountID);
        requestPresenter.decryptBatchBXSM2CipherData(appID, callerID, deviceID, accountID, serverKeyPin, cipherDecEntities, deviceId, new SocketResponseListener() {
            @Override
            public void onSuccess(Object result) {
                // The server returns the decrypted batch directly, with no local key step. An
                // empty list is treated as a server-side failure, 0X00830000.
                List<BxCipherDecObj> bxCipherEntities = ((SocketResponseSM2Form) result).Data.bxCipherDecObjs;
                if (bxCipherEntities == null || bxCipherEntities.isEmpty()) {
                    sendBatchBXDecMessage(101, "0X00830000");
                    return;
                }
                sendBatchBXDecMessage(100, bxCipherEntities);
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                sendBatchBXDecMessage(101, socketResponseData.result);
            }
        });
        // Batch results go through a separate handler registration from the single-item
        // BaseListener paths.
        backListenBaseBatchBXDecHandler(listener);
    }


}
