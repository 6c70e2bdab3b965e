/*
 * Signs data fetched through the model in two phases run one after the other, first P7 and then
 * P1, using the DunService SDK, and uploads the signed results. startBatchSign chains p7Phase and
 * p1Phase. Each phase loads an ID list, then a recursive batch method pages through it 20 IDs at a
 * time: it fetches the page data, signs it with the PIN, submits the signed list and recurses on
 * the next page. Two AtomicInteger counters are created for each run and passed to both phases and
 * to every page, so progress and final totals cover P7 and P1 together. The volatile pause and
 * cancel flags are checked at the start of each phase and page, and the cancel flag is checked
 * again before each SDK call.
 */
package com.torromex.nurse.mvp.presenter;

import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.LogUtils;

import com.torromex.nurse.http.response.BatchIdResponse;
import com.torromex.nurse.http.response.BatchP1Response;
import com.torromex.nurse.http.response.BatchP7Response;
import com.torromex.nurse.mvp.model.BatchSignSModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;

/**
 * 批量签名 Presenter（顺序签名：先P7，后P1）
 */
public class BatchSignSPresenter {

    /**
     * Supplies the ID lists, page data and upload calls; onDestroy releases it and sets it to
     * null.
     */
    BatchSignSModel mIModel;                           // 数据模型对象

    // 暂停与取消标志
    private volatile boolean isPaused = false;
    /**
     * Both flags are read inside defer and create blocks running on io or main-thread schedulers,
     * so volatile makes a change made by pause, resume or cancel visible to the next check.
     */
    private volatile boolean isCancelled = false;

    /**
     * Maximum number of IDs requested and signed per page; each recursion step moves startIndex to
     * endIndex, so 45 IDs become pages of 20, 20 and 5.
     */
    private final int PAGESIZE = 20;

    // 订阅取消对象，用于页面销毁时自动取消网络请求
    Disposable mRxDispos;

    // 错误处理统一回调
    protected Consumer<Throwable> mErrorHander = err -> Log.e("BatchSignSPresenter", "error", err);


    /**
     * 初始化 Model
     */
    public BatchSignSPresenter() {
        mIModel = new BatchSignSModel();
    }

    /**
     * Disposes the running chain if it is still active, then releases the model and drops the
     * error handler; on a second call both null-guarded blocks are skipped.
     */
    public void onDestroy(){
        if (mRxDispos != null && !mRxDispos.isDisposed()) {
            mRxDispos.dispose();
            mRxDispos = null;
        }
        if (mIModel != null) {
            mIModel.onDestroy();
            mIModel = null;
        }
        mErrorHander = null;
    }

    /**
     * 暂停批量签名
     */
    public void pause() {
        // Checked only at the start of each page: while set, processP7Batch and processP1Batch
        // return true without fetching, which ends the current phase's recursion as if no pages
        // remained.
        isPaused = true;
    }

    /**
     * 恢复批量签名
     */
    public void resume() {
        // Only clears the flag; page checks that run after this proceed normally.
        isPaused = false;
    }

    /**
     * 取消批量签名
     */
    public void cancel() {
        // The flag is set before disposing so that any defer or create block already running sees
        // the cancellation; the disposable is not nulled, and onDestroy's isDisposed check handles
        // it later.
        isCancelled = true;
        if (mRxDispos != null) {
            mRxDispos.dispose();
        }
    }

    /**
     * 批量签名进度监听器
     */
    public interface SignProgressListener {
        void onPhaseStart(int phaseType);  // 开始阶段（1=P7, 2=P1）
        void onPhaseComplete(int phaseType);  // 完成阶段
        /**
         * totalCount is rebuilt at every report as signed + failed + IDs not yet processed in the
         * current phase; because the counters are shared, reports during P1 include the P7
         * results.
         */
        void onProgress(int phaseType, int signedCount, int failedCount, int totalCount, String message);
        /**
         * Receives the shared counters after both phases, delivered on the main thread; it is not
         * called when the run ends through onError.
         */
        void onAllComplete(int totalSigned, int totalFailed);
        void onError(String error);
    }

