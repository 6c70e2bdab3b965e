package quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody;

import java.io.Serializable;

/**
 * 注册信息
 */
public class BusRegisterBean implements Serializable {
    public String loginid;      //用户名
    public String passwd;       //密码
    public String comname;      //公司名称
    public String email;        //邮箱
    public String phone;        //手机号
}
