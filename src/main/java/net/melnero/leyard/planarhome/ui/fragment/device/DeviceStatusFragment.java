/*
 * Shows one device's status (last update, PWM, GPIO, groups, firmware and signal strength),
 * fetched in one of two ways chosen in checkState. When direct control applies or the location has
 * no gateway, a C2MeCommander sends a check-state command while a BLE scan waits for an
 * advertisement whose name contains the device id; its service data is decoded into a feedback
 * map, and a 5 second timer gives up if none arrives. Otherwise a broadcast receiver is registered
 * and MainActivity is asked to run the check remotely, with the reply's JSON mapped into the same
 * map. Both paths end in showFeedback(int, String, Map), which fills the views and saves a newer
 * firmware version to the device and its local groups. mFeedbackReceived is shared by the scan
 * callback and the timer.
 */
package net.melnero.leyard.planarhome.ui.fragment.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;
import net.connect2me.beacon.C2MeCommander;

import org.json.JSONObject;

public class DeviceStatusFragment extends BaseFragment {

    @BindView(R.id.status_layout)
    LinearLayout mStatusLayout;

    @BindView(R.id.status_view)
    CardView mStatusView;

    @BindView(R.id.status_text)
    TextView mStatusText;

    @BindView(R.id.last_updated_text)
    TextView mLastUpdatedText;

    @BindView(R.id.pwm_text)
    TextView mPwmText;

    @BindView(R.id.gpio_text)
    TextView mGpioText;

    @BindView(R.id.group_text)
    TextView mGroupText;

    @BindView(R.id.firmware_text)
    TextView mFirmwareText;

    @BindView(R.id.rssi_bar)
    CircularSeekBar mRssiBar;

    @BindView(R.id.rssi_text)
    TextView mRssiText;

    private Location mLocation;

    private Device mDevice;

    private Handler mHandler;
    private ProgressDialog mProgressDialog;

    private BluetoothLeScanner mBluetoothLeScanner;
    private BluetoothAdapter mBluetoothAdapter;
    private C2MeCommander mC2MeCommander;
    private ScanCallback mScanCallback;

    private boolean mFeedbackReceived;

    private BroadcastReceiver mCheckStateReceiver;

    /**
     * Stores both models in the arguments under "location" and "device", the keys onCreate reads
     * back, so the fragment should be built through this factory.
     */
    public static DeviceStatusFragment getInstance(Location location, Device device) {
        DeviceStatusFragment fragment = new DeviceStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("location", location);
        bundle.putParcelable("device", device);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // getArguments() is null for a fragment not built by getInstance, so this line expects the
        // factory to have run.
        mLocation = bundle.getParcelable("location");
        mDevice = bundle.getParcelable("device");
    }

    /**----------------------------------------------- override methods -----------------------------------------------*/
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Fragment lifecycle runs onCreate before views are created, so mDevice is already read
        // from the arguments here.
        mStatusText.setText(getString(R.string.device_status, mDevice.getName()));

        // Makes the status layout a square 40dp narrower than the screen and rounds the card to a
        // circle. Example at density 3 on a 1080px screen: 1080 - 120 = 960px square, 960 - 90 =
        // 870, radius 870 / 2 = 435px.
        int width = Utilities.getWidth(getContext()) - Utilities.dpToPixels(40, getContext());
        mStatusLayout.getLayoutParams().height = width;
        mStatusLayout.getLayoutParams().width = width;
        int roundValue = width - Utilities.dpToPixels(30, getContext());
        mStatusView.setRadius(roundValue / 2);

        mProgressDialog = ProgressDialog.getInstance();

