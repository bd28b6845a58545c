// Stand-in for the unserved com.azoft carousellayoutmanager library: a horizontal row of equal items, one centred.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    private final List<OnCenterItemSelectionListener> mListeners = new ArrayList<>();
    private CarouselZoomPostLayoutListener mPostLayoutListener;
    private int mScrollX;
    private int mCenterItem = -1;

    /**
     * Only the horizontal, non-circular carousel is laid out.
     */
    public CarouselLayoutManager(int orientation, boolean circleLayout) {
    }

    public void setPostLayoutListener(CarouselZoomPostLayoutListener postLayoutListener) {
        mPostLayoutListener = postLayoutListener;
        requestLayout();
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        mListeners.add(listener);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        // Every item is bound and attached at once. The library only lays out a limited number of
        // items around the centre.
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
        }
        mScrollX = Math.min(mScrollX, maxScroll());
        place();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = Math.max(-mScrollX, Math.min(dx, maxScroll() - mScrollX));
        mScrollX += scrolled;
        place();
        return scrolled;
    }

    /**
     * The scroll that brings the centre item to the middle; used by CenterScrollListener.
     */
    int offsetToCenter() {
        return mCenterItem * itemWidth() - mScrollX;
    }

    private int itemWidth() {
        return getChildCount() == 0 ? 0 : getDecoratedMeasuredWidth(getChildAt(0));
    }

    private int maxScroll() {
        return Math.max(0, (getChildCount() - 1) * itemWidth());
    }

    private void place() {
        int width = itemWidth();
        if (width == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = (getWidth() - width) / 2 + i * width - mScrollX;
            int top = (getHeight() - getDecoratedMeasuredHeight(child)) / 2;
            layoutDecoratedWithMargins(child, left, top, left + width, top + getDecoratedMeasuredHeight(child));
            if (mPostLayoutListener != null) {
                mPostLayoutListener.transformChild(child, (i * width - mScrollX) / (float) width);
            }
        }
        // With width w, a scroll of w gives round(1.0) = 1. Listeners hear only changes, and since
        // the field starts at -1, the first layout reports item 0.
        int center = Math.round(mScrollX / (float) width);
        if (center != mCenterItem) {
            mCenterItem = center;
            for (OnCenterItemSelectionListener listener : mListeners) {
                listener.onCenterItemChanged(center);
            }
        }
    }
}
