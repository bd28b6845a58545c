/*
 * Adds a device to a location on a background thread through ParseManager.addDevice, using the
 * first string parameter, and then reports the result on the UI thread. Whether a failure occurred
 * is decided only by mException, which doInBackground sets. The listener is optional; when it is
 * null, the result is dropped.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;

import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Location;

public class AddDeviceTask extends AsyncTask<String, Void, Device> {
    private Context mContext;
    private Location mLocation;
    private AddDeviceListener mAddDeviceListener;
    private Exception mException;

    public AddDeviceTask(Context context, Location location,
    		AddDeviceListener addDeviceListener) {
        this.mContext = context;
        this.mLocation = location;
        this.mAddDeviceListener = addDeviceListener;
    }

    @Override
    protected Device doInBackground(String... params) {
    	Device device = null;
        try {
        	device = ParseManager.addDevice(this.mContext, mLocation, params[0]);
        }
        catch (Exception exception) {
        	Logger.e(exception, "Failed to add device");
        	mException = exception;
        }

        return device;
    }

    @Override
    protected void onPostExecute(Device device) {
    	// Success is decided only by the absence of an exception, so the success callback receives
    	// whatever addDevice returned.
    	if (mException == null) {
    		if (this.mAddDeviceListener != null) {
    			this.mAddDeviceListener.addDeviceSuccessful(device);
    		}
    	}
    	else {
    		if (this.mAddDeviceListener != null) {
    			this.mAddDeviceListener.failedToAddDevice(mException);
    		}
    	}
    }
    
    public interface AddDeviceListener {
    	abstract void addDeviceSuccessful(Device device);
    	abstract void failedToAddDevice(Exception exception);
    }
}
