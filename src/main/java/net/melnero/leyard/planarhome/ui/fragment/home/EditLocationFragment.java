/*
 * Edits one location's name and address, and can replace its picture or open its share management
 * or deletion screens. The Location arrives through fragment arguments: getInstance stores it and
 * onCreate reads it back. initViews fills the form from it. Confirming validates the trimmed
 * fields and sends them, with any newly captured bitmap, to UpdateLocationTask. Results from the
 * camera and delete screens come back through onFragmentReturn. The outcome for the caller is put
 * in mData under "returncode" before onBackPressed. Whether the address and share controls can be
 * used depends on whether the location is shared and on the user's access level.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.ShowObjectImageTask;
import net.melnero.leyard.planarhome.task.UpdateLocationTask;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.CameraFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class EditLocationFragment extends BaseFragment {

    @BindView(R.id.location_layout)
    LinearLayout mLocationLayout;

    @BindView(R.id.location_view)
    CardView mLocationView;

    @BindView(R.id.form_view)
    LinearLayout mFormView;

    @BindView(R.id.name_text)
    EditText mNameText;

    @BindView(R.id.address_text)
    EditText mAddressText;

    @BindView(R.id.share_layout)
    LinearLayout mShareLayout;

    @BindView(R.id.share_image)
    ImageView mShareImage;

    // edit location form
    private String mName;
    private String mAddress;

    /**
     * The location being edited. Every handler dereferences it, so it must be set in onCreate.
     * When shared, its address is read from the nested Location returned by getLocation().
     */
    private Location mLocation;
    /**
     * Stays null until a camera capture returns, so a save without a new picture passes null to
     * UpdateLocationTask.
     */
    private Bitmap mLocationBitmap;
    /**
     * Only initViews sets this, and only ever to true, so it keeps its default of false unless the
     * share's access level is admin.
     */
    private boolean mIsShareAdmin;

    /**
     * Created in initViews. saveLocation shows it, and each UpdateLocationTask callback hides it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * The fragment must be built here: onCreate reads the "location" key from the arguments
     * without a null check.
     */
    public static EditLocationFragment getInstance(Location location) {
        EditLocationFragment editLocationFragment = new EditLocationFragment();
        Bundle args = new Bundle();
        args.putParcelable("location", location);
        editLocationFragment.setArguments(args);
        return editLocationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLocation = getArguments().getParcelable("location");
    }

    private void updateBackgroundImage() {
        // Loads the location's image as the form's background. The two string arguments go to the
        // task unchanged.
        new ShowObjectImageTask(getContext(), mFormView, mLocation).execute("image", "true");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_edit_location;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        updateBackgroundImage();

        mNameText.setHint(getString(R.string.name).toUpperCase());
        mNameText.setText(mLocation.getName());

        mAddressText.setHint(getString(R.string.address).toUpperCase());
        // A shared location reads its address from the nested location rather than from the share
        // wrapper.
        if (mLocation.isShared()) {
            // access level 0 is the share admin
            if (mLocation.getShare().getAccessLevel() == Constants.ACCESS_LEVEL_ADMIN) {
                mIsShareAdmin = true;
            }
            Location location = mLocation.getLocation();
            mAddressText.setText(location.getAddress());
        } else {
            mAddressText.setText(mLocation.getAddress());
        }

        // A shared location whose user is not admin hides the share controls and locks the
        // address. The name stays editable in every case. Owners and share admins see the share
        // icon tinted white and can edit the address.
        if (mLocation.isShared() && !mIsShareAdmin) {
            mShareLayout.setVisibility(View.GONE);
            mAddressText.setEnabled(false);
        } else {
            mShareLayout.setVisibility(View.VISIBLE);
            Utilities.setColorFilter(mShareImage.getDrawable(), getResources().getColor(R.color.white));
            mAddressText.setEnabled(true);
        }

        // Makes the layout a square whose side is the width from Utilities.getWidth.
        int dimension = Utilities.getWidth(getContext());
        mLocationLayout.getLayoutParams().height = dimension;
        mLocationLayout.getLayoutParams().width = dimension;
        // The card radius is half of the side minus 30dp, so the inset card draws as a circle.
        // Example: side 1080 px at 3x density gives 1080 - 90 = 990, radius 495. The integer
        // division drops the half when the value is odd.
        int width = dimension - Utilities.dpToPixels(30, getContext());
        mLocationView.setRadius(width / 2);

        mProgressDialog = ProgressDialog.getInstance();
    }

    /**
     * Stores the trimmed texts in mName and mAddress, which updateLocation later sends. Only the
     * name is required. A name of spaces only fails because it is trimmed, while an empty address
     * passes. A previous error is cleared once the name is valid.
     */
    private boolean validate() {
        boolean valid = true;

        mName = mNameText.getText().toString().trim();
        mAddress = mAddressText.getText().toString().trim();

        if (mName.isEmpty()) {
            mNameText.setError(getString(R.string.err_name_required));
            valid = false;
        } else {
            mNameText.setError(null);
        }

        return valid;
    }

    @OnClick(R.id.cancel_image)
    void cancel() {
        hideKeyboard();
        onBackPressed();
    }

    @OnClick(R.id.ok_image)
    void saveLocation() {
        hideKeyboard();
        if (validate()) {
            mProgressDialog.show(getContext());

            updateLocation();
        }
    }

    @OnClick(R.id.share_layout)
    void toggleShareManagement() {
        // Share management needs a network connection. Offline, the user only gets a toast and
        // stays here.
        if (Utilities.isOnline(getContext())) {
            jumpToFragment(ShareManagement.getInstance(mLocation), R.id.main_container_layout);
        } else {
            Utilities.showToast(getContext(), null, R.string.err_network);
        }
    }

    /**
     * The entered name and address go to the task as execute parameters. On success, the task's
     * returned location and RETURN_CODE_LOCATION_UPDATED go into mData before leaving;
     * HomeFragment's onFragmentReturn handles that code. On failure, the screen stays open with
     * its entered values, so the user can retry.
     */
    private void updateLocation() {
        new UpdateLocationTask(getContext(), mLocation, mLocationBitmap, new UpdateLocationTask.UpdateLocationListener() {
            @Override
            public void updateLocationSuccessful(Location location) {
                mData = new Bundle();
                mData.putInt("returncode", Constants.RETURN_CODE_LOCATION_UPDATED);
                mData.putParcelable("location", location);

                mProgressDialog.hide();
                onBackPressed();
            }

            @Override
            public void failedToUpdateLocation(Exception e) {
                mProgressDialog.hide();

                Logger.e(e, "Failed to update location");
                Utilities.showToast(getContext(), e, R.string.err_update_location);
            }
        }).execute(mName, mAddress);
    }

    @OnClick(R.id.picture_layout)
    void takePicture() {
        hideKeyboard();
        // Without camera permissions, it only requests them; onPermissionGranted opens the camera
        // once they are granted.
        if (!Utilities.permissionsGranted(getContext(), Constants.CAMERA_PERMISSIONS)) {
            requestPermissions(Constants.CAMERA_PERMISSIONS, Constants.REQUEST_CODE_CAMERA_PERMISSION);
        } else {
            // Passes this fragment along with the camera screen; the captured bitmap comes back to
            // this fragment's onFragmentReturn.
            jumpToFragment(CameraFragment.getInstance(), R.id.main_container_layout, this);
        }
    }

    @OnClick(R.id.delete_text)
    void toggleDeleteLocation() {
        // Deletion is offered only while Bluetooth is enabled; otherwise a toast is shown.
        if (!Utilities.isBluetoothEnabled()) {
            Utilities.showToast(getContext(), null, R.string.err_bluetooth_disabled);
        } else {
            jumpToFragment(DeleteLocationFragment.getInstance(mLocation), R.id.main_container_layout, this);
        }
    }

    @Override
    protected void onPermissionGranted(int requestCode) {
        // Only the camera request code is acted on; any other granted request is ignored.
        if (requestCode == Constants.REQUEST_CODE_CAMERA_PERMISSION) {
            jumpToFragment(CameraFragment.getInstance(), R.id.main_container_layout, this);
        }
    }

    @Override
    public void onFragmentReturn(Bundle data) {
        // Bundle.getInt gives 0 when the key is absent. Codes other than the two handled are
        // ignored.
        int returnCode = data.getInt("returncode");
        switch (returnCode) {
            case Constants.RETURN_CODE_IMAGE_CAPTURED:
                // The bitmap is kept only for the next save. Until then it changes just the
                // preview background.
                mLocationBitmap = data.getParcelable("bitmap");

                // The background is set through runOnUiThread, so the view change runs on the UI
                // thread whichever thread delivers the result.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFormView.setBackground(new BitmapDrawable(getResources(), mLocationBitmap));
                    }
                });

                break;

            case Constants.RETURN_CODE_LOCATION_DELETED:
                // Passes the deletion on to the caller with the original location and leaves this
                // screen as well, so editing does not continue on a deleted location.
                mData = new Bundle();
                mData.putInt("returncode", Constants.RETURN_CODE_LOCATION_DELETED);
                mData.putParcelable("location", mLocation);

                onBackPressed();

                break;
        }
    }

}
