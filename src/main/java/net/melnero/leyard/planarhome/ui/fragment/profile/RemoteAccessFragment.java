/*
 * Lets the user turn remote access on or off for a location and stores the choice in the current
 * Parse user's "remoteAccessLocations" list of location object ids. It then returns
 * RETURN_CODE_REMOTE_ACCESS_CONFIGURED, which ProfileFragment handles by refreshing its remote
 * access row.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.os.Bundle;

import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.fragment.common.ToggleOptionFragment;
import net.melnero.leyard.planarhome.util.Constants;

public class RemoteAccessFragment extends ToggleOptionFragment {

    private Location mLocation;

    /**
     * onText and offText are stored as the on and off labels, and on as the starting switch
     * state.
     */
    public static RemoteAccessFragment getInstance(Location location, String onText, String offText, boolean on) {
        RemoteAccessFragment fragment = new RemoteAccessFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable ("location", location);
        bundle.putString("ontext", onText);
        bundle.putString("offtext", offText);
        bundle.putBoolean("on", on);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocation = getArguments().getParcelable("location");
    }

    @Override
    protected void confirmAction() {

        boolean on = mToggleSwitch.isOn();

        Location location = mLocation;
        // For a shared location, the id of the location it points to is stored instead.
        if (mLocation.isShared()) {
            location = mLocation.getLocation();
        }

        if (location != null) {

            String locationObjectId = location.getObjectId();
            ParseUser user = ParseUser.getCurrentUser();
            List<String> remoteAccessLocations;
            if (user.has("remoteAccessLocations")) {
                remoteAccessLocations = user.getList("remoteAccessLocations");
            } else {
                remoteAccessLocations = new ArrayList<>();
            }

            // Turning on adds the id only if it is absent; turning off removes one occurrence.
            // E.g. [A] on B gives [A, B], on B again stays [A, B], off A gives [B].
            if (on) {
                if (remoteAccessLocations.indexOf(locationObjectId) == -1) {
                    remoteAccessLocations.add (locationObjectId);
                }
            } else {
                remoteAccessLocations.remove(locationObjectId);
            }
            user.put ("remoteAccessLocations", remoteAccessLocations);
            // saveEventually queues the save until the network allows it, so the screen returns
            // without waiting.
            user.saveEventually();
        }

        // The result is set even when no location was resolved and nothing was saved.
        mData = new Bundle();
        mData.putInt ("returncode", Constants.RETURN_CODE_REMOTE_ACCESS_CONFIGURED);
        onBackPressed();
    }
}
