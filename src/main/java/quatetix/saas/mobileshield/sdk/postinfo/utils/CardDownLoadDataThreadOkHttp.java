/*
 * Runs one HTTP GET or POST on its own thread and reports the outcome to an Android Handler as a
 * Message whose what is NET_RESULT_CODE_SUCCESS or NET_RESULT_CODE_ERROR. The caller configures it
 * with the constructor and the chained setters, then calls start(). run reads those fields once
 * and sends the request through MyHttpUlrConnectionOkHttp. It checks the transport status, then
 * the "status" field of the JSON body. It posts either the body mapped to the given class or an
 * error code string.
 */
package quatetix.saas.mobileshield.sdk.postinfo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class CardDownLoadDataThreadOkHttp extends Thread {

    public static final int NET_RESULT_CODE_SUCCESS = 100;
    public static final int NET_RESULT_CODE_ERROR = 102;

    public static final String GET_WAY = "get";
    public static final String POST_WAY = "post";
    private static final String HTTP_SUCCESS_CODE = "200";

    private String mUrl = "";
    private String mParams;
    private final String mRequestMethod;
    /**
     * Target class for Gson; on success the message carries the body mapped to this class.
     */
    private final Class mObject;
    private Handler mHandler = null;
    /**
     * Starts empty. setHeaders stores the caller's map reference, so a later addHeaders writes
     * into that map, and after setHeaders(null) addHeaders throws.
     */
    private Map<String, String> headers = new HashMap<>();
    private final MyHttpUlrConnectionOkHttp httpConn;

    public CardDownLoadDataThreadOkHttp(Context context, String requestMethod, Class object) {
        this.mRequestMethod = requestMethod;
        this.mObject = object;
        httpConn = new MyHttpUlrConnectionOkHttp(context);

    }

    public void addHeaders(String key, String value) {
        headers.put(key, value);
    }

    public CardDownLoadDataThreadOkHttp setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public CardDownLoadDataThreadOkHttp setUrl(String url) {
        mUrl = url;
        return this;
    }

    public CardDownLoadDataThreadOkHttp addParams(String param) {
        mParams = param;
        return this;
    }

    public CardDownLoadDataThreadOkHttp setHandler(Handler handler) {
        this.mHandler = handler;
        return this;
    }


    /**
     * With no Handler set, the outcome is dropped without notice. Messages are delivered on the
     * Handler's own looper thread, not on this worker.
     */
    private void sendMessage(int tag, Object msgObject) {
        if (mHandler != null) {
            Message msg = new Message();

            msg.what = tag;
            msg.obj = msgObject;
            mHandler.sendMessage(msg);
        }
    }

    //    基于okhttp
    @Override
    public void run() {

        String[] post = null;

        try {

            // Method names match case-insensitively. A value other than get or post leaves post
            // null, which the check below reports as "0X00500000".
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

            // post[0] is the body and post[1] the HTTP status code as text. A null array, or
            // either part null or empty, counts as no response.
            if (post == null || post[0] == null || post[1] == null || TextUtils.isEmpty(post[0]) || TextUtils.isEmpty(post[1])) {
                sendMessage(NET_RESULT_CODE_ERROR, "0X00500000");
                return;
            }

            String responseBody = post[0];
            String statusCodeStr = post[1];

            Gson gson = new Gson();
            // Only exactly "200" passes, so "201" or "204" also end here as "0X00530000".
            if (!HTTP_SUCCESS_CODE.equals(statusCodeStr)) {
                sendMessage(NET_RESULT_CODE_ERROR, "0X00530000");
                return;
            }

            JSONObject jsonObject = JSON.parseObject(responseBody);
            // Both parsers run before the body status is checked. A body that fastjson reads but
            // Gson cannot map to mObject throws, and the catch below reports it as "0X00510000".
            Object responseObj = gson.fromJson(responseBody, mObject);

            // This "status" is a field inside the JSON body, separate from the transport status in
            // post[1]. A body without it is reported as "0X00510000".
            if (jsonObject.getString("status") == null) {
                sendMessage(NET_RESULT_CODE_ERROR, "0X00510000");
                return;
            }
            String status = jsonObject.getString("status");

            if (HTTP_SUCCESS_CODE.equals(status)) {
                sendMessage(NET_RESULT_CODE_SUCCESS, responseObj);
            } else {
                // Any other body status is passed through unchanged as the error payload; a body
                // status of "403" arrives as msg.obj "403".
                sendMessage(NET_RESULT_CODE_ERROR, status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(NET_RESULT_CODE_ERROR, "0X00510000");
        }

    }


}
