// Stand-in for the unserved com.azoft carousellayoutmanager library: settles the carousel on its centre item.
package com.azoft.carousellayoutmanager;

import androidx.recyclerview.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() instanceof CarouselLayoutManager) {
            int dx = ((CarouselLayoutManager) recyclerView.getLayoutManager()).offsetToCenter();
            if (dx != 0) {
                recyclerView.smoothScrollBy(dx, 0);
            }
        }
    }
}
