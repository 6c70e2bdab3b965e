/*
 * Callback for batch envelope decryption: onSuccess gets an untyped List of results, and onError
 * gets a message.
 */
package quatetix.saas.mobileshield.sdk.business.listener;

import java.util.List;

/**
 * 批量数字信封解密回调
 */
public interface BXBatchEncKeyDecListener {
    /**
     * @param result 每个信封解出的结果
     */
    void onSuccess(List result);

    void onError(String message);
}
