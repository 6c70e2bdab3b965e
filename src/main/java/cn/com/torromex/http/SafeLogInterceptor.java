/*
 * Lets each request choose, through a LOG_LEVEL request header, how much of it the wrapped
 * HttpLoggingInterceptor logs. intercept sets the level on that shared logger, strips the header
 * so it is not sent to the server, and passes the request on.
 */
package cn.com.torromex.http;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * SafeLogInterceptor
 */
public class SafeLogInterceptor implements Interceptor {

    /**
     * 设置LOG_LEVEL to BASIC，打印request line and response line
     */
    private static final String LOG_LEVEL_BASIC = "BASIC";
    /**
     * 设置LOG_LEVEL to HEADER，打印request and response，包含headers
     */
    private static final String LOG_LEVEL_HEADER = "HEADERS";
    /**
     * 设置LOG_LEVEL to NONE，不打印任何信息
     */
    private static final String LOG_LEVEL_NONE = "NONE";

    private final HttpLoggingInterceptor loggingInterceptor;

    /**
     * SafeLogInterceptor
     */
    public SafeLogInterceptor(HttpLoggingInterceptor loggingInterceptor) {
        this.loggingInterceptor = loggingInterceptor;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Matching is exact and case-sensitive: "HEADERS" selects Level.HEADERS, while "headers",
        // "HEADER" or any unknown value falls to the default branch and logs at BODY, the same as
        // when no header is sent.
        String logLevel = request.header("LOG_LEVEL");
        try {
            if (TextUtils.isEmpty(logLevel)) {
                this.loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            } else {
                switch (logLevel) {
                    case LOG_LEVEL_NONE:
                        this.loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                        break;
                    case LOG_LEVEL_BASIC:
                        this.loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                        break;
                    case LOG_LEVEL_HEADER:
                        this.loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
                        break;
                    default:
                        this.loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                        break;
                }
            }
        } catch (Exception e) {
            this.loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        // This checks for null rather than emptiness, so an empty LOG_LEVEL header is also removed
        // even though it selected BODY.
        if (logLevel != null) {
            request = request.newBuilder().removeHeader("LOG_LEVEL").build();
        }
        return chain.proceed(request);
    }
}
