/*
 * Declares the Retrofit HTTP contract for a nurse-side signing client. It covers login and SMS
 * checks, certificate enrollment and change, protocol consent records, and fetching content to
 * sign and posting signatures for source data, informs and signing meetings. It also covers
 * sign-proxy authorization, seal images and auto-sign settings. Every method returns an RxJava
 * Observable, so nothing is sent until a subscriber arrives, and each subscription sends its own
 * request. Most calls take the session token as the Authorization header; the login, SMS,
 * activation, bind and protocol-fetch calls take none. Several pairs share one endpoint, where the
 * longer overload only adds form fields.
 */
package com.torromex.nurse.http;

import cn.com.torromex.http.response.BaseResponse;

import com.torromex.nurse.http.response.ActiveResponse;
import com.torromex.nurse.http.response.AddMeetResponse;
import com.torromex.nurse.http.response.ApplyCertResponse;
import com.torromex.nurse.http.response.AuthAddUserResponse;
import com.torromex.nurse.http.response.AuthIResponse;
import com.torromex.nurse.http.response.AuthRDataResponse;
import com.torromex.nurse.http.response.AuthRResponse;
import com.torromex.nurse.http.response.AuthSignResponse;
import com.torromex.nurse.http.response.AuthSignedResponse;
import com.torromex.nurse.http.response.AuthStatusResponse;
import com.torromex.nurse.http.response.AutoSignResponse;
import com.torromex.nurse.http.response.BatchIdResponse;
import com.torromex.nurse.http.response.BatchP1Response;
import com.torromex.nurse.http.response.BatchP7Response;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertAgreeResponse;
import com.torromex.nurse.http.response.CertResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.CheckPRResponse;
import com.torromex.nurse.http.response.CloudCertResponse;
import com.torromex.nurse.http.response.CounterMeetSignResponse;
import com.torromex.nurse.http.response.CounterSignProcessResponse;
import com.torromex.nurse.http.response.CounterSignResponse;
import com.torromex.nurse.http.response.DetailResponse;
import com.torromex.nurse.http.response.DocTypeResponse;
import com.torromex.nurse.http.response.DunInitResponse;
import com.torromex.nurse.http.response.FaceParamResponse;
import com.torromex.nurse.http.response.FenceResponse;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.http.response.InformDetailResponse;
import com.torromex.nurse.http.response.InformResponse;
import com.torromex.nurse.http.response.InformSignDetailRes;
import com.torromex.nurse.http.response.LoginResponse;
import com.torromex.nurse.http.response.OriginResponse;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.http.response.QrCodeResponse;
import com.torromex.nurse.http.response.QueryFileListResponse;
import com.torromex.nurse.http.response.QueryPersonListResponse;
import com.torromex.nurse.http.response.SignLogResponse;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.SignetResponse;
import com.torromex.nurse.http.response.SourceDataResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.http.response.SummeryResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths are relative and are resolved against the Retrofit instance's base URL. The two calls with
 * absolute https URLs are used unchanged, so they reach that host whatever base URL is configured.
 */
public interface Api {

    @FormUrlEncoded
    @POST("api/nurse/user/saveSupplementalProtocolRecord")
    Observable<BaseResponse> doSaveProtocolRecord(@Header("Authorization") String token, @Field("protocolName") String protocolName,
                                                  @Field("version") String version, @Field("deviceInfo") String deviceInfo,
                                                  @Field("confirmMethod") String confirmMethod);

    /**
     * Same endpoint as the five-argument overload, plus the sig field. Calling the shorter
     * overload sends no sig pair at all.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/saveSupplementalProtocolRecord")
    Observable<BaseResponse> doSaveProtocolRecord(@Header("Authorization") String token, @Field("protocolName") String protocolName,
                                                  @Field("version") String version, @Field("deviceInfo") String deviceInfo,
                                                  @Field("confirmMethod") String confirmMethod, @Field("sig") String sig);
    /**
     * There are no body parameters, so Retrofit posts an empty body and only the Authorization
     * header goes with it.
     */
    @POST("api/nurse/user/checkSupplementalProtocolRecord")
    Observable<CheckPRResponse> doCheckProtocolRecord(@Header("Authorization") String token);

