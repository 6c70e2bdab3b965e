package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.EncAndDec;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCounterListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.GenCertZXListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.presenter.SocketRequestPresenter;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;

/**
 * RequestMethodSM2 provides the SM2 key, PIN and certificate operations of the SDK.
 */
public class RequestMethodSM2 {

    // Handlers are empty until a listener is registered
    // 默认处理的handler为空
    private BaseHandler mNormalHandler = null;
    private BatchSignHandler mBatchHandler = null;
    private Map<String, String> headers = null;

    private Context mContext;




    /**
     * Handler that forwards results to a BaseListener through its onSuccess and onError callbacks
     * 将结果转发给BaseListener的handler，封装了onSuccess和onError回调
     */
    private static class BaseHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final BaseListener mBaseListener;

        // Handler initialization
        // 初始化handler
        BaseHandler(Context context, BaseListener baseListener) {
            mContextWeakReference = new WeakReference<Context>(context);

            mBaseListener = baseListener;
        }

        @Override
        public void handleMessage(Message msg) {
            final Context context = mContextWeakReference.get();
            if (context == null) {
                return;
            }

            switch (msg.what) {
                case 100: {
                    // method call succeeded, transfer result object
                    // 方法调用成功，传递结果对象
                    try {
                        mBaseListener.onSuccess((String) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 101: {
                    // method call failed, return error
                    // 方法调用失败，返回错误
                    mBaseListener.onError((String) msg.obj);
                }
                break;
            }
        }
    }

    /**
     * Handler that forwards batch signing results
     * 批量签名回调handler
     */
    private static class BatchSignHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final BatchSignListener mBatchSignListener;

        // Handler initialization
        // 初始化handler
        BatchSignHandler(Context context, BatchSignListener batchSignListener) {
            mContextWeakReference = new WeakReference<Context>(context);

            mBatchSignListener = batchSignListener;
        }

        @Override
        public void handleMessage(Message msg) {
            final Context context = mContextWeakReference.get();
            if (context == null) {
                return;
            }

            switch (msg.what) {
                case 100: {
                    // method call succeeded, transfer result object
                    // 方法调用成功，传递结果对象
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> hashMap = null;
                    try {
                        hashMap = (HashMap<String, String>) msg.obj;
                    } catch (Exception e) {
                        hashMap = null;
                    }

                    // method call returned correct data
                    // 方法调用返回了正确的数据
                    if (hashMap != null) {
                        mBatchSignListener.onSuccess(hashMap);
                    } else {
                        // method call failed, unknown reason
                        // 方法调用失败，未知的原因
                        mBatchSignListener.onError(0, "0X00440000");
                    }
                }
                break;
                case 101: {
                    mBatchSignListener.onError(msg.arg1, (String) msg.obj);
                }
                break;
            }
        }
    }

    /**
     * Handler that forwards results together with a counter to a BaseCounterListener
     * 将结果和计数转发给BaseCounterListener的handler
     */
    private static class CounterHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final BaseCounterListener mCounterListener;

        // Handler initialization
        // 初始化handler
        CounterHandler(Context context, BaseCounterListener counterListener) {
            mContextWeakReference = new WeakReference<Context>(context);

            mCounterListener = counterListener;
        }

        @Override
        public void handleMessage(Message msg) {
            final Context context = mContextWeakReference.get();
            if (context == null) {
                return;
            }

            switch (msg.what) {
                case 100: {
                    // method call succeeded, transfer result object
                    // 方法调用成功，传递结果对象

                    mCounterListener.onSuccess(msg.arg1, (String) msg.obj);
                }
                break;
                case 101: {
                    // method call failed, return error
                    // 方法调用失败，返回错误
                    mCounterListener.onError(msg.arg1, (String) msg.obj);
                }
                break;
            }
        }
    }

