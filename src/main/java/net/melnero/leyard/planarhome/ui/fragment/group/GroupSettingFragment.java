/*
 * Shows and edits one group or scene of a location: a settings list for rename, delete and adding
 * devices, above a grid of the group's member devices. initViews builds both adapters, creates the
 * Bluetooth commander and progress dialog, then loads the name and the member list from the local
 * store. Edits happen in child fragments opened with jumpToFragment, and their results come back
 * through onFragmentReturn. That method sends scene commands through C2MeCommander and writes the
 * group's devices JSON, where each entry is keyed by device local id and holds version, deviceId
 * and values, before queueing a save. For users with the restricted share access level every row
 * click is ignored.
 */
package net.melnero.leyard.planarhome.ui.fragment.group;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.Setting;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.ShowObjectImageTask;
import net.melnero.leyard.planarhome.ui.common.BackgroundImageListener;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.RenameFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.SettingAdapter;
import net.melnero.leyard.planarhome.ui.fragment.control.DMBFragment;
import net.melnero.leyard.planarhome.ui.fragment.control.RGBFragment;
import net.melnero.leyard.planarhome.ui.fragment.control.RGBWFragment;
import net.melnero.leyard.planarhome.ui.fragment.control.TNLFragment;
import net.melnero.leyard.planarhome.ui.fragment.group.adapter.GroupDeviceAdapter;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;
import net.connect2me.beacon.C2MeCommander;

import org.json.JSONObject;

/**
 * Implements BackgroundImageListener so that a background change made elsewhere reloads
 * mBackgroundImage through backgroundImageUpdated.
 */
public class GroupSettingFragment extends BaseFragment implements BackgroundImageListener {

    // Views
    @BindView(R.id.background_image) ImageView mBackgroundImage;
    @BindView(R.id.name_text) TextView mNameText;
    @BindView(R.id.setting_view) RecyclerView mSettingView;
    @BindView(R.id.device_view) RecyclerView mDeviceView;

    // Adapters
    private SettingAdapter mSettingAdapter;
    private GroupDeviceAdapter mGroupDeviceAdapter;

    // Data
    private List<Setting> mSettingList;
    /**
     * Passed to mGroupDeviceAdapter at construction, and after that only cleared, refilled or
     * trimmed in place, with an adapter notification after each change.
     */
    private List<Device> mDeviceList;
    private Location mLocation;
    private Group mGroup;
    private ProgressDialog mProgressDialog;
    private C2MeCommander mC2MeCommander;
    /**
     * Starts false and is only ever set to true, in initViews. When true, the settings list has no
     * delete row and every row click is ignored.
     */
    private boolean isSharedUser;

    /**
     * The keys "location" and "group" written here must match the ones onCreate reads back.
     */
    public static GroupSettingFragment getInstance(Location location, Group group) {
        GroupSettingFragment groupSettingFragment = new GroupSettingFragment();

        Bundle args = new Bundle();
        args.putParcelable("location", location);
        args.putParcelable("group", group);
        groupSettingFragment.setArguments(args);
        return groupSettingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mLocation = args.getParcelable("location");
        mGroup = args.getParcelable("group");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_group_setting;
    }

