package quatetix.saas.mobileshield.sdk.business.bean.requestbean;

import java.io.Serializable;

/**
 * 批量解密（BAT_DEC_Data_BX）中的一个数字信封，请求和应答中都以列表传递，内容由调用方和服务器给定
 */
public class BxCipherDecObj implements Serializable {
}
