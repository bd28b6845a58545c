/*
 * Connects ShareManagement's seven view fields to their layout views by id, with no listeners
 * attached. unbind sets each field back to null, which the null checks in the guest-load callback
 * rely on once the screen is left. A second unbind throws IllegalStateException.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class ShareManagement_ViewBinding implements Unbinder {
    private ShareManagement target;

    public ShareManagement_ViewBinding(ShareManagement target, View view) {
        this.target = target;

        // Each lookup fails with an error naming the field if the id is missing or has a different
        // view type.
        target.mBackgroundImage = Utils.findRequiredViewAsType(view, R.id.background_image, "field 'mBackgroundImage'", ImageView.class);
        target.mTopMenuView = Utils.findRequiredViewAsType(view, R.id.top_menu_view, "field 'mTopMenuView'", RecyclerView.class);
        target.mLocationImage = Utils.findRequiredViewAsType(view, R.id.location_image, "field 'mLocationImage'", ImageView.class);
        target.mNameText = Utils.findRequiredViewAsType(view, R.id.name_text, "field 'mNameText'", TextView.class);
        target.mSharedCountText = Utils.findRequiredViewAsType(view, R.id.shared_count_text, "field 'mSharedCountText'", TextView.class);
        target.mGuestView = Utils.findRequiredViewAsType(view, R.id.guest_view, "field 'mGuestView'", RecyclerView.class);
        target.mSwipeLayout = Utils.findRequiredViewAsType(view, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        ShareManagement target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so a repeated unbind hits the check above instead of
        // touching the fragment again.
        this.target = null;

        target.mBackgroundImage = null;
        target.mTopMenuView = null;
        target.mLocationImage = null;
        target.mNameText = null;
        target.mSharedCountText = null;
        target.mGuestView = null;
        target.mSwipeLayout = null;
    }

}