    /**
     * 开始批量签名（先P7，后P1）
     */
    public void startBatchSign(String userName, String pin, SignProgressListener listener) {
        // Resetting the flags stops an earlier cancel or pause from halting this run at its first
        // check.
        isCancelled = false;
        isPaused = false;

        // These are new for each run and are read again when the run finishes; updates happen
        // inside SDK callbacks and io-scheduled operators, hence the atomic type.
        AtomicInteger signedCount = new AtomicInteger(0);
        AtomicInteger failedCount = new AtomicInteger(0);

        // 第一阶段：P7签名
        mRxDispos = p7Phase(userName, pin, signedCount, failedCount, listener)
                // 第二阶段：P1签名
                .flatMap(p7Success -> p1Phase(userName, pin, signedCount, failedCount, listener))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // Runs on the thread that calls startBatchSign, at subscription; a throw here
                    // disposes the chain and reaches the error callback below, so listener.onError
                    // gets the network message and neither phase does any work.
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new ApiException("网络异常");
                    }
                })
                .subscribe(
                        success -> {
                            // Runs after both phases, so the totals include every page of P7 and
                            // P1.
                            listener.onAllComplete(signedCount.get(), failedCount.get());
                        },
                        err -> {
                            // Reached on a cancel before a phase starts, on the network check, on
                            // a P1 certificate failure, and on a cancellation during P1 paging;
                            // errors from the P7 ID request and P7 paging are absorbed inside
                            // p7Phase.
                            listener.onError(err.getMessage());
                        }
                );
    }

    /**
     * 第一阶段：P7签名
     */
    private Observable<Boolean> p7Phase(String userName, String pin,
                                        AtomicInteger signedCount, AtomicInteger failedCount,
                                        SignProgressListener listener) {
        return Observable.defer(() -> {
            // defer delays this check and onPhaseStart until subscription; a cancel set before P7
            // begins is the one P7 error that reaches startBatchSign, because the
            // onErrorResumeNext below covers only the inner chain.
            if (isCancelled) {
                return Observable.error(new Throwable("已取消"));
            }

            // This runs on the subscribing io thread, not through observeOn, so listener code that
            // touches views must switch threads itself.
            listener.onPhaseStart(1);

            // 获取P7数据ID列表
            return mIModel.getSourceDataIds()
                    .flatMap(response -> {
                        if (!response.isSuccess()) {
                            // 请求未成功时按无数据处理
                            return Observable.just(new ArrayList<String>());
                        }

                        List<BatchIdResponse.BatchId> idList = response.getBody();
                        if (idList == null || idList.isEmpty()) {
                            // 无数据，按成功处理
                            return Observable.just(new ArrayList<String>());
                        }

                        List<String> ids = new ArrayList<>();
                        for (BatchIdResponse.BatchId batchId : idList) {
                            ids.add(batchId.getId());
                        }
                        return Observable.just(ids);
                    })
                    .flatMap(ids -> {
                        // Both empty cases above arrive here and end the phase at once with true,
                        // so P1 still runs.
                        if (ids.isEmpty()) {
                            listener.onPhaseComplete(1);
                            return Observable.just(true);
                        }

                        // 分批处理P7数据
                        return processP7Batch(userName, pin, ids, 0, signedCount, failedCount, listener)
                                .doOnComplete(() -> listener.onPhaseComplete(1));
                    })
                    .onErrorResumeNext(throwable -> {
                        // P7接口异常，跳过并继续执行P1
                        listener.onPhaseComplete(1);
                        // Any error from the ID request or from paging becomes true here,
                        // including a cancellation error raised by a later page check; p1Phase
                        // then checks isCancelled itself and fails the run.
                        return Observable.just(true);
                    });
        });
    }

    /**
     * 递归处理P7批次
     */
    private Observable<Boolean> processP7Batch(String userName, String pin,
                                               List<String> allIds, int startIndex,
                                               AtomicInteger signedCount, AtomicInteger failedCount,
                                               SignProgressListener listener) {
        // Each call handles one page starting at startIndex and, whether the page succeeds or
        // fails, recurses with endIndex; defer makes the flags and counters be read when that page
        // is subscribed, not when the chain is built.
        return Observable.defer(() -> {
            if (isCancelled) {
                return Observable.error(new Throwable("已取消"));
            }
            // A pause ends the recursion with true, so the phase completes and onPhaseComplete
            // fires without the remaining pages.
            if (isPaused) {
                return Observable.just(true);
            }

            // endIndex is clamped to the list size: with 45 IDs and startIndex 40, the page is
            // [40, 45), which holds 5 IDs.
            int endIndex = Math.min(startIndex + PAGESIZE, allIds.size());
            // This is the normal end of paging: the call after the last page arrives with
            // startIndex equal to the size and emits true, which flows back out through each
            // page's flatMap.
            if (startIndex >= allIds.size()) {
                return Observable.just(true);
            }

            // subList is a view over allIds; allIds is not modified here, so the view stays valid.
            List<String> batchIds = allIds.subList(startIndex, endIndex);
            int batchCount = batchIds.size();
            int totalCount = allIds.size();
            // Counts from before this page, used by the page handler below to tell whether a
            // failure was already counted.
            int currentTotal = signedCount.get() + failedCount.get();

            // Example: 45 IDs, startIndex 20 and 20 already signed give 20 + (45 - 20) = 45.
            listener.onProgress(1, signedCount.get(), failedCount.get(), currentTotal +
                    (totalCount - startIndex), "获取P7数据 " + batchCount + " 条");

            return mIModel.getBatchP7Sign(batchIds)
                    .flatMap(response -> {
                        // An unsuccessful page response becomes an error, so the page handler
                        // below counts the page as failed and moves on.
                        if (!response.isSuccess()) {
                            throw new ApiException(response.getResult_code(), response.getResult_msg());
                        }

                        // A null body or data list throws here and is handled like any other page
                        // error; the SDK receives the val strings in the same order as signList.
                        List<BatchP7Response.P7Sign> signList = response.getBody().getData();
                        List<String> data = new ArrayList<>();
                        for (BatchP7Response.P7Sign item : signList) {
                            data.add(item.getVal());
                        }

                        // Wraps the callback-style SDK call; the subscribeOn applied to this
                        // create makes the SDK call on the main thread.
                        return Observable.<List<BatchP7Response.P7Sign>>create(emitter -> {
                            // Cancellation is checked again just before signing, after the page
                            // request has returned.
                            if (isCancelled) {
                                emitter.onError(new Throwable("已取消"));
                                return;
                            }

                            DunService.getInstance().batchSignP7(userName, SCCACertAlgType.SM2(), data, pin, new BatchSignListener() {
                                @Override
                                public void onSuccess(HashMap<String, String> hashMap) {
                                    // Results are keyed by index as a string, 0 to size-1,
                                    // matching the order of data; each value replaces the item's
                                    // val in place, so the same items are uploaded next.
                                    for (int i = 0; i < signList.size(); i++) {
                                        String value = hashMap.get(String.valueOf(i));
                                        // A missing key fails the page before any counter changes,
                                        // so the page handler then adds the whole page to failed,
                                        // even though earlier items may already hold new values.
                                        if (value == null) {
                                            emitter.onError(new ApiException(-1, "批量签名返回数据不完整"));
                                            return;
                                        }
                                        signList.get(i).setVal(value);
                                    }

                                    // The whole page is counted as signed here; it moves to failed
                                    // only if the upload step fails.
                                    int successCount = signList.size();
                                    int newSigned = signedCount.addAndGet(successCount);
                                    // 总数 = 成功 + 失败 + 剩余数量（使用外层方法参数 allIds）
                                    int processed = newSigned + failedCount.get() + (allIds.size() - (startIndex + successCount));
                                    // Example: 45 IDs, startIndex 20 and 20 signed before give
                                    // newSigned 40 and 45 - 40 = 5 remaining, so the total is 45
                                    // and the message shows 40/45.
                                    listener.onProgress(1, newSigned, failedCount.get(), processed, "P7签名完成 " + (startIndex + successCount) + "/" + allIds.size());
                                    emitter.onNext(signList);
                                    emitter.onComplete();
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    // The whole page is counted as failed here, which makes the
                                    // page handler's unchanged-count check false, so the page is
                                    // not counted twice.
                                    int failedCountNum = signList.size();
                                    int newFailed = failedCount.addAndGet(failedCountNum);
                                    // 总数 = 成功 + 失败 + 剩余数量（使用外层方法参数 allIds）
                                    int processed = signedCount.get() + newFailed + (allIds.size() - (startIndex + failedCountNum));
                                    listener.onProgress(1, signedCount.get(), newFailed, processed, "P7签名失败 " + (startIndex + failedCountNum) + "/" + allIds.size());
                                    emitter.onError(new ApiException(errorCode, "批量P7签名失败：" + errorMessage));
                                }
                            });
                        }).subscribeOn(AndroidSchedulers.mainThread());
                    })
                    .flatMap(signedList -> {
                        // An empty signed list skips the upload and goes straight to the next page
                        // with no count change.
                        if (signedList.isEmpty()) {
                            return Observable.just(new BaseResponse());
                        }

                        // 总数 = 成功 + 失败 + 剩余数量（使用外层方法参数 allIds）
                        int processed = signedCount.get() + failedCount.get() + (allIds.size() - (startIndex + batchCount - signedList.size()));
                        listener.onProgress(1, signedCount.get(), failedCount.get(), processed, "提交P7服务器");
                        // Uploads the same item objects whose val the SDK results replaced.
                        return mIModel.batchP7Sign(userName, signedList)
                                .subscribeOn(Schedulers.io())
                                .map(uploadResponse -> {
                                    if (!uploadResponse.isSuccess()) {
                                        throw new ApiException(uploadResponse.getResult_code(), uploadResponse.getResult_msg());
                                    }
                                    return uploadResponse;
                                })
                                .doOnError(e -> {
                                    // 提交失败，本批从成功计数移入失败计数
                                    signedCount.addAndGet(-signedList.size());
                                    // Example: a page of 20 that is signed and then rejected on
                                    // upload moves 20 from signed to failed; signed + failed is
                                    // then currentTotal + 20, so the page handler does not add the
                                    // page again.
                                    failedCount.addAndGet(signedList.size());
                                });
                    })
                    .flatMap(response -> {
                        // 继续处理下一批
                        return processP7Batch(userName, pin, allIds, endIndex, signedCount, failedCount, listener);
                    })
                    .onErrorResumeNext(throwable -> {
                        // The error is logged, and a page not yet counted counts as failed. The
                        // next page starts from endIndex, so failed IDs of this page are not retried.
                        LogUtils.info(throwable.toString());
                        // Example: with currentTotal 40 and a failed page request, signed + failed
                        // is still 40, so 20 is added to failed; if the SDK error already added
                        // 20, the sum is 60 and nothing is added.
                        if (signedCount.get() + failedCount.get() == currentTotal) {
                            failedCount.addAndGet(batchCount);
                        }
                        // 失败不中断整个流程，继续处理下一批
                        return processP7Batch(userName, pin, allIds, endIndex, signedCount, failedCount, listener);
                    })
                    .subscribeOn(Schedulers.io());
        });
    }

    /**
     * 第二阶段：P1签名
     */
    private Observable<Boolean> p1Phase(String userName, String pin,
                                        AtomicInteger signedCount, AtomicInteger failedCount,
                                        SignProgressListener listener) {
        return Observable.defer(() -> {
            // No onErrorResumeNext wraps this phase, unlike P7, so a certificate failure or a
            // cancellation raised during P1 paging ends the run through listener.onError.
            if (isCancelled) {
                return Observable.error(new Throwable("已取消"));
            }

            listener.onPhaseStart(2);

            // 获取证书
            return Observable.<String>create(emitter -> {
                // The signing certificate is fetched once per run and sent with every P1 page
                // request; the subscribeOn below makes this SDK call on the main thread, and the
                // observeOn moves later steps to io.
                DunService.getInstance().getCertWithUsername(userName, SCCACertAlgType.SM2(), new ICertInfoReturnListener() {
                    @Override
                    public void onSuccess(CertInfoDataBean bean) {
                        if (bean != null && bean.info != null && bean.info.signCert != null) {
                            emitter.onNext(bean.info.signCert);
                            emitter.onComplete();
                        } else {
                            // A success callback without a signCert fails the whole run, not just
                            // this phase.
                            emitter.onError(new Throwable("获取证书失败：证书信息为空"));
                        }
                    }

                    @Override
                    public void onError(String s) {
                        // The SDK's error string is converted by ErrorUtil.getErrorMsg before it
                        // reaches listener.onError.
                        emitter.onError(new Throwable(ErrorUtil.getErrorMsg(s)));
                    }
                });
            }).subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .flatMap(signCert -> {
                        // 获取P1数据ID列表（处理异常，避免阻塞整个流程）
                        return mIModel.getInformDataIds()
                                .map(response -> {
                                    if (!response.isSuccess()) {
                                        // 请求未成功时按无数据处理
                                        return new Pair<>(signCert, new ArrayList<String>());
                                    }

                                    List<BatchIdResponse.BatchId> idList = response.getBody();
                                    if (idList == null || idList.isEmpty()) {
                                        // 无数据，按成功处理
                                        return new Pair<>(signCert, new ArrayList<String>());
                                    }

                                    List<String> ids = new ArrayList<>();
                                    for (BatchIdResponse.BatchId batchId : idList) {
                                        ids.add(batchId.getId());
                                    }
                                    return new Pair<>(signCert, ids);
                                })
                                .onErrorReturn(throwable -> {
                                    // An error from the ID request is logged and treated as an
                                    // empty list, so P1 ends at once and the run still completes
                                    // normally.
                                    Log.e("BatchSignSPresenter", "获取 InformData ID 异常，跳过 P1 数据处理", throwable);
                                    return new Pair<>(signCert, new ArrayList<String>());
                                })
                                .subscribeOn(Schedulers.io());
                    })
                    .flatMap(pair -> {
                        // The Pair carries the certificate along with the IDs so the paging step
                        // has both.
                        String signCert = pair.first;
                        List<String> ids = pair.second;

                        // With no IDs the phase completes with true and onAllComplete follows.
                        if (ids.isEmpty()) {
                            listener.onPhaseComplete(2);
                            return Observable.just(true);
                        }

                        // 分批处理P1数据
                        return processP1Batch(userName, pin, signCert, ids, 0, signedCount, failedCount, listener)
                                .doOnComplete(() -> listener.onPhaseComplete(2));
                    });
        });
    }

    /**
     * 递归处理P1批次
     */
    private Observable<Boolean> processP1Batch(String userName, String pin, String signCert,
                                               List<String> allIds, int startIndex,
                                               AtomicInteger signedCount, AtomicInteger failedCount,
                                               SignProgressListener listener) {
        // Pages the same way as processP7Batch, except that the certificate is sent with each page
        // request and each value is decoded from Base64 before signing.
        return Observable.defer(() -> {
            if (isCancelled) {
                return Observable.error(new Throwable("已取消"));
            }
            if (isPaused) {
                return Observable.just(true);
            }

            int endIndex = Math.min(startIndex + PAGESIZE, allIds.size());
            if (startIndex >= allIds.size()) {
                return Observable.just(true);
            }

            List<String> batchIds = allIds.subList(startIndex, endIndex);
            int batchCount = batchIds.size();
            int totalCount = allIds.size();
            // Reference total for the failure check below, equal to signed + failed + IDs left
            // from startIndex; example: 30 signed in P7, 20 P1 IDs and startIndex 0 give 30 + 0 +
            // 20 = 50.
            int initialTotal = signedCount.get() + failedCount.get() + (totalCount - startIndex);

            listener.onProgress(2, signedCount.get(), failedCount.get(), initialTotal, "获取P1数据 " + batchCount + " 条");

            return mIModel.getBatchP1Sign(signCert, batchIds)
                    .flatMap(response -> {
                        if (!response.isSuccess()) {
                            throw new ApiException(response.getResult_code(), response.getResult_msg());
                        }

                        List<BatchP1Response.P1Sign> signList = response.getBody().getData();
                        List<byte[]> data = new ArrayList<>();
                        for (BatchP1Response.P1Sign item : signList) {
                            // Each val is Base64 text turned into bytes for batchSignP1; an
                            // invalid string throws here and fails the page before any count
                            // change.
                            data.add(Base64.decode(item.getVal(), Base64.NO_WRAP));
                        }

                        return Observable.<List<BatchP1Response.P1Sign>>create(emitter -> {
                            if (isCancelled) {
                                emitter.onError(new Throwable("已取消"));
                                return;
                            }

                            // Results map back as in P7: keys 0 to size-1 follow the data order,
                            // and each returned value replaces the item's val.
                            DunService.getInstance().batchSignP1(userName, SCCACertAlgType.SM2(), data, pin, new BatchSignListener() {
                                @Override
                                public void onSuccess(HashMap<String, String> hashMap) {
                                    for (int i = 0; i < signList.size(); i++) {
                                        String value = hashMap.get(String.valueOf(i));
                                        if (value == null) {
                                            emitter.onError(new ApiException(-1, "批量签名返回数据不完整"));
                                            return;
                                        }
                                        signList.get(i).setVal(value);
                                    }

                                    int successCount = signList.size();
                                    int newSigned = signedCount.addAndGet(successCount);
                                    // 总数 = 成功 + 失败 + 剩余数量（使用外层方法参数 allIds）
                                    int processed = newSigned + failedCount.get() + (allIds.size() - (startIndex + successCount));
                                    listener.onProgress(2, newSigned, failedCount.get(), processed, "P1签名完成 " + (startIndex + successCount) + "/" + allIds.size());
                                    emitter.onNext(signList);
                                    emitter.onComplete();
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    int failedCountNum = signList.size();
                                    int newFailed = failedCount.addAndGet(failedCountNum);
                                    // 总数 = 成功 + 失败 + 剩余数量（使用外层方法参数 allIds）
                                    int processed = signedCount.get() + newFailed + (allIds.size() - (startIndex + failedCountNum));
                                    listener.onProgress(2, signedCount.get(), newFailed, processed, "P1签名失败 " + (startIndex + failedCountNum) + "/" + allIds.size());
                                    emitter.onError(new ApiException(errorCode, "批量P1签名失败：" + errorMessage));
                                }
                            });
                        }).subscribeOn(AndroidSchedulers.mainThread());
                    })
                    .flatMap(signedList -> {
                        // An empty page skips the upload, as in P7.
                        if (signedList.isEmpty()) {
                            return Observable.just(new BaseResponse());
                        }

                        // 总数 = 成功 + 失败 + 剩余数量（使用外层方法参数 allIds）
                        int processed = signedCount.get() + failedCount.get() + (allIds.size() - (startIndex + batchCount - signedList.size()));
                        listener.onProgress(2, signedCount.get(), failedCount.get(), processed, "提交P1服务器");
                        return mIModel.batchP1Sign(userName, signedList)
                                .subscribeOn(Schedulers.io())
                                .map(uploadResponse -> {
                                    if (!uploadResponse.isSuccess()) {
                                        throw new ApiException(uploadResponse.getResult_code(), uploadResponse.getResult_msg());
                                    }
                                    return uploadResponse;
                                })
                                .doOnError(e -> {
                                    // 提交失败，本批从成功计数移入失败计数
                                    signedCount.addAndGet(-signedList.size());
                                    // As in P7, a rejected upload moves the page from signed to
                                    // failed, so the page handler's check sees the change.
                                    failedCount.addAndGet(signedList.size());
                                });
                    })
                    .flatMap(response -> {
                        // 继续处理下一批
                        return processP1Batch(userName, pin, signCert, allIds, endIndex, signedCount, failedCount, listener);
                    })
                    .onErrorResumeNext(throwable -> {
                        LogUtils.info(throwable.toString());
                        // 取数据或解码失败时本批尚未计数，计为失败
                        if (signedCount.get() + failedCount.get() + (totalCount - startIndex) == initialTotal) {
                            // Example: with initialTotal 50 and a failed page request, 30 + 0 + 20
                            // = 50, so 20 is added to failed; if the SDK error already added 20,
                            // the sum is 70 and nothing is added.
                            failedCount.addAndGet(batchCount);
                        }
                        // 失败不中断整个流程，继续处理下一批
                        return processP1Batch(userName, pin, signCert, allIds, endIndex, signedCount, failedCount, listener);
                    })
                    .subscribeOn(Schedulers.io());
        });
    }

}
