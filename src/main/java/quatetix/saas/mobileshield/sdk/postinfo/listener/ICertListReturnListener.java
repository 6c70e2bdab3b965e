/*
 * Callback for both PostModel.getCertInfo overloads, delivering a CertBaseDataBean on success.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;

public interface ICertListReturnListener extends IBaseListener{
    void onSuccess(CertBaseDataBean certBaseDataBean);
}
