/*
 * Callback passed to both PostModel.getCert overloads. onSuccess receives a CertInfoDataBean.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;

public interface ICertInfoReturnListener extends IBaseListener{
    /**
     * @param bean 证书信息
     */
    void onSuccess(CertInfoDataBean bean);
}
