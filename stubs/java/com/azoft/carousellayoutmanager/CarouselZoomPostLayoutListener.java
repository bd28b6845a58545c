// Stand-in for the unserved com.azoft carousellayoutmanager library: shrinks items by their distance from the centre.
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener {

    /**
     * itemsFromCenter is 0 for the centred item, 1 for its right neighbour, -1 for its left one.
     */
    void transformChild(View child, float itemsFromCenter) {
        float scale = 1 / (1 + Math.abs(itemsFromCenter) / 2);
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
