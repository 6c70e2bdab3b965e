package cn.com.torromex.verification.network;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ServerApi {

    @POST
    Observable<ResponseBody> getAsync(@Url String url, @Body RequestBody requestBody);

    @POST
    Observable<ResponseBody> getWordCaptchaAsync(@Url String url, @Body RequestBody requestBody);

    @POST
    Observable<ResponseBody> checkAsync(@Url String url, @Body RequestBody requestBody);
}