    /**
     * Shares doLogin with three other overloads. This one adds loginType and deviceId, so the
     * login kind is told apart only by which fields arrive and their values.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/doLogin")
    Observable<LoginResponse> doFingerLogin(@Field("cellphone") String cellphone,
                                            @Field("smsCode") String smsCode,
                                            @Field("loginType") String loginType,
                                            @Field("deviceId") String deviceId);

    /**
     * Sends authCode where the SMS variants send smsCode. The body starts with loginType because
     * fields follow parameter order.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/doLogin")
    Observable<LoginResponse> doThirdLogin(
            @Field("loginType") String loginType,
            @Field("cellphone") String cellphone,
            @Field("authCode") String authCode);

    /**
     * Posts only cellphone and smsCode. The three-argument overload below adds loginType.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/doLogin")
    Observable<LoginResponse> doLogin(@Field("cellphone") String cellphone,
                                      @Field("smsCode") String smsCode);

    /**
     * Passing null for loginType makes Retrofit skip that field, which yields the same body as the
     * two-argument overload.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/doLogin")
    Observable<LoginResponse> doLogin(@Field("cellphone") String cellphone,
                                      @Field("smsCode") String smsCode,
                                      @Field("loginType") String loginType);

    /**
     * Posts the phone number with captchaVerification and no Authorization header.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/sendLoginSMS")
    Observable<BaseResponse> doSendSMS(@Field("cellphone") String cellphone, @Field("captchaVerification") String captchaVerification);

    /**
     * Activation posts cardNoTail, cellphone and no without a token. The reply is parsed as
     * ActiveResponse rather than the shared BaseResponse.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/newActive")
    Observable<ActiveResponse> doActive(@Field("cardNoTail") String cardNoTail, @Field("cellphone") String cellphone, @Field("no") String no);

    /**
     * Unlike doSendSMS, this call carries a token and names its captcha field captchaVerify, not
     * captchaVerification.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/sendCodeSMS")
    Observable<BaseResponse> doSendSmsCode(@Header("Authorization") String token,
                                           @Field("cellphone") String cellphone, @Field("captchaVerify") String captchaVerify);

    /**
     * Posts cellphone and smsCode under the token. Success or failure can only be read from the
     * shared BaseResponse fields.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/validateSMSCode")
    Observable<BaseResponse> doValidateSmsCode(@Header("Authorization") String token,
                                               @Field("cellphone") String cellphone, @Field("smsCode") String smsCode);

    /**
     * Enrollment posts a CSR with device and dun user details. isUpdate and requestId travel as
     * plain Strings, so the caller converts any flag or number first.
     */
    @FormUrlEncoded
    @POST("api/nurse/cert/certEnroll_v2")
    Observable<ApplyCertResponse> doApplyCert_V2(@Header("Authorization") String token, @Field("certType") String certType,
                                                 @Field("csr") String csr, @Field("deviceId") String deviceId,
                                                 @Field("dunUserName") String dunUserName, @Field("isUpdate") String isUpdate,
                                                 @Field("requestId") String requestId);

    /**
     * Same seven parameters as doApplyCert_V2 and only the path differs, so the caller alone picks
     * which version runs.
     */
    @FormUrlEncoded
    @POST("api/nurse/cert/certEnroll_v3")
    Observable<ApplyCertResponse> doApplyCert_V3(@Header("Authorization") String token, @Field("certType") String certType,
                                                 @Field("csr") String csr, @Field("deviceId") String deviceId,
                                                 @Field("dunUserName") String dunUserName, @Field("isUpdate") String isUpdate,
                                                 @Field("requestId") String requestId);

    /**
     * Posts no form fields, yet returns the same ApplyCertResponse as the CSR-based enrollment
     * calls.
     */
    @POST("api/nurse/cert/applyCloudCert")
    Observable<ApplyCertResponse> doApplyCloudCert(@Header("Authorization") String token);

    /**
     * Unlike doSaveProtocolRecord, this posts operation and certType as well, and parses
     * CertAgreeResponse instead of BaseResponse.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/saveProtocolConfirmRecord")
    Observable<CertAgreeResponse> doSaveAgree(@Header("Authorization") String token, @Field("protocolName") String protocolName,
                                              @Field("version") String version, @Field("operation") String operation,
                                              @Field("deviceInfo") String deviceInfo, @Field("confirmMethod") String confirmMethod,
                                              @Field("certType") String certType);

    /**
     * Updates the consent record named by id. A null certSn or cloudCertRecordId is omitted from
     * the body rather than cleared.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/updateProtocolConfirmRecord")
    Observable<BaseResponse> doUpdateAgree(@Header("Authorization") String token,
                                           @Field("id") String id, @Field("certSn") String certSn,
                                           @Field("cloudCertRecordId") String cloudCertRecordId);

    /**
     * Posts the single actionType field under the token. The outcome is only in BaseResponse.
     */
    @FormUrlEncoded
    @POST("api/nurse/cert/certOk")
    Observable<BaseResponse> doCertOk(@Header("Authorization") String token, @Field("actionType") String actionType);

