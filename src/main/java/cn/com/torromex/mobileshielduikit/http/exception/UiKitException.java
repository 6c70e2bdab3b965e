/*
 * Runtime exception that carries a string error code next to its message, read back through
 * getCode.
 */
package cn.com.torromex.mobileshielduikit.http.exception;

/**
 * UI Kit 异常：带错误码（如 "0X00320000"）的运行时异常
 */
public class UiKitException extends RuntimeException {
    private final String code;

    public UiKitException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
