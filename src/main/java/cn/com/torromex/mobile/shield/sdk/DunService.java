/*
 * Wraps a CertModel behind a singleton facade that the host app configures and then calls for user
 * registration, key and CSR generation, certificate import and lookup, PIN handling, signing and
 * encryption. configSdkCompanyId must run first: it keeps the application Context, company id,
 * secret and dxn value in static fields and builds the model, while configSdkAddress writes the
 * three server settings into AddressConfig and rebuilds the model from those stored values. Each
 * certificate operation checks, itself or through the overload it delegates to, that the model
 * exists, and otherwise forwards its arguments, adding the stored dxn to key and CSR calls. Many
 * private-key operations first run checkPin and start the real call only from its success
 * callback; destroy clears all shared state.
 */
package cn.com.torromex.mobile.shield.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.com.torromex.mobile.shield.sdk.domain.CertModel;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.interfaces.IShieldModule;

import java.nio.charset.StandardCharsets;
import java.util.List;

import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;

/**
 * Instances hold no state of their own: every field is static, so each reference returned by
 * getInstance reads and writes the same configuration and model.
 */
public class DunService implements IShieldModule {

    /**
     * The single instance; destroy resets it to null, so the next getInstance builds a fresh
     * object, which still needs configSdkCompanyId before any operation succeeds.
     */
    private static DunService mInstance;
    /**
     * Application-wide context saved by configSdkCompanyId; getVersion and getDeviceID read it,
     * and configSdkAddress passes it back into CertModel.init.
     */
    private static Context mContext;
    /**
     * Null until configSdkCompanyId runs and again after destroy; every operation checks it before
     * doing anything.
     */
    private static CertModel mCertModel;
    /**
     * Kept, together with the secret below, so configSdkAddress can rebuild the model without the
     * caller passing them again.
     */
    private static String mCompanyId;
    private static String mCompanySecret;
    /**
     * Set only by configSdkCompanyId and handed to CertModel for key generation, CSR generation
     * and CSR retrieval.
     */
    private static String clientDxn;

    private DunService() {
    }

    /**
     * The static synchronized method locks on the class, so two threads making the first call at
     * once cannot both see null and each build an instance.
     */
    public static synchronized DunService getInstance() {
        if (mInstance == null) {
            synchronized (DunService.class) {
                mInstance = new DunService();
            }
        }
        return mInstance;
    }

    /**
     * company—数字证书平台唯一id，secret-密钥
     *
     * @param context
     * @param company
     */
    @Override
    public void configSdkCompanyId(Context context, String company, String secret, String dxn) {
        // The application context is stored rather than the one passed in, so the static field
        // does not keep the caller's own context; context must be non-null here.
        mContext = context.getApplicationContext();
        clientDxn = dxn;
        mCompanyId = company;
        mCompanySecret = secret;

        // Calling this again replaces the model with a new one; configSdkAddress replaces it as
        // well.
        mCertModel = CertModel.init(mContext, company, secret);
    }

    /**
     * 初始化三个参数 post_url:取证服务器地址，经过CA审核服务器地址
     * business_ip:签发证书服务器ip，公司公钥证书和用户证书生成 business_port:签发证书服务器端口号
     *
     * @param post_url
     * @param business_ip
     * @param business_port
     */
    @Override
    public void configSdkAddress(String post_url, String business_ip, int business_port) {
        // The three AddressConfig fields are static and written before the model is rebuilt, so
        // anything CertModel.init reads from them sees the new values.
        AddressConfig.post_url = post_url;
        AddressConfig.business_ip = business_ip;
        AddressConfig.business_port = business_port;

        // Reuses the context, id and secret stored by configSdkCompanyId, so that call is expected
        // first; before it, all three are still null.
        mCertModel = CertModel.init(mContext, mCompanyId, mCompanySecret);
    }

    /**
     * 验证用户是否可以注册
     *
     * @param nick,昵称
     * @param listener
     */
    @Override
    public void verifyWithUsername(String nick, ILoginReturnListener listener) {
        // The same guard appears in every operation below: without a model, the listener, if
        // present, receives the not-initialized message and nothing else runs; with a null
        // listener the call silently does nothing.
        if (mCertModel != null) {
            mCertModel.canRegisterUser(nick, listener);
        } else {
            if (listener != null)
                listener.onError("手机盾未初始化");
        }
    }

