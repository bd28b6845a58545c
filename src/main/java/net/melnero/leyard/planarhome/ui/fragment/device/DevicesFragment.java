/*
 * Lists a location's local devices grouped by type on a curved RecyclerView beside a rotate image,
 * or shows an add-device image when there are none. initData counts devices per type into
 * mTypeList, which the adapter shares, and sorts it. The adapter's listener sends on or off
 * commands, opens a control screen by type, or opens device settings. Screens opened from here
 * report back through onFragmentReturn, which changes the counts one row at a time and tells the
 * parent DeviceFragment. Adding a device needs the scan-barcode permissions, which are requested
 * first if they are missing.
 */
package net.melnero.leyard.planarhome.ui.fragment.device;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cdflynn.android.library.turn.TurnLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.ControllableType;
import net.melnero.leyard.planarhome.model.parse.Controllable;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.fragment.BaseChildFragment;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.ControllableAdapter;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.ControllableTypeAdapter;
import net.melnero.leyard.planarhome.ui.fragment.control.DMBFragment;
import net.melnero.leyard.planarhome.ui.fragment.control.RGBFragment;
import net.melnero.leyard.planarhome.ui.fragment.control.RGBWFragment;
import net.melnero.leyard.planarhome.ui.fragment.control.TNLFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;
import net.connect2me.beacon.C2MeCommander;

public class DevicesFragment extends BaseChildFragment {

    @BindView(R.id.no_device_layout)
    RelativeLayout mNoDeviceLayout;

    @BindView(R.id.add_device_image)
    ImageView mAddDeviceImage;

    @BindView(R.id.device_layout)
    RelativeLayout mDeviceLayout;

    @BindView(R.id.rotate_image)
    ImageView mRotateImage;

    @BindView(R.id.type_view)
    RecyclerView mTypeView;

    private ControllableTypeAdapter mTypeAdapter;
    private List<ControllableType> mTypeList;
    private Location mLocation;
    private C2MeCommander mCommandHandler;

    /**
     * The location is stored under "location", the key onCreate reads.
     */
    public static DevicesFragment getInstance(Location location) {
        DevicesFragment fragment = new DevicesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("location", location);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        mLocation = bundle.getParcelable("location");
    }

    /**----------------------------------------------- Override methods -----------------------------------------------*/
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The add-device image is a square half the screen width.
        int width = Utilities.getWidth(getContext()) / 2;
        mAddDeviceImage.getLayoutParams().width = width;
        mAddDeviceImage.getLayoutParams().height = width;

        // The rotate image takes the screen height less 220dp, and its width follows from the
        // 702:2274 ratio. Example at density 3 with a 2000px height: 2000 - 660 = 1340, width 1340
        // * 702 / 2274 = 413 after integer division.
        int rotateHeight = Utilities.getHeight(getContext()) - Utilities.dpToPixels(220, getContext());
        int rotateWidth = rotateHeight * 702 / 2274; // keep the rotate image at a 702:2274 ratio
        // When that width passes two fifths of the screen, the width is capped and the height
        // recomputed from the ratio. On a 1080px wide screen the cap is 432, giving a height of
        // 432 * 2274 / 702 = 1399.
        if (rotateWidth > Utilities.getWidth(getContext()) * 2 / 5) {
            rotateWidth = Utilities.getWidth(getContext()) * 2 / 5;
            rotateHeight = rotateWidth * 2274 / 702;
        }
        mRotateImage.getLayoutParams().height = rotateHeight;
        mRotateImage.getLayoutParams().width = rotateWidth;

        // The device layout is given the same height as the rotate image.
        mDeviceLayout.getLayoutParams().height = rotateHeight;

