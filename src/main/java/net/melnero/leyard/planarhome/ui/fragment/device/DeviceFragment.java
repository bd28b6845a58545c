/*
 * Main screen for one location's devices. It shows the location name and picture, and hosts
 * DevicesFragment in device_container_layout. A top menu changes the picture or scans a QR code,
 * and a bottom menu moves to home, groups or profile. Users with user-level access to a shared
 * location get no scan item. A new picture comes back from CameraFragment in onFragmentReturn and
 * is uploaded with UpdateObjectImageTask. deviceListUpdated collects a result for the caller.
 */
package net.melnero.leyard.planarhome.ui.fragment.device;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.orhanobut.logger.Logger;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.Menu;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.ShowObjectImageTask;
import net.melnero.leyard.planarhome.task.UpdateObjectImageTask;
import net.melnero.leyard.planarhome.ui.activity.BaseActivity;
import net.melnero.leyard.planarhome.ui.common.LocationImageListener;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.CameraFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.MenuAdapter;
import net.melnero.leyard.planarhome.ui.fragment.group.GroupFragment;
import net.melnero.leyard.planarhome.ui.fragment.profile.ProfileFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class DeviceFragment extends BaseFragment implements LocationImageListener {

    @BindView(R.id.location_image)
    ImageView mLocationImage;

    @BindView(R.id.name_text)
    TextView mNameText;

    @BindView(R.id.top_menu_view)
    RecyclerView mTopMenuView;

    @BindView(R.id.bottom_menu_view)
    RecyclerView mBottomMenuView;

    /**
     * Read from the arguments in onCreate, so initViews and every menu handler depend on
     * getInstance having set them.
     */
    private Location mLocation;

    private ProgressDialog mProgressDialog;
    /**
     * Stays false unless initViews finds a shared location at ACCESS_LEVEL_USER; it decides
     * whether the scan item is offered.
     */
    private boolean mIsSharedUser;

    private MenuAdapter mTopMenuAdapter;
    private List<Menu> mTopMenuList;

    private MenuAdapter mBottomMenuAdapter;
    private List<Menu> mBottomMenuList;

    public static DeviceFragment getInstance(Location location) {
        DeviceFragment fragment = new DeviceFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("location", location);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLocation = getArguments().getParcelable("location");
    }

    private void updateBackgroundImage() {
        // Loads the location picture into mLocationImage through ShowObjectImageTask. It runs at
        // setup and whenever locationImageUpdated is called.
        new ShowObjectImageTask(getContext(), mLocationImage, mLocation).execute("image", "false");
    }

    @Override
    protected void initViews(Bundle savedInstance) {
        mNameText.setText(mLocation.getName());
        updateBackgroundImage();

        // For such users the scan item is left out, so the top menu has one column instead of two.
        if (mLocation.isShared() && mLocation.getShare().getAccessLevel() == Constants.ACCESS_LEVEL_USER) {
            mIsSharedUser = true;
        }

        mTopMenuList = new ArrayList<>();
        mTopMenuList.add(new Menu(R.drawable.change_picture, R.string.change_picture, true, true, getResources().getColor(R.color.lightgray), Gravity.LEFT | Gravity.TOP));
        if (!mIsSharedUser) {
            mTopMenuList.add(new Menu(R.drawable.scan_qrcode, R.string.scan_qrcode, true, true, getResources().getColor(R.color.lightgray), Gravity.RIGHT | Gravity.TOP));
        }

        mTopMenuAdapter = new MenuAdapter(getContext(), mTopMenuList, false, new MenuAdapter.MenuListener() {
            @Override
            public void menuClicked(int position, Menu menu) {
                int imageId = menu.getImageId();
                // Clicks are dispatched on the image id, so each entry needs its own drawable. An
                // id with no case does nothing.
                switch(imageId) {
                    case R.drawable.change_picture:
                        toggleChangeImage();
                        break;
                    case R.drawable.scan_qrcode:
                        // The first child fragment is taken to be the DevicesFragment placed at
                        // the end of initViews; the cast throws if another fragment comes first.
                        DevicesFragment devicesFragment = (DevicesFragment) getChildFragmentManager().getFragments().get(0);
                        devicesFragment.toggleAddDevice();
                        break;
                }
            }
        });
        mTopMenuView.setAdapter(mTopMenuAdapter);
        // The span count equals the number of items, so all entries sit in one row with equal
        // widths.
        mTopMenuView.setLayoutManager(new GridLayoutManager(getContext(), mTopMenuList.size()));
        mTopMenuView.setHasFixedSize(true);

        mBottomMenuList = new ArrayList<>();
        mBottomMenuList.add(new Menu(R.drawable.home, R.string.home, false, true, -1, Gravity.LEFT | Gravity.BOTTOM));
        // The device entry has no case in the handler below, so tapping it does nothing.
        mBottomMenuList.add(new Menu(R.drawable.device, R.string.device, true, true));
        mBottomMenuList.add(new Menu(R.drawable.group, R.string.group, false, true, -1, Gravity.RIGHT | Gravity.BOTTOM));
        mBottomMenuList.add(new Menu(R.drawable.me, R.string.me, false, true, -1, Gravity.RIGHT | Gravity.BOTTOM));

        mBottomMenuAdapter = new MenuAdapter(getContext(), mBottomMenuList, false, new MenuAdapter.MenuListener() {
            @Override
            public void menuClicked(int position, Menu menu) {
                int imageId = menu.getImageId();
                switch(imageId) {
                    case R.drawable.home:
                        onBackPressed();
                        break;
                    case R.drawable.group:
                        // These jumps pass mFragmentListener, unlike the camera jump, which passes
                        // this fragment so its result reaches onFragmentReturn.
                        jumpToFragmentEx(GroupFragment.getInstance(mLocation), R.id.main_container_layout, mFragmentListener);
                        break;
                    case R.drawable.me:
                        jumpToFragmentEx(ProfileFragment.getInstance(mLocation), R.id.main_container_layout, mFragmentListener);
                        break;
                }
            }
        });
        mBottomMenuView.setAdapter(mBottomMenuAdapter);
        mBottomMenuView.setLayoutManager(new GridLayoutManager(getContext(), mBottomMenuList.size()));
        mBottomMenuView.setHasFixedSize(true);

        mProgressDialog = ProgressDialog.getInstance();

        // This child is the one the scan handler finds with getFragments().get(0).
        replaceChildFragment(DevicesFragment.getInstance(mLocation), R.id.device_container_layout);
    }

    public void deviceListUpdated() {
        // An existing mData is reused so keys already set are kept. Each call rewrites the return
        // code as RETURN_CODE_DEVICE_LIST_UPDATED and stores the location.
        if (mData == null) {
            mData = new Bundle();
        }
        mData.putInt("returncode", Constants.RETURN_CODE_DEVICE_LIST_UPDATED);
        mData.putParcelable("location", mLocation);
    }

    void toggleChangeImage() {
        // Without camera permission the request is made and the camera opens later from
        // onPermissionGranted. With permission it opens at once, with this fragment as its
        // listener.
        if (!Utilities.permissionsGranted(getContext(), Constants.CAMERA_PERMISSIONS)) {
            requestPermissions(Constants.CAMERA_PERMISSIONS, Constants.REQUEST_CODE_CAMERA_PERMISSION);
        }
        else {
            jumpToFragment(CameraFragment.getInstance(), R.id.main_container_layout, this);
        }
    }

    @Override
    protected void onPermissionGranted(int req) {
        // Only the camera request code is handled; other codes are ignored.
        switch(req) {
            case Constants.REQUEST_CODE_CAMERA_PERMISSION:
                jumpToFragment(CameraFragment.getInstance(), R.id.main_container_layout, this);
                break;
        }
    }

    @Override
    public void onFragmentReturn(Bundle data) {
        int rc = data.getInt("returncode");
        // Only a captured image is acted on. It is uploaded under the key "image", and on success
        // the activity is told that the location image changed.
        if (rc == Constants.RETURN_CODE_IMAGE_CAPTURED) {
            Bitmap bitmap = data.getParcelable("bitmap");
            mProgressDialog.show(getContext());
            new UpdateObjectImageTask(getContext(), mLocation, bitmap, new UpdateObjectImageTask.UpdateObjectImageListener() {
                @Override
                public void updateImageSuccessful(ParseObject object) {
                    mProgressDialog.hide();
                    ((BaseActivity) getActivity()).locationImageUpdated(mLocation);
                }

                @Override
                public void failedToUpdateImage(Exception exception) {
                    mProgressDialog.hide();
                    Logger.e(exception, "Failed to update location image");
                    Utilities.showToast(getContext(), exception, R.string.err_update_picture);
                }
            }).execute("image");
        }
    }

    @Override
    public void locationImageUpdated(Location location) {
        // Reloads the background so the new picture is shown.
        updateBackgroundImage();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_device;
    }
}
