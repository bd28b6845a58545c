/*
 * Shows the settings of one device in a location as a list of rows and opens a screen or action
 * for each tapped row. onCreate reads the location and device from the arguments. initViews builds
 * the rows and adapter, then initData writes the name, the group count and, for non-shared users,
 * the power-on value into rows 0, 1 and 3. Child screens report back through onFragmentReturn by a
 * "returncode". That method updates rows, sends power-on values with C2MeCommander and sets mData
 * for this fragment's own caller.
 */
package net.melnero.leyard.planarhome.ui.fragment.device;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.Setting;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.ShowObjectImageTask;
import net.melnero.leyard.planarhome.ui.common.BackgroundImageListener;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.RenameFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.SettingAdapter;
import net.melnero.leyard.planarhome.ui.fragment.control.DMBFragment;
import net.melnero.leyard.planarhome.ui.fragment.control.RGBFragment;
import net.melnero.leyard.planarhome.ui.fragment.control.RGBWFragment;
import net.melnero.leyard.planarhome.ui.fragment.control.TNLFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;
import net.connect2me.beacon.C2MeCommander;

public class DeviceSettingFragment extends BaseFragment implements BackgroundImageListener
{
    @BindView(R.id.background_image)
    ImageView mBackgroundImage;

    @BindView(R.id.name_text)
    TextView mNameText;

    @BindView(R.id.setting_view)
    RecyclerView mSettingView;

    /**
     * True only when the location is shared with user-level access; such users get the first three
     * rows only and cannot rename.
     */
    private boolean mIsSharedUser;

    private Location mLocation;

    private Device mDevice;

    private List<Setting> mSettingList;

    private SettingAdapter mSettingAdapter;

    private C2MeCommander mC2MeCommander;

    /**
     * The location and device go in as parcelables under keys that onCreate reads back.
     */
    public static DeviceSettingFragment getInstance(Location location, Device device)
    {
        DeviceSettingFragment deviceSettingFragment = new DeviceSettingFragment();

        Bundle data = new Bundle();
        data.putParcelable("location", location);
        data.putParcelable("device", device);

        deviceSettingFragment.setArguments(data);

        return deviceSettingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        mLocation = data.getParcelable("location");
        mDevice = data.getParcelable("device");
    }

    /**
     * Loads the current user's background image into mBackgroundImage with a task;
     * backgroundImageUpdated repeats this.
     */
    private void updateBackgroundImage()
    {
        new ShowObjectImageTask(getContext(), mBackgroundImage, ParseManager.getCurrentUser()).execute("background", "false");
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        updateBackgroundImage();

        if (mLocation.isShared() && mLocation.getShare().getAccessLevel() == Constants.ACCESS_LEVEL_USER)
        {
            mIsSharedUser = true;
        }

        // Row order is fixed: settingClicked maps positions 0 to 6 to actions, and the init
        // methods write values at indices 0, 1 and 3.
        mSettingList = new ArrayList<Setting>();
        mSettingList.add(new Setting(getString(R.string.name), getString(R.string.empty), R.drawable.setting_right, false));
        mSettingList.add(new Setting(getString(R.string.groups), getString(R.string.empty), R.drawable.setting_right, false));
        mSettingList.add(new Setting(getString(R.string.check_status), getString(R.string.empty), R.drawable.setting_right, false));

        // Shared users get a three-row list, so positions 3 to 6 can never be tapped.
        if (!mIsSharedUser)
        {
            mSettingList.add(new Setting(getString(R.string.power_on_value), getString(R.string.empty), R.drawable.setting_right, false));
            mSettingList.add(new Setting(getString(R.string.leave_all_groups), getString(R.string.empty), R.drawable.setting_right, false));
            mSettingList.add(new Setting(getString(R.string.reset_all_settings), getString(R.string.empty), R.drawable.setting_right, false));
            // The delete row passes -1 where the other rows pass the arrow drawable.
            mSettingList.add(new Setting(getString(R.string.delete), getString(R.string.empty), -1, false));
        }

        // Taps arrive with the row's position, which is its index in mSettingList.
        mSettingAdapter = new SettingAdapter(getContext(), mSettingList, new SettingAdapter.SettingListener() {
            @Override
            public void settingClicked(int position, Setting setting)
            {
                switch (position)
                {
                    case 0:
                        // For shared users a tap on the name row does nothing.
                        if (!mIsSharedUser)
                        {
                            // The three-argument jump, with this fragment, is the form used for
                            // every screen whose return code onFragmentReturn handles.
                            jumpToFragment(RenameFragment.getInstance(mDevice), R.id.main_container_layout, DeviceSettingFragment.this);
                        }
                        break;
                    case 1:
                        toggleDeviceGroups();
                        break;
                    case 2:
                        toggleCheckDeviceStatus();
                        break;
                    case 3:
                        toggleConfigurePowerOnValue();
                        break;
                    case 4:
                        toggleClearDevice();
                        break;
                    case 5:
                        toggleResetDevice();
                        break;
                    case 6:
                        toggleDeleteDevice();
                        break;
                }
            }
        });

        mSettingView.setAdapter(mSettingAdapter);

        mC2MeCommander = new C2MeCommander(getContext());

        initData();
    }

