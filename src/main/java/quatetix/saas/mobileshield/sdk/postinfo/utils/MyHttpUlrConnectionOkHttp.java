/*
 * Runs HTTP requests synchronously with OkHttp on the calling thread. get and post build a request
 * carrying the current headers, and execute returns a two-element array of the body text and the
 * status code as a string. Any exception while building or running the request is printed and
 * becomes null, so callers must check for null.
 */
package quatetix.saas.mobileshield.sdk.postinfo.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import quatetix.saas.R;

/**
 * 基于okhttp的同步http请求：get/post返回{响应体, http状态码}，请求失败返回null
 */
public class MyHttpUlrConnectionOkHttp {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client;
    private Map<String, String> headers = new HashMap<>();

    /**
     * The timeout comes from the TIME_OUT integer resource, or is 14000 ms when that cannot be
     * read, and applies to connect, read and write alike.
     */
    public MyHttpUlrConnectionOkHttp(Context context) {
        int timeout;
        try {
            timeout = context.getResources().getInteger(R.integer.TIME_OUT);
        } catch (Exception e) {
            timeout = 14000;
        }
        client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String[] get(String url) {
        try {
            return execute(newBuilder(url).get().build());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String[] post(String url, String json) {
        try {
            // A null json is sent as an empty body instead of failing.
            return execute(newBuilder(url).post(RequestBody.create(json == null ? "" : json, JSON_TYPE)).build());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Request.Builder newBuilder(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    private String[] execute(Request request) throws Exception {
        // Every status is returned, not only success; a 500 reply, for example, gives the body and
        // "500". The response is closed after its body is read.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            return new String[]{body == null ? "" : body.string(), String.valueOf(response.code())};
        }
    }
}
