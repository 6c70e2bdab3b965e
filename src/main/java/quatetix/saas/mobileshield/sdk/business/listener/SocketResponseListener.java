/*
 * Callback receiving a socket request's outcome, either an untyped result or the error response.
 */
package quatetix.saas.mobileshield.sdk.business.listener;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;

public interface SocketResponseListener {
    void onSuccess(Object data);
    void onError(SocketResponseForm.SocketResponseData response);
}
