/*
 * Runtime exception carrying a numeric error code beside its message; the one-argument constructor
 * sets the code to -1.
 */
package cn.com.torromex.http.exception;

/**
 * 接口异常：在 Converter 和 RxJava 中抛出，消息直接展示给用户
 */
public class ApiException extends RuntimeException {
    /**
     * 未给出错误码时的值
     */
    private static final int UNKNOWN = -1;

    private final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public ApiException(String msg) {
        this(UNKNOWN, msg);
    }

    public int getCode() {
        return code;
    }
}
