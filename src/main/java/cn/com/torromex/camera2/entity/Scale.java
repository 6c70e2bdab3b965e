package cn.com.torromex.camera2.entity;

import android.graphics.Rect;

/**
 * 数码变焦：在传感器有效区域内按倍数取居中的裁剪区域
 */
public class Scale {
    private Rect mRect = new Rect();
    private float mMaxZoom = 1f;
    private float mZoom = 1f;

    /**
     * 传感器有效区域
     */
    public void setRect(Rect rect) {
        this.mRect = rect == null ? new Rect() : rect;
    }

    /**
     * 最大数码变焦倍数，重置为 1 倍
     */
    public void init(Float maxDigitalZoom) {
        this.mMaxZoom = maxDigitalZoom == null || maxDigitalZoom < 1f ? 1f : maxDigitalZoom;
        this.mZoom = 1f;
    }

    /**
     * 按手势的缩放比例调整当前倍数
     */
    public void zoom(float scale) {
        mZoom = Math.max(1f, Math.min(mMaxZoom, mZoom * scale));
    }

    public Rect getZoomRect() {
        int w = (int) (mRect.width() / mZoom);
        int h = (int) (mRect.height() / mZoom);
        int left = mRect.left + (mRect.width() - w) / 2;
        int top = mRect.top + (mRect.height() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }
}
