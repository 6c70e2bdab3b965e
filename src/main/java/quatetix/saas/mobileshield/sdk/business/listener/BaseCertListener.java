/*
 * Certificate request callback. Both outcomes receive a CUSCertResponseData, so an error is read
 * from its errorCode and errorMsg.
 */
package quatetix.saas.mobileshield.sdk.business.listener;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;

/**
 * 证书申请回调，成功和失败都带回同一种证书应答
 */
public interface BaseCertListener {
    void onCertSuccess(CUSCertResponseData data);

    void onCertError(CUSCertResponseData data);
}
