package cn.com.torromex.camera2.base;

import cn.com.torromex.camera2.config.Camera2Type;

/**
 * 拍照接口
 */
public interface ICamera {

    void onPause();

    void onResume();

    /**
     * 设备是否有该类型的摄像头
     */
    boolean isSupport(Camera2Type camera2Type);

    Camera2Type getCameraType();

    void setCameraType(Camera2Type camera2Type);

    void openFlash(boolean openFlash);

    void startPreView();

    void stopPreView();

    /**
     * 照片保存路径，为空时使用缓存目录下的随机路径
     */
    void setSavePath(String savePath);

    /**
     * 拍照，结果通过 CallBack 返回
     */
    void startCamera();

    void destory();
}
