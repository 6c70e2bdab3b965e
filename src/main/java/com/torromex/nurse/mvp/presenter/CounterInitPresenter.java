/*
 * Starts a counter-sign flow in one of two ways. addCounterSign sends files already described by
 * fileList. uploadSignFile first uploads the files and then starts the flow with the file list the
 * server returns. Both methods report through addCounterSignResult with the flag from
 * isShowWxCopy, show a loading step on subscribe and dismiss it in doFinally.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.entity.SignFile;
import com.torromex.nurse.entity.Signatory;
import com.torromex.nurse.http.response.AddMeetResponse;
import com.torromex.nurse.http.response.QueryFileListResponse;
import com.torromex.nurse.mvp.contract.ICounterInitContract;
import com.torromex.nurse.mvp.model.CounterInitModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class CounterInitPresenter extends BasePresenter<ICounterInitContract.ICounterInitView, ICounterInitContract.ICounterInitModel> {

    public CounterInitPresenter(ICounterInitContract.ICounterInitView view) {
        inject(view, new CounterInitModel());
    }


    /**
     * 发起会签
     */
    public void addCounterSign(String name, int flowTemplateId, List<SignFile> fileList, List<Signatory> signatoryList, int validDates, String memoInfo, int signFlag, String wechatGroup) {
        Disposable disposable = mIModel.addCounterSign(name, flowTemplateId, fileList, signatoryList, validDates, memoInfo, signFlag, wechatGroup)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> {
                    safeDissLoading();
                }).subscribe(safeOnNext(response -> {
                    mIView.addCounterSignResult(response, isShowWxCopy(signatoryList));
                }), mErrorHander);
        addDisposable(disposable);
    }

    /**
     * 先上传文件
     */
    public void uploadSignFile(String name, int flowTemplateId, List<SignFile> fileList, List<Signatory> signatoryList, int validDates, String memoInfo, int signFlag, String wechatGroup) {
        // The upload runs first, and addCounterSign is only called after it succeeds, using
        // response.getBody() rather than the caller's fileList.
        Disposable disposable = mIModel.uploadSignFile(fileList).flatMap((Function<QueryFileListResponse, Observable<AddMeetResponse>>) response -> {
            if (response.isSuccess()) {
                // The inner subscribeOn keeps the second request on IO, whatever thread the upload
                // result arrives on.
                return mIModel.addCounterSign(name, flowTemplateId, response.getBody(), signatoryList, validDates, memoInfo, signFlag, wechatGroup)
                        .subscribeOn(Schedulers.io());
            } else {
                // A thrown ApiException inside flatMap becomes an onError with the server's code
                // and message. This skips addCounterSign and reaches mErrorHander after
                // safeDissLoading.
                throw new ApiException(response.getResult_code(), response.getResult_msg());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> {
                    safeDissLoading();
                }).subscribe(safeOnNext(response -> {
                    mIView.addCounterSignResult(response, isShowWxCopy(signatoryList));
                }), mErrorHander);
        addDisposable(disposable);
    }

    /**
     * Returns true as soon as any signatory has personType 2, and false for a null or empty list.
     * For example, types [1, 2] give true and [1, 1] give false.
     */
    private boolean isShowWxCopy(List<Signatory> signatoryList) {
        if (signatoryList != null && !signatoryList.isEmpty()) {
            for (Signatory signatory : signatoryList) {
                if (signatory.getPersonType() == 2) {
                    return true;
                }
            }
        }
        return false;
    }
}
