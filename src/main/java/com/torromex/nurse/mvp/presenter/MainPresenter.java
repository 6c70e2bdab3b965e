/*
 * Presenter for the main screen. Most methods are single requests: protocol text, SDK init data,
 * user info, summary counts, hospital config, certificate, and the protocol confirmation record.
 * Each runs on io with a network check on subscribe and delivers to a view callback on the main
 * thread. saveProtocolRecord is the exception: it chains a key-existence check in the certificate
 * SDK, an optional PIN keyboard and PKCS7 signature, and then a save request that carries the
 * signature only when one was produced. getHospital handles its own errors instead of using
 * mErrorHander.
 */
package com.torromex.nurse.mvp.presenter;

import android.text.TextUtils;
import android.util.Pair;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.mvp.BasePresenter;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.mvp.contract.IMainContract;
import com.torromex.nurse.mvp.model.MainModel;
import com.torromex.nurse.view.SccaKeyBoard;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class MainPresenter extends BasePresenter<IMainContract.IMainView, IMainContract.IMainModel> {

    public MainPresenter(IMainContract.IMainView view) {
        inject(view, new MainModel());
    }

    /**
     * 查询护理相关条款协议
     *
     * @param protocolType 协议类型
     */
    public void getNurseProtocol(String protocolType) {
        // protocolType is forwarded unchanged; the response goes to getProtocolResult.
        Disposable disposable = mIModel.getNurseProtocol(protocolType)
                .subscribeOn(Schedulers.io())//切换到io线程
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(result -> mIView.getProtocolResult(result)), mErrorHander);
        addDisposable(disposable);
    }

    /**
     * 执行加密初始化
     */
    public void getDunInit() {
        // Only fetches the init data through the model; what is done with it is left to
        // getDunInitResult.
        Disposable disposable = mIModel.getDunInit()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(result -> mIView.getDunInitResult(result)), mErrorHander);
        addDisposable(disposable);
    }

    /**
     * 获取用户信息
     *
     * @param userUid 用户uid
     */
    public void getUserInfo(String userUid) {
        Disposable disposable = mIModel.doGetUserInfo(userUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(userResponse -> mIView.doGetUserInfoResult(userResponse)), mErrorHander);
        addDisposable(disposable);
    }

    /**
     * 获取状态汇总数据
     */
    public void getSummeryData() {
        Disposable disposable = mIModel.getSummeryData()
                .subscribeOn(Schedulers.io())//切换到io线程
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(result -> mIView.getSummeryData(result)), mErrorHander);
        addDisposable(disposable);
    }

    /**
     * 获取我的医疗机构
     */
    public void getHospital() {
        Disposable disposable = mIModel.getHospital()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(result -> mIView.configResult(result), e -> {
                    HospitalResponse r = new HospitalResponse();
                    r.setResult_code(-1);
                    r.setResult_msg(e.getMessage());
                    mIView.configResult(r);
                });
        addDisposable(disposable);
    }

    /**
     * 查询证书
     */
    public void queryCert() {
        Disposable disposable = mIModel.getCert()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(result -> mIView.getCertResult(result)), mErrorHander);
        addDisposable(disposable);
    }

    /**
     * 检查登录用户是否有协议确认记录
     */
    public void checkProtocolRecord() {
        Disposable disposable = mIModel.checkProtocolRecord()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(result -> mIView.checkProtocolRecordResult(result)), mErrorHander);
        addDisposable(disposable);
    }

    /**
     * 保存系统协议确认记录
     */
    public void saveProtocolRecord(String protocolName, String protocolContent, String version, String deviceInfo, String confirmMethod) {
        // Step one emits whether the SDK holds a key for this user; both callbacks complete
        // normally, so a missing key leads to an unsigned save rather than an error.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(@io.reactivex.rxjava3.annotations.NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                        User user = SPUtil.get("USER", User.class);
                        String userName = user.getId();
                        // The user id is used as the SDK user name as-is, unless both the value
                        // stored under Config.getDID() and Config.getLDID() are empty; then it is
                        // passed through EncryptUtil.encryUserName first.
                        if (TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID())) {
                            userName = EncryptUtil.encryUserName(mIView.getActivity().getApplicationContext(), userName);
                        }
                        DunService.getInstance().keyExistWithUsername(userName, SCCACertAlgType.SM2(), new CallBack() {
                            @Override
                            public void onSuccess(String result) {
                                emitter.onNext(true);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(String errorMsg) {
                                emitter.onNext(false);
                                emitter.onComplete();
                            }
                        });
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Boolean, ObservableSource<Pair<Boolean, String>>>() {
                    @Override
                    public ObservableSource<Pair<Boolean, String>> apply(@NonNull Boolean aBoolean) throws Exception {
                        // With a key present, the user is asked for the certificate PIN; without
                        // one, the chain goes straight to the save step with (false, "").
                        if (aBoolean) {
                            return Observable.create(new ObservableOnSubscribe<Pair<Boolean, String>>() {
                                @Override
                                public void subscribe(ObservableEmitter<Pair<Boolean, String>> emitter) throws Exception {
                                    // The keyboard is built from the activity; the
                                    // subscribeOn(mainThread) on this inner create keeps the
                                    // dialog on the main thread.
                                    SccaKeyBoard.create(mIView.getActivity())
                                            .setOutSideClick(true)
                                            .setHidden(true)
                                            .setTitle("请输入证书密码")
                                            .addListener(new SccaKeyBoard.OnResultListener() {
                                                @Override
                                                public void result(String pin) {
                                                    // Same user-name rule as in step one, repeated here
                                                    // because the name is needed again when the PIN
                                                    // arrives.
                                                    User user = SPUtil.get("USER", User.class);
                                                    String userName = user.getId();
                                                    if (TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID())) {
                                                        userName = EncryptUtil.encryUserName(mIView.getActivity().getApplicationContext(), userName);
                                                    }
                                                    // Signs protocolContent as PKCS7 with the entered
                                                    // PIN; on success the pair carries the signature for
                                                    // the save step.
                                                    DunService.getInstance().signPkcs7WithUserName(userName, SCCACertAlgType.SM2(), protocolContent, pin, new CallBack() {
                                                        @Override
                                                        public void onSuccess(String result) {
                                                            emitter.onNext(new Pair<>(true, result));
                                                            emitter.onComplete();
                                                        }

                                                        @Override
                                                        public void onError(String errorMsg) {
                                                            // A failed signature is not an error in the stream:
                                                            // it falls back to (false, ""), so the record is
                                                            // still saved without a signature.
                                                            emitter.onNext(new Pair<>(false, ""));
                                                            emitter.onComplete();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void finish() {
                                                    // Closing the keyboard without a PIN also emits
                                                    // (false, ""), so dismissing it still saves an
                                                    // unsigned record.
                                                    emitter.onNext(new Pair<>(false, ""));
                                                    emitter.onComplete();
                                                }
                                            })
                                            .setDefault(SPUtil.get(Config.getCertPin(), String.class))
                                            .setFinger(true, SPUtil.get(Config.getFingerPin(), String.class))
                                            .setFace(true, SPUtil.get(Config.getFacePin(), String.class))
                                            .build()
                                            .show();
                                }
                            }).subscribeOn(AndroidSchedulers.mainThread());
                        } else {
                            return Observable.just(new Pair<>(false, ""));
                        }
                    }
                })
                .flatMap(new Function<Pair<Boolean, String>, ObservableSource<BaseResponse>>() {
                    @Override
                    public ObservableSource<BaseResponse> apply(@NonNull Pair<Boolean, String> pair) throws Exception {
                        // The second element is the PKCS7 signature only when the first is true;
                        // that case uses the model overload that takes the signature as an extra
                        // argument.
                        if (pair.first) {
                            return mIModel.saveProtocolRecord(protocolName, version, deviceInfo, confirmMethod, pair.second).subscribeOn(Schedulers.io());
                        } else {
                            // Used when there is no key, the signing failed or the keyboard was
                            // closed; the same protocol fields are saved without a signature.
                            return mIModel.saveProtocolRecord(protocolName, version, deviceInfo, confirmMethod).subscribeOn(Schedulers.io());
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(result -> mIView.saveProtocolRecordResult(result)), mErrorHander);
        addDisposable(disposable);
    }

}