    /**
     * 注册
     *
     * @param user
     * @param password
     * @param comname  ,公司名称
     * @param phone    ,手机号
     * @param email    ,邮箱
     * @param listener
     */
    @Override
    public void registWithUsername(String user, String password, String comname,
                                   String phone, String email, ILoginReturnListener listener) {
        if (mCertModel != null) {
            mCertModel.register(user, password, comname, phone, email, listener);
        } else {
            if (listener != null)
                listener.onError("手机盾未初始化");
        }
    }

    /**
     * 生成密钥
     *
     * @param username
     * @param algType,国密算法
     * @param pin
     * @param callBack
     */
    @Override
    public void generateKey(String username, SCCACertAlgType algType, String pin, CallBack callBack) {
        if (mCertModel != null) {
            // CertModel takes the pin before algType, the reverse of this method's parameter
            // order, and also receives the stored dxn.
            mCertModel.generateKey(username, pin, algType, clientDxn, callBack);
        } else {
            if (callBack != null)
                callBack.onError("手机盾未初始化");
        }
    }

    /**
     * 生成密钥并获取CSR
     *
     * @param username
     * @param algType,国密算法
     * @param pin
     * @param callBack
     */
    @Override
    public void generateCsr(String username, SCCACertAlgType algType, String pin, CallBack callBack) {
        if (mCertModel != null) {
            // Same argument reordering as generateKey, but calls generateCsr on the model.
            mCertModel.generateCsr(username, pin, algType, clientDxn, callBack);
        } else {
            if (callBack != null)
                callBack.onError("手机盾未初始化");
        }
    }

    /**
     * 获取csr
     *
     * @param username
     * @param algType,国密算法
     * @param pin
     * @param callBack
     */
    @Override
    public void getP10CsrWithUsername(String username, SCCACertAlgType algType, String pin,
                                      CallBack callBack) {
        if (mCertModel != null) {
            // Unlike generateCsr above, this forwards to getCsr on the model.
            mCertModel.getCsr(username, pin, algType, clientDxn, callBack);
        } else {
            if (callBack != null)
                callBack.onError("手机盾未初始化");
        }
    }

    /**
     * 一站式服务：验证用户，如果没有则注册，生成密钥对，生成P10CSR，以上功能按流程自动完成
     *
     * @param username ,用户名称
     * @param algType  ,国密算法
     * @param pin      ,新pin
     * @param comname  ,申请公司/机构名称
     * @param password ,密码
     * @param phone    ,申请手机号
     * @param email    ,邮箱
     * @param callBack
     */
    @Override
    public void getP10CsrWithUsername(final String username, final SCCACertAlgType algType, final String pin,
                                      final String comname, final String password, final String phone, final String email, final CallBack callBack) {
        if (mCertModel != null) {
            // A chain of callbacks: if the name can be registered, it registers the user and then
            // fetches the CSR; the registration or CSR result reaches the caller's callBack only
            // at the end of the chain.
            mCertModel.canRegisterUser(username, new ILoginReturnListener() {
                @Override
                public void onSuccess() {
                    mCertModel.register(username, password, comname, phone, email, new ILoginReturnListener() {
                        @Override
                        public void onSuccess() {
                            // Only reached after a successful register, so a failed registration
                            // never requests a CSR.
                            mCertModel.getCsr(username, pin, algType, clientDxn, callBack);
                        }

                        @Override
                        public void onError(String errorCode) {
                            callBack.onError(errorCode);
                        }
                    });
                }

                @Override
                public void onError(String errorCode) {
                    // Only this exact code sends the flow straight to getCsr without registering;
                    // any other code, including the same text in lower case such as 0x08000000,
                    // goes to callBack.onError unchanged.
                    if (errorCode.equals("0X08000000")) {
                        mCertModel.getCsr(username, pin, algType, clientDxn, callBack);
                    } else {
                        callBack.onError(errorCode);
                    }
                }
            });
        } else {
            if (callBack != null)
                callBack.onError("手机盾未初始化");
        }
    }

    /**
     * 导其数字证书
     *
     * @param username
     * @param cert
     * @param algType  ,国密算法
     * @param newPin
     * @param sn
     * @param callBack
     */
    @Override
    public void importCertWithUsername(String username, String cert, SCCACertAlgType algType,
                                       String newPin, String sn, CallBack callBack) {
        if (mCertModel != null) {
            // Arguments pass through in the same order they arrive.
            mCertModel.recordCert(username, cert, algType, newPin, sn, callBack);
        } else {
            if (callBack != null)
                callBack.onError("手机盾未初始化");
        }
    }

