/*
 * Backs the profile screen. It uploads an avatar, runs the same face-verification flow as the auth
 * screen, queries certificates, deletes the account and logs out. Most actions are RxJava
 * pipelines from the model: io scheduler in, main thread out, a connectivity check at
 * subscription, and mErrorHander for failures. Each pipeline stores its disposable in the shared
 * mRxDispos and clears it in doFinally. Certificate details are the exception: DunService is
 * called directly, and its listener writes into a caller-supplied TextView and the static
 * App.isApplyCert flag.
 */
package com.torromex.nurse.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;

import com.torromex.nurse.App;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.mvp.base.BasePresenter;
import com.torromex.nurse.mvp.contract.IOwnContract;
import com.torromex.nurse.mvp.model.OwnModel;
import com.webank.facelight.api.WbCloudFaceVerifySdk;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.webank.facelight.api.result.WbFaceError;
import com.webank.facelight.api.result.WbFaceVerifyResult;
import com.webank.facelight.process.FaceVerifyStatus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;

/**
 * The constructor injects a new OwnModel alongside the given view.
 */
public class OwnPresenter extends BasePresenter<IOwnContract.IOwnView, IOwnContract.IOwnModel> {


    /**
     * 构造函数
     *
     * @param view View
     */
    public OwnPresenter(IOwnContract.IOwnView view) {
        inject(view, new OwnModel());
    }

    /**
     * 上传头像请求
     * @param id
     * @param path
     */
    public void doUploadAvatar(String id, String path){
        // Without a model, the upload is skipped and the view gets no callback.
        if (mIModel == null) return;

        mRxDispos = mIModel.doUploadAvatar(id, path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // Throwing here turns a missing connection into an onError carrying "网络异常".
                    if (!isNetworkConnected()){
                        throw new Exception("网络异常");
                    }

                    if (mIView != null) mIView.showLoading(false, "正在上传头像...");
                })
                .doFinally(() -> {
                    // The dismiss runs on success, error or disposal, so the "正在上传头像..." message
                    // never stays on screen.
                    if (mIView != null) mIView.dissLoading();
                    mRxDispos = null;
                })
                .subscribe(baseResponse -> {
                    if (mIView != null) mIView.doUploadAvatarResult(baseResponse);
                }, mErrorHander);
    }
    
    /**
     * 获取刷脸参数
     * @param smProductId
     * @param id
     */
    public void getFaceParam(String smProductId, String id){
        if (mIModel == null) return;
        // Same pipeline as the avatar upload: the view shows a loading message until the
        // parameters arrive or the call fails.
        mRxDispos = mIModel.getFaceParam(smProductId, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()){
                        throw new Exception("网络异常");
                    }

                    if (mIView != null) mIView.showLoading(false, "获取人脸参数...");
                })
                .doFinally(() -> {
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
                    // The view receives the server's success flag and message, the same callback
                    // the SDK failure paths below use.
                    if (mIView != null) mIView.getFaceResult(baseResponse.isSuccess(), baseResponse.getResult_msg());
                }, mErrorHander);
    }


    /**
     * The id argument goes into the SDK input. The later server check uses nurseNo as smProductId
     * and orderNo as id. mIView is dereferenced without a check, so a view must be attached.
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
                            // The final result reaches the view only through this server check,
                            // not from the SDK success itself.
                            getFaceResult(nurseNo, orderNo);
                        }else{
                            WbFaceError error = result.getError();
                            if (error == null){
                                if (mIView != null) mIView.getFaceResult(false, "sdk返回error为空");
                                return;
                            }

                            //不一致 后台返回比对失败
                            if (error.getDomain().equals("WBFaceErrorDomainCompareServer")){
                                // The message carries the SDK's liveRate and similarity, for
                                // example "对比失败，liveRate=…; similarity=…".
                                String result_msg = "对比失败，" + "liveRate="+ result.getLiveRate() + "; similarity=" + result.getSimilarity();
                                if (mIView != null) mIView.getFaceResult(false, result_msg);
                            }
                        }
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError loginError) {
                // Exactly one message is sent to the view: one for a null error, one for a
                // parameter error, and one for any other login failure.
                if (loginError == null){
                    if (mIView != null) mIView.getFaceResult(false, "返回数据为空");
                }else{
                    // 登录失败处理
                    if (loginError.getDomain().equals("WBFaceErrorDomainParams")){
                        // 传入参数有误
                        if (mIView != null) mIView.getFaceResult(false,  "传入参数有误！" + loginError.getDesc());
                    }else{
                        if (mIView != null) mIView.getFaceResult(false,  "登录刷脸sdk失败！" + loginError.getDesc());
                    }
                }
            }
        });
    }

    // 查询证书详情并显示
    public void getCertDetailes(Context context, User mloginBean, TextView tvCert) {

        try {
            // The user's id is encrypted before lookup, and the certificate is requested for the
            // SM2 algorithm.
            String user = EncryptUtil.encryUserName(context, mloginBean.getId());
            DunService.getInstance().getCertInfoDetailWithUsername(user, SCCACertAlgType.SM2(), new ICertListReturnListener() {

                @Override
                public void onSuccess(CertBaseDataBean result) {

                    // On success the TextView shows the certificate's to field, and the global
                    // flag records that a certificate exists.
                    tvCert.setText(result.cert.to);
                    App.isApplyCert = true;
                }

                @Override
                public void onError(String errMsg) {
                    // On any error the text reads "未申请", and the flag is cleared.
                    tvCert.setText("未申请");
                    App.isApplyCert = false;

                }
            });
        } catch (Exception e) {
            //异常处理
            e.printStackTrace();

        }
    }


    public void queryCert(String certNo) {
        // The certificate query shows no loading message and hands the raw response to the view.
        mRxDispos = mIModel.doQueryCert(certNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()){
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(queryCertResponse -> {
                    if (mIView != null) mIView.doQueryCertResult(queryCertResponse);
                }, mErrorHander);
    }

    /***
     * 注销用户
     */
    public void destroyUser(){
        if (mIModel == null) return;
        // Account deletion runs silently, with no loading message, and passes the whole response
        // to the view.
        mRxDispos = mIModel.doDestroyUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()){
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(baseResponse -> {
                    if (mIView != null) mIView.doDestroyUserResult(baseResponse);
                }, mErrorHander);
    }

    public void doLogout() {
        if (mIModel ==null) return;
        // Logout follows the same silent pipeline, and the view receives the raw response.
        mRxDispos = mIModel.doLogout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if (mIView != null){
                        mIView.doLogoutResult(response);
                    }
                }, mErrorHander);
    }
}