    /**
     * Logout posts an empty body with the token header and returns BooleanResponse.
     */
    @POST("api/nurse/user/loginOut")
    Observable<BooleanResponse> doLogout(@Header("Authorization") String token);

    /**
     * Identifies the certificate to replace by certId and sends a fresh CSR. Unlike enrollment,
     * there is no isUpdate field.
     */
    @FormUrlEncoded
    @POST("api/nurse/cert/certChange")
    Observable<ApplyCertResponse> doChangeCert(@Header("Authorization") String token, @Field("certId") String certId,
                                               @Field("certType") String certType, @Field("csr") String csr,
                                               @Field("deviceId") String deviceId, @Field("dunUserName") String dunUserName,
                                               @Field("requestId") String requestId);

    /**
     * Same fields as doChangeCert; only the path differs.
     */
    @FormUrlEncoded
    @POST("api/nurse/cert/certChange_v3")
    Observable<ApplyCertResponse> doChangeCert_V3(@Header("Authorization") String token, @Field("certId") String certId,
                                                  @Field("certType") String certType, @Field("csr") String csr,
                                                  @Field("deviceId") String deviceId, @Field("dunUserName") String dunUserName,
                                                  @Field("requestId") String requestId);

    /**
     * The only form field is deviceId, sent next to the token.
     */
    @FormUrlEncoded
    @POST("api/nurse/cert/queryCertList")
    Observable<CertResponse> doQueryCert(@Header("Authorization") String token, @Field("deviceId") String deviceId);

    /**
     * Posts cert and imgUid to imgUidToSign and parses an OriginResponse.
     */
    @FormUrlEncoded
    @POST("api/nurse/sourceData/imgUidToSign")
    Observable<OriginResponse> getOriginSign(@Header("Authorization") String token,
                                             @Field("cert") String cert, @Field("imgUid") String imgUid);

    /**
     * Posts qrCode together with signedData and returns the server's answer as a StringResponse.
     */
    @FormUrlEncoded
    @POST("api/nurse/cert/verifyPkcs7")
    Observable<StringResponse> signPkcs7(@Header("Authorization") String token,
                                         @Field("qrCode") String qrCode, @Field("signedData") String signedData);

    /**
     * Fetches content by baseId. signSoureData posts its signature back under the same baseId
     * field name.
     */
    @FormUrlEncoded
    @POST("api/nurse/sourceData/fetchToSign")
    Observable<StringResponse> getOriginalSign(@Header("Authorization") String token, @Field("baseId") String baseId);

    @Multipart
    @POST("api/nurse/user/uploadAvatar")
    Observable<BaseResponse> doUploadAvatar(@Header("Authorization") String token,
                                            @Part("imgData") RequestBody imgData,
                                            @Part("no") RequestBody no);

    //用户授权
    @POST("api/nurse/user/queryList")
    Observable<AuthAddUserResponse> getAuthAddUserList(@Header("Authorization") String token);

    /**
     * Empty-body list call returning AuthIResponse.
     */
    @POST("api/nurse/user/signProxyList")
    Observable<AuthIResponse> getAuthIList(@Header("Authorization") String token);

    /**
     * Empty-body list call returning AuthRResponse.
     */
    @POST("api/nurse/user/receiveSignProxyList")
    Observable<AuthRResponse> getAuthRList(@Header("Authorization") String token);

