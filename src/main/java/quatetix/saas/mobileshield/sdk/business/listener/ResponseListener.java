/*
 * Server response callback. onSuccess gets an untyped Object that the caller must cast, and
 * onFailure gets only the Data part of a SocketResponseForm.
 */
package quatetix.saas.mobileshield.sdk.business.listener;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;

/**
 * 服务器应答回调：成功时带回解析后的应答对象，失败时带回应答的Data部分
 */
public interface ResponseListener {
    void onSuccess(Object result);

    void onFailure(SocketResponseForm.SocketResponseData response);
}
