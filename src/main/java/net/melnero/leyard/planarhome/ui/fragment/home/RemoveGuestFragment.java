/*
 * Confirm dialog that removes a guest from a shared location. On confirm it marks the location
 * deleted, queues the save, unpins it from the local store and pops back with
 * RETURN_CODE_GUEST_REMOVED and the location. ShareManagement, which opens it, then removes that
 * guest from its list.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import android.os.Bundle;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.common.ConfirmFragment;
import net.melnero.leyard.planarhome.util.Constants;

/**
 * Guest removal confirm dialog
 */
public class RemoveGuestFragment extends ConfirmFragment {

    private Location mLocation;

    public static RemoveGuestFragment getInstance(Location location) {
        RemoveGuestFragment fragment = new RemoveGuestFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("location", location);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The location comes only from the "location" argument set in getInstance, so creating the
        // fragment any other way leaves it null.
        mLocation = getArguments().getParcelable("location");
    }

    @Override
    protected String getConfirmText() {
        return getString(R.string.remove_guest_confirmation);
    }

    @Override
    protected void confirmAction() {
        mLocation.setDeleted(true);
        // saveEventually queues the change for when the network allows, so the dialog does not
        // wait on it.
        mLocation.saveEventually();
        try {
            // A failed unpin is ignored, and the return data is still sent.
            mLocation.unpin(Location.class.getSimpleName());
        } catch (Exception e) {}
        mData = new Bundle();
        mData.putInt("returncode", Constants.RETURN_CODE_GUEST_REMOVED);
        mData.putParcelable("location", mLocation);
        onBackPressed();
    }
}
