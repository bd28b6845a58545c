/*
 * Asks whether a device that was not found should still be included, and reports the answer
 * through mData. initViews fills mData in advance with a not-found return code, the device and
 * includenfdevice set to false, so leaving without confirming reports a refusal. confirmAction
 * switches the flag to true and goes back.
 */
package net.melnero.leyard.planarhome.ui.fragment.group;

import android.os.Bundle;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.ui.common.ConfirmFragment;
import net.melnero.leyard.planarhome.util.Constants;

public class DeviceNotFoundFragment extends ConfirmFragment  // NO_UCD
{
    private Device mDevice;

    public static DeviceNotFoundFragment getInstance(Device device) {
        final DeviceNotFoundFragment fragment = new DeviceNotFoundFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        mDevice = bundle.getParcelable("device");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        mData = new Bundle();
        mData.putInt("returncode", Constants.RETURN_CODE_DEVICE_NOT_FOUND_ACTION);
        mData.putParcelable("device", mDevice);
        mData.putBoolean("includenfdevice", false);
    }

    @Override
    protected String getConfirmText() {
        return getString(R.string.include_not_found_device_confirmation, mDevice.getName());
    }

    @Override
    protected void confirmAction() {
        // Relies on the mData built in initViews; only the flag changes.
        mData.putBoolean("includenfdevice", true);
        onBackPressed();
    }
}
