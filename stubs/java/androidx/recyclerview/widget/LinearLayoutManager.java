// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (AndroidX RecyclerView library): tells the
// RecyclerView stand-in to stack its items vertically or horizontally.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // AndroidX lays the items out from the end when this is true, whereas this throws instead.
        if (reverseLayout) throw new UnsupportedOperationException("reverseLayout is not supported by this stand-in");
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        mOrientation = orientation;
    }
}
