package cn.com.torromex.camera2.callback;

import cn.com.torromex.camera2.entity.Result;

/**
 * CameraActivity / PhotoCropActivity 的结果回调（主线程）
 */
public interface ResultCallBack {
    void onResult(Result result);
}