    private void updateBackgroundImage() {
        // Loads the current user's background image into mBackgroundImage. It runs on first setup
        // and again whenever backgroundImageUpdated fires.
        ShowObjectImageTask showObjectImageTask = new ShowObjectImageTask(getContext(), mBackgroundImage, ParseManager.getCurrentUser());
        showObjectImageTask.execute("background", "false");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        updateBackgroundImage();
        // Access level 2 marks a shared user with restricted rights
        if((mLocation.isShared()) && (mLocation.getShare().getAccessLevel() == Constants.ACCESS_LEVEL_USER)) {
            isSharedUser = true;
        }
        // Row order fixes the positions that settingClicked switches on. Owners get name at 0,
        // delete at 1 and devices at 2. Shared users get name at 0 and devices at 1, with -1 in
        // place of a drawable id.
        mSettingList = new ArrayList<>();
        mSettingList.add(new Setting(getString(R.string.name), getString(R.string.empty), R.drawable.setting_right, false));
        if(!isSharedUser) {
            mSettingList.add(new Setting(getString(R.string.delete), getString(R.string.empty), -1, false));
            mSettingList.add(new Setting(getString(R.string.devices), getString(R.string.empty), R.drawable.setting_add, true));
        }
        else {
            mSettingList.add(new Setting(getString(R.string.devices), getString(R.string.empty), -1, false));
        }
        mSettingAdapter = new SettingAdapter(getContext(), mSettingList, new SettingAdapter.SettingListener() {
            @Override
            public void settingClicked(int position, Setting setting) {
                // For a shared user position 1 is the devices row, not delete, but every branch is
                // guarded by isSharedUser, so no click opens anything.
                switch (position) {
                    case 0:
                        if(!isSharedUser) {
                            jumpToFragment(RenameFragment.getInstance(mGroup), R.id.main_container_layout, GroupSettingFragment.this);
                        }
                        break;
                    case 1:
                        if(!isSharedUser) {
                            toggleDeleteGroup();
                        }
                        break;
                    case 2:
                        if(!isSharedUser) {
                            toggleAddDevice();
                        }
                        break;
                }
            }
        });
        mSettingView.setAdapter(mSettingAdapter);

        mDeviceList = new ArrayList<>();
        mGroupDeviceAdapter = new GroupDeviceAdapter(getContext(), mLocation, mDeviceList, mGroup.isScene(), Constants.GROUP_DEVICE_MODE_DELETE, new GroupDeviceAdapter.GroupDeviceListener() {
            @Override
            public void itemClicked(int position, Device device) {
                // Edit scene device values
                if(mGroup.isScene()) {
                    String type = device.getType();
                    try {
                        // Reads the values array stored under the device's local id in the group's
                        // devices JSON, which is the same entry onFragmentReturn writes. If that
                        // entry is missing, org.json throws, and the catch below only logs it.
                        float[] values = Utilities.toFloatArray(mGroup.getDevices().getJSONObject(device.getLocalId()).getJSONArray("values"));
                        // Device types other than RGB, CLW, DMB, LVT and TNL match no branch, so
                        // clicking them does nothing. onFragmentReturn expects the edited result
                        // as RETURN_CODE_CONFIGURATION_DONE carrying device and values.
                        if(type.equals("RGB")) {
                            jumpToFragment(RGBFragment.getInstance(mLocation, device, true, values), R.id.main_container_layout, GroupSettingFragment.this);
                        }
                        else if(type.equals("CLW")) {
                            jumpToFragment(RGBWFragment.getInstance(mLocation, device, true, values), R.id.main_container_layout, GroupSettingFragment.this);
                        }
                        else if((type.equals("DMB")) || (type.equals("LVT"))) {
                            jumpToFragment(DMBFragment.getInstance(mLocation, device, true, values), R.id.main_container_layout, GroupSettingFragment.this);
                        }
                        else if(type.equals("TNL")) {
                            jumpToFragment(TNLFragment.getInstance(mLocation, device, true, values), R.id.main_container_layout, GroupSettingFragment.this);
                        }
                    }
                    catch (Exception e) {
                        Logger.e(e, "Failed to toggle setting");
                    }
                }
            }

            @Override
            public void itemDeleteTriggered(int position, Device device) {
                // For remote controlling check if gateway supports action
                if((!ParseManager.isDirectControl(getContext(), mLocation)) && (ParseManager.gatewayConfigured(mLocation))) {
                    // Deletion is refused only when control is not direct and a gateway is
                    // configured. When control is not direct and no gateway is configured, the
                    // Bluetooth path below is still tried.
                    Utilities.showToast(getContext(), null, R.string.remote_action_not_supported);
                }
                else {
                    // Check if bluetooth is enabled
                    if(Utilities.isBluetoothEnabled()) {
                        mProgressDialog.show(getContext());
                        // The local removal that follows neither waits for nor inspects any result
                        // from this command.
                        mC2MeCommander.clearSceneFromDevice(mGroup.getId(), device.getId(), device.getIntVersion());

                        // Remove device from list
                        mDeviceList.remove(device);
                        // remove(Object) drops the matching device, while notifyItemRemoved uses
                        // the adapter position. Both must refer to the same row, or the list and
                        // the grid fall out of step.
                        mGroupDeviceAdapter.notifyItemRemoved(position);
                        // The column count is recomputed from the new size. For example, 3 devices
                        // left give 2 columns, and 1 or 0 give a single column.
                        mDeviceView.setLayoutManager(new GridLayoutManager(getContext(), mDeviceList.size() > 1 ? 2 : 1));

                        // Update local scene
                        JSONObject devices = mGroup.getDevices();
                        // Drops the entry keyed by local id, the key that itemClicked reads and
                        // onFragmentReturn writes. The trimmed object is then set back on the
                        // group and its save is queued with saveEventually.
                        devices.remove(device.getLocalId());
                        mGroup.setDevices(devices);
                        mGroup.saveEventually();

                        mProgressDialog.hide();
                    }
                    else {
                        Utilities.showToast(getContext(), null, R.string.err_bluetooth_disabled);
                    }
                }
            }

            @Override
            public void itemsReset() {
                // Not used
            }

            @Override
            public void statusClicked(int position, Device device, boolean isChecked, GroupDeviceAdapter.StatusListener listener) {
                // Not used
            }

        });
        mDeviceView.setAdapter(mGroupDeviceAdapter);

        // The adapter listeners above use mC2MeCommander and mProgressDialog, which are only
        // assigned here, after the adapters. This works because those callbacks run only on later
        // user input.
        mC2MeCommander = new C2MeCommander(getContext());

        mProgressDialog = ProgressDialog.getInstance();

        // Must come last, because initName updates row 0 of mSettingAdapter and initDeviceList
        // needs the device adapter built above.
        initData();
    }

