/*
 * Shared constants for the SDK: algorithm type names, a default DN, default port, host and
 * timeout, SignV defaults, library save names, request command words, result codes and error
 * message texts. Every member is a public static final literal, so it is a compile-time constant.
 * Callers inline these values and must be recompiled after any change here.
 */
package quatetix.saas.mobileshield.sdk.business.data;

public class LocalConstants {

    // app对应算法类型
    public static final String ALGORITHM_TYPE_SM2 = "SM2";
    public static final String ALGORITHM_TYPE_RSA = "RSA";

    //sdk版本
    public static final String SDK_VERSION = "SM2&RSA SEGMENT : 1.0.17 ";

    //默认dn
    public static final String DEFAULT_DN = "C=CN,L=test,OU=test,CN=test";

    /**
     * The port, host and timeout are raw values that nothing here validates, so a changed port
     * must still fall within 0 to 65535.
     */
    public static final int DEFAULT_PORT = 14000;
    public static final String DEFAULT_URL = "203.0.113.42";
    public static final int SOCKET_TIME_OUT = 20000;
    public static final String CLIENT_KEY_MM = "CLIENT_KEY_PLACEHOLDER";
    public static final String SIGN_V_CERT = "";    //签名证书
    public static final String SIGN_V_SIGNATURE = "";   //签名值
    public static final String SIGN_V_SIGN_ALGORITHM = "";  //签名算法
    public static final String SALT = "0";  //offset

    /**
     * The two save names differ, so SM2 and RSA material are stored under separate names.
     */
    public static final String SM2_LIB_NAME = "SM2Partition"; //sm2证书生成lib保存名
    public static final String RSA_LIB_NAME = "RSAPartition";  //rsa证书生成lib保存名

    /**
     * The command words below are exact strings. Java String equality is case-sensitive, and the
     * set mixes styles such as changePin, checkPin and ResetPin, so copy each value exactly.
     */
    public static final String DEC_ENV_GLD_COMMAND = "DEC_ENV_GLD";
    public static final String DEC_ENV_BX_COMMAND = "DEC_ENV_BX";
    public static final String BAT_DEC_Data_BX_COMMAND = "BAT_DEC_Data_BX";         //批量解密
    public static final String SIGN_COMMAND = "Sign";                               //签名请求
    public static final String DEC_DATA_COMMAND = "DataDec";                        //服务器解密
    public static final String DEC_DATA_START_SERVER_COMMAND = "DataDecServer";     //特殊解密
    public static final String QUERY_USER_BYUDID = "QueryUserByUdid";               //查询用户是否存在
    public static final String CHANGE_PIN_COMMAND = "changePin";
    public static final String LOGOUT_CERT_COMMAND = "CertRevoke";
    public static final String UPDATE_CERT_COMMAND = "CertUpdate";
    //证书吊销和更新
    public static final String RevokeCertSWCA = "RevokeCertSWCA";
    public static final String UpdateCertSWCA = "UpdateCertSWCA";
    public static final String RegistCertUserInfoSWCA = "RegistCertUserInfoSWCA";
    public static final String GENCERT_FJJH = "GenCert_fjjh";
    public static final String GEN_KEY_CERT = "RegistCert";

    public static final String SIGN_WITH_TOKEN_COMMAND = "SignWithToken";          //token签名
    public static final String CHECK_PIN_COMMAND = "checkPin";                      //校验密码
    /**
     * 获取系统时间口令
     */
    public static final String SYSTEMTIME_COMMAND = "systemTime";
    public static final String CHECKTOP_COMMAND = "checkTOTP";
    /**
     * 证书生成后签名验证
     */
    public static final String SIGN_VERIFY_COMMAND = "Verify";
    /**
     * 重置PIN
     */
    public static final String RESET_PIN_COMMAND = "ResetPin";
    /**
     * GEN_CERT and UPDATE_CERT both hold GenCert, so a command compared against them cannot tell
     * the two apart.
     */
    public static final String GEN_CERT = "GenCert";

    public static final String GenCert_UserInfo = "GenCertSWXA";


    /**
     * 重复申请证书
     */
    public static final String UPDATE_CERT = "GenCert";
    public static final String DEC_GB_ENV_COMMAND = "DecGBEnvByServer";
    public static final String GETTOKEN_COMMAND = "GetToken";
    /**
     * These two result ints differ by one and are separate from the string RIGHT, which holds OK.
     */
    public static final int NET_RESULT_ERROR = 100000;
    public static final int NET_RESULT_SUCCESS = 100001;
    public static final String REGISTER_COMMAND = "Register";
    public static final String RIGHT = "OK";
    /**
     * 离线签名
     */
    public static final String IMPORT_P10 = "ImportP10";
    public static final String PLAINTEXT_ALG_LENGTH_MATCH_ERROR = "algorithm length and plaintext length does not match.";
    /**
     * Ends with a colon and a space so that a length can be appended directly, giving for example
     * "wrong plaintext length: 33".
     */
    public static final String PLAINTEXT_LENGTH_ERROR = "wrong plaintext length: ";


}
