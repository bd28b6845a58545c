/*
 * Runs a two-step screen that creates a new group or scene, or adds devices to an existing group.
 * Step 1 lists the location's local devices; selecting one sends a state check through
 * C2MeCommander, and the BLE scan callback marks it found when an advertised name contains its id,
 * while a WaitFeedbackRunnable five seconds later opens DeviceNotFoundFragment if no answer came,
 * and that screen's choice returns through onFragmentReturn. Pending checks live in
 * mStatusListenerMap, and nextStep refuses to leave step 1 while it is non-empty. For scenes each
 * selected device must first be configured on its control screen. Step 2 shows the selection
 * read-only and saves it with AddGroupTask or AddDeviceToGroupTask, leaving a result code in mData
 * before going back.
 */
package net.melnero.leyard.planarhome.ui.fragment.group;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.AddDeviceToGroupTask;
import net.melnero.leyard.planarhome.task.AddGroupTask;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseChildFragment;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.control.DMBFragment;
import net.melnero.leyard.planarhome.ui.fragment.control.RGBFragment;
import net.melnero.leyard.planarhome.ui.fragment.control.RGBWFragment;
import net.melnero.leyard.planarhome.ui.fragment.control.TNLFragment;
import net.melnero.leyard.planarhome.ui.fragment.group.adapter.GroupDeviceAdapter;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;
import net.connect2me.beacon.C2MeCommander;

public class AddGroupDevicesFragment extends BaseChildFragment {

    @BindView(R.id.name_text)
    EditText mNameText;

    @BindView(R.id.add_device_hint_text)
    TextView mAddDeviceHintText;

    @BindView(R.id.device_view)
    RecyclerView mDeviceView;

    @BindView(R.id.back_image)
    ImageView mBackImage;

    @BindView(R.id.next_image)
    ImageView mNextImage;

    private Location mLocation;
    private Group mGroup;
    /**
     * mGroup null means a new group or scene is being created; initViews, initStep, initData,
     * validate and nextStep all branch on it.
     */
    private boolean mIsScene;

    private GroupDeviceAdapter mDeviceAdapter;
    private List<Device> mDeviceList;

    /**
     * Set only by validate, and only for a new group, then passed to AddGroupTask.
     */
    private String mName;

    private C2MeCommander mC2MeCommander;
    /**
     * 1 is the selection step; any other value is the review-and-save step. nextStep raises it and
     * backStep lowers it.
     */
    private int mStep;
    private ProgressDialog mProgressDialog;

    // Bluetooth
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    /**
     * Devices whose state check is still pending, each mapped to the adapter callback that shows
     * its result. An entry leaves on a matching scan result, on timeout or on unselect; lookups
     * use Device's equals and hashCode.
     */
    private Map<Device, GroupDeviceAdapter.StatusListener> mStatusListenerMap;
    /**
     * Devices that timed out and whose not-found screen is open, kept until onFragmentReturn
     * reports the user's choice.
     */
    private Map<Device, GroupDeviceAdapter.StatusListener> mNotFoundStatusListenerMap;
    private ScanCallback mScanCallback;
    /**
     * Made with the no-argument constructor, so its runnables run on the looper of the thread that
     * ran initViews.
     */
    private Handler mHandler;