    private void initData() {
        initName();
        initDeviceList();
    }

    private void initDeviceList() {
        // Does nothing until initViews has created the adapter.
        if(mGroupDeviceAdapter != null) {
            mDeviceList.clear();
            // Rebuilds the member list from the local store instead of merging into it, then
            // orders it with Device's own compareTo.
            mDeviceList.addAll(ParseManager.getLocalGroupDevices(mLocation, mGroup));
            Collections.sort(mDeviceList);
            mGroupDeviceAdapter.notifyDataSetChanged();
            mDeviceView.setLayoutManager(new GridLayoutManager(getContext(), mDeviceList.size() > 1 ? 2 : 1));
        }
    }

    private void initName() {
        mNameText.setText(mGroup.getName());
        // Row 0 is the name row in both layouts, so the group name is shown both there and in the
        // header text.
        mSettingList.get(0).setValue(mGroup.getName());
        mSettingAdapter.notifyItemChanged(0);
    }

    @OnClick(R.id.back_image)
    void back() {
        onBackPressed();
    }

    private void toggleAddDevice() {
        // For remote controlling check if gateway supports action
        if((!ParseManager.isDirectControl(getContext(), mLocation)) && (ParseManager.gatewayConfigured(mLocation))) {
            Utilities.showToast(getContext(), null, R.string.remote_action_not_supported);
        }
        else {
            // Check if there are unused devices
            int devicesAvailable = ParseManager.getLocalDeviceCount(mLocation, mGroup.isScene() ? null : mGroup.getType()) - mDeviceList.size();
            if (devicesAvailable == 0) {
                Utilities.showToast(getContext(), null, R.string.err_no_more_device);
            }
            // Check if bluetooth is enabled
            else if (Utilities.isBluetoothEnabled()) {
                // Check if scan permissions were granted
                if (!Utilities.permissionsGranted(getContext(), Constants.BLE_SCAN_PERMISSIONS)) {
                    // Only the request is made here. The move to AddDeviceToGroupFragment happens
                    // later, in onPermissionGranted.
                    requestPermissions(Constants.BLE_SCAN_PERMISSIONS, Constants.REQUEST_CODE_BLE_SCAN_PERMISSION);
                } else {
                    jumpToFragment(AddDeviceToGroupFragment.getInstance(mLocation, mGroup), R.id.main_container_layout, GroupSettingFragment.this);
                }
            } else {
                Utilities.showToast(getContext(), null, R.string.err_bluetooth_disabled);
            }
        }
    }

