/*
 * Presenter for the raw-data screen. It loads paged source-data lists and document types from the
 * model, and runs batch signing. Batch signing checks the PIN through the shield SDK, fetches the
 * items to sign from the server, and signs each item in turn with SM2 P7 through SDK callbacks. It
 * then submits the signed values. Results reach the view on the main thread, and errors go to the
 * inherited mErrorHander. mRxDispos holds the latest subscription and is cleared in doFinally. The
 * index field is the shared cursor of the sequential signing loop.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.util.DeviceUtil;

import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.BatchP7Response;
import com.torromex.nurse.mvp.contract.ISourceDataContract;
import com.torromex.nurse.mvp.model.SourceDataModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/*********************************************************************
 * 类描述：原始数据管理
 ********************************************************************/

public class SourceDataPresenter extends TokenPresenter<ISourceDataContract.ISourceDataView, ISourceDataContract.ISourceDataModel> {

  /**
   * Position of the next item that p7Sign will sign. It is shared across calls and reset to 0 at
   * the start of every signing pass.
   */
  private int index = 0;

  /** The list request in flight; a new one disposes it, so only the latest (current tab and filters) answers. */
  private Disposable mListDisposable;

  public SourceDataPresenter(ISourceDataContract.ISourceDataView view) {
    inject(view, new SourceDataModel());
  }

