package quatetix.saas.mobileshield.sdk.business.listener;

/**
 * Callback whose success handler may throw, so the caller invoking onSuccess must be ready to
 * catch an Exception.
 */
public interface BaseListener {
    /**
     * 请求成功
     * @param data response的json中的data字段中的内容
     */
    void onSuccess(String data) throws Exception;

    /**
     * 请求失败
     * @param message 错误信息
     */
    void onError(String message);
}
