package quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody;

import java.io.Serializable;

/**
 * 注册信息（PostModel.register(BusRegisterBean, ...)的参数）
 */
public class BusRegisterBean implements Serializable {
}
