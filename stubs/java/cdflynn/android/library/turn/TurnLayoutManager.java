// Stand-in for the unserved cdflynn turn-layout-manager library: a vertical list whose rows follow a circle's rim.
package cdflynn.android.library.turn;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TurnLayoutManager extends RecyclerView.LayoutManager {
    private final int mRadius;
    private final int mPeekDistance;
    private int mScrollY;

    /**
     * Only the start gravity and the vertical orientation are laid out; rows are never rotated.
     * The circle's centre is radius - peekDistance left of the start edge, at half height.
     */
    public TurnLayoutManager(Context context, int gravity, int orientation, int radius, int peekDistance, boolean rotate) {
        mRadius = radius;
        mPeekDistance = peekDistance;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        // Every item is bound and kept attached, however many there are. The library's
        // LinearLayoutManager base only lays out and keeps the rows that fit on screen.
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
        }
        mScrollY = Math.min(mScrollY, maxScroll());
        place();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = Math.max(-mScrollY, Math.min(dy, maxScroll() - mScrollY));
        mScrollY += scrolled;
        place();
        return scrolled;
    }

    private int maxScroll() {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            height += getDecoratedMeasuredHeight(getChildAt(i));
        }
        return Math.max(0, height - getHeight());
    }

    private void place() {
        int top = -mScrollY;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int height = getDecoratedMeasuredHeight(child);
            double dy = top + height / 2.0 - getHeight() / 2.0;
            int left = mPeekDistance - mRadius + (int) Math.sqrt(Math.max(0, (double) mRadius * mRadius - dy * dy));
            layoutDecoratedWithMargins(child, left, top, left + getDecoratedMeasuredWidth(child), top + height);
            top += height;
        }
    }
}
