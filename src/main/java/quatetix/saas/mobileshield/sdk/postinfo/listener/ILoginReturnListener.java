/*
 * Data-free success callback for login, register and similar PostModel calls. onSuccess may throw.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

public interface ILoginReturnListener extends IBaseListener{
    void onSuccess() throws Exception;
}
