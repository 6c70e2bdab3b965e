/*
 * Runs the home screen's server requests and certificate signing as RxJava chains that do network
 * work on the io scheduler and deliver results to the view on the Android main thread. Most
 * methods forward one model call to one view callback. doLoginSign and doSignatureFlow first get a
 * PKCS#7 or raw signature from the signing SDK, using the stored user's SM2 certificate and a
 * password, and then send it to the server through the model. Every chain is registered with
 * addDisposable and sends failures to the shared mErrorHander. SDK callback errors are wrapped in
 * ApiException so they reach that same handler.
 */
package com.torromex.nurse.mvp.presenter;

import android.text.TextUtils;
import android.util.Base64;

import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.mvp.BasePresenter;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.http.response.OriginResponse;
import com.torromex.nurse.mvp.contract.IHomeContract;
import com.torromex.nurse.mvp.model.HomeModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;

public class HomePresenter extends BasePresenter<IHomeContract.IHomeView, IHomeContract.IHomeModel> {

    /**
     * Each presenter builds its own HomeModel, so callers supply only the view.
     */
    public HomePresenter(IHomeContract.IHomeView view) {
        inject(view, new HomeModel());
    }

    public void getQrCode(String qrCode) {
        // subscribeOn(io) keeps the model request off the main thread. doOnSubscribe runs
        // loadConsumer at subscription, before the request starts.
        addDisposable(mIModel.getQrCode(qrCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer(false, ""))
                .subscribe(safeOnNext(response -> {
                    // The scanned code is written into the response body so the view receives it
                    // together with the server result, when it has a body.
                    if (response.getBody() != null) {
                        response.getBody().setQrCode(qrCode);
                    }
                    // The view is called even when the body is null, so getQrCodeResult must
                    // handle a response that carries no qr code.
                    mIView.getQrCodeResult(response);
                }), mErrorHander));
    }

