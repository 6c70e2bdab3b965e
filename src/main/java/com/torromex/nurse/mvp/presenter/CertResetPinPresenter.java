/*
 * Drives certificate reset: it sends and checks a verification code, replaces the certificate and
 * reports agreement. The two code methods are single requests run on IO with a loading step, and
 * their results are posted to the view on the main thread. changeCert chains four steps in order.
 * It builds a request string with the DunService SDK for the stored user, sends it to the server
 * with doChangeCert, imports the returned certificates through the SDK, and finally calls
 * doCertOk. A failure at any step skips the rest and ends at mErrorHander. The user record is read
 * from SPUtil under the "USER" key inside each step that needs it.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.mvp.BasePresenter;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.ApplyCertResponse;
import com.torromex.nurse.mvp.contract.ICertResetPinContract;
import com.torromex.nurse.mvp.model.CertResetPinModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.UUID;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;

public class CertResetPinPresenter extends BasePresenter<ICertResetPinContract.ICertResetPinView, ICertResetPinContract.ICertResetPinModel> {

    public CertResetPinPresenter(ICertResetPinContract.ICertResetPinView view) {
        inject(view, new CertResetPinModel());
    }

    public void doSendCode(String phone) {
        // The loading step starts when the subscription begins, and doFinally dismisses it whether
        // the send succeeds, fails or is disposed.
        Disposable disposable = mIModel.doSendCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> {
                    safeDissLoading();
                })
                .subscribe(safeOnNext(response -> {
                    mIView.doSendCodeResult(response);
                }), mErrorHander);
        addDisposable(disposable);
    }

    public void doValidateCode(String code) {
        // Only the code is sent. Any link to the phone used in doSendCode must be kept by the
        // model or the server.
        Disposable disposable = mIModel.doValidateCode(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> {
                    safeDissLoading();
                })
                .subscribe(safeOnNext(response -> {
                    mIView.doValidateCodeResult(response);
                }), mErrorHander);
        addDisposable(disposable);
    }

    public void changeCert(String cardName, String certSerialNo) {
        // This block runs on the main thread, because the subscribeOn(mainThread()) closest to the
        // source decides where it starts. The SDK call uses the stored user's id as the username,
        // together with certSerialNo, the user's cellphone and the fixed strings shown. onSuccess
        // emits the result once and completes.
        Disposable disposable = Observable.create((ObservableEmitter<String> emitter) -> {
            User user = SPUtil.get("USER", User.class);
            DunService.getInstance().getP10CsrWithUsername(user.getId(), SCCACertAlgType.SM2(), certSerialNo,
                    "SCCA", "123456", user.getCellphone(), "user@mail.example", new CallBack() {
                        @Override
                        public void onSuccess(String result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(String errorCode) {
                            // The SDK error code is turned into a message by
                            // ErrorUtil.getErrorMsg. The resulting error ends the whole chain
                            // before any server request is made.
                            emitter.onError(new Throwable(ErrorUtil.getErrorMsg(errorCode)));
                        }
                    });
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .flatMap((Function<String, Observable<ApplyCertResponse>>) csr -> {
                    User user = SPUtil.get("USER", User.class);
                    // The request carries cardName, the literal "1", the SDK result, the user id
                    // and a freshly generated random UUID string. Each attempt therefore sends a
                    // different value in that last argument.
                    return mIModel.doChangeCert(cardName,
                            "1",
                            csr,
                            user.getId(),
                            UUID.randomUUID().toString())
                            .subscribeOn(Schedulers.io());
                })
                .flatMap((Function<ApplyCertResponse, Observable<Boolean>>) response -> {
                    // Only a successful response goes on to the import. Otherwise the server's
                    // result_msg becomes an error that skips the import and doCertOk.
                    if (response.isSuccess()) {
                        return Observable.create((ObservableEmitter<Boolean> emitter) -> {
                            User user = SPUtil.get("USER", User.class);
                            // This flatMap receives the server response on a background thread, so
                            // the SDK import is posted to a main-thread worker. The emitter is
                            // completed from the SDK callback.
                            AndroidSchedulers.mainThread().createWorker().schedule(() -> {
                                // The signing certificate, encryption certificate and encryption
                                // key all come from the same response body, and the stored user id
                                // is used as the username again.
                                DunService.getInstance()
                                        .importCertWithUsername(user.getId(),
                                                response.getBody().getSignCert(),
                                                SCCACertAlgType.SM2(),
                                                response.getBody().getEncCert(),
                                                response.getBody().getEncKey(),
                                                new CallBack() {
                                                    @Override
                                                    public void onSuccess(String userId) {
                                                        emitter.onNext(true);
                                                        emitter.onComplete();
                                                    }

                                                    @Override
                                                    public void onError(String errorCode) {
                                                        emitter.onError(new Throwable(ErrorUtil.getErrorMsg(errorCode)));
                                                    }
                                                });
                            });
                        });
                    }
                    return Observable.error(new Throwable(response.getResult_msg()));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((Function<Boolean, Observable<BaseResponse>>) aBoolean -> {
                    // After a successful import, doCertOk is called with the literal "2" on IO. A
                    // false value would instead produce an error with a fixed message.
                    if (aBoolean) {
                        return mIModel.doCertOk("2")
                                .subscribeOn(Schedulers.io());
                    } else {
                        return Observable.error(new Throwable("未知异常"));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> {
                    safeDissLoading();
                })
                .subscribe(safeOnNext(response -> {
                    // The view receives the doCertOk response, not the result of the import.
                    mIView.doChangeCertResult(response);
                }), mErrorHander);
        addDisposable(disposable);
    }

    public void doUpdateAgree(String id, String userName, String operationType) {
        // Same flow as the serial-number lookup in CertPresenter: read the serial number through
        // the SDK on the main thread, then send it with id and operationType on IO. Unlike that
        // version, this one passes the response to doUpdateAgreeResult.
        Disposable disposable = Observable.create((ObservableEmitter<String> emitter) -> {
            DunService.getInstance().getCertInfoDetailWithUsername(userName, SCCACertAlgType.SM2(), new ICertListReturnListener() {
                @Override
                public void onSuccess(CertBaseDataBean result) {
                    LogUtils.info("证书序列号:" + result.cert.seriealNum);
                    emitter.onNext(result.cert.seriealNum);
                    emitter.onComplete();
                }

                @Override
                public void onError(String errMsg) {
                    emitter.onError(new Throwable(errMsg));
                }
            });
        }).subscribeOn(AndroidSchedulers.mainThread())
                .flatMap((Function<String, Observable<BaseResponse>>) s -> {
                    return mIModel.doUpdateAgree(id, s, operationType).subscribeOn(Schedulers.io());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> {
                    mIView.doUpdateAgreeResult(response);
                }), mErrorHander);
        addDisposable(disposable);
    }
}
