package quatetix.saas.mobileshield.sdk.postinfo.bean;

import java.io.Serializable;

/**
 * 管理端应答的公共父类；结果码errCode由下载线程直接从应答JSON中判断
 */
public class BaseData implements Serializable{
}
