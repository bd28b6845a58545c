/*
 * Shows a circular password prompt and, once the password is confirmed by logging in again, sends
 * a reset command to a device and strips that device from each locally stored group of its
 * location. getInstance packs the location and device into the arguments and onCreate reads them
 * back, so the fragment needs to be created through getInstance. The OK tap validates the field,
 * shows a progress dialog and runs LoginTask. On success it resets the device, updates the groups,
 * stores a return code and goes back; on failure it hides the dialog and shows a toast.
 */
package net.melnero.leyard.planarhome.ui.fragment.device;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.OnClick;

import com.parse.ParseUser;

import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.LoginTask;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;
import net.connect2me.beacon.C2MeCommander;

import org.json.JSONObject;

public class ResetDeviceFragment extends BaseFragment {
    @BindView(R.id.reset_layout)
    LinearLayout mResetLayout;
    @BindView(R.id.reset_view)
    CardView mResetView;
    @BindView(R.id.password_text)
    EditText mPasswordText;

    /**
     * Filled by validate and then passed to LoginTask, so validate has to run before the login
     * starts.
     */
    private String mPassword;

    private Location mLocation;
    private Device mDevice;
    private ProgressDialog mProgressDialog;

    private C2MeCommander mC2MeCommander;

    /**
     * The location and device travel as parcelables under the keys "location" and "device", which
     * onCreate reads back.
     */
    public static ResetDeviceFragment getInstance(Location location, Device device) {
        ResetDeviceFragment resetDeviceFragment = new ResetDeviceFragment();

        Bundle args = new Bundle();
        args.putParcelable("location", location);
        args.putParcelable("device", device);
        resetDeviceFragment.setArguments(args);

        return resetDeviceFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mLocation = args.getParcelable("location");
        mDevice = args.getParcelable("device");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_reset_device;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The reset area is a square whose side is 7/9 of the screen width. For example, a 1080 px
        // screen gives 840; at a density of 2, subtracting 20 dp leaves 800, and the card radius
        // becomes 400.
        int resetWidth = Utilities.getWidth(getContext()) * 7 / 9;
        mResetLayout.getLayoutParams().height = resetWidth;
        mResetLayout.getLayoutParams().width = resetWidth;
        resetWidth -= Utilities.dpToPixels(20, getContext());
        // Integer division drops half a pixel when the reduced width is odd.
        mResetView.setRadius(resetWidth / 2);

        mPasswordText.setHint(getString(R.string.password).toUpperCase());

        mProgressDialog = ProgressDialog.getInstance();

        mC2MeCommander = new C2MeCommander(getContext());
    }

    private boolean validate() {
        boolean validated = true;

        // The text is trimmed, so a password of only spaces counts as empty and is rejected.
        mPassword = mPasswordText.getText().toString().trim();
        if (mPassword.isEmpty()) {
            mPasswordText.setError(getString(R.string.err_password_required));
            validated = false;
        } else {
            // The error is cleared explicitly so that a message left by an earlier failed attempt
            // disappears once the field is filled.
            mPasswordText.setError(null);
        }

        return validated;
    }

    @OnClick(R.id.cancel_image)
    void cancel() {
        hideKeyboard();

        onBackPressed();
    }

    @OnClick(R.id.ok_image)
    void resetDevice() {
        hideKeyboard();

        if (validate()) {
            mProgressDialog.show(getContext());

            // Logs in with the stored username and the typed password; a successful login serves
            // as proof that the password is correct before anything is reset.
            new LoginTask(getContext(), new LoginTask.LoginListener() {
                @Override
                public void loginSuccessful(ParseUser user) {
                    // The reset command is issued before the groups are edited, and nothing here
                    // waits for the device to answer.
                    mC2MeCommander.resetDeviceWith(mDevice.getId(), mDevice.getIntVersion());

                    List<Group> groupList = ParseManager.getLocalDeviceGroups(mLocation, mDevice);
                    for (Group group : groupList) {
                        JSONObject oldDevices = group.getDevices();
                        // Group devices are keyed by the device's local id; removing a key that is
                        // absent leaves the object unchanged.
                        oldDevices.remove(mDevice.getLocalId());
                        group.setDevices(oldDevices);
                        // saveEventually queues each group save through Parse, so the screen can
                        // close before the server has the change.
                        group.saveEventually();
                    }

                    mProgressDialog.hide();

                    // A fresh bundle with the deleted-device return code is left in mData before
                    // going back, for whatever screen handles the result.
                    mData = new Bundle();
                    mData.putInt("returncode", Constants.RETURN_CODE_GROUP_DEVICE_DELETED);
                    onBackPressed();
                }

                @Override
                public void failedToLogin(Exception e) {
                    mProgressDialog.hide();

                    // The login failure is shown as a toast built from the exception, with the
                    // invalid-password string passed alongside it; the user stays on the screen to
                    // retry.
                    Utilities.showToast(getContext(), e, R.string.err_invalid_password);
                }
            }).execute(ParseManager.getUsername(), mPassword);
        }
    }

}
