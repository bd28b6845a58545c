/*
 * Sets up a BLE gateway and records it for a location. A scan filtered on the gateway service UUID
 * fills a sorted device list while the fragment is resumed. Tapping a device chains GATT
 * callbacks: connect, request a larger MTU, discover services, read the gateway profile, then
 * write one '|'-joined configuration string. After a successful write AddGatewayTask saves the
 * Gateway built from the read, and the fragment closes with a return code. Wi-Fi credentials and
 * the gateway name come back from child fragments through onFragmentReturn, and a single AMap fix
 * supplies latitude and longitude. All callbacks share the fields that hold the GATT handle, the
 * connected flag and the pending Gateway.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.UUID;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.BleDevice;
import net.melnero.leyard.planarhome.model.Menu;
import net.melnero.leyard.planarhome.model.Setting;
import net.melnero.leyard.planarhome.model.parse.Gateway;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.AddGatewayTask;
import net.melnero.leyard.planarhome.task.ShowObjectImageTask;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.common.BackgroundImageListener;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.RenameFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.BleDeviceAdapter;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.MenuAdapter;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.SettingAdapter;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class AddGatewayFragment extends BaseFragment implements BackgroundImageListener
{
    /**
     * The location travels as a parcelable under "location", and onCreate reads it back from the
     * same key.
     */
    public static AddGatewayFragment getInstance(Location location)
    {
        AddGatewayFragment fragment = new AddGatewayFragment();
        Bundle data = new Bundle();
        data.putParcelable("location", location);
        fragment.setArguments(data);

        return fragment;
    }

    /**
     * The location the gateway is added to; its object id, or that of its linked location, goes
     * into the payload.
     */
    private Location mLocation;
    /**
     * These hold "-" instead of null or empty, so the payload field is never blank.
     */
    private String   mWifiSSID;
    private String   mWifiPassword;
    private String   mGatewayName;

    private BluetoothGatt mBluetoothGatt;
    /**
     * Set true only in onMtuChanged and cleared when a connection fails; getGattService returns
     * null while it is false.
     */
    private boolean       mIsConnected;
    /**
     * Built in onCharacteristicRead and saved only after the configuration write succeeds.
     */
    private Gateway       mGateway;
    /**
     * The last AMap fix, which may be null or carry a nonzero error code; in either case latitude
     * and longitude stay 0.
     */
    private AMapLocation  aMapLocation;

    @BindView(R.id.background_image)
    ImageView mBackgroundImage;

    private BluetoothAdapter                  mBluetoothAdapter;
    private BluetoothLeScanner                mBluetoothLeScanner;
    private ScanCallback                      mScanCallback;
    private List<ScanFilter>                  mFilters;
    private ScanSettings                      mSettings;
    private BluetoothGattCallback             mBluetoothGattCallback;
    private AMapLocationClient                mLocationClient;
    private AMapLocationListener              mLocationListener;


    @BindView(R.id.gateway_view)
    RecyclerView               mGatewayView;
    /**
     * Found devices, re-sorted with Collections.sort after each addition, so BleDevice's own
     * ordering decides the display order.
     */
    private List<BleDevice>    mGatewayList;
    private BleDeviceAdapter   mGatewayAdapter;


    @BindView(R.id.setting_view)
    RecyclerView          mSettingView;
    private List<Setting> mSettingList;
    private SettingAdapter mSettingAdapter;

    @BindView(R.id.top_menu_view)
    RecyclerView             mTopMenuView;
    protected List<Menu>     mTopMenuList;
    protected MenuAdapter    mTopMenuAdapter;

    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocation = getArguments().getParcelable("location");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning pairs with onPause, so it runs only while the fragment is in the foreground.
        startBLEScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopBLEScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnect();
        // A fix that never came leaves the location client running.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * Both scan helpers do nothing while there is no scanner, for example before initViews or when
     * Bluetooth is off.
     */
    private void stopBLEScan()
    {
        if (mBluetoothLeScanner != null)
        {
            mBluetoothLeScanner.stopScan(mScanCallback);
        }
    }

    private void startBLEScan()
    {
        if (mBluetoothLeScanner != null) {mBluetoothLeScanner.startScan(mFilters, mSettings, mScanCallback);}
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        updateBackgroundImage();

        initializeTopMenus();

        mSettingList = new ArrayList<>();
        // Row 0 is the Wi-Fi SSID and row 1 the gateway name; settingClicked and initSetting use
        // these fixed positions.
        mSettingList.add(new Setting(getString(R.string.wifi_ssid), getString(R.string.empty), R.drawable.setting_right, false));
        mSettingList.add(new Setting(getString(R.string.rename_gateway), getString(R.string.empty), R.drawable.setting_right, false));

        mSettingAdapter = new SettingAdapter(getContext(), mSettingList, new SettingAdapter.SettingListener()
        {
            @Override
            public void settingClicked(int position, Setting setting)
            {
                switch (position)
                {
                    case 0:
                        // The current SSID prefills the Wi-Fi screen; its result comes back under
                        // RETURN_CODE_WIFI_CONFIGURED in onFragmentReturn.
                        jumpToFragment(WifiSettingFragment.getInstance(mWifiSSID), R.id.main_container_layout, AddGatewayFragment.this);
                        return;

                    case 1:
                        jumpToFragment(RenameFragment.getInstance(getString(R.string.empty)), R.id.main_container_layout, AddGatewayFragment.this);
                        break;
                }
            }
        });

        mSettingView.setAdapter(mSettingAdapter);

        mGatewayList = new ArrayList<>();
        mGatewayAdapter = new BleDeviceAdapter(getContext(), getString(R.string.gateway), mGatewayList, new BleDeviceAdapter.BleDeviceListener()
        {
            @Override
            public void bleDeviceClicked(int position, BleDevice bleDevice)
            {
                // The dialog is hidden in addGatewaySuccessful or when a step fails.
                mProgressDialog.show(getContext());
                // The rest of the setup runs in mBluetoothGattCallback, starting at
                // onConnectionStateChange.
                connect(bleDevice.getBluetoothDevice());
            }
        });


        mGatewayView.setAdapter(mGatewayAdapter);

        mScanCallback = new ScanCallback()
        {
            @Override
            public void onScanResult(int callbackType, ScanResult result)
            {
                super.onScanResult(callbackType, result);

                int rssi = result.getRssi();
                BluetoothDevice bluetoothDevice = result.getDevice();

                String name = bluetoothDevice.getName();

                // Only devices with a non-empty advertised name are listed.
                if (bluetoothDevice != null && name != null && !name.isEmpty())
                {
                    BleDevice bleDevice = new BleDevice(bluetoothDevice, rssi);

                    // A device already listed under BleDevice.equals is not added again, so repeat
                    // advertisements do not change the list.
                    if (!mGatewayList.contains(bleDevice))
                    {
                        mGatewayList.add(bleDevice);
                        Collections.sort(mGatewayList);
                        mGatewayAdapter.notifyDataSetChanged();
                    }
                }
            }
        };

        mBluetoothGattCallback = new BluetoothGattCallback()
        {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
            {
                // Only a successful status together with the connected state moves on; a larger
                // MTU lets the long configuration string go out in one write, and onMtuChanged
                // continues the flow.
                if ((status == BluetoothGatt.GATT_SUCCESS) && (newState == BluetoothProfile.STATE_CONNECTED))
                {
                    Logger.d("Connect to BLE Server");
                    gatt.requestMtu(255);
                }
                else
                {
                    // Any failed status or other state clears the connected flag, hides the dialog
                    // and closes the GATT.
                    mIsConnected = false;
                    mProgressDialog.hide();
                    disconnect();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status)
            {
                Logger.d("Service discovered " + status);
                super.onServicesDiscovered(gatt, status);
                // The read result arrives in onCharacteristicRead.
                readGatewayProfile();
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
            {
                Logger.d("Read message status " + status);
                if (status == BluetoothGatt.GATT_SUCCESS)
                {
                    byte[] value = characteristic.getValue();
                    if (value == null)
                    {
                        failed(R.string.err_failed_to_config_gateway);
                        return;
                    }

                    // The bytes are decoded with the platform default charset.
                    String message = new String(value);
                    Logger.d("Message " + message);
                    // gatewayId|hotelId|version|timezone(optional)
                    String[] data = message.split("\\|");

                    // "G1|H1|2" has three fields and no timezone, so it passes; "G1|H1" fails.
                    if (data.length < 3)
                    {
                        failed(R.string.err_failed_to_config_gateway);
                        return;
                    }

                    String gatewayId = data[0];
                    String hotelId   = data[1];
                    String version   = data[2];
                    String timezoneId = null;

                    if (data.length > 3) {timezoneId = data[3];}

                    String mqttServerUri = getString(R.string.mqtt_server_uri);
                    StringTokenizer tokenizer = new StringTokenizer(mqttServerUri, ":/");
                    boolean ssl = tokenizer.nextToken().equalsIgnoreCase("ssl");
                    String mqttUri = tokenizer.nextToken();
                    int mqttPort = Integer.parseInt(tokenizer.nextToken());

                    if (mWifiSSID == null || mWifiSSID.isEmpty()) mWifiSSID = "-";
                    if (mWifiPassword == null || mWifiPassword.isEmpty()) mWifiPassword = "-";

                    double lat = 0, lon = 0;
                    if ((aMapLocation != null) && (aMapLocation.getErrorCode() == 0))
                    {
                        lat = aMapLocation.getLatitude();
                        lon = aMapLocation.getLongitude();
                    }

                    // Without a reported zone the gateway is taken to share the phone's zone,
                    // which gives an offset of "+00:00".
                    TimeZone gatewayTimezone = TimeZone.getDefault();
                    if (timezoneId != null)
                    {
                        gatewayTimezone = TimeZone.getTimeZone(timezoneId);
                    }

                    {
                        TimeZone appTimezone = TimeZone.getDefault();

                        // Each offset includes DST savings when that zone is in daylight time
                        // right now.
                        int appOffset = appTimezone.getRawOffset() + (appTimezone.inDaylightTime(new Date()) ? appTimezone.getDSTSavings() : 0);
                        int gatewayOffset = gatewayTimezone.getRawOffset() + (gatewayTimezone.inDaylightTime(new Date()) ? gatewayTimezone.getDSTSavings() : 0);
                        // The offset is app minus gateway. App UTC+8 against gateway UTC gives 480
                        // minutes and "+08:00"; app UTC+5:30 against gateway UTC+8 gives -150 and
                        // "-02:30".
                        int minuteOffset = (appOffset - gatewayOffset) / 1000 / 60;
                        String offsetStr = (minuteOffset >= 0 ? "+" : "-") + String.format("%02d", Math.abs(minuteOffset) / 60) + ":" + String.format("%02d", Math.abs(minuteOffset) % 60);

                        mGateway = new Gateway();

                        mGateway.setAutoUpgrade(false);
                        mGateway.setDebug(false);
                        mGateway.setDeleted(false);

                        mGateway.setGatewayId(gatewayId);
                        mGateway.setHotelId(hotelId);

                        mGateway.setLatitude(lat);
                        mGateway.setLongitude(lon);

                        mGateway.setTimeOffset(offsetStr);
                        mGateway.setVersion(version);

                        mGateway.setLocation(mLocation);
                        mGateway.setName(mGatewayName);

                        // Twelve positional '|'-separated fields: SSID, password, MQTT host, port,
                        // ssl flag, "planarhome_" + original location id, name, app id, lat, lon, offset,
                        // "true". Values are joined unescaped, so a '|' inside the SSID, password
                        // or name shifts every later field.
                        String payload = mWifiSSID + "|" + mWifiPassword + "|" +
                                mqttUri + "|" + mqttPort + "|" + ssl + "|" +
                                "planarhome_" + (mLocation.getLocation() != null ? mLocation.getLocation() : mLocation).getObjectId() + "|" + mGatewayName + "|" +
                                getString(R.string.parse_app_id) + "|" + lat + "|" + lon + "|" + offsetStr + "|true";

                        // The write result arrives in onCharacteristicWrite.
                        write(payload);
                    }
                }
                else
                {
                    failed(R.string.err_failed_to_config_gateway);
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
            {
                Logger.d("Write message status " + status);
                // A gateway that did not take its settings is not saved.
                if (status != BluetoothGatt.GATT_SUCCESS)
                {
                    failed(R.string.err_failed_to_config_gateway);
                    return;
                }

                // AddGatewayTask saves mGateway for mLocation; either listener method ends the
                // flow.
                new AddGatewayTask(getContext(), mLocation, mGateway, new AddGatewayTask.AddGatewayListener()
                {
                    @Override
                    public void addGatewaySuccessful(Gateway gatewayCreated)
                    {
                        ((MainActivity)getActivity()).initializeMqttClient(mLocation);

                        // The return code is set before onBackPressed closes this screen.
                        mData = new Bundle();
                        mData.putInt("returncode", Constants.RETURN_CODE_GATEWAY_CONFIGURED);

                        mProgressDialog.hide();
                        Utilities.showToast(getContext(), null, R.string.gateway_configured);
                        onBackPressed();
                    }

                    @Override
                    public void failedToAddGateway(Exception exception)
                    {
                        failed(R.string.err_failed_to_config_gateway);
                    }
                }).execute();
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
            {
                Logger.d("MTU changed to " + mtu + " with status " + status);
                // The connected flag is raised only here, after the MTU exchange, and services are
                // discovered after a one-second wait.
                mIsConnected = true;
                try {Thread.sleep(1 * 1000);} catch (Exception ex) {}
                gatt.discoverServices();
            }
        };

        // These defaults apply until a child fragment returns Wi-Fi settings or a name.
        mWifiSSID = "-";
        mWifiPassword = "-";
        mGatewayName = Utilities.defaultGatewayName();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

        mFilters = new ArrayList<>();
        // Only devices advertising Constants.UUID_SERVICE are reported, the same service later
        // read and written.
        mFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(Constants.UUID_SERVICE)).build());

        // Callback type, match mode and number of matches can only be set from API 23, so older
        // devices get just the scan mode and a zero report delay, which delivers each result at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            mSettings = new ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setReportDelay(0l)

            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
            .setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
            .build();
        }
        else
        {
            mSettings = new ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setReportDelay(0l)
            .build();
        }

        startBLEScan();

        mProgressDialog = ProgressDialog.getInstance();

        mLocationListener = new AMapLocationListener()
        {
            @Override
            public void onLocationChanged(AMapLocation amapLocation)
            {
                Logger.d("On Location Changed");
                // The fix is stored even when null or failed, so onCharacteristicRead decides
                // whether to use it.
                aMapLocation = amapLocation;
                if (amapLocation != null)
                {
                    if (amapLocation.getErrorCode() != 0)
                    {
                        Toast.makeText(getContext(), R.string.warn_no_gps, Toast.LENGTH_LONG).show();
                    }
                }

                // Only one fix is needed, so the client is stopped and destroyed after the first
                // callback.
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
        };

        mLocationClient = new AMapLocationClient(getContext());
        mLocationClient.setLocationListener(mLocationListener);

        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix, high accuracy, without address lookup.
        option.setOnceLocation(true);
        option.setNeedAddress(false);

        // Location starts only with fine-location permission. Otherwise it is requested with
        // request code 30, and starts once it is granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            mLocationClient.setLocationOption(option);
            // Stopping first restarts location cleanly if the client was already running.
            mLocationClient.stopLocation();
            mLocationClient.startLocation();
        }
        else
        {
            mLocationClient.setLocationOption(option);
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.REQUEST_CODE_LOCATION_PERMISSION);
        }
    }

    @Override
    protected void onPermissionGranted(int request)
    {
        // Request 30 is the fine-location permission asked for in initViews.
        if (request == Constants.REQUEST_CODE_LOCATION_PERMISSION)
        {
            // The option was already set in initViews, so starting here uses the same single-fix
            // settings.
            mLocationClient.startLocation();
        }
    }

    /**
     * Returns null while not connected or when the device lacks the service, and
     * readGatewayProfile then reports that the gateway is not connected.
     */
    private BluetoothGattService getGattService(UUID uuid)
    {
        BluetoothGattService gattService = null;
        if (mIsConnected)
        {
            gattService = mBluetoothGatt.getService(uuid);
        }

        return gattService;
    }

    private void readGatewayProfile()
    {
        BluetoothGattService gattService = getGattService(Constants.UUID_SERVICE);
        if (gattService != null)
        {
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(Constants.UUID_CHAR_READ);

            // The returned flag is only logged; the value itself arrives in onCharacteristicRead.
            boolean ret = mBluetoothGatt.readCharacteristic(characteristic);

            Logger.d("Read returned " + ret);
        }
        else
        {
            failed(R.string.warn_gateway_not_connected);
        }
    }

    /**
     * GATT callbacks arrive on a binder thread: the dialog is closed and the error shown on the
     * main thread.
     */
    private void failed(final int messageId)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mProgressDialog.hide();
                Utilities.showToast(getContext(), null, messageId);
            }
        });
    }

    /**
     * disconnect and close both run, so the GATT handle is released; connect, the failure branch
     * and onDestroy all call this.
     */
    private void disconnect()
    {
        if (mBluetoothGatt != null)
        {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
    }

    private void connect(BluetoothDevice bluetoothDevice)
    {
        // Any earlier connection is closed first, so only one GATT connection is open at a time.
        disconnect();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // From API 23 the LE transport is asked for explicitly; autoConnect false means a
            // direct connection attempt.
            mBluetoothGatt = bluetoothDevice.connectGatt(getContext(), false, mBluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
        }
        else
        {
            mBluetoothGatt = bluetoothDevice.connectGatt(getContext(), false, mBluetoothGattCallback);
        }
    }

    private void write(String message)
    {
        // Unlike getGattService, this skips the connected check; it is only called from a
        // successful profile read.
        BluetoothGattService gattService = mBluetoothGatt.getService(Constants.UUID_SERVICE);
        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(Constants.UUID_CHAR_WRITE);

        // The string is encoded with the platform default charset.
        characteristic.setValue(message.getBytes());
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    protected void initializeTopMenus()
    {
        mTopMenuList = new ArrayList<>();

        // Back and refresh are told apart by image id in menuClicked, not by position.
        mTopMenuList.add(new Menu(R.drawable.back, R.string.empty, true, true, -1, Gravity.LEFT | Gravity.TOP));
        mTopMenuList.add(new Menu(R.drawable.refresh, R.string.empty, true, true, -1, Gravity.RIGHT | Gravity.TOP));

        mTopMenuAdapter = new MenuAdapter(getContext(), mTopMenuList, false, new MenuAdapter.MenuListener()
        {
            @Override
            public void menuClicked(int position, Menu menu)
            {
                switch (menu.getImageId())
                {
                    case R.drawable.back:
                        onBackPressed();
                        return;

                    case R.drawable.refresh:
                        toggleReload();
                        return;
                }
            }
        });

        mTopMenuView.setAdapter(mTopMenuAdapter);
        // One grid column per menu, so both icons sit in a single row.
        mTopMenuView.setLayoutManager(new GridLayoutManager(getContext(), mTopMenuList.size()));
        mTopMenuView.setHasFixedSize(true);
    }

    /**
     * A null value leaves the row unchanged, while an empty string is shown as empty.
     */
    private void initSetting(int position, String value)
    {
        if (value != null)
        {
            mSettingList.get(position).setValue(value);
            mSettingAdapter.notifyItemChanged(position);
        }
    }

    private void toggleReload()
    {
        // Clearing the list and restarting the scan lets devices seen before be listed again.
        mGatewayList.clear();
        mGatewayAdapter.notifyDataSetChanged();

        mBluetoothLeScanner.stopScan(mScanCallback);
        mBluetoothLeScanner.startScan(mFilters, mSettings, mScanCallback);
    }

    private void updateBackgroundImage()
    {
        new ShowObjectImageTask(getContext(), mBackgroundImage, ParseManager.getCurrentUser()).execute("background", "false");
    }

    @Override
    public void backgroundImageUpdated()
    {
        // A background change reloads the same image task.
        updateBackgroundImage();
    }

    @Override
    public void onFragmentReturn(Bundle data)
    {
        // Only the name and Wi-Fi codes change state; RETURN_CODE_GATEWAY_CONFIGURED and unknown
        // codes do nothing.
        int returnCode = data.getInt("returncode");

        switch (returnCode)
        {
            case Constants.RETURN_CODE_NAME_UPDATED:
                mGatewayName = data.getString("name");
                // The row shows the name as returned, even when empty, while the stored name falls
                // back to the default.
                initSetting(1, mGatewayName);

                if (mGatewayName == null || mGatewayName.isEmpty())
                {
                    mGatewayName = Utilities.defaultGatewayName();
                }

                return;

            case Constants.RETURN_CODE_GATEWAY_CONFIGURED:
                return;

            case Constants.RETURN_CODE_WIFI_CONFIGURED:
                mWifiSSID = data.getString("wifissid");
                mWifiPassword = data.getString("wifipassword");

                // The row shows the returned SSID, and afterwards the stored SSID and password
                // fall back to "-" when null or empty.
                initSetting(0, mWifiSSID);

                if (mWifiSSID == null || mWifiSSID.isEmpty()) mWifiSSID = "-";
                if (mWifiPassword == null || mWifiPassword.isEmpty()) mWifiPassword = "-";

                return;
        }
    }

    @Override protected int getContentViewId() {return R.layout.fragment_gateway;}
}
