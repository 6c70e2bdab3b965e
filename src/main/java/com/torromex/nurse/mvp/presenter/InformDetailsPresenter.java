/*
 * Loads and signs an inform record for the detail screen. It covers detail and sign-info queries,
 * a PDF download saved to a cache file, fetching and submitting a signature, and the
 * certificate-status and certificate-signing calls HomePresenter also makes. Each method is one
 * RxJava chain from a model request to one view callback, observed on the main thread, registered
 * with addDisposable and failing into mErrorHander. The inform requests run on a new thread per
 * subscription, while the location and certificate requests use the io scheduler.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.mvp.BasePresenter;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.FileUtil;

import com.torromex.nurse.mvp.contract.IInformDetailsContract;
import com.torromex.nurse.mvp.model.InformDetailsModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

public class InformDetailsPresenter
        extends BasePresenter<IInformDetailsContract.IInformDetailsView, IInformDetailsContract.IInformDetailsModel> {

    public InformDetailsPresenter(IInformDetailsContract.IInformDetailsView iInformDetailsView) {
        inject(iInformDetailsView, new InformDetailsModel());
    }

    public void getInformDetail(String baseId) {
        addDisposable(mIModel.getInformDetail(baseId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> mIView.getInformDetailResult(response)),
                        mErrorHander));
    }

    /**
     * The download body is checked and written to disk inside map, so the file I/O also runs on
     * the new thread chosen by subscribeOn. The view receives only the saved file path.
     */
    public void getPdf(String url) {
        addDisposable(mIModel.getPdf(url)
                .map(responseBody -> {
                    // A body whose content type contains application/json is rejected as a
                    // download failure with code -1 rather than saved. Because of requireNonNull,
                    // a body with no content type fails with a NullPointerException instead.
                    if (Objects.requireNonNull(responseBody.contentType()).toString().contains("application/json")) {
                        throw new ApiException(-1, "下载PDF异常");
                    }
                    // The file is saved under the path that CacheUtil.getPdfRandomPath returns.
                    // bytes() reads the whole body into memory before save2File writes it.
                    String pdfRandomPath = CacheUtil.getPdfRandomPath();
                    FileUtil.save2File(pdfRandomPath, responseBody.bytes());
                    return pdfRandomPath;
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(pdfPath -> mIView.getPdfResult(pdfPath)),
                        mErrorHander));
    }

    public void getInformSign(String baseId, String type) {
        addDisposable(mIModel.getInformSign(baseId, type)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> mIView.getInformSignResult(response)),
                        mErrorHander));
    }

    /**
     * The signature string is supplied by the caller; this presenter only forwards it with baseId
     * to the model.
     */
    public void doInformSign(String baseId, String sign) {
        addDisposable(mIModel.doInformSign(baseId, sign)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> mIView.doInformSignResult(response)),
                        mErrorHander));
    }

    /**
     * Calls the model's getInformDetailInfo and reports through doSignDetailResult.
     */
    public void signDetailInfo(String baseId) {
        addDisposable(mIModel.getInformDetailInfo(baseId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(res -> mIView.doSignDetailResult(res)),
                        mErrorHander));
    }

    /**
     * 获得验证二维码location
     */
    public void getValidLocation(String qrLocation) {
        // Unlike HomePresenter.getValidLocation, this chain also runs safeDissLoading when it
        // ends, though it starts with checkNetworkConsumer rather than loadConsumer.
        addDisposable(mIModel.getValidLocation(qrLocation)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(safeOnNext(response -> mIView.getValidLocationResult(response)),
                        mErrorHander));
    }

    /**
     * 获取用户证书状态
     */
    public void fetchUserCertStatus() {
        addDisposable(mIModel.fetchUserCertStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> mIView.fetchUserCertStatusResult(response)),
                        mErrorHander));
    }

    /**
     * 获取签署证书流程的url
     */
    public void getCertSignUrl(String operatorOuId, int type) {
        // Uses loadConsumer with no arguments, where HomePresenter passes false and an empty
        // string. Both pair it with safeDissLoading in doFinally.
        addDisposable(mIModel.getCertSignUrl(operatorOuId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(safeOnNext(response -> mIView.getCertSignUrlResult(response)),
                        mErrorHander));
    }

    /**
     * 获得获取签署证书流程中签名值
     */
    public void getCertSign(String operatorOuId, int type) {
        addDisposable(mIModel.getCertSign(operatorOuId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(safeOnNext(response -> mIView.getCertSignResult(response)),
                        mErrorHander));
    }

}
