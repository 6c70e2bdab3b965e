/*
 * Defines the signed-document detail screen. Notification detail and source-data detail are
 * fetched by id and handed to the view unchanged. The PDF download returns a raw ResponseBody,
 * while the view's getPdfResult takes a file path, so the body must be written to a file before
 * the view is called.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.DetailResponse;
import com.torromex.nurse.http.response.InformDetailResponse;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

public interface IAuthSignedDetailsContract extends IContract {
    /**
     * Only the PDF callback receives a path string; the other two receive response objects.
     */
    interface IAuthSignedDetailsView extends IContract.IView {
        /**
         * 获取已经签署的详情
         * @param response
         */
        void getPDFDetailResult(InformDetailResponse response);

        /**
         * 获取原始数据列表
         * @param response
         */
        void getSourceDetailResult(DetailResponse response);

        /**
         * 获取PDF文件
         * @param filePath
         */
        void getPdfResult(String filePath);

    }

    /**
     * getPdf is addressed by URL rather than by id, so that URL comes from a detail response
     * fetched earlier.
     */
    interface IAuthSignedDetailsModel extends IContract.IModel {
        /**
         * 获取已经签署的详情
         * @return
         */
        Observable<InformDetailResponse> getPDFDetail(String id);

        /**
         * 原始数据查看详情
         * @return
         */
        Observable<DetailResponse> getSourceDetail(String id);

        /**
         * PDF下载
         * @param url
         * @return
         */
        Observable<ResponseBody> getPdf(String url);

    }
}
