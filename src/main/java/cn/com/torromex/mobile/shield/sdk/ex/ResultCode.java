/*
 * Lists error categories, each pairing a hex-style code string with a default message, and renders
 * them as JSON text. get looks up a constant by its code string. toString(msg) builds an object
 * with errorCode and message keys.
 */
package cn.com.torromex.mobile.shield.sdk.ex;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 结果状态码。
 */
public enum ResultCode {
    param_error("0x0001", "参数错误"),
    network_error("0x0002", "网络请求出错"),
    server_error("0x0003", "服务器出错"),
    sdk_error("0x0004", "sdk调用出错"),
    sdk_init("0x0005", "sdk初始化出错"),
    response_data("0x0006", "响应数据解析失败"),

    unknown("0x0007", "程序异常");


    String val;
    String msg;

    ResultCode(String val, String msg) {
        this.val = val;
        this.msg = msg;
    }

    public String val() {
        return val;
    }

    public String msg() {
        return msg;
    }

    public static ResultCode get(String val) {
        for (ResultCode rc : values()) {
            if (rc.val().equals(val)) return rc;
        }
        // A code that matches no constant throws a RuntimeException instead of returning a
        // default.
        throw new RuntimeException("unknow ResultCode --> val : " + val.toString());
    }

    public String toString(String msg) {
        try {
            JSONObject retJson = new JSONObject();
            retJson.put("errorCode", this.val);
            // A null or empty msg falls back to the constant's own text, so sdk_error with ""
            // gives message "sdk调用出错".
            retJson.put("message", TextUtils.isEmpty(msg) ? this.msg : msg);
            return retJson.toString();
        } catch (Exception e) {
            // Any JSON failure yields an empty string instead of propagating.
            return "";
        }
    }

    @Override
    public String toString() {
        return toString("");
    }
}