    /**
     * 创建密钥对后本地获取证书
     *
     * @param username
     * @param algType,国密算法
     * @param listener
     */
    @Override
    public void getCertWithUsername(String username, SCCACertAlgType algType,
                                    ICertInfoReturnListener listener) {
        if (mCertModel != null) {
            // The result arrives through the certificate-info listener, not the plain CallBack
            // used by most other methods.
            mCertModel.getCert(username, algType, listener);
        } else {
            if (listener != null)
                listener.onError("手机盾未初始化");
        }
    }

    /**
     * 获取证书详细内容
     *
     * @param username
     * @param algType  ,国密算法
     * @param listener
     */
    @Override
    public void getCertInfoDetailWithUsername(String username, SCCACertAlgType algType,
                                              ICertListReturnListener listener) {
        if (mCertModel != null) {
            mCertModel.getCertInfo(username, algType, listener);
        } else {
            if (listener != null)
                listener.onError("手机盾未初始化");
        }
    }

    /**
     * 获取证书公钥信息
     *
     * @param username
     * @param algType  ,国密算法
     * @param callBack
     */
    @Override
    public void getPublicKeyWithUsername(String username, SCCACertAlgType algType,
                                         CallBack callBack) {
        if (mCertModel != null) {
            mCertModel.getPublicKey(username, algType, callBack);
        } else {
            if (callBack != null)
                callBack.onError("手机盾未初始化");
        }
    }

    /**
     * 检查Android密钥容器是否存在
     *
     * @param username
     * @param algType  ,国密算法
     * @param callBack
     */
    @Override
    public void keyExistWithUsername(String username, SCCACertAlgType algType, CallBack callBack) {
        if (mCertModel != null) {
            mCertModel.keyExist(username, algType, callBack);
        } else {
            if (callBack != null)
                callBack.onError("手机盾未初始化");
        }
    }

    /**
     * pin校验方法,多用与修改PIN前的check
     *
     * @param username
     * @param callBack
     * @param algType  ,国密算法
     */
    @Override
    public void pinCheckWithUsername(String username, SCCACertAlgType algType, String pin,
                                     CallBack callBack) {
        if (mCertModel != null) {
            // The check result from the model is what the caller sees; nothing is changed here.
            mCertModel.checkPin(username, pin, algType, callBack);
        } else {
            if (callBack != null)
                callBack.onError("手机盾未初始化");
        }
    }

    /**
     * 修改PIN 调用check pin 方法 验证成功后修改PIN
     *
     * @param username
     * @param oldPin
     * @param newPin
     * @param callBack
     */
    @Override
    public void changePin(final String username, final SCCACertAlgType algType, final String oldPin,
                          final String newPin, final CallBack callBack) {
        if (mCertModel != null) {
            // The old PIN is verified first; its success string is discarded and changePin
            // receives both pins, while a failed check goes to callBack and never reaches
            // changePin.
            mCertModel.checkPin(username, oldPin, algType, new CallBack() {
                @Override
                public void onSuccess(String result) {
                    mCertModel.changePin(username, oldPin, algType, newPin, callBack);
                }

                @Override
                public void onError(String errorCode) {
                    callBack.onError(errorCode);
                }
            });
        } else {
            if (callBack != null)
                callBack.onError("手机盾未初始化");
        }
    }

    /**
     * 使用证书私钥做PKCS1签名
     *
     * @param username
     * @param algType,国密算法
     * @param text           待签名原文
     * @param callBack，返回字符串签名值
     */
    @Override
    public void p1SignWithUserName(final String username, final SCCACertAlgType algType,
                                   final String text, final String tmpPin, final CallBack callBack) {
        if (mCertModel != null) {
            mCertModel.checkPin(username, tmpPin, algType, new CallBack() {
                @Override
                public void onSuccess(String result) {
                    // Runs only after checkPin succeeded with the same tmpPin, so the signature is
                    // made with the PIN that was just verified.
                    mCertModel.p1Sign(username, tmpPin, algType, text, callBack);
                }

                @Override
                public void onError(String errorCode) {
                    callBack.onError(errorCode);
                }
            });

        } else {
            if (callBack != null)
                callBack.onError("手机盾未初始化");
        }
    }

