package quatetix.saas.mobileshield.sdk.postinfo.bean;

/**
 * 签名信息列表（signinfo命令）的应答
 */
public class SignInfoListDataBean extends BaseData{
}
