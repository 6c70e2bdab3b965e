/*
 * Presenter for the signing list and batch signing. List and document-type queries are plain
 * requests through SignModel, and a newer list query cancels an older one. Batch signing runs as a
 * chain: doBatchSignSourceData fetches the originals, and batchSignPkcs7 signs them one at a time
 * with an SM2 certificate through DunService, writing each signature back in place.
 * batchSignSourceData then uploads the signed list in slices of 20. The fields index and position
 * carry progress between callbacks, and the static MainActivity.isFinish flag stays false while a
 * batch runs.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;

import com.torromex.nurse.http.response.BatchOriginalResponse;
import com.torromex.nurse.mvp.base.BasePresenter;
import com.torromex.nurse.mvp.contract.ISignContract;
import com.torromex.nurse.mvp.model.SignModel;
import com.torromex.nurse.mvp.ui.activity.MainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SignPresenter extends BasePresenter<ISignContract.ISignView,
        ISignContract.ISignModel> {

    /**
     * index points at the next item to sign and position at the start of the next upload slice.
     * Both are reset when a batch starts.
     */
    private int index = 0, position = 0;

    /** The list request in flight; a new one disposes it, so only the latest (current tab and filters) answers. */
    private Disposable mListDisposable;

    public SignPresenter(ISignContract.ISignView iView) {
        inject(iView, new SignModel());
    }

    /**
     * 单个待签名
     */
    public void getSourceData(int type, int classify, int status, String keyword, String page, int rows) {
        // If the old request is still running, disposing it also runs its doFinally, which nulls
        // mRxDispos before the new subscription is assigned.
        if (mListDisposable != null) {
            mListDisposable.dispose();
        }
        mListDisposable = mRxDispos = mIModel
                .getSourceData(type, classify, status, keyword, page, rows)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (mIView != null) {
                        mIView.getSourceDataResult(response);
                    }
                }, mErrorHander);
    }

    public void getDocType() {
        mRxDispos = mIModel
                .getDocType()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if(!isNetworkConnected()){
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (mIView != null) {
                        mIView.getDocTypeResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * 批量待签名
     */
    public void doBatchSignSourceData(String loginName, String pin, List<String> codeList) {
        MainActivity.isFinish = false;
        index = 0;
        position = 0;
        mRxDispos = mIModel
                .getBatchOriginalSign(codeList)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    // The dialog mode depends on list size: 21 or more codes pass 2, meaning more
                    // than one upload slice, and 20 or fewer pass 1.
                    mIView.showBatchDialog(codeList.size() > 20 ? 2 : 1);
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (mIView != null) {
                        // The fetched originals start the sequential signing. An empty data list
                        // makes body.get(0) throw, which the catch in batchSignPkcs7 reports as a
                        // local signing failure.
                        batchSignPkcs7(loginName, response.getBody().getData(), pin);
                    }
                }, err -> {
                    MainActivity.isFinish = true;
                    mErrorHander.accept(err);
                    mIView.dissBatchDialog();
                });
    }

    /**
     * 批量pkcs7的调用，逐条签名后替换原文的值
     */
    private void batchSignPkcs7(String loginName, final List<BatchOriginalResponse.OriginalSign> body, String pin) {
        try {
            // Only the item at index is signed here. The next one starts from the success
            // callback, so signatures are requested strictly one after another.
            DunService.getInstance().signPkcs7WithUserName(mIView.getActivity(), loginName, SCCACertAlgType.SM2(), body.get(index).getVal(), pin, false, new CallBack() {
                @Override
                public void onSuccess(String s) {
                    try {
                        // The signature replaces the original value in place, so the same list,
                        // now signed, is what gets uploaded. For example, with 3 items the third
                        // success makes index 3 and hands off to the upload.
                        body.get(index).setVal(s);
                        index = index + 1;
                        if ((index) >= body.size()) {
                            batchSignSourceData(body);
                        } else {
                            batchSignPkcs7(loginName, body, pin);
                        }
                    } catch (Exception e) {
                        MainActivity.isFinish = true;
                    }
                }

                @Override
                public void onError(String s) {
                    MainActivity.isFinish = true;
                    if (mIView == null) {
                        return;
                    }
                    mIView.dissBatchDialog();
                    // Error strings are mapped to user messages. The compared code becomes the
                    // password message, the missing-key text becomes a check-certificate hint, and
                    // anything else is shown as received.
                    if ("0x00000050".equals(s)) {
                        mIView.onError("密码错误");
                    } else if (index == body.size()) {
                        mIView.onError("本地签名失败");
                    } else if ("用户密钥不存在".equals(s)) {
                        mIView.onError("请检查证书是否存在");
                    } else {
                        mIView.onError(s);
                    }
                }
            });
        } catch (Exception e) {
            // Reached when the sign call throws synchronously. The batch is marked finished and
            // the dialog closed.
            MainActivity.isFinish = true;
            if (mIView != null) {
                mIView.dissBatchDialog();
                mIView.onError("本地签名失败");
            }
        }
    }

    private void batchSignSourceData(List<BatchOriginalResponse.OriginalSign> codeList) {
        try {
            int current;
            // The slice end is capped at the list size, so 45 items upload as [0,20), [20,40) and
            // [40,45).
            if (position + 20 > codeList.size()) {
                current = codeList.size();
            } else {
                current = position + 20;
            }
            // 每次最多提交20条，提交完成后继续下一批
            mIModel.batchSignSourceData(codeList.subList(position, current))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // position moves by 20 each time, so after the last slice it passes the
                        // size (for 45 items: 20, 40, 60). The view receives only the final
                        // slice's response.
                        position += 20;
                        int pic = position;
                        if (pic >= codeList.size()) {
                            if (mIView != null) {
                                MainActivity.isFinish = true;
                                mIView.dissBatchDialog();
                                mIView.batchSignSourceDataResult(response);
                            }
                        } else {
                            batchSignSourceData(codeList);
                        }
                    }, err -> {
                        MainActivity.isFinish = true;
                        mErrorHander.accept(err);
                        mIView.dissBatchDialog();
                    });
        } catch (Exception e) {
            // A synchronous failure while building the upload ends the batch and closes the
            // dialog.
            MainActivity.isFinish = true;
            mIView.dissBatchDialog();
        }

    }

    /**
     * Reads the shared static flag, which stays false while a batch is still running.
     */
    public boolean isFinish() {
        return MainActivity.isFinish;
    }
}
