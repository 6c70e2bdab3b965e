/*
 * Backs a list of source items. It loads pages filtered by sign type, keyword, type and status,
 * loads the document types, checks a location for a set of selected ids, and runs batch signing.
 * The page request keeps its newest subscription in mListDisposable and disposes the previous one
 * first. batchSign chains four stages in one Observable: a PIN check through DunService, fetching
 * the strings to sign with getBatchP7Sign, signing them on the device one at a time, and
 * submitting the signed list with batchP7Sign. A failure at any stage ends the chain in
 * mErrorHander, and no later stage runs.
 */
package com.torromex.nurse.mvp.presenter;

import android.util.Pair;

import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.mvp.BasePresenter;
import cn.com.torromex.util.DeviceUtil;

import com.torromex.nurse.http.response.BatchP7Response;
import com.torromex.nurse.mvp.contract.ISourceContract;
import com.torromex.nurse.mvp.model.SourceModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class SourcePresenter extends BasePresenter<ISourceContract.ISourceView, ISourceContract.ISourceModel> {
  /** The list request in flight; a new one disposes it, so only the latest (current tab and filters) answers. */
  private Disposable mListDisposable;

  public SourcePresenter(ISourceContract.ISourceView view) {
    this.inject(view, new SourceModel());
  }

  public void fetchUserCertStatus() {
    addDisposable(
        mIModel
            .fetchUserCertStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(checkNetworkConsumer())
            .subscribe(
                safeOnNext(response -> mIView.fetchUserCertStatusResult(response)), mErrorHander));
  }

  public void getSourceData(
      int page, int size, int signType, String keyword, String type, int signStatus) {
    // The earlier request is disposed before the new one is built, so its response can no longer
    // reach getSourceDataResult. On the first call the field is null and this step is skipped.
    if (mListDisposable != null) {
      mListDisposable.dispose();
    }
    addDisposable(
        mListDisposable = mIModel
            .getSourceData(page, size, signType, keyword, type, signStatus)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(
                disposable -> {
                  // RxJava turns an exception thrown inside doOnSubscribe into onError. With no
                  // network, mErrorHander receives this ApiException and the model request never
                  // starts.
                  if (!DeviceUtil.isNetworkConnected()) {
                    throw new ApiException("网络异常");
                  }
                })
            .subscribe(response -> mIView.getSourceDataResult(response), mErrorHander));
  }

  public void getDocType() {
    addDisposable(
        mIModel
            .getDocType()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(
                disposable -> {
                  if (!DeviceUtil.isNetworkConnected()) {
                    throw new ApiException("网络异常");
                  }
                })
            .subscribe(response -> mIView.getDocTypeResult(response), mErrorHander));
  }

  public void batchSign(String username, String pinValue, List<String> sourceIds) {
    addDisposable(
        Observable.create(emitter ->
                DunService.getInstance().pinCheckWithUsername(username, SCCACertAlgType.SM2(), pinValue,
                    new CallBack() {
                      @Override
                      public void onSuccess(String s) {
                        emitter.onNext("true");
                        emitter.onComplete();
                      }

                      @Override
                      public void onError(String s) {
                        emitter.onError(new Throwable(ErrorUtil.getErrorMsg(s)));
                      }
                    }))
            .subscribeOn(AndroidSchedulers.mainThread())
            // 返回待签名串
            .flatMap(o -> {
              // The only value emitted above is "true", so this check is a guard; getBatchP7Sign
              // then runs on the io scheduler.
              if (!"true".equals(o)) {
                throw new ApiException(-1, "密码错误");
              } else {
                return mIModel.getBatchP7Sign(sourceIds)
                    .subscribeOn(Schedulers.io());
              }
            })
            // 执行P7签名
            .flatMap(response -> {
              if (response.isSuccess()) {
                List<BatchP7Response.P7Sign> sources = response.getBody().getData();
                int total = sources.size();
                // zipWith pairs each item with its 1-based position from range. concatMap signs
                // one item at a time in list order and waits for each p7Sign callback before
                // starting the next. With three items the loading text reads 签署1/3条, then 2/3,
                // then 3/3. An empty list still makes toList emit an empty list, so batchP7Sign is
                // called anyway.
                return Observable.fromIterable(sources)
                    .zipWith(Observable.range(1, sources.size()), (source, index) -> new Pair<>(source, index))
                    .concatMap(pair -> {
                      BatchP7Response.P7Sign source = pair.first;
                      int i = pair.second;
                      mIView.showLoading(false, "签署" + i + "/" + total + "条");
                      return Observable.<BatchP7Response.P7Sign>create(emitter ->
                          DunService.getInstance().getModel().p7Sign(username, pinValue, SCCACertAlgType.SM2(),
                              source.getVal(), new CallBack() {
                                @Override
                                public void onSuccess(String s) {
                                  // The signed result overwrites the item's val in place, so
                                  // toList collects the same P7Sign objects, now carrying their
                                  // signatures, for submission.
                                  source.setVal(s);
                                  emitter.onNext(source);
                                  emitter.onComplete();
                                }

                                @Override
                                public void onError(String s) {
                                  // Only the exact text "用户密钥不存在" gets its own message; any other
                                  // SDK error becomes the generic P7 failure. Either error stops
                                  // the remaining items.
                                  if ("用户密钥不存在".equals(s)) {
                                    emitter.onError(new ApiException(-1, "请检查证书是否存在"));
                                  } else {
                                    emitter.onError(new ApiException(-1, "P7签名失败"));
                                  }
                                }
                              }))
                          .subscribeOn(AndroidSchedulers.mainThread());
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .toList()
                    .toObservable();
              } else {
                // An unsuccessful server answer becomes an error with the server's code and
                // message, so signing and submission are both skipped.
                throw new ApiException(response.getResult_code(), response.getResult_msg());
              }
            })
            .subscribeOn(AndroidSchedulers.mainThread())
            // 提交P7签名串结果
            .flatMap(list -> {
              mIView.showLoading(false, "提交服务器");
              return mIModel.batchP7Sign(list)
                  .subscribeOn(Schedulers.io());
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> {
              // This runs as soon as subscribe is called, before the PIN check starts. A thrown
              // ApiException becomes onError, so without a network the PIN check never runs.
              if (!DeviceUtil.isNetworkConnected()) {
                throw new ApiException("网络异常");
              } else {
                mIView.showLoading(false, "开始批量签署");
              }
            })
            .doFinally(() -> {
              // mIView is checked for null because this step runs on completion, error or
              // disposal, any of which can happen when mIView is already null.
              if (mIView != null) {
                mIView.dissLoading();
              }
            })
            .subscribe(response -> mIView.batchP7SignResult(response), mErrorHander)
    );
  }

  public void getValidLocation(String id, List<String> ids) {
    // ids is not sent to the model; it is handed back unchanged with the response in
    // getValidLocationResult.
    addDisposable(
        mIModel
            .getValidLocation(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(
                disposable -> {
                  if (!DeviceUtil.isNetworkConnected()) {
                    throw new ApiException("网络异常");
                  }
                })
            .doFinally(() -> {
              if (mIView != null) {
                mIView.dissLoading();
              }
            })
            .subscribe(response -> mIView.getValidLocationResult(response, ids), mErrorHander));
  }
}