    public static AddGroupDevicesFragment getInstance(Location location, Group group, boolean isScene) {
        AddGroupDevicesFragment addGroupDevicesFragment = new AddGroupDevicesFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("location", location);
        // With no group the key is left out, and onCreate's getParcelable then yields null, which
        // selects new-group mode.
        if (group != null) {
            arguments.putParcelable("group", group);
        }
        arguments.putBoolean("isscene", isScene);
        addGroupDevicesFragment.setArguments(arguments);

        return addGroupDevicesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        mLocation = arguments.getParcelable("location");
        mGroup = arguments.getParcelable("group");
        // getBoolean yields false when the key is missing.
        mIsScene = arguments.getBoolean("isscene");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (mGroup == null) {
            if (mIsScene) {
                mNameText.setHint(getString(R.string.scene_name_hint).toUpperCase());
            } else {
                mNameText.setHint(getString(R.string.group_name_hint).toUpperCase());
            }

            String typePrefix = mIsScene ? "SCN" : "GRP";
            // The default name is the type name for the prefix plus one more than the local count;
            // with two existing groups at this location the number is 3.
            String groupName = Utilities.getTypeName(getContext(), typePrefix) + " " + (ParseManager.getLocalGroupCount(mLocation, mIsScene) + 1);
            mNameText.setText(groupName);
        }

        // Starts in selection mode; initStep below reads this.
        mStep = 1;

        mStatusListenerMap = new HashMap<>();
        mNotFoundStatusListenerMap = new HashMap<>();

        mDeviceList = new ArrayList<>();
        mDeviceAdapter = new GroupDeviceAdapter(getContext(), mLocation, mDeviceList, mIsScene, Constants.GROUP_DEVICE_MODE_SELECT, new GroupDeviceAdapter.GroupDeviceListener() {
            @Override
            public void itemsReset() {
                // Two columns when there is more than one item, otherwise one; the same rule is
                // reapplied wherever the item count or mode changes.
                mDeviceView.setLayoutManager(new GridLayoutManager(getContext(), mDeviceAdapter.getItemCount() > 1 ? 2 : 1));
            }

            @Override
            public void statusClicked(int position, Device device, boolean selected, GroupDeviceAdapter.StatusListener statusListener) {
                if (selected) {
                    // The listener is stored before the check is sent so that an answer arriving
                    // right away can already be matched by the scan callback.
                    mStatusListenerMap.put(device, statusListener);
                    mC2MeCommander.checkState(device.getId(), device.getIntVersion());

                    // The device is the token, so an unselect can cancel its own timeouts.
                    mHandler.postAtTime(new WaitFeedbackRunnable(device), device, SystemClock.uptimeMillis() + 5000);
                } else {
                    // Removing the entry and the device's pending WaitFeedbackRunnables ends its
                    // check, so a new selection gets the full five seconds.
                    mStatusListenerMap.remove(device);
                    mHandler.removeCallbacksAndMessages(device);
                }
            }

            @Override
            public void itemClicked(int position, Device device) {
                // Only scenes open a per-device configuration screen; unlisted types, and every
                // click outside a scene, are ignored. Each screen is opened with this fragment as
                // return target, and onFragmentReturn stores values returned under
                // RETURN_CODE_CONFIGURATION_DONE.
                if (mIsScene) {
                    String type = device.getType();
                    if (type.equals("RGB")) {
                        // Requires the parent to be a BaseFragment, as AddDeviceToGroupFragment
                        // is; the control screen is placed in the main container through the
                        // parent.
                        BaseFragment parentFragment = (BaseFragment) getParentFragment();
                        RGBFragment rgbFragment = RGBFragment.getInstance(mLocation, device, true, mDeviceAdapter.getDeviceValues(device));
                        parentFragment.jumpToFragment(rgbFragment, R.id.main_container_layout, AddGroupDevicesFragment.this);
                    } else if (type.equals("CLW")) {
                        BaseFragment parentFragment = (BaseFragment) getParentFragment();
                        RGBWFragment rgbwFragment = RGBWFragment.getInstance(mLocation, device, true, mDeviceAdapter.getDeviceValues(device));
                        parentFragment.jumpToFragment(rgbwFragment, R.id.main_container_layout, AddGroupDevicesFragment.this);
                    } else if (type.equals("DMB") || type.equals("LVT")) {
                        BaseFragment parentFragment = (BaseFragment) getParentFragment();
                        DMBFragment dmbFragment = DMBFragment.getInstance(mLocation, device, true, mDeviceAdapter.getDeviceValues(device));
                        parentFragment.jumpToFragment(dmbFragment, R.id.main_container_layout, AddGroupDevicesFragment.this);
                    } else if (type.equals("TNL")) {
                        BaseFragment parentFragment = (BaseFragment) getParentFragment();
                        TNLFragment tnlFragment = TNLFragment.getInstance(mLocation, device, true, mDeviceAdapter.getDeviceValues(device));
                        parentFragment.jumpToFragment(tnlFragment, R.id.main_container_layout, AddGroupDevicesFragment.this);
                    }
                }
            }

            @Override
            public void itemDeleteTriggered(int position, Device device) {
            }
        });
        mDeviceView.setAdapter(mDeviceAdapter);
        mDeviceView.setHasFixedSize(true);

        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);

