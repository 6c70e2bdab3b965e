package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import com.owca.asn1.ASN1InputStream;
import com.owca.asn1.ASN1Sequence;
import com.owca.asn1.DERBitString;
import com.owca.asn1.DERInteger;
import com.owca.asn1.DEROctetString;
import com.quatetix.engine.sm.SM3Digest;
import com.quatetix.engine.util.Util;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.presenter.SocketRequestPresenter;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;

public class RequestMethodSM2 {
    private Context mContext;
    private Map<String,String> headers=null;
    public void decDataAndGetEncKeyBX(final String appID, final String appSecret, final String token, final String userName, String password, byte[] data, final BaseListener baseListener) throws Exception{

        if( BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || baseListener == null
                || data == null
                || data.length == 0)
        {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // The CA id is taken from the user name prefix and picks the envelope format. 10001
        // expects a DER envelope, 10002 expects a length-prefixed raw layout, and any other id
        // throws.
        String caId = getBXCaIdFromUsername(userName);
        if(caId.equals("10001") ){
            // Element 1 of the outer sequence holds the structured SM2 ciphertext and element 3
            // holds the symmetrically encrypted content. A different layout fails here with a
            // ClassCastException.
            ASN1Sequence ASN1Sequence_SM2Envelope = (ASN1Sequence) new ASN1InputStream(data).readObject();
            ASN1Sequence SM2Envelope = (ASN1Sequence) ASN1Sequence_SM2Envelope.getObjectAt(1);
            byte[] encContent = ((DERBitString) ASN1Sequence_SM2Envelope.getObjectAt(3)).getBytes();
            if(encContent == null || encContent.length == 0){
                throw new Exception("parse digital envelope error.");
            }
            DERInteger C1x = (DERInteger) SM2Envelope.getObjectAt(0);
            DERInteger C1y = (DERInteger) SM2Envelope.getObjectAt(1);
            DEROctetString C3 = (DEROctetString) SM2Envelope.getObjectAt(2);
            DEROctetString C2 = (DEROctetString) SM2Envelope.getObjectAt(3);

            // raw ciphertext layout: C1x || C1y || C3 || C2
            byte[] baseData = new byte[96+C2.getOctets().length];
            // C1x and C1y are padded or trimmed to 32 bytes each so every field sits at a fixed
            // offset, whatever minimal length the DER integers had.
            System.arraycopy(Util.byteConvert32Bytes(C1x.getValue()), 0, baseData, 0, 32);
            System.arraycopy(Util.byteConvert32Bytes(C1y.getValue()), 0, baseData, 32, 32);
            // C3 is copied as exactly 32 bytes, the size of an SM3 digest; a shorter octet string
            // would make this copy throw.
            System.arraycopy(C3.getOctets(), 0, baseData, 64, 32);
            System.arraycopy(C2.getOctets(), 0, baseData, 96, C2.getOctets().length);
            String pinForServer = pinForServer(password,userName);

            String k1 = keyForClientEncDec(password,userName);

            // The non-short-circuit | evaluates both checks; either value being empty reports
            // 0X00880000 and no request is sent.
            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinForServer)|BusinessLocalPublicUtils.parameterIsEmptyOrNull(k1)){
                baseListener.onError("0X00880000");
            }else {
                String localUuid = analyzeEncryptedString(userName, k1);
                // An empty uuid means the stored random value is missing, failed to decrypt, or
                // belongs to another device id.
                if(localUuid.isEmpty()){
                    baseListener.onError("0X00310000");
                }else {
                    byte[] deskey = clientDecrypt(BusinessLocalPublicUtils.base64decode(localUuid),baseData);
                    if(deskey == null || deskey.length == 0){
                        baseListener.onError("0X00820000");
                    }else {
                        String deskey_base64 = BusinessLocalPublicUtils.base64encode(deskey);
                        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);

                        // Both the server PIN hash and the locally decrypted key go with the
                        // ciphertext; the result arrives through sendMessage, not through the
                        // return value.
                        socketRequestPresenter.decryptBXEnvelopeSM2data(appID, appSecret, token,
                                userName, pinForServer, deskey_base64, BusinessLocalPublicUtils.base64encode(baseData),
                                BusinessLocalPublicUtils.getId(mContext,userName), new SocketResponseListener() {
                            @Override
                            public void onSuccess(Object responseForm) {
                                sendMessage(100, "");
                            }

                            @Override
                            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                                sendMessage(101, socketResponseData.result);
                            }
                        });
                        // Called after the async request has started, so it must be ready to pick
                        // up the 100/101 message whenever it arrives.
                        backListenBaseListener(baseListener);
                    }

                }
            }
        }else if(caId.equals("10002") ){
            if(data.length <= 4){
                throw new Exception("parameter error.");
            }
            // 4-byte little-endian length, that many bytes, then the SM2 ciphertext
            int num1 = BusinessLocalPublicUtils.byteArrayToInt_LE(Arrays.copyOf(data, 4));
            // Rejects a length of zero or less, a length that leaves fewer than 96 bytes plus one
            // block for the ciphertext, and any split where either part is not a multiple of 16.
            // With 148 bytes of data and num1 = 32, the ciphertext is 148 - 4 - 32 = 112 bytes,
            // which is 96 + 16 and passes.
            if(num1 <=0 || num1 >= data.length-4-96 || (data.length-num1-4-96)%16 != 0 || num1%16!= 0){
                throw new Exception("parameter error.");
            }
            byte[] new_data = new byte[num1];
            System.arraycopy(data, 4, new_data, 0, num1);
            // The ciphertext runs from offset num1 + 4 to the end, so its length is the total
            // minus the prefix and the leading segment.
            byte[] new_data2 = new byte[data.length-4-num1];
            System.arraycopy(data, num1+4, new_data2, 0, data.length-4-num1);

            String pinForServer = pinForServer(password,userName);

            String k1 = keyForClientEncDec(password,userName);

            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinForServer)|BusinessLocalPublicUtils.parameterIsEmptyOrNull(k1)){
                baseListener.onError("0X00880000");
            }else {
                String localUuid = analyzeEncryptedString(userName, k1);
                if(localUuid.isEmpty()){
                    baseListener.onError("0X00310000");
                }else {
                    byte[] deskey = clientDecrypt(BusinessLocalPublicUtils.base64decode(localUuid),new_data2);
                    if(deskey == null || deskey.length == 0){
                        baseListener.onError("0X00820000");
                    }else {
                        String deskey_base64 = BusinessLocalPublicUtils.base64encode(deskey);
                        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);

                        socketRequestPresenter.decryptBXEnvelopeSM2data(appID, appSecret, token,
                                userName, pinForServer, deskey_base64, BusinessLocalPublicUtils.base64encode(new_data2),
                                BusinessLocalPublicUtils.getId(mContext,userName), new SocketResponseListener() {
                            @Override
                            public void onSuccess(Object responseForm) {
                                sendMessage(100, "");
                            }

                            @Override
                            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                                sendMessage(101, socketResponseData.result);
                            }
                        });
                        backListenBaseListener(baseListener);
                    }

                }
            }
        }else {
            throw new Exception("unknown CA error.");
        }

    }

    /**
     * Needs a name longer than six characters whose sixth character is an underscore. For example,
     * "10001_alice" gives "10001". Any other shape, including null, throws.
     */
    static String getBXCaIdFromUsername(String userName) throws Exception{
        try {
            if (userName != null && userName.length() > 6) {
                String ca = userName.substring(0, 6);
                if (ca.endsWith("_")) {
                    String caId = ca.substring(0,5);
                    return caId;
                }
            }
        }catch (Exception e){

        }
        throw new Exception("username is illegal.");
    }

    /**
     * Only a hash of password + userName goes to the server; the raw password does not. A blank or
     * missing cert in the reply is reported as 0X00110000.
     */
    public void genCert(final String appID,final String appSecret,final String token,
                         final String userName, String password, final BaseListener baseListener) throws Exception{
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(password) ||
                baseListener == null)
        {
            throw new Exception("parameterIsEmptyOrNull");
        }
        String pinForServer = pinForServer(password,userName);
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.genCertSM2(appID,appSecret,token,userName,pinForServer, BusinessLocalPublicUtils.getId(mContext,userName),new SocketResponseListener() {
            @Override
            public void onSuccess(Object responseForm) {
                SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) responseForm;
                String cert = socketResponseForm.Data.responseInfo.cert;
                if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert)){
                    sendMessage(101, "0X00110000");
                }else {
                    sendMessage(100, cert);
                }

            }
            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                sendMessage(101, socketResponseData.result);
            }
        });
        backListenBaseListener(baseListener);
    }

    /**
     * Unlike genCert, this passes the password to the presenter as given, without hashing it
     * through pinForServer.
     */
    public void genCertSM2WithP10Info(final String appID,final String appSecret,final String token,
                                       final String userName, String password, UserInfoForP10Data userInfo, final BaseListener baseListener) throws Exception{
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(password) ||
                userInfo == null||
                baseListener == null)
        {
            throw new Exception("parameterIsEmptyOrNull");
        }
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.genCertSM2WithP10Info(appID,appSecret,token,userName,password,userInfo, BusinessLocalPublicUtils.getId(mContext,userName),new SocketResponseListener() {
            @Override
            public void onSuccess(Object responseForm) {
                SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) responseForm;
                String cert = socketResponseForm.Data.responseInfo.cert;
                if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert)){
                    sendMessage(101, "0X00110000");
                }else {
                    sendMessage(100, cert);
                }
            }
            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                sendMessage(101, socketResponseData.result);
            }
        });
        backListenBaseListener(baseListener);
    }

    public void generateKeyAndCert(String appID,String appSecret,String token,
                                  final String userName, String password, final CertBusData businessInfo, BaseCertListener basecertListener) throws Exception{
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(password) ||
                basecertListener == null)
        {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Creates the local key pair (d1, p1). Only the public point p1 is sent; d1 is kept and
        // saved only after the server answers.
        byte[] d1p1 = getD1AndP1();
        CUSCertResponseData csBase = new CUSCertResponseData();
        if(d1p1 ==null || d1p1.length == 0)
        {
            csBase.errorCode = "0X00860000";
            basecertListener.onCertError(csBase);
        }
        else {
            EccKeyPair keyPair = null;
            // A key pair that cannot be parsed leaves keyPair null and is reported with the same
            // 0X00860000 as an empty result.
            try {
                keyPair = new EccKeyPair(d1p1);
            } catch (Exception e) {
            }
            if (keyPair == null || keyPair.getD() == null || keyPair.getD().length == 0 || keyPair.getEccPoint().toByte() == null || keyPair.getEccPoint().toByte().length == 0) {
                csBase.errorCode = "0X00860000";
                basecertListener.onCertError(csBase);
            } else {
                final String d1 = BusinessLocalPublicUtils.base64encode(keyPair.getD());
                String p1 = BusinessLocalPublicUtils.base64encode(keyPair.getEccPoint().toByte());
                final String android_id = BusinessLocalPublicUtils.getId(mContext, userName);
                String pinForServer = pinForServer(password, userName);
                final String k1 = keyForClientEncDec(password, userName);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pinForServer) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(k1)) {
                    csBase.errorCode = "0X00880000";
                    basecertListener.onCertError(csBase);
                } else {
                    SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
                    socketRequestPresenter.generateKeyAndCertSM2(appID, appSecret, token, userName, pinForServer, p1, android_id, businessInfo, new SocketResponseListener() {
                        @Override
                        public void onSuccess(Object responseForm) {
                            SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) responseForm;
                            String p = socketResponseForm.Data.responseInfo.p;
                            if (p != null &&!p.isEmpty()) {
                                // Local key material is saved, encrypted under k1, only when the
                                // server returns a non-empty p. A failed save is reported as
                                // 0X00300000 even though the server side has succeeded.
                                if (saveDAndP(userName, k1, d1, android_id, p)) {
                                    CUSCertResponseData csData = new CUSCertResponseData();
                                    csData.errorCode = socketResponseForm.Data.result;
                                    csData.errorMsg = socketResponseForm.Data.msg;
                                    csData.cert = socketResponseForm.Data.responseInfo.cert;
                                    csData.publicKey = p;
                                    sendCusCertMessage(100, csData);
                                } else {
                                    CUSCertResponseData csData = new CUSCertResponseData();
                                    csData.errorCode = "0X00300000";
                                    sendCusCertMessage(101, csData);
                                }
                            } else {
                                CUSCertResponseData csData = new CUSCertResponseData();
                                csData.errorCode = "0X00200000";
                                sendCusCertMessage(101, csData);
                            }
                        }

                        @Override
                        public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                            CUSCertResponseData csData = new CUSCertResponseData();
                            csData.errorCode = socketResponseData.result;
                            csData.errorMsg = socketResponseData.msg;
                            sendCusCertMessage(101, csData);
                        }
                    });
                    backListenBaseCusCertListener(basecertListener);
                }
            }
        }
    }

    /**
     * No password or PIN is involved; the request relies on the token and device id alone.
     */
    public void updateCusCert(String appID,String appSecret, String token, final String userName, CertBusData businessInfo, BaseCertListener basecertListener) throws Exception{
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID) ||
            BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                basecertListener == null)
        {
            throw new Exception("parameterIsEmptyOrNull");
        }

        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.updateCertSM2(appID, appSecret, token, userName, BusinessLocalPublicUtils.getId(mContext,userName), businessInfo, new SocketResponseListener() {
            @Override
            public void onSuccess(Object responseForm) {
                SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) responseForm;
                String cert = socketResponseForm.Data.responseInfo.cert;
                if (cert!= null && !cert.isEmpty()) {

                    CUSCertResponseData csData = new CUSCertResponseData();
                    csData.errorCode = socketResponseForm.Data.result;
                    csData.cert = socketResponseForm.Data.responseInfo.cert;
                    sendCusCertMessage(100, csData);
                } else {
                    CUSCertResponseData csData = new CUSCertResponseData();
                    // Lowercase "0x" code, unlike most codes in this class.
                    csData.errorCode= "0x00000061";
                    sendCusCertMessage(101, csData);
                }

            }
            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                CUSCertResponseData csData = new CUSCertResponseData();
                csData.errorCode = socketResponseData.result;
                csData.errorMsg = socketResponseData.msg;
                sendCusCertMessage(101, csData);
            }
        });
        backListenBaseCusCertListener(basecertListener);
    }



    public void importP10(String appID,String appSecret,String token,
                          final String userName, String password, String p10, final BaseListener baseListener) throws Exception {
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(p10) ||
                baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        String pinForServer = pinForServer(password,userName);
        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);
        socketRequestPresenter.importP10SM2(appID, appSecret, token, userName, pinForServer, p10, BusinessLocalPublicUtils.getId(mContext, userName), new SocketResponseListener() {
            @Override
            public void onSuccess(Object responseForm) {
                sendMessage(100, "");
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                sendMessage(101,socketResponseData.result);
            }
        });
        backListenBaseListener(baseListener);
    }

    /**
     * The username acts as a salt, so the same PIN gives different hashes for different users.
     */
    public String pinForServer(String pin,String username) {
        String s = pin + username;
        return hashText(s);
    }

    /**
     * Tries the pin_process resource and defaults to the PIN when that lookup fails. The "0"
     * separator keeps this hash different from pinForServer for the same inputs. With the flag
     * off, the key depends on the device id instead of the PIN.
     */
    public String keyForClientEncDec(String pin, String username) {
        String s;
        boolean isUsePin=true;
        try {
            isUsePin=mContext.getResources().getBoolean(R.bool.pin_process);
        }catch (Exception e){

        }
        if(isUsePin) {
            s = pin + "0" + username;
        }else {
            s=BusinessLocalPublicUtils.getId(mContext, username) + username;
        }
        return hashText(s);
    }



    private byte[] getD1AndP1() {
        return clientRegister(null);
    }

    private byte[] getK1AndQ1() {
        return clientBusiness(null);
    }

    /**
     * Returns the Base64 of the 32-byte SM3 digest of the UTF-8 text, which is always 44
     * characters.
     */
    public static String hashText(String context) {
        byte[] src = context.getBytes(Charset.forName("utf-8"));
        byte[] result = new byte[32];
        SM3Digest sm3Digest = new SM3Digest();
        sm3Digest.update(src, 0, src.length);
        sm3Digest.doFinal(result, 0);
        return BusinessLocalPublicUtils.base64encode(result);
    }

    private String analyzeEncryptedStringGetAndroid(String ses,String userName,String k1) {
        String androidStr=BusinessLocalPublicUtils.getId(mContext,userName);
        String andToDe = BusinessLocalPublicUtils.decrypt(ses,k1.substring(0,16));
        if(andToDe==null||andToDe.isEmpty()){
            return "";
        }
        String android = andToDe.substring(andToDe.length()-androidStr.length(), andToDe.length());
        return android;
    }


    /**
     * Returns the local uuid only when the decrypted text ends with this device's id; any other
     * case returns "". k1 must be at least 16 characters, and the first 16 are the decryption key.
     */
    private String analyzeEncryptedString(String userName,String k1) {
        HashMap<String,String> sesMap= BusinessLocalPublicUtils.readDenRandom(mContext, userName,"SM2",256);

        String androidStr=BusinessLocalPublicUtils.getId(mContext,userName);
        if(sesMap!=null) {
            // The map key is formed from the prefix plus the algorithm and bit size passed above.
            String andToDe = BusinessLocalPublicUtils.decrypt(sesMap.get("DenrandomSM2256"), k1.substring(0, 16));
            if(andToDe==null||andToDe.isEmpty()){
                return "";
            }

            // decrypted value is the local uuid followed by the device id
            String android = andToDe.substring(andToDe.length() - androidStr.length(), andToDe.length());
            // Binds the stored secret to this device: a value copied from another device decrypts
            // to a different suffix and is rejected.
            if (androidStr.equals(android)) {
                String localUuid = andToDe.substring(0, andToDe.length() - androidStr.length());
                return localUuid;
            }
        }
        return "";
    }

    private byte[] getSignature(
            byte[] content,
            byte[] userId,
            byte[] D1,
            byte[] P1x,
            byte[] P1y
    ) {
        EccKeyPair keyPair = new EccKeyPair();
        keyPair.setBits(256);
        keyPair.setD(D1);
        keyPair.setX(P1x);
        keyPair.setY(P1y);
        byte[] out = combineSign(content, userId, keyPair.toByte());
        return out;
    }

    private boolean getVerifyResult(byte[] signature, byte[] content, byte[] publicKey) {
        return verify(content, signature, publicKey);
    }


    /**
     * The key counts as present only if the locally stored public key equals the server's copy and
     * the local key material also exists. A mismatch gives 0X00330000 and missing material gives
     * 0X00320000.
     */
    public void keyExist(final String userName, String appID, String appSecret, BaseListener baseListener) throws Exception{
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                baseListener == null)
        {
            throw new Exception("parameterIsEmptyOrNull");
        }
        final String publicKey;
        HashMap<String,String> pubMap= BusinessLocalPublicUtils.readPubKey(mContext, userName,"SM2",256);
        if(pubMap!=null){
            publicKey= pubMap.get("PUBKEYSM2256");
        }else {
            publicKey = null;
        }

        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(publicKey)){
            baseListener.onError("0X00310000");
        }else {
            PostModelimpl postModelimpl = new PostModelimpl(mContext,appID,appSecret);
            // Headers are null unless set elsewhere and are passed on as they are.
            postModelimpl.setHeaders(this.headers);
            postModelimpl.getPubKey(userName,256,"SM2", new IInfoListener() {
                @Override
                public void onSuccess(InfoBaseDataBean infoBaseDataBean) {
                    String serverKey =  infoBaseDataBean.info.publicKey;
                    if (publicKey.equals(serverKey)) {
                        if(BusinessLocalPublicUtils.localKeyExist(mContext,userName,"SM2",256)) {
                            sendMessage(100, publicKey);
                        }else {
                            sendMessage(101, "0X00320000");
                        }
                    } else {
                        sendMessage(101, "0X00330000");
                    }
                }

                @Override
                public void onError(String errorCode) {
                    sendMessage(101, errorCode);
                }
            });
        }
        backListenBaseListener(baseListener);
    }


    /**
     * Moves the serialized key data into the other storage. Both results of the write go to
     * onSuccess, with 0X00310000 marking a failed write; only missing source data goes to onError.
     */
    public void MoveKeyFromOouToIn(final String userName,BaseListener baseListener)throws Exception{
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                baseListener == null)
        {
            throw new Exception("parameterIsEmptyOrNull");
        }
        Map<String, String> sKMap=(Map<String, String>) BusinessLocalPublicUtils.readSerializeDataAndroid11ForMove(mContext,userName);
        if(sKMap!=null&&sKMap.size()>0) {
            if(BusinessLocalPublicUtils.serializeDataAndroid11(mContext,userName,(Map<String, String>) sKMap)){
                baseListener.onSuccess("0x00000000");
            }else{
                baseListener.onSuccess("0X00310000");
            }

        }else{
            baseListener.onError("0X00320000");
        }

        backListenBaseListener(baseListener);
    }

}
