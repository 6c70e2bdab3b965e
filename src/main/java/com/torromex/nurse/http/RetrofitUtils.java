/*
 * Adapts the shared base Retrofit for RxJava2 callers. getRetrofit derives a second Retrofit from
 * the base one, adds an RxJava2 call adapter, caches the result, and rebuilds it whenever the base
 * instance changes. The Api interface declares the endpoints used through it: each returns an
 * Observable, most send fields as multipart parts, and most pass the login token in the
 * Authorization header. Relative paths resolve against the base instance's URL, so they follow
 * whatever domain is current.
 */
package com.torromex.nurse.http;

import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.BatchOriginalResponse;
import com.torromex.nurse.http.response.BatchP1Response;
import com.torromex.nurse.http.response.BatchP7Response;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.ConsentResponse;
import com.torromex.nurse.http.response.DetailResponse;
import com.torromex.nurse.http.response.DocTypeResponse;
import com.torromex.nurse.http.response.FaceParamResponse;
import com.torromex.nurse.http.response.InformSignDetailRes;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.http.response.QueryCertResponse;
import com.torromex.nurse.http.response.SignatureResponse;
import com.torromex.nurse.http.response.SourceDataResponse;
import com.torromex.nurse.http.response.StringResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 旧版页面（RxJava2）用的 Retrofit：与 cn.com.torromex.http.RetrofitUtils 同一个地址、客户端和转换器，
 * 另加 RxJava2 的 CallAdapter，所以能生成 io.reactivex.Observable。
 */
public abstract class RetrofitUtils {
    /**
     * The base instance that mRetrofit was built from, compared by reference to detect that the
     * base was replaced.
     */
    private static Retrofit mBase;
    /**
     * The derived instance with the RxJava2 adapter, null until the first getRetrofit call.
     */
    private static Retrofit mRetrofit;

