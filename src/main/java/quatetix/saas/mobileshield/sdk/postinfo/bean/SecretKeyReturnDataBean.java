package quatetix.saas.mobileshield.sdk.postinfo.bean;

/**
 * http方式访问协同签名服务时的应答类型
 */
public class SecretKeyReturnDataBean extends BaseData{
}
