package quatetix.saas.mobileshield.sdk.business.listener;

/**
 * Callback that returns the data field and the cert field of one response together in a single
 * call.
 */
public interface SignAndCertListener {
    /**
     * 请求成功
     * @param data response的json中的data字段中的内容
     * @param cert response的json中的cert字段中的内容
     */
    void onSuccess(String data, String cert);

    /**
     * 请求失败
     * @param message 错误信息
     */
    void onError(String message);
}
