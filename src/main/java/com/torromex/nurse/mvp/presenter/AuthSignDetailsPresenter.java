/*
 * Serves IAuthSignDetailsView. It fetches a record's details, its PDF information and file, and
 * the original sign data, handles consent and certificate signing and a hospital's valid location,
 * and submits signatures. Every method builds one chain from an AuthSignDetailsModel call, moves
 * the work off the main thread, posts the result to a matching view callback on the Android main
 * thread and sends errors to mErrorHander. getPdf differs: it turns the downloaded body into a
 * file on disk and hands the view the file path. A later call to the same method never cancels an
 * earlier request.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.mvp.BasePresenter;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.FileUtil;

import com.torromex.nurse.mvp.contract.IAuthSignDetailsContract;
import com.torromex.nurse.mvp.model.AuthSignDetailsModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

public class AuthSignDetailsPresenter extends BasePresenter<IAuthSignDetailsContract.IAuthSignDetailsView, IAuthSignDetailsContract.IAuthSignDetailsModel> {

    public AuthSignDetailsPresenter(IAuthSignDetailsContract.IAuthSignDetailsView view) {
        inject(view, new AuthSignDetailsModel());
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
     * The map step sits before observeOn, so the type check and the file write happen before the
     * switch to the main thread. Any exception thrown inside map reaches mErrorHander instead of
     * the view, including the NullPointerException that requireNonNull throws when the body has no
     * content type.
     */
    public void getPdf(String pdfUrl) {
        addDisposable(mIModel.getPdf(pdfUrl)
                .map(responseBody -> {
                    // A JSON body counts as a failed download. For example, a content type of
                    // application/json; charset=utf-8 contains the substring and throws an
                    // ApiException with code -1, while application/pdf goes on to be saved.
                    if (Objects.requireNonNull(responseBody.contentType()).toString().contains("application/json")) {
                        throw new ApiException(-1, "下载PDF异常");
                    }
                    // The whole body is read into one byte array with bytes() and written to a new
                    // path from CacheUtil, and only that path string reaches getPdfResult.
                    String filePath = CacheUtil.getPdfRandomPath();
                    FileUtil.save2File(filePath, responseBody.bytes());
                    return filePath;
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(s -> mIView.getPdfResult(s)), mErrorHander));
    }

    public void getDataOriginalSign(String dataId) {
        addDisposable(mIModel.getOriginalSign(dataId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.getOriginalSignResult(response)), mErrorHander));
    }

    /**
     * Submitting uses loadConsumer together with doFinally(safeDissLoading), which runs once on
     * success, error or disposal.
     */
    public void doSignDataSourceData(String id, String signValue, String certType) {
        addDisposable(mIModel.doSignSourceData(id, signValue, certType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(this::safeDissLoading)
                .subscribe(safeOnNext((response) -> mIView.doSignSourceDataResult(response)), mErrorHander));
    }

    /**
     * getConsentSign takes phone, code and dataId, while doConsentSign takes dataId, phone and
     * code, and each forwards them to the model in its own order. Both subscribe on a new thread
     * rather than the io pool.
     */
    public void getConsentSign(String userPhone, String code, String dataId) {
        addDisposable(mIModel.getConsentSign(userPhone, code, dataId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.getConsentSignResult(response)), mErrorHander));
    }

    public void doConsentSign(String dataId, String userPhone, String code) {
        addDisposable(mIModel.doConsentSign(dataId, userPhone, code)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.doConsentSignResult(response)), mErrorHander));
    }

    /**
     * The chain starts with checkNetworkConsumer but still ends with safeDissLoading in doFinally.
     */
    public void getValidLocation(String hospitalId) {
        addDisposable(mIModel.getValidLocation(hospitalId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .doFinally(this::safeDissLoading)
                .subscribe(safeOnNext((response) -> mIView.getValidLocationResult(response)), mErrorHander));
    }

    public void fetchUserCertStatus() {
        addDisposable(mIModel.fetchUserCertStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.fetchUserCertStatusResult(response)), mErrorHander));
    }

    /**
     * userId comes before signType here, the reverse of the order AuthAddPresenter uses, and there
     * is no sourceId argument.
     */
    public void getCertSignUrl(String userId, int signType) {
        addDisposable(mIModel.getCertSignUrl(userId, signType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(this::safeDissLoading)
                .subscribe(safeOnNext((response) -> mIView.getCertSignUrlResult(response)), mErrorHander));
    }

    public void getCertSign(String userId, int signType) {
        addDisposable(mIModel.getCertSign(userId, signType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(this::safeDissLoading)
                .subscribe(safeOnNext((response) -> mIView.getCertSignResult(response)), mErrorHander));
    }

}
