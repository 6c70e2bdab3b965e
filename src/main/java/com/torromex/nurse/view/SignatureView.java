/*
 * Freehand drawing surface: touch moves build a smoothed Path that is drawn live, and each lift
 * commits the path into an offscreen bitmap. A one-second RxJava timer after the last lift fires
 * OnFinishListener, and any new touch cancels it. onMeasure keeps a 1:2 width-to-height shape
 * capped at 300 dp wide, and onSizeChanged recreates the bitmap. getBitmap() hands out that bitmap
 * only after something has been drawn. The tool-type setting can limit input to finger or stylus.
 */
package com.torromex.nurse.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SignatureView extends View {

    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();
    private Bitmap mBitmap;
    private Canvas mCanvas;

    // 上次操作的坐标点
    private float mActionX, mActionY;

    private int mBackColor = 0x00000000;
    private int mPaintWidth = 16;
    private int mPenColor = 0xff000000;
    /**
     * Set by any move, and reset by clear() and by a resize; getBitmap() depends on it.
     */
    private boolean isTouched;

    /**
     * Handle of the pending finish timer, disposed whenever a new touch arrives.
     */
    protected Disposable mRxDispos;

    /**
     * The ordinals line up with MotionEvent tool types: FINGER is 1, like TOOL_TYPE_FINGER, and
     * PEN is 2, like TOOL_TYPE_STYLUS. ALL accepts every tool.
     */
    public enum WRIITETYPE {
        ALL, FINGER, PEN
    }

    private WRIITETYPE mToolType = WRIITETYPE.ALL;

    public void setToolType(WRIITETYPE toolType) {
        this.mToolType = toolType;
    }

    public interface OnFinishListener {
        void onFinish();
    }

    public SignatureView(Context context) {
        super(context);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mPaintWidth);
        mPaint.setColor(mPenColor);
    }

    /**
     * An exact spec wins, an at-most spec caps the default, and an unspecified spec takes the
     * default.
     */
    private int measureDimension(int defaultSize, int measureSpecMode, int measureSpecSize) {
        switch (measureSpecMode) {
            case MeasureSpec.EXACTLY://精确值
                return measureSpecSize;
            case MeasureSpec.AT_MOST://最大值模式
                return Math.min(defaultSize, measureSpecSize);
            default:
                return defaultSize;
        }
    }

    /**
     * Rounds to the nearest pixel. Example: 300 dp at density 2.625 gives 787.5 + 0.5, which
     * truncates to 788.
     */
    public int dip2px(float dipValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Forces height to twice the width within the space offered, then caps the width at 300 dp.
     * Example at density 2 with exact 800x2000: temp 1600 is not above 2000, so height becomes
     * 1600; 800 is above 600, so the result is 600x1200. With 600x1000, temp 1200 is above 1000,
     * so width becomes 500 and height stays 1000.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);//模式
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);//尺寸
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);//模式
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);//尺寸

        // Fallback size for unspecified specs is the density value in pixels, for example 3 on a
        // density-3 screen.
        int defaultDimension = (int) getResources().getDisplayMetrics().density;

        //根据测量模式计算出视图的宽度和高度
        int width = measureDimension(defaultDimension, specModeWidth, specSizeWidth);
        int height = measureDimension(defaultDimension, specModeHeight, specSizeHeight);

        int temp = width * 2;

        if (temp > height) {
            width = height / 2;
        } else {
            height = temp;
        }

        int defaultWidth = dip2px(300);

        if (width > defaultWidth) {
            width = defaultWidth;
            height = width * 2;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws the committed strokes first, then the stroke in progress on top.
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The new bitmap replaces any drawing, so a resize loses the signature, and getBitmap()
        // returns null until something is drawn again.
        mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        isTouched = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a tool type is chosen, only events whose first pointer has the matching MotionEvent
        // tool type are drawn. The event is still consumed either way.
        if (WRIITETYPE.ALL.equals(mToolType) || event.getToolType(0) == mToolType.ordinal()) {
            touch(event);
        }
        return true;
    }

    private void touchDown(MotionEvent event) {
        mPath.reset();
        float x = event.getX();
        float y = event.getY();

        mActionX = x;
        mActionY = y;

        mPath.moveTo(x, y);
    }

    private void touchMove(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        final float previousX = mActionX;
        final float previousY = mActionY;

        final float dx = Math.abs(x - previousX);
        final float dy = Math.abs(y - previousY);

        // Points closer than 3 px on both axes are skipped. Otherwise a quadratic curve runs to
        // the midpoint, with the previous point as control, which smooths the line. Example: from
        // (10,10) to (20,14), the curve ends at (15,12).
        if (dx >= 3 || dy >= 3) {
            float cX = (x + previousX) / 2;
            float cY = (y + previousY) / 2;

            mPath.quadTo(previousX, previousY, cX, cY);

            mActionX = x;
            mActionY = y;
        }
        // Set even when the move was too small to extend the path.
        isTouched = true;
    }

    public void clear() {
        if (mCanvas != null) {
            isTouched = false;
            mPaint.setColor(mPenColor);
            // CLEAR mode wipes the bitmap to transparent pixels.
            mCanvas.drawColor(mBackColor, PorterDuff.Mode.CLEAR);
            mPaint.setColor(mPenColor);
            invalidate();
        }
    }

    /**
     * Returns the live bitmap field itself, or null if no move has happened since the last clear
     * or resize.
     */
    public Bitmap getBitmap() {
        return isTouched ? mBitmap : null;
    }

    private void touch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(event);
                stopTimer();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(event);
                stopTimer();
                break;
            case MotionEvent.ACTION_UP:
                // Commits the stroke into the bitmap and starts the finish countdown; a down or
                // move before it elapses cancels it.
                mCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                startTimer();
                break;
            default:
                break;
        }
        invalidate();
    }

    public void setPaintWidth(int paintWidth) {
        // Non-positive widths fall back to 10 px. onDraw uses this same paint, so the change also
        // applies to the path in progress.
        this.mPaintWidth = paintWidth > 0 ? paintWidth : 10;
        mPaint.setStrokeWidth(mPaintWidth);
    }

    public void setPenColor(int color) {
        this.mPenColor = color;
        mPaint.setColor(mPenColor);
    }

    public void setBitmapBackColor(int backColor) {
        this.mBackColor = backColor;
        if (mCanvas != null) {
            mCanvas.drawColor(mBackColor, PorterDuff.Mode.CLEAR);
        }
    }

    private void startTimer() {
        // Restarts the one-second countdown. The emission is observed on the main thread, so the
        // listener may touch views.
        stopTimer();
        mRxDispos = Observable.timer(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (mOnFinishListener != null) {
                        mOnFinishListener.onFinish();
                    }
                });
    }

    private void stopTimer() {
        if (mRxDispos != null && !mRxDispos.isDisposed()) {
            mRxDispos.dispose();
            // Nulling the handle marks that no timer is pending.
            mRxDispos = null;
        }
    }

    private OnFinishListener mOnFinishListener;

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.mOnFinishListener = onFinishListener;
    }

}
