package cn.com.torromex.app_upgrade.conf;

/**
 * The enum constants only name the update modes; no logic is attached to them here.
 */
public enum  CA_UPDATE {
    CAUpdate_Force,//强制更新
    CAUpdate_Optional,//选择性更新
    CAUpdate_NotUpdate,//不需要更新
    CAUpdate_Defalut//默认全局设计，以默认
}
