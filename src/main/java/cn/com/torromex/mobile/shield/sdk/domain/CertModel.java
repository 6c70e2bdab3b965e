/*
 * Runs key, certificate, signing, verification and encryption operations asynchronously. Each call
 * goes either to an SM2 or an RSA business model, chosen from the algorithm type, while server
 * requests go to a network model. All three models live in static fields that init fills, so init
 * must run before any other method, and every CertModel instance shares whatever the last init
 * call created. Results come back through listener callbacks. The signing flows chain several of
 * them: first check that the key exists, then fetch the public key or certificate, then sign and
 * reformat the output.
 */
package cn.com.torromex.mobile.shield.sdk.domain;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.DigitalEnvelope;
import cn.com.torromex.mobile.shield.sdk.utils.LogUtils;
import cn.com.torromex.mobile.shield.sdk.utils.Threads;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelRSAimpl;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModel;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;

/**
 * 证书模块; 封装证书申请、签名、验签及加解密等业务操作.
 */
public class CertModel {

    /**
     * Shared by every instance and set only by init. Until init has run these are null, so
     * getModel returns null and the first model or network call throws NullPointerException.
     */
    private static BusinessModelSM2impl sm2Model;
    private static BusinessModelRSAimpl rsaModel;
    private static PostModel postModel;


    /**
     * 创建 CertModel 实例, 并初始化 SM2/RSA 业务模型及网络模型.
     */
    public static CertModel init(Context context, String appId, String appKey) {
        // Each call replaces all three models. Instances returned by earlier init calls therefore
        // switch to the new appId and appKey too, since every method reads these static fields.
        sm2Model = new BusinessModelSM2impl(context, appId, appKey);
        rsaModel = new BusinessModelRSAimpl(context, appId, appKey);
        postModel = new PostModelimpl(context, appId, appKey);
        // The returned instance holds no state of its own; it only gives access to the static
        // models.
        return new CertModel();
    }

    /**
     * Any type whose isSM2 is false goes to the RSA model, with no separate branch for other
     * algorithm types. This choice decides which implementation handles every key, signing and
     * encryption call below.
     */
    public static BusinessModel getModel(SCCACertAlgType type) {
        return type.isSM2() ? sm2Model : rsaModel;
    }

