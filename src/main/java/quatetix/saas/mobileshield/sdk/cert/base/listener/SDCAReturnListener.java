/*
 * Callback that receives an untyped result object for success or for error.
 */
package quatetix.saas.mobileshield.sdk.cert.base.listener;

public interface SDCAReturnListener {

    void onError(Object o);

    void onSuccess(Object o);
}
