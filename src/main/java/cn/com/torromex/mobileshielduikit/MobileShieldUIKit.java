/*
 * A singleton facade that checks caller input, keeps configuration, and hands work to the
 * DunService SDK. It works either by opening UikitWebActivity pages or by running an in-process
 * signing flow. initSdk must succeed first, because it sets isInit and the application context.
 * Until then, every other entry point except setListener, removeListener, getService and
 * sdkVersion reports the uninitialised error and returns. Each validation failure goes to
 * onMobileShieldListener.onError and returns before any stored field changes. startSignView chains
 * key check, certificate validity, PIN dialog, PKCS#7 signing and server verification into one
 * RxJava pipeline, while keyAndCertStatus runs the same two checks and maps them to
 * DUN_CERT_STATUS_TYPE.
 */
package cn.com.torromex.mobileshielduikit;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.mobileshielduikit.activity.UikitWebActivity;
import cn.com.torromex.mobileshielduikit.config.Config;
import cn.com.torromex.mobileshielduikit.dialog.LoadingDialog;
import cn.com.torromex.mobileshielduikit.dialog.SignDialog;
import cn.com.torromex.mobileshielduikit.entity.DUN_CERT_STATUS_TYPE;
import cn.com.torromex.mobileshielduikit.entity.MobileShieldConfg;
import cn.com.torromex.mobileshielduikit.entity.MobileShieldPageType;
import cn.com.torromex.mobileshielduikit.entity.MobileShieldRegisterInfo;
import cn.com.torromex.mobileshielduikit.entity.MobileShieldSignInfo;
import cn.com.torromex.mobileshielduikit.entity.MobileShieldStartParams;
import cn.com.torromex.mobileshielduikit.entity.SignInfo;
import cn.com.torromex.mobileshielduikit.http.Api;
import cn.com.torromex.mobileshielduikit.http.RetrofitUtils;
import cn.com.torromex.mobileshielduikit.http.exception.UiKitException;
import cn.com.torromex.mobileshielduikit.http.exception.UserCancelException;
import cn.com.torromex.mobileshielduikit.interfaces.IManager;
import cn.com.torromex.mobileshielduikit.interfaces.OnMobileShieldListener;
import cn.com.torromex.mobileshielduikit.interfaces.OnkeyCertStatusListener;
import cn.com.torromex.mobileshielduikit.util.CertValid;
import cn.com.torromex.mobileshielduikit.util.LogUtils;
import cn.com.torromex.util.DeviceUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;

/**
 * Stateful facade: all fields live on the one shared instance, so the configuration, register info
 * and listener set by one caller are what every later call sees.
 */
public class MobileShieldUIKit implements IManager {
    /**
     * Holds the application context, never the caller's Activity, so the long-lived singleton
     * keeps no UI object alive; it is used to start activities and show toasts.
     */
    private Context context;
    public String companyId;
    public String companySecret;
    public String license;
    /**
     * The single result sink; it may be null, and every use below checks for that first, so events
     * are dropped rather than crashing when no listener is set.
     */
    public OnMobileShieldListener onMobileShieldListener;

    /**
     * Registration data consumed by the web flow; initRegister, the two-argument applyCert and
     * start, and startWebView with certApply replace it, and applyCert(url) refuses to run while
     * it is still null.
     */
    public MobileShieldRegisterInfo registerInfo;

    /**
     * Last mode passed to sign; it is only written here.
     */
    public String signMode;

    /**
     * Flips to true only after every initSdk check passes, and nothing here sets it back to false.
     */
    private boolean isInit = false;

    private static MobileShieldUIKit mInstance;

    /**
     * Touching DunService.getInstance() here makes sure the SDK singleton exists before any facade
     * method delegates to it.
     */
    private MobileShieldUIKit() {
        DunService.getInstance();
    }

    /**
     * Lazy creation under a class-level lock, so two threads calling at once still get the same
     * instance.
     */
    public static MobileShieldUIKit getInstance() {
        synchronized (MobileShieldUIKit.class) {
            if (mInstance == null) {
                mInstance = new MobileShieldUIKit();
            }
        }
        return mInstance;
    }

    /**
     * Central error path: code and message go to the listener if one is registered, otherwise they
     * are silently discarded.
     */
    private void onError(String code, String msg) {
        if (onMobileShieldListener != null) {
            onMobileShieldListener.onError(code, msg);
        }
    }

