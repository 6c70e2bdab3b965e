/*
 * Performs one HTTP request on its own thread and reports the outcome to an Android Handler. The
 * caller sets the method, URL, body, headers and handler through the chained setters and then
 * starts the thread. run sends the request through MyHttpUlrConnectionOkHttp and passes the
 * two-element string array it returns to getResult. getResult posts message 190 with a payload, or
 * message 191 with a hex status string, and nothing is posted when no handler was set.
 */
package quatetix.saas.mobileshield.sdk.cert.sdca.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import quatetix.saas.mobileshield.sdk.postinfo.utils.MyHttpUlrConnectionOkHttp;

public class SDCADownLoadDataThreadOkHttp extends Thread {
    private final MyHttpUlrConnectionOkHttp httpConn;
    private String mUrl = "";
    private String mParams;
    private Handler mHandler = null;
    private final Class mObject;
    public final static String GET_WAY = "get";
    public final static String POST_WAY = "post";
    private final String mRequestMethod;
    /**
     * Headers are copied onto the connection only when this map is non-null and non-empty.
     */
    private Map<String, String> headers = new HashMap<>();
    private static final String HTTP_SUCCESS_CODE = "200";

    private Context OkHttpmContext;
    private String sm2_root_pem="sm2_root.pem";

    public SDCADownLoadDataThreadOkHttp(Context context, String mRequestMethod, Class mObject) {
        this.mRequestMethod = mRequestMethod;
        this.mObject = mObject;
        this.OkHttpmContext=context;
        httpConn=new MyHttpUlrConnectionOkHttp(context);
    }

    public void addHeaders(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Replaces the whole map, so headers added earlier are dropped; after setHeaders(null), a
     * later addHeaders throws NullPointerException, while postJson just skips headers.
     */
    public SDCADownLoadDataThreadOkHttp setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public SDCADownLoadDataThreadOkHttp setUrl(String mURL) {
        this.mUrl = mURL;
        return this;
    }

    public SDCADownLoadDataThreadOkHttp addParams(String mParams) {
        this.mParams = mParams;
        return this;
    }

    public SDCADownLoadDataThreadOkHttp setHandler(Handler mHandler) {
        this.mHandler = mHandler;
        return this;
    }

    private void sendMessage(int what, Object obj) {
        if (mHandler != null) {
            Message message = new Message();
            message.what = what;
            message.obj = obj;
            mHandler.sendMessage(message);
        }
    }

    /**
     * All setters must be called before start(), because run reads the fields on the worker
     * thread.
     */
    @Override
    public void run() {
        getResult(postJson());
    }

    /**
     * The method is matched case-insensitively against "get" and "post", and params are sent only
     * for POST; any other method leaves rsp null, which getResult reports as 191 with 0X00500000.
     */
    private String[] postJson() {
        String[] rsp = null;
        if (GET_WAY.equalsIgnoreCase(mRequestMethod)) {
            if (headers != null && headers.size() > 0) {
                httpConn.setHeaders(headers);
            }
            rsp = httpConn.get(mUrl);
        }
        if (POST_WAY.equalsIgnoreCase(mRequestMethod)) {
            if (headers != null && headers.size() > 0) {
                httpConn.setHeaders(headers);
            }
            rsp = httpConn.post(mUrl, mParams);
        }
        return rsp;
    }

    private void getResult(String[] result) {
        String rspCode;
        String rspJson;
        try {
            Gson gson = new Gson();
            // A null array, or a null or empty first or second element, all lead to the same 191
            // message.
            if (result == null || result[0] == null || result[1] == null || TextUtils.isEmpty(result[0]) || TextUtils.isEmpty(result[1])) {

                sendMessage(191, "0X00500000");
                return;
            }

            rspCode = result[0];
            rspJson = result[1];
            //直接通过header code判断
            if (HTTP_SUCCESS_CODE.equals(rspJson)) {
                // Message 190 is sent when the second element equals "200", and it carries the
                // first element; e.g. {"abc","200"} posts 190 with "abc", while {"abc","404"}
                // posts 191 with 0X00530000.
                sendMessage(190, rspCode);
            } else {
                sendMessage(191, "0X00530000");
            }
        } catch (Exception ex) {

            // Any exception here, for example from a one-element array when result[1] is read,
            // ends as 191 with 0X00510000 instead of escaping run.
            ex.printStackTrace();
            sendMessage(191, "0X00510000");
        }
    }
}
