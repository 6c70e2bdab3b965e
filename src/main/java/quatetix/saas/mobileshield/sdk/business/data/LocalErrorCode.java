/*
 * Return codes for Java-side processing, kept as hex-looking strings rather than numbers. They
 * form two families. The first uses an upper-case 0X prefix followed by eight digits ending in
 * 0000 and is grouped by module. The second uses a lower-case 0x prefix and covers request,
 * signing, verification, PIN, certificate, key and user results, including RIGHT_CODE. No two
 * constants share a value.
 */
package quatetix.saas.mobileshield.sdk.business.data;

/**
 * 存放java层处理返回码
 */
public class LocalErrorCode {

    /**
     * Codes are strings, so compare them with equals. Prefix case matters: 0X00100000 does not
     * equal 0x00100000.
     */
    public static final String SERVER_RETURN_NULL = "0X00100000";
    public static final String JSON_PARSE_ERROR = "0X00110000";                     //json  解析错误
    public static final String SERVER_RETURN_PUBLIC_KEY_EMPTY = "0X00200000";
    public static final String SERVER_RETURN_SIGN_RESULT_EMPTY = "0X00210000";
    public static final String LOCAL_SAVE_ERROR = "0X00300000";                     //本地保存文件失败
    public static final String LOCAL_PARSE_ERROR = "0X00310000";                    //本地key解析失败
    public static final String LOCAL_KEY_ERROR = "0X00320000";
    public static final String LOCAL_KEY_FAILURE_ERROR = "0X00330000";
    public static final String LOCAL_VERIFY_ERROR = "0X00340000";
    /**
     * The 0X004 codes are declared out of numeric order, with 0X00430000 listed before 0X00400000,
     * so go by value rather than position when adding one.
     */
    public static final String DATA_FORMAT_ERROR = "0X00430000";
    public static final String DATA_FORMAT_CONVERT_ERROR = "0X00440000";
    public static final String PADDING_ERROR = "0X00410000";
    public static final String BASE64_PARSE_ERROR = "0X00400000";
    public static final String UNDO_PADDING_ERROR = "0X00420000";
    public static final String FORMAT_RSA_PUBLIC_KEY_ERROR = "0X00700000";
    public static final String UNSUPPORTED_HASH_ALG_ERROR_OR_DN_ERROR = "0X00710000";
    public static final String MESSAGE_DIGEST_ERROR = "0X00720000";
    public static final String P10_ENCODED_ERROR = "0X00730000";
    //sm2加解密模块
    public static final String SM2_ENC_ERROR = "0X00810000";
    /**
     * Every SM2 code starts with 0X008, and its fifth digit runs from 1 through e, using
     * lower-case hex letters such as 0X008a0000. 0X008f0000 is not used in this file.
     */
    public static final String SM2_LOCAL_DEC_ERROR = "0X00820000";
    public static final String SM2_SERVER_DEC_ERROR = "0X00830000";
    public static final String SM2_COMBINE_DEC_ERROR = "0X00840000";
    public static final String SM3_HASH_ERROR = "0X00880000";
    public static final String SM2_RANDOM_GEN_ERROR = "0X00870000";
    public static final String SM2_KEY_GEN_ERROR = "0X00860000";
    public static final String SM2_SIGN_COMBINE_ERROR = "0X00850000";
    public static final String SM2_CERT_PARSE_ERROR = "0X00890000";
    public static final String SM2_P7FIT_ERROR = "0X008a0000";
    public static final String SM2_P7ENCODE_ERROR = "0X008b0000";
    public static final String SM2_KEY_TO_POINT_ERROR = "0X008c0000";
    public static final String SM2_POINT_TO_KEY_ERROR = "0X008d0000";
    public static final String SM2_ENC_KEY_DEC_DATA_ERROR = "0X008e0000";
    //RSA加解密模块
    public static final String RSA_ENC_ERROR = "0X00910000";
    /**
     * Every RSA code starts with 0X009, with fifth digits 1 through a. RSA key generation has no
     * code here; it uses GEN_RSA_KEY_ERROR in the 0x family.
     */
    public static final String RSA_LOCAL_DEC_ERROR = "0X00920000";
    public static final String RSA_SERVER_DEC_ERROR = "0X00930000";
    public static final String RSA_COMBINE_DEC_ERROR = "0X00940000";
    public static final String RSA_LOCAL_SIGN_ERROR = "0X00950000";
    public static final String RSA_COMBINE_SIGN_ERROR = "0X00960000";
    public static final String RSA_CERT_PARSE_ERROR = "0X00970000";
    public static final String RSA_P7FIT_ERROR = "0X00980000";
    public static final String RSA_P7ENCODE_ERROR = "0X00990000";
    public static final String RSA_ENC_KEY_DEC_DATA_ERROR = "0X009a0000";
    //对称密钥模块
    public static final String SYM_DEC_ERROR = "0X00a10000";
    /**
     * Symmetric-key codes start with 0X00a, with fifth digits 1, 2 and 3 taken.
     */
    public static final String UNSUPPORTED_SYM_KEY_TYPE = "0X00a20000";
    public static final String UNSUPPORTED_SYM_KEY_MODEL = "0X00a30000";
    /**
     * In the lower-case 0x family, the last two digits vary rather than the middle ones.
     */
    public static final String REQ_FORM_CODE_ERROR = "0x00000010";              //服务器请求表单错误
    public static final String DATA_LEN_CODE_ERROR = "0x00000011";              //数据长度不合法
    /**
     * RIGHT_CODE is all zeros after the prefix and is the one code whose name marks success.
     */
    public static final String RIGHT_CODE = "0x00000000";
    public static final String SM2_SIGN_CODE_ERROR = "0x00000030";          //sm2签名错误
    public static final String RSA_SIGN_CODE_ERROR = "0x00000031";          //rsa签名错误

    //错误码-验签模块
    public static final String SM2_VERIFY_CODE_ERROR = "0x00000040";          //sm2验签名错误
    public static final String RSA_VERIFY_CODE_ERROR = "0x00000041";          //rsa验签名错误

    //证书生成错误码

    public final static String CHECK_PIN_ERROR = "0x00000050";      //Pin校验失败

    public final static String CERT_GEN_ERROR = "0x00000060";

    public final static String CERT_UPDATE_ERROR = "0x00000061";

    public final static String CERT_REVOKE_ERROR = "0x00000062";

    //gen key cert
    public static final String P10_ERROR = "0x00000069";
    /**
     * The key-generation codes are declared apart but share the 0x0000002 range (SM2 ends in 20,
     * RSA in 21). They sit near P10_ERROR at 0x00000069 and the user-state codes ending in 70 and
     * 71.
     */
    public static final String GEN_RSA_KEY_ERROR = "0x00000021";
    public static final String USER_DONT_EXIST = "0x00000070";
    public static final String USER_LOCKED = "0x00000071";
    public static final String GEN_SM2_KEY_ERROR = "0x00000020";
}
