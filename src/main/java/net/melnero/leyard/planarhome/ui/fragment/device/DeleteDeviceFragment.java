/*
 * Confirmation screen that deletes a device from a location once the user confirms. confirmAction
 * resets the device through C2MeCommander, removes its local id from every group that holds it,
 * marks the device deleted and returns RETURN_CODE_DEVICE_DELETED. The confirm text comes from
 * getConfirmText, and the layout and buttons come from ConfirmFragment. initViews must run before
 * confirmAction, because it creates the dialog and the commander.
 */
package net.melnero.leyard.planarhome.ui.fragment.device;

import android.os.Bundle;

import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.common.ConfirmFragment;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.util.Constants;
import net.connect2me.beacon.C2MeCommander;

import org.json.JSONObject;

public class DeleteDeviceFragment extends ConfirmFragment {

    private Location mLocation;
    private Device mDevice;

    private C2MeCommander mC2MeCommander;

    private ProgressDialog mProgressDialog;

    public static DeleteDeviceFragment getInstance(Location location, Device device) {
        DeleteDeviceFragment fragment = new DeleteDeviceFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("location", location);
        arguments.putParcelable("device", device);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        mLocation = arguments.getParcelable("location");
        mDevice = arguments.getParcelable("device");
    }

    @Override
    protected void initViews(Bundle savedInstance) {
        // super.initViews runs first so the ConfirmFragment views are set up before the helpers
        // here.
        super.initViews(savedInstance);

        mProgressDialog = ProgressDialog.getInstance();
        mC2MeCommander = new C2MeCommander(getContext());
    }

    @Override
    protected String getConfirmText() {
        return getString(R.string.delete_device_confirmation);
    }

    @Override
    protected void confirmAction() {
        mProgressDialog.show(getContext());

        mC2MeCommander.resetDeviceWith(mDevice.getId(), mDevice.getIntVersion());

        List<Group> deviceGroups = ParseManager.getLocalDeviceGroups(mLocation, mDevice);
        for(Group group : deviceGroups) {
            JSONObject devices = group.getDevices();
            devices.remove(mDevice.getLocalId());

            group.setDevices(devices);
            group.saveEventually();
        }

        // The device is flagged deleted, not removed. The group and device saves are both queued
        // with saveEventually, so nothing here waits for the server and the dialog is hidden
        // straight after.
        mDevice.setDeleted(true);
        mDevice.saveEventually();

        mData = new Bundle();
        mData.putInt("returncode", Constants.RETURN_CODE_DEVICE_DELETED);

        mProgressDialog.hide();

        onBackPressed();
    }
}
