package quatetix.saas.mobileshield.sdk.business.listener;

import java.util.HashMap;

/**
 * 批量签名回调
 */
public interface BatchSignListener {
    /**
     * 批量签名成功
     * @param signatures 待签名数据的序号（"0"、"1"…）与签名值的对应
     */
    void onSuccess(HashMap<String, String> signatures);

    /**
     * 批量签名失败
     * @param code 出错的序号或错误码
     * @param message 错误信息
     */
    void onError(int code, String message);
}
