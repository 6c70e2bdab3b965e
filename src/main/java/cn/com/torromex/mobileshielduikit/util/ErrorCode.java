/*
 * Maps the name of a missing request field to an error code and a user-facing message.
 * ParamValidator calls both lookups with the same field name when a required value is null or
 * empty. The code lookup groups some fields under one code, while the message lookup names each
 * field apart.
 */
package cn.com.torromex.mobileshielduikit.util;

/**
 * 错误码匹配类，根据缺失字段匹配对应的错误码和提示信息
 *
 */
public class ErrorCode {
    /**
     * Codes are plain string constants. Of them, the two lookups below return only USERNAME_EMPTY,
     * PIN_EMPTY, SIGN_ORI_EMPTY, PLAIN_TEXT_EMPTY, CIPHER_TEXT_EMPTY and INVALID_PARAMS.
     */
    public static final String SDK_NOT_INITIALIZED = "0X3000001";
    public static final String INVALID_PARAMS = "0X3000002";
    public static final String USERNAME_EMPTY = "0X3000003";
    public static final String PIN_EMPTY = "0X3000004";
    public static final String REGISTER_INFO_MISSING = "0X3000005";
    public static final String SIGN_ORI_EMPTY = "0X3000006";
    public static final String PLAIN_TEXT_EMPTY = "0X3000007";
    public static final String CIPHER_TEXT_EMPTY = "0X3000008";
    public static final String OLD_NEW_PIN_EMPTY = "0X3000009";
    public static final String NETWORK_ERROR = "0X3000010";
    public static final String SDK_OPERATION_FAILED = "0X3000011";
    public static final String PIN_CHECK_FAILED = "0X3000012";
    public static final String USER_NOT_EXIST = "0X3000013";
    public static final String PIN_NOT_FOUND = "0X3000014";
    public static final String USER_CANCELLED = "0X3000015";
    /**
     * 获取缺失字段对应的错误码
     * @param field 缺失字段名
     * @return 错误码
     */
    public static String getErrorCodeByField(String field) {
        // The field must not be null, because a switch on a null String throws
        // NullPointerException. The three PIN fields share PIN_EMPTY. Any field without its own
        // case, such as companyId or key, gets INVALID_PARAMS.
        switch (field) {
            case "username":
                return USERNAME_EMPTY;
            case "pin":
            case "oldPin":
            case "newPin":
                return PIN_EMPTY;
            case "signOri":
                return SIGN_ORI_EMPTY;
            case "plain":
                return PLAIN_TEXT_EMPTY;
            // signResult is the input of the DEC actions in ParamValidator, so an empty one
            // reports CIPHER_TEXT_EMPTY.
            case "signResult":
                return CIPHER_TEXT_EMPTY;
            default:
                return INVALID_PARAMS;
        }
    }

    /**
     * 获取缺失字段对应的错误提示信息
     * @param field 缺失字段名
     * @return 错误提示
     */
    public static String getErrorMessageByField(String field) {
        // This switch covers more fields than the code lookup, so two fields can share a code but
        // still get different messages. For example, oldPin and newPin both give PIN_EMPTY but
        // have their own texts.
        switch (field) {
            case "username":
                return "用户名不能为空";
            case "pin":
                return "PIN码不能为空";
            case "oldPin":
                return "旧PIN码不能为空";
            case "newPin":
                return "新PIN码不能为空";
            case "signOri":
                return "签名原文不能为空";
            case "plain":
                return "加密原文不能为空";
            case "signResult":
                return "解密内容不能为空";
            case "companyId":
                return "公司ID不能为空";
            case "companySecret":
                return "公司密钥不能为空";
            case "address":
                return "地址不能为空";
            case "ip":
                return "IP不能为空";
            case "dn":
                return "DN不能为空";
            case "signCert":
                return "签名证书不能为空";
            case "encCert":
                return "加密证书不能为空";
            case "encPrivate":
                return "加密私钥不能为空";
            case "key":
                return "缓存Key不能为空";
            case "value":
                return "缓存Value不能为空";
            default:
                // Fields not listed get their raw name in front of the suffix. For example,
                // operationType, which CERTBUSI_CLOSE_WEB_CA requires, gives "operationType不能为空".
                return field + "不能为空"; // 兜底提示
        }
    }
}
