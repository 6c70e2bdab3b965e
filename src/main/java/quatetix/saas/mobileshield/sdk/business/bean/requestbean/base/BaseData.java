/*
 * Holds the fields shared by several request payloads. The inner Data classes of the RSA
 * registration, SM2 registration and query-by-udid requests extend it and inherit every field,
 * with no checks on any of them.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.base;

public class BaseData {
    public String seqNumber;        //交易流水号
    public String udid;             //远程终端识别中属性之一
    public String companyId;        //公司ID
    public String appId;            //应用ID
    public String clientId;         //应用客户端ID
    public String token;            //远程终端登录后获得的token
    public String uid;              //远程终端登录后服务器获得用户标示
    public String phoneBrand;       //手机型号
    public String keyType;
    /**
     * Unset int fields read as 0, not null.
     */
    public int keyLen;
    public int randomLen;

    public String clientType;       //平台

    public String passwd;           //用户操作密码
    public String command;          //本次交易请求的命令字
    public String secretKey;
    public String username;         //用户名称
    public String userId;           //用户号码
}
