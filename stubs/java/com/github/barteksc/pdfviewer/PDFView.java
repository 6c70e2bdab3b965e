// Stand-in for com.github.barteksc.pdfviewer.PDFView, in the forked form the app calls (AndroidPdfViewer plus
// custom objects: text and bitmaps placed on a page, dragged, deleted and changed). No registry here serves
// that fork. Pages are rendered with Apache PDFBox (the host here is the JVM, which lacks the pdfium that the
// platform's PdfRenderer needs), scaled to the view width, laid out along one axis and scrolled by touch.
// Only the members the app calls.
//
// Custom objects are placed by relX/relY, fractions of their page's size, at their centre (the caller puts new
// ones mid-page at 0.5/0.5 and takes the stored position as the centre). getCustomAbsolutePosition and the drag
// callbacks give that centre, getCustomAbsoluteBounds the object's box, in pixels of the page as drawn (the unit
// of getPageSize). An editable object has a delete button at its top-right corner; an editable bitmap also has
// a change button at its bottom-right corner.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.util.SizeF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends View {

    /** An object drawn over a page. */
    public interface ICustom {
        Object getTag();

        int getPage();
    }

    public interface OnCustomDragListener {
        void onCustomDragStart(ICustom custom);

        void onCustomDragging(ICustom custom, float x, float y);

        void onCustomDragEnd(ICustom custom, float x, float y);
    }

    abstract static class Custom implements ICustom {
        final int page;
        float relX, relY;
        final boolean editable;
        private Object tag;

        Custom(int page, float relX, float relY, boolean editable) {
            this.page = page;
            this.relX = relX;
            this.relY = relY;
            this.editable = editable;
        }

        @Override
        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        @Override
        public int getPage() {
            return page;
        }

        /** Size in pixels for a page drawn pageWidth pixels wide. */
        abstract void measure(float pageWidth, PointF out);

        abstract void draw(Canvas canvas, RectF bounds);
    }

    public static class CustomText extends Custom {
        private final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public CustomText(String text, int page, float relX, float relY, float textSize, int color, boolean editable) {
            super(page, relX, relY, editable);
            this.text = text == null ? "" : text;
            paint.setTextSize(textSize);
            paint.setColor(color);
        }

        public String getText() {
            return text;
        }

        @Override
        void measure(float pageWidth, PointF out) {
            out.set(paint.measureText(text), paint.descent() - paint.ascent());
        }

        @Override
        void draw(Canvas canvas, RectF bounds) {
            canvas.drawText(text, bounds.left, bounds.top - paint.ascent(), paint);
        }
    }

    public static class CustomBitmap extends Custom {
        private Bitmap bitmap;
        private String signetId;

        public CustomBitmap(Bitmap bitmap, int page, float relX, float relY, boolean editable) {
            super(page, relX, relY, editable);
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public String getSignetId() {
            return signetId;
        }

        public void setSignetId(String signetId) {
            this.signetId = signetId;
        }

        /** Drawn at its own pixel size, but never wider than a third of the page. */
        @Override
        void measure(float pageWidth, PointF out) {
            if (bitmap == null || bitmap.getWidth() == 0) {
                out.set(0, 0);
                return;
            }
            float scale = Math.min(1f, pageWidth / 3 / bitmap.getWidth());
            out.set(bitmap.getWidth() * scale, bitmap.getHeight() * scale);
        }

        @Override
        void draw(Canvas canvas, RectF bounds) {
            if (bitmap != null && !bitmap.isRecycled()) canvas.drawBitmap(bitmap, null, bounds, null);
        }
    }

    /** Collects the load settings; load() opens the file. */
    public class Configurator {
        private final File file;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal;
        private boolean enableDoubletap = true;
        private int defaultPage;
        private boolean fitEachPage;
        private FitPolicy pageFitPolicy = FitPolicy.WIDTH;
        private boolean autoSpacing;
        private boolean pageSnap;
        private boolean enableAnnotationRendering;
        private OnErrorListener onError;
        private OnPageChangeListener onPageChange;
        private OnLoadCompleteListener onLoad;
        private OnTapListener onTap;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enable) {
            enableSwipe = enable;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            swipeHorizontal = horizontal;
            return this;
        }

        /** Double-tap zoom is not drawn by this stand-in; the flag is kept. */
        public Configurator enableDoubletap(boolean enable) {
            enableDoubletap = enable;
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator fitEachPage(boolean fit) {
            fitEachPage = fit;
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy policy) {
            pageFitPolicy = policy;
            return this;
        }

        public Configurator autoSpacing(boolean auto) {
            autoSpacing = auto;
            return this;
        }

        public Configurator pageSnap(boolean snap) {
            pageSnap = snap;
            return this;
        }

        /** PDFBox draws the annotations; the flag is kept. */
        public Configurator enableAnnotationRendering(boolean enable) {
            enableAnnotationRendering = enable;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onTap(OnTapListener listener) {
            onTap = listener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }

    private Configurator mConfig;
    private PDDocument mDocument;
    private PDFRenderer mRenderer;
    private float[] mPageW = new float[0], mPageH = new float[0];
    private float[] mScale = new float[0], mSlotStart = new float[0], mSlotLen = new float[0];
    private float mDocLen;
    private boolean mReadyPending;
    private boolean mLaidOut;
    private float mScroll;
    private int mCurrentPage;
    private final SparseArray<Bitmap> mPageBitmaps = new SparseArray<>();
    private final List<Custom> mCustoms = new ArrayList<>();
    private OnCustomDragListener mDragListener;

    private final GestureDetector mGestures;
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final float mButtonRadius;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mButtonText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PointF mTmpSize = new PointF();
    private Custom mDragCandidate;
    private boolean mDragging;
    private boolean mFlung;
    private float mDownX, mDownY, mStartRelX, mStartRelY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        mButtonRadius = 10 * density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.parseColor("#17CB8E"));
        mBorderPaint.setStrokeWidth(density);
        mBorderPaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
        mButtonText.setColor(Color.WHITE);
        mButtonText.setTextAlign(Paint.Align.CENTER);
        mButtonText.setTextSize(12 * density);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // The tap listener runs on every single tap-up, including each tap of a double tap.
            // The library calls it only on a confirmed single tap.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mDragging || mConfig == null || mConfig.onTap == null) return false;
                return mConfig.onTap.onTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mDragging || mConfig == null || !mConfig.enableSwipe) return false;
                scrollTo(mScroll + (mConfig.swipeHorizontal ? dx : dy));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (mDragging || mConfig == null || !mConfig.enableSwipe) return false;
                mFlung = true;
                float v = mConfig.swipeHorizontal ? vx : vy;
                // Here pageSnap also turns a fling into a move of one page. The library does that
                // only under its separate pageFling setting, and its pageSnap just settles the
                // view on a page once scrolling ends.
                if (mConfig.pageSnap) {
                    int target = Math.max(0, Math.min(mPageW.length - 1, mCurrentPage + (v < 0 ? 1 : -1)));
                    animateTo(v < 0 ? mSlotStart[target] : mSlotStart[target] + mSlotLen[target] - viewLen());
                } else {
                    mScroller.fling(0, (int) mScroll, 0, (int) -v, 0, 0, 0, (int) maxScroll());
                    postInvalidateOnAnimation();
                }
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private void load(Configurator config) {
        recycle();
        mConfig = config;
        mCustoms.clear();
        try {
            mDocument = Loader.loadPDF(config.file);
            mRenderer = new PDFRenderer(mDocument);
            int count = mDocument.getNumberOfPages();
            mPageW = new float[count];
            mPageH = new float[count];
            for (int i = 0; i < count; i++) {
                PDRectangle box = mDocument.getPage(i).getCropBox();
                mPageW[i] = box.getWidth();
                mPageH[i] = box.getHeight();
            }
        } catch (Throwable t) {
            recycle();
            if (config.onError != null) post(() -> config.onError.onError(t));
            return;
        }
        mCurrentPage = Math.max(0, Math.min(mPageW.length - 1, config.defaultPage));
        mReadyPending = true;
        if (mLaidOut) post(this::ready);
    }

    /** Lays the pages out for the view size, shows the default page and reports the load. */
    private void ready() {
        if (!mReadyPending || mConfig == null) return;
        mReadyPending = false;
        relayout();
        mScroll = mPageW.length == 0 ? 0 : Math.min(mSlotStart[mCurrentPage], maxScroll());
        invalidate();
        if (mConfig.onLoad != null) mConfig.onLoad.loadComplete(mPageW.length);
        if (mConfig.onPageChange != null && mPageW.length > 0) mConfig.onPageChange.onPageChanged(mCurrentPage, mPageW.length);
    }

    private boolean horizontal() {
        return mConfig != null && mConfig.swipeHorizontal;
    }

    private float viewLen() {
        return horizontal() ? getWidth() : getHeight();
    }

    private float maxScroll() {
        return Math.max(0, mDocLen - viewLen());
    }

    private void relayout() {
        int n = mPageW.length;
        mScale = new float[n];
        mSlotStart = new float[n];
        mSlotLen = new float[n];
        float maxW = 0;
        for (float w : mPageW) maxW = Math.max(maxW, w);
        float pos = 0;
        for (int i = 0; i < n; i++) {
            // FitPolicy.WIDTH: the page (or, without fitEachPage, the widest page) fills the view width.
            mScale[i] = getWidth() / (mConfig.fitEachPage ? mPageW[i] : maxW);
            float len = horizontal() ? mPageW[i] * mScale[i] : mPageH[i] * mScale[i];
            if (mConfig.autoSpacing) len = Math.max(len, viewLen());
            mSlotStart[i] = pos;
            mSlotLen[i] = len;
            pos += len;
        }
        mDocLen = pos;
    }

    /** The page's rectangle on screen. */
    private RectF pageRect(int i) {
        float w = mPageW[i] * mScale[i], h = mPageH[i] * mScale[i];
        if (horizontal()) {
            float left = mSlotStart[i] + (mSlotLen[i] - w) / 2 - mScroll;
            float top = (getHeight() - h) / 2;
            return new RectF(left, top, left + w, top + h);
        }
        float top = mSlotStart[i] + (mSlotLen[i] - h) / 2 - mScroll;
        float left = (getWidth() - w) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    private boolean hasPage(int page) {
        return mScale.length == mPageW.length && page >= 0 && page < mPageW.length;
    }

    public SizeF getPageSize(int pageIndex) {
        if (!hasPage(pageIndex)) return new SizeF(0, 0);
        return new SizeF(mPageW[pageIndex] * mScale[pageIndex], mPageH[pageIndex] * mScale[pageIndex]);
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void addCustomObject(ICustom custom) {
        mCustoms.add((Custom) custom);
        invalidate();
    }

    public void removeCustomObject(ICustom custom) {
        mCustoms.remove(custom);
        invalidate();
    }

    public void setOnCustomDragListener(OnCustomDragListener listener) {
        mDragListener = listener;
    }

    /** The object's centre in pixels of its drawn page. */
    public PointF getCustomAbsolutePosition(ICustom custom) {
        RectF r = getCustomAbsoluteBounds(custom);
        return new PointF(r.centerX(), r.centerY());
    }

    /** The object's bounds in pixels of its drawn page. */
    public RectF getCustomAbsoluteBounds(ICustom custom) {
        Custom c = (Custom) custom;
        if (!hasPage(c.page)) return new RectF();
        float w = mPageW[c.page] * mScale[c.page], h = mPageH[c.page] * mScale[c.page];
        c.measure(w, mTmpSize);
        float x = c.relX * w - mTmpSize.x / 2, y = c.relY * h - mTmpSize.y / 2;
        return new RectF(x, y, x + mTmpSize.x, y + mTmpSize.y);
    }

    /** The object's bounds on screen, or null when its page is not laid out. */
    private RectF screenBounds(Custom c) {
        if (!hasPage(c.page)) return null;
        RectF page = pageRect(c.page);
        RectF r = getCustomAbsoluteBounds(c);
        r.offset(page.left, page.top);
        return r;
    }

    private boolean near(float x, float y, float cx, float cy) {
        float dx = x - cx, dy = y - cy;
        return dx * dx + dy * dy <= mButtonRadius * mButtonRadius * 2.25f;
    }

    public ICustom findClickedDeleteButton(float x, float y) {
        for (int i = mCustoms.size() - 1; i >= 0; i--) {
            Custom c = mCustoms.get(i);
            RectF r = c.editable ? screenBounds(c) : null;
            if (r != null && near(x, y, r.right, r.top)) return c;
        }
        return null;
    }

    public CustomBitmap findClickedChangeButton(float x, float y) {
        for (int i = mCustoms.size() - 1; i >= 0; i--) {
            Custom c = mCustoms.get(i);
            RectF r = c.editable && c instanceof CustomBitmap ? screenBounds(c) : null;
            if (r != null && near(x, y, r.right, r.bottom)) return (CustomBitmap) c;
        }
        return null;
    }

    private void scrollTo(float scroll) {
        mScroll = Math.max(0, Math.min(maxScroll(), scroll));
        updateCurrentPage();
        invalidate();
    }

    private void animateTo(float target) {
        target = Math.max(0, Math.min(maxScroll(), target));
        mScroller.forceFinished(true);
        mScroller.startScroll(0, (int) mScroll, 0, (int) (target - mScroll));
        postInvalidateOnAnimation();
    }

    /** Keeps the view inside the current page's slot, so a page shows whole after a drag. */
    private void snap() {
        if (mPageW.length == 0) return;
        int i = mCurrentPage;
        float end = Math.max(mSlotStart[i], mSlotStart[i] + mSlotLen[i] - viewLen());
        animateTo(Math.max(mSlotStart[i], Math.min(end, mScroll)));
    }

    private void updateCurrentPage() {
        float centre = mScroll + viewLen() / 2;
        int page = mCurrentPage;
        for (int i = 0; i < mSlotStart.length; i++) {
            if (centre >= mSlotStart[i] && centre < mSlotStart[i] + mSlotLen[i]) page = i;
        }
        if (page != mCurrentPage) {
            mCurrentPage = page;
            if (mConfig != null && mConfig.onPageChange != null) mConfig.onPageChange.onPageChanged(page, mPageW.length);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mFlung = false;
                mDragging = false;
                mDragCandidate = null;
                mDownX = event.getX();
                mDownY = event.getY();
                for (int i = mCustoms.size() - 1; i >= 0; i--) {
                    Custom c = mCustoms.get(i);
                    RectF r = c.editable ? screenBounds(c) : null;
                    if (r != null && r.contains(mDownX, mDownY)) {
                        mDragCandidate = c;
                        mStartRelX = c.relX;
                        mStartRelY = c.relY;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragCandidate != null) {
                    float dx = event.getX() - mDownX, dy = event.getY() - mDownY;
                    if (!mDragging && dx * dx + dy * dy > mTouchSlop * mTouchSlop) {
                        mDragging = true;
                        if (mDragListener != null) mDragListener.onCustomDragStart(mDragCandidate);
                    }
                    if (mDragging) {
                        dragTo(mDragCandidate, dx, dy);
                        PointF p = getCustomAbsolutePosition(mDragCandidate);
                        if (mDragListener != null) mDragListener.onCustomDragging(mDragCandidate, p.x, p.y);
                    }
                }
                break;
            default:
                break;
        }
        mGestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mDragging) {
                PointF p = getCustomAbsolutePosition(mDragCandidate);
                if (mDragListener != null) mDragListener.onCustomDragEnd(mDragCandidate, p.x, p.y);
            } else if (!mFlung && mConfig != null && mConfig.pageSnap) {
                snap();
            }
            mDragging = false;
            mDragCandidate = null;
        }
        return true;
    }

    /** Moves the object by (dx, dy) pixels from where the drag started, keeping it on its page. */
    private void dragTo(Custom c, float dx, float dy) {
        float w = mPageW[c.page] * mScale[c.page], h = mPageH[c.page] * mScale[c.page];
        c.measure(w, mTmpSize);
        float hx = mTmpSize.x / 2 / w, hy = mTmpSize.y / 2 / h;
        c.relX = Math.max(hx, Math.min(1 - hx, mStartRelX + dx / w));
        c.relY = Math.max(hy, Math.min(1 - hy, mStartRelY + dy / h));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mLaidOut = w > 0 && h > 0;
        if (!mLaidOut || mConfig == null) return;
        if (mReadyPending) {
            ready();
        } else if (mRenderer != null) {
            clearBitmaps();
            relayout();
            scrollTo(mPageW.length == 0 ? 0 : mSlotStart[mCurrentPage]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRenderer == null || mReadyPending || !hasPage(0)) return;
        for (int i = 0; i < mPageW.length; i++) {
            RectF r = pageRect(i);
            boolean visible = r.right > 0 && r.left < getWidth() && r.bottom > 0 && r.top < getHeight();
            Bitmap bmp = mPageBitmaps.get(i);
            if (!visible) {
                if (bmp != null) {
                    bmp.recycle();
                    mPageBitmaps.remove(i);
                }
                continue;
            }
            if (bmp == null) {
                bmp = renderPage(i, Math.max(1, Math.round(r.width())), Math.max(1, Math.round(r.height())));
                mPageBitmaps.put(i, bmp);
            }
            canvas.drawBitmap(bmp, null, r, null);
        }
        for (Custom c : mCustoms) {
            RectF r = screenBounds(c);
            if (r == null) continue;
            c.draw(canvas, r);
            if (!c.editable) continue;
            canvas.drawRect(r, mBorderPaint);
            drawButton(canvas, r.right, r.top, Color.parseColor("#FD647D"), "×");
            if (c instanceof CustomBitmap) drawButton(canvas, r.right, r.bottom, Color.parseColor("#17CB8E"), "换");
        }
    }

    private void drawButton(Canvas canvas, float cx, float cy, int color, String label) {
        mButtonPaint.setColor(color);
        canvas.drawCircle(cx, cy, mButtonRadius, mButtonPaint);
        canvas.drawText(label, cx, cy - (mButtonText.ascent() + mButtonText.descent()) / 2, mButtonText);
    }

    private Bitmap renderPage(int index, int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        try {
            BufferedImage image = mRenderer.renderImage(index, w / mPageW[index]);
            int iw = Math.min(w, image.getWidth()), ih = Math.min(h, image.getHeight());
            bmp.setPixels(image.getRGB(0, 0, iw, ih, null, 0, iw), 0, iw, 0, 0, iw, ih);
        } catch (Exception e) {
            if (mConfig.onError != null) mConfig.onError.onError(e);
        }
        return bmp;
    }

    private void clearBitmaps() {
        for (int i = 0; i < mPageBitmaps.size(); i++) mPageBitmaps.valueAt(i).recycle();
        mPageBitmaps.clear();
    }

    private void recycle() {
        clearBitmaps();
        try {
            if (mDocument != null) mDocument.close();
        } catch (Exception ignored) {
        }
        mRenderer = null;
        mDocument = null;
        mReadyPending = false;
        mPageW = new float[0];
        mPageH = new float[0];
        mScale = new float[0];
        mSlotStart = new float[0];
        mSlotLen = new float[0];
        mDocLen = 0;
        mScroll = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }
}
