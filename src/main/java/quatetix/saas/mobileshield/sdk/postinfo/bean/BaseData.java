package quatetix.saas.mobileshield.sdk.postinfo.bean;

import java.io.Serializable;

/**
 * 管理端应答的公共字段：errCode为"0X01000000"表示成功
 */
public class BaseData implements Serializable{
    public String errCode;
    public String msg;
}
