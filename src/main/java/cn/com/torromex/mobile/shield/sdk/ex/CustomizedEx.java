/*
 * Contract for exceptions that expose a result code and a formatted message.
 */
package cn.com.torromex.mobile.shield.sdk.ex;

public interface CustomizedEx {
    String getCustomizedMsg();

    ResultCode getResultCode();
}
