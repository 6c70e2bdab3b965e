/*
 * Performs one request on its own thread and reports to a Handler, choosing the transport from the
 * boolean resource R.bool.guomi_ssl. When that flag is true, run sends mParams to mUrl through
 * SSLUtil.curl and hands the decoded reply to getsslResult. Otherwise postJson issues a GET or
 * POST through MyHttpUlrConnectionOkHttp, and getResult first checks the transport status. Both
 * result paths then require an "errCode" field in the JSON body and treat only "0X01000000" as
 * success. They post either the body mapped to mObject or an error code string.
 */
package quatetix.saas.mobileshield.sdk.postinfo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.business.utils.ssl.SSLUtil;

/**
 * @module 管理端http请求线程类
 */
public class DownLoadDataThreadOkHttp extends Thread {

    public static final int NET_RESULT_CODE_SUCCESS = 100;
    public static final int NET_RESULT_CODE_ERROR = 102;
    public static final String GET_WAY = "get";
    public static final String POST_WAY = "post";
    private static final String HTTP_SUCCESS_CODE = "200";
    /**
     * Name handed to SSLUtil.getInstance on the resource-selected branch.
     */
    private String sm2_root_pem = "sm2_root.pem";

    private String mUrl = "";
    private String mParams;
    private final String mRequestMethod;
    private final Class mObject;
    private Handler mHandler = null;
    private Map<String, String> headers = new HashMap<>();
    private final MyHttpUlrConnectionOkHttp httpConn;
    /**
     * Read only by getIsGuoMiSSL to look up the resource flag.
     */
    private Context OkHttpmContext;

    public DownLoadDataThreadOkHttp(Context context, String requestMethod, Class object) {
        mRequestMethod = requestMethod;
        mObject = object;

        OkHttpmContext = context;
        httpConn = new MyHttpUlrConnectionOkHttp(context);
    }

    public void addHeaders(String key, String value) {
        headers.put(key, value);
    }

    public DownLoadDataThreadOkHttp setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public DownLoadDataThreadOkHttp setUrl(String url) {
        mUrl = url;
        return this;
    }

    public DownLoadDataThreadOkHttp addParams(String param) {
        mParams = param;
        return this;
    }

    public DownLoadDataThreadOkHttp setHandler(Handler handler) {
        mHandler = handler;
        return this;
    }

    private void sendMessage(int tag, Object msgObject) {
        if (mHandler != null) {
            Message msg = new Message();

            msg.what = tag;
            msg.obj = msgObject;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void run() {

        // The flag is read each time run executes, so the started thread uses the resource value
        // in effect at that moment.
        if (getIsGuoMiSSL()) {
            SSLUtil sslUtil = SSLUtil.getInstance(sm2_root_pem);
            try {
                // mParams must be set on this branch whatever the request method. A null mParams
                // makes getBytes throw NullPointerException, which is caught below as a
                // RuntimeException. The reply bytes are decoded with the platform default charset.
                byte[] result = sslUtil.curl(mUrl, mParams.getBytes());
                getsslResult(new String(result));
            } catch (IOException | RuntimeException e) {
                // An I/O or runtime failure is mapped to an empty body, which getsslResult reports as
                // "0X00500000".
                getsslResult("");
                e.printStackTrace();
            }
        } else {
            // postJson returns null for an unrecognised method, which getResult reports as
            // "0X00500000".
            String[] post = postJson();
            getResult(post);
        }
    }

    // 判断是否使用国密SSL
    public boolean getIsGuoMiSSL() {

        boolean isEnable;

        try {
            // Any failure, such as a missing resource or a null context, yields false, so the
            // OkHttp path is the fallback.
            isEnable = OkHttpmContext.getResources().getBoolean(R.bool.guomi_ssl);
        } catch (Exception e) {
            isEnable = false;
        }

        return isEnable;
    }


    //    get/post请求
    private String[] postJson() {
        String[] post = null;
        // Headers are pushed to the connection only when there is at least one. The GET call does
        // not use mParams.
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

        return post;
    }


    /**
     * post holds the body at index 0 and the HTTP status text at index 1. Checks run in this
     * order: missing data, then a status other than "200" ("0X00530000"), then an unparsable body
     * ("0X00510000" via the catch), then a missing errCode ("0X00510000"), and finally the errCode
     * value.
     */
    private void getResult(String[] post) {

        try {
            if (post == null || post[0] == null || post[1] == null || TextUtils.isEmpty(post[0]) || TextUtils.isEmpty(post[1])) {
                sendMessage(NET_RESULT_CODE_ERROR, "0X00500000");
                return;
            }

            String responseBody = post[0];
            String statusCodeStr = post[1];

            System.out.println("------------" + responseBody);

            Gson gson = new Gson();
            if (!HTTP_SUCCESS_CODE.equals(statusCodeStr)) {
                sendMessage(NET_RESULT_CODE_ERROR, "0X00530000");
                return;
            }

            JSONObject jsonObject = JSON.parseObject(responseBody);
            Object responseObj = gson.fromJson(responseBody, mObject);

            if (jsonObject.getString("errCode") == null) {
                sendMessage(NET_RESULT_CODE_ERROR, "0X00510000");
                return;
            }
            String errCode = jsonObject.getString("errCode");

            // Only this exact errCode counts as success. Any other value is sent unchanged as
            // msg.obj with NET_RESULT_CODE_ERROR.
            if ("0X01000000".equals(errCode)) {
                sendMessage(NET_RESULT_CODE_SUCCESS, responseObj);
            } else {
                sendMessage(NET_RESULT_CODE_ERROR, errCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(NET_RESULT_CODE_ERROR, "0X00510000");
        }

    }

    /**
     * Decodes the same way as getResult but skips the transport status check, because the curl
     * branch yields only a body. An empty body becomes "0X00500000".
     */
    private void getsslResult(String responseBody) {

        try {
            if (TextUtils.isEmpty(responseBody)) {
                sendMessage(NET_RESULT_CODE_ERROR, "0X00500000");
                return;
            }

            Gson gson = new Gson();

            JSONObject jsonObject = JSON.parseObject(responseBody);
            // Gson mapping runs before the errCode check, so a mapping failure is reported as
            // "0X00510000" even when errCode is present.
            Object responseObj = gson.fromJson(responseBody, mObject);

            if (jsonObject.getString("errCode") == null) {
                sendMessage(NET_RESULT_CODE_ERROR, "0X00510000");
                return;
            }
            String errCode = jsonObject.getString("errCode");

            if ("0X01000000".equals(errCode)) {
                sendMessage(NET_RESULT_CODE_SUCCESS, responseObj);
            } else {
                sendMessage(NET_RESULT_CODE_ERROR, errCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(NET_RESULT_CODE_ERROR, "0X00510000");
        }
    }
}
