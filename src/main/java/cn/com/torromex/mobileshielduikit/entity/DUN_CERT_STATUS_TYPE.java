package cn.com.torromex.mobileshielduikit.entity;

public enum DUN_CERT_STATUS_TYPE {
    NO_KEY,//没有Key
    NO_CERT,//没有证书
    CERT_EXPIRED,//证书过期
    NETOROTHERERROR,//网络或者其他错误
    /**
     * State before any check has run.
     */
    DEFAULT, //初始默认状态
}
