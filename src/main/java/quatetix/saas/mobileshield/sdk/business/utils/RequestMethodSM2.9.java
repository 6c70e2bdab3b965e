package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import com.owca.asn1.ASN1InputStream;
import com.owca.asn1.ASN1Sequence;
import com.owca.asn1.DERBitString;
import com.owca.asn1.DERInteger;
import com.owca.asn1.DEROctetString;
import com.quatetix.engine.util.Util;
import java.util.HashMap;
import java.util.Map;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.EncAndDec;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.presenter.SocketRequestPresenter;
import quatetix.saas.mobileshield.sdk.business.sync.presenter.SyncSocketRequestPresenter;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.postinfo.sync.define.SyncPostModelimpl;

// SM2 request handling for the mobile shield client: key existence checks,
// PIN changes, and digital envelope decryption with callbacks.
public class RequestMethodSM2 {

    private Map<String, String> headers = null;
    private Context mContext;

    public String keyExist(String uuid, String sessionid, String deviceid) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(uuid)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        //1.本地是否有公钥
        HashMap<String, String> localPubKey = BusinessLocalPublicUtils.readPubKey(mContext, uuid, "SM2", 256);
        String localSM2 = null;
        if (localPubKey != null) {
            localSM2 = localPubKey.get("PUBKEYSM2256");
        }
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(localSM2)) {
            throw new SyncMobileShieldException("0X00310000");//本地不存在该公钥
        }
        //2.与服务端的公钥值是否一致
        SyncPostModelimpl postModelimpl = new SyncPostModelimpl(mContext, sessionid, deviceid);
        postModelimpl.setHeaders(headers);
        String serverPubKey = postModelimpl.getPubKey(uuid, 256, "SM2").info.publicKey;
        if (!localSM2.equals(serverPubKey)) {
            throw new SyncMobileShieldException("0X00330000");//本地公钥和服务端公钥不一致
        }
        //3.私钥是否存在
        if (!BusinessLocalPublicUtils.localKeyExist(mContext, uuid, "SM2", 256)) {
            throw new SyncMobileShieldException("0X00320000");//本地私钥不存在
        }
        return localSM2;
    }

    public boolean changePin(String uuid, String sessionid, String deviceid, String keyname, String oldPin, String newPin) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(uuid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyname)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(oldPin) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(newPin)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        //1.本地是否有公钥
        HashMap<String, String> localPubKey = BusinessLocalPublicUtils.readPubKey(mContext, keyname, "SM2", 256);
        String localSM2 = null;
        if (localPubKey != null) {
            localSM2 = localPubKey.get("PUBKEYSM2256");
        }
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(localSM2)) {
            throw new SyncMobileShieldException("0X00310000");//本地不存在该公钥
        }
        //2.与服务端的公钥值是否一致
        SyncPostModelimpl postModelimpl = new SyncPostModelimpl(mContext, uuid, deviceid);
        postModelimpl.setHeaders(headers);
        String serverPubKey = postModelimpl.getPubKey(keyname, 256, "SM2").info.publicKey;
        if (!localSM2.equals(serverPubKey)) {
            throw new SyncMobileShieldException("0X00330000");//本地公钥和服务端公钥不一致
        }
        //3.私钥是否存在
        if (!BusinessLocalPublicUtils.localKeyExist(mContext, keyname, "SM2", 256)) {
            throw new SyncMobileShieldException("0X00320000");//本地私钥不存在
        }
        String pin = pinForServer(oldPin, keyname);
        new SyncSocketRequestPresenter(mContext).checkSM2Pin(uuid, sessionid, deviceid, keyname, pin, BusinessLocalPublicUtils.getId(mContext, keyname));
        //取账号文件中的私钥D并解密
        String dBase64Enc = analyzeEncryptedString(keyname, keyForClientEncDec(oldPin, keyname));
        if (dBase64Enc.isEmpty() || BusinessLocalPublicUtils.base64decode(dBase64Enc) == null) {
            throw new SyncMobileShieldException("0X00400000");//私钥解密失败
        }
        String newpin = pinForServer(newPin, keyname);
        //服务端修改pin
        new SyncSocketRequestPresenter(mContext).changeSM2Pin(uuid, sessionid, deviceid, keyname, pin, newpin, BusinessLocalPublicUtils.getId(mContext, keyname));
        //保存新的文件
        boolean isChangePin = saveDAfterChangePin(keyname, keyForClientEncDec(newPin, keyname), dBase64Enc, BusinessLocalPublicUtils.getId(mContext, keyname));
        if (!isChangePin) {
            throw new SyncMobileShieldException("0X00300000");//私钥保存失败
        }
        return isChangePin;
    }

    /**
     * 数字信封解密，结果通过sendMessage返回对称密钥
     */
    public void decDataAndGetEncKeyGLD(String uuid, String sessionid, String deviceid, String keyname, String oldPin, byte[] encData,
                                       int encryptmethod, final int modeNumber, final byte[] ivByte, final BaseListener listener) throws Exception {
        /*****有效性校验——start*****/
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(uuid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyname)
                || listener == null || encData == null || encData.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        /****有效性校验——end*****/
        ASN1InputStream derin = new ASN1InputStream(encData);
        //第一层结构
        ASN1Sequence occuPublicKey = (ASN1Sequence)derin.readObject();
        //第二层结构
        ASN1Sequence ciphereData = (ASN1Sequence)occuPublicKey.getObjectAt(1);
        //取出对称加密后的密钥数据
        byte[] data1 = ((DERBitString)occuPublicKey.getObjectAt(3)).getBytes();
        if(data1==null||data1.length==0) throw new Exception("parse digital envelope error.");
        //c1和秘文拼装到一起
        DERInteger c1x = (DERInteger)ciphereData.getObjectAt(0);
        DERInteger c1y = (DERInteger)ciphereData.getObjectAt(1);
        DEROctetString c3 = (DEROctetString)ciphereData.getObjectAt(2);
        DEROctetString secrectData = (DEROctetString)ciphereData.getObjectAt(3);
        byte[] c1xBy = Util.byteConvert32Bytes(c1x.getValue());
        byte[] c1yBy = Util.byteConvert32Bytes(c1y.getValue());
        byte[] c1c3By = new byte[96 + secrectData.getOctets().length];
        System.arraycopy(c1xBy, 0, c1c3By, 0, 32);
        System.arraycopy(c1yBy, 0, c1c3By, 32, 32);
        System.arraycopy(c3.getOctets(), 0, c1c3By, 64, 32);
        System.arraycopy(secrectData.getOctets(), 0, c1c3By, 96, secrectData.getOctets().length);
        byte[] c1c3 = c1c3By;
        String pin = pinForServer(oldPin, keyname);
        String pinWithoutEnc = pin;
        String pinAfterEnc = keyForClientEncDec(oldPin, keyname);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinWithoutEnc) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinAfterEnc)) {
            listener.onError("0X00880000");//必要的参数为空
            return;
        }
        //取账号文件中的私钥D并解密
        String dBase64Enc = analyzeEncryptedString(keyname, pinAfterEnc);
        if (dBase64Enc.isEmpty()) {
            listener.onError("0X00310000");//私钥解密失败
            return;
        }
        byte[] d = BusinessLocalPublicUtils.base64decode(dBase64Enc);
        //d解密信封中的第一段秘文
        byte[] c2 = clientDecrypt(d, c1c3);
        if (c2 == null || c2.length == 0) {
            listener.onError("0X00820000");//第一段秘文解密失败
            return;
        }
        final String secondCiphertext = BusinessLocalPublicUtils.base64encode(c2);
        SocketRequestPresenter presenter = new SocketRequestPresenter(mContext);
        presenter.decryptSM2data(uuid, sessionid, deviceid, keyname, pin, secondCiphertext, BusinessLocalPublicUtils.getId(mContext, keyname),
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        /*******服务端返回成功************************/
                        SocketResponseSM2Form ret = (SocketResponseSM2Form) response;

                        String secondciphertextStr = ret.Data.responseInfo.secondCipher;//取第二段秘文
                        if (secondciphertextStr == null || secondciphertextStr.isEmpty()) {
                            sendMessage(101, "0X00830000");//服务端返回数据为空
                            return;
                        }
                        byte[] secondciphertext = BusinessLocalPublicUtils.base64decode(secondciphertextStr);
                        if (secondciphertext == null || secondciphertext.length == 0) {
                            sendMessage(101, "0X00400000");//类型转换失败
                            return;
                        }
                        //合并服务端返回的第二段秘文解密
                        byte[] finalDecData = combineDecrypt(secondciphertext, c1c3);
                        if (finalDecData == null || finalDecData.length == 0) {
                            sendMessage(101, "0X00840000");//解密失败
                            return;
                        }
                        //对称加密算法供选择 AES 类型标示 0X0040   国密SM4对称加密算法 0X0041
                        byte[] keyRes = null;
                        if (modeNumber != 0x30 && modeNumber != 0x31) {
                            sendMessage(101, "0X00a30000");//不支持的加密模式
                            return;
                        }
                        if (encryptmethod != 0x40 && encryptmethod != 0x41) {
                            sendMessage(101, "0X00a20000");//不支持的对称加密算法
                            return;
                        }
                        if (encryptmethod == 0x40)//aes 256解密
                        {
                            if (modeNumber == 0x30)//ECB
                            {
                                try {
                                    keyRes = EncAndDec.aesDecryptECB(data1, finalDecData, 32);
                                } catch (Exception e) {
                                }
                            }
                            if (modeNumber == 0x31)//CBC
                            {
                                try {
                                    keyRes = EncAndDec.aesDecryptCBC(data1, finalDecData, ivByte, 32);
                                } catch (Exception e) {
                                }
                            }
                        }
                        if (encryptmethod == 0x41)//国密SM4解密
                        {
                            if (modeNumber == 0x30)//ECB
                            {
                                try {
                                    keyRes = EncAndDec.sm4DecryptECB(data1, finalDecData);
                                } catch (Exception e) {
                                }
                            }
                            if (modeNumber == 0x31)//CBC
                            {
                                try {
                                    keyRes = EncAndDec.sm4DecryptCBC(data1, finalDecData, ivByte);
                                } catch (Exception e) {
                                }
                            }
                        }
                        if (keyRes != null && keyRes.length != 0) {
                            if (keyRes.length == 32) {
                                sendMessage(100, BusinessLocalPublicUtils.base64encode(keyRes));
                            } else if (keyRes.length == 33 && keyRes[0] == 0) {
                                byte[] keyResFinal = new byte[32];
                                System.arraycopy(keyRes, 1, keyResFinal, 0, 32);
                                sendMessage(100, BusinessLocalPublicUtils.base64encode(keyResFinal));
                            } else {
                                sendMessage(101, "0X00B10000");//解密失败
                            }

                        } else {
                            sendMessage(101, "0X00a10000");//解密失败
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData error) {
                        sendMessage(101, error.result);
                    }
                });

        backListenBaseListener(listener);
    }

    /**
     * 国标数字信封解密，结果通过sendMessage返回对称密钥
     */
    public void decGBDigitalEnvelopeClient1(String uuid, String sessionid, String deviceid, String keyname, String oldPin, byte[] encData,
                                            int encryptmethod, final int modeNumber, final byte[] ivByte, final BaseListener listener) throws Exception {
        /*****有效性校验——start*****/
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(uuid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyname)
                || listener == null || encData == null || encData.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        /****有效性校验——end*****/
        ASN1InputStream derin = new ASN1InputStream(encData);
        //第一层结构
        ASN1Sequence occuPublicKey = (ASN1Sequence)derin.readObject();
        //第二层结构
        ASN1Sequence ciphereData = (ASN1Sequence)occuPublicKey.getObjectAt(1);
        //取出对称加密后的密钥数据
        byte[] data1 = ((DERBitString)occuPublicKey.getObjectAt(3)).getBytes();
        if(data1==null||data1.length==0) throw new Exception("parse digital envelope error.");
        //c1和秘文拼装到一起
        DERInteger c1x = (DERInteger)ciphereData.getObjectAt(0);
        DERInteger c1y = (DERInteger)ciphereData.getObjectAt(1);
        DEROctetString c3 = (DEROctetString)ciphereData.getObjectAt(2);
        DEROctetString secrectData = (DEROctetString)ciphereData.getObjectAt(3);
        byte[] c1xBy = Util.byteConvert32Bytes(c1x.getValue());
        byte[] c1yBy = Util.byteConvert32Bytes(c1y.getValue());
        byte[] c1c3By = new byte[96 + secrectData.getOctets().length];
        System.arraycopy(c1xBy, 0, c1c3By, 0, 32);
        System.arraycopy(c1yBy, 0, c1c3By, 32, 32);
        System.arraycopy(c3.getOctets(), 0, c1c3By, 64, 32);
        System.arraycopy(secrectData.getOctets(), 0, c1c3By, 96, secrectData.getOctets().length);
        byte[] c1c3 = c1c3By;
        String pin = pinForServer(oldPin, keyname);
        String pinWithoutEnc = pin;
        String pinAfterEnc = keyForClientEncDec(oldPin, keyname);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinWithoutEnc) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinAfterEnc)) {
            listener.onError("0X00880000");//必要的参数为空
            return;
        }
        //取账号文件中的私钥D并解密
        String dBase64Enc = analyzeEncryptedString(keyname, pinAfterEnc);
        if (dBase64Enc.isEmpty()) {
            listener.onError("0X00310000");//私钥解密失败
            return;
        }
        byte[] d = BusinessLocalPublicUtils.base64decode(dBase64Enc);
        //d解密信封中的第一段秘文
        byte[] c2 = clientDecrypt(d, c1c3);
        if (c2 == null || c2.length == 0) {
            listener.onError("0X00820000");//第一段秘文解密失败
            return;
        }
        final String secondCiphertext = BusinessLocalPublicUtils.base64encode(c2);
        SocketRequestPresenter presenter = new SocketRequestPresenter(mContext);
        presenter.decryptSM2data(uuid, sessionid, deviceid, keyname, pin, secondCiphertext, BusinessLocalPublicUtils.getId(mContext, keyname),
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        /*******服务端返回成功************************/
                        SocketResponseSM2Form ret = (SocketResponseSM2Form) response;

                        String secondciphertextStr = ret.Data.responseInfo.secondCipher;//取第二段秘文
                        if (secondciphertextStr == null || secondciphertextStr.isEmpty()) {
                            sendMessage(101, "0X00830000");//服务端返回数据为空
                            return;
                        }
                        byte[] secondciphertext = BusinessLocalPublicUtils.base64decode(secondciphertextStr);
                        if (secondciphertext == null || secondciphertext.length == 0) {
                            sendMessage(101, "0X00400000");//类型转换失败
                            return;
                        }
                        //合并服务端返回的第二段秘文解密
                        byte[] finalDecData = combineDecrypt(secondciphertext, c1c3);
                        if (finalDecData == null || finalDecData.length == 0) {
                            sendMessage(101, "0X00840000");//解密失败
                            return;
                        }
                        //对称加密算法供选择 AES 类型标示 0X0040   国密SM4对称加密算法 0X0041
                        byte[] keyRes = null;
                        //ASN1
                        byte[] aesMsg2asn = null;

                        if (modeNumber != 0x30 && modeNumber != 0x31) {
                            sendMessage(101, "0X00a30000");//不支持的加密模式
                            return;
                        }
                        if (encryptmethod != 0x40 && encryptmethod != 0x41) {
                            sendMessage(101, "0X00a20000");//不支持的对称加密算法
                            return;
                        }
                        if (encryptmethod == 0x40)//aes 256解密
                        {
                            if (modeNumber == 0x30)//ECB
                            {
                                try {
                                    keyRes = EncAndDec.aesDecryptECB(data1, finalDecData, 32);
                                } catch (Exception e) {
                                }
                            }
                            if (modeNumber == 0x31)//CBC
                            {
                                try {
                                    keyRes = EncAndDec.aesDecryptCBC(data1, finalDecData, ivByte, 32);
                                } catch (Exception e) {
                                }
                            }
                        }
                        if (encryptmethod == 0x41)//国密SM4解密
                        {
                            if (modeNumber == 0x30)//ECB
                            {
                                try {
                                    keyRes = EncAndDec.sm4DecryptECB(data1, finalDecData);
                                } catch (Exception e) {
                                }
                            }
                            if (modeNumber == 0x31)//CBC
                            {
                                try {
                                    keyRes = EncAndDec.sm4DecryptCBC(data1, finalDecData, ivByte);
                                } catch (Exception e) {
                                }
                            }
                        }
                        if (keyRes != null && keyRes.length != 0) {
                            if (keyRes.length == 32) {
                                sendMessage(100, BusinessLocalPublicUtils.base64encode(keyRes));
                                return;
                            } else if (keyRes.length == 33 && keyRes[0] == 0) {
                                byte[] keyResFinal = new byte[32];
                                System.arraycopy(keyRes, 1, keyResFinal, 0, 32);
                                sendMessage(100, BusinessLocalPublicUtils.base64encode(keyResFinal));
                                return;
                            } else if (keyRes.length > 140) {
                                ASN1Sequence keysequence1  = null;
                                try {
                                    //第一层字节数组
                                    ASN1InputStream ain1 = new ASN1InputStream(keyRes);
                                    ASN1Sequence seq1 = (ASN1Sequence)ain1.readObject();
                                    DEROctetString msg2 = (DEROctetString)seq1.getObjectAt(2);
                                    aesMsg2asn = msg2.getOctets();

                                    //第二层字节数组
                                    ASN1InputStream ain2 = new ASN1InputStream(aesMsg2asn);
                                    keysequence1 = (ASN1Sequence)ain2.readObject();

                                } catch (Exception e) {
                                }
                                if(null == keysequence1) {
                                    sendMessage(101, "0X00B10000");//解密失败
                                    return;
                                }
                                byte[] retsymkey = null;
                                try{
                                    DERInteger aesew = (DERInteger) keysequence1.getObjectAt(1);
                                    retsymkey = aesew.getValue().toByteArray();
                                } catch (Exception e) {
                                }
                                if(null != retsymkey && retsymkey.length == 32) {
                                    sendMessage(100, BusinessLocalPublicUtils.base64encode(retsymkey));
                                    return;
                                } else if(null != retsymkey && retsymkey.length == 33 && retsymkey[0] == 0) {
                                    byte[] keyResFinal = new byte[32];
                                    System.arraycopy(retsymkey, 1, keyResFinal, 0, 32);
                                    sendMessage(100, BusinessLocalPublicUtils.base64encode(keyResFinal));
                                    return;
                                }
                                sendMessage(101, "0X00B10000");//解密失败
                                return;
                            } else {
                                sendMessage(101, "0X00B10000");//解密失败
                            }

                        } else {
                            sendMessage(101, "0X00a10000");//解密失败
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData error) {
                        sendMessage(101, error.result);
                    }
                });

        backListenBaseListener(listener);
    }
}