    /**
     * Paged query. The int fields are posted as decimal text in parameter order, so pageSize 20
     * and pageAt 2 go out as pageSize=20&pageAt=2 after dataType and id.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/fetchSignProxyData")
    Observable<AuthSignResponse> getAuthList(@Header("Authorization") String token
            , @Field("dataType") String dataType
            , @Field("id") String id
            , @Field("pageSize") int pageSize
            , @Field("pageAt") int pageAt);

    /**
     * deadline is a preformatted String, so its format is fixed by the caller. content and
     * signature are posted beside it unchanged.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/addSignProxy")
    Observable<BooleanResponse> doAddAuth(@Header("Authorization") String token, @Field("content") String content,
                                          @Field("deadline") String deadline, @Field("no") String no,
                                          @Field("signature") String signature);

    /**
     * Ends a proxy by id and reports the result as BooleanResponse.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/terminateSignProxy")
    Observable<BooleanResponse> doTerminateAuth(@Header("Authorization") String token,
                                                @Field("id") String id);

    /**
     * Uses the same dataType, id and paging fields as getAuthList, on a different path and
     * response type.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/receiveSignProxyDataList")
    Observable<AuthRDataResponse> getAuthRDataList(@Header("Authorization") String token
            , @Field("dataType") String dataType
            , @Field("id") String id
            , @Field("pageSize") int pageSize
            , @Field("pageAt") int pageAt);

    /**
     * Filters by licensorNo instead of id. The paging fields work as in getAuthList.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/receiveSignedList")
    Observable<AuthSignedResponse> doAuthSigned(@Header("Authorization") String token
            , @Field("dataType") String dataType
            , @Field("licensorNo") String licensorNo
            , @Field("pageSize") int pageSize
            , @Field("pageAt") int pageAt);

    //签章
    @FormUrlEncoded
    @POST("api/nurse/signimg/queryList")
    Observable<SignetResponse> getSignet(@Header("Authorization") String token,
                                         @Field("query_nurseNo_eq") String nurseNo,
                                         @Field("query_isValid_eq") String isValid);

    /**
     * imgData is a String, so image bytes must already be text before the call. isHandwrite is an
     * int and is always posted.
     */
    @FormUrlEncoded
    @POST("api/nurse/signimg/add")
    Observable<BaseResponse> doAddSignet(@Header("Authorization") String token, @Field("extension") String extension,
                                         @Field("imgData") String imgData,
                                         @Field("isHandwrite") int isHandwrite,
                                         @Field("nurseNo") String nurseNo);

    /**
     * Posts only the seal id, with the token.
     */
    @FormUrlEncoded
    @POST("api/nurse/signimg/invalid")
    Observable<BaseResponse> doCancelSignet(@Header("Authorization") String token, @Field("id") String id);

    /**
     * Posts only the seal id to updateDefault.
     */
    @FormUrlEncoded
    @POST("api/nurse/signimg/updateDefault")
    Observable<BaseResponse> setDeaultSignet(@Header("Authorization") String token, @Field("id") String id);

    //数据签名
    @POST("api/nurse/sourceData/doSignBatchJson")
    Observable<BaseResponse> batchSignSoureData(@Header("Authorization") String token, @Body RequestBody fields);

    /**
     * Posts a signature for baseId to doSign. The overload below adds proxy fields on the same
     * path.
     */
    @FormUrlEncoded
    @POST("api/nurse/sourceData/doSign")
    Observable<BaseResponse> signSoureData(@Header("Authorization") String token, @Field("baseId") String baseId,
                                           @Field("signature") String signature);

    /**
     * Adds signProxyTag and licensorNo. Passing null for both gives the same body as the
     * three-argument overload.
     */
    @FormUrlEncoded
    @POST("api/nurse/sourceData/doSign")
    Observable<BaseResponse> signSoureData(@Header("Authorization") String token,
                                           @Field("baseId") String baseId,
                                           @Field("signature") String signature,
                                           @Field("signProxyTag") String signProxyTag,
                                           @Field("licensorNo") String licensorNo);

    /**
     * Signs an inform by informId, in the same pattern as signSoureData.
     */
    @FormUrlEncoded
    @POST("api/nurse/inform/sign")
    Observable<BaseResponse> signInformData(@Header("Authorization") String token, @Field("informId") String informId,
                                            @Field("signature") String signature);

    /**
     * Proxy variant. Null signProxyTag and licensorNo reduce it to the three-argument form.
     */
    @FormUrlEncoded
    @POST("api/nurse/inform/sign")
    Observable<BaseResponse> signInformData(@Header("Authorization") String token, @Field("informId") String informId,
                                            @Field("signature") String signature, @Field("signProxyTag") String signProxyTag,
                                            @Field("licensorNo") String licensorNo);

    /**
     * The int fields, including status, are always posted. The docTypeId and patientName filters
     * are dropped from the body when their arguments are null.
     */
    @FormUrlEncoded
    @POST("api/nurse/sourceData/queryPage")
    Observable<SourceDataResponse> getSoureData(@Header("Authorization") String token, @Field("dataType") int dataType,
                                                @Field("pageAt") int pageAt, @Field("pageSize") int pageSize,
                                                @Field("query_status_eq") int status, @Field("query_docTypeId_eq") String id,
                                                @Field("query_patientName_eq") String patientName);

    /**
     * Posts baseId and parses DetailResponse.
     */
    @FormUrlEncoded
    @POST("api/nurse/sourceData/detail")
    Observable<DetailResponse> getSoureDataDetail(@Header("Authorization") String token, @Field("baseId") String baseId);

    /**
     * Uses the same baseId key as the fetch and sign calls for source data.
     */
    @FormUrlEncoded
    @POST("api/nurse/sourceData/invalidate")
    Observable<BaseResponse> cancelSourceData(@Header("Authorization") String token, @Field("baseId") String baseId);