    /**
     * 获取Retrofit；cn.com.torromex.http.RetrofitUtils.changeDomain 换了地址后随之重建
     *
     * @return Retrofit
     */
    public static synchronized Retrofit getRetrofit() {
        // Fetched on every call so that a replaced base instance is noticed at once.
        Retrofit base = cn.com.torromex.http.RetrofitUtils.getRetrofit();
        // Any new base object triggers a rebuild, since the comparison is by reference;
        // synchronized stops two threads from building and storing different instances.
        if (mRetrofit == null || mBase != base) {
            mBase = base;
            // newBuilder carries over the base's URL, client and converters, so only the call
            // adapter is added here.
            mRetrofit = base.newBuilder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        // Services created from an older instance keep its old URL, so create Api services after a
        // domain change rather than holding them across it.
        return mRetrofit;
    }

    /**
     * 旧版页面调用的接口：路径和字段名与 com.torromex.nurse.http.Api 的现行接口相同，
     * 只是返回 RxJava2 的 Observable，字段按旧版 Model 的写法以 multipart 的 RequestBody 发送。
     */
    public interface Api {

        //个人信息
        @Multipart
        @POST("api/nurse/user/uploadAvatar")
        Observable<BaseResponse> doUploadAvatar(@Header("Authorization") String token,
                                                @Part("imgData") RequestBody imgData,
                                                @Part("no") RequestBody no);

        /**
         * The token header and a deviceId part are the only inputs; the result is parsed as
         * QueryCertResponse.
         */
        @Multipart
        @POST("api/nurse/cert/queryCertList")
        Observable<QueryCertResponse> doQueryCert(@Header("Authorization") String token, @Part("deviceId") RequestBody deviceId);

        /**
         * Name and ID card number go as separate multipart parts alongside the token.
         */
        @Multipart
        @POST("api/nurse/user/online/getFaceParam")
        Observable<FaceParamResponse> getFaceParam(@Header("Authorization") String token, @Part("name") RequestBody name,
                                                   @Part("idCard") RequestBody idCard);

        /**
         * Takes nurseNo and orderNo parts, and the result is read only as a BaseResponse.
         */
        @Multipart
        @POST("api/nurse/user/online/getFaceResult")
        Observable<BaseResponse> getFaceResult(@Header("Authorization") String token, @Part("nurseNo") RequestBody nurseNo,
                                               @Part("orderNo") RequestBody orderNo);

        /**
         * Sends no body, only the token header, and the result is parsed as BooleanResponse.
         */
        @POST("api/nurse/user/destroyUser")
        Observable<BooleanResponse> destroyUser(@Header("Authorization") String token);

        /**
         * Like destroyUser, this sends only the token header and reads a BooleanResponse.
         */
        @POST("api/nurse/user/loginOut")
        Observable<BooleanResponse> doLogout(@Header("Authorization") String token);

        //协议
        @Multipart
        @Headers("LOG_LEVEL:HEADERS")
        @POST("api/nurse/inform/fetchProtocol")
        Observable<ProtocolResponse> getNurseProtocol(@Part("type") RequestBody type);

        /**
         * The path is a full URL, so Retrofit ignores the base URL here and a domain change does
         * not redirect this call; no Authorization header is sent.
         */
        @Multipart
        @Headers("LOG_LEVEL:HEADERS")
        @POST("https://sign.service.example/api/common/fetchProtocol")
        Observable<ProtocolResponse> getCommonProtocol(@Part("type") RequestBody type);

        //数据签名：getSoureData1..4 是 sourceData/queryPage，空的筛选条件不发送
        @Multipart
        @POST("api/nurse/sourceData/queryPage")
        Observable<SourceDataResponse> getSoureData1(@Header("Authorization") String token, @Part("dataType") RequestBody dataType,
                                                     @Part("pageAt") RequestBody pageAt, @Part("pageSize") RequestBody pageSize,
                                                     @Part("query_status_eq") RequestBody status);

        /**
         * getSoureData1's fields plus query_docTypeId_eq, for when only the document type filter
         * is set.
         */
        @Multipart
        @POST("api/nurse/sourceData/queryPage")
        Observable<SourceDataResponse> getSoureData2(@Header("Authorization") String token, @Part("dataType") RequestBody dataType,
                                                     @Part("pageAt") RequestBody pageAt, @Part("pageSize") RequestBody pageSize,
                                                     @Part("query_status_eq") RequestBody status,
                                                     @Part("query_docTypeId_eq") RequestBody docTypeId);

        /**
         * getSoureData1's fields plus query_patientName_eq, for a patient name filter with no type
         * filter.
         */
        @Multipart
        @POST("api/nurse/sourceData/queryPage")
        Observable<SourceDataResponse> getSoureData3(@Header("Authorization") String token, @Part("dataType") RequestBody dataType,
                                                     @Part("pageAt") RequestBody pageAt, @Part("pageSize") RequestBody pageSize,
                                                     @Part("query_status_eq") RequestBody status,
                                                     @Part("query_patientName_eq") RequestBody patientName);

        /**
         * Carries both filters, so the caller picks among the four variants by which filters are
         * non-empty.
         */
        @Multipart
        @POST("api/nurse/sourceData/queryPage")
        Observable<SourceDataResponse> getSoureData4(@Header("Authorization") String token, @Part("dataType") RequestBody dataType,
                                                     @Part("pageAt") RequestBody pageAt, @Part("pageSize") RequestBody pageSize,
                                                     @Part("query_status_eq") RequestBody status,
                                                     @Part("query_docTypeId_eq") RequestBody docTypeId,
                                                     @Part("query_patientName_eq") RequestBody patientName);

        /**
         * Sends no fields, only the token header.
         */
        @POST("api/nurse/docType/list")
        Observable<DocTypeResponse> getDocType(@Header("Authorization") String token);

        /**
         * One source record, identified by the baseId part, with details parsed as DetailResponse.
         */
        @Multipart
        @POST("api/nurse/sourceData/detail")
        Observable<DetailResponse> getSoureDataDetail(@Header("Authorization") String token, @Part("baseId") RequestBody baseId);

        /**
         * Returns a string for one baseId; signSoureData takes the same baseId part plus a
         * signature part.
         */
        @Multipart
        @POST("api/nurse/sourceData/fetchToSign")
        Observable<StringResponse> getOriginalSign(@Header("Authorization") String token, @Part("baseId") RequestBody baseId);

        @Multipart
        @POST("api/nurse/sourceData/doSign")
        Observable<BaseResponse> signSoureData(@Header("Authorization") String token, @Part("baseId") RequestBody baseId,
                                               @Part("signature") RequestBody signature);

        /**
         * Uses the same baseId part as the single-record sign calls.
         */
        @Multipart
        @POST("api/nurse/sourceData/invalidate")
        Observable<BaseResponse> cancelSourceData(@Header("Authorization") String token, @Part("baseId") RequestBody baseId);

        /**
         * baseIds is one part that carries every id of the batch, and the caller builds its
         * encoding.
         */
        @Multipart
        @POST("api/nurse/sourceData/fetchToSignBatch")
        Observable<BatchP7Response> getBatchOriginalSign(@Header("Authorization") String token, @Part("baseIds") RequestBody baseIds);

        /**
         * 同 getBatchOriginalSign，按 BatchOriginalResponse 解析（SignModel 用）
         */
        @Multipart
        @POST("api/nurse/sourceData/fetchToSignBatch")
        Observable<BatchOriginalResponse> getBatchOriginal(@Header("Authorization") String token, @Part("baseIds") RequestBody baseIds);

        /**
         * The whole request is one body built by the caller rather than separate parts, so its
         * content type comes from that RequestBody.
         */
        @POST("api/nurse/sourceData/doSignBatchJson")
        Observable<BaseResponse> batchSignSoureData(@Header("Authorization") String token, @Body RequestBody fields);

        //知情同意书
        @Multipart
        @POST("api/nurse/inform/list")
        Observable<ConsentResponse> getInformData(@Header("Authorization") String token, @Part("dataType") RequestBody dataType,
                                                  @Part("nurseNo") RequestBody nurseNo, @Part("pageAt") RequestBody pageAt,
                                                  @Part("pageSize") RequestBody pageSize, @Part("patientName") RequestBody patientName,
                                                  @Part("status") RequestBody status);

        /**
         * One consent record, identified by the informId part.
         */
        @Multipart
        @POST("api/nurse/inform/detail")
        Observable<InformSignDetailRes> getInformDetailInfo(@Header("Authorization") String token, @Part("informId") RequestBody informId);

        /**
         * Form-encoded with plain String fields instead of RequestBody parts, so Retrofit
         * URL-encodes cert and informId itself.
         */
        @FormUrlEncoded
        @POST("api/nurse/inform/getToSign")
        Observable<StringResponse> getConsentSign(@Header("Authorization") String token, @Field("cert") String cert,
                                                  @Field("informId") String informId);

        /**
         * Form-encoded like getConsentSign, sending informId and signature as plain strings.
         */
        @FormUrlEncoded
        @POST("api/nurse/inform/sign")
        Observable<BaseResponse> signConsentData(@Header("Authorization") String token, @Field("informId") String informId,
                                                 @Field("signature") String signature);

        /**
         * cert and informIds go as multipart parts here, unlike the form-encoded single-item
         * getConsentSign.
         */
        @Multipart
        @POST("api/nurse/infom/getToSignBatch")
        Observable<BatchP1Response> getBatchConsentSign(@Header("Authorization") String token, @Part("cert") RequestBody cert,
                                                        @Part("informIds") RequestBody informIds);

        /**
         * Like batchSignSoureData, the caller supplies the whole body and its content type.
         */
        @POST("api/nurse/inform/doSignBatchJson")
        Observable<BaseResponse> batchConsentData(@Header("Authorization") String token, @Body RequestBody body);

        /**
         * Sends fileId with the token, and the result is read as a StringResponse.
         */
        @Multipart
        @Headers("LOG_LEVEL:HEADERS")
        @POST("api/nurse/inform/weixin")
        Observable<StringResponse> getQrData(@Header("Authorization") String token, @Part("fileId") RequestBody fileId);

        //签名图片（signimg）
        @Multipart
        @POST("api/nurse/signimg/add")
        Observable<BaseResponse> doAddSign(@Header("Authorization") String token, @Part("extension") RequestBody extension,
                                           @Part("imgData") RequestBody imgData, @Part("isHandwrite") RequestBody isHandwrite,
                                           @Part("nurseNo") RequestBody nurseNo);

        /**
         * Invalidates one signature image, identified by the id part.
         */
        @Multipart
        @POST("api/nurse/signimg/invalid")
        Observable<BaseResponse> doCancelSign(@Header("Authorization") String token, @Part("id") RequestBody id);

        /**
         * Lists signature images filtered by the query_nurseNo_eq part.
         */
        @Multipart
        @POST("api/nurse/signimg/queryList")
        Observable<SignatureResponse> getSign(@Header("Authorization") String token, @Part("query_nurseNo_eq") RequestBody nurseNo);

        /**
         * Marks one signature image, by id, as the default.
         */
        @Multipart
        @POST("api/nurse/signimg/updateDefault")
        Observable<BaseResponse> setDeaultSign(@Header("Authorization") String token, @Part("id") RequestBody id);
    }
}
