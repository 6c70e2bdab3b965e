package cn.com.torromex.camera2.thread;

import cn.com.torromex.camera2.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 将 JPEG 数据写入文件，完成后回调是否成功
 */
public class ImageThread extends Thread {

    public interface OnSaveListener {
        void onSave(boolean result);
    }

    private final byte[] mBytes;
    private final String mPath;
    private final OnSaveListener mListener;

    public ImageThread(byte[] bytes, String path, OnSaveListener listener) {
        this.mBytes = bytes;
        this.mPath = path;
        this.mListener = listener;
    }

    @Override
    public void run() {
        boolean result = false;
        try {
            File file = new File(mPath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(mBytes);
            }
            result = true;
        } catch (Exception e) {
            LogUtils.warn("保存照片失败", e);
        }
        if (mListener != null) {
            mListener.onSave(result);
        }
    }
}
