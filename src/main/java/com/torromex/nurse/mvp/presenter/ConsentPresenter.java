/*
 * Presents the consent list screen: paged list queries, download URLs for signed recordings,
 * saving a downloaded recording to a cache file, and batch-signing several consents with the
 * device security SDK. Every request checks the network in doOnSubscribe, delivers results on the
 * Android main thread, clears the inherited mRxDispos in doFinally and sends errors to
 * mErrorHander. Batch signing chains four steps: a PIN check, a server fetch of the data to sign,
 * a per-item signing loop tracked by the index field, and a final upload.
 */
package com.torromex.nurse.mvp.presenter;

import android.text.TextUtils;
import android.util.Base64;

import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.util.DeviceUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.BatchP1Response;
import com.torromex.nurse.http.response.ConsentResponse;
import com.torromex.nurse.mvp.contract.IConsentContract;
import com.torromex.nurse.mvp.model.ConsentModel;
import com.torromex.nurse.util.CacheUtil;
import cn.com.torromex.util.FileUtil;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ConsentPresenter extends TokenPresenter<IConsentContract.IConsentView, IConsentContract.IConsentModel> {
    /** The list request in flight; a new one disposes it, so only the latest (current tab and filters) answers. */
    private Disposable mListDisposable;

    public ConsentPresenter(IConsentContract.IConsentView view) {
        inject(view, new ConsentModel());
    }

    /**
     * Disposes any earlier list request before starting this one. The new subscription is stored
     * in both mListDisposable and mRxDispos, but doFinally clears only mRxDispos.
     */
    public void getConsentData(int reqType, String todoType, int page, int pageSize, String patientName, int consentStatus) {
        if (mListDisposable != null) {
            mListDisposable.dispose();
        }
        mListDisposable = mRxDispos = mIModel.getConsentData(reqType, todoType, page, pageSize, patientName, consentStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    if(mIView != null) mIView.dissLoading();
                })
                .subscribe(res -> {
                    if(mIView != null) mIView.getConsentDataResult(res);
                }, mErrorHander);
    }

    /**
     * Builds the download URL for file type "2", keyed by patient sign info id. createNewPath does
     * the same for type "1", keyed by file uid. Both add a slash after the domain when it lacks
     * one.
     */
    public String createOldPath(String patientSignInfoId, String token) {
        String url = Config.DOMAIN;
        if(!url.endsWith("/")) url += "/";
        url += "api/nurse/inform/downloadSignFile/%s?token=%s";
        return String.format(url, patientSignInfoId, token);
    }

    public String createNewPath(String fileUid, String token) {
        String url = Config.DOMAIN;
        if(!url.endsWith("/")) url += "/";
        url += "api/nurse/inform/downloadSignFileNew/%s?token=%s";
        return String.format(url, fileUid, token);
    }

    public void downloadVoice(ConsentResponse.Consent bean) {
        String fileType = bean.getFileType();
        String path = "";
        // Type "1" uses the first sign file's uid with the new URL, and type "2" uses its patient
        // sign info id with the old URL. An empty file list or an empty id becomes "0". Any other
        // type leaves path as the empty string.
        switch (fileType) {
            case "1":
                String fileUid = bean.getSignFiles().isEmpty() ? "" : bean.getSignFiles().get(0).getFileUid();
                if(TextUtils.isEmpty(fileUid)) fileUid = "0";
                path = createNewPath(fileUid, SPUtil.get("TOKEN", String.class));
                break;
            case "2":
                String patientSignInfoId = bean.getSignFiles().isEmpty() ? "" : bean.getSignFiles().get(0).getPatientSignInfoId();
                if(TextUtils.isEmpty(patientSignInfoId)) patientSignInfoId = "0";
                path = createOldPath(patientSignInfoId, SPUtil.get("TOKEN", String.class));
                break;
            default:
                break;
        }
        if (mIModel == null) return;

        // the token in the query is masked before logging
        LogUtils.info(path.replaceAll("token=[^&]*", "token=***"));
        mRxDispos = mIModel.downloadVoice(path)
                .map(bytes -> {
                    try {
                        // The body may be audio bytes rather than JSON, so parse failures are
                        // caught. The ApiException thrown below is passed on as an error, so the
                        // bytes are only passed on when the body is not a failure response.
                        BaseResponse base = JSON.parseObject(new String(bytes), BaseResponse.class);
                        // Example: code 500 with success false throws, while code 0, or success
                        // true, lets the bytes through.
                        if (base.getResult_code() != 0 && !base.isSuccess()) {//请求失败
                            throw new ApiException(base.getResult_code(), base.getResult_msg());
                        }
                    } catch (ApiException e) {
                        throw e;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return bytes;
                })
                .map(bytes -> {
                    // This map runs on the io scheduler, because subscribeOn(io) reaches it and
                    // observeOn comes after it. The bytes are written to a fresh random audio
                    // path, and that path is what the view receives.
                    String audioRandomPath = CacheUtil.getAudioRandomPath(mIView.getActivity());
                    FileUtil.save2File(audioRandomPath, bytes);
                    return audioRandomPath;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    // The loading text appears only after the network check passes.
                    if(mIView != null) mIView.showLoading(false, "下载录音...");

                })
                .doFinally(() -> {
                    mRxDispos = null;
                    if(mIView != null) mIView.dissLoading();
                })
                .subscribe(audioUrl -> {
                    if(mIView != null) mIView.downloadVoiceResult(bean, audioUrl);
                }, mErrorHander);
    }

    /**
     * Position of the next item to sign in the current batch. batchSign resets it to 0, and p1Sign
     * advances it from SDK callbacks, so its value is shared state carried between asynchronous
     * callbacks.
     */
    private int index = 0;

    public void batchSign(String userName, String pin, String tradeCode, List<String> consentUids) {
        // Both SDK callbacks emit a string and then complete: the check result on success, and the
        // message itself on error. So any reply other than "true" becomes the wrong-password
        // ApiException in the next step. The subscribeOn(mainThread) closest to this source
        // decides where the PIN check starts, and the later subscribeOn(io) does not move it.
        mRxDispos = Observable.<String>create(event -> DunService.getInstance().pinCheckWithUsername(userName, SCCACertAlgType.SM2(), pin, new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        event.onNext(s);
                        event.onComplete();
                    }

                    @Override
                    public void onError(String e) {
                        event.onNext(e);
                        event.onComplete();
                    }
                }))
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(res -> {
                    if (!"true".equals(res)) {
                        throw new ApiException(-1, "密码错误");
                    }
                    // The data to sign is fetched on the io scheduler, and only after the PIN
                    // check passes.
                    return mIModel.getBatchP1Sign(tradeCode, consentUids).subscribeOn(Schedulers.io());
                })
                .flatMap(res -> {
                    if (!res.isSuccess()) {
                        throw new ApiException(res.getResult_code(), res.getResult_msg());
                    }
                    // The fetched values are signed in place, and the same list is emitted once
                    // every item has its signature.
                    List<BatchP1Response.P1Sign> originalSigns = res.getBody().getData();
                    return Observable.<List<BatchP1Response.P1Sign>>create(event -> {
                                // Reset before each run so signing starts at the first item.
                                index = 0;
                                p1Sign(userName, pin, originalSigns, event);
                            }
                    ).subscribeOn(AndroidSchedulers.mainThread());
                })
                .flatMap(res -> {
                    mIView.showLoading(false, "提交服务器");
                    return mIModel.batchP1Sign(res).subscribeOn(Schedulers.io());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(false, "开始批量签署");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(res -> {
                    mIView.batchP1SignResult(res);
                }, mErrorHander);

    }

    /**
     * Signs one item per call and calls itself from the success callback for the next, so items
     * are signed strictly in order. Each value is Base64-decoded without line wraps before
     * signing, and the returned string replaces it. With 3 items, index goes 0, 1, 2 and then
     * reaches 3, at which point the whole list is emitted and completed. Any failure ends the
     * emitter with an ApiException and leaves later items unsigned.
     */
    private void p1Sign(String userName, String pin, List<BatchP1Response.P1Sign> originalSigns, ObservableEmitter<List<BatchP1Response.P1Sign>> event) {
        // Shows the count already signed, so the first of three items reads 0/3.
        mIView.showLoading(false, "签署" + index + "/" + originalSigns.size() + "条");
        DunService.getInstance().getModel().p1SignByteRaw(userName, pin, SCCACertAlgType.SM2(), Base64.decode(originalSigns.get(index).getVal(), Base64.NO_WRAP), new CallBack() {
            @Override
            public void onSuccess(String s) {
                originalSigns.get(index).setVal(s);
                index++;
                if (index >= originalSigns.size()) {
                    event.onNext(originalSigns);
                    event.onComplete();
                } else {
                    p1Sign(userName, pin, originalSigns, event);
                }
            }

            @Override
            public void onError(String s) {
                // The SDK's missing-key message maps to a check-the-certificate error, and every
                // other failure maps to a generic P1 signing error.
                if ("用户密钥不存在".equals(s)) {
                    event.onError(new ApiException(-1, "请检查证书是否存在"));
                } else {
                    event.onError(new ApiException(-1, "P1签名失败"));
                }
            }
        });
    }

}