        checkState();
    }


    /**----------------------------------------------- Private methods -----------------------------------------------*/
    private void checkState() {
        if (ParseManager.isDirectControl(getContext(), mLocation) || !ParseManager.gatewayConfigured(mLocation)) {
            mC2MeCommander = new C2MeCommander(getContext());
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getBluetoothLeScanner returns null while Bluetooth is off; startBLEScan and
            // stopBLEScan check for null, so the scan is skipped and only the timer can end the
            // wait.
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

            mHandler = new Handler();

            mProgressDialog.show(getContext());
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);

                    try {
                        String deviceName = result.getScanRecord().getDeviceName();
                        int rssi = result.getRssi();
                        // Any advertised name containing the device id counts as this device;
                        // others are ignored and the scan keeps running.
                        if (deviceName != null && deviceName.contains(mDevice.getId())) {
                            // Firmware version is read from characters 4 and 5 of the advertised
                            // name; a shorter name throws, and the catch below logs it.
                            String version = deviceName.substring(4, 6);
                            Map<ParcelUuid, byte[]> map = result.getScanRecord().getServiceData();
                            // An advertisement without service data leaves the scan running so a
                            // later packet can carry the reply.
                            if (map.size() > 0) {
                                // Stopping the scan before decoding keeps further packets from
                                // being decoded and shown a second time.
                                stopBLEScan();

                                // Only the first service-data entry is used.
                                byte[] temp = map.get(map.keySet().iterator().next());
                                // The payload goes from bytes to hex text to an int array, through
                                // the commander's decoder, and back to bytes before being parsed
                                // into the feedback map.
                                String data = Utilities.bytesToHex(temp);
                                int[] intData = Utilities.getIntArray(data);
                                data = mC2MeCommander.decodeDeviceData(intData);
                                byte[] decryptedData = Utilities.dataToBytes(data);
                                Map<String, String> feedback = Utilities.parseFeedBack(decryptedData);

                                // The flag is set before showFeedback, so if showFeedback throws,
                                // the catch below still closes the dialog and the timer does
                                // nothing.
                                mFeedbackReceived = true;
                                showFeedback(rssi, version, feedback);

                                mProgressDialog.hide();
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e, "Failed to process feedback");
                        // The timeout skips a seen reply, so its dialog is closed here.
                        if (mFeedbackReceived)
                            mProgressDialog.hide();
                    }
                }
            };

            // Scanning starts before the command is sent, so an advertisement sent right after the
            // command is not missed.
            startBLEScan();

            mC2MeCommander.checkState(mDevice.getId(), mDevice.getIntVersion());
            // After 5000 ms with no reply, the dialog is closed, the scan stopped, the views
            // cleared with a toast and the screen left; a reply that arrived sets
            // mFeedbackReceived and makes this a no-op.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Exceptions are logged so a failure inside the delayed task does not escape
                    // the handler.
                    try {
                        if (!mFeedbackReceived) {
                            mProgressDialog.hide();
                            stopBLEScan();
                            showFeedback(-1, null, null);
                            onBackPressed();
                        }
                    } catch (Exception e) {
                        Logger.e(e, "Feedback not received");
                    }
                }
            }, 5000);
        } else {
            mCheckStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    // unbind sets the bound views to null, so a broadcast arriving after the views
                    // are gone is ignored here.
                    if (mLastUpdatedText != null) {
                        if (action.equals(Constants.ACTION_CHECK_STATE_SUCCEED)) {
                            Bundle bundle = intent.getExtras();
                            // On success the JSON reply travels as a string extra under
                            // Constants.BUNDLE_DATA.
                            showFeedback(bundle.getString(Constants.BUNDLE_DATA));
                        } else if (action.equals(Constants.ACTION_CHECK_STATE_FAILED)) {
                            showFeedback(-1, null, null);
                            onBackPressed();
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Constants.ACTION_CHECK_STATE_SUCCEED);
            intentFilter.addAction(Constants.ACTION_CHECK_STATE_FAILED);
            // The receiver is registered before the remote request is sent, so a fast reply still
            // finds it.
            getActivity().registerReceiver(mCheckStateReceiver, intentFilter);

            ((MainActivity)getActivity()).triggerActionRemotely(getContext(), Constants.COMMAND_TYPE_CHECK_STATE, mDevice.getId(), mDevice.getType(), null, 0, mDevice.getIntVersion(), 0, 0, null);
        }
    }

    /**
     * Converts the remote JSON reply into the arguments of showFeedback(int, String, Map). Example
     * input {"rssi":-60,"version":"12","time":t,"pwm":p,"gpio":g,"groups":s} gives rssi -60,
     * version "12" and a map of the four strings. A missing key or bad JSON falls to the catch,
     * which clears the views and shows the no-feedback toast.
     */
    private void showFeedback(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int rssi = jsonObject.getInt("rssi");
            String version = jsonObject.getString("version");

            Map<String, String> feedback = new HashMap<>();
            // "time" is stored under "lastUpdated", the key showFeedback reads.
            feedback.put("lastUpdated", jsonObject.getString("time"));
            feedback.put("pwm", jsonObject.getString("pwm"));
            feedback.put("gpio", jsonObject.getString("gpio"));
            feedback.put("groups", jsonObject.getString("groups"));
            showFeedback(rssi, version, feedback);
        } catch (Exception e) {
            showFeedback(-1, null, null);
        }
    }

    /**
     * A null map means no reply: every field is cleared, the bar reset to 0 and a toast shown.
     * Otherwise the bar shows the absolute RSSI and the text the signed value, so -60 gives
     * progress 60 and text "-60".
     */
    private void showFeedback(int rssi, String version, Map<String, String> feedback) {
        if (feedback == null) {
            mLastUpdatedText.setText("");
            mPwmText.setText("");
            mGpioText.setText("");
            mGroupText.setText("");
            mFirmwareText.setText("");
            mRssiBar.setProgress(0);
            mRssiText.setText("");

            Utilities.showToast(getContext(), null, R.string.err_no_feedback);
        } else {
            mLastUpdatedText.setText(feedback.get("lastUpdated"));
            mPwmText.setText(feedback.get("pwm"));
            mGpioText.setText(feedback.get("gpio"));
            mGroupText.setText(feedback.get("groups"));
            mFirmwareText.setText(version);

            mRssiBar.setProgress(Math.abs(rssi));
            mRssiText.setText("" + rssi);

            // The version string is compared as an integer; for example "12" against a stored 11
            // saves the new version. A non-numeric version throws to the caller's catch.
            if (Integer.parseInt(version) > mDevice.getIntVersion()) {
                mDevice.setVersion(version);
                // saveEventually queues the save, so the views do not wait for it.
                mDevice.saveEventually();

                // Update firmware version in all local groups
                List<Group> groups = ParseManager.getLocalDeviceGroups(mLocation, mDevice);
                // Each group keeps its members in a JSON object keyed by the device's local id; a
                // group without that key throws, the error is logged and the loop moves on to the
                // next group.
                for (Group group : groups) {
                    try {
                        JSONObject groupDevices = group.getDevices();
                        JSONObject dev = groupDevices.getJSONObject(mDevice.getLocalId());
                        dev.put("version", version);
                        group.setDevices(groupDevices);
                        group.saveEventually();
                    } catch (Exception e) {
                        Logger.e(e, "Failed to update device version in group");
                    }
                }
            }
        }
    }

    /**
     * On the remote path the scanner is never assigned, so both scan helpers do nothing there.
     */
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

    /**----------------------------------------------- Overrides/Implements -----------------------------------------------*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The remote check's receiver goes with the screen.
        if (mCheckStateReceiver != null) {
            // The receiver is only created on the remote path; on the BLE path this field stays
            // null and nothing is unregistered.
            getActivity().unregisterReceiver(mCheckStateReceiver);
        }
    }

    @Override
    protected int getContentViewId() {
        // Layout inflated by BaseFragment for this screen.
        return R.layout.fragment_device_status;
    }
}
