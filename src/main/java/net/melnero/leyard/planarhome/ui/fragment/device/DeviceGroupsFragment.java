/*
 * Lists the groups a device belongs to in a location and lets the user remove the device from one
 * of them. onCreate reads the location and device that getInstance packed into the arguments.
 * initViews then builds the adapter, commander and progress dialog and calls initData, which
 * loads, sorts and shows the groups. A leave tap sends a clear command over Bluetooth, updates the
 * list and the group's stored device map, and sets mData with a return code for the previous
 * screen.
 */
package net.melnero.leyard.planarhome.ui.fragment.device;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.device.adapter.DeviceGroupAdapter;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;
import net.connect2me.beacon.C2MeCommander;

import org.json.JSONObject;

public class DeviceGroupsFragment extends BaseFragment
{
    @BindView(R.id.group_view)
    RecyclerView mGroupView;

    private Location mLocation;

    private Device mDevice;

    private List<Group> mGroupList;

    private DeviceGroupAdapter mDeviceGroupAdapter;

    private C2MeCommander mC2MeCommander;

    private ProgressDialog mProgressDialog;

    /**
     * The keys "location" and "device" must match the ones onCreate reads back.
     */
    public static DeviceGroupsFragment getInstance(Location location, Device device)
    {
        DeviceGroupsFragment deviceGroupFragment = new DeviceGroupsFragment();

        Bundle data = new Bundle();
        data.putParcelable("location", location);
        data.putParcelable("device", device);

        deviceGroupFragment.setArguments(data);

        return deviceGroupFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        mLocation = data.getParcelable("location");
        mDevice = data.getParcelable("device");
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        mGroupList = new ArrayList<Group>();

        // The listener runs only on a tap, after initViews has also set mC2MeCommander and
        // mProgressDialog below, so both are set when it uses them.
        mDeviceGroupAdapter = new DeviceGroupAdapter(getContext(), mLocation, mGroupList, new DeviceGroupAdapter.DeviceGroupListener() {
            @Override
            public void leaveClicked(int position, Group group)
            {
                // The test reduces to direct control or no configured gateway; with a configured
                // gateway and no direct control, the leave is refused with a toast.
                if (ParseManager.isDirectControl(getContext(), mLocation) ||
                        (!ParseManager.isDirectControl(getContext(), mLocation) && !ParseManager.gatewayConfigured(mLocation)))
                {
                    if (Utilities.isBluetoothEnabled())
                    {
                        mProgressDialog.show(getContext());

                        // The device command goes out first. The row is then removed at the tapped
                        // position so only that item is animated, and the device's local id key is
                        // deleted from the group's devices JSON before the group is saved.
                        mC2MeCommander.clearSceneFromDevice(group.getId(), mDevice.getId(), mDevice.getIntVersion());

                        mGroupList.remove(group);
                        mDeviceGroupAdapter.notifyItemRemoved(position);

                        JSONObject devices = group.getDevices();
                        devices.remove(mDevice.getLocalId());
                        group.setDevices(devices);
                        group.saveEventually();

                        mProgressDialog.hide();

                        // DeviceSettingFragment handles this return code by refreshing its group
                        // count row.
                        mData = new Bundle();
                        mData.putInt("returncode", Constants.RETURN_CODE_GROUP_DEVICE_DELETED);
                    } else
                    {
                        Utilities.showToast(getContext(), null, R.string.err_bluetooth_disabled);
                    }
                } else
                {
                    Utilities.showToast(getContext(), null, R.string.remote_action_not_supported);
                }
            }
        });

        mGroupView.setAdapter(mDeviceGroupAdapter);
        mGroupView.setHasFixedSize(true);

        mC2MeCommander = new C2MeCommander(getContext());

        mProgressDialog = ProgressDialog.getInstance();

        initData();
    }

    private void initData()
    {
        // Does nothing until initViews has created the adapter.
        if (mDeviceGroupAdapter != null)
        {
            mGroupList.clear();
            mGroupList.addAll(ParseManager.getLocalDeviceGroups(mLocation, mDevice));

            Collections.sort(mGroupList);

            // The column count is set from the loaded size: one group gives one column, three give
            // two. It is not recomputed when a group is left.
            mGroupView.setLayoutManager(new GridLayoutManager(getContext(), mGroupList.size() > 1 ? 2 : 1));
            mDeviceGroupAdapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.back_image)
    void back()
    {
        onBackPressed();
    }

    @Override
    protected int getContentViewId()
    {
        return R.layout.fragment_device_groups;
    }
}
