/*
 * Sends the request to destroy the user's account through the model and passes the server's answer
 * to doDestroyUserResult on the Android main thread. loadConsumer runs at subscription and
 * safeDissLoading runs once the request ends.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.ISecurityContract;
import com.torromex.nurse.mvp.model.SecurityModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class SecurityPresenter extends BasePresenter<ISecurityContract.ISecurityView, ISecurityContract.ISecurityModel> {

    public SecurityPresenter(ISecurityContract.ISecurityView iSecurityView) {
        inject(iSecurityView, new SecurityModel());
    }

    /**
     * Nothing local is cleared here; whatever should follow the server's answer is left to
     * doDestroyUserResult.
     */
    public void destroyUser() {
        addDisposable(
                mIModel.doDestroyUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(
                        safeOnNext(response -> mIView.doDestroyUserResult(response)),
                        mErrorHander
                )
        );
    }
}
