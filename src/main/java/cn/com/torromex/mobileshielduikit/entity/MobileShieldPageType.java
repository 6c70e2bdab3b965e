package cn.com.torromex.mobileshielduikit.entity;

/**
 * 页面类型
 */
public enum MobileShieldPageType
{
    /**
     * 证书申请页
     */
    certApply,
    /**
     * 用户中心
     */
    userCenter,
    /**
     * 签名页面
     */
    sign
}
