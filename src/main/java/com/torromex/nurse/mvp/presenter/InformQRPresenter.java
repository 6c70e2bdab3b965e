/*
 * Presenter for the inform QR screen: it sends scanned QR content to the model and returns the
 * answer to the view on the main thread. loadConsumer runs on subscribe, safeDissLoading runs in
 * doFinally, and errors go to mErrorHander.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IInformQRContract;
import com.torromex.nurse.mvp.model.InformQRModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class InformQRPresenter extends BasePresenter<IInformQRContract.IInformQRView, IInformQRContract.IInformQRModel> {

    public InformQRPresenter(IInformQRContract.IInformQRView view) {
        inject(view, new InformQRModel());
    }

    /**
     * 扫描二维码后调用接口
     */
    public void getQrData(String data) {
        // The raw scanned string is passed as-is; doFinally runs safeDissLoading after success,
        // error or disposal.
        Disposable disposable = mIModel.getQrData(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(safeOnNext(result -> mIView.getQrDataResult(result)), mErrorHander);
        addDisposable(disposable);
    }
}
