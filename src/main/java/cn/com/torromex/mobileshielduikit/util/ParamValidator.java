/*
 * Checks that a RequestParams object holds the fields a named action needs. A static table maps
 * each action name to its required field names. validate reads those fields by reflection in table
 * order and stops at the first value that is null, an empty String, or a String PIN shorter than
 * six characters. It reports that failure through the optional callback, using ErrorCode's lookups
 * or a fixed PIN-length message, and returns false. Actions missing from the table always pass.
 */
package cn.com.torromex.mobileshielduikit.util;

import android.text.TextUtils;

import cn.com.torromex.mobileshielduikit.entity.RequestParams;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ParamValidator {
    /**
     * The table is filled once in the static block and only read afterwards. Keys must match
     * action strings exactly, spelling included, such as "DUN_P1_SING_CA". Values must match field
     * names declared on RequestParams.
     */
    private static final Map<String, String[]> REQUIRED_PARAMS = new HashMap<>();

    static {
        // 附加功能
        REQUIRED_PARAMS.put("SAVE_CACHE_CA", new String[]{"key", "value"});
        REQUIRED_PARAMS.put("READ_CACHE_CA", new String[]{"key"});
        REQUIRED_PARAMS.put("REMOVE_CACHE_CA", new String[]{"key"});

        // 初始化功能
        REQUIRED_PARAMS.put("DUN_INIT_CA", new String[]{"companyId", "companySecret"});
        REQUIRED_PARAMS.put("DUN_CONFIG_ADDRESS_CA", new String[]{"address", "ip"});

        // 用户信息
        REQUIRED_PARAMS.put("DUN_ISREGISTER_CA", new String[]{"username"});
        REQUIRED_PARAMS.put("DUN_REGISTER_CA", new String[]{"username"});
        REQUIRED_PARAMS.put("DUN_APPLY_CERT_CA", new String[]{"username", "pin"});
        REQUIRED_PARAMS.put("DUN_APPLY_CERT_NOREG_CA", new String[]{"username", "pin"});
        REQUIRED_PARAMS.put("DUN_IMPORT_CERT_CA", new String[]{"username", "signCert"});

        // 签名相关
        REQUIRED_PARAMS.put("DUN_P1_SING_CA", new String[]{"username", "pin", "signOri"});
        REQUIRED_PARAMS.put("DUN_P7_SING_CA", new String[]{"username", "pin", "signOri"});
        REQUIRED_PARAMS.put("DUN_CHANGE_PIN_CA", new String[]{"username", "oldPin", "newPin"});
        REQUIRED_PARAMS.put("DUN_CHECK_PIN_CA", new String[]{"username", "oldPin"});
        REQUIRED_PARAMS.put("DUN_SAVE_PIN_CA", new String[]{"username", "pin"});
        REQUIRED_PARAMS.put("DUN_GET_PIN_CA", new String[]{"username"});
        REQUIRED_PARAMS.put("DUN_CLEAR_PIN_CA", new String[]{"username"});
        REQUIRED_PARAMS.put("DUN_GET_CERT_CA", new String[]{"username"});
        REQUIRED_PARAMS.put("DUN_GET_CERT_INFO_CA", new String[]{"username"});
        REQUIRED_PARAMS.put("DUN_ENC_CERT_ENC_CA", new String[]{"username", "plain"});
        REQUIRED_PARAMS.put("DUN_ENC_CERT_DEC_CA", new String[]{"username", "signResult", "pin"});
        REQUIRED_PARAMS.put("DUN_SIGN_CERT_ENC_CA", new String[]{"username", "plain"});
        REQUIRED_PARAMS.put("DUN_SIGN_CERT_DEC_CA", new String[]{"username", "signResult", "pin"});
        // operationType and signData have no message case in ErrorCode, so they get the fallback
        // message and INVALID_PARAMS.
        REQUIRED_PARAMS.put("CERTBUSI_CLOSE_WEB_CA", new String[]{"operationType"});
        REQUIRED_PARAMS.put("CERTBUSI_SIGN_COMPLETED_CA", new String[]{"signData"});
        
       //批量签名相关
        REQUIRED_PARAMS.put("DUN_BATCH_P7_SIGN_CA", new String[]{"username", "pin"});
    }

    /**
     * 参数校验回调接口
     */
    public interface ValidationCallback {
        /**
         * 校验失败回调
         * @param errorCode 错误码
         * @param errorMsg 错误信息
         */
        void onValidationFailed(String errorCode, String errorMsg);
    }

    /**
     * 校验请求参数
     * @param action 操作类型
     * @param params 请求参数
     * @param callback 校验失败回调（可为null）
     * @return 是否校验通过（true=通过，false=失败）
     */
    public static boolean validate(String action, RequestParams params, ValidationCallback callback) {
        // A null action, or any action not in the table, finds no entry and passes.
        String[] requiredFields = REQUIRED_PARAMS.get(action);
        if (requiredFields == null) {
            return true; // 无需校验的操作
        }
        // The order within each array decides which failure is reported. For DUN_ENC_CERT_DEC_CA
        // with both signResult and pin empty, only signResult is reported.
        for (String field : requiredFields) {
            Object value = getFieldValue(params, field);
            // Null also comes from a field name RequestParams does not declare, or from a null
            // params. In both cases the reflective read throws, so the first required field fails
            // as missing.
            if (value == null) {
                String errorCode = ErrorCode.getErrorCodeByField(field);
                String errorMsg = ErrorCode.getErrorMessageByField(field);
                if (callback != null) {
                    callback.onValidationFailed(errorCode, errorMsg);
                }
                return false;
            }
            // Non-String values only need to be non-null to pass.
            if (value instanceof String && TextUtils.isEmpty((String) value)) {
                String errorCode = ErrorCode.getErrorCodeByField(field);
                String errorMsg = ErrorCode.getErrorMessageByField(field);
                if (callback != null) {
                    callback.onValidationFailed(errorCode, errorMsg);
                }
                return false;
            }
            // The length check runs only after the emptiness checks. So "12345" as pin is reported
            // with INVALID_PARAMS and the fixed message, not with PIN_EMPTY.
            if (("pin".equals(field) || "oldPin".equals(field) || "newPin".equals(field))
                    && value instanceof String && ((String) value).length() < 6) {
                if (callback != null) {
                    callback.onValidationFailed(ErrorCode.INVALID_PARAMS, "PIN码长度至少为6位");
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 反射获取字段值
     * @param params 请求参数实体
     * @param fieldName 字段名
     * @return 字段值（不存在或为null时返回null）
     */
    private static Object getFieldValue(RequestParams params, String fieldName) {
        try {
            // getDeclaredField finds only fields declared on RequestParams itself, not inherited
            // ones.
            Field field = RequestParams.class.getDeclaredField(fieldName);
            // Makes private fields readable; any exception from lookup or access is turned into
            // null below.
            field.setAccessible(true);
            return field.get(params);
        } catch (Exception e) {
            return null;
        }
    }
}
