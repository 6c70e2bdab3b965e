/*
 * Performs a request synchronously on the calling thread and returns the result or throws, instead
 * of posting to a Handler. startBusiness sends a GET or POST through MyHttpUlrConnectionOkHttp and
 * checks for a body and an HTTP 200 status. It then parses the JSON and returns the body mapped to
 * mObject when errCode is "0X01000000". Every failure leaves as a SyncMobileShieldException
 * carrying a code string.
 */
package quatetix.saas.mobileshield.sdk.postinfo.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;

/**
 * 管理端请求功能
 */
public class SyncDownLoadDataThreadOkHttp {

    public static final int NET_RESULT_CODE_SUCCESS = 100;
    public static final int NET_RESULT_CODE_ERROR = 102;

    public static final String GET_WAY = "get";
    public static final String POST_WAY = "post";
    private static final String HTTP_SUCCESS_CODE = "200";

    private String mUrl = "";
    private String mParams;
    private final String mRequestMethod;
    private final Class mObject;
    private Handler mHandler = null;
    private Map<String, String> headers = new HashMap<>();
    private final MyHttpUlrConnectionOkHttp httpConn;

    public SyncDownLoadDataThreadOkHttp(Context context, String requestMethod, Class object) {
        mRequestMethod = requestMethod;
        mObject = object;
        httpConn = new MyHttpUlrConnectionOkHttp(context);
    }

    public void addHeaders(String key, String value) {
        headers.put(key, value);
    }

    public SyncDownLoadDataThreadOkHttp setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public SyncDownLoadDataThreadOkHttp setUrl(String url) {
        mUrl = url;
        return this;
    }

    public SyncDownLoadDataThreadOkHttp addParams(String param) {
        mParams = param;
        return this;
    }



    /**
     * Blocks the calling thread for the whole request and parse.
     */
    public Object startBusiness() throws SyncMobileShieldException {
        try {
            String[] post = null;
            if (GET_WAY.equalsIgnoreCase(mRequestMethod)) {
                if (headers != null && headers.size() > 0) {
                    httpConn.setHeaders(headers);
                }
                post = httpConn.get(mUrl);

            }

            if (POST_WAY.equalsIgnoreCase(mRequestMethod)) {
                if (headers != null && headers.size() > 0) {
                    httpConn.setHeaders(headers);
                }
                post = httpConn.post(mUrl, mParams);

            }

            // A missing array, body or status text raises "0X00500000". An unrecognised method
            // also ends here, because post stays null.
            if (post == null || post[0] == null || post[1] == null || TextUtils.isEmpty(post[0]) || TextUtils.isEmpty(post[1])) {
                throw new SyncMobileShieldException("0X00500000");
            }

            String responseBody = post[0];
            String statusCodeStr = post[1];

            Gson gson = new Gson();
            // Only exactly "200" passes; any other transport status raises "0X00530000".
            if (!HTTP_SUCCESS_CODE.equals(statusCodeStr)) {
                throw new SyncMobileShieldException("0X00530000", "管理接口返回格式规范错误");
            }

            JSONObject jsonObject = JSON.parseObject(responseBody);
            // Mapping runs before the errCode check, so a Gson failure ends in the catch as
            // "0X00510000" even for a body that has an errCode.
            Object responseObj = gson.fromJson(responseBody, mObject);


            if (jsonObject.getString("errCode") == null) {
                throw new SyncMobileShieldException("0X00510000", "管理接口返回格式错误");
            }

            String errCode = jsonObject.getString("errCode");
            // msg may be absent, in which case getString returns null and the exception is built
            // with a null message.
            String msg = jsonObject.getString("msg");

            if ("0X01000000".equals(errCode)) {
                return responseObj;
            } else {
                // The body's errCode and msg are passed to the caller unchanged as the exception's
                // code and message.
                throw new SyncMobileShieldException(errCode, msg);
            }

        } catch (Exception e) {
            // Exceptions raised above pass through as they are. Anything else, such as a fastjson
            // or Gson parse error, is wrapped together with "0X00510000".
            if (e instanceof SyncMobileShieldException) {
                throw e;
            } else {
                throw new SyncMobileShieldException("0X00510000", e);
            }
        }
    }

}
