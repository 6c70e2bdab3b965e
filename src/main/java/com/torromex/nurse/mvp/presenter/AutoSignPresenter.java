/*
 * Drives the auto-signature screens: each public method starts one model request on the IO
 * scheduler, switches to the Android main thread and passes the response to a matching view
 * callback, with the subscription handed to addDisposable and errors sent to mErrorHander.
 * Requests that change sign settings attach loadConsumer and call safeDissLoading in doFinally;
 * the status and protocol queries attach checkNetworkConsumer only.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IAutoSignContract;
import com.torromex.nurse.mvp.model.AutoSignModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * @classname 自动签名startPresenter
 */
public class AutoSignPresenter extends BasePresenter<IAutoSignContract.IAutoSignView, IAutoSignContract.IAutoSignModel> {
    public AutoSignPresenter(IAutoSignContract.IAutoSignView view) {
        this.inject(view, new AutoSignModel());
    }

    public void isAutoSign() {
        addDisposable(mIModel.isAutoSign().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> {
                    mIView.isAutoSignResult(response);
                }), mErrorHander));
    }

    /**
     * 判断是否可以使用模版签
     */
    public void isAutoSignV2() {
        addDisposable(mIModel.isAutoSignV2().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> {
                    mIView.isAutoSignV2Result(response);
                }), mErrorHander));
    }

    public void disableAutoSign() {
        addDisposable(mIModel.disableAutoSign().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> {
                    mIView.disableAutoSignResult(response);
                }), mErrorHander));
    }

    public void enableAutoSign(String pwd, String signImage) {
        // The password and signature image go to the model unchanged; doFinally below runs
        // safeDissLoading whether the request succeeds, fails or is disposed.
        addDisposable(mIModel.enableAutoSign(pwd, signImage).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> {
                    safeDissLoading();
                })
                .subscribe(safeOnNext(response -> {
                    mIView.enableAutoSignResult(response);
                }), mErrorHander));
    }

    public void enableAutoSignV2(String signImage, String name, String phone, String idNumber, int day) {
        addDisposable(mIModel.enableAutoSignV2(signImage, name, phone, idNumber, day).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> {
                    safeDissLoading();
                })
                .subscribe(safeOnNext(response -> {
                    mIView.enableAutoSignV2Result(response);
                }), mErrorHander));
    }

    public void editAutoSign(String signImage, String name, String phone, String idNumber, int day) {
        // Sends the same model request as enableAutoSignV2 with the same five arguments; only the
        // view callback, editAutoSignResult, tells the two apart.
        addDisposable(mIModel.enableAutoSignV2(signImage, name, phone, idNumber, day).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> {
                    safeDissLoading();
                })
                .subscribe(safeOnNext(response -> {
                    mIView.editAutoSignResult(response);
                }), mErrorHander));
    }

    public void getNurseProtocol(){
       // zip subscribes to the protocol requests for "2" and "3" and emits only once both have
       // answered, pairing their first items; if either fails, the combined stream fails and
       // mErrorHander gets the error instead of the view.
       addDisposable(Observable.zip(mIModel.getNurseProtocol("2"), mIModel.getNurseProtocol("3"), (response, response2) -> {
            // The text is joined in fixed order, the "2" content first, with no separator: bodies
            // "A" and "B" give "AB". An exception thrown here, such as from a null body, is routed
            // by RxJava to mErrorHander.
            return response.getBody().getProtocolContent() + response2.getBody().getProtocolContent();//这里可以拼接内容
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(responseString -> {
                    mIView.getProtocolResult(responseString);
                }), mErrorHander));
    }

}
