/*
 * Fetches a record's details, its PDF information and the PDF file for IAuthSignedDetailsView,
 * using the same chains as the matching methods of AuthSignDetailsPresenter. Model calls run off
 * the main thread, results reach the view on the Android main thread and failures go to
 * mErrorHander.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.mvp.BasePresenter;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.FileUtil;

import com.torromex.nurse.mvp.contract.IAuthSignedDetailsContract;
import com.torromex.nurse.mvp.model.AuthSignedDetailsModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

public class AuthSignedDetailsPresenter extends BasePresenter<IAuthSignedDetailsContract.IAuthSignedDetailsView, IAuthSignedDetailsContract.IAuthSignedDetailsModel> {

    public AuthSignedDetailsPresenter(IAuthSignedDetailsContract.IAuthSignedDetailsView view) {
        inject(view, new AuthSignedDetailsModel());
    }

    public void getDataDetail(String dataId) {
        addDisposable(mIModel.getSourceDetail(dataId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.getSourceDetailResult(response)), mErrorHander));
    }

    public void getPDFDetail(String dataId) {
        addDisposable(mIModel.getPDFDetail(dataId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.getPDFDetailResult(response)), mErrorHander));
    }

    /**
     * subscribeOn starts a new thread for each download rather than using the io pool. The type
     * check and the file write in map happen before observeOn switches to the main thread.
     */
    public void getPdf(String pdfUrl) {
        addDisposable(mIModel.getPdf(pdfUrl)
                .map(responseBody -> {
                    // A body whose content type contains application/json becomes an ApiException
                    // with code -1 instead of a file. A missing content type throws from
                    // requireNonNull, and both errors reach mErrorHander.
                    if (Objects.requireNonNull(responseBody.contentType()).toString().contains("application/json")) {
                        throw new ApiException(-1, "下载PDF异常");
                    }
                    // Only the saved path goes to getPdfResult, never the bytes themselves.
                    String filePath = CacheUtil.getPdfRandomPath();
                    FileUtil.save2File(filePath, responseBody.bytes());
                    return filePath;
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(s -> mIView.getPdfResult(s)), mErrorHander));
    }

}
