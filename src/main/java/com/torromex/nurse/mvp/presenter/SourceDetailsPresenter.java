/*
 * Drives the detail screen for one source item. It fetches the item's detail, its original string
 * to sign, its valid location and the user's certificate status, and it submits or cancels a
 * signature. It also requests a signet signing URL or a signet signature string for given source
 * data. Each method subscribes the model call on the io scheduler, observes on the main thread,
 * hands the response to a view callback of the same name through safeOnNext, sends errors to
 * mErrorHander and tracks the subscription with addDisposable. No method here calls another, so
 * the view decides the order of the calls.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.ISourceDetailsContract;
import com.torromex.nurse.mvp.model.SourceDetailsModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class SourceDetailsPresenter
        extends BasePresenter<ISourceDetailsContract.ISourceDetailsView, ISourceDetailsContract.ISourceDetailsModel> {
    public SourceDetailsPresenter(ISourceDetailsContract.ISourceDetailsView view) {
        // A new SourceDetailsModel is created in the constructor, so each presenter instance gets
        // its own model.
        this.inject(view, new SourceDetailsModel());
    }

    public void getDetail(String id) {
        addDisposable(mIModel.getDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(
                        safeOnNext(response -> mIView.getDetailResult(response)),
                        mErrorHander));
    }

    // 获取原始签名串
    public void getOriginalSign(String id) {
      // The id goes to the model unchanged, and this chain has no finally step, so it does no
      // loading cleanup of its own.
      addDisposable(
          mIModel
              .getOriginalSign(id)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .doOnSubscribe(checkNetworkConsumer())
              .subscribe(
                  safeOnNext(response -> mIView.getOriginalSignResult(response)), mErrorHander));
    }

    /**
     * signValue is forwarded unchanged with the id. This call pairs loadConsumer on subscribe with
     * safeDissLoading in doFinally, which runs on success, error and disposal alike.
     */
    public void doSignSourceData(String id, String signValue) {
      addDisposable(
          mIModel
              .doSignSourceData(id, signValue)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .doOnSubscribe(loadConsumer(false, ""))
              .doFinally(this::safeDissLoading)
              .subscribe(
                  safeOnNext(response -> mIView.doSignSourceDataResult(response)), mErrorHander));
    }

    public void doCancelSourceData(String id) {
        addDisposable(mIModel.doCancelSourceData(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(
                        safeOnNext(response -> mIView.doCancelSourceDataResult(response)),
                        mErrorHander));
    }

    public void getValidLocation(String id) {
      // Unlike getDetail, this chain adds safeDissLoading in doFinally even though it subscribes
      // with checkNetworkConsumer, so the finally step runs on completion, error or disposal.
      addDisposable(
          mIModel
              .getValidLocation(id)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .doOnSubscribe(checkNetworkConsumer())
              .doFinally(this::safeDissLoading)
              .subscribe(
                  safeOnNext(response -> mIView.getValidLocationResult(response)), mErrorHander));
    }

    public void fetchUserCertStatus() {
        addDisposable(mIModel.fetchUserCertStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(
                        safeOnNext(response -> mIView.fetchUserCertStatusResult(response)),
                        mErrorHander));
    }

    /**
     * 获取签章url
     */
    public void getCertSignUrl(String sourceData, int signetId) {
        // sourceData and the integer signetId go to the model as given. getCertSign takes the same
        // pair but reports through getCertSignResult instead of getCertSignUrlResult.
        addDisposable(mIModel.getCertSignUrl(sourceData, signetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer(false, ""))
                .doFinally(() -> safeDissLoading())
                .subscribe(
                        safeOnNext(response -> mIView.getCertSignUrlResult(response)),
                        mErrorHander));
    }

    /**
     * 获取签章签名串 sourceData:签名原文 signetId:签章id
     */
    public void getCertSign(String sourceData, int signetId) {
        addDisposable(mIModel.getCertSign(sourceData, signetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer(false, ""))
                .doFinally(() -> safeDissLoading())
                .subscribe(
                        safeOnNext(response -> mIView.getCertSignResult(response)),
                        mErrorHander));
    }

}
