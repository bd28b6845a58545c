/*
 * Connects LocationsFragment's four view fields to their layout views by id and wires the add
 * image's clicks to addLocation through a debouncing listener. unbind clears the fields, detaches
 * that listener and drops the target. A second unbind throws IllegalStateException.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class LocationsFragment_ViewBinding implements Unbinder {
    private LocationsFragment target;

    /**
     * The add image view is kept so that unbind can remove the click listener after the fragment's
     * field has been cleared.
     */
    private View addImageView;

    public LocationsFragment_ViewBinding(final LocationsFragment target, View view) {
        this.target = target;

        target.mSwipeLayout= Utils.findRequiredViewAsType(view, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
        // One lookup serves both the field and the click binding, which is why the error label
        // names both.
        View view2 = Utils.findRequiredView(view, R.id.add_image, "field 'mAddImage' and method 'addLocation'");
        target.mAddImage= Utils.castView(view2, R.id.add_image, "field 'mAddImage'", ImageView.class);
        addImageView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addLocation();
            }
        });
        target.mLocationView= Utils.findRequiredViewAsType(view, R.id.location_view, "field 'mLocationView'", RecyclerView.class);
        target.mLocationLayout= Utils.findRequiredViewAsType(view, R.id.location_layout, "field 'mLocationLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        LocationsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSwipeLayout= null;
        target.mAddImage= null;
        target.mLocationView= null;
        target.mLocationLayout= null;

        addImageView.setOnClickListener(null);
        addImageView = null;
    }

}