  /**
   * @param page          页数
   * @param rows          每页条数
   * @param defStatus     项目分类
   * @param beginSubdate  开始日期
   * @param endSubdate    结束日期
   * @param signArkStatus 签署状态
   */
  public void getSourceData(int page, int rows,int defStatus, String beginSubdate, String endSubdate, int signArkStatus) {
    // Cancels the previous list request before a new one starts. The new subscription is also
    // stored in mRxDispos so that onDestroy can cancel it.
    if (mListDisposable != null) {
      mListDisposable.dispose();
    }
    mListDisposable = mRxDispos = mIModel.getSourceData(page, rows, defStatus, beginSubdate, endSubdate, signArkStatus)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> {
              // Throwing here sends the failure to mErrorHander without running the request. A
              // plain Exception is not an ApiException, so the view shows
              // "未知异常:java.lang.Exception: 网络异常".
              if (!DeviceUtil.isNetworkConnected()) {
                throw new Exception("网络异常");
              }
            })
            .doFinally(() -> {
              // Clears the tracked subscription on complete, error or dispose, so that onDestroy
              // does not try to dispose a finished stream.
              mRxDispos = null;
            })
            .subscribe(response -> {
              // The view is null after onDestroy, so a late result is dropped.
              if (mIView != null) {
                mIView.getSourceDataResult(response);
              }
            }, mErrorHander);
  }


  public void getDocType() {
    // Same pattern as the list request, but an earlier call is not disposed first. mRxDispos is
    // simply overwritten.
    mRxDispos = mIModel.getDocType()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> {
              if (!DeviceUtil.isNetworkConnected()) {
                throw new Exception("网络异常");
              }
            })
            .doFinally(() -> {
              mRxDispos = null;
            })
            .subscribe(response -> {
              if (mIView != null) {
                mIView.getDocTypeResult(response);
              }
            }, mErrorHander);
  }


  public void batchSign(final String userName, String pin, List<String> signs) {
    // Wraps the callback-based PIN check in an Observable. Both callbacks emit their string, so
    // success and failure are told apart downstream only by the value.
    mRxDispos = Observable.create((ObservableOnSubscribe<String>) emitter -> {
      DunService.getInstance().pinCheckWithUsername(userName, cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType.SM2(), pin, new CallBack() {
        @Override
        public void onSuccess(String s) {
          emitter.onNext(s);
          emitter.onComplete();
        }

        @Override
        public void onError(String s) {
          emitter.onNext(s);
          emitter.onComplete();
        }
      });
    }).subscribeOn(AndroidSchedulers.mainThread())
            //校验PIN码结果
            .flatMap(new Function<String, ObservableSource<BatchP7Response>>() {
              @Override
              public ObservableSource<BatchP7Response> apply(String s) throws Exception {
                // Only the exact string "true" goes on to fetch the batch. Any other value,
                // including an SDK error text, becomes "密码错误", which mErrorHander shows unchanged.
                if ("true".equals(s)) {
                  return mIModel.getBatchP7Sign(signs).subscribeOn(Schedulers.io());
                } else {
                  throw new ApiException(-1, "密码错误");
                }
              }
            })
            //P7签名
            .flatMap(new Function<BatchP7Response, ObservableSource<List<BatchP7Response.P7Sign>>>() {
              @Override
              public ObservableSource<List<BatchP7Response.P7Sign>> apply(BatchP7Response batchP7Response) throws Exception {
                // A server-side failure carries the server's result code and message to the view
                // through an ApiException.
                if (batchP7Response.isSuccess()) {
                  List<BatchP7Response.P7Sign> originalSigns = batchP7Response.getBody().getData();
                  return Observable.create((ObservableOnSubscribe<List<BatchP7Response.P7Sign>>) emitter -> {
                    // Resets the cursor before the recursive signing starts. A new batch therefore
                    // always begins at the first item.
                    index = 0;
                    p7Sign(userName, pin, originalSigns, emitter);
                  }).subscribeOn(AndroidSchedulers.mainThread());
                } else {
                  throw new ApiException(batchP7Response.getResult_code(), batchP7Response.getResult_msg());
                }
              }
            }).flatMap(new Function<List<BatchP7Response.P7Sign>, ObservableSource<BaseResponse>>() {
              @Override
              public ObservableSource<BaseResponse> apply(List<BatchP7Response.P7Sign> p7Signs) throws Exception {
                // Switches the loading text once every item has been signed and the list is about
                // to be submitted.
                mIView.showLoading(false, "提交服务器");
                return mIModel.batchP7Sign(p7Signs).subscribeOn(Schedulers.io());
              }
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> {
              if (!DeviceUtil.isNetworkConnected()) {
                throw new Exception("网络异常");
              }
              // The loading dialog appears only after the network check has passed.
              mIView.showLoading(false, "开始批量签署");
            })
            .doFinally(() -> {
              // Hides the loading dialog however the chain ends: on success, on any error along
              // the way, or on dispose.
              mIView.dissLoading();
              mRxDispos = null;
            })
            .subscribe(new Consumer<BaseResponse>() {
              @Override
              public void accept(BaseResponse baseResponse) throws Exception {
                mIView.batchP7SignResult(baseResponse);
              }
            }, mErrorHander);
  }


  /**
   * Signs originalSigns one item at a time. Each success replaces the item's val with the
   * signature in place and recurses for the next item. When the cursor reaches the size, the same
   * mutated list is emitted. For 3 items the loading text shows "签署0/3条", "签署1/3条" and "签署2/3条",
   * and then the list is emitted.
   */
  private void p7Sign(String pinName, String pin, List<BatchP7Response.P7Sign> originalSigns, ObservableEmitter<List<BatchP7Response.P7Sign>> emitter) {
    mIView.showLoading(false, "签署" + index + "/" + originalSigns.size() + "条");
    DunService.getInstance().getModel().p7Sign(pinName, pin, cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType.SM2(), originalSigns.get(index).getVal(), new CallBack() {
      @Override
      public void onSuccess(String s) {
        originalSigns.get(index).setVal(s);
        index++;
        if (index >= originalSigns.size()) {
          emitter.onNext(originalSigns);
          emitter.onComplete();
        } else {
          p7Sign(pinName,pin, originalSigns, emitter);
        }
      }

      @Override
      public void onError(String s) {
        // A missing user key is mapped to a hint to check the certificate, and every other SDK
        // error becomes "P7签名失败". Either one ends the chain before anything is submitted.
        if ("用户密钥不存在".equals(s)) {
          emitter.onError(new ApiException(-1, "请检查证书是否存在"));
        } else {
          emitter.onError(new ApiException(-1, "P7签名失败"));
        }
      }
    });
  }
}
