/*
 * Lets the user find a nearby BLE switch of a given type and connect to it before moving on to a
 * setup screen. On resume a BLE scan runs with an animated radar. The first new device whose name
 * begins with C2MTX stops the scan, gets a pin on the radar, joins the list and is connected at
 * once; tapping a list entry also connects. The shared BLEControl reports results through the
 * listener set in initViews, and success opens SwitchGroupsFragment or SceneSwitchFragment
 * depending on the type. mIsConnecting allows one attempt at a time, and onPause stops scanning.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.kongqw.radarscanviewlibrary.RadarScanView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.BleDevice;
import net.melnero.leyard.planarhome.model.Menu;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.ShowObjectImageTask;
import net.melnero.leyard.planarhome.ui.common.BackgroundImageListener;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.BleDeviceAdapter;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.MenuAdapter;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;
import net.connect2me.ble.control.BLEControl;
import net.connect2me.ble.control.listener.BLEConnListener;

public class AddSwitchFragment extends BaseFragment implements BackgroundImageListener {

    @BindView(R.id.background_image) ImageView mBackgroundImage;
    @BindView(R.id.top_menu_view) RecyclerView mTopMenuView;
    @BindView(R.id.switch_view) RecyclerView mSwitchView;
    @BindView(R.id.radar_view) RadarScanView mRadarView;
    @BindView(R.id.radar_layout) FrameLayout mRadarLayout;

    /**
     * Switch type code from the arguments. It picks the list and pin drawables ("switch_" plus the
     * type) and, in switchConnected, the next screen.
     */
    private String mType;
    /**
     * Passed on unchanged to SceneSwitchFragment and not used otherwise.
     */
    private boolean mWithToggle;
    private Location mLocation;
    protected List<Menu> mTopMenuList;
    protected MenuAdapter mTopMenuAdapter;
    private BleDeviceAdapter mSwitchAdapter;
    private List<BleDevice> mSwitchList;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private ScanCallback mScanCallback;
    private BLEControl mBleControl;

    private ProgressDialog mProgressDialog;
    /**
     * mIsConnecting is true from connectSwitch until success or error and blocks further attempts.
     * mPinAdded records whether the radar layout holds a pin at index 1, so startBLEScan knows
     * whether to remove it.
     */
    private boolean mIsConnecting, mPinAdded;

    /**
     * Stores the three arguments under the keys onCreate reads back, so the fragment needs to be
     * created here.
     */
    public static AddSwitchFragment getInstance(Location location, String type, boolean withToggle) {
        AddSwitchFragment fragment = new AddSwitchFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("location", location);
        arguments.putString("type", type);
        arguments.putBoolean("withtoggle", withToggle);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        mLocation = arguments.getParcelable("location");
        mType = arguments.getString("type");
        mWithToggle = arguments.getBoolean("withtoggle");
    }

    /**
     * Loads the current user's background into mBackgroundImage through ShowObjectImageTask. It
     * runs at startup and again from backgroundImageUpdated.
     */
    private void updateBackgroundImage() {
        ShowObjectImageTask objectImageTask = new ShowObjectImageTask(getContext(), mBackgroundImage, ParseManager.getCurrentUser());
        objectImageTask.execute("background", "false");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        updateBackgroundImage();
        initializeTopMenus();
        mSwitchList = new ArrayList<>();
        mSwitchAdapter = new BleDeviceAdapter(getContext(), "switch_" + mType, mSwitchList, new BleDeviceAdapter.BleDeviceListener() {
            @Override
            public void bleDeviceClicked(int position, BleDevice bleDevice) {
                connectSwitch(bleDevice);
            }
        });
        mSwitchView.setAdapter(mSwitchAdapter);

        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                int rssi = result.getRssi();
                BluetoothDevice bluetoothDevice = result.getDevice();
                String mac = result.getDevice().getAddress();
                String bleName = result.getDevice().getName();
                // Results are ignored when the device has no name, a name not starting with C2MTX,
                // or no address; getSwitch later matches devices by address.
                if (bleName == null || !bleName.startsWith("C2MTX"))
                    return;
                if (mac == null || mac.isEmpty())
                    return;
                BleDevice bleDevice = new BleDevice(bluetoothDevice, rssi);
                // Only a device not already in the list (by BleDevice equality) is handled. The
                // scan is stopped right here, so the list and radar show the first switch found,
                // which is then connected without waiting for a tap.
                if (!mSwitchList.contains(bleDevice)) {
                    addPin(bleDevice);
                    stopBLEScan();
                    mSwitchList.add(bleDevice);
                    Collections.sort(mSwitchList);
                    mSwitchAdapter.notifyDataSetChanged();
                    connectSwitch(bleDevice);
                }
            }
        };

        // The listener registered on the controller from BLEControl.get() is how connectSwitch's
        // results come back. Success and already-connected both lead to switchConnected, and
        // errors reset the connecting state.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        mBleControl = BLEControl.get();
        mBleControl.setBleConnectListener(new BLEConnListener() {
            @Override
            public void onConnError(String address, int errorCode) {
                // Errors are acted on only during an attempt started by connectSwitch. The dialog
                // is then hidden and a toast shown, and because mIsConnecting is cleared, tapping
                // the device again retries.
                if (mIsConnecting) {
                    mIsConnecting = false;
                    mProgressDialog.hide();
                    Logger.d("connection error " + address + " " + errorCode);
                    Utilities.showToast(getContext(), null, R.string.err_switch_connection_failed);
                }
            }

            @Override
            public void onConnSuccess(String address) {
                switchConnected(address);
            }

            @Override
            public void onAlreadyConnected(String address) {
                switchConnected(address);
            }
        });

        mProgressDialog = ProgressDialog.getInstance();
    }

    protected void initializeTopMenus() {
        mTopMenuList = new ArrayList<>();
        // A single back entry. The grid below uses the list size as its span count, giving one
        // column.
        mTopMenuList.add(new Menu(R.drawable.back, R.string.empty, true, true, -1, Gravity.LEFT | Gravity.TOP));

        mTopMenuAdapter = new MenuAdapter(getContext(), mTopMenuList, false, new MenuAdapter.MenuListener() {
            @Override
            public void menuClicked(int position, Menu menu) {
                if (menu.getImageId() ==  R.drawable.back) {
                    onBackPressed();
                }
            }
        });
        mTopMenuView.setAdapter(mTopMenuAdapter);
        mTopMenuView.setLayoutManager(new GridLayoutManager(getContext(), mTopMenuList.size()));
        mTopMenuView.setHasFixedSize(true);
    }

    @Override
    public void backgroundImageUpdated() {
        updateBackgroundImage();
    }

    @Override
    public void onResume() {
        super.onResume();
        startBLEScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopBLEScan();
    }

    /**
     * Places one pin to the right of the radar centre, offset by signal strength. Example: for a
     * 1000 px wide layout and RSSI -65, 65 % 100 / 100.0 * 1000 / 2.0 = 325, so the left margin is
     * 500 + 325 minus 25 dp and the top margin is 500 minus 25 dp. Because of the modulo, an RSSI
     * of -100 gives offset 0. The width is read at call time, and a width of 0 gives both margins
     * as minus 25 dp.
     */
    private void addPin(BleDevice bleDevice) {
        int mainLayoutWidth = mRadarLayout.getWidth();
        LinearLayout.LayoutParams pinLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int center = mainLayoutWidth / 2;
        // Horizontal offset from the radar centre grows with signal weakness
        pinLayoutParams.setMargins(
                (int) (Math.abs(bleDevice.getRssi()) % 100 / 100.0 * mainLayoutWidth / 2.0) + center - Utilities.dpToPixels(25, getContext()),
                center - Utilities.dpToPixels(25, getContext()), 0, 0);
        SwitchPin switchPin = new SwitchPin(getContext());
        switchPin.setOrientation(LinearLayout.VERTICAL);
        switchPin.setGravity(Gravity.CENTER_HORIZONTAL);
        switchPin.setVisibility(View.VISIBLE);
        // The drawable is looked up by the name "switch_" plus the lower-cased type; getIdentifier
        // returns 0 when no such drawable exists.
        switchPin.setImage(getContext().getResources().getIdentifier("switch_" + mType.toLowerCase(), "drawable", getContext().getPackageName()));
        switchPin.setLayoutParams(pinLayoutParams);
        // The pin is inserted at index 1 because startBLEScan later removes it with
        // removeViewAt(1).
        mRadarLayout.addView(switchPin, 1);
        mPinAdded = true;
    }

    /**
     * A tap or scan result that arrives while an attempt is pending is ignored. The dialog stays
     * up until onConnError or switchConnected hides it.
     */
    private void connectSwitch(BleDevice bleDevice) {
        if (!mIsConnecting) {
            mIsConnecting = true;
            mProgressDialog.show(getContext());
            mBleControl.connectDevice(getContext(), bleDevice.getBluetoothDevice().getAddress());
        }
    }

    /**
     * Acts only when the address belongs to a listed device, so a callback for another address, or
     * one arriving after the list was cleared, does nothing.
     */
    protected void switchConnected(String address) {
        BleDevice bleDevice = getSwitch(address);
        if (bleDevice != null) {
            stopBLEScan();
            mIsConnecting = false;
            mProgressDialog.hide();
            // DMB and TNL switches go to group setup with a null last argument; every other type
            // goes to scene setup with the toggle flag.
            if (mType.equals("DMB") || mType.equals("TNL")) {
                jumpToFragment(SwitchGroupsFragment.getInstance(mLocation, bleDevice.getBluetoothDevice(), mType, null), R.id.main_container_layout, this);
            } else {
                jumpToFragment(SceneSwitchFragment.getInstance(mLocation, bleDevice.getBluetoothDevice(), mType, mWithToggle), R.id.main_container_layout, this);
            }
        }
    }

    /**
     * Linear search by MAC address; returns null when no listed device matches.
     */
    private BleDevice getSwitch(String address) {
        for (BleDevice bleDevice : mSwitchList) {
            if (bleDevice.getBluetoothDevice().getAddress().equals(address))
                return bleDevice;
        }
        return null;
    }

    private void stopBLEScan() {
        // mRadarView is null once the views are unbound, so any call after that does nothing.
        if (mRadarView != null) {
            mRadarView.stopScan();
            // The scanner is null when Bluetooth was off as the screen opened.
            if (mBluetoothLeScanner != null)
                mBluetoothLeScanner.stopScan(mScanCallback);
        }
    }

    private void startBLEScan() {
        if (mRadarView != null) {
            // Restarting resets the connecting flag, empties the list and removes the previous
            // pin, so each resume begins a fresh search.
            mIsConnecting = false;
            mRadarView.startScan();
            if (mBluetoothLeScanner != null)
                mBluetoothLeScanner.startScan(mScanCallback);
            mSwitchList.clear();
            mSwitchAdapter.notifyDataSetChanged();
            if (mPinAdded) {
                mRadarLayout.removeViewAt(1);
                mPinAdded = false;
            }
        }
    }

    @Override
    public void onFragmentReturn(Bundle data) {
        // Only RETURN_CODE_PROGRAM_DONE from the next screen closes this one as well, and the same
        // code is passed back in mData; any other code leaves the user here.
        int returnCode = data.getInt("returncode");
        if (returnCode == Constants.RETURN_CODE_PROGRAM_DONE) {
            mData = new Bundle();
            mData.putInt("returncode", returnCode);
            onBackPressed();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_add_switch;
    }
}
