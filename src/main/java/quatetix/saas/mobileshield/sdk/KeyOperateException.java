/*
 * Checked exception that carries only a message for failed key operations.
 */
package quatetix.saas.mobileshield.sdk;

/**
 * 密钥操作异常
 */
public class KeyOperateException extends Exception {
    public KeyOperateException(String message) {
        super(message);
    }
}
