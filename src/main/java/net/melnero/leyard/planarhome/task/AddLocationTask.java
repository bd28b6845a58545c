/*
 * Creates a location on a background thread from a name and address in params[0] and params[1],
 * plus the coordinates and optional image given to the constructor. ParseManager.addLocation is
 * called with a compressed image when a bitmap is present, and without one otherwise. An exception
 * from that call is recorded, and it decides whether the listener's success or failure method
 * runs.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.amap.api.services.core.LatLonPoint;
import com.orhanobut.logger.Logger;

import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.util.Utilities;

public class AddLocationTask extends AsyncTask<String, Void, Location> {
    private Context mContext;
    private AddLocationListener mAddLocationListener;
    private Exception mException;
    private LatLonPoint mLatLonPoint;
    private Bitmap mBitmap;

    public AddLocationTask(Context context, LatLonPoint latLonPoint,
    		Bitmap bitmap, AddLocationListener addLocationListener) {
        this.mContext = context;
        this.mLatLonPoint = latLonPoint;
        this.mBitmap = bitmap;
        this.mAddLocationListener = addLocationListener;
    }

    @Override
    protected Location doInBackground(String... params) {
    	// Both parameters are read before the try block, so a shorter array throws out of
    	// doInBackground instead of reaching the failure callback.
    	final String name = params[0];
    	final String address = params[1];
    	
        Location location = null;
    	try {
        	// Only a non-null bitmap is compressed and uploaded; otherwise the version of
        	// addLocation without an image is used.
        	if (mBitmap != null) {
        		location = ParseManager.addLocation(name, address,
        				this.mLatLonPoint, Utilities.compressBitmap(mBitmap));
        	}
        	else {
        		location = ParseManager.addLocation(name, address,
        				this.mLatLonPoint);
        	}
        }
        catch (Exception exception) {
        	Logger.e(exception, "Failed to add location");
        	mException = exception;
        }

        return location;
    }

    @Override
    protected void onPostExecute(Location location) {
    	// The success callback receives the location returned by addLocation.
    	if (mException == null) {
    		if (this.mAddLocationListener != null) {
    			this.mAddLocationListener.addLocationSuccessful(location);
    		}
    	}
    	else {
    		if (this.mAddLocationListener != null) {
    			this.mAddLocationListener.failedToAddLocation(mException);
    		}
    	}
    }
    
    public interface AddLocationListener {
    	abstract void addLocationSuccessful(Location location);
    	abstract void failedToAddLocation(Exception exception);
    }
}
