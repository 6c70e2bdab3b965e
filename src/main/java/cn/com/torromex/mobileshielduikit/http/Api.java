/*
 * Declares the two gateway calls as Retrofit POSTs. Each sends the token in the Authorization
 * header with a caller-built request body, and emits the parsed response through an Observable.
 * The relative paths are resolved against the Retrofit base URL.
 */
package cn.com.torromex.mobileshielduikit.http;

import cn.com.torromex.mobileshielduikit.http.response.CertUrlResponse;
import cn.com.torromex.mobileshielduikit.http.response.VerSignResponse;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface Api {

    /**
     * 验证签名
     */
    @POST("api/v2/certification/cert/gw/verifySign")
    Observable<VerSignResponse> verifySign(
            @Header("Authorization") String token,
            @Body RequestBody body
    );

    /**
     * 获取移动证书网站URL
     */
    @POST("api/v2/certification/cert/gw/getBusinessUrl")
    Observable<CertUrlResponse> getBusinessUrl(
            @Header("Authorization") String token,
            @Body RequestBody body
    );
}