    /**
     * nurseNo and patientName are omitted when null. dataType, pageAt, pageSize and status are
     * ints and always posted.
     */
    @FormUrlEncoded
    @POST("api/nurse/inform/list")
    Observable<InformResponse> getInformData(@Header("Authorization") String token, @Field("dataType") int dataType,
                                             @Field("nurseNo") String nurseNo, @Field("pageAt") int pageAt,
                                             @Field("pageSize") int pageSize, @Field("patientName") String patientName,
                                             @Field("status") int status);


    //获取地址
    @GET("https://sign.service.example/api/common/fetchServerConfig")
    Observable<HospitalResponse> getHospital();

    /**
     * Posts deviceId and returns the nonce text in a StringResponse.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/getNonce")
    Observable<StringResponse> getNonce(@Header("Authorization") String token,
                                        @Field("deviceId") String deviceId);

    /**
     * Empty-body call returning CloudCertResponse.
     */
    @POST("api/nurse/cert/fetchCloudCertList")
    Observable<CloudCertResponse> getCloudCert(@Header("Authorization") String token);

    /**
     * Posts cert and informId and returns the content to sign as a StringResponse.
     */
    @FormUrlEncoded
    @POST("api/nurse/inform/getToSign")
    Observable<StringResponse> getInformSign(@Header("Authorization") String token,
                                             @Field("cert") String cert,
                                             @Field("informId") String informId);

    /**
     * Adds signProxyTag and licensorNo, mirroring the proxy overloads of the signing calls.
     */
    @FormUrlEncoded
    @POST("api/nurse/inform/getToSign")
    Observable<StringResponse> getInformSign(@Header("Authorization") String token,
                                             @Field("cert") String cert,
                                             @Field("informId") String informId,
                                             @Field("signProxyTag") String signProxyTag,
                                             @Field("licensorNo") String licensorNo);

    /**
     * startTime and endTime are Strings whose format the caller sets. type and the paging values
     * are ints, always posted.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/fetchSignLog")
    Observable<SignLogResponse> getSignLog(@Header("Authorization") String token,
                                           @Field("type") int type,
                                           @Field("startTime") String startTime,
                                           @Field("endTime") String endTime,
                                           @Field("pageAt") int pageAt,
                                           @Field("pageSize") int pageSize);

    /**
     * The body is a raw OkHttp RequestBody sent without conversion, so the caller supplies both
     * the bytes and the media type.
     */
    @POST("api/nurse/signMeeting/addSignMeet")
    Observable<AddMeetResponse> addCounterSign(@Header("Authorization") String token,
                                               @Body RequestBody requestBody);

    /**
     * Posts fileName and parses a QueryFileListResponse.
     */
    @FormUrlEncoded
    @POST("api/nurse/signMeeting/queryFile")
    Observable<QueryFileListResponse> getCounterFileList(@Header("Authorization") String token,
                                                         @Field("fileName") String fileName);

    /**
     * Posts realName and parses a QueryPersonListResponse.
     */
    @FormUrlEncoded
    @POST("api/nurse/signMeeting/queryPerson")
    Observable<QueryPersonListResponse> getCounterPersonList(@Header("Authorization") String token,
                                                             @Field("realName") String realName);

    /**
     * Takes a raw body like addCounterSign, but parses CounterMeetSignResponse.
     */
    @POST("api/nurse/signMeeting/getMeetToSign")
    Observable<CounterMeetSignResponse> getCounterSign(@Header("Authorization") String token,
                                                       @Body RequestBody requestBody);

    /**
     * meetApplyStatus and meetSignStatus are ints and are always posted. meetName is dropped when
     * null.
     */
    @FormUrlEncoded
    @POST("api/nurse/signMeeting/querySignMeetList")
    Observable<CounterSignResponse> getCounterSignList(@Header("Authorization") String token,
                                                       @Field("meetApplyStatus") int meetApplyStatus,
                                                       @Field("meetName") String meetName,
                                                       @Field("meetSignStatus") int meetSignStatus,
                                                       @Field("pageAt") int pageAt,
                                                       @Field("pageSize") int pageSize);

    /**
     * Posts meetingId and parses CounterSignProcessResponse.
     */
    @FormUrlEncoded
    @POST("api/nurse/signMeeting/querySignPerson")
    Observable<CounterSignProcessResponse> getCounterSignProcess(@Header("Authorization") String token,
                                                                 @Field("meetingId") String meetingId);
    /**
     * Posts queryAll as a decimal int field.
     */
    @FormUrlEncoded
    @POST("api/nurse/sourceData/userSigSummery")
    Observable<SummeryResponse> getSummeryData(@Header("Authorization") String token,
                                               @Field("queryAll") int queryAll);

