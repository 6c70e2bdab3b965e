package quatetix.saas.mobileshield.sdk.cert.base.bean;

import java.io.Serializable;

/**
 * 证书操作（CertOperate）中第三方CA参数的基类，由各CA的请求参数继承，作为请求的certData字段发送
 */
public class BaseRequestData implements Serializable {
}