    /**
     * 获得验证二维码location
     */
    public void getValidLocation(String qrLocation) {
        // Unlike the signing methods, this chain runs checkNetworkConsumer at subscription and has
        // no doFinally step.
        addDisposable(mIModel.getValidLocation(qrLocation)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> mIView.getValidLocationResult(response)),
                        mErrorHander));
    }

    /**
     * 执行获得登录签名
     */
    public void doLoginSign(String originData, String sessionId, String type, String pwd) {
        // Two-step chain. The inner Observable asks the SDK to sign originData as PKCS#7 with the
        // SM2 certificate and pwd. flatMap then posts the resulting signature string with
        // sessionId through doSignPkcs7. The server response and the caller's type go to
        // doSignPkcs7Result.
        addDisposable(Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                        // The user is read from storage at each subscription, and getId() is
                        // called on it directly, so a User must already be stored under "USER"
                        // before this runs.
                        User user = SPUtil.get("USER", User.class);

                        // The SDK user name is encrypted with EncryptUtil only when both the value
                        // stored under Config.getDID() and Config.getLDID() are empty; if either
                        // one is present, the plain user id is used. The same rule is repeated
                        // three times in doSignatureFlow, so changing it means changing all four
                        // places.
                        String userName = TextUtils.isEmpty(SPUtil.get(
                                Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID())
                                ? EncryptUtil.encryUserName(mIView.getActivity(), user.getId()) :
                                user.getId();

                        // The SDK reports through callbacks, so the emitter bridges them: success
                        // emits the signature once and completes, which lets flatMap start exactly
                        // one server request. The outer subscribeOn puts this SDK call on the main
                        // thread, while the flatMapped server call moves to io.
                        DunService.getInstance().signPkcs7WithUserName(userName,
                                SCCACertAlgType.SM2(), originData, pwd, new CallBack() {
                                    @Override
                                    public void onSuccess(String s) {
                                        emitter.onNext(s);
                                        emitter.onComplete();
                                    }

                                    @Override
                                    public void onError(String s) {
                                        // The SDK code 0x00000050 gets a fixed
                                        // certificate-password message. Every other code is turned
                                        // into text by ErrorUtil.getErrorMsg.
                                        if ("0x00000050".equals(s)) {
                                            emitter.onError(new ApiException("证书密码错误"));
                                        } else {
                                            emitter.onError(new ApiException(ErrorUtil.getErrorMsg(s)));
                                        }
                                    }
                                });
                    }
                }).flatMap((Function<String, ObservableSource<StringResponse>>) s -> mIModel
                        .doSignPkcs7(sessionId, s)
                        .subscribeOn(Schedulers.io()))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer(false, ""))
                .doFinally(() -> safeDissLoading())
                .subscribe(safeOnNext(response -> mIView.doSignPkcs7Result(response, type)),
                        mErrorHander)
        );
    }

    /**
     * 执行获得签名
     */
    public void doSignatureFlow(String qrCode, String pwd) {

        // Three stages. First it fetches the user's SM2 certificate from the SDK. Then it asks the
        // server for the data to sign through getOriginSign, passing the certificate's signCert
        // and qrCode. Finally it signs that data in the way the response's type selects and
        // submits the result. Only the final BaseResponse reaches doSignResult; a failure at any
        // stage ends the chain in mErrorHander, and doFinally still runs safeDissLoading.
        addDisposable(Observable.create(new ObservableOnSubscribe<CertInfoDataBean>() {

                    @Override
                    public void subscribe(ObservableEmitter<CertInfoDataBean> emitter) {

                        User user = SPUtil.get("USER", User.class);

                        String userName = TextUtils.isEmpty(SPUtil.get(
                                Config.getDID(), String.class))
                                && TextUtils.isEmpty(Config.getLDID())
                                ? EncryptUtil.encryUserName(mIView.getActivity(), user.getId()) :
                                user.getId();

                        // The certificate found for this name is used only for body.info.signCert
                        // in the next stage.
                        DunService.getInstance().getCertWithUsername(
                                userName,
                                SCCACertAlgType.SM2(),
                                new ICertInfoReturnListener() {
                                    @Override
                                    public void onSuccess(CertInfoDataBean body) {
                                        // A body without info counts as a failure, which
                                        // guarantees that bean.info is non-null when the next
                                        // flatMap reads bean.info.signCert.
                                        if (body != null && body.info != null) {
                                            emitter.onNext(body);
                                            emitter.onComplete();
                                        } else {
                                            emitter.onError(new ApiException("获取证书信息为空"));
                                        }
                                    }

                                    @Override
                                    public void onError(String errCode) {
                                        // Unlike the signing callbacks, lookup errors have no
                                        // special password case; every code goes through
                                        // ErrorUtil.getErrorMsg.
                                        emitter.onError(new ApiException(ErrorUtil.getErrorMsg(errCode)));
                                    }
                                });
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .flatMap((Function<CertInfoDataBean, ObservableSource<OriginResponse>>) bean ->
                        mIModel.getOriginSign(bean.info.signCert, qrCode)
                                .subscribeOn(Schedulers.io()))
                .flatMap(new Function<OriginResponse, ObservableSource<BaseResponse>>() {
                    @Override
                    public ObservableSource<BaseResponse> apply(OriginResponse response) throws Exception {
                        // On success the body's type picks the signing path. SOURCE_DATA signs
                        // origin.getSign() as PKCS#7 and submits it through doSignSourceData. PDF
                        // decodes origin.getSign() from Base64, signs the raw bytes with
                        // p1Sign_GBWithUserNameByte and submits through doConsentSign. Any other
                        // value fails the chain.
                        if (response.isSuccess()) {
                            // origin is captured by both inner chains, which read its sign and
                            // baseId only after the SDK returns.
                            OriginResponse.Origin origin = response.getBody();
                            String type = origin.getType();
                            if ("SOURCE_DATA".equals(type)) {  //原文签名
                                return Observable.create(new ObservableOnSubscribe<String>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<String> emitter) {

                                        User user = SPUtil.get("USER", User.class);

                                        String userName = TextUtils.isEmpty(SPUtil.get(
                                                Config.getDID(), String.class))
                                                && TextUtils.isEmpty(Config.getLDID())
                                                ? EncryptUtil.encryUserName(mIView.getActivity(), user.getId()) :
                                                user.getId();

                                        // Here the text to sign comes from the server response,
                                        // not from the caller, while pwd still comes from the
                                        // caller of doSignatureFlow.
                                        DunService.getInstance().signPkcs7WithUserName(
                                                userName,
                                                SCCACertAlgType.SM2(),
                                                origin.getSign(),
                                                pwd,
                                                new CallBack() {
                                                    @Override
                                                    public void onSuccess(String data) {
                                                        emitter.onNext(data);
                                                        emitter.onComplete();
                                                    }

                                                    @Override
                                                    public void onError(String errorCode) {
                                                        if ("0x00000050".equals(errorCode)) {
                                                            emitter.onError(new ApiException("证书密码错误"));
                                                        } else {
                                                            emitter.onError(new ApiException(ErrorUtil.getErrorMsg(errorCode)));
                                                        }
                                                    }
                                                });
                                    }
                                }).subscribeOn(AndroidSchedulers.mainThread())
                                        .flatMap((Function<String, ObservableSource<BaseResponse>>) s ->
                                                mIModel.doSignSourceData(origin.getBaseId(), s)
                                                        .subscribeOn(Schedulers.io()));
                            } else if ("PDF".equals(type)) {//PDF签名
                                return Observable.create(new ObservableOnSubscribe<String>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<String> emitter) {

                                        User user = SPUtil.get("USER", User.class);

                                        String userName = TextUtils.isEmpty(SPUtil.get(
                                                Config.getDID(), String.class))
                                                && TextUtils.isEmpty(Config.getLDID())
                                                ? EncryptUtil.encryUserName(mIView.getActivity(), user.getId()) :
                                                user.getId();

                                        // The PDF value is Base64 text for binary data, so it is
                                        // decoded to bytes before the byte-signing SDK call. Input
                                        // that is not valid Base64 makes decode throw inside
                                        // subscribe, which Observable.create turns into onError.
                                        byte[] data = Base64.decode(origin.getSign(), Base64.NO_WRAP);
                                        DunService.getInstance().p1Sign_GBWithUserNameByte(
                                                userName,
                                                SCCACertAlgType.SM2(),
                                                data,
                                                pwd,
                                                new CallBack() {
                                                    @Override
                                                    public void onSuccess(String data) {
                                                        emitter.onNext(data);
                                                        emitter.onComplete();
                                                    }

                                                    @Override
                                                    public void onError(String errorCode) {
                                                        // Same password-code mapping as the PKCS#7 paths, so
                                                        // every signing failure surfaces the same way.
                                                        if ("0x00000050".equals(errorCode)) {
                                                            emitter.onError(new ApiException("证书密码错误"));
                                                        } else {
                                                            emitter.onError(new ApiException(ErrorUtil.getErrorMsg(errorCode)));
                                                        }
                                                    }
                                                });
                                    }
                                }).subscribeOn(AndroidSchedulers.mainThread())
                                        .flatMap((Function<String, ObservableSource<BaseResponse>>) s ->
                                                mIModel.doConsentSign(origin.getBaseId(), s)
                                                        .subscribeOn(Schedulers.io()));
                            } else {
                                // Unknown types fail with a plain Throwable rather than an
                                // ApiException, so mErrorHander receives a different exception
                                // class here; for example, a type of XML gives the message
                                // 未知的签名类型: XML.
                                return Observable.error(new Throwable("未知的签名类型: " + type));
                            }
                        }
                        // A response that is not successful skips both branches and fails with an
                        // ApiException carrying the server's result_msg, so no SDK signing is
                        // attempted.
                        return Observable.error(new ApiException(response.getResult_msg()));
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer(false, ""))
                .doFinally(() -> safeDissLoading())
                .subscribe(safeOnNext(response -> mIView.doSignResult(response)),
                        mErrorHander));
    }

    /**
     * 获取用户证书状态
     */
    public void fetchUserCertStatus() {
        // Same model request as fetchUserCertStatusForLaunch. The two differ only in which view
        // callback receives the result, so the view can tell a launch check from a later query.
        addDisposable(mIModel.fetchUserCertStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> mIView.fetchUserCertStatusResult(response)),
                        mErrorHander));
    }

    /**
     * 获取用户证书状态-启动 check
     */
    public void fetchUserCertStatusForLaunch() {
        addDisposable(mIModel.fetchUserCertStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> mIView.fetchUserCertStatusForLaunchResult(response)),
                        mErrorHander));
    }

    /**
     * 获取签署证书流程的url
     */
    public void getCertSignUrl(String operatorOuId, int type) {
        // getCertSignUrl and getCertSign take the same operatorOuId and type. Both run
        // loadConsumer on subscribe and safeDissLoading in doFinally, which fires on completion,
        // error or disposal.
        addDisposable(mIModel.getCertSignUrl(operatorOuId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer(false, ""))
                .doFinally(() -> safeDissLoading())
                .subscribe(safeOnNext(response -> mIView.getCertSignUrlResult(response)),
                        mErrorHander));
    }

    /**
     * 获得获取签署证书流程中签名值
     */
    public void getCertSign(String operatorOuId, int type) {
        // Same pipeline as getCertSignUrl, but the result is delivered to getCertSignResult.
        addDisposable(mIModel.getCertSign(operatorOuId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer(false, ""))
                .doFinally(() -> safeDissLoading())
                .subscribe(safeOnNext(response -> mIView.getCertSignResult(response)),
                        mErrorHander));
    }

    /**
     * 获得修改民操密码的地址
     */
    public void getCcPwdAuthUrl() {
        // The model's response is passed unchanged to the view. Only checkNetworkConsumer is
        // attached, with no doFinally step.
        addDisposable(mIModel.getCcPwdAuthUrl()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> mIView.getCcPwdAuthUrlResult(response)),
                        mErrorHander));
    }

    /**
     * 查询民操密码是否修改
     */
    public void queryCcPwdAuthStatus() {
        // The view callback here shares the presenter method's name rather than ending in Result.
        addDisposable(mIModel.queryCcPwdAuthStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> mIView.queryCcPwdAuthStatus(response)),
                        mErrorHander));
    }

}
