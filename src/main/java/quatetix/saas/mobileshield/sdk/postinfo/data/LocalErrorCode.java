/*
 * Defines the string result codes used with the server. The first group covers success and
 * account, certificate, company, empty-info, empty-parameter and algorithm-type outcomes. The
 * second group, 0X00500000 to 0X00530000, reports a command's returned result as empty, malformed,
 * non-standard or carrying a wrong code. SUCCESS is "0X01000000", which is not the "0" status that
 * EncData's success builders set, so the two result schemes must not be compared with each other.
 */
package quatetix.saas.mobileshield.sdk.postinfo.data;

/**
 * All values are uppercase-prefixed hex-style strings held as String constants, not numbers.
 */
public class LocalErrorCode {

    //处理成功
    public static final String SUCCESS = "0X01000000";
    //用户不存在
    public static final String USER_DO_NOT_EXIST = "0X02000000";
    //用户审核中
    public static final String USER_EXAMINING = "0X03000000";
    //证书错误
    public static final String CERT_INCORRECT = "0X04000000";
    //证书不存在
    public static final String CERT_NOT_EXIST = "0X05000000";
    //企业禁用
    public static final String COMPANY_NOT_USE = "0X06000000";
    //用户禁用
    public static final String USER_IS_FROZEN = "0X07000000";
    //用户已存在
    public static final String USER_EXIST = "0X08000000";
    //获取info模块传递的信息为空
    public static final String INFO_IS_EMPTY_OR_NULL = "0X14000000";
    //参数有空
    public static final String CAN_SHU_IS_NULL = "0X15000000";
    //算法类型错误
    public static final String KEY_TYPE_IS_ERROR = "0X16000000";

    /********给服务器返回指定命令结果********/
    //指令返回结果为空
    public static final String RETURN_RESULT_EMPTY = "0X00500000";
    //指令返回结果格式错误
    public static final String RETURN_RESULT_FORMAT_WRONG = "0X00510000";
    //指令返回结果标准不统一
    public static final String RETURN_RESULT_FORMAT_STANDARD_WRONG = "0X00520000";
    //指令返回错误码错误
    public static final String RETURN_RESULT_CODE_WRONG = "0X00530000";
}
