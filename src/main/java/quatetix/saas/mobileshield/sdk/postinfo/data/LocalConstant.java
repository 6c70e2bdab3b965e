/*
 * Holds static defaults for the server endpoint and for dynamic-password generation. It also holds
 * the JSON key names used for a result code and message, and the command strings that name each
 * server request.
 */
package quatetix.saas.mobileshield.sdk.postinfo.data;

public class LocalConstant {

    //默认请求IP
    public static final String DEFAULT_POST_REQUEST_IP = "http://203.0.113.10:9080/MobileShield/mobileshield.do";

    //默认返回数字位数
    public static final String DEFAULT_returnDigits = "8";

    //默认动态密码刷新时间
    public static final long DEFAULT_step = 30;

    //默认initialTime
    public static final long DEFAULT_initialTime = 0;

    //默认返回字段
    public static final String ERROR_CODE_KEY = "errCode";
    /**
     * errCode and msg are JSON key names, not values: one holds the result code and the other its
     * message.
     */
    public static final String ERROR_CODE_MSG = "msg";

    /********请求服务器的一系列命令************/
    public static final String DELETE_KEY_COMMAND = "delKey";
    public static final String GET_CERT_COMMAND = "getCert";
    public static final String CHANGE_PASSWORD_COMMAND = "changePass";
    public static final String GET_SIGN_INFO_LIST_COMMAND = "signinfo";
    public static final String SAVE_SIGN_INFO_COMMAND = "savesigninfo";
    public static final String REGISTER_SECRET_KEY_COMMAND = "regSecretKey";
    public static final String GET_SECRET_KEY_COMMAND = "getSecretKey";
    public static final String GET_CERT_INFO_COMMAND = "certinfo";
    public static final String RECORD_CERT_COMMAND = "updateCert";
    public static final String REGISTER_COMMAND = "register";
    public static final String LOGIN_COMMAND = "login";
    public static final String JUDGE_USER_EXIST_COMMAND = "verifyUser";
    public static final String RANDOM_COMMAND = "getRandom";
    public static final String GET_PUB_KEY_COMMAND = "getInfo";
    /**
     * Has the same value, "getInfo", as GET_PUB_KEY_COMMAND, so the command string alone does not
     * tell these two requests apart.
     */
    public static final String GET_PUB_KEY_ISOUT_COMMAND = "getInfo";
}