    /**
     * Formats the stored power-on values for row 3. Each character of the device channel string is
     * a digit from 1 up, turned into a zero-based index into values by subtracting '0' (0x30) and
     * then 1. The result stays empty when values is null, when the type is not one handled below,
     * or when values is too short for the largest index. The channel must hold as many characters
     * as are read.
     */
    private String getDefaultValuesString(List<Number> values)
    {
        String text = "";

        if (values != null)
        {
            String type = mDevice.getType();
            String channel = mDevice.getChannel();

            if (type.equals("RGB"))
            {
                int rOffset = channel.charAt(0) - 0x30 - 0x01;
                int gOffset = channel.charAt(1) - 0x30 - 0x01;
                int bOffset = channel.charAt(2) - 0x30 - 0x01;

                // Example: channel "213" gives offsets 1, 0 and 2. Values [0.5, 1.0, 0.0] then
                // yield 255, 127 and 0, printed as "R:0xFF, G:0x7F, B:0x0" with no zero padding.
                if (values.size() > Math.max(rOffset, Math.max(gOffset, bOffset)))
                {
                    text = "R:0x" + Integer.toHexString((int) (255 * values.get(rOffset).floatValue())).toUpperCase() +
                            ", G:0x" + Integer.toHexString((int) (255 * values.get(gOffset).floatValue())).toUpperCase() +
                            ", B:0x" + Integer.toHexString((int) (255 * values.get(bOffset).floatValue())).toUpperCase();
                }
            } else if (type.equals("CLW"))
            {
                int rOffset = channel.charAt(0) - 0x30 - 0x01;
                int gOffset = channel.charAt(1) - 0x30 - 0x01;
                int bOffset = channel.charAt(2) - 0x30 - 0x01;
                int wOffset = channel.charAt(3) - 0x30 - 0x01;

                // A fourth channel adds white on its own line as a percent: 0.4 becomes "W:40%".
                if (values.size() > Math.max(Math.max(rOffset, gOffset), Math.max(bOffset, wOffset)))
                {
                    text = "R:0x" + Integer.toHexString((int) (255 * values.get(rOffset).floatValue())).toUpperCase() +
                            ", G:0x" + Integer.toHexString((int) (255 * values.get(gOffset).floatValue())).toUpperCase() +
                            ", B:0x" + Integer.toHexString((int) (255 * values.get(bOffset).floatValue())).toUpperCase() +
                            "\nW:" + (int) (100 * values.get(wOffset).floatValue()) + "%";
                }
            } else if (type.equals("DMB") || type.equals("LVT"))
            {
                int bOffset = channel.charAt(0) - 0x30 - 0x01;

                // A single channel printed as a truncated percent: 0.755 gives 75%.
                if (values.size() > bOffset)
                {
                    text = (int) (100 * values.get(bOffset).floatValue()) + "%";
                }
            } else if (type.equals("TNL"))
            {
                int cOffset = channel.charAt(0) - 0x30 - 0x01;
                int bOffset = channel.charAt(1) - 0x30 - 0x01;

                // Prints the inverse of the second channel, then the first: channel "12" with
                // values [0.5, 0.25] gives "75%,50%".
                if (values.size() > Math.max(cOffset, bOffset))
                {
                    text = (int) (100 - 100 * values.get(bOffset).floatValue()) + "%," +
                            (int) (100 * values.get(cOffset).floatValue()) + "%";
                }
            }
        }

        return text;
    }

