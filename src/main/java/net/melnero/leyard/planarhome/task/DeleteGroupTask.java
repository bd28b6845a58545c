/*
 * Deletes a group in the background. Each of the group's local devices is told through
 * C2MeCommander to clear the group's scene. Then the group loses its devices field, is flagged
 * deleted and is queued with saveEventually. An exception stops the loop, is logged and is kept in
 * mException, and onPostExecute uses that field to pick which listener callback runs on the UI
 * thread.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;

import java.util.List;

import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.connect2me.beacon.C2MeCommander;

import org.json.JSONObject;

public class DeleteGroupTask extends AsyncTask<String, Void, Group> {

    private Context mContext;
    private Location mLocation;
    private Group mGroup;
    private C2MeCommander mC2MeCommander;
    private DeleteGroupListener mDeleteGroupListener;
    private Exception mException;

    public DeleteGroupTask(Context context, Location location, C2MeCommander c2MeCommander, Group group, DeleteGroupListener deleteGroupListener) {
        mContext = context;
        mLocation = location;
        mGroup = group;
        mC2MeCommander = c2MeCommander;
        mDeleteGroupListener = deleteGroupListener;
    }

    @Override
    protected Group doInBackground(String... params) {
        try {
            JSONObject devices = mGroup.getDevices();
            List<Device> deviceList = ParseManager.getLocalGroupDevices(mLocation, mGroup);
            for (Device device : deviceList) {
                mC2MeCommander.clearSceneFromDevice(mGroup.getId(), device.getId(), device.getIntVersion());
                devices.remove(device.getLocalId());
                // Pauses 150 ms between devices but not after the last one, found by reference
                // comparison with the list's last element. An empty list never enters the loop, so
                // get(size - 1) is never reached.
                if (device != deviceList.get(deviceList.size() - 1)) {
                    Thread.sleep(150L);
                }
            }
            // These steps run only if every device was cleared; an exception above skips them and
            // leaves the group unflagged.
            mGroup.remove("devices");
            mGroup.setDeleted(true);
            mGroup.saveEventually();
        } catch (Exception e) {
            Logger.e(e, "Failed to delete group");
            mException = e;
        }
        return mGroup;
    }

    @Override
    protected void onPostExecute(final Group group) {
        if (mException == null) {
            if (mDeleteGroupListener != null) {
                mDeleteGroupListener.deleteGroupSuccessful(group);
            }
        } else {
            if (mDeleteGroupListener != null) {
                mDeleteGroupListener.failedToDeleteGroup(mException);
            }

        }
    }

    public interface DeleteGroupListener {
        void deleteGroupSuccessful(Group group);

        void failedToDeleteGroup(Exception e);
    }
}
