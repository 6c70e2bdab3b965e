package quatetix.saas.mobileshield.sdk.cert.sdca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * 山东CA证书请求参数
 */
public class SDCACertRequest extends BaseRequestData {
}
