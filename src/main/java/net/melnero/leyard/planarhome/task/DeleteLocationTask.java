/*
 * Deletes a location in the background. Unless the location is shared, each local group is flagged
 * deleted, and each local device is reset through C2MeCommander and flagged deleted. Then the
 * location itself is flagged, and if it was the user's current location, that field is removed
 * from the user. Every save uses saveEventually. An exception is logged and stored, and
 * onPostExecute picks the success or failure callback from it.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;
import com.parse.ParseUser;

import java.util.List;

import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.connect2me.beacon.C2MeCommander;

public class DeleteLocationTask extends AsyncTask<String, Void, Location> {

    private Context mContext;
    private Location mLocation;
    private C2MeCommander mC2MeCommander;
    private DeleteLocationListener mDeleteLocationListener;
    private Exception mException;

    public DeleteLocationTask(Context context, Location location, C2MeCommander c2MeCommander, DeleteLocationListener deleteLocationListener) {
        mContext = context;
        mLocation = location;
        mC2MeCommander = c2MeCommander;
        mDeleteLocationListener = deleteLocationListener;
    }

    @Override
    protected Location doInBackground(String... params) {
        try {
            String localId = mLocation.getLocalId();
            ParseUser currentUser = ParseManager.getCurrentUser();
            Location currentLocation = ParseManager.getCurrentLocation();
            // Compares by localId before anything is flagged; a null current location counts as
            // not equal, so the user is then left untouched.
            boolean currentLocationEqual = (currentLocation != null && currentLocation.getLocalId().equals(localId));

            // Shared locations skip this block, so only the location object itself is flagged
            // deleted.
            if (!mLocation.isShared()) {
                List<Group> groupList = ParseManager.getLocalGroups(mLocation, null);
                for (Group group : groupList) {
                    group.setDeleted(true);
                    group.saveEventually();
                }
                List<Device> deviceList = ParseManager.getLocalDevices(mLocation, null);
                for (Device device : deviceList) {
                    mC2MeCommander.resetDeviceWith(device.getId(), device.getIntVersion());
                    device.setDeleted(true);
                    device.saveEventually();
                    // Leaves a 150 ms gap between device resets and skips it after the last one;
                    // an empty list never reaches get(size - 1).
                    if (device != deviceList.get(deviceList.size() - 1)) {
                        Thread.sleep(150L);
                    }
                }
            }
            mLocation.setDeleted(true);
            mLocation.saveEventually();

            // Example: deleting the location the user currently has selected removes the user's
            // currentLocation field and queues a save of the user.
            if (currentLocationEqual) {
                currentUser.remove("currentLocation");
                currentUser.saveEventually();
            }
        } catch (Exception e) {
            Logger.e(e, "Failed to delete group");
            mException = e;
        }
        return mLocation;
    }

    @Override
    protected void onPostExecute(final Location location) {
        if (mException == null) {
            if (mDeleteLocationListener != null) {
                mDeleteLocationListener.deleteLocationSuccessful(location);
            }
        } else {
            if (mDeleteLocationListener != null) {
                mDeleteLocationListener.failedToDeleteLocation(mException);
            }

        }
    }

    public interface DeleteLocationListener {
        void deleteLocationSuccessful(Location location);

        void failedToDeleteLocation(Exception e);
    }
}
