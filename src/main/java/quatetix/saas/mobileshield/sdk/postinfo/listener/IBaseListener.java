/*
 * Failure callback for management-server requests, given the download thread's error string.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

public interface IBaseListener {
    /**
     * @param errorCode 错误码
     */
    void onError(String errorCode);
}
