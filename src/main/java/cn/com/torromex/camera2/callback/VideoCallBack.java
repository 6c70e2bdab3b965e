package cn.com.torromex.camera2.callback;

/**
 * 录像回调
 */
public interface VideoCallBack {

    void onError(String msg);

    void onRecordingStarted();

    void onRecordingComplete(String path);
}
