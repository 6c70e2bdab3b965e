/*
 * Presenter for the inform (notice) screens: it loads the user's certificate status and the paged
 * inform list, builds sign-file download URLs, downloads voice files into the cache, batch-signs
 * informs with the certificate SDK, and looks up a valid check location. Each request runs on the
 * io scheduler and delivers its result on the main thread to the matching mIView callback;
 * failures go to mErrorHander. Each Disposable is passed to addDisposable. mListDisposable is the
 * only state kept between calls. The download URL builders read the stored "HOSPITAL" record for
 * the nurse server base address.
 */
package com.torromex.nurse.mvp.presenter;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.mvp.BasePresenter;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.FileUtil;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.http.response.BatchP1Response;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.http.response.InformResponse;
import com.torromex.nurse.mvp.contract.IInformContract;
import com.torromex.nurse.mvp.model.InformModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class InformPresenter extends BasePresenter<IInformContract.IInformView, IInformContract.IInformModel> {

    /** The list request in flight; a new one disposes it, so only the latest (current tab and filters) answers. */
    private Disposable mListDisposable;

    public InformPresenter(IInformContract.IInformView view) {
        inject(view, new InformModel());
    }

    /**
     * Runs the model's certificate-status request with a network check on subscribe and hands the
     * result to fetchUserCertStatusResult; it shows no loading state of its own.
     */
    public void fetchUserCertStatus() {
        Disposable disposable = mIModel.fetchUserCertStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(result -> mIView.fetchUserCertStatusResult(result)), mErrorHander);
        addDisposable(disposable);
    }

    /**
     * 获取患者信息及通告内容
     */
    public void getInformData(int informType, String name, int pageNum, int pageSize, String ddcCode, int period) {
        // Disposing the previous request first means a slow earlier page or filter cannot
        // overwrite the list after a newer request has started.
        if (mListDisposable != null) {
            mListDisposable.dispose();
        }
        // The same Disposable is kept in the field so the next call can cancel it, and it is also
        // passed to addDisposable like every other request here.
        Disposable disposable = mListDisposable = mIModel.getInformData(informType, name, pageNum, pageSize, ddcCode, period)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(result -> mIView.getInformDataResult(result)), mErrorHander);
        addDisposable(disposable);
    }

    /**
     * Builds the download URL for the older sign file API, keyed by patient sign info id; the
     * nurse server address comes from the stored hospital record.
     */
    public String createOldPath(String patientSignInfoId, String token) {
        HospitalResponse.Hospital hospital = SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class);
        String url = hospital.getNurseServer();
        // Adds a trailing slash only when it is missing, so bases with and without one both give a
        // single slash before "api/".
        if (!url.endsWith("/")) {
            url += "/";
        }
        url += "api/nurse/inform/downloadSignFile/%s?token=%s";
        // The id fills the first %s and the token the second, e.g. id "42" gives
        // ".../downloadSignFile/42?token=" followed by the token.
        return String.format(url, patientSignInfoId, token);
    }

    /**
     * Same as createOldPath, but for the newer endpoint, which is keyed by file uid instead of
     * patient sign info id.
     */
    public String createNewPath(String fileUid, String token) {
        HospitalResponse.Hospital hospital = SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class);
        String url = hospital.getNurseServer();
        if (!url.endsWith("/")) {
            url += "/";
        }
        url += "api/nurse/inform/downloadSignFileNew/%s?token=%s";
        return String.format(url, fileUid, token);
    }

    /**
     * 下载语音
     */
    public void downloadVoice(InformResponse.Inform inform) {
        String url = "";
        // File type "1" uses the new uid-based endpoint and "2" uses the old id-based endpoint;
        // both read only the first sign file and take the token stored under "TOKEN".
        switch (inform.getFileType()) {
            case "1":
                // Only the first sign file is used; an empty sign file list is treated like an
                // empty uid.
                String uid = inform.getSignFiles().isEmpty() ? "" : inform.getSignFiles().get(0).getFileUid();
                // A missing uid becomes "0", so the URL path segment is never blank.
                if (TextUtils.isEmpty(uid)) {
                    uid = "0";
                }
                url = createNewPath(uid, SPUtil.get("TOKEN", String.class));
                break;
            case "2":
                // Same fallback as above, applied to the patient sign info id: an empty list or
                // empty id yields "0".
                String oldId = inform.getSignFiles().isEmpty() ? "" : inform.getSignFiles().get(0).getPatientSignInfoId();
                if (TextUtils.isEmpty(oldId)) {
                    oldId = "0";
                }
                url = createOldPath(oldId, SPUtil.get("TOKEN", String.class));
                break;
        }
        // The regex replaces everything from "token=" to the end of the line, so the logged URL
        // never shows the token value.
        LogUtils.info(url.replaceAll("token=.*", "token=***"));

        Disposable disposable = mIModel.downloadVoice(url)
                .map(bytes -> {
                    BaseResponse response = null;
                    // The server can answer with a JSON error body instead of audio, so the bytes
                    // are first tried as a BaseResponse; a parse failure is only printed and the
                    // bytes are kept as audio.
                    try {
                        String str = new String(bytes);
                        response = JSON.parseObject(str, BaseResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A body only counts as an error when it parsed, has a non-zero result code
                    // and is not successful; the thrown ApiException then reaches mErrorHander
                    // instead of being saved as an audio file.
                    if (response != null && response.getResult_code() != 0 && !response.isSuccess()) {
                        //异常
                        throw new ApiException(response.getResult_code(), response.getResult_msg());
                    }
                    return bytes;
                })
                .map(bytes -> {
                    // Each download is written to a new random cache path, and the view receives
                    // that path together with the inform it belongs to.
                    String audioFile = CacheUtil.getAudioRandomPath();
                    FileUtil.save2File(audioFile, bytes);
                    return audioFile;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(safeOnNext(audioFile -> mIView.downloadVoiceResult(inform, audioFile)), mErrorHander);
        addDisposable(disposable);
    }

    /**
     * 批量签名
     */
    public void batchSign(String userName, String pin, String inucode, List<String> informIds) {
        // Step one verifies the PIN with the SDK; the callback is bridged into the stream, so an
        // SDK error ends the whole batch before any server call. The subscribeOn(mainThread)
        // nearest this create decides where it runs, so the later io subscribeOn does not move it.
        Disposable disposable = Observable.create((ObservableOnSubscribe<String>) emitter -> {
                    DunService.getInstance().pinCheckWithUsername(userName, SCCACertAlgType.SM2(), pin, new CallBack() {
                        @Override
                        public void onSuccess(String result) {
                            emitter.onNext("true");
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(String errorMsg) {
                            emitter.onError(new Throwable(ErrorUtil.getErrorMsg(errorMsg)));
                        }
                    });
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(result -> {
                    // Guards the value emitted by the PIN check; in the shown code the only value
                    // it emits is "true".
                    if (!"true".equals(result)) {
                        throw new ApiException(-1, "密码错误");
                    }
                    // Step two asks the server for the P1 values to sign for these inform ids.
                    return mIModel.getBatchP1Sign(inucode, informIds).subscribeOn(Schedulers.io());
                })
                .flatMap(batchP1SignResult -> {
                    if (!batchP1SignResult.isSuccess()) {
                        throw new ApiException(batchP1SignResult.getResult_code(), batchP1SignResult.getResult_msg());
                    }
                    List<BatchP1Response.P1Sign> list = batchP1SignResult.getBody().getData();
                    // The size is used as the total in the progress text and as the count for the
                    // index range.
                    int max = list.size();//总额
                    // Zipping with range(1, max) pairs each item with its 1-based position, e.g.
                    // three items give 1/3, 2/3, 3/3. concatMap signs them one at a time in list
                    // order, and toList collects them all before submitting. An empty list still
                    // yields an empty list for the submit step.
                    return Observable.fromIterable(list)
                            .zipWith(Observable.range(1, max), Pair::new)
                            .concatMap(it -> {
                                BatchP1Response.P1Sign p1Sign = it.first;
                                int current = it.second;
                                // Updates the loading text before each signature so the user sees
                                // which item is being signed.
                                mIView.showLoading(false, "签署" + current + "/" + max + "条");
                                // Each value arrives Base64 encoded without line wraps and is
                                // decoded to raw bytes before the SDK signs it with the same user
                                // name and PIN.
                                return Observable.<BatchP1Response.P1Sign>create(emitter -> DunService.getInstance().getModel().p1SignByteRaw(userName, pin, SCCACertAlgType.SM2(), Base64.decode(p1Sign.getVal(), Base64.NO_WRAP), new CallBack() {
                                    @Override
                                    public void onSuccess(String result) {
                                        // The item is reused: its val is replaced by the
                                        // signature, so the submitted list keeps all other fields
                                        // of each P1Sign.
                                        p1Sign.setVal(result);
                                        emitter.onNext(p1Sign);
                                        emitter.onComplete();
                                    }

                                    @Override
                                    public void onError(String errorMsg) {
                                        // A missing user key gets a message asking to check the
                                        // certificate; every other SDK error becomes the generic
                                        // P1 failure.
                                        if ("用户密钥不存在".equals(errorMsg)) {
                                            emitter.onError(new ApiException(-1, "请检查证书是否存在"));
                                        } else {
                                            emitter.onError(new ApiException(-1, "P1签名失败"));
                                        }
                                    }
                                })).subscribeOn(AndroidSchedulers.mainThread());
                            })
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .toList()
                            .toObservable();
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(list -> {
                    // Step three submits all signed items in a single request once every signature
                    // has succeeded.
                    mIView.showLoading(false, "提交服务器");
                    return mIModel.batchP1Sign(list).subscribeOn(Schedulers.io());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(safeOnNext(result -> mIView.batchP1SignResult(result)), mErrorHander);
        addDisposable(disposable);
    }

    /**
     * 获取有效的检查位置
     */
    public void getValidLocation(String qrCode, List<String> informIds) {
        // Only the QR code is sent; informIds is handed back unchanged with the result, so the
        // view knows which informs the location applies to.
        Disposable disposable = mIModel.getValidLocation(qrCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(safeOnNext(result -> mIView.getValidLocationResult(result, informIds)), mErrorHander);
        addDisposable(disposable);
    }
}
