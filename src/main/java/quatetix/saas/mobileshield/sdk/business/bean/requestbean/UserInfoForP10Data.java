package quatetix.saas.mobileshield.sdk.business.bean.requestbean;

import java.io.Serializable;

/**
 * 使用P10信息申请证书（GenCert_fjjh）时，随请求一起发送的用户信息。
 * 由调用方填好后原样序列化进请求的certData字段。
 */
public class UserInfoForP10Data implements Serializable {
}
