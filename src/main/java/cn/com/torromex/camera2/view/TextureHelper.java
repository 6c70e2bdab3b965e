package cn.com.torromex.camera2.view;

import android.view.MotionEvent;

/**
 * 预览界面的双指缩放识别，每次移动回调相对上一次的缩放比例
 */
public class TextureHelper {

    public interface ScaleProxy {
        void onScale(float scale);
    }

    private static final TextureHelper INSTANCE = new TextureHelper();

    private ScaleProxy mProxy;
    private float mLastSpan;

    public static TextureHelper getInstance() {
        return INSTANCE;
    }

    public TextureHelper setScaleProxy(ScaleProxy proxy) {
        this.mProxy = proxy;
        return this;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            mLastSpan = 0;
            return true;
        }
        float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                mLastSpan = span;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastSpan > 0 && span > 0 && mProxy != null) {
                    mProxy.onScale(span / mLastSpan);
                }
                mLastSpan = span;
                break;
            default:
                mLastSpan = 0;
                break;
        }
        return true;
    }
}