    /**
     * Same path with an empty body, so no queryAll pair is sent at all.
     */
    @POST("api/nurse/sourceData/userSigSummery")
    Observable<SummeryResponse> getSummeryData(@Header("Authorization") String token);

    /**
     * Sends the meeting signature as a caller-built raw body.
     */
    @POST("api/nurse/signMeeting/doMeetSign")
    Observable<BaseResponse> doCounterSign(@Header("Authorization") String token,
                                           @Body RequestBody requestBody);

    /**
     * Posts informId to the infom/detail path and parses InformDetailResponse. getInformDetailInfo
     * posts the same field to inform/detail and parses InformSignDetailRes.
     */
    @FormUrlEncoded
    @POST("api/nurse/infom/detail")
    Observable<InformDetailResponse> getInformDetail(@Header("Authorization") String token, @Field("informId") String informId);

    @FormUrlEncoded
    @Headers("LOG_LEVEL:HEADERS")
    @POST("api/nurse/inform/weixin")
    Observable<StringResponse> getQrData(@Header("Authorization") String token,
                                         @Field("fileId") String fileId);

    /**
     * fileUid is URL-encoded into the path, and Retrofit throws if it is null. The token travels
     * as the query parameter token, not as a header.
     */
    @GET("api/nurse/inform/downloadSignFileNew/{fileUid}")
    @Headers("LOG_LEVEL:HEADERS")
    Observable<ResponseBody> getPdfFile(
            @Path("fileUid") String fileUid,
            @Query("token") String token
    );

    /**
     * Same shape as getPdfFile, but the token goes in a query parameter named Authorization.
     */
    @GET("api/nurse/signMeeting/downloadSignFile/{docFileUid}")
    @Headers("LOG_LEVEL:HEADERS")
    Observable<ResponseBody> getSignFile(
            @Path("docFileUid") String docFileUid,
            @Query("Authorization") String token
    );

    /**
     * Same informId field as getInformDetail, on inform/detail.
     */
    @FormUrlEncoded
    @POST("api/nurse/inform/detail")
    Observable<InformSignDetailRes> getInformDetailInfo(@Header("Authorization") String token,
                                                        @Field("informId") String informId);

    @Headers("LOG_LEVEL:HEADERS")
    @Multipart
    @POST("api/nurse/signMeeting/uploadSignFile")
    Observable<QueryFileListResponse> uploadSignFile(@Header("Authorization") String token, @Part List<MultipartBody.Part> file);

    //用户签名是否可用
    @POST("api/nurse/newCert/fetchUserCertStatus")
    Observable<UserCertStatusResponse> fetchUserCertStatus(@Header("Authorization") String token,
                                                           @Body RequestBody requestBody);

    /**
     * Posts name and idCard and parses FaceParamResponse.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/online/getFaceParam")
    Observable<FaceParamResponse> getFaceParam(@Header("Authorization") String token, @Field("name") String name,
                                               @Field("idCard") String idCard);

    /**
     * Posts nurseNo and orderNo; the outcome is only in BaseResponse.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/online/getFaceResult")
    Observable<BaseResponse> getFaceResult(@Header("Authorization") String token, @Field("nurseNo") String nurseNo, @Field("orderNo") String orderNo);

    /**
     * Sends no token and names the phone field cellPhone, unlike cellphone in the login calls. It
     * returns FaceParamResponse, like getFaceParam.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/loginAuthBind")
    Observable<FaceParamResponse> doLoginBind(@Field("cellPhone") String cellPhone, @Field("authCode") String authCode);
    /**
     * Sends no token and returns LoginResponse, the same type as the doLogin calls.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/getFaceResultAuth")
    Observable<LoginResponse> getLoginBindResult(@Field("authCode") String authCode, @Field("orderNo") String orderNo);

    /**
     * Uses an absolute URL, so the request goes to that host regardless of base URL. It carries
     * the LOG_LEVEL header and no token.
     */
    @FormUrlEncoded
    @Headers("LOG_LEVEL:HEADERS")
    @POST("https://sign.service.example/api/common/fetchProtocol")
    Observable<ProtocolResponse> getCommonProtocol(@Field("type") String type);

    /**
     * Relative counterpart of getCommonProtocol, with the same type field and ProtocolResponse.
     */
    @FormUrlEncoded
    @Headers("LOG_LEVEL:HEADERS")
    @POST("api/nurse/inform/fetchProtocol")
    Observable<ProtocolResponse> getNurseProtocol(@Field("type") String type);

