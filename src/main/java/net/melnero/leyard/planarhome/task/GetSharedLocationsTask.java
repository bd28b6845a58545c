/*
 * Fetches the shared locations for the given location through ParseManager.getSharedLocations on a
 * background thread. The returned list goes unchanged to the listener on the UI thread. Nothing is
 * caught here, and there is no failure callback.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Location;

public class GetSharedLocationsTask extends AsyncTask<String, Void, List<Location>> {

    private Context mContext;
    private Location mLocation;
    private GetSharedLocationsListener mGetSharedLocationsListener;

    public GetSharedLocationsTask(Context context, Location location, GetSharedLocationsListener getSharedLocationsListener) {
        mContext = context;
        mLocation = location;
        mGetSharedLocationsListener = getSharedLocationsListener;
    }

    @Override
    protected List<Location> doInBackground(String... params) {
        return ParseManager.getSharedLocations(mLocation);
    }

    @Override
    protected void onPostExecute(final List<Location> locations) {
        // With no listener the result is dropped; otherwise the list is passed on exactly as
        // returned, whether empty or null.
        if (mGetSharedLocationsListener != null) {
            mGetSharedLocationsListener.sharedLocationRetrieved(locations);
        }
    }

    public interface GetSharedLocationsListener {
        void sharedLocationRetrieved(List<Location> locations);
    }
}
