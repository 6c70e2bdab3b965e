package quatetix.saas.mobileshield.sdk.business.listener;

/**
 * Callback that delivers the issued certificate together with both halves of the SM2 key pair as
 * Strings.
 */
public interface GenCertZXListener {
    /**
     * 请求成功
     *
     * @param certificate 根据CSR生成的证书
     * @param sm2PriKey sm2私钥
     * @param sm2PubKey sm2公钥
     */
    void onSuccess(String certificate, String sm2PriKey, String sm2PubKey);

    /**
     * 请求失败
     *
     * @param message 错误信息
     */
    void onError(String message);
}
