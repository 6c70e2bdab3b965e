package cn.com.torromex.mobile.shield.sdk.entity;

/**
 * 申请证书时的新增/补办选择方式
 */
public enum SCCA_DUN_ADDMAKEUP_ALERT {
    /**
     * 弹框，可选新增或补办
     */
    SCCA_DUN_ADDMAKEUP_ALERT_DEFALUT,
    /**
     * 弹框，只有新增
     */
    SCCA_DUN_ADDMAKEUP_ALERT_ADD,
    /**
     * 弹框，只有补办
     */
    SCCA_DUN_ADDMAKEUP_ALERT_MAKEUP,
    /**
     * 不弹框，直接申请
     */
    SCCA_DUN_ADDMAKEUP_ALERT_NONE
}