    @Override
    public void initSdk(Context context, String companyId, String companySecret, String license) {
        if (context == null) {
            LogUtils.info("context为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (TextUtils.isEmpty(companyId)) {
            LogUtils.info("companyId为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (TextUtils.isEmpty(companySecret)) {
            LogUtils.info("companySecret为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (TextUtils.isEmpty(license)) {
            LogUtils.info("license为空");
            onError("0X3000002", "参数错误");
            return;
        }
        this.context = context.getApplicationContext();
        this.companyId = companyId;
        this.companySecret = companySecret;
        this.license = license;
        // Registers the company credentials with DunService together with a fixed
        // distinguished-name string; the license is validated and stored but not passed here.
        DunService.getInstance().configSdkCompanyId(this.context, companyId, companySecret, "C=CN,CN=SCCA,O=SCCA");
        isInit = true;
    }

    @Override
    public void initSdk(Context context, String companyId, String companySecret, String license, String bussinessPath, String basePath) {
        if (context == null) {
            LogUtils.info("context为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (TextUtils.isEmpty(companyId)) {
            LogUtils.info("companyId为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (TextUtils.isEmpty(companySecret)) {
            LogUtils.info("companySecret为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (TextUtils.isEmpty(license)) {
            LogUtils.info("license为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (TextUtils.isEmpty(bussinessPath)) {
            LogUtils.info("bussinessPath为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (TextUtils.isEmpty(basePath)) {
            LogUtils.info("basePath为空");
            onError("0X3000002", "参数错误");
            return;
        }
        this.context = context.getApplicationContext();
        this.companyId = companyId;
        this.companySecret = companySecret;
        this.license = license;
        DunService.getInstance().configSdkCompanyId(this.context, companyId, companySecret, "C=CN,CN=SCCA,O=SCCA");
        // isInit must be set before initAddress runs below, because initAddress rejects calls
        // while the SDK is uninitialised.
        isInit = true;

        String[] split = bussinessPath.split(":");
        initAddress(basePath, split[0], Integer.parseInt(split[1]));
    }

    @Override
    public void initAddress(String protocol, String ipAddress, int port) {
        if (!isInit) {
            LogUtils.info("手机盾未初始化");
            onError("0X3000001", "SDK未初始化");
            return;
        }
        if (TextUtils.isEmpty(protocol)) {
            LogUtils.info("address为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (TextUtils.isEmpty(ipAddress)) {
            LogUtils.info("ip为空");
            onError("0X3000002", "参数错误");
            return;
        }
        DunService.getInstance().configSdkAddress(protocol, ipAddress, port);
    }

    @Override
    public void initRegister(MobileShieldRegisterInfo registerInfo) {
        if (!isInit) {
            LogUtils.info("手机盾未初始化");
            onError("0X3000001", "SDK未初始化");
            return;
        }
        if (registerInfo == null) {
            LogUtils.info("registerInfo为空");
            onError("0X3000002", "参数错误");
            return;
        }
        this.registerInfo = registerInfo;
    }

    @Override
    public void applyCert(String url) {
        if (!isInit) {
            LogUtils.info("手机盾未初始化");
            onError("0X3000001", "SDK未初始化");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            onError("0X3000002", "参数错误");
            LogUtils.info("url为空");
            return;
        }
        if (registerInfo == null) {
            LogUtils.info("registerInfo为空");
            onError("0X3000005", "注册信息未配置");
            return;
        }
        UikitWebActivity.start(context, url, false);
    }

    @Override
    public void applyCert(String url, MobileShieldRegisterInfo registerInfo) {
        if (!isInit) {
            LogUtils.info("手机盾未初始化");
            onError("0X3000001", "SDK未初始化");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            LogUtils.info("url为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (registerInfo == null) {
            LogUtils.info("registerInfo为空");
            onError("0X3000002", "参数错误");
            return;
        }
        this.registerInfo = registerInfo;
        UikitWebActivity.start(context, url, false);
    }

    @Override
    public void start(String url) {
        if (!isInit) {
            LogUtils.info("手机盾未初始化");
            onError("0X3000001", "SDK未初始化");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            LogUtils.info("url为空");
            onError("0X3000002", "参数错误");
            return;
        }
        UikitWebActivity.start(context, url, true);
    }

    @Override
    public void start(String url, MobileShieldRegisterInfo registerInfo) {
        if (!isInit) {
            LogUtils.info("手机盾未初始化");
            onError("0X3000001", "SDK未初始化");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            LogUtils.info("url为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (registerInfo == null) {
            LogUtils.info("registerInfo为空");
            onError("0X3000002", "参数错误");
            return;
        }
        this.registerInfo = registerInfo;
        UikitWebActivity.start(context, url, true);
    }

    @Override
    public void startWebView(MobileShieldPageType type, String url, MobileShieldStartParams params) {
        if (!isInit) {
            LogUtils.info("手机盾未初始化");
            onError("0X3000001", "SDK未初始化");
            return;
        }
        if (type == null) {
            LogUtils.info("type为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            LogUtils.info("url为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (params == null) {
            LogUtils.info("params为空");
            onError("0X3000002", "参数错误");
            return;
        }

        if (MobileShieldPageType.certApply == type) {
            MobileShieldRegisterInfo registerInfo = params.getRegisterInfo();
            if (registerInfo == null) {
                LogUtils.info("registerInfo为空");
                onError("0X3000002", "参数错误");
                return;
            }
            this.registerInfo = registerInfo;
        }
        // Appends the auto-close handler parameter when the config asks for it; a null config
        // leaves the URL unchanged.
        String webUrl = addTfClose(params.getConfig(), url);
        UikitWebActivity.start(context, webUrl, true);
    }

    @Override
    public void startWebView(MobileShieldPageType type, String url, MobileShieldStartParams params, String title) {
        if (!isInit) {
            LogUtils.info("手机盾未初始化");
            onError("0X3000001", "SDK未初始化");
            return;
        }
        if (type == null) {
            LogUtils.info("type为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            LogUtils.info("url为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (params == null) {
            LogUtils.info("params为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (TextUtils.isEmpty(title)) {
            LogUtils.info("title为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (MobileShieldPageType.certApply == type) {
            MobileShieldRegisterInfo registerInfo = params.getRegisterInfo();
            if (registerInfo == null) {
                LogUtils.info("registerInfo为空");
                onError("0X3000002", "参数错误");
                return;
            }
            this.registerInfo = registerInfo;
        }
        String webUrl = addTfClose(params.getConfig(), url);
        UikitWebActivity.start(context, webUrl, title, true);
    }


    @Override
    public void startSignView(FragmentManager manager, String token, MobileShieldStartParams params) {
        if (!isInit) {
            LogUtils.info("手机盾未初始化");
            onError("0X3000001", "SDK未初始化");
            return;
        }

        if (manager == null) {
            LogUtils.info("manager为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (TextUtils.isEmpty(token)) {
            LogUtils.info("token为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (params == null) {
            LogUtils.info("params为空");
            onError("0X3000002", "参数错误");
            return;
        }

        MobileShieldSignInfo signInfo = params.getSignInfo();
        if (signInfo == null) {
            LogUtils.info("signInfo为空");
            onError("0X3000002", "参数错误");
            return;
        }
        // loginId is the SDK username for every key, certificate, PIN and signing call below.
        String username = signInfo.getLoginId();
        if (TextUtils.isEmpty(username)) {
            LogUtils.info("loginId为空");
            onError("0X3000003", "username为空");
            return;
        }
        String toSign = signInfo.getToSign();
        if (TextUtils.isEmpty(toSign)) {
            LogUtils.info("toSign为空");
            onError("0X3000006", "签名原文为空");
            return;
        }
        MobileShieldConfg config = params.getConfig();
        if (config == null) {
            LogUtils.info("config为空");
            onError("0X3000002", "参数错误");
            return;
        }
        // Defaults are written into the caller's config object itself, so the caller sees the
        // filled-in base URL and business name afterwards.
        if (TextUtils.isEmpty(config.getBaseUrl())) {
            config.setBaseUrl(Config.apiUrl);
        }
        if (TextUtils.isEmpty(config.getBusiName())) {
            config.setBusiName("大额转账");
        }
        // Captured now and attached to the success JSON only when it is non-empty.
        Map inputParameters = params.getInputParameters();


        // Stage one: the key-exists check. The three "missing" codes collapse into one
        // UiKitException, with a message saying the key does not exist and a certificate must be
        // applied for; other codes carry the SDK's own message.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter ->
                        DunService.getInstance().keyExistWithUsername(username, SCCACertAlgType.SM2(), new CallBack() {
                            @Override
                            public void onSuccess(String result) {
                                emitter.onNext(true);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(String errorCode) {
                                if ("0X00310000".equals(errorCode) || "0X00320000".equals(errorCode) || "0X00330000".equals(errorCode)) {
                                    emitter.onError(new UiKitException("0X00320000", "密钥不存在，请先申请证书"));
                                } else {
                                    emitter.onError(new UiKitException(errorCode, ErrorUtil.getErrorMsg(errorCode)));
                                }
                            }
                        }))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Throwable {
                        // Stage two: a certificate that is null or outside its from/to window, as
                        // judged by CertValid, stops the chain with the same code used for a
                        // missing key, but with a message naming the cause.
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> emitter) throws Throwable {
                                DunService.getInstance().getCertInfoDetailWithUsername(username, SCCACertAlgType.SM2(), new ICertListReturnListener() {
                                    @Override
                                    public void onSuccess(CertBaseDataBean certBaseDataBean) {
                                        if (certBaseDataBean.cert != null) {
                                            CertValid certValid = new CertValid(certBaseDataBean.cert.from, certBaseDataBean.cert.to);
                                            if (certValid.isVolid()) {
                                                emitter.onNext(true);
                                                emitter.onComplete();
                                            } else {
                                                emitter.onError(new UiKitException("0X00320000", "证书已过期，请先申请证书"));
                                            }
                                        } else {
                                            emitter.onError(new UiKitException("0X00320000", "证书不存在，请先申请证书"));
                                        }
                                    }

                                    @Override
                                    public void onError(String errorCode) {
                                        if ("0X00310000".equals(errorCode) || "0X00320000".equals(errorCode) || "0X00330000".equals(errorCode)) {
                                            emitter.onError(new UiKitException("0X00320000", "密钥不存在，请先申请证书"));
                                        } else {
                                            emitter.onError(new UiKitException(errorCode, ErrorUtil.getErrorMsg(errorCode)));
                                        }
                                    }
                                });
                            }
                        });
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(aBoolean -> Observable.create((ObservableOnSubscribe<String>) emitter -> {
                    // Stage three: emits the PIN only after pinCheckWithUsername accepts it. A
                    // wrong PIN resets the dialog and shows a toast without emitting, so the user
                    // can retry while the chain waits.
                    SignDialog signDialog = SignDialog.newInstance(token, config.getBusiName());
                    signDialog.setOnSignListener(new SignDialog.OnResultListener() {
                        @Override
                        public void onResult(String pwd) {
                            DunService.getInstance().pinCheckWithUsername(signInfo.getLoginId(), SCCACertAlgType.SM2(), pwd, new CallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    // The PIN is emitted before the dialog is dismissed. The
                                    // loading dialog shown next stays up until the doFinally at
                                    // the end of the chain.
                                    emitter.onNext(pwd);
                                    emitter.onComplete();
                                    signDialog.dismiss();
                                    LoadingDialog.showLoading(manager);
                                }

                                @Override
                                public void onError(String errorCode) {
                                    signDialog.reset();
                                    // This specific code gets a fixed wrong-password message; any
                                    // other failure uses the SDK's message for its code.
                                    if ("0x00000050".equals(errorCode)) {
                                        signDialog.toast("证书密码错误");
                                    } else {
                                        signDialog.toast(ErrorUtil.getErrorMsg(errorCode));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onClose() {
                            if (onMobileShieldListener != null) {
                                onMobileShieldListener.onBack("CERT_SIGN", false);
                            }
                            if (emitter.isDisposed()) {
                                return;
                            }
                            emitter.onError(new UserCancelException());
                        }

                        @Override
                        public void onForgetPwd() {
                            //忘记密码要去H5页
                            signDialog.reset();
                            LoadingDialog.showLoading(manager);

                            Map<String, String> map = new ArrayMap<>();
                            // The same device id the app reports elsewhere (cn.com.torromex.util.DeviceUtil).
                            map.put("deviceInfo", DeviceUtil.getDeviceID());
                            RequestBody body = RequestBody.create(JSON.toJSONString(map), MediaType.parse("application/json;charset=UTF-8"));
                            RetrofitUtils.getNewRetrofit(config.getBaseUrl()).create(Api.class).getBusinessUrl(token, body)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doFinally(LoadingDialog::disLoading)
                                    .subscribe(responseInfoResponse -> {
                                        if (responseInfoResponse.isSuccess()) {
                                            // The returned URL gets the same auto-close parameter
                                            // treatment as startWebView.
                                            String busUrl = addTfClose(config, responseInfoResponse.getBody().getUrl());
                                            UikitWebActivity.start(context, busUrl, true);
                                        } else {
                                            Toast.makeText(context, responseInfoResponse.getResult_msg(), Toast.LENGTH_SHORT).show();
                                        }
                                    }, throwable -> {
                                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();

                                    });
                        }
                    });
                    signDialog.show(manager, "SignDialog");
                })).subscribeOn(Schedulers.io())
                .flatMap(password -> Observable.create((ObservableOnSubscribe<String>) emitter -> {
                    // Stage four: produces a PKCS#7 signature of the original text with the
                    // checked PIN. SDK failures become a plain Throwable whose message is the
                    // error code, so the final handler reports that code as both code and message.
                    DunService.getInstance().signPkcs7WithUserName(username, SCCACertAlgType.SM2(), toSign, password, new CallBack() {
                        @Override
                        public void onSuccess(String p7) {
                            emitter.onNext(p7);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(String errorCode) {
                            emitter.onError(new Throwable(errorCode));


                        }
                    });

                }))
                .flatMap(p7 -> {
                    // A TreeMap keeps the request keys in sorted order, so the serialized JSON
                    // body always lists its fields in the same order.
                    TreeMap map = new TreeMap<>();
                    // A random UUID without hyphens gives a 32-character request id. That id is
                    // sent to the server and also returned in the resulting SignInfo.
                    String requestId = UUID.randomUUID().toString().replace("-", "");
                    map.put("requestId", requestId);
                    map.put("signP7", p7);//签名结果P7
                    map.put("toSign", signInfo.getToSign());//原文
                    map.put("signClient", "SDK");
                    map.put("signOp", config.getSignOp());
                    map.put("callSystemName", config.getCallSystemName());
                    map.put("signType", "PIN");
                    RequestBody body = RequestBody.create(JSON.toJSONString(map), MediaType.parse("application/json"));
                    // Verification outcome becomes a boolean flag: true only when the response
                    // succeeds and its body's result is true. A rejected signature still reaches
                    // the success handler with the flag false.
                    return RetrofitUtils.getNewRetrofit(config.getBaseUrl()).create(Api.class).verifySign(token, body)
                            .map(verSignResponseResponseInfo ->
                                    new SignInfo(requestId, p7, signInfo.getToSign(),
                                            verSignResponseResponseInfo.isSuccess() && verSignResponseResponseInfo.getBody().isResult()))
                            .subscribeOn(Schedulers.io());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(LoadingDialog::disLoading)
                .subscribe(signInfo1 -> {
                    try {
                        Map<String, Object> map = new ArrayMap<>();
                        map.put("userName", signInfo.getLoginId());
                        map.put("entityId", signInfo.getLoginId());
                        List<Object> signInfos = new ArrayList<>();
                        signInfos.add(signInfo1);
                        map.put("signInfos", signInfos);
                        if (inputParameters != null && !inputParameters.isEmpty()) {
                            map.put("inputParameters", inputParameters);
                        }
                        if (onMobileShieldListener != null) {
                            onMobileShieldListener.onSignSuccess(JSON.toJSONString(map));
                            onMobileShieldListener.onBack("CERT_SIGN", true);
                        }
                    } catch (Exception e) {
                        // Any exception while building or delivering the payload is reported with
                        // its message as both code and message.
                        onError(e.getMessage(), e.getMessage());
                    }
                }, throwable -> {
                    // User cancellation is silent here, because onClose has already told the
                    // listener through onBack.
                    if (throwable instanceof UserCancelException) {//用户取消
                        return;
                    }
                    // UiKitException keeps its own code and message; any other error falls back to
                    // its message for both.
                    if (throwable instanceof UiKitException) {
                        UiKitException ex = (UiKitException) throwable;
                        onError(ex.getCode(), ex.getMessage());
                    } else {
                        onError(throwable.getMessage(), throwable.getMessage());
                    }
                });

    }

    private static String addTfClose(MobileShieldConfg config, String url) {
        if (config != null && config.isAutoClose()) {
            if (url.contains("?")) {
                url = url + "&handlerType=TF_CloseWeb";
            } else {
                url = url + "?handlerType=TF_CloseWeb";
            }
        }
        return url;
    }

    @Override
    public void setListener(OnMobileShieldListener listener) {
        this.onMobileShieldListener = listener;
    }

    @Override
    public void keyAndCertStatus(String username, OnkeyCertStatusListener onkeyCertStatusListener) {
        if (!isInit) {
            LogUtils.info("手机盾未初始化");
            onError("0X3000001", "SDK未初始化");
            return;
        }
        if (TextUtils.isEmpty(username)) {
            LogUtils.info("loginId为空");
            onError("0X3000003", "username为空");
            return;
        }
        if (onkeyCertStatusListener == null) {
            LogUtils.info("listener为空");
            onError("0X3000002", "参数错误");
            return;
        }
        DunService.getInstance().keyExistWithUsername(username, SCCACertAlgType.SM2(), new CallBack() {
            @Override
            public void onSuccess(String s) {
                DunService.getInstance().getCertInfoDetailWithUsername(username, SCCACertAlgType.SM2(), new ICertListReturnListener() {
                    @Override
                    public void onSuccess(CertBaseDataBean certBaseDataBean) {
                        if (certBaseDataBean.cert != null) {
                            CertValid certValid = new CertValid(certBaseDataBean.cert.from, certBaseDataBean.cert.to);
                            if (certValid.isVolid()) {
                                onkeyCertStatusListener.onkeyCertStatus(DUN_CERT_STATUS_TYPE.DEFAULT);
                            } else {
                                onkeyCertStatusListener.onkeyCertStatus(DUN_CERT_STATUS_TYPE.CERT_EXPIRED);
                            }
                        } else {
                            onkeyCertStatusListener.onkeyCertStatus(DUN_CERT_STATUS_TYPE.NO_CERT);
                        }
                    }

                    @Override
                    public void onError(String errorCode) {
                        // During the certificate lookup, this code alone means NO_CERT. The
                        // key-missing codes still map to NO_KEY, just as in the key-existence
                        // check.
                        if ("0X05000000".equals(errorCode)) {
                            onkeyCertStatusListener.onkeyCertStatus(DUN_CERT_STATUS_TYPE.NO_CERT);
                        } else if ("0X00310000".equals(errorCode) || "0X00320000".equals(errorCode) || "0X00330000".equals(errorCode)) {
                            onkeyCertStatusListener.onkeyCertStatus(DUN_CERT_STATUS_TYPE.NO_KEY);
                        } else {
                            onkeyCertStatusListener.onkeyCertStatus(DUN_CERT_STATUS_TYPE.NETOROTHERERROR);
                        }
                    }
                });
            }

            @Override
            public void onError(String errorCode) {
                if ("0X00310000".equals(errorCode) || "0X00320000".equals(errorCode) || "0X00330000".equals(errorCode)) {
                    onkeyCertStatusListener.onkeyCertStatus(DUN_CERT_STATUS_TYPE.NO_KEY);
                } else {
                    onkeyCertStatusListener.onkeyCertStatus(DUN_CERT_STATUS_TYPE.NETOROTHERERROR);
                }
            }
        });
    }

    @Override
    public void removeListener() {
        onMobileShieldListener = null;
    }

    @Override
    public void sign(String signUrl, String signMode) {
        if (!isInit) {
            LogUtils.info("手机盾未初始化");
            onError("0X3000001", "SDK未初始化");
            return;
        }
        if (TextUtils.isEmpty(signUrl)) {
            LogUtils.info("url为空");
            onError("0X3000002", "参数错误");
            return;
        }
        if (TextUtils.isEmpty(signMode)) {
            LogUtils.info("signMode为空");
            onError("0X3000002", "参数错误");
            return;
        }
        this.signMode = signMode;
        UikitWebActivity.start(context, signUrl);
    }

    @Override
    public void openUserCenter() {
        if (!isInit) {
            LogUtils.info("手机盾未初始化");
            onError("0X3000001", "SDK未初始化");
            return;
        }

    }

    @Override
    public DunService getService() {
        return DunService.getInstance();
    }

    @Override
    public String sdkVersion() {
        return "5.0.0.20261009";
    }
}