    /**
     * Row 3 exists only for non-shared users, so calling initPowerOnValue on a three-row list
     * would go out of range.
     */
    private void initData()
    {
        initName();
        initGroupCount();

        if (!mIsSharedUser)
        {
            initPowerOnValue();
        }
    }

    private void initPowerOnValue()
    {
        // Each init method sets one row's value and redraws only that row.
        mSettingList.get(3).setValue(getDefaultValuesString(mDevice.getDefaultValues()));
        mSettingAdapter.notifyItemChanged(3);
    }

    private void initGroupCount()
    {
        mSettingList.get(1).setValue(ParseManager.getLocalDeviceGroupCount(mLocation, mDevice) + "");
        mSettingAdapter.notifyItemChanged(1);
    }

    private void initName()
    {
        // The name appears both in the header text and as the value of row 0; initName runs again
        // after a rename.
        mNameText.setText(mDevice.getName());

        mSettingList.get(0).setValue(mDevice.getName());
        mSettingAdapter.notifyItemChanged(0);
    }

    @OnClick(R.id.back_image)
    void back()
    {
        onBackPressed();
    }

    private void toggleDeviceGroups()
    {
        // With no groups, a tap on the groups row does nothing.
        if (ParseManager.getLocalDeviceGroupCount(mLocation, mDevice) > 0)
        {
            jumpToFragment(DeviceGroupsFragment.getInstance(mLocation, mDevice), R.id.main_container_layout, this);
        }
    }

    private void toggleCheckDeviceStatus()
    {
        // When the device is reached through a configured gateway, the status screen opens with no
        // Bluetooth or permission checks.
        if ((!ParseManager.isDirectControl(getContext(), mLocation) && ParseManager.gatewayConfigured(mLocation)))
        {
            jumpToFragment(DeviceStatusFragment.getInstance(mLocation, mDevice), R.id.main_container_layout);
        } else
        {
            if (Utilities.isBluetoothEnabled())
            {
                if (!Utilities.permissionsGranted(getContext(), Constants.BLE_SCAN_PERMISSIONS))
                {
                    // If scan permissions are missing they are requested instead, and
                    // onPermissionGranted opens the screen once they are granted.
                    requestPermissions(Constants.BLE_SCAN_PERMISSIONS, Constants.REQUEST_CODE_BLE_SCAN_PERMISSION);
                } else
                {
                    jumpToFragment(DeviceStatusFragment.getInstance(mLocation, mDevice), R.id.main_container_layout);
                }
            } else
            {
                Utilities.showToast(getContext(), null, R.string.err_bluetooth_disabled);
            }
        }
    }

    @Override
    protected void onPermissionGranted(int requestCode)
    {
        // Only the BLE scan request leads anywhere; other request codes are ignored.
        if (requestCode == Constants.REQUEST_CODE_BLE_SCAN_PERMISSION)
        {
            jumpToFragment(DeviceStatusFragment.getInstance(mLocation, mDevice), R.id.main_container_layout);
        }
    }

    private void toggleConfigurePowerOnValue()
    {
        // Reduces to direct control or no configured gateway; with a configured gateway and no
        // direct control, the action is refused with a toast. The clear, reset and delete rows use
        // the same gate.
        if (ParseManager.isDirectControl(getContext(), mLocation) ||
                (!ParseManager.isDirectControl(getContext(), mLocation) && !ParseManager.gatewayConfigured(mLocation)))
        {
            if (Utilities.isBluetoothEnabled())
            {
                String type = mDevice.getType();
                float[] values = null;

                List<Number> defaultValues = mDevice.getDefaultValues();

                if (defaultValues != null)
                {
                    // Stored values are passed to the editor as a float array, or null when the
                    // device has none.
                    values = Utilities.toArray(defaultValues);
                }

                // The editor screen is chosen by device type; any other type opens nothing.
                if (type.equals("RGB"))
                {
                    jumpToFragment(RGBFragment.getInstance(mLocation, mDevice, true, values), R.id.main_container_layout, DeviceSettingFragment.this);
                } else if (type.equals("CLW"))
                {
                    jumpToFragment(RGBWFragment.getInstance(mLocation, mDevice, true, values), R.id.main_container_layout, DeviceSettingFragment.this);
                } else if (type.equals("DMB") || type.equals("LVT"))
                {
                    jumpToFragment(DMBFragment.getInstance(mLocation, mDevice, true, values), R.id.main_container_layout, DeviceSettingFragment.this);
                } else if (type.equals("TNL"))
                {
                    jumpToFragment(TNLFragment.getInstance(mLocation, mDevice, true, values), R.id.main_container_layout, DeviceSettingFragment.this);
                }
            } else
            {
                Utilities.showToast(getContext(), null, R.string.err_bluetooth_disabled);
            }
        } else
        {
            Utilities.showToast(getContext(), null, R.string.remote_action_not_supported);
        }
    }