    /**
     * The only permission request in this fragment comes from toggleAddDevice, so a grant resumes
     * that flow by opening AddDeviceToGroupFragment.
     */
    @Override
    protected void onPermissionGranted(int requestCode) {
        if(requestCode == Constants.REQUEST_CODE_BLE_SCAN_PERMISSION) {
            jumpToFragment(AddDeviceToGroupFragment.getInstance(mLocation, mGroup), R.id.main_container_layout, GroupSettingFragment.this);
        }
    }

    /**
     * Deletion itself is confirmed in DeleteGroupFragment. When that reports
     * RETURN_CODE_GROUP_DELETED, onFragmentReturn leaves this screen.
     */
    private void toggleDeleteGroup() {
        // For remote controlling check if gateway supports action
        if((!ParseManager.isDirectControl(getContext(), mLocation)) && (ParseManager.gatewayConfigured(mLocation))) {
            Utilities.showToast(getContext(), null, R.string.remote_action_not_supported);
        }
        else {
            // Check if bluetooth is enabled
            if (Utilities.isBluetoothEnabled()) {
                jumpToFragment(DeleteGroupFragment.getInstance(mLocation, mGroup), R.id.main_container_layout, GroupSettingFragment.this);
            } else {
                Utilities.showToast(getContext(), null, R.string.err_bluetooth_disabled);
            }
        }
    }

    @Override
    public void onFragmentReturn(Bundle data) {
        // The returncode set by the child fragment decides whether this screen refreshes, forwards
        // a result or sends a scene command.
        int returnCode = data.getInt("returncode");

        switch (returnCode) {
            case Constants.RETURN_CODE_NAME_UPDATED:
                // Update name
                initName();

                // Pass result back
                mData = new Bundle();
                // mData holds the code and the scene flag as this fragment's own result.
                mData.putInt("returncode", returnCode);
                mData.putBoolean("isscene", mGroup.isScene());
                break;
            case Constants.RETURN_CODE_GROUP_DELETED:
                // Leave fragment
                mData = new Bundle();
                mData.putInt("returncode", returnCode);
                mData.putBoolean("isscene", mGroup.isScene());
                // Leaving is triggered before the scene-update code in the next case runs. That
                // code needs both device and values, so a delete result without them changes
                // nothing.
                onBackPressed();
                // Falls through to the scene value update
            case Constants.RETURN_CODE_CONFIGURATION_DONE:
                // Update scene
                Device device = data.getParcelable("device");
                float[] values = data.getFloatArray("values");
                // Both extras must be present, so a result carrying only one of them is ignored.
                if((device != null) && (values != null)) {
                    // Toggle device
                    mC2MeCommander.addDeviceToScene(mGroup.getId(), device.getId(), values, device.getIntVersion());

                    // Update database
                    try {
                        // The stored entry holds version, deviceId and values as a JSON array,
                        // keyed by local id. put replaces any earlier entry for the same device,
                        // and itemClicked later reads the values back from here.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("version", device.getVersion());
                        jsonObject.put("deviceId", device.getDeviceId());
                        jsonObject.put("values", Utilities.toJSONArray(values));
                        JSONObject devices = mGroup.getDevices();
                        devices.put(device.getLocalId(), jsonObject);
                        mGroup.setDevices(devices);
                        mGroup.saveEventually();
                    }
                    catch (Exception e) {
                        Logger.e(e, "Failed to save device value in scene");
                    }
                }
                break;
            // After a device is added, the grid is reloaded from the local store rather than
            // patched.
            case Constants.RETURN_CODE_GROUP_DEVICE_ADDED:
                // Initialize new data
                initDeviceList();
                break;
            default:
                break;
        }
    }

    @Override
    public void backgroundImageUpdated() {
        // Re-runs the image task, so a changed background shows without rebuilding the view.
        updateBackgroundImage();
    }
}
