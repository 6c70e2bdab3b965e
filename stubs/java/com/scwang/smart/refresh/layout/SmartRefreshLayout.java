// Stand-in for com.scwang.smart.refresh.layout.SmartRefreshLayout (io.github.scwang90:refresh-layout-kernel,
// an AAR with resources). A FrameLayout around one content view: pulling down past the threshold when the
// content is at its top calls the refresh listener, pulling up at its bottom calls the load-more listener;
// finishRefresh/finishLoadMore put the content back. Like the library, the scroll check looks for the list
// inside the content (the first shown AbsListView, ScrollView or RecyclerView). Only the members the app calls.
package com.scwang.smart.refresh.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private int mState = IDLE;
    private float mOffset;
    private float mDownY;
    private boolean mDragging;
    private final int mTouchSlop;
    private final float mThreshold;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        mThreshold = 60 * density;
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshListener = listener;
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mState == REFRESHING) {
            mState = IDLE;
            // The content snaps straight back here with no animation, where the library slides its
            // header closed.
            setOffset(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(this::finishRefresh, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == LOADING) {
            mState = IDLE;
            setOffset(0);
        }
        return this;
    }

    public boolean isLoading() {
        return mState == LOADING;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** The list the content scrolls with: the content itself, or the first shown list view inside it. */
    private View scrollable(View v) {
        if (v == null || v.getVisibility() != VISIBLE) return null;
        // Only these three view types count as the list here. The library also takes other
        // scrolling views, such as NestedScrollView or WebView, as the list. Here such content is
        // searched through, and if nothing below it matches, the content is treated as unable to
        // scroll, so a pull can start at any scroll position.
        if (v instanceof AbsListView || v instanceof ScrollView || v instanceof androidx.recyclerview.widget.RecyclerView) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = scrollable(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean canPullDown() {
        View c = scrollable(content());
        return mEnableRefresh && mRefreshListener != null && (c == null || !c.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        View c = scrollable(content());
        return mEnableLoadMore && mLoadMoreListener != null && (c == null || !c.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mState != IDLE) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if ((dy > mTouchSlop && canPullDown()) || (dy < -mTouchSlop && canPullUp())) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState != IDLE) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return canPullDown() || canPullUp();
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - mDownY) / 2;
                if (dy > 0 && !canPullDown()) dy = 0;
                if (dy < 0 && !canPullUp()) dy = 0;
                mDragging = true;
                setOffset(Math.max(-2 * mThreshold, Math.min(2 * mThreshold, dy)));
                return true;
            case MotionEvent.ACTION_UP:
                mDragging = false;
                if (mOffset >= mThreshold) {
                    mState = REFRESHING;
                    setOffset(mThreshold);
                    mRefreshListener.onRefresh(this);
                } else if (mOffset <= -mThreshold) {
                    mState = LOADING;
                    setOffset(-mThreshold);
                    mLoadMoreListener.onLoadMore(this);
                } else {
                    setOffset(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                setOffset(0);
                return true;
            default:
                return true;
        }
    }

    private void setOffset(float offset) {
        mOffset = offset;
        View c = content();
        if (c != null) c.setTranslationY(offset);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mOffset > 0) {
            String text = mState == REFRESHING ? "正在刷新..." : mOffset >= mThreshold ? "释放立即刷新" : "下拉可以刷新";
            // This stub draws plain gray text in the uncovered strip instead of the library's
            // header and footer views, which it does not support.
            canvas.drawText(text, getWidth() / 2f, mOffset / 2 - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        } else if (mOffset < 0) {
            String text = mState == LOADING ? "正在加载..." : mOffset <= -mThreshold ? "释放立即加载" : "上拉加载更多";
            canvas.drawText(text, getWidth() / 2f, getHeight() + mOffset / 2 - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        }
    }
}
