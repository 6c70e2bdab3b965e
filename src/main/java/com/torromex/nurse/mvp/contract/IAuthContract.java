/*
 * Authorization screen contract for face recognition. The model returns Observables for fetching
 * parameters and submitting a result, and the view gets each outcome through a callback.
 */
package com.torromex.nurse.mvp.contract;

import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.FaceParamResponse;
import com.torromex.nurse.mvp.base.IContract;

import io.reactivex.Observable;

/**
 * <pre>
 *     desc   : 授权页面MVP接口
 * </pre>
 */
public interface IAuthContract extends IContract {

    /**
     * getFaceResult reports a completion flag and text rather than a response object.
     */
    interface IAuthView extends IView {

        //获取人脸参数结果
        void getFaceParamResult(FaceParamResponse response);

        //获取人脸识别结果结果
        void getFaceResult(boolean isComplete, String result);
    }

    interface IAuthModel extends IModel {

        //获取人脸参数
        Observable<FaceParamResponse> getFaceParam(String id, String path);

        //人脸识别结果
        Observable<BaseResponse> getFaceResult(String faceResult, String path);

    }
}
