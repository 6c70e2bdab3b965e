package cn.com.torromex.camera2.callback;

/**
 * 拍照结果回调（在保存照片的线程上调用）
 */
public interface CallBack {
    /**
     * @param result 照片是否保存成功
     * @param path   照片路径
     */
    void callBack(boolean result, String path);
}
