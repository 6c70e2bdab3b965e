/*
 * Sends the profile requests (avatar upload, certificate query, logout, certificate status and two
 * certificate-list page URLs) through the model and passes each answer to a matching view callback
 * on the Android main thread. There are two chain styles. The avatar upload and both page-URL
 * fetches call loadConsumer at subscription and safeDissLoading in doFinally. The other three only
 * run checkNetworkConsumer. doFinally fires after completion, error or disposal, so
 * safeDissLoading is reached however a loading request ends.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IMineContract;
import com.torromex.nurse.mvp.model.MineModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class MinePresenter extends BasePresenter<IMineContract.IMineView, IMineContract.IMineModel> {

    /**
     * Passes the view and a new MineModel to inject; the request methods below read mIModel and
     * mIView.
     */
    public MinePresenter(IMineContract.IMineView iMineView) {
        inject(iMineView, new MineModel());
    }

    /**
     * type and base64 go to the model unchanged; nothing is checked here, so an empty or null
     * string reaches doUploadAvatar as given.
     */
    public void doUploadAvatar(String type, String base64) {
        addDisposable(
                mIModel.doUploadAvatar(type, base64)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(
                        safeOnNext(response -> mIView.doUploadAvatarResult(response)),
                        mErrorHander
                )
        );
    }

    public void queryCert() {
        addDisposable(
                mIModel.doQueryCert()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(
                        safeOnNext(response -> mIView.doQueryCertResult(response)),
                        mErrorHander
                )
        );
    }

    /**
     * Nothing is cleared here; the presenter only forwards the server's answer to doLogoutResult.
     */
    public void doLogout() {
        addDisposable(
                mIModel.doLogout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(
                        safeOnNext(response -> mIView.doLogoutResult(response)),
                        mErrorHander
                )
        );
    }

    public void fetchUserCertStatus() {
        addDisposable(
                mIModel.fetchUserCertStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(
                        safeOnNext(response -> mIView.fetchUserCertStatusResult(response)),
                        mErrorHander
                )
        );
    }

    public void fetchCertListPageUrl() {
        addDisposable(
                mIModel.fetchCertListPageUrl()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(
                        safeOnNext(response -> mIView.fetchCertListPageUrlResult(response)),
                        mErrorHander
                )
        );
    }


    /**
     * Differs from fetchCertListPageUrl only in the model call and the view callback it reports
     * to; the loading calls wrap it the same way.
     */
    public void fetchCloudCertListPageUrl() {
        addDisposable(
                mIModel.fetchCloudCertListPageUrl()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(loadConsumer())
                        .doFinally(() -> safeDissLoading())
                        .subscribe(
                                safeOnNext(response -> mIView.fetchCloudCertListPageUrlResult(response)),
                                mErrorHander
                        )
        );
    }

}
