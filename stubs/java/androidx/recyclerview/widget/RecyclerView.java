// Stand-in for androidx.recyclerview.widget.RecyclerView (AndroidX RecyclerView library): a ViewGroup that
// binds every item of its adapter (holders are reused on a data change, views are not recycled while
// scrolling), lays the item views out as its LayoutManager says (a vertical or horizontal list, or a grid of
// spans), applies the item decorations' offsets and drawing, and scrolls along the list when dragged.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;
    public static final int NO_POSITION = -1;

    private Adapter<?> mAdapter;
    private LayoutManager mLayout;
    private final ArrayList<ItemDecoration> mDecorations = new ArrayList<>();
    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final State mState = new State();
    private final Rect mTmpRect = new Rect();
    private final int mTouchSlop;
    private int mContentLength;
    private float mLastTouch;
    private boolean mDragging;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        requestLayout();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (mAdapter != null) mAdapter.mObservers.remove(this);
        mAdapter = adapter;
        mHolders.clear();
        removeAllViews();
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.mObservers.add(this);
            dataSetChanged();
        }
    }

    public void addItemDecoration(ItemDecoration decoration) {
        mDecorations.add(decoration);
        setWillNotDraw(false);
        requestLayout();
        invalidate();
    }

    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : mHolders) {
            if (holder.itemView == child) return holder.mPosition;
        }
        return NO_POSITION;
    }

    /** Binds every item again, reusing the holders of the same view type. */
    void dataSetChanged() {
        // Every item is bound at once on each data change, not just the visible ones as in
        // AndroidX, so onBindViewHolder runs for the whole list each time.
        ArrayList<ViewHolder> pool = new ArrayList<>(mHolders);
        mHolders.clear();
        removeAllViews();
        int count = mAdapter.getItemCount();
        for (int position = 0; position < count; position++) {
            int type = mAdapter.getItemViewType(position);
            ViewHolder holder = null;
            for (Iterator<ViewHolder> it = pool.iterator(); it.hasNext(); ) {
                ViewHolder candidate = it.next();
                if (candidate.mItemViewType == type) {
                    holder = candidate;
                    it.remove();
                    break;
                }
            }
            if (holder == null) holder = mAdapter.createViewHolder(this, type);
            holder.mPosition = position;
            mAdapter.bindViewHolder(holder, position);
            mHolders.add(holder);
            addView(holder.itemView);
        }
    }

    void itemChanged(int position) {
        if (position < 0 || position >= mHolders.size()) return;
        mAdapter.bindViewHolder(mHolders.get(position), position);
        requestLayout();
    }

    private boolean vertical() {
        // With no LayoutManager this still lays the items out as a vertical list, whereas AndroidX
        // lays out and shows nothing until one is set.
        return mLayout == null || mLayout.mOrientation == VERTICAL;
    }

    private int spanCount() {
        return mLayout == null ? 1 : Math.max(1, mLayout.mSpanCount);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = vertical();
        int span = spanCount();
        int crossSpec = vertical ? widthSpec : heightSpec;
        int mainSpec = vertical ? heightSpec : widthSpec;
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int mainPadding = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int crossMode = MeasureSpec.getMode(crossSpec);
        int cellSpec = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding) / span,
                crossMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
        int mainMode = MeasureSpec.getMode(mainSpec);
        int mainAvailable = MeasureSpec.getSize(mainSpec) - mainPadding;

        int extent = 0;
        int rowMain = 0;
        int maxCell = 0;
        for (int i = 0; i < mHolders.size(); i++) {
            ViewHolder holder = mHolders.get(i);
            View child = holder.itemView;
            Rect insets = holder.mInsets;
            insets.setEmpty();
            for (ItemDecoration decoration : mDecorations) {
                mTmpRect.setEmpty();
                decoration.getItemOffsets(mTmpRect, child, this, mState);
                insets.left += mTmpRect.left;
                insets.top += mTmpRect.top;
                insets.right += mTmpRect.right;
                insets.bottom += mTmpRect.bottom;
            }
            if (child.getVisibility() != GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int crossPad = vertical ? horizontalPad(holder, lp) : verticalPad(holder, lp);
                int mainPad = vertical ? verticalPad(holder, lp) : horizontalPad(holder, lp);
                int crossChildSpec = getChildMeasureSpec(cellSpec, crossPad, vertical ? lp.width : lp.height);
                int mainDim = vertical ? lp.height : lp.width;
                int mainChildSpec = mainDim >= 0 ? MeasureSpec.makeMeasureSpec(mainDim, MeasureSpec.EXACTLY)
                        : mainDim == LayoutParams.MATCH_PARENT && mainMode != MeasureSpec.UNSPECIFIED
                        ? MeasureSpec.makeMeasureSpec(Math.max(0, mainAvailable - mainPad), MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                if (vertical) child.measure(crossChildSpec, mainChildSpec);
                else child.measure(mainChildSpec, crossChildSpec);
                rowMain = Math.max(rowMain, (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + mainPad);
                maxCell = Math.max(maxCell, (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) + crossPad);
            }
            if (i % span == span - 1 || i == mHolders.size() - 1) {
                extent += rowMain;
                rowMain = 0;
            }
        }
        mContentLength = extent;
        int cross = resolveSize(maxCell * Math.min(span, Math.max(1, mHolders.size())) + crossPadding, crossSpec);
        int main = resolveSize(extent + mainPadding, mainSpec);
        setMeasuredDimension(vertical ? cross : main, vertical ? main : cross);
    }

    private static int horizontalPad(ViewHolder holder, MarginLayoutParams lp) {
        return holder.mInsets.left + holder.mInsets.right + lp.leftMargin + lp.rightMargin;
    }

    private static int verticalPad(ViewHolder holder, MarginLayoutParams lp) {
        return holder.mInsets.top + holder.mInsets.bottom + lp.topMargin + lp.bottomMargin;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = vertical();
        int span = spanCount();
        int crossStart = vertical ? getPaddingLeft() : getPaddingTop();
        int cell = (vertical ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom()) / span;
        int main = vertical ? getPaddingTop() : getPaddingLeft();
        int rowMain = 0;
        for (int i = 0; i < mHolders.size(); i++) {
            ViewHolder holder = mHolders.get(i);
            View child = holder.itemView;
            if (child.getVisibility() != GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int left = holder.mInsets.left + lp.leftMargin;
                int top = holder.mInsets.top + lp.topMargin;
                int cross = crossStart + (i % span) * cell + (vertical ? left : top);
                int along = main + (vertical ? top : left);
                if (vertical) child.layout(cross, along, cross + child.getMeasuredWidth(), along + child.getMeasuredHeight());
                else child.layout(along, cross, along + child.getMeasuredWidth(), cross + child.getMeasuredHeight());
                rowMain = Math.max(rowMain, vertical ? child.getMeasuredHeight() + verticalPad(holder, lp)
                        : child.getMeasuredWidth() + horizontalPad(holder, lp));
            }
            if (i % span == span - 1 || i == mHolders.size() - 1) {
                main += rowMain;
                rowMain = 0;
            }
        }
        scrollAlong(0);
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decoration : mDecorations) {
            decoration.onDraw(c, this, mState);
        }
    }

    /**
     * Scrolling moves the view itself through scrollTo, so getScrollX and getScrollY change here,
     * whereas in AndroidX they stay 0 because the children are offset instead.
     */
    private void scrollAlong(int delta) {
        boolean vertical = vertical();
        int viewport = vertical ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
        int max = Math.max(0, mContentLength - viewport);
        int next = Math.max(0, Math.min(max, (vertical ? getScrollY() : getScrollX()) + delta));
        if (vertical) scrollTo(0, next);
        else scrollTo(next, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float pos = vertical() ? e.getY() : e.getX();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch = pos;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(pos - mLastTouch) > mTouchSlop) {
                    mDragging = true;
                    mLastTouch = pos;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float pos = vertical() ? e.getY() : e.getX();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollAlong(Math.round(mLastTouch - pos));
                mLastTouch = pos;
                break;
            case MotionEvent.ACTION_DOWN:
                mLastTouch = pos;
                break;
            default:
                // Lifting the finger ends the drag with no fling, whereas AndroidX keeps scrolling
                // with the release velocity.
                mDragging = false;
                break;
        }
        return true;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Any MarginLayoutParams is accepted here, whereas AndroidX requires its own
        // RecyclerView.LayoutParams and also asks the LayoutManager.
        return p instanceof MarginLayoutParams;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final ArrayList<RecyclerView> mObservers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(mObservers)) view.dataSetChanged();
        }

        /**
         * The payload is dropped and the two-argument bind runs, whereas AndroidX hands it to
         * onBindViewHolder in the payloads list.
         */
        public final void notifyItemChanged(int position, Object payload) {
            for (RecyclerView view : new ArrayList<>(mObservers)) view.itemChanged(position);
        }

        final VH createViewHolder(ViewGroup parent, int viewType) {
            // AndroidX throws IllegalArgumentException here if the new itemView already has a
            // parent, whereas in this stub the later addView fails with IllegalStateException.
            VH holder = onCreateViewHolder(parent, viewType);
            holder.mItemViewType = viewType;
            return holder;
        }

        @SuppressWarnings("unchecked")
        final void bindViewHolder(ViewHolder holder, int position) {
            onBindViewHolder((VH) holder, position);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;
        final Rect mInsets = new Rect();

        /**
         * A null itemView is accepted here, whereas the AndroidX constructor throws
         * IllegalArgumentException.
         */
        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Says how the items are laid out: orientation and spans along the cross axis. */
    public abstract static class LayoutManager {
        int mOrientation = VERTICAL;
        int mSpanCount = 1;
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }
    }

    public static class State {
    }
}
