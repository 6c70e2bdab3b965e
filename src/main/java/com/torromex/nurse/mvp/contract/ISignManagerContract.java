/*
 * Contract for signature management. The model adds, cancels, sets as default and fetches a
 * signature identified by signId, and the view receives each response in its own callback.
 */
package com.torromex.nurse.mvp.contract;

import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.SignatureResponse;
import com.torromex.nurse.mvp.base.IContract;

import io.reactivex.Observable;

/**
 * <pre>
 *     desc   : 签名管理MVP接口
 * </pre>
 */
public interface ISignManagerContract extends IContract {

    interface ISignManagerView extends IView {

        //新增签名结果
        void addSignResult(BaseResponse response);

        //取消签名结果
        void cancelSignResult(BaseResponse response);

        //设置默认签名结果
        void setDefaultSignResult(BaseResponse response);

        //获取签名详情结果
        void getSignResult(SignatureResponse response);
    }

    /**
     * addSign takes setDefault as an int and also a signId. SignManagerModel sends all four values
     * as text form parts.
     */
    interface ISignManagerModel extends IModel {

        //新增签名
        Observable<BaseResponse> addSign(String signNickName, String signImage, int setDefault, String signId);

        //取消签名
        Observable<BaseResponse> cancelSign(String signId);

        //设置默认签名
        Observable<BaseResponse> setDefaultSign(String signId);

        //获取签名详情
        Observable<SignatureResponse> getSign(String signId);

    }
}
