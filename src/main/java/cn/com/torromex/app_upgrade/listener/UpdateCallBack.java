package cn.com.torromex.app_upgrade.listener;

/**
 * 是否有新版本的回调（主线程）
 */
public interface UpdateCallBack {
    void success(boolean hasNew);
}
