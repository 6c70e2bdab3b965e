package cn.com.torromex.camera2.base;

import cn.com.torromex.camera2.config.Camera2Type;

/**
 * 录像接口
 */
public interface IVideo {

    void onResume();

    void onPause();

    void startPreView();

    void stopPreView();

    void startVideo();

    void stopVideo();

    void setSavePath(String savePath);

    void finishVideo();

    void destory();

    boolean isSupport(Camera2Type camera2Type);

    void openFlash(boolean open);

    Camera2Type getCameraType();

    void setCameraType(Camera2Type type);
}