    /**
     * Empty-body summary that returns a BatchIdResponse.
     */
    @POST("api/nurse/user/fetchUserInformSummary")
    Observable<BatchIdResponse> getInformDataIds(@Header("Authorization") String token);

    /**
     * Same shape as getInformDataIds, for source data.
     */
    @POST("api/nurse/user/fetchUserBaseDataSummary")
    Observable<BatchIdResponse> getSoureDataIds(@Header("Authorization") String token);

    /**
     * informIds is one String, so several ids must be joined by the caller before the call. The
     * reply is parsed as BatchP1Response.
     */
    @FormUrlEncoded
    @POST("api/nurse/infom/getToSignBatch")
    Observable<BatchP1Response> getBatchInformSign(@Header("Authorization") String token, @Field("cert") String cert,
                                                   @Field("informIds") String informIds);

    /**
     * baseIds is likewise one String. The reply is parsed as BatchP7Response.
     */
    @FormUrlEncoded
    @POST("api/nurse/sourceData/fetchToSignBatch")
    Observable<BatchP7Response> getBatchOriginalSign(@Header("Authorization") String token,
                                                    @Field("baseIds") String baseIds);

    /**
     * Content-Type is supplied by the caller as an ordinary header value, while the body stays
     * empty.
     */
    @POST("api/nurse/signMeeting/getTime")
    Observable<StringResponse> getTime(@Header("Content-Type") String content_Type,
                                       @Header("Authorization") String Authorization);

    /**
     * Batch inform signatures go as a caller-built raw body.
     */
    @POST("api/nurse/inform/doSignBatchJson")
    Observable<BaseResponse> batchInformData(@Header("Authorization") String authorization, @Body RequestBody body);

    /**
     * The location is posted as a single String.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/validLocation")
    Observable<BooleanResponse> getValidLocation(@Header("Authorization") String authorization,
                                                 @Field("location")String location);

    /**
     * Empty-body call returning DocTypeResponse.
     */
    @POST("api/nurse/docType/list")
    Observable<DocTypeResponse> getDocType(@Header("Authorization") String authorization);

    /**
     * Posts content, signature and type. disableFinger sends only type.
     */
    @FormUrlEncoded
    @POST("api/nurse/autoSignConfig/enableLoginConfig")
    Observable<BooleanResponse> enableFinger(@Header("Authorization") String authorization,
                                             @Field("content")String content,
                                             @Field("signature")String signature,
                                             @Field("type")String type);

    /**
     * Only the type field is posted.
     */
    @FormUrlEncoded
    @POST("api/nurse/autoSignConfig/disableLoginConfig")
    Observable<BooleanResponse> disableFinger(@Header("Authorization") String authorization,
                                              @Field("type")String type);

    /**
     * Returns BooleanResponse. The v2 path below returns AutoSignResponse instead.
     */
    @POST("api/nurse/autoSignConfig/isEnableCloudAutoSignNow")
    Observable<BooleanResponse> isAutoSign(@Header("Authorization") String authorization);

    /**
     * Posts content and signature without the begin, end and days fields of enableAutoSignV2.
     */
    @FormUrlEncoded
    @POST("api/nurse/autoSignConfig/enableCloudSignConfig")
    Observable<BooleanResponse> enableAutoSign(@Header("Authorization") String authorization,
                                               @Field("content")String content,
                                               @Field("signature")String signature);

    /**
     * Empty-body call returning BooleanResponse.
     */
    @POST("api/nurse/autoSignConfig/disableCloudSignConfig")
    Observable<BooleanResponse> disableAutoSign(@Header("Authorization") String authorization);

    /**
     * Returns LoginResponse, the same type the login calls parse. A null configId is left out.
     */
    @FormUrlEncoded
    @POST("api/nurse/user/fetchUserInfo")
    Observable<LoginResponse> getUserInfo(@Header("Authorization") String authorization,
                                          @Field("no")String no,
                                          @Field("configId")String configId);
    /**
     * Empty-body call returning FenceResponse.
     */
    @POST("api/nurse/user/fetchFence")
    Observable<FenceResponse> getFence(@Header("Authorization") String authorization);

    /**
     * Empty body; the result is a BooleanResponse.
     */
    @POST("api/nurse/user/destroyUser")
    Observable<BooleanResponse> destroyUser(@Header("Authorization") String authorization);

