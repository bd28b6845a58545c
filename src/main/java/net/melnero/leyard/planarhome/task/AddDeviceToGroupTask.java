/*
 * Adds a list of devices to an existing group on a background thread. For each device, it sends a
 * scene command through C2MeCommander and records the device in the group's JSON, then stores that
 * JSON and calls saveEventually. Per-device values come from the shared map passed in; missing
 * entries are filled with defaults and written back into that map. An exception stops the loop, so
 * commands already sent for earlier devices stay sent; the listener then gets the exception
 * instead of the group.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;

import java.util.List;
import java.util.Map;

import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.util.Utilities;
import net.connect2me.beacon.C2MeCommander;

import org.json.JSONObject;

public class AddDeviceToGroupTask extends AsyncTask<String, Void, Group> {
    private Context mContext;
    private Location mLocation;
    private AddDeviceToGroupListener mAddDeviceToGroupListener;
    private Exception mException;
    private C2MeCommander mC2MeCommander;
    private Group mGroup;
    private List<Device> mDeviceList;
    private Map<Device, float[]> mDeviceValuesMap;
    
    public AddDeviceToGroupTask(Context context, Location location,
    		C2MeCommander c2MeCommander, Group group, List<Device> deviceList,
    		Map<Device, float[]> deviceValuesMap,
    		AddDeviceToGroupListener addDeviceToGroupListener) {
        this.mContext = context;
        this.mLocation = location;
        this.mGroup = group;
        this.mC2MeCommander = c2MeCommander;
        this.mDeviceList = deviceList;
        this.mDeviceValuesMap = deviceValuesMap;
        this.mAddDeviceToGroupListener = addDeviceToGroupListener;
    }

    @Override
    protected Group doInBackground(String... params) {
        try {
        	final String groupId = this.mGroup.getId();
        	JSONObject deviceObject = this.mGroup.getDevices();
        	
        	// Without a group id, no commands are sent and no entries are added, but the unchanged
        	// device JSON is still stored and saved.
        	if (groupId != null) {
        		for (Device device : this.mDeviceList) {
        			float[] values = this.mDeviceValuesMap.get(device);
        			
        			// Default values are put back into the caller's map, so the JSON entry below
        			// and the caller both see them.
        			if (values == null) {
        				values = Utilities.getCommandValues(device.getChannel(), 1);
        				this.mDeviceValuesMap.put(device, values);
        			}
        			
        			this.mC2MeCommander.addDeviceToScene(groupId,
        					device.getId(), values,
        					device.getIntVersion());
        			
        			// Pauses 150 ms between commands but not after the last device. For example,
        			// three devices add 300 ms in total. The comparison is by object identity with
        			// the last list element.
        			if (device != this.mDeviceList.get(this.mDeviceList.size() - 1)) {
    					Thread.sleep(150);
    				}
        			
        			final int deviceVersion = device.getIntVersion();
        			// Keeps the group's version at the lowest device version. For example, a group
        			// at 3 that gains a device at 2 becomes "2".
        			if (deviceVersion < this.mGroup.getIntVersion()) {
        				this.mGroup.setVersion(deviceVersion + "");
        			}
        			
        			final JSONObject thisDeviceObject = new JSONObject();
        			thisDeviceObject.put("version", device.getVersion());
        			thisDeviceObject.put("deviceId", device.getDeviceId());
        			thisDeviceObject.put("values", Utilities.toJSONArray(
        					this.mDeviceValuesMap.get(device)));
        			// Entries are keyed by local id, so a device already in the group has its
        			// entry replaced rather than duplicated.
        			deviceObject.put(device.getLocalId(), thisDeviceObject);
        		}
        	}
        	
        	this.mGroup.setDevices(deviceObject);
        	// saveEventually is called rather than a blocking save.
        	this.mGroup.saveEventually();
        }
        catch (Exception exception) {
        	Logger.e(exception, "Failed to add device to group");
        	mException = exception;
        }

        return this.mGroup;
    }

    @Override
    protected void onPostExecute(Group group) {
    	if (mException == null) {
    		if (this.mAddDeviceToGroupListener != null) {
    			this.mAddDeviceToGroupListener.addDeviceSuccessful(group);
    		}
    	}
    	else {
    		if (this.mAddDeviceToGroupListener != null) {
    			this.mAddDeviceToGroupListener.failedToAddDevice(mException);
    		}
    	}
    }
    
    public interface AddDeviceToGroupListener {
    	abstract void addDeviceSuccessful(Group group);
    	abstract void failedToAddDevice(Exception exception);
    }
}
