package cn.com.torromex.camera2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪视图：图片居中等比显示，裁剪框初始为整张图片；拖动框内移动，拖动四角调整大小
 */
public class CropView extends View {

    private static final int NONE = -1, MOVE = 4;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mImageRect = new RectF();
    private final RectF mCropRect = new RectF();
    private final float mTouchSize;
    private final float mMinSize;
    private Bitmap mBitmap;
    private int mMode = NONE;
    private float mLastX, mLastY;

    public CropView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSize = 24 * density;
        mMinSize = 48 * density;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        mCropRect.setEmpty();
        layoutImage();
        invalidate();
    }

    /**
     * 裁剪区域（原图坐标）
     */
    public Rect getCropRect() {
        if (mBitmap == null) {
            return new Rect();
        }
        if (mImageRect.isEmpty() || mCropRect.isEmpty()) {
            return new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
        float scale = mBitmap.getWidth() / mImageRect.width();
        Rect rect = new Rect(Math.round((mCropRect.left - mImageRect.left) * scale),
                Math.round((mCropRect.top - mImageRect.top) * scale),
                Math.round((mCropRect.right - mImageRect.left) * scale),
                Math.round((mCropRect.bottom - mImageRect.top) * scale));
        rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        return rect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCropRect.setEmpty();
        layoutImage();
    }

    private void layoutImage() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        float w = mBitmap.getWidth() * scale;
        float h = mBitmap.getHeight() * scale;
        mImageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        if (mCropRect.isEmpty()) {
            mCropRect.set(mImageRect);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, null, mImageRect, mPaint);
        // 裁剪框外变暗
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), mCropRect.top, mPaint);
        canvas.drawRect(0, mCropRect.bottom, getWidth(), getHeight(), mPaint);
        canvas.drawRect(0, mCropRect.top, mCropRect.left, mCropRect.bottom, mPaint);
        canvas.drawRect(mCropRect.right, mCropRect.top, getWidth(), mCropRect.bottom, mPaint);
        // 边框与四角
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(mTouchSize / 12);
        canvas.drawRect(mCropRect, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        float r = mTouchSize / 4;
        canvas.drawCircle(mCropRect.left, mCropRect.top, r, mPaint);
        canvas.drawCircle(mCropRect.right, mCropRect.top, r, mPaint);
        canvas.drawCircle(mCropRect.left, mCropRect.bottom, r, mPaint);
        canvas.drawCircle(mCropRect.right, mCropRect.bottom, r, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMode = corner(x, y);
                if (mMode == NONE && mCropRect.contains(x, y)) {
                    mMode = MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MOVE) {
                    float dx = Math.max(mImageRect.left - mCropRect.left, Math.min(mImageRect.right - mCropRect.right, x - mLastX));
                    float dy = Math.max(mImageRect.top - mCropRect.top, Math.min(mImageRect.bottom - mCropRect.bottom, y - mLastY));
                    mCropRect.offset(dx, dy);
                } else if (mMode != NONE) {
                    resize(x, y);
                }
                invalidate();
                break;
            default:
                mMode = NONE;
                break;
        }
        mLastX = x;
        mLastY = y;
        return true;
    }

    /**
     * 0 左上，1 右上，2 左下，3 右下
     */
    private int corner(float x, float y) {
        float[][] points = {{mCropRect.left, mCropRect.top}, {mCropRect.right, mCropRect.top},
                {mCropRect.left, mCropRect.bottom}, {mCropRect.right, mCropRect.bottom}};
        for (int i = 0; i < points.length; i++) {
            if (Math.abs(points[i][0] - x) <= mTouchSize && Math.abs(points[i][1] - y) <= mTouchSize) {
                return i;
            }
        }
        return NONE;
    }

    private void resize(float x, float y) {
        float minW = Math.min(mMinSize, mImageRect.width());
        float minH = Math.min(mMinSize, mImageRect.height());
        if (mMode == 0 || mMode == 2) {
            mCropRect.left = Math.max(mImageRect.left, Math.min(x, mCropRect.right - minW));
        } else {
            mCropRect.right = Math.min(mImageRect.right, Math.max(x, mCropRect.left + minW));
        }
        if (mMode == 0 || mMode == 1) {
            mCropRect.top = Math.max(mImageRect.top, Math.min(y, mCropRect.bottom - minH));
        } else {
            mCropRect.bottom = Math.min(mImageRect.bottom, Math.max(y, mCropRect.top + minH));
        }
    }
}
