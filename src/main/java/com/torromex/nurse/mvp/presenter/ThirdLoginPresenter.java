/*
 * Runs a bind-by-face login. doLoginBind sends the organisation code and ID card number, and a
 * successful answer supplies the parameters for the cloud face verification SDK.
 * openCloudFaceService logs into that SDK and starts verification on the view's activity. When
 * verification passes, it calls getFaceResult, which asks the server for the bind result by order
 * number. The calls must come in that order, because orderNo comes from the doLoginBind response
 * and orgCode is carried through the callbacks.
 */
package com.torromex.nurse.mvp.presenter;

import android.os.Bundle;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.http.response.FaceParamResponse;
import com.torromex.nurse.mvp.contract.IThirdLoginContract;
import com.torromex.nurse.mvp.model.ThirdLoginModel;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ThirdLoginPresenter
    extends BasePresenter<IThirdLoginContract.IThirdLoginView, IThirdLoginContract.IThirdLoginModel> {
  public ThirdLoginPresenter(IThirdLoginContract.IThirdLoginView view) {
    this.inject(view, new ThirdLoginModel());
  }

  public void doLoginBind(String orgCode, String idCardNo) {
    addDisposable(
        mIModel
            .doLoginBind(orgCode, idCardNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(loadConsumer(false, ""))
            .doFinally(() -> safeDissLoading())
            .subscribe(
                safeOnNext(
                    response -> {
                      // A response that arrives but is not successful never opens the SDK; its
                      // result message goes to the view instead.
                      if (response.isSuccess()) {
                        FaceParamResponse.FaceParam faceParam = response.getBody();
                        // The app version is fixed at "1.0.0" and GRADE mode is chosen here; every
                        // other field comes from the server's face parameters.
                        openCloudFaceService(
                            orgCode,
                            faceParam.getFaceId(),
                            faceParam.getOrderNo(),
                            faceParam.getAppId(),
                            "1.0.0",
                            faceParam.getNonce(),
                            faceParam.getUserId(),
                            faceParam.getSign(),
                            FaceVerifyStatus.Mode.GRADE,
                            faceParam.getLicense());
                      } else {
                        mIView.onError(response.getResult_msg());
                      }
                    }),
                mErrorHander));
  }

  public void getFaceResult(String orgCode, String orderNo) {
    addDisposable(
        mIModel
            .doLoginBindResult(orgCode, orderNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(loadConsumer(false, ""))
            .doFinally(() -> safeDissLoading())
            .subscribe(
                safeOnNext(response -> mIView.getLoginBindResult(response)),
                mErrorHander));
  }

  // 初始化刷脸sdk并开始刷脸
  public void openCloudFaceService(String orgCode,
      String faceId,
      String orderNo,
      String appId,
      String appVersion,
      String nonce,
      String userId,
      String sign,
      FaceVerifyStatus.Mode mode,
      String license) {
    // initSdk receives its configuration only through this Bundle, keyed by the strings below,
    // with logging enabled and isFollowSystem set to true.
    final Bundle data = new Bundle();
    final WbCloudFaceVerifySdk.InputData inputData =
        new WbCloudFaceVerifySdk.InputData(faceId, orderNo, appId, appVersion, nonce, userId, sign, mode, license);
    data.putSerializable("inputData", inputData);
    data.putBoolean("isEnableLog", true);
    data.putBoolean("isFollowSystem", true);

    // Verification starts only from onLoginSuccess, so it never runs before the SDK login has
    // succeeded. Both steps use mIView.getActivity() as the host.
    WbCloudFaceVerifySdk.getInstance()
        .initSdk(
            mIView.getActivity(),
            data,
            new WbCloudFaceVerifyLoginListener() {

              // 登录刷脸sdk成功
              @Override
              public void onLoginSuccess() {
                // 开始刷脸
                WbCloudFaceVerifySdk.getInstance()
                    .startWbFaceVerifySdk(
                        mIView.getActivity(),
                        new WbCloudFaceVerifyResultListener() {
                          @Override
                          public void onFinish(WbFaceVerifyResult wbFaceVerifyResult) {
                            // 刷脸成功并判断是否通过成功
                            if (wbFaceVerifyResult.isSuccess()) {
                              // orgCode and orderNo are captured from this method's arguments, so
                              // the result query asks about the same order the SDK verified.
                              getFaceResult(orgCode, orderNo);
                            } else {
                              WbFaceError error = wbFaceVerifyResult.getError();
                              if (error == null) {
                                mIView.onError("sdk返回error为空");
                              } else {
                                // A failure from the comparison server reports liveRate and
                                // similarity in the message; any other domain reports only the
                                // error's description.
                                if (error.getDomain()
                                    .equals("WBFaceErrorDomainCompareServer")) {
                                  String errorMsg =
                                      "对比失败，liveRate="
                                          + wbFaceVerifyResult.getLiveRate()
                                          + "; similarity="
                                          + wbFaceVerifyResult.getSimilarity();

                                  mIView.onError(errorMsg);
                                } else {
                                  mIView.onError(error.getDesc());
                                }
                              }
                            }
                          }
                        });
              }

              // 登录sdk失败
              @Override
              public void onLoginFailed(WbFaceError error) {
                // When mIView is null nothing is reported, and a null error gets its own message
                // before getDomain would be called on it.
                if (mIView == null) {
                  return;
                }
                if (error == null) {
                  mIView.onError("返回数据为空");
                  return;
                }
                // An error in the parameter domain is reported as bad input and anything else as
                // an SDK login failure, each followed by the SDK's description.
                if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                  mIView.onError("传入参数有误！" + error.getDesc());
                } else {
                  mIView.onError("登录刷脸sdk失败！" + error.getDesc());
                }
              }
            });
  }
}
