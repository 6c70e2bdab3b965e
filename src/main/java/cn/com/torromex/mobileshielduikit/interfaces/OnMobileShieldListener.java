package cn.com.torromex.mobileshielduikit.interfaces;

/**
 * Callbacks for the sign and certificate flows. Error codes are strings, so compare them as text.
 */
public interface OnMobileShieldListener {

    /**
     * 返回
     *
     * @param request
     * @param signSuccess 是否签名或申请证书成功
     */
    void onBack(String request, boolean signSuccess);
    /**
     * 签名成功
     *
     * @param signValue 签名值
     */
    void onSignSuccess(String signValue);

    /**
     * 申请证书成功
     *
     * @param cert
     */
    void onApplyCertSuccess(String cert);


    /**
     * 失败
     *
     * @param code
     * @param error
     */
    void onError(String code, String error);

}
