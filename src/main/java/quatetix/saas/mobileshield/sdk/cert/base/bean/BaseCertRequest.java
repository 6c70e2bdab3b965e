/*
 * Certificate operation request with a single Data field typed as BaseData, so any subclass of
 * BaseData, such as CertRequest, can be placed in it.
 */
package quatetix.saas.mobileshield.sdk.cert.base.bean;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * 证书操作请求：{"Data":{...}}
 */
public class BaseCertRequest implements Serializable {
    public BaseData Data;
}
