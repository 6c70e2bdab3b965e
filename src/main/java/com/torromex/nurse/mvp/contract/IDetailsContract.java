/*
 * Contract for the signature confirmation screen. Each model call takes a record id and returns an
 * Observable, and each has a matching view callback that receives the response.
 */
package com.torromex.nurse.mvp.contract;

import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.DetailResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.mvp.base.IContract;

import io.reactivex.Observable;

/**
 * <pre>
 *     desc   : 签名确认MVP接口
 * </pre>
 */
public interface IDetailsContract extends IContract {

    /**
     * There are four callbacks, one per model request, and each receives the raw response type.
     */
    interface IDetailsView extends IView {

        //获取流程数据详情结果
        void getDetailResult(DetailResponse response);

        //获取签名原文结果
        void getOriginalSignResult(StringResponse response);

        //签名流程数据结果
        void signSourceDataResult(BaseResponse response);

        //取消流程数据结果
        void cancelSourceDataResult(BaseResponse response);
    }

    /**
     * Only signSourceData takes a second value, the signature image string, which is sent along
     * with the id.
     */
    interface IDetailsModel extends IModel {

        //获取流程数据详情
        Observable<DetailResponse> getDetail(String id);

        //获取签名原文
        Observable<StringResponse> getOriginalSign(String id);

        //签名流程数据
        Observable<BaseResponse> signSourceData(String id, String signImage);

        //取消流程数据
        Observable<BaseResponse> cancelSourceData(String id);

    }
}
