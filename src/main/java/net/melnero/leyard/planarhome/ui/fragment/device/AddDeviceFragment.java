/*
 * Adds a device to a location from a scanned QR code. The base scanner calls processValidQRCode
 * with the code text, and the device id is cut from it. A local lookup rejects duplicates;
 * otherwise AddDeviceTask registers the device and the result is handed back with
 * RETURN_CODE_DEVICE_ADDED. In every branch the progress dialog is hidden and the scanner resumed,
 * so another code can be read.
 */
package net.melnero.leyard.planarhome.ui.fragment.device;

import android.os.Bundle;

import com.orhanobut.logger.Logger;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.AddDeviceTask;
import net.melnero.leyard.planarhome.ui.fragment.common.QRCodeScannerFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class AddDeviceFragment extends QRCodeScannerFragment {

    private Location mLocation;

    public static AddDeviceFragment getInstance(Location location) {
        AddDeviceFragment fragment = new AddDeviceFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("location", location);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Depends on the location argument set by getInstance; a fragment created another way has
        // no arguments here.
        mLocation = getArguments().getParcelable("location");
    }

    @Override
    protected void processValidQRCode(String value) {
        mProgressDialog.show(getContext());
        // The id is everything from index 8 on. For example, a 12-character value yields its last
        // 4 characters. A value shorter than 8 characters throws StringIndexOutOfBoundsException.
        String id = value.substring(8);
        Device exDevice = ParseManager.getLocalDeviceEx(mLocation, id);
        if (exDevice == null) {
            // The task is given the full scanned value, not the cut id used for the duplicate
            // check.
            new AddDeviceTask(getContext(), mLocation, new AddDeviceTask.AddDeviceListener() {
                @Override
                public void addDeviceSuccessful(Device device) {
                    mData = new Bundle();
                    mData.putInt("returncode", Constants.RETURN_CODE_DEVICE_ADDED);
                    mData.putParcelable("device", device);

                    mProgressDialog.hide();
                    returnData();
                    // mData is cleared right after returnData, so the bundle is handed back only
                    // for this one add.
                    mData = null;

                    Utilities.showToast(getContext(), null, R.string.device_added);
                    mQrcodeView.resume();
                }

                @Override
                public void failedToAddDevice(Exception exception) {
                    mProgressDialog.hide();

                    Logger.e(exception, "Failed to add device");
                    Utilities.showToast(getContext(), exception, getString(R.string.err_add_device));

                    mQrcodeView.resume();
                }
            }).execute(value);
        }
        else {
            Utilities.showToast(getContext(), null, R.string.existing_device);
            mProgressDialog.hide();
            mQrcodeView.resume();
        }
    }
}
