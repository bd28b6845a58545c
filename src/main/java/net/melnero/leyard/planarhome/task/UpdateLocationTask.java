/*
 * Saves a new name, installation id and, optionally, a new image for an existing Location on a
 * background thread, then reports to a listener on the main thread. The Location, the bitmap and
 * the listener are fixed in the constructor, and the two strings come from execute. As in the
 * other tasks, a failure is stored in mException and then read by onPostExecute, which AsyncTask
 * runs after doInBackground.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;

import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.util.Utilities;

public class UpdateLocationTask extends AsyncTask<String, Void, Location>
{
    private Location mLocation;
    private Bitmap mBitmap;
    private Context mContext;
    private UpdateLocationListener mUpdateLocationListener;
    private Exception mException;

    public UpdateLocationTask(Context context, Location location, Bitmap bitmap, UpdateLocationListener updateLocationListener)
    {
        this.mContext = context;
        this.mLocation = location;
        this.mBitmap = bitmap;
        this.mUpdateLocationListener = updateLocationListener;
    }

    @Override
    protected Location doInBackground(String... params)
    {
        // Both arguments are read outside the try, so a call with fewer than two strings throws
        // here instead of reaching failedToUpdateLocation.
        String locationName = params[0];
        String installationId = params[1];
        try
        {
            // A bitmap selects the overload that also uploads the compressed image; without one,
            // only the name and installation id are sent.
            if (mBitmap != null)
            {
                ParseManager.editLocation(mLocation, locationName, installationId, Utilities.compressBitmap(mBitmap));
            }
            else
            {
                ParseManager.editLocation(mLocation, locationName, installationId);
            }
        }
        catch (Exception ex)
        {
            Logger.e(ex, "Failed to edit location");
            mException = ex;
        }
        // The Location given to the constructor is returned whether or not the edit succeeded, so
        // the success callback receives that same object.
        return mLocation;
    }

    @Override
    protected void onPostExecute(Location location)
    {
        // The callback is chosen by mException, not by the returned value, which is never null
        // here.
        if (mException == null)
        {
            if (mUpdateLocationListener != null)
            {
                mUpdateLocationListener.updateLocationSuccessful(location);
            }
        }
        else
        {
            if (mUpdateLocationListener != null)
            {
                mUpdateLocationListener.failedToUpdateLocation(mException);
            }
        }
    }

    public interface UpdateLocationListener
    {
        void updateLocationSuccessful(Location location);

        void failedToUpdateLocation(Exception ex);
    }
}
