/*
 * Data part of a certificate operation. It adds to BaseData the SM3 value of the PIN, the
 * certCommand string that picks the operation, and CA-specific parameters typed as
 * BaseRequestData.
 */
package quatetix.saas.mobileshield.sdk.cert.base.bean;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * 证书操作请求的Data部分：command为CertOperate，certCommand区分具体操作
 */
public class CertRequest extends BaseData {
    public String pin;                  //用户口令的SM3值
    public String certCommand;          //证书操作命令
    public BaseRequestData certData;    //第三方CA参数
}
