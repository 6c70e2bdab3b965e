package com.torromex.nurse.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.DetailResponse;
import com.torromex.nurse.http.response.InformDetailResponse;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

/**
 * Signing detail screen: load a notification or source-data detail, fetch the content to sign,
 * submit the signature, and download the PDF.
 */
public interface IAuthSignDetailsContract extends IContract {
    interface IAuthSignDetailsView extends IContract.IView {
        /**
         * 获取informData详情
         * @param response
         */
        void getPDFDetailResult(InformDetailResponse response);

        /**
         * 获取protocolData签署内容
         * @param response
         */
        void getOriginalSignResult(StringResponse response);

        /**
         * 获取临时授权
         * @param response
         */
        void getConsentSignResult(StringResponse response);

        /**
         * 获取原始数据详情
         * @param response
         */
        void getSourceDetailResult(DetailResponse response);

        /**
         * 同意
         * @param response
         */
        void doConsentSignResult(BaseResponse response);

        /**
         * 原始数据签署
         * @param response
         */
        void doSignSourceDataResult(BaseResponse response);

        /**
         * 设置动态签名
         */
        void getCertSignResult(SignStatusResponse response);

        void getCertSignUrlResult(CertUrlResponse response);

        /**
         * 判断是否有效的授权Code
         * @param response
         */
        void getValidLocationResult(BooleanResponse response);

        void fetchUserCertStatusResult(UserCertStatusResponse response);

        /**
         * 获取PDF文件
         * @param filePath
         */
        void getPdfResult(String filePath);
    }

    interface IAuthSignDetailsModel extends IContract.IModel {
        /**
         * notification获取详情
         * @param notificationId
         * @return
         */
        Observable<InformDetailResponse> getPDFDetail(String notificationId);

        /**
         * 判断是否有效的授权Code
         * @param code
         * @return
         */
        Observable<BooleanResponse> getValidLocation(String code);

        /**
         * 原始数据详情
         * @param id
         * @return
         */
        Observable<DetailResponse> getSourceDetail(String id);

        /**
         * 获取临时授权数据
         * @param code
         * @return
         */
        Observable<StringResponse> getConsentSign(String code, String userId, String phone);

        /**
         * 临时授权
         * @param code
         * @param signData
         * @param timestamp
         * @return
         */
        Observable<BaseResponse> doConsentSign(String code, String signData, String timestamp);

        /**
         * 原始数据签署
         * @param code
         * @param signData
         * @param timestamp
         * @return
         */
        Observable<BaseResponse> doSignSourceData(String code, String signData, String timestamp);

        /**
         * 获取protocolSign内容
         * @param code
         * @return
         */
        Observable<StringResponse> getOriginalSign(String code);

        /**
         *  获取动态签名URL
         * @param processing 是否检查签名处理中（1：是，0：否）
         * @return
         */
        Observable<SignStatusResponse> getCertSign(String code,int processing);

        /**
         * Here the second argument is named type, not processing.
         */
        Observable<CertUrlResponse> getCertSignUrl(String code,int type);

        /**
         * PDF下载
         * @param url
         * @return
         */
        Observable<ResponseBody> getPdf(String url);

        /**
         * 白名单（用户证书绑定情况）查询
         * @return
         */
        Observable<UserCertStatusResponse> fetchUserCertStatus();
    }
}