    /**
     * Hands the registration straight to the network model and lets the listener receive the
     * outcome. A checked exception thrown while starting the request reaches the caller as a
     * RuntimeException rather than as an onError call.
     */
    public void register(String userName, String pwd, String userIdcard, String userPhone, String verCode, ILoginReturnListener listener) {
        try {
            postModel.register(userName, pwd, userIdcard, userPhone, verCode, listener);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same pass-through and exception wrapping as register, for a single user name.
     */
    public void canRegisterUser(String user_name, ILoginReturnListener listener) {
        try {
            postModel.canRegisterUser(user_name, listener);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends both getVal and getAlgType of the algorithm type, so the server query is keyed by the
     * user name plus these two values.
     */
    public void getCertInfo(String username, SCCACertAlgType algType, ICertListReturnListener listener) {
        try {
            postModel.getCertInfo(username, algType.getVal(), algType.getAlgType(), listener);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Listener form: the CertInfoDataBean is delivered to the caller unchanged.
     */
    public void getCert(String username, SCCACertAlgType algType, ICertInfoReturnListener listener) {
        try {
            postModel.getCert(username, algType.getVal(), algType.getAlgType(), listener);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * CallBack form used by the signing and encryption flows below. It flattens the bean into a
     * JSON string, which those flows parse again.
     */
    public void getCert(String username, SCCACertAlgType algType, CallBack callback) {
        try {
            postModel.getCert(username, algType.getVal(), algType.getAlgType(), new ICertInfoReturnListener() {
                @Override
                public void onError(String error) {
                    callback.onError(error);
                }

                @Override
                public void onSuccess(CertInfoDataBean dataBean) {
                    // Builds an object with the keys signCert, encCert and encPrivate. With
                    // org.json, putting a null value removes the key, so a missing field makes the
                    // later getString or get calls in this class throw JSONException.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("signCert", dataBean.info.signCert);
                        object.put("encCert", dataBean.info.encCert);
                        object.put("encPrivate", dataBean.info.encPrivate);
                        callback.onSuccess(object.toString());
                    } catch (Exception e1) {
                        // Any exception here, including a NullPointerException when dataBean.info
                        // is null, becomes a fixed error message instead of leaving the listener.
                        e1.printStackTrace();
                        callback.onError("证书数据转换出错!");
                    }
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Creates a key pair for the user with the chosen model. The key string given to onSuccess is
     * logged and forwarded unchanged.
     */
    public void generateKey(String username, String password, SCCACertAlgType algType, String countryCode, CallBack callBack) {
        BusinessModel model = getModel(algType);
        LogUtils.info(">> 开始生成秘钥对...");
        try {
            model.generateKey(algType.getVal(), username, password, countryCode, new BaseListener() {
                @Override
                public void onSuccess(String key) {
                    LogUtils.info(">> 生成秘钥成功: " + key);
                    callBack.onSuccess(key);
                }

                @Override
                public void onError(String error) {
                    LogUtils.warn("生成秘钥失败");
                    callBack.onError(error);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Builds a CSR without generating a key first, passing the type's hash algorithm. getCsr
     * chains generateKey with this same CSR call.
     */
    public void generateCsr(String username, String password, SCCACertAlgType algType, String countryCode, CallBack callBack) {
        LogUtils.info("开始获取CSR流程...");
        BusinessModel model = getModel(algType);
        try {
            LogUtils.info(">> 开始生成CSR...");
            model.generateCSR(algType.getVal(), username, password, countryCode, algType.getHashAlg(), new BaseListener() {
                @Override
                public void onSuccess(String base64Csr) {
                    LogUtils.info(">> 生成csr成功: " + base64Csr);
                    // A failure in the caller's onSuccess is rethrown unchecked. It therefore
                    // propagates back into whatever invoked this listener, and onError is not
                    // called.
                    try {
                        callBack.onSuccess(base64Csr);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onError(String error) {
                    LogUtils.warn("生成CSR失败: " + error);
                    callBack.onError(error);
                }
            });

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs key generation and CSR creation in strict order. The CSR call starts only from inside
     * the key listener's success path, so a failed key generation reports through onError and no
     * CSR is attempted.
     */
    public void getCsr(String username, String password, SCCACertAlgType algType, String countryCode, CallBack callBack) {
        LogUtils.info("开始获取CSR流程...");
        BusinessModel model = getModel(algType);
        LogUtils.info(">> 开始生成秘钥对...");
        try {
            model.generateKey(algType.getVal(), username, password, countryCode, new BaseListener() {
                @Override
                public void onSuccess(String key) throws Exception {
                    // This onSuccess declares throws Exception. A failure while starting
                    // generateCSR therefore propagates to the model that invoked the key listener
                    // instead of being wrapped here.
                    LogUtils.info(">> 生成秘钥成功: " + key);
                    LogUtils.info(">> 开始生成CSR...");
                    model.generateCSR(algType.getVal(), username, password, countryCode, algType.getHashAlg(), new BaseListener() {
                        @Override
                        public void onSuccess(String base64Csr) {
                            LogUtils.info(">> 生成csr成功: " + base64Csr);
                            try {
                                callBack.onSuccess(base64Csr);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            LogUtils.warn("生成CSR失败: " + error);
                            callBack.onError(error);
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    LogUtils.warn("生成秘钥失败");
                    callBack.onError(error);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Stores a certificate through the network model and reports success with an empty string.
     */
    public void recordCert(String username, String password, SCCACertAlgType algType, String signCert, String encCertKey, CallBack callBack) {
        // The flag is true when signCert is null or empty. An absent certificate is therefore sent
        // as 1 and any non-empty signCert as 0; for example, signCert "" gives 1.
        boolean useSignCert = TextUtils.isEmpty(signCert);
        try {
            // The order of the arguments is fixed by recordCert: the flag and signCert come before
            // password, and encCertKey comes last.
            postModel.recordCert(username, algType.getVal(), algType.getAlgType(), useSignCert ? 1 : 0, signCert, password, encCertKey, new ILoginReturnListener() {
                @Override
                public void onSuccess() throws Exception {
                    LogUtils.info(">> 证书写入成功, 证书申请流程完成!");
                    callBack.onSuccess("");
                }

                @Override
                public void onError(String error) {
                    LogUtils.warn("证书写入失败:" + error);
                    callBack.onError(error);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks the password against the user's key through the model and relays both outcomes.
     * Exceptions thrown by the caller's callbacks are rethrown as RuntimeException inside the
     * listener.
     */
    public void checkPin(String username, String password, SCCACertAlgType algType, CallBack callBack) {
        BusinessModel model = getModel(algType);
        LogUtils.warn("检测用户PIN: " + username);
        try {
            model.checkPin(algType.getVal(), username, password, new BaseListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        callBack.onSuccess(result);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onError(String error) {
                    try {
                        callBack.onError(error);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Passes the caller's CallBack directly as the model listener, so the result string arrives
     * unchanged. The signing flows decode it from Base64 before use.
     */
    public void getPublicKey(String username, SCCACertAlgType algType, CallBack callBack) {
        BusinessModel model = getModel(algType);
        try {
            model.getPublicKey(algType.getVal(), username, callBack);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Direct pass-through. The signing flows reach the same query through getKey and treat a null
     * success result as a missing key.
     */
    public void keyExist(String username, SCCACertAlgType algType, CallBack callBack) {
        try {
            getModel(algType).keyExist(algType.getVal(), username, callBack);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same query as keyExist, but wrapped in a new BaseListener. Exceptions thrown by the caller's
     * CallBack are then rethrown as RuntimeException inside that listener.
     */
    public void getKey(String username, SCCACertAlgType algType, CallBack callBack) {
        try {
            getModel(algType).keyExist(algType.getVal(), username, new BaseListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        callBack.onSuccess(result);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onError(String error) {
                    try {
                        callBack.onError(error);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Produces a P1 signature as one Base64 line. Each step starts from the previous step's
     * success: check that the key exists, fetch the public key, hash the UTF-8 bytes of ori
     * together with that key through SM3DataWithPublicKey, sign the hash, then DER-encode the raw
     * signature.
     */
    public void p1SignRaw(String username, String password, SCCACertAlgType algType, String ori, CallBack callBack) {
        BusinessModel model = getModel(algType);
        LogUtils.info("开始P1签名流程");
        LogUtils.info(">> 获取获取公钥...");

        // 获取密钥
        getKey(username, algType, new CallBack() {
            @Override
            public void onSuccess(String result) {
                // A null key result ends the flow with a single onError call, and no further step
                // runs.
                if (result == null) {
                    LogUtils.info("用户本地密钥不存在, done!");
                    callBack.onError("用户密钥不存在");
                    return;
                }

                // 密钥存在
                try {
                    model.getPublicKey(algType.getVal(), username, new BaseListener() {
                        @Override
                        public void onSuccess(String base64Pub) {
                            try {
                                LogUtils.info(">> 开始P1签名...");
                                byte[] pub = Base64.decode(base64Pub, Base64.DEFAULT);
                                // The message is the UTF-8 encoding of ori, so a character such as
                                // "中" adds three bytes. The resulting hash, not ori itself, is
                                // what sign receives.
                                byte[] bytes = model.SM3DataWithPublicKey(pub, ori.getBytes(StandardCharsets.UTF_8));
                                // 签名
                                model.sign(algType.getVal(), username, password, bytes, new BaseListener() {
                                    @Override
                                    public void onSuccess(String base64SignRawData) {
                                        LogUtils.info(">> 转换P1签名结果(GB)...");
                                        byte[] raw = Base64.decode(base64SignRawData, Base64.DEFAULT);
                                        // Wraps the raw signature from sign in a DER structure.
                                        // verifyRaw reverses this with DERDecodeSM2Signature.
                                        byte[] signed = model.DEREncodeSM2Signature(raw);
                                        // Base64.DEFAULT breaks lines every 76 characters and
                                        // appends a newline, so removing them yields one line. For
                                        // example, a 72-byte DER value encodes to 96 characters,
                                        // and both the break after character 76 and the trailing
                                        // newline are removed.
                                        String sign = Base64.encodeToString(signed, Base64.DEFAULT).replaceAll("\n", "");
                                        try {
                                            callBack.onSuccess(sign);
                                        } catch (Exception e) {
                                            throw new RuntimeException(e);
                                        }

                                        // Logged only after the caller's onSuccess returns
                                        // normally; if that throws, the RuntimeException skips
                                        // this log.
                                        LogUtils.info(">> P1签名流程, done!");
                                    }

                                    @Override
                                    public void onError(String error) {
                                        LogUtils.warn("P1签名失败: " + error);
                                        callBack.onError(error);
                                    }
                                });
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            LogUtils.warn("获取公钥失败: " + error);
                            callBack.onError(error);
                        }
                    });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(String error) {
                callBack.onError(error);
            }
        });
    }

    /**
     * Same chain as p1SignRaw, but ori is hashed as given, with no charset conversion.
     */
    public void p1SignByteRaw(String username, String password, SCCACertAlgType algType, byte[] ori, CallBack callBack) {
        BusinessModel model = getModel(algType);
        LogUtils.info("开始P1签名流程");
        LogUtils.info(">> 获取获取公钥...");

        // 获取密钥
        getKey(username, algType, new CallBack() {
            @Override
            public void onSuccess(String result) {
                if (result == null) {
                    LogUtils.info("用户本地密钥不存在, done!");
                    callBack.onError("用户密钥不存在");
                    return;
                }

                // 密钥存在
                try {
                    model.getPublicKey(algType.getVal(), username, new BaseListener() {
                        @Override
                        public void onSuccess(String base64Pub) throws Exception {
                            // This onSuccess declares throws Exception. Failures while hashing or
                            // starting sign are not wrapped here and go back to the model that
                            // called the listener.
                            LogUtils.info(">> 开始P1签名...");
                            byte[] pub = Base64.decode(base64Pub, Base64.DEFAULT);
                            byte[] bytes = model.SM3DataWithPublicKey(pub, ori);
                            // 签名
                            model.sign(algType.getVal(), username, password, bytes, new BaseListener() {
                                @Override
                                public void onSuccess(String base64SignRawData) {
                                    LogUtils.info(">> 转换P1签名结果(GB)...");
                                    byte[] raw = Base64.decode(base64SignRawData, Base64.DEFAULT);
                                    byte[] signed = model.DEREncodeSM2Signature(raw);
                                    String sign = Base64.encodeToString(signed, Base64.DEFAULT).replaceAll("\n", "");
                                    // The DER-encoded, single-line Base64 signature goes to the
                                    // caller before the completion log.
                                    callBack.onSuccess(sign);
                                    LogUtils.info(">> P1签名流程, done!");
                                }

                                @Override
                                public void onError(String error) {
                                    LogUtils.warn("P1签名失败: " + error);
                                    callBack.onError(error);
                                }
                            });
                        }

                        @Override
                        public void onError(String error) {
                            LogUtils.warn("获取公钥失败: " + error);
                            callBack.onError(error);
                        }
                    });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(String error) {
                callBack.onError(error);
            }

        });
    }

    /**
     * Hashes exactly like p1SignRaw but hands the hash to signPKCS7. It passes empty strings where
     * p7SignRaw passes the certificate and hash algorithm. The model's result reaches callBack
     * directly, with no DER conversion in this class.
     */
    public void p1Sign(String username, String password, SCCACertAlgType algType, String ori, CallBack callBack) {
        BusinessModel model = getModel(algType);
        LogUtils.info("开始P1签名流程");
        LogUtils.info(">> 获取获取公钥...");

        // 获取密钥
        getKey(username, algType, new CallBack() {
            @Override
            public void onSuccess(String result) {
                if (result == null) {
                    LogUtils.info("用户本地密钥不存在, done!");
                    callBack.onError("用户密钥不存在");
                    return;
                }

                // 密钥存在
                try {
                    model.getPublicKey(algType.getVal(), username, new BaseListener() {
                        @Override
                        public void onSuccess(String base64Pub) {
                            LogUtils.info(">> 开始P1签名...");
                            byte[] pub = Base64.decode(base64Pub, Base64.DEFAULT);

                            byte[] bytes = model.SM3DataWithPublicKey(pub, ori.getBytes(StandardCharsets.UTF_8));

                            try {
                                model.signPKCS7(algType.getVal(), username, password, bytes, "", "", callBack);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            LogUtils.warn("获取公钥失败: " + error);
                            callBack.onError(error);
                        }
                    });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(String error) {
                callBack.onError(error);
            }
        });
    }

    /**
     * Batch form of p1SignByteRaw. The public key is fetched once, every item is hashed with it,
     * all hashes are signed in one batchSign call, and each returned signature is DER-encoded.
     * Errors that arrive as plain strings are reported with code 1.
     */
    public void batchSignP1(String username, String password, SCCACertAlgType algType, List<byte[]> ori, BatchSignListener callBack) {
        BusinessModel model = getModel(algType);
        LogUtils.info(">> 检测本地key...");

        getKey(username, algType, new CallBack() {
            @Override
            public void onSuccess(String result) {
                if (result == null) {
                    LogUtils.info(">> 用户本地密钥不在存在, done!");
                    callBack.onError(1, "用户密钥不存在");
                    return;
                }

                try {
                    model.getPublicKey(algType.getVal(), username, new BaseListener() {
                        @Override
                        public void onSuccess(String base64Pub) throws Exception {
                            LogUtils.info(">> 开始P1签名...");
                            byte[] pub = Base64.decode(base64Pub, Base64.DEFAULT);

                            LogUtils.info(">> 执行批量P1签名...");
                            List<String> inner = new ArrayList<>();
                            // inner keeps the order of ori. An empty ori still leads to a
                            // batchSign call with an empty list.
                            for (byte[] data : ori) {
                                byte[] bytes = model.SM3DataWithPublicKey(pub, data);
                                // NO_WRAP keeps each hash on one line with no newline; for
                                // example, a 32-byte hash becomes a 44-character string.
                                inner.add(Base64.encodeToString(bytes, Base64.NO_WRAP));
                            }

                            model.batchSign(algType.getVal(), username, password, inner, new BatchSignListener() {
                                @Override
                                public void onSuccess(HashMap<String, String> resultMap) {
                                    // Values are replaced in place through Map.Entry.setValue,
                                    // which HashMap allows during iteration. The caller receives
                                    // the same map with its keys unchanged and each value now a
                                    // single-line Base64 DER signature.
                                    for (Map.Entry<String, String> entry : resultMap.entrySet()) {
                                        byte[] base64Sign = Base64.decode(entry.getValue(), Base64.DEFAULT);
                                        byte[] signed = model.DEREncodeSM2Signature(base64Sign);
                                        String sign = Base64.encodeToString(signed, Base64.DEFAULT).replaceAll("\n", "");
                                        entry.setValue(sign);
                                    }
                                    callBack.onSuccess(resultMap);
                                }

                                @Override
                                public void onError(int code, String error) {
                                    callBack.onError(code, error);
                                }
                            });
                            // Logged as soon as batchSign returns, which can be before the
                            // listener above has delivered any result.
                            LogUtils.info(">> 批量P1签名流程, done!");
                        }

                        @Override
                        public void onError(String error) {
                            LogUtils.warn("获取公钥失败: " + error);
                            callBack.onError(1, error);
                        }
                    });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(String error) {
                callBack.onError(1, error);
            }
        });
    }

    /**
     * Overload that always passes detached as false.
     */
    public void p7Sign(String username, String password, SCCACertAlgType algType, String ori, CallBack callBack) {
        p7Sign(username, password, algType, ori, false, callBack);
    }

    /**
     * detached is handed to the model's signPKCS7WithPlain; false gives the same signature as
     * signPKCS7.
     */
    public void p7Sign(String username, String password, SCCACertAlgType algType, String ori, boolean detached, CallBack callBack) {
        BusinessModel model = getModel(algType);
        // ori is encoded once, before the asynchronous chain starts. A null ori therefore throws
        // NullPointerException on the caller's thread before any callback runs.
        byte[] oriBytes = ori.getBytes(StandardCharsets.UTF_8);
        LogUtils.info("开始P7签名流程, ori=" + Base64.encodeToString(oriBytes, Base64.NO_WRAP));

        // 检测key是否存在
        LogUtils.info(">> 检测本地key...");

        // Order: key check, then the certificate from the CallBack form of getCert, then signing.
        // Each step starts only from the previous step's onSuccess, and any error goes straight to
        // callBack.onError.
        getKey(username, algType, new CallBack() {
            @Override
            public void onSuccess(String result) {
                if (result == null) {
                    LogUtils.info(">> 用户本地密钥不在存在, done!");
                    callBack.onError("用户密钥不存在");
                    return;
                }

                LogUtils.info(">> 获取用户key成功: " + result);
                LogUtils.info(">> 读取用户证书...");
                getCert(username, algType, new CallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.info(">> 获取用户证书成功: " + result);
                        LogUtils.info(">> 执行P7签名...");
                        try {
                            // getString throws JSONException when signCert is missing, and that
                            // case is reported as a certificate parse failure rather than thrown.
                            String base64Cert = new JSONObject(result).getString("signCert");
                            // Passes the plain bytes, not a hash, together with the Base64
                            // certificate, the type's hash algorithm and the detached flag. The
                            // model's result goes straight to callBack.
                            model.signPKCS7WithPlain(algType.getVal(), username, password, oriBytes, base64Cert, algType.getHashAlg(), detached, callBack);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBack.onError("解析证书失败");
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        // Logged right after the try block, so it also appears when the
                        // JSONException branch has reported an error.
                        LogUtils.info(">> P7签名流程, done!");
                    }

                    @Override
                    public void onError(String error) {
                        callBack.onError(error);
                    }
                });
            }

            @Override
            public void onError(String error) {
                callBack.onError(error);
            }
        });
    }

    /**
     * Same chain as p7Sign, but the given bytes go to signPKCS7, which takes no detached flag.
     */
    public void p7SignRaw(String username, String password, SCCACertAlgType algType, byte[] oriBytes, CallBack callBack) {
        BusinessModel model = getModel(algType);
        LogUtils.info("开始P7签名流程, ori=" + Base64.encodeToString(oriBytes, Base64.NO_WRAP));

        // 检测key是否存在
        LogUtils.info(">> 检测本地key...");

        getKey(username, algType, new CallBack() {
            @Override
            public void onSuccess(String result) {
                if (result == null) {
                    LogUtils.info(">> 用户本地密钥不在存在, done!");
                    callBack.onError("用户密钥不存在");
                    return;
                }

                LogUtils.info(">> 获取用户key成功: " + result);
                LogUtils.info(">> 读取用户证书...");
                getCert(username, algType, new CallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.info(">> 获取用户证书成功: " + result);
                        LogUtils.info(">> 执行P7签名...");
                        try {
                            String base64Cert = new JSONObject(result).getString("signCert");
                            model.signPKCS7(algType.getVal(), username, password, oriBytes, base64Cert, algType.getHashAlg(), callBack);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBack.onError("解析证书失败");
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        LogUtils.info(">> P7签名流程, done!");
                    }

                    @Override
                    public void onError(String error) {
                        callBack.onError(error);
                    }
                });
            }

            @Override
            public void onError(String error) {
                callBack.onError(error);
            }
        });
    }

    public void batchSignP7(String username, String password, SCCACertAlgType algType, List<String> ori, BatchSignListener callBack) {
        List<String> base64Inner = new ArrayList<>();
        for (String s : ori) {
            // Each string is UTF-8 encoded and then Base64-encoded without line breaks before any
            // asynchronous work; for example, "abc" becomes "YWJj". The list keeps the caller's
            // order.
            base64Inner.add(Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        BusinessModel model = getModel(algType);
        LogUtils.info(">> 检测本地key...");

        // Every failure reported by this chain, whether a missing key, a failed certificate fetch
        // or a parse error, uses code 1.
        getKey(username, algType, new CallBack() {
            @Override
            public void onSuccess(String result) {
                if (result == null) {
                    LogUtils.info(">> 用户本地密钥不在存在, done!");
                    callBack.onError(1, "用户密钥不存在");
                    return;
                }

                LogUtils.info(">> 获取用户key成功: " + result);
                LogUtils.info(">> 读取用户证书...");
                getCert(username, algType, new CallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.info(">> 获取用户证书成功: " + result);
                        LogUtils.info(">> 执行批量P7签名...");

                        try {
                            String base64Cert = new JSONObject(result).getString("signCert");
                            // The model delivers its results straight to callBack; no DER
                            // conversion is applied here, unlike in batchSignP1.
                            model.batchSignP7(algType.getVal(), username, password, base64Inner, base64Cert, algType.getHashAlg(), callBack);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBack.onError(1, "解析证书失败");
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        LogUtils.info(">> 批量P7签名流程, done!");
                    }

                    @Override
                    public void onError(String error) {
                        callBack.onError(1, error);
                    }
                });
            }

            @Override
            public void onError(String error) {
                callBack.onError(1, error);
            }
        });
    }

    /**
     * Pass-through to the model with the old and new PIN; the result and errors go directly to
     * callBack.
     */
    public void changePin(String username, String oldPin, SCCACertAlgType algType, String newPin, CallBack callBack) {
        BusinessModel model = getModel(algType);
        try {
            model.changePin(algType.getVal(), username, oldPin, newPin, callBack);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /* P7 verify */
    public void verify(SCCACertAlgType algType, byte[] ori, String signed, CallBack callBack) {
        BusinessModel model = getModel(algType);
        // signed is Base64-decoded before the task is handed to Threads.execute. Malformed Base64
        // therefore makes Base64.decode throw IllegalArgumentException on the caller's thread.
        Threads.execute(callBack, () -> model.verifyPKCS7(ori, Base64.decode(signed, Base64.NO_WRAP)));
    }

    /**
     * Mirrors the P1 signing output. It fetches the public key, hashes ori with it as the P1
     * signers do, and decodes the DER signature back to raw form before localVerify.
     */
    public void verifyRaw(String username, SCCACertAlgType algType, byte[] ori, String signed, CallBack callback) {
        BusinessModel model = getModel(algType);
        // The whole chain is started inside Threads.execute, and the lambda's value is null.
        Threads.execute(() -> {
            model.getPublicKey(algType.getVal(), username, new BaseListener() {
                @Override
                public void onSuccess(String base64SqsPub) {
                    byte[] pub = Base64.decode(base64SqsPub, Base64.DEFAULT);
                    byte[] hashOri = model.SM3DataWithPublicKey(pub, ori);
                    byte[] signRaw = Base64.decode(signed, Base64.DEFAULT);
                    byte[] raw = model.DERDecodeSM2Signature(signRaw);
                    // localVerify receives the raw signature as a single-line Base64 string,
                    // alongside the hash rather than ori.
                    String base64SignRaw = Base64.encodeToString(raw, Base64.NO_WRAP);
                    try {
                        model.localVerify(algType.getVal(), username, hashOri, base64SignRaw, callback);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onError(String error) {
                    callback.onError(error);
                }
            });
            return null;
        });
    }


    /**
     * Encrypts plainText with SM2CertEncrypt, using the encryption certificate from getCert, and
     * returns single-line Base64. Non-SM2 types are rejected before any request is made.
     */
    public void SM4Encrypt(String username, SCCACertAlgType algType, String plainText, CallBack callBack) {
        if (!algType.isSM2()) {
            callBack.onError("不支持非SM2证书加解密");
            return;
        }

        BusinessModel model = getModel(algType);
        getCert(username, algType, new CallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A null or empty certificate JSON ends with an error before parsing.
                    if (result == null || result.length() == 0) {
                        callBack.onError("获取用户证书失败");
                        return;
                    }

                    // get throws JSONException if encCert is missing, and the cast throws if the
                    // value is not a string. Both cases fall into the Throwable handler below as a
                    // generic encryption error.
                    String base64EncCert = (String) new JSONObject(result).get("encCert");
                    if (base64EncCert == null || base64EncCert.length() == 0) {
                        callBack.onError("未找到用户加密证书");
                        return;
                    }

                    byte[] bytes = model.SM2CertEncrypt(plainText.getBytes(StandardCharsets.UTF_8), Base64.decode(base64EncCert, Base64.DEFAULT));
                    callBack.onSuccess(Base64.encodeToString(bytes, Base64.NO_WRAP));
                } catch (Throwable throwable) {
                    // Because Throwable is caught, any failure ends in callBack.onError. That
                    // includes a failure thrown by callBack.onSuccess itself, in which case
                    // onError follows onSuccess.
                    LogUtils.warn("加密数据出错", throwable);
                    callBack.onError("加密数据出错");
                }
            }

            @Override
            public void onError(String error) {
                callBack.onError(error);
            }
        });
    }

    /**
     * Decrypts using the encPrivate envelope from the user's certificate data. The envelope is
     * parsed and its cipher name must equal SM4; its seal, encrypted private key and IV are then
     * passed with the password to decDataByEncCert.
     */
    public void SM4Decrypt(String username, SCCACertAlgType algType, String cipher, String password, CallBack callBack) {
        if (!algType.isSM2()) {
            callBack.onError("不支持非SM2证书加解密");
            return;
        }

        BusinessModel model = getModel(algType);
        getCert(username, algType, new CallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (result == null || result.length() == 0) {
                        callBack.onError("用户秘钥不存在");
                        return;
                    }

                    String base64EncPri = (String) new JSONObject(result).get("encPrivate");
                    if (base64EncPri == null || base64EncPri.length() == 0) {
                        callBack.onError("未找到加密秘钥");
                        return;
                    }

                    DigitalEnvelope envelope = new DigitalEnvelope(base64EncPri);
                    // The comparison is exact and case-sensitive, so "sm4" is rejected. A null
                    // getUserCipher would throw and be reported as a decryption failure.
                    if (!envelope.getUserCipher().equals("SM4")) {
                        callBack.onError("不支持的算法类型(SM4 only)");
                        return;
                    }

                    // The string cipher is passed as its UTF-8 bytes and is not Base64-decoded
                    // here. The byte overload below passes its array as given.
                    model.decDataByEncCert(0, username, password, cipher.getBytes(StandardCharsets.UTF_8), envelope.getUserSeal(), envelope.getEncPriKey(), 65, 48, envelope.getUserIV(), callBack);
                } catch (Throwable throwable) {
                    LogUtils.warn("解密失败", throwable);
                    callBack.onError("解密失败");
                }
            }

            @Override
            public void onError(String error) {
                callBack.onError(error);
            }
        });
    }

    /**
     * Byte-array overload with the same certificate and envelope checks and the same error
     * messages.
     */
    public void SM4Decrypt(String username, SCCACertAlgType algType, byte[] cipher, String password, CallBack callBack) {
        if (!algType.isSM2()) {
            callBack.onError("不支持非SM2证书加解密");
            return;
        }

        BusinessModel model = getModel(algType);
        getCert(username, algType, new CallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (result == null || result.length() == 0) {
                        callBack.onError("用户秘钥不存在");
                        return;
                    }

                    String base64EncPri = (String) new JSONObject(result).get("encPrivate");
                    if (base64EncPri == null || base64EncPri.length() == 0) {
                        callBack.onError("未找到加密秘钥");
                        return;
                    }

                    DigitalEnvelope envelope = new DigitalEnvelope(base64EncPri);
                    if (!envelope.getUserCipher().equals("SM4")) {
                        callBack.onError("不支持的算法类型(SM4 only)");
                        return;
                    }

                    // Logs the cipher as single-line Base64 before decrypting.
                    LogUtils.info(new String(Base64.encode(cipher, Base64.NO_WRAP), StandardCharsets.UTF_8));
                    model.decDataByEncCert(0, username, password, cipher, envelope.getUserSeal(), envelope.getEncPriKey(), 65, 48, envelope.getUserIV(), callBack);
                } catch (Throwable throwable) {
                    LogUtils.warn("解密失败", throwable);
                    callBack.onError("解密失败");
                }
            }

            @Override
            public void onError(String error) {
                callBack.onError(error);
            }
        });
    }

    /**
     * Reports any exception from starting encData through onError with the exception's message,
     * which can be null, instead of rethrowing like most methods here.
     */
    public void signCertEncData(String username, SCCACertAlgType algType, byte[] data, CallBack callBack) {
        try {
            getModel(algType).encData(algType.getVal(), username, data, callBack);
        } catch (Exception e) {
            callBack.onError(e.getMessage());
        }
    }

    /**
     * Same reporting as signCertEncData; pin is passed to decData along with the data.
     */
    public void signCertDecData(String username, SCCACertAlgType algType, String pin, byte[] data, CallBack callBack) {
        try {
            getModel(algType).decData(algType.getVal(), username, pin, data, callBack);
        } catch (Exception e) {
            callBack.onError(e.getMessage());
        }
    }
}