    private void toggleClearDevice()
    {
        if (ParseManager.isDirectControl(getContext(), mLocation) ||
                (!ParseManager.isDirectControl(getContext(), mLocation) && !ParseManager.gatewayConfigured(mLocation)))
        {
            if (Utilities.isBluetoothEnabled())
            {
                jumpToFragment(ClearDeviceFragment.getInstance(mLocation, mDevice), R.id.main_container_layout, this);
            } else
            {
                Utilities.showToast(getContext(), null, R.string.err_bluetooth_disabled);
            }
        } else
        {
            Utilities.showToast(getContext(), null, R.string.remote_action_not_supported);
        }
    }

    private void toggleResetDevice()
    {
        if (ParseManager.isDirectControl(getContext(), mLocation) ||
                (!ParseManager.isDirectControl(getContext(), mLocation) && !ParseManager.gatewayConfigured(mLocation)))
        {
            if (Utilities.isBluetoothEnabled())
            {
                jumpToFragment(ResetDeviceFragment.getInstance(mLocation, mDevice), R.id.main_container_layout, this);
            } else
            {
                Utilities.showToast(getContext(), null, R.string.err_bluetooth_disabled);
            }
        } else
        {
            Utilities.showToast(getContext(), null, R.string.remote_action_not_supported);
        }
    }

    private void toggleDeleteDevice()
    {
        if (ParseManager.isDirectControl(getContext(), mLocation) ||
                (!ParseManager.isDirectControl(getContext(), mLocation) && !ParseManager.gatewayConfigured(mLocation)))
        {
            if (Utilities.isBluetoothEnabled())
            {
                jumpToFragment(DeleteDeviceFragment.getInstance(mLocation, mDevice), R.id.main_container_layout, this);
            } else
            {
                Utilities.showToast(getContext(), null, R.string.err_bluetooth_disabled);
            }
        } else
        {
            Utilities.showToast(getContext(), null, R.string.remote_action_not_supported);
        }
    }

    @Override
    public void onFragmentReturn(Bundle data)
    {
        // Each child screen puts its result code under "returncode"; codes not listed here are
        // ignored.
        switch (data.getInt("returncode"))
        {
            case Constants.RETURN_CODE_NAME_UPDATED:
                initName();

                // mData carries the change back to this fragment's own caller, with the device
                // type.
                mData = new Bundle();
                mData.putInt("returncode", Constants.RETURN_CODE_NAME_UPDATED);
                mData.putString("type", mDevice.getType());

                break;
            case Constants.RETURN_CODE_DEVICE_DELETED:
                // The caller learns of the deletion and the device type through mData, which is
                // set before this screen is closed.
                mData = new Bundle();
                mData.putInt("returncode", Constants.RETURN_CODE_DEVICE_DELETED);
                mData.putString("type", mDevice.getType());

                onBackPressed();
                // falls through to apply any returned power-on values
            case Constants.RETURN_CODE_CONFIGURATION_DONE:
                Device device = data.getParcelable("device");
                float[] values = data.getFloatArray("values");

                // Values are applied only when the child returned both a device and a value array;
                // otherwise the case ends with no change.
                if (device != null && values != null)
                {
                    // The values are sent to the device first, then stored as its default values,
                    // saved with saveEventually and shown in row 3.
                    mC2MeCommander.reset(mDevice.getId(), values);

                    mDevice.setDefaultValues(Utilities.toList(values));
                    mDevice.saveEventually();

                    initPowerOnValue();
                }

                break;
            case Constants.RETURN_CODE_GROUP_DEVICE_DELETED:
                // Sent by DeviceGroupsFragment after the device leaves a group.
                initGroupCount();

                break;
        }
    }

    @Override
    public void backgroundImageUpdated()
    {
        updateBackgroundImage();
    }

    @Override
    protected int getContentViewId()
    {
        return R.layout.fragment_device_setting;
    }
}
