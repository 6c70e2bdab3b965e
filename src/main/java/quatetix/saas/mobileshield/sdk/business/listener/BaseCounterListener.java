package quatetix.saas.mobileshield.sdk.business.listener;

/**
 * Callback for a count query; the maximum arrives as a String while the current count is an int,
 * so callers must parse it before comparing.
 */
public interface BaseCounterListener {

    /**
     * 请求成功
     *
     * @param keypairCount    用户共创建了多少密钥对
     * @param keypairMaxCount 用户可创建的极限密钥对
     */
    void onSuccess(int keypairCount, String keypairMaxCount);

    void onError(int code, String msg);
}
