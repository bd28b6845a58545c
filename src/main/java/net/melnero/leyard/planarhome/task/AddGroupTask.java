/*
 * Creates a new group on a background thread. It generates a group id, sends each device's scene
 * command through C2MeCommander, and then stores the group through ParseManager.addGroup with the
 * name in params[0]. Device values come from the map passed in; missing ones are given defaults,
 * and those defaults are written back into the map before addGroup reads it. The commands go out
 * before anything is stored, so a failure in addGroup leaves the devices already configured.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;

import java.util.List;
import java.util.Map;

import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.util.Utilities;
import net.connect2me.beacon.C2MeCommander;

public class AddGroupTask extends AsyncTask<String, Void, Group> {
    private Context mContext;
    private Location mLocation;
    private AddGroupListener mAddGroupListener;
    private Exception mException;
    private C2MeCommander mC2MeCommander;
    private boolean mIsScene;
    private List<Device> mDeviceList;
    private Map<Device, float[]> mDeviceValuesMap;
    
    public AddGroupTask(Context context, Location location,
    		C2MeCommander c2MeCommander, boolean isScene,
    		List<Device> deviceList, Map<Device, float[]> deviceValuesMap,
    		AddGroupListener addGroupListener) {
        this.mContext = context;
        this.mLocation = location;
        this.mIsScene = isScene;
        this.mC2MeCommander = c2MeCommander;
        this.mDeviceList = deviceList;
        this.mDeviceValuesMap = deviceValuesMap;
        this.mAddGroupListener = addGroupListener;
    }

    @Override
    protected Group doInBackground(String... params) {
    	Group group = null;
        try {
        	final String groupId = Utilities.newGroupId();
        	// If no id is generated, no commands are sent, but addGroup is still called with a
        	// null id.
        	if (groupId != null) {
        		for (Device device : this.mDeviceList) {
        			float[] values = this.mDeviceValuesMap.get(device);
        			
        			// Defaults are stored in the shared map so that addGroup persists the same
        			// values that were sent to the device.
        			if (values == null) {
        				values = Utilities.getCommandValues(device.getChannel(), 1);
        				this.mDeviceValuesMap.put(device, values);
        			}
        			
        			this.mC2MeCommander.addDeviceToScene(groupId,
        					device.getId(), values,
        					device.getIntVersion());
        			
        			// A 150 ms gap separates consecutive commands and is skipped after the last
        			// device; for example, four devices add 450 ms. The check is by object
        			// identity.
        			if (device != this.mDeviceList.get(this.mDeviceList.size() - 1)) {
    					Thread.sleep(150);
    				}
        		}
        	}
        	
        	group = ParseManager.addGroup(this.mLocation, params[0], groupId,
        			this.mIsScene, this.mDeviceList, this.mDeviceValuesMap);
        }
        catch (Exception exception) {
        	Logger.e(exception, "Failed to add group");
        	mException = exception;
        }

        return group;
    }

    @Override
    protected void onPostExecute(Group group) {
    	// Success depends only on the absence of an exception; group stays null when an exception
    	// occurred.
    	if (mException == null) {
    		if (this.mAddGroupListener != null) {
    			this.mAddGroupListener.addGroupSuccessful(group);
    		}
    	}
    	else {
    		if (this.mAddGroupListener != null) {
    			this.mAddGroupListener.failedToAddGroup(mException);
    		}
    	}
    }
    
    public interface AddGroupListener {
    	abstract void addGroupSuccessful(Group group);
    	abstract void failedToAddGroup(Exception exception);
    }
}