    /**
     * Posts the qrCode string and parses QrCodeResponse.
     */
    @FormUrlEncoded
    @POST("api/nurse/cert/fetchQrCodeAttr")
    Observable<QrCodeResponse> getQrCode(@Header("Authorization") String authorization,
                                               @Field("qrCode")String qrCode);

    /**
     * Empty-body call returning DunInitResponse.
     */
    @POST("api/nurse/cert/fetchDunCommonId")
    Observable<DunInitResponse> getDunInit(@Header("Authorization") String authorization);

    /**
     * Same question as isAutoSign, but on the v2 path with AutoSignResponse.
     */
    @POST("api/nurse/autoSignConfig/isEnableCloudAutoSignNow_v2")
    Observable<AutoSignResponse> isAutoSignV2(@Header("Authorization") String authorization);

    /**
     * begin and end are Strings formatted by the caller. days is an int, so it is always posted
     * even when zero.
     */
    @FormUrlEncoded
    @POST("api/nurse/autoSignConfig/enableCloudSignConfig_v2")
    Observable<BooleanResponse> enableAutoSignV2(@Header("Authorization") String authorization,
                                                 @Field("content")String content,
                                                 @Field("signature")String signature,
                                                 @Field("begin")String begin,
                                                 @Field("end")String end,
                                                 @Field("days")int days);

    /**
     * The caller builds the raw body; the outcome comes back in BaseResponse.
     */
    @POST("api/nurse/newCert/fetchCertResult")
    Observable<BaseResponse> fetchCertResult(@Header("Authorization") String authorization,
                                             @Body RequestBody requestBody);

    /**
     * Same shape as fetchCertResult, on the cloud path.
     */
    @POST("api/nurse/newCert/fetchCloudCertResult")
    Observable<BaseResponse> fetchCloudCertResult(@Header("Authorization") String authorization,
                                             @Body RequestBody requestBody);

    /**
     * Raw body in, CertUrlResponse out.
     */
    @POST("api/nurse/newCert/fetchCertListPageUrl")
    Observable<CertUrlResponse> fetchCertListPageUrl(@Header("Authorization") String authorization,
                                                     @Body RequestBody requestBody);

    /**
     * Cloud counterpart of fetchCertListPageUrl, sent with no body.
     */
    @POST("api/nurse/newCert/fetchCloudCertListPageUrl")
    Observable<CertUrlResponse> fetchCloudCertListPageUrl(@Header("Authorization") String authorization);

    /**
     * Raw body in, CertUrlResponse out.
     */
    @POST("api/nurse/newCert/fetchCertPageUrl")
    Observable<CertUrlResponse> fetchCertPageUrl(@Header("Authorization") String authorization,
                                                 @Body RequestBody requestBody);

    /**
     * Cloud counterpart of fetchCertPageUrl, sent with an empty body.
     */
    @POST("api/nurse/newCert/fetchCloudCertPageUrl")
    Observable<CertUrlResponse> fetchCloudCertPageUrl(@Header("Authorization") String authorization);

    /**
     * Raw body in, CertUrlResponse out.
     */
    @POST("api/nurse/newCert/fetchCertSignUrl")
    Observable<CertUrlResponse> fetchCertSignUrl(@Header("Authorization") String authorization,
                                                 @Body RequestBody requestBody);

    /**
     * Batch form of fetchCertSignUrl, with the same body and response types.
     */
    @POST("api/nurse/newCert/fetchCertBatchSignUrl")
    Observable<CertUrlResponse> fetchCertBatchSignUrl(@Header("Authorization") String authorization,
                                                      @Body RequestBody requestBody);

    /**
     * Raw body in; the result is parsed as SignStatusResponse.
     */
    @POST("api/nurse/newCert/getCertSignResult")
    Observable<SignStatusResponse> getCertSignResult(@Header("Authorization") String authorization,
                                                     @Body RequestBody requestBody);

    /**
     * Empty-body call returning CertUrlResponse.
     */
    @POST("api/nurse/newCert/getCcPwdAuthUrl")
    Observable<CertUrlResponse> getCcPwdAuthUrl(@Header("Authorization") String authorization);

    /**
     * Empty-body call returning AuthStatusResponse.
     */
    @POST("api/nurse/newCert/queryCcPwdAuthStatus")
    Observable<AuthStatusResponse> queryCcPwdAuthStatus(@Header("Authorization") String authorization);

    /**
     * Raw body in; the reply is parsed as CertUrlResponse.
     */
    @POST("api/nurse/newCert/getCertAutoSignOperationResult")
    Observable<CertUrlResponse> getCertAutoSignOperationResult(@Header("Authorization") String authorization,
                                                               @Body RequestBody requestBody);

}