    @Override
    public void p1Sign_GBWithUserName(final String username, final SCCACertAlgType algType,
                                      final String text, String pin, final CallBack callBack) {
        if (mCertModel != null) {
            mCertModel.checkPin(username, pin, algType, new CallBack() {
                @Override
                public void onSuccess(String result) {
                    // Same pre-check as p1SignWithUserName, but the signature comes from p1SignRaw
                    // instead of p1Sign.
                    mCertModel.p1SignRaw(username, pin, algType, text, callBack);
                }

                @Override
                public void onError(String errorCode) {
                    callBack.onError(errorCode);
                }
            });
        } else {
            if (callBack != null)
                callBack.onError("手机盾未初始化");
        }
    }

    @Override
    public void p1Sign_GBWithUserNameByte(final String username, final SCCACertAlgType algType,
                                          final byte[] text, String pin, final CallBack callBack) {
        if (mCertModel != null) {
            mCertModel.checkPin(username, pin, algType, new CallBack() {
                @Override
                public void onSuccess(String result) {
                    // Byte-array counterpart of the method above, using p1SignByteRaw.
                    mCertModel.p1SignByteRaw(username, pin, algType, text, callBack);
                }

                @Override
                public void onError(String errorCode) {
                    callBack.onError(errorCode);
                }
            });
        } else {
            if (callBack != null)
                callBack.onError("手机盾未初始化");
        }
    }

    @Override
    public void p1Sign_GBWUserName(final String username, final SCCACertAlgType algType,
                                   final String text, String pin, final CallBack callBack) {
        if (mCertModel != null) {
            // Unlike the WithUserName variants, this performs no checkPin first; the pin goes
            // straight to p1SignRaw.
            mCertModel.p1SignRaw(username, pin, algType, text, callBack);
        } else {
            if (callBack != null)
                callBack.onError("手机盾未初始化");
        }
    }

    @Override
    public void p1Sign_GBWUserNameByte(final String username, final SCCACertAlgType algType,
                                       final byte[] text, String pin, final CallBack callBack) {
        if (mCertModel != null) {
            // Byte-array form of the unchecked variant, calling p1SignByteRaw directly.
            mCertModel.p1SignByteRaw(username, pin, algType, text, callBack);
        } else {
            if (callBack != null)
                callBack.onError("手机盾未初始化");
        }
    }

    /**
     * 批量P1签名
     *
     * @param username 用户名
     * @param algType 国密算法
     * @param text 待签名的文本
     * @param pin 证书pin码
     * @param callBack 签名的回调
     */
    @Override
    public void batchSignP1(final String username, final SCCACertAlgType algType, final List<byte[]> text,
                            String pin, final BatchSignListener callBack) {
        if (mCertModel != null) {
            mCertModel.checkPin(username, pin, algType, new CallBack() {
                @Override
                public void onSuccess(String result) {
                    // The whole list is signed in one call after a single PIN check; results reach
                    // the batch listener.
                    mCertModel.batchSignP1(username, pin, algType, text, callBack);
                }

                @Override
                public void onError(String errorCode) {
                    // PIN errors are reported through the listener's two-argument onError, always
                    // with 1 as the first argument, the same value used for the not-initialized
                    // case.
                    callBack.onError(1, errorCode);
                }
            });
        } else {
            if (callBack != null)
                callBack.onError(1, "手机盾未初始化");
        }
    }



    /**
     * 使用证书私钥做PKCS7签名
     *
     * @param username
     * @param algType, 国密算法
     * @param text         待签名原文
     * @param callBack，返回字符串签名值
     */
    @Override
    public void signPkcs7WithUserName(final String username, final SCCACertAlgType algType,
                                      final String text, final String tempPin, final CallBack callBack) {
        if (null != mCertModel) {
            mCertModel.checkPin(username, tempPin, algType, new CallBack() {
                @Override
                public void onSuccess(String result) {
                    // Produces the PKCS7 signature through the five-argument p7Sign once the PIN
                    // has been verified.
                    mCertModel.p7Sign(username, tempPin, algType, text, callBack);
                }

                @Override
                public void onError(String errorCode) {
                    callBack.onError(errorCode);
                }
            });
        } else {
            if (null != callBack)
                callBack.onError("手机盾未初始化");
        }
    }

