/*
 * Delivers a key string from register, changePassword, saveSignInfo or getSecretKey1.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

public interface ISecretKeyListener extends IBaseListener{
    /**
     * @param secretKey 密钥
     */
    void onSuccess(String secretKey);
}