        mTypeList = new ArrayList<>();
        // The adapter holds mTypeList itself, so later changes to the list must be followed by a
        // notify call.
        mTypeAdapter = new ControllableTypeAdapter(getContext(), mLocation, true, mTypeList, new ControllableAdapter.ControllableListener() {
            @Override
            public void actionClicked(int position, Controllable controllable, boolean on) {
                // Turning on replays the stored last values if there are any, or else builds
                // values from the channel with 1f; turning off builds them with 0f.
                float[] values = null;
                if (on) {
                    List<Number> lastValues = controllable.getLastValues();
                    if (lastValues == null) {
                        values = Utilities.getCommandValues(controllable.getChannel(), 1f);
                    } else {
                        values = Utilities.toArray(lastValues);
                    }
                } else {
                    values = Utilities.getCommandValues(controllable.getChannel(), 0f);
                }

                // mCommandHandler is assigned at the end of initViews, before any click can
                // arrive.
                Utilities.sendCommand((MainActivity)getActivity(), mCommandHandler, mLocation, controllable, values);

                // The action time is recorded locally at once and saved through saveEventually.
                controllable.setLastActionTime(new Date());
                controllable.saveEventually();
            }

            @Override
            public void itemClicked(int position, Controllable controllable) {
                // RGB, CLW, TNL and the shared DMB/LVT codes each open their own control screen;
                // any other type does nothing.
                String type = controllable.getType();
                if (type.equals("RGB")) {
                    ((BaseFragment)getParentFragment()).jumpToFragment(RGBFragment.getInstance(mLocation, controllable, false, null), R.id.main_container_layout);
                } else if (type.equals("CLW")) {
                    ((BaseFragment)getParentFragment()).jumpToFragment(RGBWFragment.getInstance(mLocation, controllable, false, null), R.id.main_container_layout);
                } else if (type.equals("DMB") || type.equals("LVT")) {
                    ((BaseFragment)getParentFragment()).jumpToFragment(DMBFragment.getInstance(mLocation, controllable, false, null), R.id.main_container_layout);
                } else if (type.equals("TNL")) {
                    ((BaseFragment)getParentFragment()).jumpToFragment(TNLFragment.getInstance(mLocation, controllable, false, null), R.id.main_container_layout);
                }
            }

            @Override
            public void settingClicked(int position, Controllable controllable) {
                ((BaseFragment)getParentFragment()).jumpToFragment(DeviceSettingFragment.getInstance(mLocation, (Device)controllable), R.id.main_container_layout, DevicesFragment.this);
            }
        });
        mTypeView.setAdapter(mTypeAdapter);

        // The fourth argument scales with rotateHeight on the same 2274 base as the image, so the
        // curve follows the image size (1340 gives about 749); the fifth is the image width less
        // 25dp.
        TurnLayoutManager layoutManager = new TurnLayoutManager(getContext(),
                Gravity.START,
                1,
                (int)(rotateHeight * 1271.77564 / 2274.0),
                rotateWidth - Utilities.dpToPixels(25, getContext()),
                false);
        mTypeView.setLayoutManager(layoutManager);

        // initData needs the adapter, which it checks for, so it runs after the adapter is set.
        initData();

