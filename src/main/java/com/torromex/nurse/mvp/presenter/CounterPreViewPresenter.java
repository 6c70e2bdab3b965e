/*
 * Presenter for a counter-sign preview screen: each public method runs a model request on the io
 * scheduler, delivers the result to the view on the Android main thread and registers the
 * subscription with addDisposable. Calls that show progress pair loadConsumer on subscribe with
 * safeDissLoading in doFinally, which runs on success, error or dispose, while getSignet and
 * getTime only apply checkNetworkConsumer. getCounterSign chains three steps: fetching the
 * meeting's files, signing each one with the DunService SDK, and submitting the signatures.
 */
package com.torromex.nurse.mvp.presenter;

import android.util.Base64;

import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mvp.BasePresenter;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.FileUtil;
import cn.com.torromex.util.LogUtils;

import com.github.barteksc.pdfviewer.PDFView;
import com.torromex.nurse.entity.SignFiles;
import com.torromex.nurse.http.response.CounterMeetSignResponse;
import com.torromex.nurse.mvp.contract.ICounterPreViewContract;
import com.torromex.nurse.mvp.model.CounterPreViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class CounterPreViewPresenter extends BasePresenter<ICounterPreViewContract.ICounterPreViewView, ICounterPreViewContract.ICounterPreViewModel> {
    public CounterPreViewPresenter(ICounterPreViewContract.ICounterPreViewView view) {
        super();
        inject(view,new CounterPreViewModel());
    }

    public void addSignet(String businessType,String fileId, int areaId, String signatureValue){
        addDisposable(mIModel.addSignet(businessType,fileId, areaId, signatureValue)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(()->safeDissLoading())
                .subscribe(safeOnNext(result -> mIView.addSignetResult(result)), mErrorHander));
    }

    /**
     * The PDFView.ICustom and isCounterSign arguments are not part of the request; they go back
     * unchanged to getSignetResult along with the response.
     */
    public void getSignet(String fileId, PDFView.ICustom android, boolean isCounterSign){
        addDisposable(mIModel.getSignet(fileId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(result -> mIView.getSignetResult(result, android, isCounterSign)), mErrorHander));
    }

    public void getSignFile(String fileId, int signType) {
        addDisposable(mIModel.getSignFile(fileId)
                .map(responseBody -> {
                    String pdfRandomPath = CacheUtil.getPdfRandomPath();
                    FileUtil.save2File(pdfRandomPath, responseBody.bytes());
                    return pdfRandomPath;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(()->safeDissLoading())
                .subscribe(safeOnNext(result -> mIView.getSignFileResult(result,signType)), mErrorHander));
    }

    public void getTime() {
        addDisposable(mIModel.getTime()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(result -> mIView.getTimeResult(result)), mErrorHander));
    }

    public void getCounterSign(String token, String pin, String meetingNo, String meetingId, List<SignFiles> signFiles) {
        addDisposable(mIModel.getMeetToSign(meetingId, meetingNo, signFiles)
                .flatMap(meetToSignResponse -> {
                    if (!meetToSignResponse.isSuccess()) {
                        throw new ApiException(meetToSignResponse.getResult_code(), meetToSignResponse.getResult_msg());
                    }
                    // 1. 获取需要签署的文件列表
                    List<CounterMeetSignResponse.SignFile> signFileList = meetToSignResponse.getBody().getSignFiles();
                    if (signFileList == null || signFileList.isEmpty()) {
                        throw new ApiException(-1,"没得需要签署的文件");
                    }
                    // 2. 顺序地签名
                    return Observable.fromIterable(signFileList)
                            .concatMap(item -> Observable.<CounterMeetSignResponse.SignFile>create(emitter -> {
                                String toSign = item.getToSign();
                                // toSign arrives as Base64 text; the decoded bytes are signed with
                                // SM2 using the caller's token and pin.
                                byte[] decode = Base64.decode(toSign, Base64.NO_WRAP);
                                DunService.getInstance().p1Sign_GBWithUserNameByte(token, SCCACertAlgType.SM2(), decode, pin,
                                        new CallBack() {
                                            @Override
                                            public void onSuccess(String s) {
                                                // The signature is set on the same SignFile object
                                                // held in the response body's list, which is how the
                                                // submit step sees it; onComplete is what lets
                                                // concatMap move on to the next file.
                                                item.setSignature(s);
                                                emitter.onNext(item);
                                                emitter.onComplete();
                                            }

                                            @Override
                                            public void onError(String s) {
                                                emitter.onError(new Exception("签名失败: " + s));
                                            }
                                        });
                            }))
                            .toList()
                            .map(items -> {
                                LogUtils.info("Retrofit", "全部成功:" + meetToSignResponse);
                                return meetToSignResponse;
                            })
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .toObservable();
                })
                .flatMap(meetToSignResponse -> mIModel.addMeetToSign(meetToSignResponse.getBody().getMeetingId(), meetToSignResponse.getBody().getSignFiles())
                        .subscribeOn(Schedulers.io()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(()->safeDissLoading())
                .subscribe(safeOnNext(result -> mIView.addMeetToSignResult(result)),mErrorHander));
    }
}
