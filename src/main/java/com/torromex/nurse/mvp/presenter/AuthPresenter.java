/*
 * Runs the face-verification flow. It requests face parameters through the model, launches
 * WbCloudFaceVerifySdk with values the view supplies, and after an SDK success confirms the
 * outcome with the server through getFaceResult. Each network call subscribes on the io scheduler
 * and delivers on the main thread. Each call checks connectivity when subscribed, shows a loading
 * message, and stores its disposable in the shared mRxDispos, which doFinally resets. Every SDK
 * failure path ends in mIView.getFaceResult(false, message), so the view sees the same callback
 * for server and SDK outcomes.
 */
package com.torromex.nurse.mvp.presenter;

import android.os.Bundle;

import com.torromex.nurse.mvp.base.BasePresenter;
import com.torromex.nurse.mvp.contract.IAuthContract;
import com.torromex.nurse.mvp.model.AuthModel;
import com.webank.facelight.api.WbCloudFaceVerifySdk;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.webank.facelight.api.result.WbFaceError;
import com.webank.facelight.api.result.WbFaceVerifyResult;
import com.webank.facelight.process.FaceVerifyStatus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 刷脸认证界面CP实现
 */
public class AuthPresenter extends BasePresenter<IAuthContract.IAuthView, IAuthContract.IAuthModel> {

    public AuthPresenter(IAuthContract.IAuthView view) {
        inject(view, new AuthModel());
    }

    /**
     * 获取刷脸参数
     * @param smProductId
     * @param id
     */
    public void getFaceParam(String smProductId, String id){
        // Without a model, no request is made and the view gets no callback.
        if (mIModel == null) return;
        mRxDispos = mIModel.getFaceParam(smProductId, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // An exception thrown in doOnSubscribe becomes an onError, so mErrorHander
                    // receives "网络异常" and no request is sent.
                    if (!isNetworkConnected()){
                        throw new Exception("网络异常");
                    }

                    if (mIView != null) mIView.showLoading(false, "获取人脸参数...");
                })
                .doFinally(() -> {
                    // doFinally runs after success, error or disposal, so the loading message is
                    // always dismissed and the shared disposable is always cleared.
                    mRxDispos = null;
                    if (mIView != null) mIView.dissLoading();
                })
                .subscribe(faceParamResponse -> {
                    if (mIView != null) mIView.getFaceParamResult(faceParamResponse);
                }, mErrorHander);
    }

    /***
     * 获取刷脸结果
     * @param smProductId
     * @param id
     */
    public void getFaceResult(String smProductId, String id){
        if (mIModel == null) return;
        mRxDispos = mIModel.getFaceResult(smProductId, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()){
                        throw new Exception("网络异常");
                    }

                    if (mIView != null) mIView.showLoading(false, "校验结果...");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    if (mIView != null) mIView.dissLoading();
                })
                .subscribe(baseResponse -> {
                    // Only the success flag and message are passed, the same shape the SDK failure
                    // paths use.
                    if (mIView != null) mIView.getFaceResult(baseResponse.isSuccess(), baseResponse.getResult_msg());
                }, mErrorHander);
    }


    /**
     * The id argument goes into the SDK input. The server check afterwards uses nurseNo as
     * smProductId and orderNo as id. mIView is dereferenced directly here and in onLoginSuccess,
     * so this must be called while a view is attached.
     */
    public void openCloudFaceService(String nurseNo, String id, String orderNo, String idcard, String uid, String rawRncrypedData, String cardTyp, String facepath, FaceVerifyStatus.Mode mode, String extraInput){
        Bundle data = new Bundle();
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(id, orderNo, idcard, uid, rawRncrypedData, cardTyp, facepath, mode, extraInput);
        data.putSerializable("inputData",
                inputData);
        data.putBoolean("isEnableLog", true);
        WbCloudFaceVerifySdk.getInstance().initSdk(mIView.getActivity(), data, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(mIView.getActivity(), new WbCloudFaceVerifyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult result) {
                        if (result.isSuccess()){
                            // An SDK success is not final on its own. The view gets its result
                            // only after the server check in getFaceResult.
                            getFaceResult(nurseNo, orderNo);
                        }else{
                            WbFaceError error = result.getError();
                            if (error == null){
                                if (mIView != null) mIView.getFaceResult(false, "sdk返回error为空");
                                return;
                            }

                            //不一致 后台返回比对失败
                            if (error.getDomain().equals("WBFaceErrorDomainCompareServer")){
                                // For compare-server failures, the message carries the SDK's
                                // liveRate and similarity, for example "对比失败，liveRate=…;
                                // similarity=…".
                                String result_msg = "对比失败，" + "liveRate="+ result.getLiveRate() + "; similarity=" + result.getSimilarity();
                                if (mIView != null) mIView.getFaceResult(false, result_msg);
                            }else {
                                // Like the branch above, this one checks mIView for null.
                                if (mIView != null) mIView.getFaceResult(false, error.getDesc());
                            }
                        }
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError loginError) {
                if (loginError == null){
                    if (mIView != null) mIView.getFaceResult(false, "返回数据为空");
                    return;
                }

                // 登录失败处理
                if (loginError.getDomain().equals("WBFaceErrorDomainParams")){
                    // 传入参数有误
                    if (mIView != null) mIView.getFaceResult(false,  "传入参数有误！" + loginError.getDesc());
                    // The return stops a parameter error from also being reported with the generic
                    // login-failure message below.
                    return;
                }

                if (mIView != null) mIView.getFaceResult(false,  "登录刷脸sdk失败！" + loginError.getDesc());
            }
        });
    }
}
