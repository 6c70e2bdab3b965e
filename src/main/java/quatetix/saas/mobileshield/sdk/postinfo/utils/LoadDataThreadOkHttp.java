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

import quatetix.saas.mobileshield.sdk.business.utils.ssl.SSLUtil;

public class LoadDataThreadOkHttp extends Thread {

    public static final int NET_RESULT_CODE_SUCCESS = 100;
    public static final int NET_RESULT_CODE_ERROR = 102;

    public static final String GET_WAY = "get";
    public static final String POST_WAY = "post";
    private static final String HTTP_SUCCESS_CODE = "200";

    private String mUrl = "";
    private String mParams;
    private final String mRequestMethod;
    private final Class mObject;

    /**
     * Defaults to false, so the OkHttp path is used unless setGuoMiSSL(true) is called before
     * start().
     */
    private boolean IsGuoMiSSL = false;

    private Context LoadDataThreadOkHttpContext;
    private Handler mHandler = null;

    // 请求头信息
    private Map<String, String> headers = new HashMap<String, String>();

    private final MyHttpUlrConnectionOkHttp httpConn;

    public LoadDataThreadOkHttp(Context context, String requestMethod, Class object) {
        mRequestMethod = requestMethod;
        mObject = object;

        httpConn = new MyHttpUlrConnectionOkHttp(context);

    }

    public void addHeaders(String key, String value) {
        headers.put(key, value);
    }

    public LoadDataThreadOkHttp setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public LoadDataThreadOkHttp setUrl(String url) {
        mUrl = url;
        return this;
    }

    /**
     * Must be called before start(), because run reads the flag when it executes.
     */
    public LoadDataThreadOkHttp setGuoMiSSL(boolean guoMiSSL) {
        IsGuoMiSSL = guoMiSSL;
        return this;
    }

    public LoadDataThreadOkHttp addParams(String param) {
        mParams = param;
        return this;
    }

    public LoadDataThreadOkHttp setHandler(Handler handler) {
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


    //    get/post请求   基于okhttp
    private String[] postJson() {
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

        return post;
    }

    /**
     * Public, so a body can also be fed in directly; results still go to mHandler. An empty body
     * yields "0X00500000". A missing errCode or a parse or mapping failure yields "0X00510000".
     */
    public void getsslResult(String responseBody) {

        try {
            if (TextUtils.isEmpty(responseBody)) {
                sendMessage(NET_RESULT_CODE_ERROR, "0X00500000");
                return;
            }

            Gson gson = new Gson();

            JSONObject jsonObject = JSON.parseObject(responseBody);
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

    /**
     * Unlike the other result checks, a non-200 status here yields "0X00500000", the same code as
     * a missing response. Success sends responseBody as a String, and mObject is not used on this
     * path.
     */
    private void getResult(String[] post) {

        try {
            if (post == null || post[0] == null || post[1] == null || TextUtils.isEmpty(post[0]) || TextUtils.isEmpty(post[1])) {
                sendMessage(NET_RESULT_CODE_ERROR, "0X00500000");
                return;
            }

            String responseBody = post[0];
            String statusCodeStr = post[1];

            Gson gson = new Gson();

            if (!HTTP_SUCCESS_CODE.equals(statusCodeStr)) {
                sendMessage(NET_RESULT_CODE_ERROR, "0X00500000");
                return;
            }

            sendMessage(NET_RESULT_CODE_SUCCESS, responseBody);

        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(NET_RESULT_CODE_ERROR, "0X00510000");
        }

    }

    //    基于okhttp
    @Override
    public void run() {

        if (IsGuoMiSSL) {

            SSLUtil sslUtil = SSLUtil.getInstance("sm2_root_pem");
            try {
                byte[] result = sslUtil.curl("https://" + mUrl, mParams.getBytes());
                getsslResult(new String(result));
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                // Transport failures on this branch send "0X00500000" directly rather than passing
                // an empty body through getsslResult.
                sendMessage(NET_RESULT_CODE_ERROR, "0X00500000");
            }

        } else {
            // postJson returns null for a method other than get or post, which getResult reports
            // as "0X00500000".
            String[] post = postJson();
            getResult(post);
        }

    }
}