        mCommandHandler = new C2MeCommander(getContext());
    }

    /**----------------------------------------------- Private methods -----------------------------------------------*/
    private void initData() {
        // The list is rebuilt from scratch on every call.
        if (mTypeAdapter != null) {
            mTypeList.clear();

            List<Device> devices = ParseManager.getLocalDevices(mLocation, null);
            for (Device device : devices) {
                String type = device.getType();
                // Each device adds one to its type's entry or creates the entry. Devices RGB, RGB,
                // TNL give two entries, RGB with 2 and TNL with 1, before sorting.
                int count = 1;
                int typeIndex = getControllableTypeIndex(type);
                if (typeIndex == -1) {
                    int sequence = Utilities.getTypeSequence(type);
                    String name = Utilities.getTypeName(getContext(), type);
                    ControllableType controllableType = new ControllableType(sequence, type, name, count);
                    mTypeList.add(controllableType);
                } else {
                    ControllableType controllableType = mTypeList.get(typeIndex);
                    controllableType.setControllableCount(controllableType.getControllableCount() + count);
                }
            }
            // Sorting uses ControllableType's own ordering, so positions can change after the list
            // is built.
            Collections.sort(mTypeList);

            initializeDataLayout();

            mTypeAdapter.notifyDataSetChanged();
        }
    }

    private void initializeDataLayout() {
        // An empty type list shows the add-device layout in place of the device list.
        if (mTypeList.size() == 0) {
            mNoDeviceLayout.setVisibility(View.VISIBLE);
            mDeviceLayout.setVisibility(View.GONE);
        } else {
            mNoDeviceLayout.setVisibility(View.GONE);
            mDeviceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear search by type code that returns -1 when absent; initData and onFragmentReturn keep
     * one entry per type, so the first match is the only one.
     */
    private int getControllableTypeIndex(String type) {
        int index = -1;
        for (int i = 0; i < mTypeList.size(); i++) {
            if (mTypeList.get(i).getType().equals(type)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @OnClick(R.id.add_device_image)
    void toggleAddDevice() {
        // With permissions granted, the add screen opens at once; otherwise the request is made,
        // and onPermissionGranted opens it for this request code.
        if (Utilities.permissionsGranted(getContext(), Constants.SCAN_BARCODE_PERMISSIONS)) {
            jumpToFragment(AddDeviceFragment.getInstance(mLocation), R.id.main_container_layout, this);
        } else {
            requestPermissions(Constants.SCAN_BARCODE_PERMISSIONS, Constants.REQUEST_CODE_SCAN_BARCODE_PERMISSION);
        }
    }

    @Override
    protected void onPermissionGranted(int requestCode) {
        if (requestCode == Constants.REQUEST_CODE_SCAN_BARCODE_PERMISSION) {
            jumpToFragment(AddDeviceFragment.getInstance(mLocation), R.id.main_container_layout, this);
        }
    }

    @Override
    public void onFragmentReturn(Bundle bundle) {
        // Each return code below changes the list one step at a time in place of a full reload.
        int returnCode = bundle.getInt("returncode");
        switch (returnCode) {
            case Constants.RETURN_CODE_NAME_UPDATED:
                // A renamed device only redraws its type's row, and only if that type is listed.
                int controllableTypeIndex = getControllableTypeIndex(bundle.getString("type"));
                if (controllableTypeIndex != -1) {
                    mTypeAdapter.notifyItemChanged(controllableTypeIndex);
                }
                break;
            case Constants.RETURN_CODE_DEVICE_ADDED:
                Device device = bundle.getParcelable("device");
                String type = device.getType();
                int index = getControllableTypeIndex(type);

                // The new type is marked expanded in the adapter before the list changes.
                mTypeAdapter.addExpandedType(type);

                // A new type is appended and the list re-sorted; its position is known only after
                // sorting, so the whole adapter is refreshed. For a known type only that row's
                // count grows.
                if (index == -1) {
                    int sequence = Utilities.getTypeSequence(type);
                    String name = Utilities.getTypeName(getContext(), type);
                    ControllableType controllableType = new ControllableType(sequence, type, name, 1);
                    mTypeList.add(controllableType);
                    Collections.sort(mTypeList);
                    mTypeAdapter.notifyDataSetChanged();
                } else {
                    ControllableType controllableType = mTypeList.get(index);
                    controllableType.setControllableCount(controllableType.getControllableCount() + 1);
                    mTypeAdapter.notifyItemChanged(index);
                }

                // The first added device switches the screen from the empty layout to the list.
                initializeDataLayout();

                ((DeviceFragment)getParentFragment()).deviceListUpdated();
                break;
            case Constants.RETURN_CODE_DEVICE_DELETED:
                int type_index = getControllableTypeIndex(bundle.getString("type"));
                if (type_index != -1) {
                    ControllableType controllableType = mTypeList.get(type_index);
                    // Removing the last device of a type drops its row; otherwise the count drops
                    // by one. An unknown type changes nothing and the parent is not told.
                    if (controllableType.getControllableCount() == 1) {
                        mTypeList.remove(type_index);
                        mTypeAdapter.notifyDataSetChanged();
                    } else {
                        controllableType.setControllableCount(controllableType.getControllableCount() - 1);
                        mTypeAdapter.notifyItemChanged(type_index);
                    }

                    initializeDataLayout();

                    ((DeviceFragment)getParentFragment()).deviceListUpdated();
                }
                break;
        }
    }

    /**----------------------------------------------- Implements/Overrides -----------------------------------------------*/
    @Override
    protected int getContentViewId() {
        // Layout inflated for this screen.
        return R.layout.fragment_devices;
    }

}
