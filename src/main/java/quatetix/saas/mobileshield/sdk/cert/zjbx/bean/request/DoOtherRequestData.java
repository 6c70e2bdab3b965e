package quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * 证书有效性验证等其它操作的第三方CA参数
 */
public class DoOtherRequestData extends BaseRequestData {
}