    /**
     * 使用证书私钥做PKCS7签名，可选择签名值中是否不带原文
     *
     * @param context  调用方的Context；签名使用configSdkCompanyId时保存的应用Context
     * @param username
     * @param algType, 国密算法
     * @param text     待签名原文
     * @param tempPin
     * @param detached true时签名值中不带原文，false与signPkcs7WithUserName(5)相同
     * @param callBack，返回字符串签名值
     */
    public void signPkcs7WithUserName(Context context, final String username, final SCCACertAlgType algType,
                                      final String text, final String tempPin, final boolean detached,
                                      final CallBack callBack) {
        if (null != mCertModel) {
            mCertModel.checkPin(username, tempPin, algType, new CallBack() {
                @Override
                public void onSuccess(String result) {
                    // detached is passed to the six-argument p7Sign; the overload without it calls
                    // p7Sign without that flag.
                    mCertModel.p7Sign(username, tempPin, algType, text, detached, callBack);
                }

                @Override
                public void onError(String errorCode) {
                    callBack.onError(errorCode);
                }
            });
        } else {
            if (null != callBack)
                callBack.onError("手机盾未初始化");
        }
    }

    @Override
    public void signPkcs7WithUserNameByte(final String username, final SCCACertAlgType algType,
                                          final byte[] text, final String tempPin, final CallBack callBack) {
        if (null != mCertModel) {
            mCertModel.checkPin(username, tempPin, algType, new CallBack() {
                @Override
                public void onSuccess(String result) {
                    // Byte input goes through p7SignRaw after the PIN check.
                    mCertModel.p7SignRaw(username, tempPin, algType, text, callBack);
                }

                @Override
                public void onError(String errorCode) {
                    callBack.onError(errorCode);
                }
            });
        } else {
            if (null != callBack)
                callBack.onError("手机盾未初始化");
        }
    }

    @Override
    public void signPkcs7WUserName(final String username, final SCCACertAlgType algType, final String text,
                                   final String tempPin, final CallBack callBack) {
        if (null != mCertModel) {
            // No PIN pre-check here: the text and tempPin go directly to p7Sign.
            mCertModel.p7Sign(username, tempPin, algType, text, callBack);
        } else {
            if (null != callBack)
                callBack.onError("手机盾未初始化");
        }
    }

    @Override
    public void signPkcs7WUserNameByte(final String username, final SCCACertAlgType algType, final byte[] text,
                                       final String tempPin, final CallBack callBack) {
        if (null != mCertModel) {
            // Unchecked byte-array form, calling p7SignRaw directly.
            mCertModel.p7SignRaw(username, tempPin, algType, text, callBack);
        } else {
            if (null != callBack)
                callBack.onError("手机盾未初始化");
        }
    }

    /**
     * 批量P7签名
     *
     * @param username 用户名
     * @param algType 国密算法
     * @param text 待签名的文本
     * @param pin 证书pin码
     * @param callBack 签名的回调
     */
    @Override
    public void batchSignP7(final String username, final SCCACertAlgType algType, final List<String> text,
            String pin, final BatchSignListener callBack) {
        if (mCertModel != null) {
            mCertModel.checkPin(username, pin, algType, new CallBack() {
                @Override
                public void onSuccess(String result) {
                    // Like batchSignP1, one PIN check covers the whole list of strings before
                    // batchSignP7 runs.
                    mCertModel.batchSignP7(username, pin, algType, text, callBack);
                }

                @Override
                public void onError(String errorCode) {
                    callBack.onError(1, errorCode);
                }
            });
        } else {
            if (callBack != null)
                callBack.onError(1, "手机盾未初始化");
        }
    }

    /**
     * 使用证书公钥进行加密
     *
     * @param username
     * @param algType
     * @param plainText
     * @param callBack
     */
    @Override
    public void pubKeyEncryptWithUsername(String username, SCCACertAlgType algType, String plainText,
                                          CallBack callBack) {
        if (mCertModel != null) {
            // The text is turned into UTF-8 bytes only when a model exists, so plainText must be
            // non-null then; for example "中" becomes three bytes. No PIN is needed to encrypt.
            mCertModel.signCertEncData(username, algType,
                    plainText.getBytes(StandardCharsets.UTF_8), callBack);
        } else {
            if (callBack != null)
                callBack.onError("手机盾未初始化");
        }
    }

    /**
     * 使用指定的证书私钥解密
     *
     * @param username
     * @param algType
     * @param secret
     * @param tempPin
     * @param callBack 解密数据
     */
    @Override
    public void priKeyDecryptWithUsername(String username, SCCACertAlgType algType, String secret,
                                          String tempPin, CallBack callBack) {
        // The secret is encoded before the byte overload checks the model, so it must be non-null
        // even when the SDK is not initialized; "abc" becomes the three bytes 0x61 0x62 0x63.
        priKeyDecryptWithUsername(username, algType, secret.getBytes(StandardCharsets.UTF_8), tempPin,
                callBack);
    }

