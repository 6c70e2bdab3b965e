/*
 * Hosts a camera SurfaceView and, once a rotation has been supplied, lays its children out at the
 * scaled preview size instead of the view's own bounds. setColorRotate stores the rotation and
 * callback, then posts requestLayout. onLayout then calls layoutPreview. layoutPreview scales the
 * SDK preview size against the measured size, with width and height swapped for 90 or 270 degrees,
 * and places the rectangle according to the scale type. It reports border and preview rectangles
 * to the callback and lays every child to that rectangle. Until a rotation is set, ordinary
 * FrameLayout layout applies.
 */
package com.webank.mbank.ocr.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.normal.tools.WLogger;

public class WeCameraView extends FrameLayout {

    private SurfaceView surfaceView;
    private ScaleType scaleType;
    /**
     * -1 means no rotation has been given yet; onLayout tests it to choose between layoutPreview
     * and plain FrameLayout layout.
     */
    private int rotation;
    /**
     * This view's bounds in parent coordinates, rebuilt on every preview layout pass.
     */
    private Rect borderRect;
    /**
     * The child rectangle shifted into parent coordinates; it can reach past borderRect when the
     * scaled preview is larger than the view.
     */
    private Rect previewRect;
    private PreviewRectCallback previewRectCallback;

    public WeCameraView(Context context) {
        super(context);
        initView(context);
    }

    public WeCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WeCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
        WLogger.d(TAG, " ScreenRect onLayout()"+b);
        WLogger.d(TAG, "ScreenRect onLayout() left:"+i+"  top="+i1+"  right="+i2+"  bottom="+i3);
        // scaleType starts as CROP_CENTER, but a later setScaleType(null) also sends layout back
        // to the FrameLayout path.
        if (rotation != -1 && scaleType != null) {
            WLogger.d(TAG, " ScreenRect before"+Thread.currentThread().getName());
            layoutPreview();
        } else {
            super.onLayout(b, i, i1, i2, i3);
        }
    }

    private final static String TAG = "CameraSurfaceView";

    private void layoutPreview() {
        WLogger.d(TAG, " layoutSurfaceView");

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        int preViewLeft = getLeft();
        int preViewTop = getTop();
        borderRect =  new Rect(preViewLeft, preViewTop, preViewLeft+width, preViewTop + height);
        WLogger.d(TAG, " layoutSurfaceView borderRect :" + borderRect.toString());
        Size vs = new Size(width, height);
        // The SDK preview size is taken as is; for 90 or 270 degrees it is swapped below so it
        // matches the view's orientation, e.g. 1280x720 becomes 720x1280.
        Size ps = new Size(WbCloudOcrSDK.getInstance().getPreviwWidth(), WbCloudOcrSDK.getInstance().getPreviewHeight());
        if (rotation == 90 || rotation == 270) {
            ps = new Size(WbCloudOcrSDK.getInstance().getPreviewHeight(), WbCloudOcrSDK.getInstance().getPreviwWidth());
            WLogger.d(TAG, " ps :" + ps.toString() + " rotate:" + rotation);
        }
        // Any scale type whose name begins with FIT goes through SizeScaler.fit, and every other
        // one through SizeScaler.crop.
        if (scaleType.name().startsWith("FIT")) {
            ps = SizeScaler.fit(ps, vs);
        } else {
            ps = SizeScaler.crop(ps, vs);
        }
        WLogger.d(TAG, " 预览数据流缩放后prs :" + ps.toString());
        // overflow of the scaled preview beyond this view, per side
        int oWidth = (ps.width - width) / 2;
        // Integer division truncates toward zero: a 1080-wide view with a scaled width of 1201
        // gives oWidth 60, so the child spans -60 to 1140. A scaled width of 959 gives -60, and
        // the child shrinks inward to 60..1020.
        int oHeight = (ps.height - height) / 2;
        int l = 0, t = 0, r = 0, b = 0;
        switch (scaleType) {
            case CROP_CENTER:
            case FIT_CENTER:
                l = -oWidth;
                t = -oHeight;
                r = width+ oWidth;
                b = height+ oHeight;
                break;
            // START keeps the top edge at 0 and puts the whole vertical overflow below; END
            // mirrors this by pushing all of it above.
            case CROP_START:
            case FIT_START:
                l = -oWidth;
                t = 0;
                r = width+ oWidth;
                b = height+ 2 * oHeight;
                break;
            case CROP_END:
            case FIT_END:
                l = -oWidth;
                t = -2 * oHeight;
                r = width+ oWidth;
                b = height;
                break;
            // Any value not matched above leaves all four bounds at 0, so children get an empty
            // rectangle.
            default:
                break;
        }
        Rect mPreviewRect = new Rect(l, t, r, b);
        WLogger.d(TAG, " mPreviewRect:" +mPreviewRect.toString());
        // Adding borderRect's origin moves the child rectangle from this view's coordinates into
        // the parent's, the same space as borderRect.
        previewRect = new Rect(borderRect.left+l, borderRect.top+t, borderRect.left+r, borderRect.top+ b);

        // Fires on every preview layout pass, border first and then preview.
        if(previewRectCallback!=null){
            WLogger.d(TAG, " getPreviewRectCallback !=null----------"+borderRect.toString());
            WLogger.d(TAG, " getPreviewRectCallback !=null----------"+previewRect.toString());
            previewRectCallback.onBorderRectChanged(borderRect);
            previewRectCallback.onPreviewRectChanged(previewRect);
        }
        // Children are placed in this view's own coordinates, so a negative left or top puts them
        // partly outside its bounds.
        layoutChildren(mPreviewRect);
    }

    private void initView(Context context) {
        WLogger.d(TAG, "initView START"+Thread.currentThread().getName());
        surfaceView = new SurfaceView(context);
        scaleType = ScaleType.CROP_CENTER;
        addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rotation = -1;
        WLogger.d(TAG, "initView END"+Thread.currentThread().getName());

    }
    /**
     * Every child, not only the surface view, receives the same rectangle.
     */
    private void layoutChildren(Rect rect) {
        for (int i = 0; i <getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * The layout request is posted rather than made directly, so it runs from the view's message
     * queue after this call returns, and that layout pass reads the new rotation and callback.
     */
    public void setColorRotate(final int colorRotate, PreviewRectCallback callback) {
        this.rotation = colorRotate;
        WLogger.d(TAG, " this.colorRotateForAI  :" + colorRotate);
        this.previewRectCallback=callback;
        post(new Runnable() {
            @Override
            public void run() {
                WLogger.d(TAG, " updateColorRotateForAI");
                requestLayout();
            }
        });
    }

    public SurfaceView getmSurfaceView(){
        return surfaceView;
    }

    public interface PreviewRectCallback{
        void onBorderRectChanged(Rect borderRect);
        void onPreviewRectChanged(Rect previewRect);
    }

    /**
     * layoutPreview reads the new type on the next layout pass.
     */
    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        invalidate();
    }
}