    /**
     * Key migration (from Android 10 to Android 11)
     * @param username     current user account (user ID)
     * @param code         current user PIN code
     * @param baseListener callback for the result
     */
    public void keyMove(String username, String code, BaseListener baseListener) throws Exception {
        // detect if parameters are correctly entered
        //--检测参数是否正确录入
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(username) || baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        Map<String, String> mapKey = BusinessLocalPublicUtils.moveKeyAndroid10toAndroid11(mContext, username, code);

        if (mapKey != null && mapKey.size() > 0) {
            if (mapKey.keySet().contains("Denrandom") == true) {
                // get PIN Code for Server
                //--得到PIN Code for Server
                String pincodeForServer = pinForServer(code, username);

                // get the client key derived from the PIN
                //--得到pin码作为客户端密钥
                String pincodeForKeyOfClientEncDec = keyForClientEncDec(code, username);

                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pincodeForServer) == true
                        || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pincodeForKeyOfClientEncDec)==true) {
                    baseListener.onError("0X00880000");
                } else {
                    String valueAndroid = analyzeEncryptedStringGetAndroid(mapKey.get("Denrandom"), username, pincodeForKeyOfClientEncDec);

                    mapKey.put("ANDROIDID", valueAndroid);

                    // store hashmap
                    //--存储hashmap
                    BusinessLocalPublicUtils.serializeDataAndroid11(mContext, username, mapKey);

                    baseListener.onSuccess("0x00000000");
                }
            }
        } else {
            // method call failed
            // --方法调用失败
            baseListener.onError("0X00320000");
        }

        // register the callback interface
        backListenBaseListener(baseListener);
    }

    /**
     * Modify PIN code
     * Checks that the local public key matches the server's, verifies the old PIN with the server,
     * changes the PIN on the server and re-encrypts the local D with the key derived from the new PIN.
     * 校验本地公钥与服务端一致，验证旧PIN码，修改服务端PIN码，并用新PIN码派生的密钥重新加密本地的D
     *
     * @param username     current user's user ID
     * @param pin          current PIN code
     * @param newPin       new PIN code
     * @param baseListener callback for the result
     */
    public void changePin(String companyId, String packageName, String secretKey, String username, String pin, String newPin, BaseListener baseListener) throws Exception {

        // detect if parameters are correctly entered
        //检测参数是否正确录入
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username) == true
                || baseListener == null
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(newPin) == true) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // read the local public key
        // 读取本地公钥
        HashMap<String, String> pubKeyMap = BusinessLocalPublicUtils.readPubKey(mContext, username, "SM2", 256);
        final String localPubKey = pubKeyMap != null ? pubKeyMap.get("PUBKEYSM2256") : null;

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(localPubKey) == true) {
            baseListener.onError("0X00310000");
        } else {
            PostModelimpl postModelimpl = new PostModelimpl(mContext, companyId, secretKey);
            postModelimpl.setHeaders(headers);

            // compare the local public key with the one held by the server
            // 比较本地公钥与服务端公钥
            postModelimpl.getPubKey(username, 256, "SM2", new IInfoListener() {
                @Override
                public void onSuccess(InfoBaseDataBean infoBaseDataBean) {
                    if (localPubKey.equals(infoBaseDataBean.info.publicKey) == false) {
                        sendMessage(101, "0X00330000");
                        return;
                    }

                    if (BusinessLocalPublicUtils.localKeyExist(mContext, username, "SM2", 256) == false) {
                        sendMessage(101, "0X00320000");
                        return;
                    }

                    // PIN Code for Server of the current PIN
                    // 当前PIN码的PIN Code for Server
                    final String pinCodeForServer = pinForServer(pin, username);

                    SocketRequestPresenter checkPresenter = new SocketRequestPresenter(mContext);

                    checkPresenter.checkSM2Pin(companyId, packageName, secretKey, username, pinCodeForServer, BusinessLocalPublicUtils.getId(mContext, username), new SocketResponseListener() {
                        @Override
                        public void onSuccess(Object socketResponseForm) {
                            // decrypt D with the key derived from the current PIN
                            // 用当前PIN码派生的密钥解密D
                            String pinCodeForClientEncDec = keyForClientEncDec(pin, username);
                            final String dValue = analyzeEncryptedString(username, pinCodeForClientEncDec);

                            if (dValue.isEmpty() || BusinessLocalPublicUtils.base64decode(dValue) == null) {
                                sendMessage(101, "0X00400000");
                                return;
                            }

                            // PIN Code for Server of the new PIN
                            // 新PIN码的PIN Code for Server
                            String newPinCodeForServer = pinForServer(newPin, username);

                            SocketRequestPresenter changePresenter = new SocketRequestPresenter(mContext);

                            changePresenter.changeSM2Pin(companyId, packageName, secretKey, username, pinCodeForServer, newPinCodeForServer, BusinessLocalPublicUtils.getId(mContext, username), new SocketResponseListener() {
                                @Override
                                public void onSuccess(Object changeResponseForm) {
                                    String newPinCodeForClientEncDec = keyForClientEncDec(newPin, username);

                                    // store D encrypted with the new key
                                    // 用新密钥加密存储D
                                    if (saveDAfterChangePin(username, newPinCodeForClientEncDec, dValue, BusinessLocalPublicUtils.getId(mContext, username)) == true) {
                                        sendMessage(100, "");
                                    } else {
                                        sendMessage(101, "0X00300000");
                                    }
                                }

                                @Override
                                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                                    sendMessage(101, socketResponseData.result);
                                }
                            });
                        }

                        @Override
                        public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                            sendMessage(101, socketResponseData.result);
                        }
                    });
                }

                @Override
                public void onError(String errorCode) {
                    sendMessage(101, errorCode);
                }
            });

            backListenBaseListener(baseListener);
        }
    }

    /**
     * Reset PIN code
     * Sends the encrypted new PIN to the server, then re-encrypts the local D with the key derived from the new PIN.
     * 将加密后的新PIN码发送到服务端，然后用新PIN码派生的密钥重新加密本地的D
     *
     * @param username     current user's user ID
     * @param code         new PIN code
     * @param baseListener callback for the result
     */
    public void reSetPin(String productCode, String customerCode, String uniqueCode, String username, String code, BaseListener baseListener) throws Exception {

        // detect if parameters are correctly entered
        //检测参数是否正确录入
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(productCode) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username) == true
                || baseListener == null
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) == true) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // check that a local public key exists
        // 检查本地公钥是否存在
        HashMap<String, String> DMap = BusinessLocalPublicUtils.readPubKey(mContext, username, "SM2", 256);
        String _d = null;
        if (DMap != null) {
            _d = DMap.get("PUBKEYSM2256");
        }
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(_d) == true) {
            baseListener.onError("0X00310000");
        } else {
            // 获取client的pin加密解密，client根密钥
            //Get client's pin encryption and decryption client root key
            String pincodeForKeyOfClientEncDec = keyForClientEncDec("", username);

            // 获取原先的D
            // obtain the original D
            _d = analyzeEncryptedString(username, pincodeForKeyOfClientEncDec);

            if (BusinessLocalPublicUtils.localKeyExist(mContext, username, "SM2", 256) == true) {

                //get new encPIN for Server
                String sendPin = sendNewPinForSever(code, username);

                SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);

                String finalUsername = username;
                String finalCode = code;
                String finalD = _d;
                socketRequestPresenter.setSM2Pin(productCode, customerCode, uniqueCode, finalUsername, sendPin, BusinessLocalPublicUtils.getId(mContext, finalUsername), new SocketResponseListener() {

                    @Override
                    public void onSuccess(Object socketResponseForm) {
                        //get client encryption and decryption
                        //得到client加密解密
                        String pinCodeForClientEncDec = keyForClientEncDec(finalCode, finalUsername);

                        //--store D
                        if (saveDAfterChangePin(finalUsername, pinCodeForClientEncDec, finalD, BusinessLocalPublicUtils.getId(mContext, finalUsername)) == false) {
                            sendMessage(101, "0X00300000");//--方法调用失败
                        } else {
                            sendMessage(100, "");//--方法调用成功
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                        sendMessage(101, socketResponseData.result);//-- call method was unsuccessful and returned an error
                    }
                });

            } else {
                sendMessage(101, "0X00320000");//--方法调用失败
            }
        }

        backListenBaseListener(baseListener);//register the callback interface
    }

    /**
     * Encrypts the new PIN before it is sent to the server.
     * Algorithm: SM4 ECB with padding; the key is the first 16 bytes of base64decode(hashText(user ID + id))
     * 新密码加密算法 SM4 ECB，密钥为 base64decode（hashText（user ID + id））的前16字节
     *
     * @param code     new PIN code
     * @param username user ID
     * @return the encrypted PIN as base64
     */
    private String sendNewPinForSever(String code, String username) {

        //计算加密密钥
        //Calculate encryption key
        byte[] sm4EncryptKey = new byte[16];

        String id = BusinessLocalPublicUtils.getId(mContext, username);


        String origin = username + id;
        byte[] hashBytes = null;
        try {
            hashBytes = BusinessLocalPublicUtils.base64decode(hashText(origin));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.arraycopy(hashBytes, 0, sm4EncryptKey, 0, 16);

        byte[] encode = null;
        try {
            encode = EncAndDec.sm4EncryptECBWithPadding(code.getBytes(), sm4EncryptKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String encodeCode = "";

        encodeCode = BusinessLocalPublicUtils.base64encode(encode);

        return encodeCode;

    }

    /**
     * Verify PIN code
     *
     * @param username     the unique user ID of the current user
     * @param code         PIN code of the current user
     * @param baseListener callback for the result
     */
    public void verifySM2PIN(String productCode, String customerCode, String uniqueCode, String username, String code, BaseListener baseListener) throws Exception {
        //Detect if parameters are correctly entered
        //检测参数是否正确录入
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(productCode) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(username) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) == true
                || baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        //- Get the "PIN Code for Server" used for PIN code validation
        //--得到用于PIN码验证的 PIN Code for Server
        String pincodeForServer = pinForServer(code, username);

        // Get the client-side encryption client's root key
        final String pincodeForKeyOfClient = keyForClientEncDec(code, username);


        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pincodeForServer) == false
                && BusinessLocalPublicUtils.parameterIsEmptyOrNull(pincodeForKeyOfClient) == false) {

            SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);

            socketRequestPresenter.checkSM2Pin(productCode, customerCode, uniqueCode, username, pincodeForServer, BusinessLocalPublicUtils.getId(mContext, username), new SocketResponseListener() {
                @Override
                public void onSuccess(Object o) {
                    String analyzeStringResult = analyzeEncryptedString(username, pincodeForKeyOfClient);
                    byte[] keyBasedByte64Formate = BusinessLocalPublicUtils.base64decode(analyzeStringResult);

                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(analyzeStringResult) == true || keyBasedByte64Formate == null || keyBasedByte64Formate.length == 0) {
                        sendMessage(101, "0X00310000");
                    } else {
                        // method call succeeded
                        //--方法调用成功
                        sendMessage(100, "");
                    }
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData data) {
                    sendMessage(101, data.result);//-- call method was unsuccessful and returned an error
                }
            });

            // register the callback interface
            backListenBaseListener(baseListener);
        } else {
            baseListener.onError("0X00880000");
        }
    }

    /**
     * This method is for storing the user's signing certificate locally.
     *
     * @param account      用户唯一标志 ID
     * @param signCert     签名证书内容
     * @param baseListener callback for the result
     */
    public void saveSignCert(String account, String signCert, BaseListener baseListener) throws Exception {
        if (BusinessLocalPublicUtils.saveSignCert(mContext, account, signCert, "SM2", 256) == true) {
            baseListener.onSuccess("");
        } else {
            baseListener.onError("0X00300000");
        }
    }

    /**
     * This method is for reading the user's locally stored signing certificate.
     *
     * @param account      The unique user ID of the current user.
     * @param baseListener receives the signing certificate, or an error if none is stored
     */
    public void readSignCert(String account, BaseListener baseListener) throws Exception {
        HashMap<String, String> pubKeyHashMap = BusinessLocalPublicUtils.readSignCert(mContext, account, "SM2", 256);

        if (pubKeyHashMap == null) {
            // Return hashMap is empty
            baseListener.onError("0X00310000");
        } else {
            // get user signing certificate SignCertSM2256
            //--获取用户签名证书SignCertSM2256
            String pubKey = pubKeyHashMap.get("SignCertSM2256");
            if (pubKey.isEmpty()) {
                //returned string is empty
                //--返回的字符串为空
                baseListener.onError("0X00310000");
            } else {
                //Returned normal value, return certificate string
                //--返回了正常的值，返回证书string;
                baseListener.onSuccess(pubKey);
            }
        }
    }

    /**
     * Send information to handler
     * 发送消息到handler
     *
     * @param code           message id
     * @param string_message the main content of the message is a string
     */
    private void sendMessage(int code, String string_message) {
        if (mNormalHandler != null) {
            Message ioncMessage = new Message();
            ioncMessage.what = code;
            ioncMessage.obj = string_message;
            mNormalHandler.sendMessage(ioncMessage);
        }
    }

    private void sendMessage(int code, Object object_message) {
        if (mNormalHandler != null) {
            Message ioncMessage = new Message();
            ioncMessage.what = code;
            ioncMessage.obj = object_message;
            mNormalHandler.sendMessage(ioncMessage);
        }
    }

    private void sendMessageBatchError(int code, String string_message) {
        if (mBatchHandler != null) {
            Message ioncMessage = new Message();
            ioncMessage.what = 101;
            ioncMessage.obj = string_message;
            ioncMessage.arg1 = code;

            mBatchHandler.sendMessage(ioncMessage);
        }
    }

    private void sendMessageBatchSuccess(HashMap<String, String> function_Success) {
        if (mBatchHandler != null) {
            Message ioncMessage = new Message();
            ioncMessage.what = 100;
            ioncMessage.obj = function_Success;
            mBatchHandler.sendMessage(ioncMessage);
        }
    }

    private void sendMessageCounter(CounterHandler counterListener, int what, int counter, String errorMessage) {
        if (counterListener != null) {
            Message ioncMessage = new Message();
            ioncMessage.what = what;
            ioncMessage.obj = errorMessage;
            ioncMessage.arg1 = counter;
            counterListener.sendMessage(ioncMessage);
        }
    }

    /**
     * Set the callback handler for the general class method
     *
     * @param baseListener Callback Interface for Generic Classes
     */
    private void backListenBaseListener(BaseListener baseListener) {
        mNormalHandler = new BaseHandler(mContext, baseListener);
    }

    /**
     * Set the callback handler for batch signing
     *
     * @param batchSignListener batch signing callback interface
     */
    private void backListenBatchListener(BatchSignListener batchSignListener) {
        mBatchHandler = new BatchSignHandler(mContext, batchSignListener);
    }

    /**
     * This method requests an SM2 certificate from a third-party CA through the server.
     *
     * @param userID        current user's user ID
     * @param code          user's PIN code
     * @param certApplyInfo certificate application information
     * @param baseListener  receives the certificate
     */

    public void genSM2CertSWCA(String productCode, String customerCode, String uniqueCode, String userID, String code, String certApplyInfo, BaseListener baseListener) throws Exception {

        // detect if parameter information is empty
        //检测参数信息是否为空
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(productCode) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(certApplyInfo) == true
                || baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // get pincode for server
        //得到 pincode for server
        String pincode = pinForServer(code, userID);

        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);

        socketRequestPresenter.genSM2CertSWCA(productCode, customerCode, uniqueCode, userID, pincode, BusinessLocalPublicUtils.getId(mContext, userID), certApplyInfo, new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                SocketResponseSM2Form socketResponseSM2Form = (SocketResponseSM2Form) o;
                String LatervielStr = socketResponseSM2Form.Data.responseInfo.cert;

                if (LatervielStr == null || LatervielStr.isEmpty()) {
                    sendMessage(101, "0X00110000");
                } else {
                    //Return normal value and return the certificate
                    //返回了正常的值，返回证书
                    sendMessage(100, LatervielStr);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData data) {
                sendMessage(101, data.result);//-- call method was unsuccessful and returned an error
            }
        });


        backListenBaseListener(baseListener);
    }


    /**
     * Generate ZXSM2 certificate online
     *
     * @param userID            current user's user ID
     * @param code              user's PIN code
     * @param p10               p10
     * @param genCertZXListener receives the encryption certificate, encrypted private key and signing certificate
     */
    public void genSM2CertZXSM2(String productCode, String customerCode, String uniqueCode, String userID, String code, String p10, String certInfo6, String certInfo7, String certInfo8, GenCertZXListener genCertZXListener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(productCode) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) == true
                || genCertZXListener == null
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(p10) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(certInfo6) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(certInfo7) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(certInfo8) == true) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // 得到 pincode for server
        //get pincode for server
        String pincode = pinForServer(code, userID);

        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);

        socketRequestPresenter.genSM2CertZXSM2(productCode, customerCode, uniqueCode, userID, pincode, BusinessLocalPublicUtils.getId(mContext, userID), p10, certInfo6, certInfo7, certInfo8,new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                SocketResponseSM2Form socketResponseSM2Form = (SocketResponseSM2Form) o;
                SocketResponseSM2Data.ResponseCert responseCertSM2 = socketResponseSM2Form.Data.responseCert;

                if (responseCertSM2 == null
                        || BusinessLocalPublicUtils.parameterIsEmptyOrNull(responseCertSM2.encCert) == true
                        || BusinessLocalPublicUtils.parameterIsEmptyOrNull(responseCertSM2.encPrivateKey) == true
                        || BusinessLocalPublicUtils.parameterIsEmptyOrNull(responseCertSM2.signCert) == true) {
                    genCertZXListener.onError(socketResponseSM2Form.Data.result);
                } else {
                    genCertZXListener.onSuccess(responseCertSM2.encCert, responseCertSM2.encPrivateKey, responseCertSM2.signCert);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData data) {
                genCertZXListener.onError(data.result);
            }
        });

    }

    /**
     * This method updates the third party's SM2 certificate
     * 该方法用于第三方sm2 证书的更新
     *
     * @param userID        user ID
     * @param code          user PIN
     * @param certApplyInfo certificate application information
     * @param baseListener  receives the certificate
     */
    public void updateSM2CertSWCA(String productCode, String customerCode, String uniqueCode, String userID, String code, String certApplyInfo, BaseListener baseListener) throws Exception {

        // detect if parameter information is empty
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(productCode) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) == true
                || baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // 得到 pincode for server
        String pincode = pinForServer(code, userID);

        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);

        socketRequestPresenter.updateSM2CertSWCA(productCode, customerCode, uniqueCode, userID, pincode, BusinessLocalPublicUtils.getId(mContext, userID), certApplyInfo, new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                SocketResponseSM2Form socketResponseSM2Form = (SocketResponseSM2Form) o;
                String LatervielStr = socketResponseSM2Form.Data.responseInfo.cert;

                if (LatervielStr == null || LatervielStr.isEmpty()) {
                    sendMessage(101, "0X00110000");
                } else {
                    // 返回了正常的值，返回证书
                    sendMessage(100, LatervielStr);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData data) {
                sendMessage(101, data.result);//-- call method was unsuccessful and returned an error
            }
        });

        backListenBaseListener(baseListener);
    }

    /**
     * This method invalidates the certificate issued by a third-party CA.
     *
     * @param userID       user ID
     * @param code         user PIN
     * @param baseListener callback for the result
     */
    public void logoutSM2CertSWCA(String productCode, String customerCode, String uniqueCode, String userID, String code, BaseListener baseListener) throws Exception {

        // detect if parameter information is empty
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(productCode) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID) == true
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) == true
                || baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // 得到 pincode for server
        String pincode = pinForServer(code, userID);

        SocketRequestPresenter socketRequestPresenter = new SocketRequestPresenter(mContext);

        socketRequestPresenter.logoutSM2CertSWCA(productCode, customerCode, uniqueCode, userID, pincode, BusinessLocalPublicUtils.getId(mContext, userID), new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                sendMessage(100, "");
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData data) {
                sendMessage(101, data.result);
            }
        });

        backListenBaseListener(baseListener);
    }
}
