package net.melnero.leyard.planarhome.data;

import android.content.Context;
import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.model.parse.Share;
import net.melnero.leyard.planarhome.util.Constants;

/**
 * Singleton that mirrors the user's server data into the Parse local datastore. Each model class
 * is pinned under a label equal to its simple class name.
 */
public class DataSynchronizer {

    /////////////////////////////////////////////////////////////////////
    // FIELDS
    /////////////////////////////////////////////////////////////////////

    private static DataSynchronizer dataSynchronizer;
    private Context mContext;
    private boolean mIsSynchronizing = false;

    /////////////////////////////////////////////////////////////////////
    // INIT
    /////////////////////////////////////////////////////////////////////

    private DataSynchronizer(Context context) {
        this.mContext = context;
    }

    /**
     * The context from the first call is kept for every later broadcast; contexts passed on later
     * calls are ignored.
     */
    public static DataSynchronizer getInstance(Context context) {
        if (dataSynchronizer == null) {
            dataSynchronizer = new DataSynchronizer(context);
        }
        return dataSynchronizer;
    }

    /////////////////////////////////////////////////////////////////////
    // DATA SYNCHRONIZATION
    /////////////////////////////////////////////////////////////////////

    public void synchronize() {

        // A call that arrives while a run is in progress returns at once and sends no broadcast.
        if (!mIsSynchronizing) {
            mIsSynchronizing = true;
            // update locations
            List<Location> locations = synchronizeLocations();

            // If the location query failed, the list is null and the steps derived from it are
            // skipped, so the local copies of shares, devices and groups stay as they were.
            if (locations != null) {
                // list all share
                List<Share> shares = new ArrayList<>();
                // Several locations can point to the same share; contains() keeps each share only
                // once.
                for (Location l : locations) {
                    if (l.has("share")) {
                        Share currentShare = l.getShare();
                        if (!shares.contains(currentShare)) {
                            shares.add(currentShare);
                        }
                    }
                }
                // Shares, devices and groups are all derived from the location list, so locations
                // must be synchronized first.
                synchronizeShares(shares);

                // update devices for all locations
                synchronizeDevices(locations);

                // update groups for all locations
                synchronizeGroups(locations);
            }

            // update current user (to catch share changes)
            synchronizeUser();

            // Each step catches its own failure, so this broadcast goes out even when some steps
            // failed.
            Intent intent = new Intent();
            intent.setAction(Constants.ACTION_SYNCHRONIZATION_DONE);
            mContext.sendBroadcast(intent);
            mIsSynchronizing = false;
        }

    }


    /**
     * Synchronize all shares locally
     */
    public synchronized void synchronizeShares(List<Share> shares) {

        Logger.d("Start to synchronize shares");

        // Fetching happens before unpinning, so a failed fetch leaves the previous pins untouched.
        // A failure after unpinAll leaves the label empty.
        try {
            // update
            ParseObject.fetchAll(shares);

            // unpin
            ParseObject.unpinAll(Share.class.getSimpleName());

            // pin
            ParseObject.pinAll(Share.class.getSimpleName(), shares);

            Logger.d("Synchronization completed for " + shares.size() + " shares");

        } catch (Exception e) {
            Logger.e(e, "Failed to synchronize shares");
        }
    }


    /**
     * Synchronize user locally.
     */
    public synchronized void synchronizeUser() {

        Logger.d("Start to synchronize user");

        // getCurrentUser() is null when nobody is logged in; the resulting exception is caught and
        // only logged.
        try {

            // update
            ParseUser.getCurrentUser().fetch();

            Logger.d("User synchronized.");

        } catch (Exception e) {
            Logger.e(e, "Failed to synchronize user");
        }
    }

    /**
     * Synchronize all devices belonging to all locations locally.
     */
    public synchronized void synchronizeDevices(List<Location> locations) {

        Logger.d("Start to synchronize devices");

        try {
            // get all devices
            List<Device> devices = ParseManager.getDevices(locations);

            // unpin
            ParseObject.unpinAll(Device.class.getSimpleName());

            // pin
            ParseObject.pinAll(Device.class.getSimpleName(), devices);

            Logger.d("Synchronization completed for " + devices.size() + " devices");

        } catch (Exception e) {
            Logger.e(e, "Failed to synchronize devices");
        }
    }

    /**
     * Synchronize all groups belonging to all locations locally.
     */
    public synchronized void synchronizeGroups(List<Location> locations) {

        Logger.d("Start to synchronize groups");

        try {
            // get all groups
            List<Group> groups = ParseManager.getGroups(locations);

            // unpin
            ParseObject.unpinAll(Group.class.getSimpleName());

            // pin
            ParseObject.pinAll(Group.class.getSimpleName(), groups);

            Logger.d("Synchronization completed for " + groups.size() + " groups");

        } catch (Exception e) {
            Logger.e(e, "Failed to synchronize groups");
        }
    }

    /**
     * Synchronize all locations of logged in user.
     */
    public synchronized List<Location> synchronizeLocations() {
        List<Location> locations = new ArrayList<>();

        Logger.d("Start to synchronize locations");

        // The returned list keeps whatever the server returned even if pinning then fails. It is
        // null if the query itself fails.
        try {
            // get all locations
            locations.addAll(ParseManager.getLocations());

            // unpin
            ParseObject.unpinAll(Location.class.getSimpleName());

            // pin
            ParseObject.pinAll(Location.class.getSimpleName(), locations);

            Logger.d("Synchronization completed for " + locations.size() + " locations");

        } catch (Exception e) {
            Logger.e(e, "Failed to synchronize locations");
            if (locations.isEmpty()) {
                return null;
            }
        }

        return locations;
    }


}
