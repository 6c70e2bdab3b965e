/*
 * Runs face verification in two stages. openCloudFaceService logs into the WbCloudFaceVerifySdk
 * with parameters supplied by the caller and starts the liveness check. When the SDK reports
 * success, getFaceResult asks the server for the outcome by nurse number and order number. Every
 * outcome, whether from the SDK callbacks or from the server query, reaches the view through
 * getFaceResult(boolean, String). getFaceParam is a separate request whose response goes to
 * getFaceParamResult.
 */
package com.torromex.nurse.mvp.presenter;

import android.os.Bundle;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IRealNameContract;
import com.torromex.nurse.mvp.model.RealNameModel;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RealNamePresenter extends BasePresenter<IRealNameContract.IRealNameView, IRealNameContract.IRealNameModel> {

    public RealNamePresenter(IRealNameContract.IRealNameView iRealNameView) {
        inject(iRealNameView, new RealNameModel());
    }

    /**
     * Calls loadConsumer at subscription and safeDissLoading in doFinally, so the dismissal
     * follows success, error or disposal alike.
     */
    public void getFaceParam(String nurseNo, String idCard) {
        addDisposable(
                mIModel.getFaceParam(nurseNo, idCard)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(
                        safeOnNext(response -> mIView.getFaceParamResult(response)),
                        mErrorHander
                )
        );
    }

    /**
     * Reduces the response to its success flag and result_msg, so the server's verdict goes
     * through the same getFaceResult(boolean, String) view method as the SDK failure paths in
     * openCloudFaceService.
     */
    public void getFaceResult(String nurseNo, String mOrderNo) {
        addDisposable(
                mIModel.getFaceResult(nurseNo, mOrderNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(
                        safeOnNext(response -> mIView.getFaceResult(response.isSuccess(), response.getResult_msg())),
                        mErrorHander
                )
        );
    }


    /**
     * 初始化刷脸sdk，并开始刷脸；刷脸成功后查询核验结果
     *
     * @param nurseNo      查询核验结果时使用
     * @param faceId       根据faceId初始化sdk
     * @param mOrderNO     订单号
     * @param webankAppId
     * @param version      版本号
     * @param nonce        随机串
     * @param userId
     * @param sign         签名
     * @param livenesstype 核身模式
     * @param licence      License
     */
    public void openCloudFaceService(String nurseNo,
                                     String faceId,
                                     String mOrderNO,
                                     String webankAppId,
                                     String version,
                                     String nonce,
                                     String userId,
                                     String sign,
                                     FaceVerifyStatus.Mode livenesstype,
                                     String licence) {
        // The SDK reads its settings from this Bundle by key. inputData carries nine of the ten
        // parameters; nurseNo is left out and kept only for the getFaceResult query after a
        // successful check.
        Bundle data = new Bundle();
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(
                faceId,
                mOrderNO,
                webankAppId,
                version,
                nonce,
                userId,
                sign,
                livenesstype,
                licence);
        // Bundle accepts any key, so a mistyped key string is not rejected here.
        data.putSerializable("inputData", inputData);

         data.putBoolean("isEnableLog",true);

        /*
         * 活体检测页面跟随系统深浅色模式
         */
        data.putBoolean("isFollowSystem",true);


        // initSdk needs an Activity from the view. The anonymous listeners capture nurseNo and
        // mOrderNO, so the later server query uses the same order number the SDK was started with.
        WbCloudFaceVerifySdk.getInstance().initSdk(
                mIView.getActivity(),
                data,
                new WbCloudFaceVerifyLoginListener() {
                    // Verification starts only from this callback, so startWbFaceVerifySdk never
                    // runs before the SDK login has succeeded.
                    @Override
                    public void onLoginSuccess() {
                        // 登录成功后启动刷脸
                        WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(
                                mIView.getActivity(),
                                new WbCloudFaceVerifyResultListener() {
                                    @Override
                                    public void onFinish(WbFaceVerifyResult result) {
                                        // A passing SDK check is not final: getFaceResult still
                                        // queries the server, and its answer decides what the view
                                        // receives.
                                        if (result.isSuccess()){
                                            getFaceResult(nurseNo, mOrderNO);
                                        }else {
                                            WbFaceError error = result.getError();
                                            // A failed result with no error object still produces
                                            // a false callback, so the view always gets an answer
                                            // on this path.
                                            if (null == error){
                                                mIView.getFaceResult(false, "sdk返回error为空");
                                            }else {
                                                // For the compare-server domain, the message is
                                                // built from the result's live rate and similarity
                                                // scores instead of the error's description.
                                                if(error.getDomain().equals("WBFaceErrorDomainCompareServer")){
                                                    String errorDetail = "对比失败，liveRate="+result.getLiveRate()+"; similarity="+result.getSimilarity();
                                                    mIView.getFaceResult(false, errorDetail);
                                                }else{
                                                    mIView.getFaceResult(false, error.getDesc());
                                                }
                                            }
                                        }
                                    }
                                }
                        );
                    }

                    @Override
                    public void onLoginFailed(WbFaceError error) {
                        // Returns early on a null error because the domain check below calls a
                        // method on it.
                        if (null == error){
                            mIView.getFaceResult(false, "返回数据为空");
                            return;
                        }
                        // Parameter errors get a different prefix from other login failures; both
                        // append the SDK's description and report false.
                        if(error.getDomain().equals("WBFaceErrorDomainParams")){
                            /*缺少或参数错误*/
                            mIView.getFaceResult(false, "传入参数有误！"+error.getDesc());
                        }else {
                            mIView.getFaceResult(false, "登录刷脸sdk失败！"+error.getDesc());
                        }
                    }
                }
        );
    }
}
