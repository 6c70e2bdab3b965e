/*
 * Callbacks that receive a request's response data on success, or its error object on failure.
 */
package quatetix.saas.mobileshield.sdk.cert.sdca.listener;

import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;

public interface HGCertBaseListener extends ICertBaseListener {
    void onReqSuccess(Object responseData);
    void onReqError(Object responseError);
}