                // Any failure while reading one result, including a result with no scan record, is
                // logged and that result dropped, so the scan keeps running.
                try {
                    ScanRecord record = result.getScanRecord();
                    String deviceName = record.getDeviceName();
                    if (deviceName != null) {
                        // a device being checked answers with its id in the advertised name
                        Device device = null;
                        Set<Device> deviceSet = mStatusListenerMap.keySet();
                        // Matching is by substring, and the first pending device in the set's
                        // iteration order wins; with no match, or no pending checks, the result is
                        // ignored.
                        for (Device comp : deviceSet) {
                            if (deviceName.contains(comp.getId())) {
                                device = comp;
                                break;
                            }
                        }
                        if (device != null) {
                            GroupDeviceAdapter.StatusListener statusListener = mStatusListenerMap.get(device);
                            statusListener.statusUpdated(device, true);
                            // Removing the entry is what makes the later WaitFeedbackRunnable find
                            // no listener and do nothing, so a found device never reaches the
                            // not-found screen.
                            mStatusListenerMap.remove(device);
                        }

                    }
                } catch (Exception e) {
                    Logger.e(e, "Failed to process feedback");
                }
            }
        };
        // The same commander sends the state checks and is handed to both save tasks.
        mC2MeCommander = new C2MeCommander(getContext());

        mProgressDialog = ProgressDialog.getInstance();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getBluetoothLeScanner returns null while Bluetooth is off; startBLEScan and stopBLEScan
        // then skip the scan, so no check can be answered and each ends by timeout or unselect.
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        mHandler = new Handler();

        // initStep needs the adapter built above, since it sets the adapter's mode.
        initStep();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Scanning runs only between onResume and onPause, so answers are seen only while this
        // screen is resumed.
        startBLEScan();
    }

    @Override
    public void onPause() {
        super.onPause();

        stopBLEScan();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pending state-check timeouts die with the screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initStep() {
        // Step 1 uses the adapter's select mode; the other step switches it to view mode, shows
        // the back image and sets the next image to match the save the next click will run.
        if (mStep == 1) {
            mAddDeviceHintText.setText(R.string.select_device_hint);
            mAddDeviceHintText.setVisibility(View.VISIBLE);
            mBackImage.setVisibility(View.GONE);
            mNextImage.setImageResource(R.drawable.step_next);

            mDeviceAdapter.setMode(Constants.GROUP_DEVICE_MODE_SELECT);
        } else {
            mAddDeviceHintText.setVisibility(View.INVISIBLE);
            mBackImage.setVisibility(View.VISIBLE);

            if (mGroup == null) {
                //	new group
                if (mIsScene) {
                    mNextImage.setImageResource(R.drawable.step_add_scene);
                } else {
                    mNextImage.setImageResource(R.drawable.step_add_group);
                }
            } else {
                //	existing group
                mNextImage.setImageResource(R.drawable.step_add_device);
            }

            mDeviceAdapter.setMode(Constants.GROUP_DEVICE_MODE_VIEW);
        }
    }

    private void initData() {
        if (mDeviceAdapter != null) {
            // Scenes and new groups pass a null type; an existing non-scene group passes its own
            // type to the device query.
            String deviceType;
            if (mIsScene) {
                deviceType = null;
            } else {
                if (mGroup == null) {
                    deviceType = null;
                } else {
                    deviceType = mGroup.getType();
                }
            }
            List<Device> deviceList = ParseManager.getLocalDevices(mLocation, deviceType);

            if (mGroup != null) {
                List<Device> groupDeviceList = ParseManager.getLocalGroupDevices(mLocation, mGroup);

                // Devices already in the group are dropped, matched by Device's equals, so only
                // devices not yet in it can be picked.
                deviceList.removeAll(groupDeviceList);
            }


            mDeviceList.clear();
            mDeviceList.addAll(deviceList);
            // Sorted by Device's natural ordering, which Collections.sort requires.
            Collections.sort(mDeviceList);

            mDeviceView.setLayoutManager(new GridLayoutManager(getContext(), mDeviceList.size() > 1 ? 2 : 1));
            // A full refresh, since the list was cleared and refilled in place.
            mDeviceAdapter.notifyDataSetChanged();
        }
    }

    private void startBLEScan() {
        if (mBluetoothLeScanner != null) {
            mBluetoothLeScanner.startScan(mScanCallback);
        }
    }

    private void stopBLEScan() {
        if (mBluetoothLeScanner != null) {
            mBluetoothLeScanner.stopScan(mScanCallback);
        }
    }

    private boolean validate() {
        // Only a new group needs a name; it is trimmed, so a name of only spaces counts as empty
        // and shows the error. An existing group always passes.
        if (mGroup == null) {
            //	new group
            mName = mNameText.getText().toString().trim();
            if (mName.isEmpty()) {
                //	name is required
                mNameText.setError(getString(R.string.err_name_required));
                return false;
            } else {
                mNameText.setError(null);
            }
        }

        return true;
    }

    @OnClick(R.id.next_image)
    void nextStep() {
        hideKeyboard();

        if (mStep == 1) {
            //	select group devices
            if (mStatusListenerMap.size() == 0) {
                if (mIsScene) {
                    //	device configuration is only required for scene
                    boolean configuredAll = true;
                    String unconfiguredDevices = "";
                    for (Device device : mDeviceAdapter.getSelectedDevices()) {
                        // A selected device with no stored values counts as unconfigured, and its
                        // name is appended with a trailing ", ".
                        if (mDeviceAdapter.getDeviceValues(device) == null) {
                            configuredAll = false;
                            unconfiguredDevices += device.getName() + ", ";
                        }
                    }
                    // Tested ahead of configuredAll because an empty selection leaves
                    // configuredAll true.
                    if (mDeviceAdapter.getSelectedDevices().isEmpty()) {
                        Utilities.showToast(getContext(), null, R.string.err_no_device_selected);
                    } else if (configuredAll) {
                        mStep++;
                        initStep();

                        mDeviceView.setLayoutManager(new GridLayoutManager(getContext(), mDeviceAdapter.getItemCount() > 1 ? 2 : 1));
                    } else {
                        //	not configured devices exist
                        unconfiguredDevices = unconfiguredDevices.substring(0, unconfiguredDevices.length() - 2);
                        Utilities.showToast(getContext(), null, getString(R.string.err_device_not_configured, unconfiguredDevices));
                    }
                } else {
                    // For a plain group the adapter's device type being null is taken as nothing
                    // selected.
                    if (mDeviceAdapter.getDeviceType() == null) {
                        Utilities.showToast(getContext(), null, R.string.err_no_device_selected);
                    } else {
                        mStep++;
                        initStep();

                        mDeviceView.setLayoutManager(new GridLayoutManager(getContext(), mDeviceAdapter.getItemCount() > 1 ? 2 : 1));
                    }
                }
            } else {
                //	device states are still being checked
                Utilities.showToast(getContext(), null, R.string.info_checking_device);
            }
        } else {
            //	save group
            if (validate()) {
                // Both callbacks of either task hide the dialog again.
                mProgressDialog.show(getContext());

                if (mGroup == null) {
                    //	new group
                    AddGroupTask addGroupTask = new AddGroupTask(getContext(), mLocation, mC2MeCommander, mIsScene, mDeviceAdapter.getSelectedDevices(), mDeviceAdapter.getDeviceValuesMap(), new AddGroupTask.AddGroupListener() {
                        @Override
                        public void addGroupSuccessful(Group group) {
                            // The result bundle is left in mData before onBackPressed; it carries
                            // the return code and the new group.
                            mData = new Bundle();
                            mData.putInt("returncode", Constants.RETURN_CODE_GROUP_ADDED);
                            mData.putParcelable("group", group);

                            mProgressDialog.hide();
                            onBackPressed();
                        }

                        @Override
                        public void failedToAddGroup(Exception e) {
                            mProgressDialog.hide();

                            Utilities.showToast(getContext(), e, getString(R.string.err_add_group, mIsScene ? getString(R.string.scene).toLowerCase() : getString(R.string.group).toLowerCase()));
                        }
                    });
                    // The new group's name goes in as the execute argument; the existing-group
                    // task takes none.
                    addGroupTask.execute(mName);
                } else {
                    //	existing group
                    AddDeviceToGroupTask addDeviceToGroupTask = new AddDeviceToGroupTask(getContext(), mLocation, mC2MeCommander, mGroup, mDeviceAdapter.getSelectedDevices(), mDeviceAdapter.getDeviceValuesMap(), new AddDeviceToGroupTask.AddDeviceToGroupListener() {
                        @Override
                        public void addDeviceSuccessful(Group group) {
                            mData = new Bundle();
                            // Unlike the new-group path, no group is put in the bundle here, only
                            // the return code.
                            mData.putInt("returncode", Constants.RETURN_CODE_GROUP_DEVICE_ADDED);

                            mProgressDialog.hide();
                            onBackPressed();
                        }

                        @Override
                        public void failedToAddDevice(Exception e) {
                            mProgressDialog.hide();

                            Utilities.showToast(getContext(), e, getString(R.string.err_add_device_to_group, mIsScene ? getString(R.string.scene).toLowerCase() : getString(R.string.group).toLowerCase()));
                        }
                    });
                    addDeviceToGroupTask.execute();
                }
            }
        }
    }

    @OnClick(R.id.back_image)
    void backStep() {
        hideKeyboard();

        // Reachable only from step 2, since initStep hides the back image in step 1, and nextStep
        // never raises the step past 2, so this always returns to step 1.
        mStep--;
        initStep();
        mDeviceView.setLayoutManager(new GridLayoutManager(getContext(), mDeviceAdapter.getItemCount() > 1 ? 2 : 1));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_add_group_devices;
    }

    // Treats the device as not found if it has not answered the state check in time
    class WaitFeedbackRunnable implements Runnable {
        private Device mDevice;

        public WaitFeedbackRunnable(Device device) {
            mDevice = device;
        }

        @Override
        public void run() {
            // No listener means the device answered or was unselected first, so a late timeout
            // does nothing.
            GroupDeviceAdapter.StatusListener statusListener = mStatusListenerMap.get(mDevice);
            if (statusListener != null) {
                mStatusListenerMap.remove(mDevice);
                // The listener moves to the not-found map so onFragmentReturn can still report
                // this device's final status.
                mNotFoundStatusListenerMap.put(mDevice, statusListener);

                DeviceNotFoundFragment deviceNotFoundFragment = DeviceNotFoundFragment.getInstance(mDevice);
                // Opened with this fragment as return target; onFragmentReturn expects the answer
                // under RETURN_CODE_DEVICE_NOT_FOUND_ACTION.
                jumpToFragment(deviceNotFoundFragment, R.id.main_container_layout, AddGroupDevicesFragment.this);
            }
        }
    }

    @Override
    public void onFragmentReturn(Bundle bundle) {
        // Configuration results are applied only when both the device and the values are present
        // in the bundle.
        int returnCode = bundle.getInt("returncode");

        if (returnCode == Constants.RETURN_CODE_CONFIGURATION_DONE) {
            Device device = bundle.getParcelable("device");
            float[] values = bundle.getFloatArray("values");
            if (device != null && values != null) {
                mDeviceAdapter.setDeviceValues(device, values);
            }
        } else if (returnCode == Constants.RETURN_CODE_DEVICE_NOT_FOUND_ACTION) {
            boolean forceAdd = bundle.getBoolean("includenfdevice");
            Device device = bundle.getParcelable("device");

            GroupDeviceAdapter.StatusListener statusListener = mNotFoundStatusListenerMap.get(device);
            // With "includenfdevice" true the device is reported as found; otherwise it is
            // reported as not found.
            if (forceAdd) {
                statusListener.statusUpdated(device, true);
            } else {
                statusListener.statusUpdated(device, false);
            }
            // The entry is dropped either way, so each timed-out device is answered once.
            mNotFoundStatusListenerMap.remove(device);
        }
    }
}