    @Override
    public void priKeyDecryptWithUsername(final String username, final SCCACertAlgType algType,
                                          final byte[] secret, final String tempPin, final CallBack callBack) {
        if (mCertModel != null) {
            mCertModel.checkPin(username, tempPin, algType, new CallBack() {
                @Override
                public void onSuccess(String result) {
                    // Here algType precedes tempPin in the model call, unlike the signing calls
                    // that take the pin first.
                    mCertModel.signCertDecData(username, algType, tempPin, secret, callBack);
                }

                @Override
                public void onError(String errorCode) {
                    callBack.onError(errorCode);
                }
            });
        } else {
            if (callBack != null)
                callBack.onError("手机盾未初始化");
        }
    }

    /**
     * 使用证书加密
     *
     * @param username
     * @param algType
     * @param plainText
     * @param callBack
     */
    @Override
    public void certEncryptWithUserName(String username, SCCACertAlgType algType, String plainText,
                                        CallBack callBack) {
        if (mCertModel != null) {
            // Unlike pubKeyEncryptWithUsername, the text is passed as a String without encoding,
            // and no PIN is checked.
            mCertModel.SM4Encrypt(username, algType, plainText, callBack);
        } else {
            if (callBack != null)
                callBack.onError("手机盾未初始化");
        }
    }

    /**
     * 签名用户证书加密字符解密
     *
     * @param username
     * @param algType
     * @param plainText String 类型
     * @param callBack
     */
    @Override
    public void certDecodeWithUserName(final String username, final SCCACertAlgType algType,
                                       final String plainText, final String tempPin, final CallBack callBack) {
        if (mCertModel != null) {
            mCertModel.checkPin(username, tempPin, algType, new CallBack() {
                @Override
                public void onSuccess(String result) {
                    // Decryption runs only after the PIN check; the String form of SM4Decrypt is
                    // used.
                    mCertModel.SM4Decrypt(username, algType, plainText, tempPin, callBack);
                }

                @Override
                public void onError(String errorCode) {
                    callBack.onError(errorCode);
                }
            });
        } else {
            if (callBack != null)
                callBack.onError("手机盾未初始化");
        }
    }

    @Override
    public void certDecodeWithUserNameByte(final String username, final SCCACertAlgType algType,
                                           final byte[] cipherByte, final String tempPin,
                                           final CallBack callBack) {
        if (null != mCertModel) {
            mCertModel.checkPin(username, tempPin, algType, new CallBack() {
                @Override
                public void onSuccess(String result) {
                    // Same flow as certDecodeWithUserName, using the byte-array overload of
                    // SM4Decrypt.
                    mCertModel.SM4Decrypt(username, algType, cipherByte, tempPin, callBack);
                }

                @Override
                public void onError(String errorCode) {
                    callBack.onError(errorCode);
                }
            });
        } else {
            if (null != callBack)
                callBack.onError("手机盾未初始化");
        }
    }

    @Override
    public String getVersion() {
        PackageInfo packageInfo;
        try {
            // Reads the version name of the host app's own package from the stored context, so it
            // reports the app's version rather than a value kept in this class.
            packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returned only when the package lookup fails with NameNotFoundException, after its stack
        // trace is printed.
        return "1.0.0";
    }

    @Override
    public String getDeviceID() {
        // Returns an empty string before configSdkCompanyId runs or after destroy, since both
        // leave the context null.
        return mContext != null ? BusinessModelSM2impl.getDeviceID(mContext) : "";
    }

    @Override
    public void destroy() {
        // Clears every static field, so after this call each operation reports the not-initialized
        // message until configSdkCompanyId runs again.
        if (mCertModel != null) {
            mCertModel = null;
        }
        // The isEmpty checks mean a field holding an empty string is left unchanged, while a
        // non-empty one is set to null.
        if (!TextUtils.isEmpty(mCompanyId)) {
            mCompanyId = null;
        }
        if (!TextUtils.isEmpty(mCompanySecret)) {
            mCompanySecret = null;
        }
        if (!TextUtils.isEmpty(clientDxn)) {
            clientDxn = null;
        }
        if (mContext != null) {
            mContext = null;
        }
        // Dropping the instance last means the next getInstance creates a new object that shares
        // the now-cleared static state.
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * Gives direct access to the shared model, bypassing the guards above; it is null before
     * configuration and after destroy.
     */
    public CertModel getModel() {
        return mCertModel;
    }

}
