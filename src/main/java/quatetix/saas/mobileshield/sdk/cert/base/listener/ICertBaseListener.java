package quatetix.saas.mobileshield.sdk.cert.base.listener;

/**
 * 证书操作回调的公共父接口；各CA的回调接口在此之上定义自己的成功、失败方法
 */
public interface ICertBaseListener {
}
