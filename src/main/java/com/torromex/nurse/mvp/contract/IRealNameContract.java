package com.torromex.nurse.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.FaceParamResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * RealName Mvp Contract
 */
public interface IRealNameContract extends IContract {

    /**
     * View side of real-name face verification; getFaceResult reports a boolean outcome plus the
     * token used.
     */
    interface IRealNameView extends IView {
        /**
         * 获取人脸验证参数
         *
         * @param response
         */
        void getFaceParamResult(FaceParamResponse response);

        /**
         * 获取人脸验证的结果
         *
         * @param result
         * @param token
         */
        void getFaceResult(boolean result, String token);
    }

    /**
     * Model side of face verification: first fetch the face parameters, then query the result with
     * the bizNo and token.
     */
    interface IRealNameModel extends IModel {

        /**
         * 获取人脸验证参数
         * @param name
         * @param idCard
         * @return
         */
        Observable<FaceParamResponse> getFaceParam(String name, String idCard);

        /**
         * 查询人脸验证的结果
         * @param bizNo
         * @param token
         * @return
         */
        Observable<BaseResponse> getFaceResult(String bizNo, String token);

    }

}
