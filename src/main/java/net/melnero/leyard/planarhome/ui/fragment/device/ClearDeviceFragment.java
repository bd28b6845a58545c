/*
 * Wipes a device's scenes and detaches it from every group of its location, guarded by re-entering
 * the account password. LoginTask checks the password against the current username. Only on
 * success does C2MeCommander clear the device's scenes and each group drop the device's local id.
 * The fragment then sets RETURN_CODE_GROUP_DEVICE_DELETED and leaves through onBackPressed. The
 * device record itself is not changed or saved here.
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

public class ClearDeviceFragment extends BaseFragment {

    @BindView(R.id.clear_layout)
    LinearLayout mClearLayout;

    @BindView(R.id.clear_view)
    CardView mClearView;

    @BindView(R.id.password_text)
    EditText mPasswordText;

    private Location mLocation;
    /**
     * Trimmed password text, refreshed by validate() before each login attempt.
     */
    private String mPassword;

    private Device mDevice;

    private ProgressDialog mProgressDialog;

    private C2MeCommander mC2MeCommander;

    public static ClearDeviceFragment getInstance(Location location, Device device) {
        ClearDeviceFragment fragment = new ClearDeviceFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("location", location);
        arguments.putParcelable("device", device);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        mLocation = arguments.getParcelable("location");
        mDevice = arguments.getParcelable("device");
    }

    @Override
    protected void initViews(Bundle savedInstance) {
        // The layout is a square of seven ninths of the screen width, e.g. 1080 * 7 / 9 = 840 px.
        // The card's corner radius is half of that width less 20 dp, so if 20 dp is 60 px the
        // radius is 780 / 2 = 390.
        int diameter = Utilities.getWidth(getContext()) * 7 / 9;
        mClearLayout.getLayoutParams().height = diameter;
        mClearLayout.getLayoutParams().width = diameter;

        int size = diameter - Utilities.dpToPixels(20, getContext());
        mClearView.setRadius(size / 2);

        mPasswordText.setHint(getString(R.string.password).toUpperCase());

        mProgressDialog = ProgressDialog.getInstance();
        mC2MeCommander = new C2MeCommander(getContext());
    }

    private boolean validate() {
        boolean valid = true;

        // Because of the trim, a password of only spaces counts as empty and fails. The error is
        // cleared when the field is filled, so a stale message does not stay.
        mPassword = mPasswordText.getText().toString().trim();

        if (mPassword.isEmpty()) {
            mPasswordText.setError(getString(R.string.err_password_required));
            valid = false;
        }
        else {
            mPasswordText.setError(null);
        }

        return valid;
    }

    @OnClick(R.id.cancel_image)
    void cancel() {
        hideKeyboard();
        onBackPressed();
    }

    @OnClick(R.id.ok_image)
    void clearDeviceGroups() {
        hideKeyboard();

        if (validate()) {
            mProgressDialog.show(getContext());
            // The login is the password check. A failed login only shows the invalid-password
            // message and leaves the device and groups untouched.
            new LoginTask(getContext(), new LoginTask.LoginListener() {
                @Override
                public void loginSuccessful(ParseUser user) {
                    mC2MeCommander.clearAllScenesInDevice(mDevice.getId(), mDevice.getIntVersion());

                    List<Group> deviceGroups = ParseManager.getLocalDeviceGroups(mLocation, mDevice);
                    // Each group keeps its members in a JSON object keyed by device local id, so
                    // removing the key detaches the device. saveEventually queues each save until
                    // the network allows it.
                    for(Group group : deviceGroups) {
                        JSONObject devices = group.getDevices();
                        devices.remove(mDevice.getLocalId());

                        group.setDevices(devices);
                        group.saveEventually();
                    }

                    mProgressDialog.hide();

                    // The return code is put in mData before onBackPressed runs.
                    mData = new Bundle();
                    mData.putInt("returncode", Constants.RETURN_CODE_GROUP_DEVICE_DELETED);

                    onBackPressed();
                }

                @Override
                public void failedToLogin(Exception exception) {
                    mProgressDialog.hide();
                    Utilities.showToast(getContext(), exception, R.string.err_invalid_password);
                }
            }).execute(ParseManager.getUsername(), mPassword);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_clear_device;
    }
}
