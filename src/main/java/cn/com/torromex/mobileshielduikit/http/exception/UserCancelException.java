/*
 * Unchecked exception signalling a user cancellation, with a fixed message.
 */
package cn.com.torromex.mobileshielduikit.http.exception;

/**
 * 用户取消异常
 */
public class UserCancelException extends RuntimeException {
    public UserCancelException() {
        super("用户取消");
    }
}
