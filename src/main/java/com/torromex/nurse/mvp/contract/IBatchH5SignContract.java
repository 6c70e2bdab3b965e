/*
 * Defines the H5 batch-signing exchange. Both model calls take the same pair, an int type and a
 * list of strings. getSignBatchUrl yields the signing page URL for getSignBatchUrlResult, and
 * getSignResult yields the batch status for the view's getSignResult.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.SignStatusResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public interface IBatchH5SignContract extends IContract {
    interface IBatchH5SignView extends IContract.IView {

        /**
         * 获取批量签署地址
         * @param response
         */
        void getSignBatchUrlResult(CertUrlResponse response);

        /**
         * 获取批量签名状态
         */
        void getSignResult(SignStatusResponse response);
    }

    /**
     * Callers pass the same type and list to both calls so that the status query refers to the
     * batch the URL was requested for.
     */
    interface IBatchH5SignModel extends IContract.IModel {
        /**
         * 获取H5签名URL
         *
         * @param type
         * @return
         */
        Observable<CertUrlResponse> getSignBatchUrl(int type, List<String> body);

        /**
         * 获取批量签名状态
         *
         * @param type
         * @return
         */
        Observable<SignStatusResponse> getSignResult(int type, List<String> body);

    }
}
